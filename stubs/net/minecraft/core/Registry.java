/* Stand-in for Minecraft's Registry: entries by id, looked up either way. */
package net.minecraft.core;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;

public class Registry<T> {
    private final Map<ResourceLocation, Holder.Reference<T>> entries = new LinkedHashMap<>();

    /** The host's side: adds an entry. */
    public Holder.Reference<T> register(ResourceLocation key, T value) {
        Holder.Reference<T> holder = new Holder.Reference<>(key, value);
        // A duplicate key replaces the older entry here; the game's registry throws instead.
        entries.put(key, holder);
        return holder;
    }

    public ResourceLocation getKey(T value) {
        for (Holder.Reference<T> holder : entries.values()) {
            if (holder.value() == value) return holder.key();
        }
        return null;
    }

    public Optional<Holder.Reference<T>> getHolder(ResourceLocation key) {
        return Optional.ofNullable(entries.get(key));
    }
}
