/*
 * Cuts the outermost JSON object out of surrounding text.
 */
package com.dratero.videobox.utils;

public class JsonUtils {

    /**
     * The JSON object in a response body, from its first "{" to its last "}", or "" when the body
     * holds none.
     */
    public static String extractJsonPayload(String body) {
        if (body == null) {
            return "";
        }
        int start = body.indexOf('{');
        int end = body.lastIndexOf('}');
        // For cb({"a":1}); it returns {"a":1}; a body like }{ has its end before its start and
        // gives "".
        return (start < 0 || end < start) ? "" : body.substring(start, end + 1);
    }
}
