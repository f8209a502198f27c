/*
 * Sends one chat message to the configured AI provider and gives back text in all cases. askAsync
 * reads the provider once. buildRequest then takes a key from AIKeyManager and shapes the URL,
 * headers and JSON body for that provider. The shared HttpClient sends the request asynchronously,
 * and readReply pulls the reply out of the provider's own response shape with the at path walker.
 * Any failure along the chain ends in error, which logs it and returns it as the text.
 */
package com.fenromex.ai;

import com.fenromex.FenroMexMod;
import com.fenromex.config.AIConfig;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;

/**
 * Клиент ИИ: отправляет сообщение игрока выбранному провайдеру.
 */
public class AIClient {

    private static final AIClient INSTANCE = new AIClient();

    private final HttpClient http = HttpClient.newHttpClient();
    private final Gson gson = new Gson();

    private AIClient() {}

    public static AIClient getInstance() {
        return INSTANCE;
    }

    // Будущее всегда завершается текстом: ответом ИИ или описанием ошибки
    public CompletableFuture<String> askAsync(String message) {
        String provider = AIConfig.getInstance().getProvider();
        // Starting from an already completed future makes buildRequest run on the calling thread
        // inside the chain. An exception there, such as a missing key, therefore reaches
        // exceptionally instead of escaping askAsync.
        return CompletableFuture.completedFuture(message)
            .thenApply(m -> buildRequest(provider, m))
            .thenCompose(request -> http.sendAsync(request, HttpResponse.BodyHandlers.ofString()))
            .thenApply(response -> readReply(provider, response))
            .exceptionally(this::error);
    }

    private HttpRequest buildRequest(String provider, String message) {
        AIConfig config = AIConfig.getInstance();
        // A key is taken per request, so consecutive asks move through the loaded keys in turn.
        String key = AIKeyManager.getInstance().getNextKey();
        String model = config.getModel();
        String prompt = config.getSystemPrompt();
        Map<String, String> user = Map.of("role", "user", "content", message);
        HttpRequest.Builder request;
        Object body;
        switch (provider) {
            case "claude" -> {
                request = newRequest("https://api.anthropic.com/v1/messages")
                    .header("x-api-key", key)
                    .header("anthropic-version", "2023-06-01");
                // This endpoint requires max_tokens, which caps the reply length at 300 tokens.
                body = Map.of("model", model, "max_tokens", 300, "system", prompt, "messages", List.of(user));
            }
            case "gemini" -> {
                // Gemini takes the model in the URL path and the key as a query parameter, so
                // neither goes in the headers or the body.
                request = newRequest("https://generativelanguage.googleapis.com/v1beta/models/" + model + ":generateContent?key=" + key);
                body = Map.of("system_instruction", Map.of("parts", List.of(Map.of("text", prompt))),
                    "contents", List.of(Map.of("role", "user", "parts", List.of(Map.of("text", message)))));
            }
            default -> {
                // openai, openrouter и любой другой провайдер — формат OpenAI
                request = newRequest(provider.equals("openrouter")
                        ? "https://openrouter.ai/api/v1/chat/completions"
                        : "https://api.openai.com/v1/chat/completions")
                    .header("Authorization", "Bearer " + key);
                // The OpenAI format has no separate system field, so the prompt goes in as the
                // first message, ahead of the user's.
                body = Map.of("model", model, "messages", List.of(Map.of("role", "system", "content", prompt), user));
            }
        }
        return request.header("Content-Type", "application/json")
            .POST(HttpRequest.BodyPublishers.ofString(gson.toJson(body)))
            .build();
    }

    private static HttpRequest.Builder newRequest(String url) {
        // Настройка fenromex.api заменяет схему, хост и порт (сервер на этой машине)
        String api = System.getProperty("fenromex.api");
        return HttpRequest.newBuilder(URI.create(api == null ? url : url.replaceFirst("^https://[^/]+", api)));
    }

    private static String readReply(String provider, HttpResponse<String> response) {
        // Integer division keeps only the 2xx statuses: 200/100 = 2 passes, while 404/100 = 4
        // throws and ends up as the text "Ошибка ИИ: статус 404".
        if (response.statusCode() / 100 != 2) {
            throw new IllegalStateException("статус " + response.statusCode());
        }
        JsonElement json = JsonParser.parseString(response.body());
        return switch (provider) {
            case "claude" -> at(json, "content", 0, "text");
            case "gemini" -> at(json, "candidates", 0, "content", "parts", 0, "text");
            default -> at(json, "choices", 0, "message", "content");
        };
    }

    /**
     * Integer steps index arrays and string steps name object members. For example, claude's path
     * content, 0, text reads json.content[0].text. A missing member yields null, so the next step
     * or getAsString throws, and the chain turns that into error text.
     */
    private static String at(JsonElement json, Object... path) {
        for (Object step : path) {
            json = step instanceof Integer index ? json.getAsJsonArray().get(index) : json.getAsJsonObject().get((String) step);
        }
        return json.getAsString();
    }

    private String error(Throwable e) {
        // Failures thrown inside the chain arrive wrapped in CompletionException, whose message is
        // the cause's toString. Unwrapping it gives "статус 404" rather than
        // "java.lang.IllegalStateException: статус 404".
        Throwable cause = e instanceof CompletionException && e.getCause() != null ? e.getCause() : e;
        // A cause with no message falls back to its class name, for example "Ошибка ИИ:
        // NullPointerException".
        String text = "Ошибка ИИ: " + (cause.getMessage() != null ? cause.getMessage() : cause.getClass().getSimpleName());
        FenroMexMod.LOGGER.error("[FenroMex] {}", text);
        return text;
    }
}
