// Stand-in for Mojang's DataFixerUpper (com.mojang.serialization), used by Minecraft 1.20.1: only the members this mod uses.
package com.mojang.serialization;

import java.util.Map;
import java.util.stream.Stream;

/**
 * How to build and read values of a serialized format T (e.g. JSON).
 * Maps are simplified to String keys.
 */
public interface DynamicOps<T> {
    /** The "nothing" value of the format. */
    T empty();

    T createNumeric(Number number);

    default T createInt(int value) {
        return createNumeric(value);
    }

    default T createFloat(float value) {
        return createNumeric(value);
    }

    T createString(String value);

    T createList(Stream<T> values);

    /** Builds a map value; iteration order of {@code map} is kept. */
    T createMap(Map<String, T> map);

    DataResult<Number> getNumberValue(T input);

    DataResult<String> getStringValue(T input);

    DataResult<Stream<T>> getStream(T input);

    /** The entries of a map value; entries holding the format's null are left out. */
    DataResult<Map<String, T>> getMap(T input);
}
