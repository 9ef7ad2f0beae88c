package com.example.biometokens.config;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Server config, loaded per world from biometokens-server.toml: how long a player must stay in
 * one biome to earn a token.
 */
public class BiomeTokensConfig {

    private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();

    public static final ModConfigSpec.IntValue MINUTES_PER_TOKEN = BUILDER
            .comment("Minutes a player must spend in one biome to earn a token.")
            .defineInRange("minutesPerToken", 60, 1, Integer.MAX_VALUE);

    public static final ModConfigSpec SPEC = BUILDER.build();

    /** There are 20 ticks per second, so the default 60 minutes is 72,000 ticks. */
    public static long getTicksPerToken() {
        return MINUTES_PER_TOKEN.get() * 60L * 20L;
    }
}
