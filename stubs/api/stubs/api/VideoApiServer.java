// Stand-in for the app's video backend, for tests and manual runs. It is not the real server:
// a small local HTTP server that answers the two list endpoints from a JSON data file.
package stubs.api;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Serves JSON over HTTP on the loopback address: start binds the socket and routes every path to
 * handle, which answers 404 for any path but the two list paths, parses the body as a URL-encoded
 * form, and on POST stores it per path so lastParams can return it. Each request rereads the data
 * file through readVideos, which turns each listed field into a string and an absent or null one
 * into an empty string. The list path filters by category and sorts newest createTime first,
 * comparing as strings. It keeps at most pageSize entries newer than startTime, or older when
 * pullType is 1. Discover takes up to six entries per fixed category key. A RuntimeException
 * becomes a 500 carrying the exception text, and getBaseUrl needs start first.
 */
public class VideoApiServer {
    static final String LIST_PATH = "/youtube/v2/getYoutubeVideoList";
    static final String DISCOVER_PATH = "/youtube/v2/getDiscoverVideoList";

    private static final String[] FIELDS = {
        "videoId", "videoTitle", "channelId", "channelName", "likeCount", "dislikeCount",
        "viewsCount", "publishDate", "thumbnailUrl_mq", "thumbnailUrl_hq", "thumbnailUrl_sq",
        "thumbnailUrl_maxres", "language", "description", "category", "createTime", "duration"
    };
    private static final String[] DISCOVER_KEYS = {
        "featured", "movie", "entertainment", "music", "funny",
        "gaming", "technology", "animals", "travel", "sports"
    };
    private static final int DEFAULT_PAGE_SIZE = 20;
    private static final int DISCOVER_PER_CATEGORY = 6;

    private final Path dataFile;
    private final int port;
    private final Gson gson = new Gson();
    private final Map<String, Map<String, String>> lastParams = new ConcurrentHashMap<>();
    private HttpServer server;

    public VideoApiServer(Path dataFile, int port) {
        this.dataFile = dataFile;
        this.port = port;
    }

    public void start() {
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        } catch (IOException e) {
            throw new IllegalStateException("cannot bind port " + port, e);
        }
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Form parameters of the last POST to path; an empty map when there was none. */
    public Map<String, String> lastParams(String path) {
        Map<String, String> params = lastParams.get(path);
        return params == null ? Collections.emptyMap() : params;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (!LIST_PATH.equals(path) && !DISCOVER_PATH.equals(path)) {
                send(exchange, 404, "{\"error\":\"not found\"}");
                return;
            }
            Map<String, String> params = parseForm(readBody(exchange));
            if ("POST".equalsIgnoreCase(exchange.getRequestMethod())) {
                lastParams.put(path, Collections.unmodifiableMap(params));
            }
            List<JsonObject> videos = readVideos();
            JsonElement answer = LIST_PATH.equals(path) ? videoList(videos, params) : discover(videos);
            send(exchange, 200, gson.toJson(answer));
        } catch (RuntimeException e) {
            send(exchange, 500, "{\"error\":" + gson.toJson(String.valueOf(e)) + "}");
        } finally {
            exchange.close();
        }
    }

    private JsonObject videoList(List<JsonObject> videos, Map<String, String> params) {
        String category = params.getOrDefault("category", "");
        String startTime = params.getOrDefault("startTime", "");
        boolean loadMore = "1".equals(params.get("pullType"));
        int pageSize = DEFAULT_PAGE_SIZE;
        try {
            pageSize = Integer.parseInt(params.getOrDefault("pageSize", "").trim());
        } catch (NumberFormatException ignored) {
            // keep the default
        }
        if (pageSize <= 0) {
            pageSize = DEFAULT_PAGE_SIZE;
        }

        JsonArray lists = new JsonArray();
        for (JsonObject video : newestFirst(videos, category)) {
            if (lists.size() >= pageSize) {
                break;
            }
            String createTime = video.get("createTime").getAsString();
            boolean include = startTime.isEmpty()
                    || (loadMore ? createTime.compareTo(startTime) < 0 : createTime.compareTo(startTime) > 0);
            if (include) {
                lists.add(video);
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("lists", lists);
        return answer;
    }

    private JsonObject discover(List<JsonObject> videos) {
        JsonObject answer = new JsonObject();
        for (String key : DISCOVER_KEYS) {
            JsonArray array = new JsonArray();
            for (JsonObject video : newestFirst(videos, key)) {
                if (array.size() >= DISCOVER_PER_CATEGORY) {
                    break;
                }
                array.add(video);
            }
            answer.add(key, array);
        }
        return answer;
    }

    private static List<JsonObject> newestFirst(List<JsonObject> videos, String category) {
        List<JsonObject> result = new ArrayList<>();
        for (JsonObject video : videos) {
            if (category.equals(video.get("category").getAsString())) {
                result.add(video);
            }
        }
        result.sort(Comparator.comparing((JsonObject v) -> v.get("createTime").getAsString()).reversed());
        return result;
    }

    /** Reads the data file afresh, keeping only the known fields, each as a string. */
    private List<JsonObject> readVideos() {
        JsonArray array;
        try (Reader reader = Files.newBufferedReader(dataFile, StandardCharsets.UTF_8)) {
            array = new JsonParser().parse(reader).getAsJsonArray();
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + dataFile, e);
        }
        List<JsonObject> videos = new ArrayList<>();
        for (JsonElement element : array) {
            JsonObject source = element.getAsJsonObject();
            JsonObject video = new JsonObject();
            for (String field : FIELDS) {
                JsonElement value = source.get(field);
                video.addProperty(field, value == null || value.isJsonNull() ? "" : value.getAsString());
            }
            videos.add(video);
        }
        return videos;
    }

    private static String readBody(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> params = new HashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(name, StandardCharsets.UTF_8),
                    URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return params;
    }

    private static void send(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Runs one server by hand: port from args[0] (default 0 = any free port), data stubs/api/videos.json. */
    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        VideoApiServer server = new VideoApiServer(Paths.get("stubs", "api", "videos.json"), port);
        server.start();
        System.out.println(server.getBaseUrl());
    }
}
