/*
 * A stand-in for the app's backend API, which can't be had here: a small HTTPS server on the JDK's
 * HttpsServer that answers every host the app names (stubs/server/hosts points them at this machine)
 * from data kept in memory, loaded from the seed files (stubs/server/seed/*.json, or -Dstub.seed=DIR).
 * It listens on the address that the hosts file (-Djdk.net.hosts.file) gives those hosts.
 * Run by itself: see README.md. Tests start it in-process with StubServer.start().
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServer {

    /** Answers one call: the posted form, the user it names (or null), and the server's data. */
    public interface Endpoint {
        Object answer(Map<String, String> form, JSONObject user, JSONObject data) throws JSONException;
    }

    /** A refusal with an HTTP status and a message, answered as {"status":"error","message":...}. */
    public static class Refusal extends RuntimeException {
        final int code;

        public Refusal(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private static final Map<String, Endpoint> endpoints = new HashMap<>();
    private static final Set<String> open = new HashSet<>();
    private static final Set<String> tokens = new HashSet<>();
    private static HttpsServer server;
    private static JSONObject data;

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("stand-in API server on https://127.0.0.1:" + port());
    }

    static int port() {
        return Integer.parseInt(System.getProperty("stub.port", "443"));
    }

    /** Starts the server once, with the seed data; later calls only reload the seed. */
    public static synchronized void start() throws Exception {
        reset();
        if (server != null) {
            return;
        }
        Endpoints.register();
        char[] password = System.getProperty("stub.keystorePassword", "changeit").toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("stub.keystore", "target/stub-server/keystore.p12"))) {
            keys.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress(address(), port()), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", StubServer::handle);
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.start();
    }

    /** The address of the first line of the hosts file, or 127.0.0.1. */
    static String address() throws IOException {
        String hosts = System.getProperty("jdk.net.hosts.file");
        if (hosts != null) {
            for (String line : Files.readAllLines(Paths.get(hosts))) {
                if (!line.trim().isEmpty() && !line.startsWith("#")) {
                    return line.trim().split("\\s+")[0];
                }
            }
        }
        return "127.0.0.1";
    }

    /** Reloads the seed data (every *.json in -Dstub.seed, or stubs/server/seed) and forgets every token. */
    public static synchronized void reset() throws IOException, JSONException {
        data = new JSONObject();
        try (DirectoryStream<Path> files = Files.newDirectoryStream(Paths.get(System.getProperty("stub.seed", "stubs/server/seed")), "*.json")) {
            for (Path file : files) {
                JSONObject part = new JSONObject(new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
                for (Iterator<String> keys = part.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    data.put(key, part.get(key));
                }
            }
        }
        tokens.clear();
    }

    /** The data the server answers from; a test may change it. */
    public static synchronized JSONObject data() {
        return data;
    }

    /** Adds an endpoint; open ones need no token. */
    static void on(String path, Endpoint endpoint) {
        endpoints.put(path, endpoint);
    }

    static void onOpen(String path, Endpoint endpoint) {
        on(path, endpoint);
        open.add(path);
    }

    static synchronized String newToken() {
        String token = UUID.randomUUID().toString();
        tokens.add(token);
        return token;
    }

    /** The user named by the form's username, or null. */
    public static JSONObject user(String username) {
        JSONArray users = data.optJSONArray("users");
        for (int i = 0; users != null && i < users.length(); i++) {
            JSONObject user = users.optJSONObject(i);
            if (user != null && user.optString("username").equals(username)) {
                return user;
            }
        }
        return null;
    }

    /** A tiny PNG of one colour, for the pictures the app loads. */
    static byte[] png(int rgb) {
        BufferedImage image = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 8; x++) {
            for (int y = 0; y < 8; y++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().replaceFirst("^/+", "");
        int code = 200;
        byte[] body;
        String type = "application/json";
        try {
            Map<String, String> form = parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            String query = exchange.getRequestURI().getRawQuery();
            if (query != null) {
                form.putAll(parseForm(query));
            }
            Object answer;
            synchronized (StubServer.class) {
                Endpoint endpoint = endpoints.get(path);
                if (endpoint == null) {
                    throw new Refusal(404, "Not found: " + path);
                }
                if (!open.contains(path) && !tokens.contains(form.get("token"))) {
                    throw new Refusal(401, "Invalid token");
                }
                answer = endpoint.answer(form, user(form.get("username")), data);
            }
            if (answer instanceof byte[]) {
                body = (byte[]) answer;
                // Not image/png: for that type the JVM's URLConnection.getContent() hands the app an
                // image object, where Android hands it the stream that the app's code reads.
                type = "application/octet-stream";
            } else {
                body = String.valueOf(answer).getBytes(StandardCharsets.UTF_8);
                if (!(answer instanceof JSONObject) && !(answer instanceof JSONArray)) {
                    type = "text/html";
                }
            }
        } catch (Refusal refusal) {
            code = refusal.code;
            body = error(refusal.getMessage());
        } catch (Exception e) {
            code = 500;
            body = error(String.valueOf(e));
        }
        exchange.getResponseHeaders().set("Content-Type", type + (type.endsWith("octet-stream") ? "" : "; charset=utf-8"));
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] error(String message) {
        try {
            return new JSONObject().put("status", "error").put("message", message).toString().getBytes(StandardCharsets.UTF_8);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    static Map<String, String> parseForm(String encoded) {
        Map<String, String> form = new HashMap<>();
        for (String pair : encoded.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            form.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return form;
    }
}
