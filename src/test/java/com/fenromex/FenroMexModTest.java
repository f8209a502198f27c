/*
 * Drives the whole mod through the stub game, event buses and local AI server. A chat before any
 * key exists must show only the warning. After a key is added and common setup is posted again,
 * two quick messages must yield exactly one reply, for the first. The test creates the mod, and
 * the Forge bus and singletons outlive it.
 */
package com.fenromex;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraftforge.client.event.ClientChatEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.AIServer;

// Единственный тест, создающий мод: шина Forge и синглтоны живут дольше теста
class FenroMexModTest {

    /**
     * The exact warning, § colour codes included, expected as the first chat line.
     */
    private static final String NO_KEYS = "§c[FenroMex] Нет ключей! Добавьте их в .minecraft/Ai/keys.txt";

    @TempDir
    Path gameDir;

    @Test
    void chatGetsWarningWithoutKeysThenReplyThenCooldown() throws Exception {
        Minecraft mc = Minecraft.m_91087_();
        mc.f_91069_ = gameDir.toFile();
        LocalPlayer player = new LocalPlayer();
        mc.f_91074_ = player;
        AIServer server = new AIServer(0);
        // Set before the mod is built so every AI request reaches the local server. That server
        // echoes the model it received and the message, which is why the expected line shows
        // gpt-4o-mini.
        System.setProperty("fenromex.api", server.address());
        try {
            new FenroMexMod();
            IEventBus modEventBus = FMLJavaModLoadingContext.get().getModEventBus();
            modEventBus.post(new FMLCommonSetupEvent());
            modEventBus.post(new FMLClientSetupEvent());
            MinecraftForge.EVENT_BUS.post(new ClientChatEvent("Эй"));
            assertEquals(List.of(NO_KEYS), player.shown);

            // APPEND without CREATE throws if the file is absent, so this step also checks that
            // the first setup already wrote the keys file under gameDir/Ai.
            Files.writeString(gameDir.resolve("Ai/keys.txt"), "sk-test\n", StandardOpenOption.APPEND);
            // Common setup is posted again so the mod rereads the keys file and sees the new key.
            modEventBus.post(new FMLCommonSetupEvent());
            MinecraftForge.EVENT_BUS.post(new ClientChatEvent("Кто там?"));
            MinecraftForge.EVENT_BUS.post(new ClientChatEvent("Открой"));
            // Ticks at most 200 times, 50 ms apart (about 10 seconds), and never stops before 20
            // ticks even once two lines are shown. A late reply to "Открой" would therefore still
            // arrive and fail the assertion.
            for (int tick = 0; tick < 200 && (player.shown.size() < 2 || tick < 20); tick++) {
                MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent());
                Thread.sleep(50);
            }
            assertEquals(List.of(NO_KEYS, "§8[§cThe Knocker§8]§r §7gpt-4o-mini слышит: Кто там?"), player.shown);
        } finally {
            server.stop();
            // Cleared in finally so the redirect cannot leak into other tests in the same JVM.
            System.clearProperty("fenromex.api");
        }
    }
}
