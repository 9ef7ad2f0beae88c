/* Stand-in for Minecraft's Holder: a registry entry, with the tags it is in. */
package net.minecraft.core;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

public interface Holder<T> {
    T value();

    boolean is(TagKey<T> tag);

    class Reference<T> implements Holder<T> {
        private final ResourceLocation key;
        private final T value;
        private final Set<TagKey<T>> tags = new HashSet<>();

        public Reference(ResourceLocation key, T value) {
            this.key = key;
            this.value = value;
        }

        public ResourceLocation key() { return key; }
        public T value() { return value; }
        public boolean is(TagKey<T> tag) { return tags.contains(tag); }

        public Reference<T> bindTag(TagKey<T> tag) {
            tags.add(tag);
            return this;
        }
    }
}
