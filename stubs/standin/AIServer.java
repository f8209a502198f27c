// Стенд-ин серверов ИИ (openai, openrouter, claude, gemini) на 127.0.0.1: их пути и форматы,
// ответ составлен из модели и сообщения игрока.
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

/**
 * Unlike the real services, any non-empty key passes and the HTTP method, anthropic-version header
 * and max_tokens go unchecked. Every reply simply repeats the model and the last user message.
 */
public class AIServer {

    private final HttpServer server;

    // port 0 — любой свободный
    public AIServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String address() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = String.valueOf(exchange.getRequestURI().getQuery());
        Headers headers = exchange.getRequestHeaders();
        String auth = String.valueOf(headers.getFirst("Authorization"));
        boolean gemini = path.matches("/v1beta/models/.*:generateContent");
        boolean claude = path.equals("/v1/messages");
        // Gemini's key is read only from the query here, whereas the real service also accepts it
        // in the x-goog-api-key header.
        String key = gemini ? (query.startsWith("key=") ? query.substring(4) : null)
            : claude ? headers.getFirst("x-api-key")
            : auth.startsWith("Bearer ") ? auth.substring(7) : null;
        String model = gemini ? path.replaceAll("^/v1beta/models/|:generateContent$", "") : null;
        String text = null;
        try (InputStreamReader body = new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)) {
            JsonObject request = JsonParser.parseReader(body).getAsJsonObject();
            model = gemini ? model : request.get("model").getAsString();
            for (JsonElement element : request.getAsJsonArray(gemini ? "contents" : "messages")) {
                JsonObject message = element.getAsJsonObject();
                if (message.get("role").getAsString().equals("user")) {
                    text = (gemini ? message.getAsJsonArray("parts").get(0).getAsJsonObject().get("text") : message.get("content")).getAsString();
                }
            }
        } catch (RuntimeException e) {
            // Нечитаемый запрос: ответим 400
        }
        Map<String, String> reply = Map.of("text", model + " слышит: " + text);
        if (!gemini && !claude && !path.matches("(/api)?/v1/chat/completions")) {
            send(exchange, 404, Map.of("error", "нет такого пути"));
        } else if (key == null || key.isEmpty()) {
            send(exchange, 401, Map.of("error", "нет ключа"));
        } else if (model == null || model.isEmpty() || text == null || text.isEmpty()) {
            send(exchange, 400, Map.of("error", "нет модели или сообщения"));
        } else {
            send(exchange, 200, gemini ? Map.of("candidates", List.of(Map.of("content", Map.of("parts", List.of(reply)))))
                : claude ? Map.of("content", List.of(reply))
                : Map.of("choices", List.of(Map.of("message", Map.of("content", reply.get("text"))))));
        }
    }

    private static void send(HttpExchange exchange, int status, Object body) throws IOException {
        byte[] bytes = new Gson().toJson(body).getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }
}
