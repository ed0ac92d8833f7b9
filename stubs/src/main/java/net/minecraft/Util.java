// Stand-in for Minecraft 1.20.1 (net.minecraft): only the members this mod uses.
package net.minecraft;

import java.util.function.Supplier;

public class Util {
    public static <T> T m_137537_(Supplier<T> factory) {
        return factory.get();
    }
}
