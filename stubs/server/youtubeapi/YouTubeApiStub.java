// Stand-in for the YouTube Data API v3 search endpoint, which can't be reached here: the JDK's
// HttpServer on 127.0.0.1 (a free port) answers GET <base>search?part=snippet&channelId=&order=date
// &maxResults=&pageToken=&key= from a data file, one result a line, tab-separated: published date
// (ISO 8601), channel id, kind (video, channel or playlist), id, title, description. The key is not
// checked. Each item's medium thumbnail is thumbnail.png beside this file, served by the same server.
package youtubeapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class YouTubeApiStub {
    private final List<String[]> results = new ArrayList<>();
    private final HttpServer server;

    public YouTubeApiStub(Path data) throws IOException {
        for (String line : Files.readAllLines(data, StandardCharsets.UTF_8)) {
            if (!line.trim().isEmpty()) {
                results.add(line.split("\t", 6));
            }
        }
        results.sort((a, b) -> b[0].compareTo(a[0])); // newest first: ISO 8601 dates sort as text
        byte[] thumbnail = Files.readAllBytes(Paths.get("stubs/server/thumbnail.png"));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/youtube/v3/search", this::search);
        server.createContext("/thumbnail.png", exchange -> send(exchange, 200, "image/png", thumbnail));
        server.start();
    }

    /** The address that the API's paths start from, such as search. */
    public String base() {
        return host() + "/youtube/v3/";
    }

    public void stop() {
        server.stop(0);
    }

    private String host() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private void search(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        List<String[]> channel = new ArrayList<>();
        for (String[] result : results) {
            // A request without channelId matches nothing here, unlike the real endpoint, which
            // then searches all of YouTube.
            if (result[1].equals(query.get("channelId"))) {
                channel.add(result);
            }
        }
        // maxResults is neither checked nor capped here, while the real API accepts only 0 to 50;
        // the order parameter is ignored.
        int max = Integer.parseInt(query.getOrDefault("maxResults", "5"));
        String token = query.getOrDefault("pageToken", "");
        int start = token.isEmpty() ? 0 : offset(token, channel.size());
        if (start < 0) {
            send(exchange, 400, "application/json; charset=UTF-8",
                    "{\"error\":{\"code\":400,\"message\":\"Invalid pageToken.\"}}".getBytes(StandardCharsets.UTF_8));
            return;
        }
        int end = Math.min(start + max, channel.size());
        StringBuilder json = new StringBuilder("{\"kind\":\"youtube#searchListResponse\"");
        if (end < channel.size()) {
            // Tokens here are P plus a result offset, whereas the real API hands out opaque
            // strings.
            json.append(",\"nextPageToken\":\"P").append(end).append('"');
        }
        if (start > 0) {
            json.append(",\"prevPageToken\":\"P").append(Math.max(0, start - max)).append('"');
        }
        json.append(",\"pageInfo\":{\"totalResults\":").append(channel.size())
                .append(",\"resultsPerPage\":").append(max).append("},\"items\":[");
        for (int i = start; i < end; i++) {
            String[] r = channel.get(i);
            json.append(i > start ? "," : "")
                    .append("{\"kind\":\"youtube#searchResult\",\"id\":{\"kind\":\"youtube#").append(r[2])
                    .append("\",\"").append(r[2]).append("Id\":").append(JSONObject.quote(r[3]))
                    .append("},\"snippet\":{\"publishedAt\":").append(JSONObject.quote(r[0]))
                    .append(",\"channelId\":").append(JSONObject.quote(r[1]))
                    .append(",\"title\":").append(JSONObject.quote(r[4]))
                    .append(",\"description\":").append(JSONObject.quote(r[5]))
                    .append(",\"thumbnails\":{\"medium\":{\"url\":\"").append(host()).append("/thumbnail.png\"}}}}");
        }
        send(exchange, 200, "application/json; charset=UTF-8",
                json.append("]}").toString().getBytes(StandardCharsets.UTF_8));
    }

    /** The offset that a token this server handed out stands for, or -1 for an unknown token. */
    private static int offset(String token, int size) {
        if (!token.matches("P\\d{1,9}")) {
            return -1;
        }
        int offset = Integer.parseInt(token.substring(1));
        return offset == 0 || offset < size ? offset : -1;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
