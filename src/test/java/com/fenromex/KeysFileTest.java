/*
 * Checks the keys file under the game folder. The first load writes a template holding settings
 * but no keys. Comment, setting and blank lines are not keys, and keys are handed out in turn.
 * AIConfig reads PROVIDER, MODEL and PROMPT, trims and lowercases the provider, and falls back to
 * a per-provider model when MODEL is empty.
 */
package com.fenromex;

import static org.junit.jupiter.api.Assertions.*;

import com.fenromex.ai.AIKeyManager;
import com.fenromex.config.AIConfig;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class KeysFileTest {

    @TempDir
    Path gameDir;

    private Path keysFile;

    @BeforeEach
    void pointGameAtTempDir() {
        // The managers find the folder through this singleton, so it must point at the fresh temp
        // folder before any load.
        Minecraft.m_91087_().f_91069_ = gameDir.toFile();
        keysFile = gameDir.resolve("Ai/keys.txt");
    }

    private void load(String... lines) throws Exception {
        Files.createDirectories(keysFile.getParent());
        // Files.write truncates an existing file, so each load sees only the given lines.
        Files.write(keysFile, List.of(lines));
        AIKeyManager.getInstance().loadKeys();
        AIConfig.getInstance().load();
    }

    @Test
    void firstStartWritesTemplateWithoutKeysThenReadsAddedKey() throws Exception {
        AIKeyManager keys = AIKeyManager.getInstance();
        keys.loadKeys();
        // The newlines on both sides require the setting to be a whole line that does not open the
        // file.
        assertTrue(Files.readString(keysFile).contains("\nPROVIDER=openai\n"));
        assertFalse(keys.hasKeys());
        Files.writeString(keysFile, "sk-one\n", StandardOpenOption.APPEND);
        keys.loadKeys();
        assertEquals(1, keys.getKeyCount());
        assertEquals("sk-one", keys.getNextKey());
    }

    @Test
    void commentAndSettingLinesAreNotKeysAndKeysGoInTurn() throws Exception {
        // " sk-a " is trimmed to sk-a. The comment, the three settings and the blank line are
        // skipped, so six calls give two rounds of the three keys.
        load("  # sk-comment", "PROVIDER=openai", "MODEL=m", "PROMPT=p", "", " sk-a ", "sk-b", "sk-c");
        List<String> handedOut = new ArrayList<>();
        for (int i = 0; i < 6; i++) {
            handedOut.add(AIKeyManager.getInstance().getNextKey());
        }
        assertEquals(List.of("sk-a", "sk-b", "sk-c", "sk-a", "sk-b", "sk-c"), handedOut);
    }

    @Test
    void configReadsSettingsAndDefaultsTheModelByProvider() throws Exception {
        AIConfig config = AIConfig.getInstance();
        load("PROVIDER= Gemini ", "MODEL=gemini-pro", "PROMPT=Стучи.");
        assertEquals("gemini", config.getProvider());
        assertEquals("gemini-pro", config.getModel());
        assertEquals("Стучи.", config.getSystemPrompt());
        // An empty MODEL value counts as no model, so claude gets its default.
        load("PROVIDER=CLAUDE", "MODEL=");
        assertEquals("claude-haiku-4-5", config.getModel());
    }
}
