/*
 * Stand-in for the recipe web service, which can't be had here. It answers the app's
 * GET /recipes?table=NAME&last_id=N on 127.0.0.1:8089 (the app's base_url) with
 * {"status":"1","data":[...]}: the recipes of stubs/NAME.jsonl (one JSON object a line) whose id
 * is above N, none for a table without a file. With --status 2 it answers {"status":"2"} instead,
 * as a service telling an old app to update.
 * Start, from the project folder: java stubs/recipeservice/RecipeServer.java [--status 2]
 */
package recipeservice;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.StringJoiner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RecipeServer {

    public static final int PORT = 8089;
    private static final Pattern ID = Pattern.compile("\"id\"\\s*:\\s*(\\d+)");

    public static void main(String[] args) throws IOException {
        String status = args.length == 2 && args[0].equals("--status") ? args[1] : "1";
        start(status);
        System.out.println("Recipe service stand-in on http://127.0.0.1:" + PORT + "/ answering status " + status);
    }

    public static HttpServer start(String status) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.createContext("/recipes", exchange -> {
            Map<String, String> query = new HashMap<>();
            String rawQuery = exchange.getRequestURI().getRawQuery();
            for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
                String[] keyValue = pair.split("=", 2);
                query.put(keyValue[0], keyValue.length > 1 ? URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8) : "");
            }
            String body = status.equals("1") ? "{\"status\":\"1\",\"data\":" + recipes(query) + "}"
                    : "{\"status\":\"" + status + "\"}";
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        return server;
    }

    private static String recipes(Map<String, String> query) throws IOException {
        StringJoiner data = new StringJoiner(",\n", "[", "]");
        String table = query.getOrDefault("table", "");
        Path file = Paths.get("stubs", table + ".jsonl");
        if (!table.matches("\\w+") || !Files.exists(file)) {
            return data.toString();
        }
        long lastId = Long.parseLong(query.getOrDefault("last_id", "0"));
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            Matcher id = ID.matcher(line);
            if (id.find() && Long.parseLong(id.group(1)) > lastId) {
                data.add(line);
            }
        }
        return data.toString();
    }
}
