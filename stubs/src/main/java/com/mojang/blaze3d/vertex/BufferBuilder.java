// Stand-in for Mojang's libraries used by Minecraft 1.20.1: only the members this mod uses.
package com.mojang.blaze3d.vertex;


public class BufferBuilder implements VertexConsumer {
    public void m_166779_(VertexFormat.Mode p0, VertexFormat p1) {
    }
}
