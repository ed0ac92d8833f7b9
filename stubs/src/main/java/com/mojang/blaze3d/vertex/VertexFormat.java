// Stand-in for Mojang's libraries used by Minecraft 1.20.1: only the members this mod uses.
package com.mojang.blaze3d.vertex;


public class VertexFormat {

    public enum Mode {
        QUADS, TRIANGLES, LINES, DEBUG_LINES, TRIANGLE_STRIP, TRIANGLE_FAN;

    }
}
