/* Stand-in for the game's score server: keeps uploaded scores in memory and answers the rank. */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Desktop HTTP server: GET /score?name=NAME&score=N stores the score and answers its rank. */
public final class ScoreServer {
    /** Starts a server on 127.0.0.1:port (0 = any free port) with an empty score list. */
    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        List<Map.Entry<String, Integer>> stored = new ArrayList<>();
        server.createContext("/score", ex -> answer(ex, stored));
        server.start();
        return server;
    }

    /** Stores (name, score) and answers 200 with the rank: 1 + stored scores above it; 400 if no valid score. */
    private static void answer(HttpExchange ex, List<Map.Entry<String, Integer>> stored) throws IOException {
        String name = null;
        String score = null;
        String query = ex.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            if (key.equals("name")) name = value;
            if (key.equals("score")) score = value;
        }
        int n;
        try {
            n = Integer.parseInt(score);
        } catch (NumberFormatException e) {
            ex.sendResponseHeaders(400, -1);
            ex.close();
            return;
        }
        stored.add(new AbstractMap.SimpleEntry<>(name, n));
        int rank = 1 + (int) stored.stream().filter(s -> s.getValue() > n).count();
        byte[] body = Integer.toString(rank).getBytes("US-ASCII");
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
        System.out.println("Score server listening on http://127.0.0.1:" + server.getAddress().getPort() + "/score");
    }
}
