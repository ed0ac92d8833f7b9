// Stand-in for Mojang's libraries used by Minecraft 1.20.1: only the members this mod uses.
package com.mojang.blaze3d.vertex;


public class Tesselator {
    public static Tesselator m_85913_() {
        return null;
    }
    public void m_85914_() {
    }
    public BufferBuilder m_85915_() {
        return null;
    }
}
