/* Stand-in for Minecraft's StreamCodec: only as far as the mod builds stream codecs. */
package net.minecraft.network.codec;

import java.util.function.Function;

public interface StreamCodec<B, V> {
    static <B, C, T1> StreamCodec<B, C> composite(StreamCodec<? super B, T1> codec1, Function<C, T1> getter1,
                                                  Function<T1, C> factory) {
        return new StreamCodec<>() {};
    }
}
