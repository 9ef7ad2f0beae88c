/* Stand-in for Minecraft's Registries: the keys of the registries the mod uses. */
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.biome.Biome;

public class Registries {
    public static final ResourceKey<Registry<Biome>> BIOME =
            ResourceKey.createRegistryKey(ResourceLocation.parse("worldgen/biome"));
    public static final ResourceKey<Registry<DataComponentType<?>>> DATA_COMPONENT_TYPE =
            ResourceKey.createRegistryKey(ResourceLocation.parse("data_component_type"));
}
