// Stand-in for Mojang's libraries used by Minecraft 1.20.1: only the members this mod uses.
package com.mojang.blaze3d.vertex;

import org.joml.Matrix4f;
import org.joml.Vector4f;

public interface VertexConsumer {
    default VertexConsumer m_5483_(double p0, double p1, double p2) {
        return null;
    }
    /** The position put through the pose matrix first. */
    default VertexConsumer m_252986_(Matrix4f matrix, float x, float y, float z) {
        Vector4f position = matrix.transform(new Vector4f(x, y, z, 1.0F));
        return m_5483_(position.x(), position.y(), position.z());
    }
    default void m_5752_() {
    }
    default VertexConsumer m_85950_(float p0, float p1, float p2, float p3) {
        return null;
    }
}
