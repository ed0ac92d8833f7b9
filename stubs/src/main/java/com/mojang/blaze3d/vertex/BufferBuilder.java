// Stand-in for Mojang's libraries used by Minecraft 1.20.1: only the members this mod uses.
package com.mojang.blaze3d.vertex;

import java.util.ArrayList;
import java.util.List;

/** Collects the vertices of one batch: position and colour. */
public class BufferBuilder implements VertexConsumer {
    public record Vertex(double x, double y, double z, float r, float g, float b, float a) {
    }

    final List<Vertex> vertices = new ArrayList<>();
    private double x;
    private double y;
    private double z;
    private float[] color = {1.0F, 1.0F, 1.0F, 1.0F};

    /**
     * Mode and format are ignored here; Mojang's builder lays out vertices by them.
     */
    public void m_166779_(VertexFormat.Mode mode, VertexFormat format) {
        vertices.clear();
    }

    @Override
    public VertexConsumer m_5483_(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
        return this;
    }

    @Override
    public VertexConsumer m_85950_(float r, float g, float b, float a) {
        color = new float[] {r, g, b, a};
        return this;
    }

    @Override
    public void m_5752_() {
        vertices.add(new Vertex(x, y, z, color[0], color[1], color[2], color[3]));
    }
}
