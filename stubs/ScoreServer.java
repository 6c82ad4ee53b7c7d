// Stand-in for the score site (www.game-scores.example), which can't be had here.
// A plain HTTP server on 127.0.0.1 that the game reaches as its HTTP proxy
// (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT on the emulator's JVM).
// It answers /scrproxy.aspx?s=<Base64> with a message between the markers the
// game reads, made from what it decoded; it keeps nothing and checks no password.
// Start: java stubs/ScoreServer.java [PORT]   (default 8080)

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Base64;

public class ScoreServer {
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/scrproxy.aspx", ScoreServer::answer);
        server.start();
        System.out.println("score server on 127.0.0.1:" + port);
    }

    static void answer(HttpExchange exchange) throws java.io.IOException {
        String query = exchange.getRequestURI().getRawQuery();
        String s = null;
        for (String part : query == null ? new String[0] : query.split("&")) {
            if (part.startsWith("s=")) {
                s = part.substring(2);
            }
        }
        String reply;
        try {
            byte[] decoded = Base64.getDecoder().decode(s);
            reply = "0xdedaboba:Score received: " + decoded.length + " characters.:0xdedac0c0";
        } catch (RuntimeException e) {
            reply = "Bad request";
        }
        byte[] body = reply.getBytes("UTF-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
