/*
 * Wires the mod together when the loader constructs it. The data components and token items are
 * registered on the mod event bus, and the server config spec is attached to the mod container.
 * Command registration and the biome tracking handlers go on the game-wide NeoForge event bus
 * instead.
 */
package com.example.biometokens;

import com.example.biometokens.command.BiomeTokenCommand;
import com.example.biometokens.component.BiomeTokenComponents;
import com.example.biometokens.config.BiomeTokensConfig;
import com.example.biometokens.event.BiomeTrackingEvents;
import com.example.biometokens.item.BiomeTokenItems;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * BiomeTokens mod entry point.
 *
 * Registers the data components, token items, server config, commands and
 * the biome tracking event handlers.
 */
@Mod("biometokens")
public class BiomeTokensMod {

    public static final String MOD_ID = "biometokens";
    public static final Logger LOGGER = LogManager.getLogger(MOD_ID);

    public BiomeTokensMod(IEventBus modBus, ModContainer modContainer) {
        BiomeTokenComponents.register(modBus);
        BiomeTokenItems.register(modBus);

        modContainer.registerConfig(ModConfig.Type.SERVER, BiomeTokensConfig.SPEC);

        // Commands are added through a listener because the dispatcher is handed out by
        // RegisterCommandsEvent rather than at construction time.
        NeoForge.EVENT_BUS.addListener(this::onRegisterCommands);
        // Registering the class object, not an instance, subscribes only its static handler
        // methods.
        NeoForge.EVENT_BUS.register(BiomeTrackingEvents.class);
    }

    private void onRegisterCommands(RegisterCommandsEvent event) {
        BiomeTokenCommand.register(event.getDispatcher());
    }
}
