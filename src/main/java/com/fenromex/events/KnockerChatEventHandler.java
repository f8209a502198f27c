/*
 * Sends what the player types in chat to the AI client and later shows each reply as a chat line
 * under a fixed prefix. onPlayerChat starts an asynchronous request, at most once per five
 * seconds, and the reply lands in a queue. tickPendingMessages must be called repeatedly to drain
 * that queue.
 */
package com.fenromex.events;

import com.fenromex.FenroMexMod;
import com.fenromex.ai.AIClient;
import com.fenromex.ai.AIKeyManager;

import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraftforge.client.event.ClientChatEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public class KnockerChatEventHandler {

    /**
     * Filled by completion callbacks on other threads and drained by tickPendingMessages, so it
     * must be a concurrent queue.
     */
    private final ConcurrentLinkedQueue<String> pendingMessages = new ConcurrentLinkedQueue<>();
    private long lastResponseTime = 0;
    private static final long COOLDOWN_MS = 5000;
    private static final String KNOCKER_CHAT_NAME = "§8[§cThe Knocker§8]§r ";

    @SubscribeEvent
    public void onPlayerChat(ClientChatEvent event) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null) return;

        long now = System.currentTimeMillis();
        // A message sent 3000 ms after the last accepted one is dropped without notice.
        if (now - lastResponseTime < COOLDOWN_MS) return;

        if (!AIKeyManager.getInstance().hasKeys()) {
            mc.f_91074_.m_213846_(Component.m_237113_("§c[FenroMex] Нет ключей! Добавьте их в .minecraft/Ai/keys.txt"));
            return;
        }

        // Set only after the key check, so a missing-key warning does not start the cooldown.
        lastResponseTime = now;
        String playerMessage = event.getMessage();

        FenroMexMod.LOGGER.info("[FenroMex] Игрок написал: '{}'. Отправляем в ИИ...", playerMessage);

        // Responses arrive off the client thread; they are queued and shown from tickPendingMessages.
        AIClient.getInstance().askAsync(playerMessage)
            .thenAccept(aiResponse -> {
                // Skipped if the request completes exceptionally, so nothing is queued then.
                pendingMessages.add(aiResponse);
            });
    }

    public void tickPendingMessages(Minecraft mc) {
        String msg;
        while ((msg = pendingMessages.poll()) != null) {
            // Replies polled while f_91074_ is null are discarded, not re-queued.
            if (mc.f_91074_ != null) {
                mc.f_91074_.m_213846_(Component.m_237113_(KNOCKER_CHAT_NAME + "§7" + msg));
            }
        }
    }
}
