/*
 * Loads API keys from Ai/keys.txt in the game folder and hands them out one at a time in rotation.
 * One shared instance holds the key list and a rotation counter. If the file is missing, loadKeys
 * writes a template file and keeps no keys. Otherwise it collects the key lines and skips comments
 * and setting lines, so the same file can also hold other settings. loadKeys must run before
 * getNextKey can return a key.
 */
package com.fenromex.ai;

import com.fenromex.FenroMexMod;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.client.Minecraft;

/**
 * Менеджер ключей API.
 * Читает ключи из Ai/keys.txt, поддерживает ротацию между несколькими ключами.
 */
public class AIKeyManager {

    private static final AIKeyManager INSTANCE = new AIKeyManager();

    private final List<String> apiKeys = new ArrayList<>();
    private final AtomicInteger keyIndex = new AtomicInteger(0);

    private AIKeyManager() {}

    public static AIKeyManager getInstance() {
        return INSTANCE;
    }

    /**
     * Загружает ключи из файла Ai/keys.txt в папке игры.
     */
    public void loadKeys() {
        // Clearing first makes a repeated call replace the keys instead of appending to them, and
        // if reading fails below, the list stays empty.
        apiKeys.clear();

        try {
            // Путь к файлу ключей
            File mcDir = Minecraft.m_91087_().f_91069_;
            File keysFile = new File(mcDir, "Ai" + File.separator + "keys.txt");

            // On first run the template is written and the method returns with no keys, so hasKeys
            // stays false until the file is edited and loadKeys runs again.
            if (!keysFile.exists()) {
                // Создаём файл-шаблон
                keysFile.getParentFile().mkdirs();
                Files.writeString(keysFile.toPath(),
                    "# ============================================\n" +
                    "# Knocker AI Addon — настройки и ключи API\n" +
                    "# ============================================\n\n" +
                    "# Провайдер ИИ: openai / claude / gemini / openrouter\n" +
                    "PROVIDER=openai\n\n" +
                    "# Модель (необязательно). Если не указать — берётся дефолт по провайдеру.\n" +
                    "# Примеры: gpt-4o-mini, claude-haiku-4-5, gemini-2.0-flash, meta-llama/llama-3.1-8b-instruct:free\n" +
                    "MODEL=\n\n" +
                    "# Системный промт — характер и поведение ИИ\n" +
                    "PROMPT=Ты — таинственное существо из темноты по имени The Knocker. Ты появляешься только ночью и стучишь. Отвечай кратко, зловеще, на русском языке. Не более 2 предложений.\n\n" +
                    "# API-ключи (по одному на строку, если несколько — используются по очереди):\n" +
                    "# sk-xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx\n"
                );
                FenroMexMod.LOGGER.warn("[FenroMex] Создан файл-шаблон: {}. Добавьте ваши ключи!", keysFile.getAbsolutePath());
                return;
            }

            List<String> lines = Files.readAllLines(keysFile.toPath());
            for (String line : lines) {
                line = line.trim();
                // Every other non-blank line is taken whole as one key: "sk-abc" is kept, while
                // "PROVIDER=openai" and "# note" are skipped. A duplicate line is kept too, so
                // that key comes up more often in the rotation.
                if (!line.isEmpty() && !line.startsWith("#")
                    && !line.startsWith("PROVIDER=")
                    && !line.startsWith("PROMPT=")
                    && !line.startsWith("MODEL=")) {
                    apiKeys.add(line);
                }
            }

            FenroMexMod.LOGGER.info("[FenroMex] Загружено {} API-ключей.", apiKeys.size());
        } catch (IOException e) {
            FenroMexMod.LOGGER.error("[FenroMex] Ошибка чтения keys.txt: {}", e.getMessage());
        }
    }

    /**
     * Возвращает следующий ключ по кольцу (round-robin).
     */
    public String getNextKey() {
        // With no keys loaded this returns null, so callers must handle null or check hasKeys
        // first.
        if (apiKeys.isEmpty()) {
            return null;
        }
        // The counter returns its current value and atomically advances, wrapping at the list
        // size. With three keys, successive calls use indices 0, 1, 2, 0.
        int index = keyIndex.getAndUpdate(i -> (i + 1) % apiKeys.size());
        return apiKeys.get(index);
    }

    /** Количество загруженных ключей */
    public int getKeyCount() {
        return apiKeys.size();
    }

    /** Есть ли хотя бы один ключ */
    public boolean hasKeys() {
        return !apiKeys.isEmpty();
    }
}
