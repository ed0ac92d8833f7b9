// Stand-in for Mojang's DataFixerUpper (com.mojang.serialization), used by Minecraft 1.20.1: only the members this mod uses.
package com.mojang.serialization.codecs;

import com.mojang.datafixers.Products;
import com.mojang.datafixers.kinds.App;
import com.mojang.datafixers.kinds.Applicative;
import com.mojang.datafixers.kinds.K1;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapCodec;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

/**
 * One part of a record codec for O that yields an F: either a single field
 * (a getter from O plus a MapCodec for the field), or several parts joined by a function.
 * Encoding always starts from the whole O; decoding yields F.
 */
public final class RecordCodecBuilder<O, F> implements App<RecordCodecBuilder.Mu<O>, F> {

    public static final class Mu<O> implements K1 {
    }

    // set for a single field
    private final Function<O, F> getter;
    private final MapCodec<F> codec;
    // set for joined parts
    private final List<RecordCodecBuilder<O, ?>> parts;
    private final Function<List<?>, F> combiner;

    private RecordCodecBuilder(Function<O, F> getter, MapCodec<F> codec,
                               List<RecordCodecBuilder<O, ?>> parts, Function<List<?>, F> combiner) {
        this.getter = getter;
        this.codec = codec;
        this.parts = parts;
        this.combiner = combiner;
    }

    public static <O, F> RecordCodecBuilder<O, F> of(Function<O, F> getter, MapCodec<F> codec) {
        return new RecordCodecBuilder<>(getter, codec, null, null);
    }

    public static <O, F> RecordCodecBuilder<O, F> unbox(App<Mu<O>, F> box) {
        return (RecordCodecBuilder<O, F>) box;
    }

    public static <O> Instance<O> instance() {
        return new Instance<>();
    }

    /** A codec for O written as a map (a JSON object) with one key per field. */
    public static <O> Codec<O> create(Function<Instance<O>, ? extends App<Mu<O>, O>> builder) {
        return mapCodec(builder).codec();
    }

    public static <O> MapCodec<O> mapCodec(Function<Instance<O>, ? extends App<Mu<O>, O>> builder) {
        RecordCodecBuilder<O, O> record = unbox(builder.apply(new Instance<>()));
        return new MapCodec<O>() {
            @Override
            public <T> DataResult<Map<String, T>> encode(O input, DynamicOps<T> ops, Map<String, T> prefix) {
                return record.encodeFields(input, ops, prefix);
            }

            @Override
            public <T> DataResult<O> decode(DynamicOps<T> ops, Map<String, T> input) {
                return record.decodeFields(ops, input);
            }

            @Override
            public String toString() {
                return "RecordCodec";
            }
        };
    }

    private <T> DataResult<Map<String, T>> encodeFields(O input, DynamicOps<T> ops, Map<String, T> prefix) {
        if (codec != null) {
            return codec.encode(getter.apply(input), ops, prefix);
        }
        List<String> errors = new ArrayList<>();
        for (RecordCodecBuilder<O, ?> part : parts) {
            part.encodeFields(input, ops, prefix).error().ifPresent(e -> errors.add(e.message()));
        }
        return errors.isEmpty() ? DataResult.success(prefix) : DataResult.error(() -> String.join("; ", errors), prefix);
    }

    private <T> DataResult<F> decodeFields(DynamicOps<T> ops, Map<String, T> input) {
        if (codec != null) {
            return codec.decode(ops, input);
        }
        List<Object> values = new ArrayList<>();
        List<String> errors = new ArrayList<>();
        for (RecordCodecBuilder<O, ?> part : parts) {
            DataResult<?> r = part.decodeFields(ops, input);
            r.error().ifPresentOrElse(e -> errors.add(e.message()), () -> values.add(r.result().orElse(null)));
        }
        // Any failed part fails the whole decode with no partial record here; DataFixerUpper's
        // record codec can still build a partial record when each failed field carries a partial
        // value.
        if (!errors.isEmpty()) {
            return DataResult.error(() -> String.join("; ", errors));
        }
        return DataResult.success(combiner.apply(values));
    }

    /** Handed to the lambda given to create(): groups fields, and joins them for Products.apply. */
    public static final class Instance<O> implements Applicative<RecordCodecBuilder.Mu<O>, Instance.Mu<O>> {

        public static final class Mu<O> implements Applicative.Mu {
        }

        public <T1> Products.P1<RecordCodecBuilder.Mu<O>, T1> group(App<RecordCodecBuilder.Mu<O>, T1> t1) {
            return new Products.P1<>(t1);
        }

        public <T1, T2> Products.P2<RecordCodecBuilder.Mu<O>, T1, T2> group(
                App<RecordCodecBuilder.Mu<O>, T1> t1, App<RecordCodecBuilder.Mu<O>, T2> t2) {
            return new Products.P2<>(t1, t2);
        }

        public <T1, T2, T3> Products.P3<RecordCodecBuilder.Mu<O>, T1, T2, T3> group(
                App<RecordCodecBuilder.Mu<O>, T1> t1, App<RecordCodecBuilder.Mu<O>, T2> t2,
                App<RecordCodecBuilder.Mu<O>, T3> t3) {
            return new Products.P3<>(t1, t2, t3);
        }

        public <T1, T2, T3, T4> Products.P4<RecordCodecBuilder.Mu<O>, T1, T2, T3, T4> group(
                App<RecordCodecBuilder.Mu<O>, T1> t1, App<RecordCodecBuilder.Mu<O>, T2> t2,
                App<RecordCodecBuilder.Mu<O>, T3> t3, App<RecordCodecBuilder.Mu<O>, T4> t4) {
            return new Products.P4<>(t1, t2, t3, t4);
        }

        public <T1, T2, T3, T4, T5> Products.P5<RecordCodecBuilder.Mu<O>, T1, T2, T3, T4, T5> group(
                App<RecordCodecBuilder.Mu<O>, T1> t1, App<RecordCodecBuilder.Mu<O>, T2> t2,
                App<RecordCodecBuilder.Mu<O>, T3> t3, App<RecordCodecBuilder.Mu<O>, T4> t4,
                App<RecordCodecBuilder.Mu<O>, T5> t5) {
            return new Products.P5<>(t1, t2, t3, t4, t5);
        }

        /**
         * combine exists only in this stub; DataFixerUpper's Instance joins fields through its map
         * and ap methods.
         */
        @Override
        public <R> App<RecordCodecBuilder.Mu<O>, R> combine(List<? extends App<RecordCodecBuilder.Mu<O>, ?>> parts,
                                                            Function<List<?>, R> function) {
            List<RecordCodecBuilder<O, ?>> unboxed = new ArrayList<>();
            for (App<RecordCodecBuilder.Mu<O>, ?> part : parts) {
                unboxed.add(unbox(part));
            }
            return new RecordCodecBuilder<>(null, null, List.copyOf(unboxed), function);
        }
    }
}
