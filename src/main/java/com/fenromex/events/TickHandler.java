package com.fenromex.events;

import net.minecraft.client.Minecraft;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Тики клиента: выводит в чат ответы ИИ, ждущие в очереди обработчика чата.
 */
public class TickHandler {

    private static KnockerChatEventHandler handler;

    public static void setHandler(KnockerChatEventHandler chatEventHandler) {
        handler = chatEventHandler;
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (handler != null) {
            handler.tickPendingMessages(Minecraft.m_91087_());
        }
    }
}
