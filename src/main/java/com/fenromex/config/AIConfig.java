package com.fenromex.config;

import com.fenromex.FenroMexMod;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

import net.minecraft.client.Minecraft;

/**
 * Конфигурация ИИ — какой провайдер используется, модель и системный промпт.
 * Читает из того же файла Ai/keys.txt (строки PROVIDER=, MODEL= и PROMPT=).
 */
public class AIConfig {

    private static final AIConfig INSTANCE = new AIConfig();

    // Выбранный провайдер (по умолчанию OpenAI)
    private String provider = "openai";

    // Модель пользователя (если null или пусто — берётся дефолт по провайдеру)
    private String model = null;

    // Системный промпт для ИИ (если не задан в файле — используется этот)
    private String systemPrompt = "Ты — таинственное существо из темноты по имени The Knocker. Ты появляешься только ночью и стучишь. Отвечай кратко и зловеще, не более 2 предложений.";

    private AIConfig() {}

    public static AIConfig getInstance() {
        return INSTANCE;
    }

    /**
     * Загружает настройки из файла Ai/keys.txt (той же папки, что и ключи).
     * Ищет строки PROVIDER=, PROMPT= и MODEL=.
     */
    public void load() {
        // A read failure happens before any line is parsed, so all previous values are left
        // untouched.
        try {
            File mcDir = Minecraft.m_91087_().f_91069_;
            File keysFile = new File(mcDir, "Ai" + File.separator + "keys.txt");

            // Setup calls AIKeyManager.loadKeys before this, so the file normally exists by now.
            // If it is missing, the field defaults stay.
            if (!keysFile.exists()) {
                return; // Файл создастся в AIKeyManager
            }

            List<String> lines = Files.readAllLines(keysFile.toPath());
            for (String line : lines) {
                line = line.trim();
                // If a setting appears more than once, the last line wins. Only the provider is
                // lowercased; the model and prompt keep their case. A bare "PROMPT=" leaves an
                // empty prompt, with no fallback to the default.
                if (line.startsWith("PROVIDER=")) {
                    provider = line.substring("PROVIDER=".length()).trim().toLowerCase();
                } else if (line.startsWith("MODEL=")) {
                    model = line.substring("MODEL=".length()).trim();
                } else if (line.startsWith("PROMPT=")) {
                    systemPrompt = line.substring("PROMPT=".length()).trim();
                }
            }

            FenroMexMod.LOGGER.info("[FenroMex] Провайдер: {}", provider);
            FenroMexMod.LOGGER.info("[FenroMex] Модель: {}", model != null && !model.isEmpty() ? model : "(дефолтная)");
            FenroMexMod.LOGGER.info("[FenroMex] Промт загружен ({} символов)", systemPrompt.length());

        } catch (IOException e) {
            FenroMexMod.LOGGER.error("[FenroMex] Ошибка чтения конфига: {}", e.getMessage());
        }
    }

    public String getProvider() {
        return provider;
    }

    public String getSystemPrompt() {
        return systemPrompt;
    }

    /**
     * Возвращает имя модели: пользовательская или дефолтная для провайдера.
     */
    public String getModel() {
        // A bare "MODEL=" stores an empty string, which is treated the same as unset.
        if (model != null && !model.isEmpty()) {
            return model;
        }
        // Дефолтные модели по провайдерам
        return switch (provider) {
            case "claude" -> "claude-haiku-4-5";
            case "gemini" -> "gemini-2.0-flash";
            case "openrouter" -> "meta-llama/llama-3.1-8b-instruct:free";
            default -> "gpt-4o-mini"; // OpenAI
        };
    }
}
