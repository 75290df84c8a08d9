// Stand-in for the mDoc REST server: a small working replacement written from the app's callers
// (ApiService and the code that builds each body and reads each reply). It keeps its data in
// memory, loaded at start from data.json beside it.
package mdocserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Every call is a POST with a JSON body carrying "db" and "port"; login answers with a session
 * cookie that every later call sends back. Requests are handled one at a time.
 */
public class MdocServer {
    public static final String DEFAULT_DATA = "stubs/java/mdocserver/data.json";

    /** One endpoint: the path segments after its name, the body and the session's user. */
    public interface Endpoint {
        JsonElement handle(String[] path, JsonObject body, JsonObject user);
    }

    public final JsonObject data;
    private final Map<String, Endpoint> endpoints = new HashMap<>();
    private final Map<String, JsonObject> sessions = new HashMap<>();
    private HttpServer http;

    public MdocServer(String dataFile) throws IOException {
        try (Reader reader = Files.newBufferedReader(Paths.get(dataFile), StandardCharsets.UTF_8)) {
            data = new JsonParser().parse(reader).getAsJsonObject();
        }
        Catalog.register(this);
        Documents.register(this);
        Menus.register(this);
        Inventory.register(this);
        Orders.register(this);
    }

    public static void main(String[] args) throws IOException {
        MdocServer server = new MdocServer(args.length > 1 ? args[1] : DEFAULT_DATA);
        System.out.println("mDoc server stand-in on http://127.0.0.1:" + server.start(Integer.parseInt(args[0])));
    }

    /** Starts on 127.0.0.1 and the given port (0: a free one); returns the port. */
    public int start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::exchange);
        http.start();
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public void on(String name, Endpoint endpoint) {
        endpoints.put(name, endpoint);
    }

    public JsonArray table(String name) {
        return data.getAsJsonArray(name);
    }

    private void exchange(HttpExchange ex) throws IOException {
        String[] path = ex.getRequestURI().getPath().substring(1).split("/");
        JsonObject body;
        try (Reader reader = new InputStreamReader(ex.getRequestBody(), StandardCharsets.UTF_8)) {
            JsonElement parsed = new JsonParser().parse(reader);
            body = parsed.isJsonObject() ? parsed.getAsJsonObject() : new JsonObject();
        }
        String[] args = new String[path.length - 1];
        System.arraycopy(path, 1, args, 0, args.length);
        String token = token(ex.getRequestHeaders().getFirst("Cookie"));
        JsonElement reply;
        if (path[0].equals("login")) {
            reply = login(ex, body);
        } else if (!sessions.containsKey(token)) {
            reply = error(path[0], 2, "Brak sesji lub sesja wygasła");
        } else if (!knownDatabase(body)) {
            reply = error(path[0], 3, "Nieznana baza danych lub port");
        } else if (path[0].equals("logout")) {
            sessions.remove(token);
            reply = verify("OK", "Wylogowano");
        } else if (endpoints.containsKey(path[0])) {
            reply = endpoints.get(path[0]).handle(args, body, sessions.get(token));
        } else {
            send(ex, 404, new JsonObject());
            return;
        }
        send(ex, 200, reply);
    }

    private JsonElement login(HttpExchange ex, JsonObject body) {
        if (!knownDatabase(body)) {
            return verify("ERR", "Nieznana baza danych lub port");
        }
        for (JsonElement e : table("users")) {
            JsonObject user = e.getAsJsonObject();
            if (user.get("user").getAsString().equals(str(body, "user"))
                    && user.get("password").getAsString().equals(str(body, "password"))) {
                String token = UUID.randomUUID().toString();
                sessions.put(token, user);
                ex.getResponseHeaders().add("Set-Cookie", "session=" + token + "; Path=/");
                JsonObject reply = verify("OK", "");
                reply.addProperty("_SESSION_GUID", token);
                reply.addProperty("Owner", user.get("Owner").getAsString());
                reply.addProperty("USER_GUID", user.get("USER_GUID").getAsString());
                return reply;
            }
        }
        return verify("ERR", "Błędny użytkownik lub hasło");
    }

    private boolean knownDatabase(JsonObject body) {
        return data.get("db").getAsString().equals(str(body, "db"))
                && data.get("port").getAsString().equals(str(body, "port"));
    }

    private static String token(String cookie) {
        if (cookie != null) {
            for (String part : cookie.split(";")) {
                if (part.trim().startsWith("session=")) {
                    return part.trim().substring("session=".length());
                }
            }
        }
        return "";
    }

    private static JsonObject verify(String status, String msg) {
        JsonObject reply = new JsonObject();
        reply.addProperty("_Verify_Status", status);
        reply.addProperty("_MSG", msg);
        return reply;
    }

    /** An error reply in the endpoint's shape: one object for getTowarByIdn and logout, else a list. */
    private static JsonElement error(String name, int code, String info) {
        JsonObject reply = new JsonObject();
        reply.addProperty("errorCode", code);
        reply.addProperty("db_info", info);
        if (name.equals("getTowarByIdn") || name.equals("logout")) {
            return reply;
        }
        JsonArray list = new JsonArray();
        list.add(reply);
        return list;
    }

    public static String str(JsonObject body, String key) {
        JsonElement value = body.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static void send(HttpExchange ex, int status, JsonElement reply) throws IOException {
        byte[] bytes = new Gson().toJson(reply).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
