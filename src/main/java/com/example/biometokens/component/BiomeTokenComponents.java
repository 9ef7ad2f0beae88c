/*
 * Registers, under the "biometokens" namespace, an item data component type that stores one biome
 * key on a stack. The value is saved to disk through a record codec with a single "biome" field,
 * and it is sent to clients through a stream codec. Client-side code such as tooltips can
 * therefore read it. The register method must be given the mod event bus so that the deferred type
 * gets bound.
 */
package com.example.biometokens.component;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.function.Supplier;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredRegister;

public class BiomeTokenComponents {

    public static final DeferredRegister.DataComponents COMPONENTS =
            DeferredRegister.createDataComponents(Registries.DATA_COMPONENT_TYPE, "biometokens");

    /**
     * The saved form is an object with one "biome" field that holds the key as a namespaced
     * string.
     */
    private static final Codec<LockedBiome> CODEC = RecordCodecBuilder.create(inst -> inst.group(
            ResourceLocation.CODEC.fieldOf("biome").forGetter(LockedBiome::biomeKey)
    ).apply(inst, LockedBiome::new));

    private static final StreamCodec<RegistryFriendlyByteBuf, LockedBiome> STREAM_CODEC = StreamCodec.composite(
            ResourceLocation.STREAM_CODEC, LockedBiome::biomeKey,
            LockedBiome::new
    );

    /**
     * This supplier gives the registered type only after COMPONENTS has been registered on the mod
     * bus.
     */
    public static final Supplier<DataComponentType<LockedBiome>> LOCKED_BIOME = COMPONENTS.registerComponentType(
            "locked_biome",
            builder -> builder.persistent(CODEC).networkSynchronized(STREAM_CODEC)
    );

    public static void register(IEventBus modBus) {
        COMPONENTS.register(modBus);
    }
}
