/* Stand-in for DataFixerUpper's Codec (not served here): only as far as the mod builds codecs. */
package com.mojang.serialization;

public interface Codec<A> {
    default MapCodec<A> fieldOf(String name) {
        return new MapCodec<>(name);
    }
}
