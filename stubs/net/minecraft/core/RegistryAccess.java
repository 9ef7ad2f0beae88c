/* Stand-in for Minecraft's RegistryAccess: the registries of a running server. */
package net.minecraft.core;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceKey;

public class RegistryAccess implements HolderLookup.Provider {
    private final Map<ResourceKey<?>, Registry<?>> registries = new HashMap<>();

    /** The host's side: adds a registry. */
    public <T> void add(ResourceKey<Registry<T>> key, Registry<T> registry) {
        registries.put(key, registry);
    }

    @SuppressWarnings("unchecked")
    public <E> Registry<E> registryOrThrow(ResourceKey<? extends Registry<? extends E>> key) {
        Registry<?> registry = registries.get(key);
        if (registry == null) throw new IllegalStateException("Missing registry: " + key.location());
        return (Registry<E>) registry;
    }
}
