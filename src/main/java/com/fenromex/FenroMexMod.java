package com.fenromex;

import com.fenromex.ai.AIKeyManager;
import com.fenromex.config.AIConfig;
import com.fenromex.events.KnockerChatEventHandler;
import com.fenromex.events.TickHandler;

import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@Mod(FenroMexMod.MOD_ID)
public class FenroMexMod {

    // ID мода
    public static final String MOD_ID = "fenromex";

    // Логгер для отладки — пишет сообщения в консоль и в лог
    public static final Logger LOGGER = LogManager.getLogger(MOD_ID);

    // Обработчик чата
    private KnockerChatEventHandler chatEventHandler;

    public FenroMexMod() {
        // Получаем шину событий мода
        IEventBus modEventBus = FMLJavaModLoadingContext.get().getModEventBus();

        // Регистрируем методы-обработчики событий
        modEventBus.addListener(this::setup);
        // These listeners sit on the mod bus and run later, during the lifecycle events. Keys and
        // config are therefore not loaded yet when this constructor returns.
        modEventBus.addListener(this::clientSetup);

        // Инициализируем обработчик чата
        chatEventHandler = new KnockerChatEventHandler();
        // The same handler instance goes on the Forge bus and to TickHandler, so chat events and
        // ticks share its state.
        MinecraftForge.EVENT_BUS.register(chatEventHandler);
        MinecraftForge.EVENT_BUS.register(TickHandler.class);

        // Передаём обработчик чата обработчику тиков
        TickHandler.setHandler(chatEventHandler);

        LOGGER.info("[FenroMex] Мод The Knocker AI Addon загружен!");
    }

    /**
     * Общая инициализация (клиент + сервер)
     * Загружает ключи и конфиг из файлов
     */
    private void setup(final FMLCommonSetupEvent event) {
        // Загружаем API-ключи из keys.txt
        AIKeyManager.getInstance().loadKeys();

        // Загружаем настройки (провайдер, модель, промт)
        AIConfig.getInstance().load();

        // This runs after both loads, so the count and provider reflect the file as just read.
        LOGGER.info("[FenroMex] Загружено ключей: {}", AIKeyManager.getInstance().getKeyCount());
        LOGGER.info("[FenroMex] Провайдер: {}", AIConfig.getInstance().getProvider());
    }

    /**
     * Клиентская инициализация
     */
    private void clientSetup(final FMLClientSetupEvent event) {
        LOGGER.info("[FenroMex] Клиентская часть готова.");
    }
}
