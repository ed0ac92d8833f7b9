// Stand-in for Mojang's DataFixerUpper (com.mojang.serialization), used by Minecraft 1.20.1: only the members this mod uses.
package com.mojang.datafixers.kinds;

import java.util.List;
import java.util.function.Function;

/**
 * Something that can join several boxed values into one boxed result.
 * Products.Pn.apply hands its parts to {@link #combine}.
 */
public interface Applicative<F extends K1, Mu extends Applicative.Mu> {
    interface Mu extends K1 {
    }

    /**
     * Joins the given parts into one; when the result is run, {@code function} gets the parts'
     * values in the same order as {@code parts}.
     */
    <R> App<F, R> combine(List<? extends App<F, ?>> parts, Function<List<?>, R> function);
}
