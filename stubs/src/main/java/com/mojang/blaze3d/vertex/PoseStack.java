// Stand-in for Mojang's libraries used by Minecraft 1.20.1: only the members this mod uses.
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;
import org.joml.Matrix4f;

/** A stack of poses: translate and scale change the top one, push copies it, pop drops it. */
public class PoseStack {
    private final Deque<Pose> poses = new ArrayDeque<>();

    public PoseStack() {
        poses.addLast(new Pose(new Matrix4f()));
    }

    public void m_252880_(float p0, float p1, float p2) {
        m_85850_().pose.translate(p0, p1, p2);
    }
    public void m_85836_() {
        poses.addLast(new Pose(new Matrix4f(m_85850_().pose)));
    }
    public void m_85841_(float p0, float p1, float p2) {
        m_85850_().pose.scale(p0, p1, p2);
    }
    public void m_85849_() {
        poses.removeLast();
    }
    public Pose m_85850_() {
        return poses.getLast();
    }

    /**
     * Holds only the pose matrix; Minecraft's Pose also keeps a normal matrix, which scale
     * updates.
     */
    public static final class Pose {
        private final Matrix4f pose;

        Pose(Matrix4f pose) {
            this.pose = pose;
        }

        public Matrix4f m_252922_() {
            return pose;
        }
    }
}
