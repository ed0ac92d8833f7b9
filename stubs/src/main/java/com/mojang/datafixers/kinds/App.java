// Stand-in for Mojang's DataFixerUpper (com.mojang.serialization), used by Minecraft 1.20.1: only the members this mod uses.
package com.mojang.datafixers.kinds;

/** A value of type F applied to A. Implementations unbox it back to their own class. */
public interface App<F extends K1, A> {
}
