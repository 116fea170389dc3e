/*
 * Whatever string reaches decryptString, null included, comes back unchanged.
 */
package com.dratero.videobox.utils;

/**
 * Decodes nothing: the base URL's decoder is not part of this build, so the value passes through
 * as given. Runs point ApiRequest.encodedBaseUrl at a plain base URL.
 */
public class DesUtils {

    public static String decryptString(String value) {
        return value;
    }
}
