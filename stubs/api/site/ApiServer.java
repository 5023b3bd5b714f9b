/*
 * Stand-in for the site's API server (api.sitename.example, api.service.example), which can't be had
 * here. It runs on this machine, on loopback, for the start and the tests. It answers
 * GET /api/v1/broadcasts/latest, /api/v1/courses/{id} and /api/v1/landing_pages/{id} with JSON:API
 * documents built from the records of a data file (404 for an id it does not hold), honours
 * fields[type]=a,b, and serves the files in the data file's folder "files" under /files/.
 * "{host}" in the data file stands for this server's own host and port.
 */
package site;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.OkHttpClient;
import okhttp3.Request;

public class ApiServer {
    private static final Pattern RECORD = Pattern.compile("/api/v1/(broadcasts|courses|landing_pages)/([^/]+)");
    private static final List<String> API_HOSTS = Arrays.asList("api.sitename.example", "api.service.example");

    private final HttpServer server;
    private final String host;
    private final JsonObject data;
    private final File files;

    public ApiServer(File dataFile) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        host = "127.0.0.1:" + server.getAddress().getPort();
        String text = new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8);
        data = JsonParser.parseString(text.replace("{host}", host)).getAsJsonObject();
        files = new File(dataFile.getAbsoluteFile().getParentFile(), "files");
        server.createContext("/", this::handle);
        server.start();
    }

    public String host() {
        return host;
    }

    public void stop() {
        server.stop(0);
    }

    /** The host's network part: the given client, with requests for the API hosts sent here. */
    public OkHttpClient client(OkHttpClient base) {
        return base.newBuilder().addInterceptor(chain -> {
            Request request = chain.request();
            if (API_HOSTS.contains(request.url().host())) {
                request = request.newBuilder().url(request.url().newBuilder()
                        .scheme("http").host("127.0.0.1").port(server.getAddress().getPort()).build()).build();
            }
            return chain.proceed(request);
        }).build();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Matcher record = RECORD.matcher(path);
        File file = new File(files, path.substring(path.lastIndexOf('/') + 1));
        if (path.startsWith("/files/") && file.isFile()) {
            send(exchange, 200, "application/octet-stream", Files.readAllBytes(file.toPath()));
        } else if (record.matches() && find(record.group(1), record.group(2)) != null) {
            JsonObject document = document(record.group(1), find(record.group(1), record.group(2)),
                    exchange.getRequestURI().getQuery());
            send(exchange, 200, "application/vnd.api+json", document.toString().getBytes(StandardCharsets.UTF_8));
        } else {
            send(exchange, 404, "application/vnd.api+json",
                    "{\"errors\":[{\"status\":\"404\",\"title\":\"Not Found\"}]}".getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The record of that type with that id; for broadcasts/latest, the last one. */
    private JsonObject find(String type, String id) {
        JsonArray records = data.has(type) ? data.getAsJsonArray(type) : new JsonArray();
        if (type.equals("broadcasts") && id.equals("latest")) {
            return records.size() == 0 ? null : records.get(records.size() - 1).getAsJsonObject();
        }
        for (JsonElement element : records) {
            if (id.equals(element.getAsJsonObject().get("id").getAsString())) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject document(String type, JsonObject record, String query) {
        String id = record.get("id").getAsString();
        JsonObject attributes = record.deepCopy();
        attributes.remove("id");
        String prefix = "fields[" + type + "]=";
        if (query != null && query.startsWith(prefix)) {
            List<String> fields = Arrays.asList(query.substring(prefix.length()).split(","));
            attributes.keySet().removeIf(key -> !fields.contains(key));
        }
        JsonObject links = new JsonObject();
        links.addProperty("self", "http://" + host + "/api/v1/" + type + "/" + id);
        JsonObject resource = new JsonObject();
        resource.addProperty("id", id);
        resource.addProperty("type", type);
        resource.add("attributes", attributes);
        resource.add("links", links);
        JsonObject document = new JsonObject();
        document.add("data", resource);
        return document;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
