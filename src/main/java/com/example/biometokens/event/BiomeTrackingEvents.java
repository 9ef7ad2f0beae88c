/*
 * On each server-side player tick, at most once every 20 game ticks, this code finds the biome at
 * the player's block position. It then credits 20 ticks spent in that biome to the player in the
 * level's saved timer data. When that data returns a tier, a token of that tier is built and
 * stamped with the biome key. The token goes to the player's inventory, or is dropped if it does
 * not fit, and a chat message announces it. The message text uses the configured minutes per token
 * and a title-cased biome name.
 */
package com.example.biometokens.event;

import com.example.biometokens.component.BiomeTokenComponents;
import com.example.biometokens.component.LockedBiome;
import com.example.biometokens.config.BiomeTokensConfig;
import com.example.biometokens.data.BiomeTimerSavedData;
import com.example.biometokens.item.BiomeTokenItems;

import java.util.Random;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

public class BiomeTrackingEvents {

    private static final Random RANDOM = new Random();
    /**
     * Each sample credits this whole interval to the biome seen at that moment. Any biome the
     * player passes through between samples is not counted.
     */
    private static final int CHECK_INTERVAL_TICKS = 20;

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (!(player.level() instanceof ServerLevel level)) return;

        long gameTime = level.getGameTime();
        // Gating on world time rather than on a per-player counter means every online player is
        // sampled on the same ticks.
        if (gameTime % CHECK_INTERVAL_TICKS != 0) return;

        var biomeHolder = level.getBiome(player.blockPosition());
        ResourceLocation biomeKey = level.registryAccess()
                .registryOrThrow(Registries.BIOME)
                .getKey(biomeHolder.value());
        // The registry lookup can return null. Such a tick is skipped, and no time is credited.
        if (biomeKey == null) return;

        String biomeKeyStr = biomeKey.toString();

        BiomeTimerSavedData data = BiomeTimerSavedData.get(level);
        // A non-null result is used as a tier name and triggers an award. A null result means
        // nothing is earned on this sample.
        String tier = data.addTicks(player.getUUID(), biomeKeyStr, CHECK_INTERVAL_TICKS, RANDOM);
        if (tier != null) {
            awardToken(player, biomeKey, tier);
        }
    }

    private static void awardToken(ServerPlayer player, ResourceLocation biomeKey, String tier) {
        ItemStack token;
        String rarityName;

        // Any value the switch does not name, including a plain "rare", falls to the default
        // branch and gives a Rare token.
        switch (tier) {
            case "shiny_ultra_rare" -> {
                token = new ItemStack(BiomeTokenItems.SHINY_ULTRA_RARE_TOKEN.get());
                rarityName = "§dShiny Ultra Rare";
            }
            case "shiny_rare" -> {
                token = new ItemStack(BiomeTokenItems.SHINY_RARE_TOKEN.get());
                rarityName = "§dShiny Rare";
            }
            case "ultra_rare" -> {
                token = new ItemStack(BiomeTokenItems.ULTRA_RARE_TOKEN.get());
                rarityName = "§5Ultra Rare";
            }
            default -> {
                token = new ItemStack(BiomeTokenItems.RARE_TOKEN.get());
                rarityName = "§6Rare";
            }
        }

        // Stamping the earning biome onto the stack makes the token open the spawn pool for that
        // biome, wherever it is later used.
        token.set(BiomeTokenComponents.LOCKED_BIOME.get(), new LockedBiome(biomeKey));

        // When the inventory cannot take the whole stack, the stack is dropped into the world
        // instead.
        if (!player.addItem(token)) {
            player.drop(token, false);
        }

        String biomeName = formatBiomeName(biomeKey.toString());
        String timeDesc = formatConfiguredTime();

        player.sendSystemMessage(Component.literal(
            "§a[Biome Token] §7You've spent " + timeDesc + " in §e" + biomeName + "§7! " +
            "You received a " + rarityName + " §7token."
        ));
    }

    private static String formatConfiguredTime() {
        long minutes = BiomeTokensConfig.MINUTES_PER_TOKEN.get();
        // Whole hours print as hours, such as 120 giving "2 hours" and 60 giving "1 hour". Other
        // values stay in minutes, such as 90 giving "90 minutes".
        if (minutes % 60 == 0) {
            long hours = minutes / 60;
            return hours + (hours == 1 ? " hour" : " hours");
        }
        return minutes + " minutes";
    }

    private static String formatBiomeName(String biomeKey) {
        // Only the segment after the first colon is kept. For example, "minecraft:dark_forest"
        // becomes "dark_forest", which becomes "Dark Forest". Empty pieces from doubled
        // underscores are skipped.
        String path = biomeKey.contains(":") ? biomeKey.split(":")[1] : biomeKey;
        String[] parts = path.split("_");
        StringBuilder sb = new StringBuilder();
        for (String part : parts) {
            if (!part.isEmpty()) {
                sb.append(Character.toUpperCase(part.charAt(0)))
                  .append(part.substring(1)).append(" ");
            }
        }
        return sb.toString().trim();
    }
}
