/*
 * Stand-in for the drivers API, which can't be had here. It serves the four endpoints of
 * DriverService on this machine's loopback from the data file beside it (drivers.json), kept in
 * memory while it runs. Start it with the command in the README.
 */
package driversapi;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

public final class DriversApiServer {
    private final HttpServer server;
    private final JsonObject data;

    private DriversApiServer(HttpServer server, JsonObject data) {
        this.server = server;
        this.data = data;
    }

    /** Port: the system property drivers.api.port (8000, as the app's default base URL). */
    public static void main(String[] args) throws IOException {
        final int port = Integer.getInteger("drivers.api.port", 8000);
        start(port, Paths.get(args.length > 0 ? args[0] : "stubs/drivers-api/driversapi/drivers.json"));
        System.out.println("Drivers API stand-in on http://localhost:" + port + "/");
    }

    /** Port 0 takes a free one; port() tells which. */
    public static DriversApiServer start(int port, Path dataFile) throws IOException {
        final JsonObject data = new JsonParser().parse(Files.readString(dataFile)).getAsJsonObject();
        final HttpServer server = HttpServer.create(
                new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        final DriversApiServer api = new DriversApiServer(server, data);
        server.createContext("/driver/", api::handle);
        server.start();
        return api;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        final String method = exchange.getRequestMethod();
        final String path = exchange.getRequestURI().getPath();
        final Map<String, String> form = parseForm(
                new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        JsonElement answer = null;
        int status = 404;
        try {
            synchronized (data) {
                if (method.equals("POST") && path.equals("/driver/login/")) {
                    answer = login(form.get("username"), form.get("password"));
                    status = 401;
                } else if (method.equals("GET") && path.equals("/driver/configuration/")) {
                    answer = configuration();
                } else if (method.equals("PATCH") && path.equals("/driver/update/")) {
                    answer = update(Integer.parseInt(form.get("bus_id")),
                            Integer.parseInt(form.get("checkpoint_id")),
                            Boolean.parseBoolean(form.get("operational")));
                } else if (method.equals("GET") && path.matches("/driver/\\d+/")) {
                    answer = driver(find("drivers", Integer.parseInt(path.split("/")[2])));
                }
            }
        } catch (NumberFormatException e) {
            status = 400;
        }
        final byte[] body = answer == null ? new byte[0]
                : answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(answer == null ? status : 200, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> parseForm(String body) {
        final Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            final String[] parts = pair.split("=", 2);
            if (parts.length == 2) {
                form.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8),
                        URLDecoder.decode(parts[1], StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private JsonObject find(String list, int id) {
        for (JsonElement item : data.getAsJsonArray(list)) {
            if (item.getAsJsonObject().get("id").getAsInt() == id) {
                return item.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject login(String email, String password) {
        for (JsonElement item : data.getAsJsonArray("drivers")) {
            final JsonObject driver = item.getAsJsonObject();
            if (driver.get("email").getAsString().equals(email)
                    && driver.get("password").getAsString().equals(password)) {
                return driver(driver);
            }
        }
        return null;
    }

    /** The driver as the app sees it: without the password. */
    private static JsonObject driver(JsonObject stored) {
        if (stored == null) {
            return null;
        }
        final JsonObject driver = stored.deepCopy();
        driver.remove("password");
        return driver;
    }

    /** The bus as the app sees it: its checkpoint as an object instead of an id. */
    private JsonObject bus(JsonObject stored) {
        final JsonObject bus = stored.deepCopy();
        bus.add("checkpoint", find("checkpoints", stored.get("checkpoint").getAsInt()));
        return bus;
    }

    private JsonObject configuration() {
        final JsonArray buses = new JsonArray();
        for (JsonElement item : data.getAsJsonArray("buses")) {
            buses.add(bus(item.getAsJsonObject()));
        }
        final JsonObject configuration = new JsonObject();
        configuration.add("buses", buses);
        configuration.add("checkpoints", data.getAsJsonArray("checkpoints").deepCopy());
        return configuration;
    }

    private JsonObject update(int busId, int checkpointId, boolean operational) {
        final JsonObject bus = find("buses", busId);
        if (bus == null || find("checkpoints", checkpointId) == null) {
            return null;
        }
        bus.addProperty("checkpoint", checkpointId);
        bus.addProperty("operational", operational);
        return bus(bus);
    }
}
