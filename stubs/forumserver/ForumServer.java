// Stand-in for the forum server, which can't be had here: a small HTTP server (JDK only) that holds
// users, sessions and threads in memory from a data file and answers the app's forum calls from that
// state. Start: java forumserver.ForumServer [port] [data file].
package forumserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

public final class ForumServer {
    private final Properties data = new Properties();
    private final Set<String> guestSessions = ConcurrentHashMap.newKeySet();
    /** Signed-in sessions: token to user id. */
    private final Map<String, String> userSessions = new ConcurrentHashMap<String, String>();

    private ForumServer(Path dataFile) throws IOException {
        try (Reader reader = Files.newBufferedReader(dataFile)) {
            data.load(reader);
        }
    }

    public static HttpServer start(int port, Path dataFile) throws IOException {
        final ForumServer forum = new ForumServer(dataFile);
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", exchange -> {
            try {
                forum.handle(exchange);
            } catch (RuntimeException ex) {
                forum.send(exchange, 500, "{\"success\":false,\"message\":" + quote(String.valueOf(ex)) + "}");
            }
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8377,
                Paths.get(args.length > 1 ? args[1] : "stubs/forumserver/forum.properties"));
        System.out.println("Forum stand-in on http://localhost:" + server.getAddress().getPort());
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
        try (InputStream in = exchange.getRequestBody()) {
            params.putAll(parse(new String(in.readAllBytes(), StandardCharsets.UTF_8)));
        }
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host");
        String[] parts = path.split("/");
        if (path.equals("/")) {
            long[] threads = threads();
            exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
            send(exchange, 200, "<html><head><title>Forum</title></head><body><h1>Forum</h1><p>"
                    + threads[0] + " threads, " + threads[1] + " posts.</p></body></html>");
        } else if (path.equals("/config")) {
            StringBuilder json = new StringBuilder("{\"success\":true");
            for (String name : data.stringPropertyNames()) {
                if (name.startsWith("config."))
                    json.append(",").append(quote(name.substring(7))).append(":").append(quote(data.getProperty(name)));
            }
            send(exchange, 200, json.append("}").toString());
        } else if (path.equals("/login")) {
            String session = UUID.randomUUID().toString();
            guestSessions.add(session);
            send(exchange, 200, "{\"success\":true,\"session\":" + quote(session) + "}");
        } else if (path.equals("/statistics")) {
            String session = params.get("session");
            if (session == null || (!guestSessions.contains(session) && !userSessions.containsKey(session))) {
                send(exchange, 403, "{\"success\":false,\"message\":\"Unknown session\"}");
                return;
            }
            long[] threads = threads();
            send(exchange, 200, "{\"success\":true,\"totalThreads\":" + threads[0] + ",\"totalPosts\":" + threads[1]
                    + ",\"totalMembers\":" + users().size() + ",\"activeMembers\":" + new HashSet<String>(userSessions.values()).size()
                    + ",\"totalOnline\":" + (guestSessions.size() + userSessions.size()) + ",\"guestOnline\":" + guestSessions.size() + "}");
        } else if (path.equals("/signin")) {
            for (Map.Entry<String, String[]> user : users().entrySet()) {
                if (user.getValue()[0].equals(params.get("userName")) && user.getValue()[1].equals(params.get("password"))) {
                    String token = UUID.randomUUID().toString();
                    userSessions.put(token, user.getKey());
                    send(exchange, 200, "{\"success\":true,\"authUrl\":" + quote(base + "/auth/" + token)
                            + ",\"apiUrl\":" + quote(base + "/api/" + token) + "}");
                    return;
                }
            }
            send(exchange, 403, "{\"success\":false,\"message\":\"Wrong user name or password\"}");
        } else if (parts.length == 4 && parts[1].equals("api") && parts[3].equals("user")) {
            String userId = userSessions.get(parts[2]);
            if (userId == null) {
                send(exchange, 403, "{\"success\":false,\"message\":\"Unknown session\"}");
                return;
            }
            send(exchange, 200, "{\"success\":true,\"userId\":" + userId + ",\"userName\":" + quote(users().get(userId)[0])
                    + ",\"avatarUrl\":" + quote(base + "/avatar/" + userId + ".png") + "}");
        } else if (parts.length == 4 && parts[1].equals("auth") && parts[3].equals("signout")) {
            boolean known = userSessions.remove(parts[2]) != null;
            send(exchange, known ? 200 : 403, known ? "{\"success\":true}" : "{\"success\":false,\"message\":\"Unknown session\"}");
        } else if (parts.length == 3 && parts[1].equals("avatar")) {
            // A solid circle whose colour tells the users apart.
            BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_ARGB);
            Graphics2D graphics = image.createGraphics();
            graphics.setColor(Color.getHSBColor(parts[2].hashCode() * 0.13f, 0.6f, 0.8f));
            graphics.fillOval(0, 0, 64, 64);
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            exchange.getResponseHeaders().set("Content-Type", "image/png");
            exchange.sendResponseHeaders(200, png.size());
            try (OutputStream out = exchange.getResponseBody()) {
                png.writeTo(out);
            }
        } else {
            send(exchange, 404, "{\"success\":false,\"message\":\"Not found\"}");
        }
    }

    /** User id to {name, password}. */
    private Map<String, String[]> users() {
        Map<String, String[]> users = new HashMap<String, String[]>();
        for (String name : data.stringPropertyNames()) {
            if (name.startsWith("user."))
                users.put(name.substring(5), data.getProperty(name).split(","));
        }
        return users;
    }

    /** The number of threads and of their posts. */
    private long[] threads() {
        long[] counts = new long[2];
        for (String name : data.stringPropertyNames()) {
            if (name.startsWith("thread.")) {
                String value = data.getProperty(name);
                counts[0]++;
                counts[1] += Long.parseLong(value.substring(value.lastIndexOf(',') + 1));
            }
        }
        return counts;
    }

    private static Map<String, String> parse(String form) {
        Map<String, String> params = new HashMap<String, String>();
        if (form == null || form.isEmpty())
            return params;
        for (String pair : form.split("&")) {
            String[] nameValue = pair.split("=", 2);
            params.put(URLDecoder.decode(nameValue[0], StandardCharsets.UTF_8),
                    nameValue.length > 1 ? URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8) : "");
        }
        return params;
    }

    private static String quote(String value) {
        return "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        if (!exchange.getResponseHeaders().containsKey("Content-Type"))
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
