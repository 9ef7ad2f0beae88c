package com.example.biometokens.item;

import com.example.biometokens.BiomeTokensMod;

import net.minecraft.world.item.Item;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Registers the four token items under the "biometokens" namespace. The bucket names are the ones
 * the spawn helper and the menu expect; the two shiny tokens spawn shiny Pokémon.
 */
public class BiomeTokenItems {

    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems(BiomeTokensMod.MOD_ID);

    public static final DeferredHolder<Item, BiomeTokenItem> RARE_TOKEN = ITEMS.register("rare_token",
            () -> new BiomeTokenItem(new Item.Properties(), "rare", false, "§6Rare", "§6"));
    public static final DeferredHolder<Item, BiomeTokenItem> ULTRA_RARE_TOKEN = ITEMS.register("ultra_rare_token",
            () -> new BiomeTokenItem(new Item.Properties(), "ultra_rare", false, "§5Ultra Rare", "§5"));
    public static final DeferredHolder<Item, BiomeTokenItem> SHINY_RARE_TOKEN = ITEMS.register("shiny_rare_token",
            () -> new BiomeTokenItem(new Item.Properties(), "rare", true, "§dShiny Rare", "§d"));
    public static final DeferredHolder<Item, BiomeTokenItem> SHINY_ULTRA_RARE_TOKEN = ITEMS.register("shiny_ultra_rare_token",
            () -> new BiomeTokenItem(new Item.Properties(), "ultra_rare", true, "§dShiny Ultra Rare", "§d"));

    /**
     * Pass the mod event bus during construction, so the items exist before any token is awarded
     * or given.
     */
    public static void register(IEventBus modBus) {
        ITEMS.register(modBus);
    }
}
