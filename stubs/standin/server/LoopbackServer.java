/*
 * Base of the server replacements (stubs/): a JDK HTTP server on a free loopback port that hands
 * each POSTed JSON body, by path, to this replacement and to those started with it (all behind
 * one server.base), and writes back the first answer.
 */
package standin.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public abstract class LoopbackServer {

    private HttpServer server;

    /** Answers one request; null gives 404. */
    protected abstract String answer(String path, JsonObject body);

    /**
     * Starts on a free loopback port, serving this replacement and the others given; returns the
     * base, e.g. http://127.0.0.1:40123
     */
    public String start(final LoopbackServer... others) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String reply = null;
            int status = 200;
            try {
                final JsonObject body = text.isEmpty() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
                synchronized (this) {
                    reply = answer(exchange.getRequestURI().getPath(), body);
                }
                for (int i = 0; reply == null && i < others.length; i++) {
                    synchronized (others[i]) {
                        reply = others[i].answer(exchange.getRequestURI().getPath(), body);
                    }
                }
                if (reply == null) {
                    status = 404;
                    reply = "";
                }
            } catch (RuntimeException e) {
                status = 500;
                reply = String.valueOf(e);
            }
            byte[] out = reply.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    protected static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }
}
