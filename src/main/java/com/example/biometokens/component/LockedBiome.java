/*
 * A component value that holds the biome key a token is locked to.
 */
package com.example.biometokens.component;

import net.minecraft.resources.ResourceLocation;

public record LockedBiome(ResourceLocation biomeKey) {}
