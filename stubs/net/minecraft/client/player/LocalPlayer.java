// Стенд-ин Minecraft: игрок печатает и хранит показанные сообщения.
package net.minecraft.client.player;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.network.chat.Component;

public class LocalPlayer {

    public final List<String> shown = new CopyOnWriteArrayList<>();

    /**
     * Unlike the game's player, which shows the message in the chat screen, this stub only records
     * it and prints it.
     */
    public void m_213846_(Component message) {
        shown.add(message.toString());
        System.out.println(message);
    }
}
