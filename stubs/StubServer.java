/*
 * Stand-in for the app's backend server, which can't be had here. Run from the project's root:
 *
 *     java stubs/StubServer.java <port>
 *
 * It listens on 127.0.0.1 only; the app reaches it through its SERVER preference set to
 * http://127.0.0.1:<port>/. It answers appconnect.php?action=... from the data in stubs/data and
 * serves plain files from stubs/www:
 *   login           user, pw checked against users.properties; login.json with session cookies
 *   authorizeEvent  eventId, eventPw checked against events.properties
 *   validateTicket  eventId, type, ticketId: admits each ticket of the event once and counts
 *   getICalEvent    id: ical/<id>.json            (session only)
 *   getSocialboost  socialboost.json              (session only)
 *   getContent      content.json                  (session only)
 *   uploadContacts  the AES-encrypted contacts JSON (session only): decrypted, kept, counted
 * "{BASE}" in a served JSON file stands for this server's base URL.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class StubServer {

    /** The key the app's AESCrypt is given for the contacts upload. */
    private static final String AES_KEY = "AES_KEY_PLACEHOLDER";

    private final Path data;
    private final Path www;
    private final Properties users = new Properties();
    private final Properties events = new Properties();
    private final Set<String> sessions = new HashSet<>();
    /** Admitted tickets per event id. */
    private final Map<String, Set<String>> admitted = new HashMap<>();
    /** Each upload's decrypted contacts JSON. */
    private final List<String> uploads = new ArrayList<>();

    StubServer(Path root) throws IOException {
        data = root.resolve("data");
        www = root.resolve("www");
        try (InputStream in = Files.newInputStream(data.resolve("users.properties"))) {
            users.load(in);
        }
        try (InputStream in = Files.newInputStream(data.resolve("events.properties"))) {
            events.load(new java.io.InputStreamReader(in, StandardCharsets.UTF_8));
        }
    }

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        StubServer stub = new StubServer(Paths.get(args.length > 1 ? args[1] : "stubs"));
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            try {
                stub.handle(exchange);
            } catch (Exception e) {
                e.printStackTrace();
                stub.send(exchange, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
            }
        });
        server.start();
        System.out.println("StubServer listening on http://127.0.0.1:" + port + "/");
    }

    private synchronized void handle(HttpExchange exchange) throws Exception {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        byte[] body = exchange.getRequestBody().readAllBytes();
        if (!path.endsWith("/appconnect.php")) {
            Path file = www.resolve(path.substring(1)).normalize();
            if (!file.startsWith(www) || !Files.isRegularFile(file)) {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, 200, Files.probeContentType(file), Files.readAllBytes(file));
            }
            return;
        }
        String action = query.getOrDefault("action", "");
        switch (action) {
            case "login":
                login(exchange, query);
                return;
            case "authorizeEvent":
                authorizeEvent(exchange, query);
                return;
            case "validateTicket":
                validateTicket(exchange, query);
                return;
        }
        if (!hasSession(exchange)) {
            json(exchange, 401, message("Nicht angemeldet"));
            return;
        }
        switch (action) {
            case "getICalEvent":
                Path event = data.resolve("ical").resolve(query.getOrDefault("id", "") + ".json").normalize();
                if (event.getParent().equals(data.resolve("ical")) && Files.isRegularFile(event)) {
                    json(exchange, 200, dataFile(exchange, event));
                } else {
                    json(exchange, 404, message("Termin nicht gefunden"));
                }
                return;
            case "getSocialboost":
                json(exchange, 200, dataFile(exchange, data.resolve("socialboost.json")));
                return;
            case "getContent":
                json(exchange, 200, dataFile(exchange, data.resolve("content.json")));
                return;
            case "uploadContacts":
                uploadContacts(exchange, new String(body, StandardCharsets.UTF_8));
                return;
            default:
                json(exchange, 400, message("Unbekannte Aktion"));
        }
    }

    private void login(HttpExchange exchange, Map<String, String> query) throws IOException {
        String pw = users.getProperty(query.getOrDefault("user", ""));
        if (pw == null || !pw.equals(query.get("pw"))) {
            json(exchange, 401, message("Benutzername oder Passwort falsch"));
            return;
        }
        String session = UUID.randomUUID().toString().replace("-", "");
        sessions.add(session);
        exchange.getResponseHeaders().add("Set-Cookie", "PHPSESSID=" + session + "; path=/");
        exchange.getResponseHeaders().add("Set-Cookie", "FE_USER_AUTH=" + query.get("user") + "; path=/");
        json(exchange, 200, dataFile(exchange, data.resolve("login.json")));
    }

    private boolean hasSession(HttpExchange exchange) {
        String cookie = exchange.getRequestHeaders().getFirst("Cookie");
        if (cookie != null) {
            for (String part : cookie.split(";")) {
                String[] pair = part.trim().split("=", 2);
                if (pair.length == 2 && pair[0].equals("PHPSESSID") && sessions.contains(pair[1])) {
                    return true;
                }
            }
        }
        return false;
    }

    private void authorizeEvent(HttpExchange exchange, Map<String, String> query) throws IOException {
        String eventId = query.getOrDefault("eventId", "");
        String pw = events.getProperty(eventId + ".pw");
        if (pw == null || !pw.equals(query.get("eventPw"))) {
            json(exchange, 401, message("Event-ID oder Passwort falsch"));
            return;
        }
        json(exchange, 200, "{\"eventId\":" + quote(eventId) + ",\"eventTitle\":" + quote(events.getProperty(eventId + ".title")) + "}");
    }

    private void validateTicket(HttpExchange exchange, Map<String, String> query) throws IOException {
        String eventId = query.getOrDefault("eventId", "");
        String ticketId = query.getOrDefault("ticketId", "");
        String holder = events.getProperty(eventId + ".ticket." + ticketId);
        Set<String> eventAdmitted = admitted.computeIfAbsent(eventId, id -> new HashSet<>());
        int valide = 0;
        String text;
        if (events.getProperty(eventId + ".title") == null) {
            text = "Event unbekannt";
        } else if (holder == null) {
            text = "Ticket " + ticketId + " unbekannt";
        } else if (eventAdmitted.contains(ticketId)) {
            text = "Ticket " + ticketId + " wurde bereits eingelassen";
        } else {
            eventAdmitted.add(ticketId);
            valide = 1;
            text = "Zutritt gewährt";
        }
        json(exchange, 200, "{\"valide\":" + valide + ",\"message\":" + quote(text) + ",\"title\":" + quote(holder)
                + ",\"count\":" + eventAdmitted.size() + "}");
    }

    private void uploadContacts(HttpExchange exchange, String encrypted) throws Exception {
        byte[] key = MessageDigest.getInstance("SHA-256").digest(AES_KEY.getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(new byte[16]));
        String contacts;
        try {
            contacts = new String(cipher.doFinal(Base64.getDecoder().decode(encrypted.trim())), StandardCharsets.UTF_8);
        } catch (Exception e) {
            json(exchange, 400, message("Daten konnten nicht gelesen werden"));
            return;
        }
        uploads.add(contacts);
        int count = countElements(contacts);
        System.out.println("uploadContacts: " + count + " contacts, " + uploads.size() + " uploads so far");
        json(exchange, 200, message(count + " Kontakte empfangen"));
    }

    /** The number of objects in a JSON array: the braces opened at its top level. */
    static int countElements(String array) {
        int depth = 0;
        int count = 0;
        boolean inString = false;
        for (int i = 0; i < array.length(); i++) {
            char c = array.charAt(i);
            if (inString) {
                if (c == '\\') {
                    i++;
                } else if (c == '"') {
                    inString = false;
                }
            } else if (c == '"') {
                inString = true;
            } else if (c == '{' || c == '[') {
                if (c == '{' && depth == 1) {
                    count++;
                }
                depth++;
            } else if (c == '}' || c == ']') {
                depth--;
            }
        }
        return count;
    }

    private String dataFile(HttpExchange exchange, Path file) throws IOException {
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/";
        return Files.readString(file).replace("{BASE}", base);
    }

    private static String message(String text) {
        return "{\"message\":" + quote(text) + "}";
    }

    private static String quote(String text) {
        if (text == null) {
            return "null";
        }
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return query;
    }

    private void json(HttpExchange exchange, int code, String json) throws IOException {
        send(exchange, code, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    private void send(HttpExchange exchange, int code, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
