/*
 * Sends real requests through AIClient to the local stub server. For each provider, the reply must
 * carry the model and the message. A 404 status or an unreachable port must complete with "Ошибка
 * ИИ: " text rather than an exception.
 */
package com.fenromex.ai;

import static org.junit.jupiter.api.Assertions.*;

import com.fenromex.config.AIConfig;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import net.minecraft.client.Minecraft;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;
import standin.AIServer;

class AIClientTest {

    @TempDir
    static Path gameDir;

    static AIServer server;

    @BeforeAll
    static void startServer() throws Exception {
        server = new AIServer(0);
        Minecraft.m_91087_().f_91069_ = gameDir.toFile();
    }

    @AfterAll
    static void stopServer() {
        server.stop();
        System.clearProperty("fenromex.api");
    }

    private static String ask(String api, String provider) throws Exception {
        // newRequest reads this property for every request, so setting it here takes effect on the
        // very next ask.
        System.setProperty("fenromex.api", api);
        Files.createDirectories(gameDir.resolve("Ai"));
        // The keys file is rewritten each time, and both singletons reload it. Each ask therefore
        // uses exactly this provider, model-<provider> and sk-test.
        Files.writeString(gameDir.resolve("Ai/keys.txt"), "PROVIDER=" + provider + "\nMODEL=model-" + provider + "\nsk-test\n");
        AIKeyManager.getInstance().loadKeys();
        AIConfig.getInstance().load();
        // The 10-second cap makes a hung request fail the test instead of blocking it.
        return AIClient.getInstance().askAsync("Кто там?").get(10, TimeUnit.SECONDS);
    }

    @ParameterizedTest
    @ValueSource(strings = {"openai", "claude", "gemini", "openrouter"})
    void replyCarriesModelAndMessage(String provider) throws Exception {
        String reply = ask(server.address(), provider);
        assertTrue(reply.contains("model-" + provider) && reply.contains("Кто там?"), reply);
    }

    @Test
    void badStatusAndNoServerCompleteWithErrorText() throws Exception {
        assertEquals("Ошибка ИИ: статус 404", ask(server.address() + "/nowhere", "openai"));
        int port;
        // Binding and then closing a socket yields a port that is very likely free, so the
        // connection is refused.
        try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = closed.getLocalPort();
        }
        assertTrue(ask("http://127.0.0.1:" + port, "claude").startsWith("Ошибка ИИ: "));
    }
}
