package com.example.biometokens.data;

import com.example.biometokens.config.BiomeTokensConfig;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Ticks each player has spent in each biome, kept with the world. Saved as one compound per
 * player UUID, holding one long per biome key.
 */
public class BiomeTimerSavedData extends SavedData {

    private static final String NAME = "biometokens_timers";
    private static final SavedData.Factory<BiomeTimerSavedData> FACTORY =
            new SavedData.Factory<>(BiomeTimerSavedData::new, BiomeTimerSavedData::load, null);

    private final Map<UUID, Map<String, Long>> timers = new HashMap<>();

    /**
     * There is one instance for the whole server, kept on the overworld, so the timers read the
     * same from every dimension.
     */
    public static BiomeTimerSavedData get(ServerLevel level) {
        return level.getServer().overworld().getDataStorage().computeIfAbsent(FACTORY, NAME);
    }

    /**
     * Adds ticks to the player's timer for the biome. When the timer reaches the configured ticks
     * per token, that much is taken off (the entry stays, at zero) and a tier is rolled:
     * "ultra_rare" 1 in 10, else "rare", with "shiny_" in front 1 in 20. Otherwise returns null.
     */
    public String addTicks(UUID player, String biomeKey, int ticks, Random random) {
        Map<String, Long> biomes = timers.computeIfAbsent(player, k -> new HashMap<>());
        long total = biomes.getOrDefault(biomeKey, 0L) + ticks;
        long ticksPerToken = BiomeTokensConfig.getTicksPerToken();
        String tier = null;
        if (total >= ticksPerToken) {
            total -= ticksPerToken;
            tier = random.nextInt(10) == 0 ? "ultra_rare" : "rare";
            if (random.nextInt(20) == 0) tier = "shiny_" + tier;
        }
        biomes.put(biomeKey, total);
        setDirty();
        return tier;
    }

    public long getBiomeTicks(UUID player, String biomeKey) {
        return timers.getOrDefault(player, Map.of()).getOrDefault(biomeKey, 0L);
    }

    /** Biome key to ticks; empty for a player with no time anywhere. */
    public Map<String, Long> getPlayerTimers(UUID player) {
        return new HashMap<>(timers.getOrDefault(player, Map.of()));
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        timers.forEach((player, biomes) -> {
            CompoundTag playerTag = new CompoundTag();
            biomes.forEach(playerTag::putLong);
            tag.put(player.toString(), playerTag);
        });
        return tag;
    }

    public static BiomeTimerSavedData load(CompoundTag tag, HolderLookup.Provider registries) {
        BiomeTimerSavedData data = new BiomeTimerSavedData();
        for (String player : tag.getAllKeys()) {
            CompoundTag playerTag = tag.getCompound(player);
            Map<String, Long> biomes = new HashMap<>();
            for (String biome : playerTag.getAllKeys()) biomes.put(biome, playerTag.getLong(biome));
            data.timers.put(UUID.fromString(player), biomes);
        }
        return data;
    }
}
