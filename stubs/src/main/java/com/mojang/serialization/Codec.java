// Stand-in for Mojang's DataFixerUpper (com.mojang.serialization), used by Minecraft 1.20.1: only the members this mod uses.
package com.mojang.serialization;

import com.mojang.datafixers.util.Pair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

/** Turns values of type A into a serialized form T (through a DynamicOps) and back. */
public interface Codec<A> {

    PrimitiveCodec<String> STRING = new PrimitiveCodec<>() {
        @Override
        public <T> DataResult<String> read(DynamicOps<T> ops, T input) {
            return ops.getStringValue(input);
        }

        @Override
        public <T> T write(DynamicOps<T> ops, String value) {
            return ops.createString(value);
        }

        @Override
        public String toString() {
            return "String";
        }
    };

    PrimitiveCodec<Integer> INT = new PrimitiveCodec<>() {
        @Override
        public <T> DataResult<Integer> read(DynamicOps<T> ops, T input) {
            return ops.getNumberValue(input).map(Number::intValue);
        }

        @Override
        public <T> T write(DynamicOps<T> ops, Integer value) {
            return ops.createInt(value);
        }

        @Override
        public String toString() {
            return "Int";
        }
    };

    PrimitiveCodec<Float> FLOAT = new PrimitiveCodec<>() {
        @Override
        public <T> DataResult<Float> read(DynamicOps<T> ops, T input) {
            return ops.getNumberValue(input).map(Number::floatValue);
        }

        @Override
        public <T> T write(DynamicOps<T> ops, Float value) {
            return ops.createFloat(value);
        }

        @Override
        public String toString() {
            return "Float";
        }
    };

    <T> DataResult<T> encodeStart(DynamicOps<T> ops, A input);

    /** Decodes {@code input}; the pair's second value is whatever of the input was not used. */
    <T> DataResult<Pair<A, T>> decode(DynamicOps<T> ops, T input);

    /** Decodes {@code input} and keeps only the value. */
    default <T> DataResult<A> parse(DynamicOps<T> ops, T input) {
        return decode(ops, input).map(Pair::getFirst);
    }

    /** A codec for S that converts to and from A and uses this codec for A. */
    default <S> Codec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        Codec<A> self = this;
        return new Codec<S>() {
            @Override
            public <T> DataResult<T> encodeStart(DynamicOps<T> ops, S input) {
                return self.encodeStart(ops, from.apply(input));
            }

            @Override
            public <T> DataResult<Pair<S, T>> decode(DynamicOps<T> ops, T input) {
                return self.decode(ops, input).map(p -> Pair.<S, T>of(to.apply(p.getFirst()), p.getSecond()));
            }

            @Override
            public String toString() {
                return self + "[xmapped]";
            }
        };
    }

    /** A codec for lists of A, written as the format's list. Elements that fail are left out of a partial result. */
    default Codec<List<A>> listOf() {
        Codec<A> self = this;
        return new Codec<List<A>>() {
            @Override
            public <T> DataResult<T> encodeStart(DynamicOps<T> ops, List<A> input) {
                List<T> out = new ArrayList<>();
                List<String> errors = new ArrayList<>();
                for (A element : input) {
                    DataResult<T> r = self.encodeStart(ops, element);
                    r.error().ifPresentOrElse(e -> errors.add(e.message()), () -> out.add(r.result().orElse(null)));
                }
                T list = ops.createList(out.stream());
                return errors.isEmpty() ? DataResult.success(list) : DataResult.error(() -> String.join("; ", errors), list);
            }

            @Override
            public <T> DataResult<Pair<List<A>, T>> decode(DynamicOps<T> ops, T input) {
                return ops.getStream(input).flatMap(stream -> {
                    List<A> out = new ArrayList<>();
                    List<String> errors = new ArrayList<>();
                    stream.forEach(element -> {
                        DataResult<Pair<A, T>> r = self.decode(ops, element);
                        r.error().ifPresentOrElse(e -> errors.add(e.message()),
                                () -> out.add(r.result().map(Pair::getFirst).orElse(null)));
                    });
                    // The pair's second value is always the format's empty value here;
                    // DataFixerUpper's list codec gives a list of the elements that failed to
                    // decode.
                    Pair<List<A>, T> pair = Pair.of(Collections.unmodifiableList(out), ops.empty());
                    return errors.isEmpty() ? DataResult.success(pair) : DataResult.error(() -> String.join("; ", errors), pair);
                });
            }

            @Override
            public String toString() {
                return "ListCodec[" + self + "]";
            }
        };
    }

    /** A MapCodec that stores the value under the key {@code name}; decoding fails if the key is missing. */
    default MapCodec<A> fieldOf(String name) {
        Codec<A> self = this;
        return new MapCodec<A>() {
            @Override
            public <T> DataResult<Map<String, T>> encode(A input, DynamicOps<T> ops, Map<String, T> prefix) {
                // A null value fails here with an error that names the field; DataFixerUpper's
                // field encoder passes the value straight to the element codec.
                if (input == null) {
                    return DataResult.error(() -> "No value for field " + name, prefix);
                }
                DataResult<T> r = self.encodeStart(ops, input);
                r.result().ifPresent(value -> prefix.put(name, value));
                return r.error().isPresent()
                        ? DataResult.error(() -> "Field " + name + ": " + r.error().get().message(), prefix)
                        : DataResult.success(prefix);
            }

            @Override
            public <T> DataResult<A> decode(DynamicOps<T> ops, Map<String, T> input) {
                T value = input.get(name);
                if (value == null) {
                    return DataResult.error(() -> "No key " + name + " in " + input);
                }
                DataResult<A> r = self.parse(ops, value);
                // On failure this stub drops the element's partial value and puts the field name
                // before the message; DataFixerUpper's field decoder returns the element codec's
                // parse result unchanged.
                return r.error().isPresent()
                        ? DataResult.error(() -> "Field " + name + ": " + r.error().get().message())
                        : r;
            }

            @Override
            public String toString() {
                return "Field[" + name + ": " + self + "]";
            }
        };
    }
}
