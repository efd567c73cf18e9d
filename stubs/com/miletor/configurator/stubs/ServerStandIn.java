/*
 * Stand-in for the configurator's back-end servers (outside code that can't be had): a small working
 * replacement serving every endpoint the app calls, templates, firmware, sensor configurations and
 * diagnostics, stands with their containers, and sign-in against one account. Firmware, stands and the
 * account come from the JSON files in stubs/data/; what the app PUTs is kept in memory and served back.
 */
package com.miletor.configurator.stubs;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.miletor.configurator.utils.Const;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * One HTTP server on 127.0.0.1 (a free port) for all the app's base addresses.
 * Usage: start(), pointAppAtServer(), ... stop().
 */
public class ServerStandIn {

    /** Data files, relative to the project directory (the test working directory). */
    public static final Path DATA_DIR = Paths.get("stubs", "data");

    private static final String TEMPLATE_PATH = "/api/v2/configure/template/";
    private static final String FIRMWARE_LIST_PATH = "/api/v2/configure/sensor_firmware_list/";
    private static final String FIRMWARE_PATH = "/api/v2/configure/sensor_firmware/";
    private static final String CONFIGURE_PATH = "/api/v2/sensor-configure/";
    private static final String DIAGNOSTIC_PATH = "/api/v2/sensor-diagnostic/";
    private static final String STAND_PATH = "/stand";
    private static final String LOGIN_PATH = "/authentication/login";

    /** Keeps JSON nulls (a container's "percent": null) in what it serves. */
    private final Gson gson = new GsonBuilder().serializeNulls().create();

    private HttpServer server;

    private JsonObject account;
    private JsonArray firmware;
    private JsonArray stands;

    /** Templates by name; each entry is {"id","name","configuration"}. */
    private final Map<String, JsonObject> templates = new LinkedHashMap<>();
    private int nextTemplateId = 1;
    /** Configuration bodies by sensor id, as received. */
    private final Map<String, String> configurations = new LinkedHashMap<>();
    /** Diagnostic bodies in the order received. */
    private final List<String> diagnostics = new ArrayList<>();
    /** Access tokens issued by sign-in. */
    private final Set<String> accessTokens = new HashSet<>();
    /** Requests received so far. */
    private int requestCount;

    /** Reads the data files and starts serving on 127.0.0.1 at a free port. */
    public void start() throws IOException {
        account = readData("account.json").getAsJsonObject();
        firmware = readData("firmware.json").getAsJsonArray();
        stands = readData("stands.json").getAsJsonArray();

        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** "http://127.0.0.1:<port>". */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Sets the app's server setting (Const.SERVER_SETTING) to this server's base URL. */
    public void pointAppAtServer() {
        System.setProperty(Const.SERVER_SETTING, getBaseUrl());
    }

    /** The e-mail of the one account sign-in accepts. */
    public String getAccountEmail() {
        return account.get("email").getAsString();
    }

    /** The password of the one account sign-in accepts. */
    public String getAccountPassword() {
        return account.get("password").getAsString();
    }

    /** Stored templates: name to configuration JSON. */
    public synchronized Map<String, String> getTemplates() {
        Map<String, String> result = new LinkedHashMap<>();
        for (Map.Entry<String, JsonObject> entry : templates.entrySet()) {
            result.put(entry.getKey(), gson.toJson(entry.getValue().get("configuration")));
        }
        return result;
    }

    /** Received sensor configurations: sensor id to body. */
    public synchronized Map<String, String> getConfigurations() {
        return new LinkedHashMap<>(configurations);
    }

    /** How many requests have been received. */
    public synchronized int getRequestCount() {
        return requestCount;
    }

    /** Received diagnostic bodies, oldest first. */
    public synchronized List<String> getDiagnostics() {
        return new ArrayList<>(diagnostics);
    }

    private JsonElement readData(String name) throws IOException {
        String text = new String(Files.readAllBytes(DATA_DIR.resolve(name)), StandardCharsets.UTF_8);
        return JsonParser.parseString(text);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        requestCount++;
        try {
            String method = exchange.getRequestMethod();
            String path = exchange.getRequestURI().getPath();
            String body = readBody(exchange.getRequestBody());

            if (path.equals(TEMPLATE_PATH)) {
                if (method.equals("GET")) {
                    listTemplates(exchange);
                } else {
                    sendError(exchange, 405, "Method not allowed");
                }
            } else if (path.startsWith(TEMPLATE_PATH)) {
                if (method.equals("PUT")) {
                    putTemplate(exchange, path.substring(TEMPLATE_PATH.length()), body);
                } else {
                    sendError(exchange, 405, "Method not allowed");
                }
            } else if (path.equals(FIRMWARE_LIST_PATH)) {
                if (method.equals("GET")) {
                    listFirmware(exchange);
                } else {
                    sendError(exchange, 405, "Method not allowed");
                }
            } else if (path.startsWith(FIRMWARE_PATH) && path.length() > FIRMWARE_PATH.length()) {
                if (method.equals("GET")) {
                    getFirmware(exchange, path.substring(FIRMWARE_PATH.length()));
                } else {
                    sendError(exchange, 405, "Method not allowed");
                }
            } else if (path.startsWith(CONFIGURE_PATH) && path.length() > CONFIGURE_PATH.length()) {
                if (method.equals("PUT")) {
                    putConfiguration(exchange, path.substring(CONFIGURE_PATH.length()), body);
                } else {
                    sendError(exchange, 405, "Method not allowed");
                }
            } else if (path.equals(DIAGNOSTIC_PATH)) {
                if (method.equals("PUT")) {
                    putDiagnostic(exchange, body);
                } else {
                    sendError(exchange, 405, "Method not allowed");
                }
            } else if (path.equals(STAND_PATH)) {
                if (method.equals("GET")) {
                    listStands(exchange);
                } else {
                    sendError(exchange, 405, "Method not allowed");
                }
            } else if (path.equals(LOGIN_PATH)) {
                if (method.equals("POST")) {
                    signIn(exchange, body);
                } else {
                    sendError(exchange, 405, "Method not allowed");
                }
            } else {
                sendError(exchange, 404, "Not found");
            }
        } finally {
            exchange.close();
        }
    }

    /** [{"id","name","configuration"}] of every stored template. */
    private void listTemplates(HttpExchange exchange) throws IOException {
        JsonArray list = new JsonArray();
        for (JsonObject template : templates.values()) {
            list.add(template);
        }
        send(exchange, 200, gson.toJson(list));
    }

    /** Stores the body as the named template's configuration; an existing name keeps its id. */
    private void putTemplate(HttpExchange exchange, String name, String body) throws IOException {
        JsonObject configuration = parseObject(body);
        if (name.isEmpty() || configuration == null) {
            sendError(exchange, 400, "Bad request");
            return;
        }

        JsonObject template = templates.get(name);
        if (template == null) {
            template = new JsonObject();
            template.addProperty("id", nextTemplateId++);
            template.addProperty("name", name);
            templates.put(name, template);
        }
        template.add("configuration", configuration);

        JsonObject reply = new JsonObject();
        reply.add("id", template.get("id"));
        reply.addProperty("name", name);
        send(exchange, 200, gson.toJson(reply));
    }

    /** Every firmware without its content: [{"id","name","version","sensor_type_id","description"}]. */
    private void listFirmware(HttpExchange exchange) throws IOException {
        JsonArray list = new JsonArray();
        for (JsonElement element : firmware) {
            JsonObject entry = element.getAsJsonObject().deepCopy();
            entry.remove("content");
            list.add(entry);
        }
        send(exchange, 200, gson.toJson(list));
    }

    /** One firmware with its content: {"name","version","sensor_type_id","description","content":{"data"}}. */
    private void getFirmware(HttpExchange exchange, String id) throws IOException {
        for (JsonElement element : firmware) {
            JsonObject entry = element.getAsJsonObject();
            if (entry.get("id").getAsString().equals(id)) {
                JsonObject reply = entry.deepCopy();
                reply.remove("id");
                send(exchange, 200, gson.toJson(reply));
                return;
            }
        }
        sendError(exchange, 404, "Not found");
    }

    private void putConfiguration(HttpExchange exchange, String id, String body) throws IOException {
        if (parseObject(body) == null) {
            sendError(exchange, 400, "Bad request");
            return;
        }
        configurations.put(id, body);

        JsonObject reply = new JsonObject();
        reply.addProperty("id", id);
        send(exchange, 200, gson.toJson(reply));
    }

    /** Keeps a diagnostic that is a JSON object with a "uid"; answers {"success":...}. */
    private void putDiagnostic(HttpExchange exchange, String body) throws IOException {
        JsonObject diagnostic = parseObject(body);
        boolean accepted = diagnostic != null && diagnostic.has("uid");
        if (accepted) {
            diagnostics.add(body);
        }

        JsonObject reply = new JsonObject();
        reply.addProperty("success", accepted);
        send(exchange, accepted ? 200 : 400, gson.toJson(reply));
    }

    /** The stands with their containers, for a request carrying a token sign-in issued. */
    private void listStands(HttpExchange exchange) throws IOException {
        String token = exchange.getRequestHeaders().getFirst("access-token");
        if (token == null || !accessTokens.contains(token)) {
            sendError(exchange, 401, "Unauthorized");
            return;
        }
        send(exchange, 200, gson.toJson(stands));
    }

    /**
     * Checks {"email","password"} against the account. Success: the user and a new access token,
     * plus a session cookie; anything else: 401.
     */
    private void signIn(HttpExchange exchange, String body) throws IOException {
        JsonObject credentials = parseObject(body);
        if (credentials == null
                || !account.get("email").equals(credentials.get("email"))
                || !account.get("password").equals(credentials.get("password"))) {
            sendError(exchange, 401, "Unauthorized");
            return;
        }

        String accessToken = UUID.randomUUID().toString();
        accessTokens.add(accessToken);

        JsonObject user = new JsonObject();
        for (String field : new String[]{"email", "login", "first_name", "last_name", "role"}) {
            user.add(field, account.get(field));
        }
        JsonObject reply = new JsonObject();
        reply.add("user", user);
        reply.addProperty("access_token", accessToken);

        exchange.getResponseHeaders().add("Set-Cookie", "session=" + UUID.randomUUID() + "; Path=/; HttpOnly");
        send(exchange, 200, gson.toJson(reply));
    }

    /** The body as a JSON object, or null when it is not one. */
    private static JsonObject parseObject(String body) {
        try {
            JsonElement element = JsonParser.parseString(body);
            return element.isJsonObject() ? element.getAsJsonObject() : null;
        } catch (JsonParseException e) {
            return null;
        }
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private void sendError(HttpExchange exchange, int status, String error) throws IOException {
        JsonObject reply = new JsonObject();
        reply.addProperty("error", error);
        send(exchange, status, gson.toJson(reply));
    }

    private static void send(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
