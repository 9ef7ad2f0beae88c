/* Stand-in for DataFixerUpper's RecordCodecBuilder: a record codec from its fields. */
package com.mojang.serialization.codecs;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;

import java.util.function.Function;

public class RecordCodecBuilder<O, F> {
    private final MapCodec<F> field;
    private final Function<O, F> getter;

    public RecordCodecBuilder(MapCodec<F> field, Function<O, F> getter) {
        this.field = field;
        this.getter = getter;
    }

    public static <O> Codec<O> create(Function<Instance<O>, ? extends RecordCodecBuilder<O, O>> builder) {
        builder.apply(new Instance<>());
        // DataFixerUpper's create gives a working codec; this stub runs the builder but returns an
        // empty one.
        return new Codec<>() {};
    }

    public static class Instance<O> {
        public <F1> P1<O, F1> group(RecordCodecBuilder<O, F1> f1) {
            return new P1<>(f1);
        }
    }

    public record P1<O, F1>(RecordCodecBuilder<O, F1> f1) {
        public RecordCodecBuilder<O, O> apply(Instance<O> instance, Function<F1, O> constructor) {
            return new RecordCodecBuilder<>(new MapCodec<>(f1.field.name()), o -> constructor.apply(f1.getter.apply(o)));
        }
    }
}
