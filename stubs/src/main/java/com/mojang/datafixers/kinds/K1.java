// Stand-in for Mojang's DataFixerUpper (com.mojang.serialization), used by Minecraft 1.20.1: only the members this mod uses.
package com.mojang.datafixers.kinds;

/** Marker for a type constructor with one argument (used as the F in App&lt;F, A&gt;). */
public interface K1 {
}
