// Стенд-ин Minecraft.
package net.minecraft.client;

import java.io.File;

import net.minecraft.client.player.LocalPlayer;

public class Minecraft {

    private static final Minecraft INSTANCE = new Minecraft();

    // Папка игры
    public File f_91069_ = new File("run");

    // Игрок; null, пока его не поставит лаунчер
    public LocalPlayer f_91074_;

    public static Minecraft m_91087_() {
        return INSTANCE;
    }
}
