/* Stand-in for Minecraft's ResourceKey: the id of an entry (or of a registry) within a registry. */
package net.minecraft.resources;

import net.minecraft.core.Registry;

public record ResourceKey<T>(ResourceLocation registry, ResourceLocation location) {
    private static final ResourceLocation ROOT = ResourceLocation.parse("minecraft:root");

    public static <T> ResourceKey<Registry<T>> createRegistryKey(ResourceLocation location) {
        return new ResourceKey<>(ROOT, location);
    }
}
