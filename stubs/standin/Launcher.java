// Стенд-ин игры и загрузчика Forge: делает их часть и только её.
// Аргумент — папка игры (иначе run/). Каждая строка ввода — сообщение игрока в чат.
package standin;

import com.fenromex.FenroMexMod;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraftforge.client.event.ClientChatEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.core.config.Configurator;

public class Launcher {

    /**
     * Unlike the game, each 50 ms loop posts one phaseless ClientTickEvent, and typed lines reach
     * the bus just before it. The loop ends two seconds after input closes.
     */
    public static void main(String[] args) throws Exception {
        Configurator.setRootLevel(Level.INFO);
        Minecraft mc = Minecraft.m_91087_();
        mc.f_91069_ = new File(args.length > 0 ? args[0] : "run");
        mc.f_91074_ = new LocalPlayer();
        AIServer server = new AIServer(0);
        System.setProperty("fenromex.api", server.address());

        new FenroMexMod();
        IEventBus modEventBus = FMLJavaModLoadingContext.get().getModEventBus();
        modEventBus.post(new FMLCommonSetupEvent());
        modEventBus.post(new FMLClientSetupEvent());

        Queue<String> typed = new ConcurrentLinkedQueue<>();
        AtomicLong end = new AtomicLong(Long.MAX_VALUE);
        Thread input = new Thread(() -> {
            new BufferedReader(new InputStreamReader(System.in)).lines().forEach(typed::add);
            end.set(System.currentTimeMillis() + 2000);
        });
        input.setDaemon(true);
        input.start();
        while (System.currentTimeMillis() < end.get()) {
            for (String line; (line = typed.poll()) != null; ) {
                MinecraftForge.EVENT_BUS.post(new ClientChatEvent(line));
            }
            MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent());
            Thread.sleep(50);
        }
        server.stop();
    }
}
