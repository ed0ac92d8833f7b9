// Stand-in for Mojang's libraries used by Minecraft 1.20.1: only the members this mod uses.
package com.mojang.blaze3d.vertex;

import java.util.ArrayList;
import java.util.List;

/** No GPU here: ending a batch keeps its vertices as the last drawn, so a run can read what was drawn. */
public class Tesselator {
    private static final Tesselator INSTANCE = new Tesselator();
    private final BufferBuilder builder = new BufferBuilder();
    private List<BufferBuilder.Vertex> lastDrawn = List.of();

    public static Tesselator m_85913_() {
        return INSTANCE;
    }

    public void m_85914_() {
        lastDrawn = new ArrayList<>(builder.vertices);
        builder.vertices.clear();
    }

    public BufferBuilder m_85915_() {
        return builder;
    }

    public List<BufferBuilder.Vertex> getLastDrawn() {
        return lastDrawn;
    }

    /** Forgets what was drawn (a fresh frame). */
    public void clearDrawn() {
        lastDrawn = List.of();
    }
}
