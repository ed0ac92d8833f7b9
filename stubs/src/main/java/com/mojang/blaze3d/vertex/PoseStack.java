// Stand-in for Mojang's libraries used by Minecraft 1.20.1: only the members this mod uses.
package com.mojang.blaze3d.vertex;


public class PoseStack {
    public void m_252880_(float p0, float p1, float p2) {
    }
    public void m_85836_() {
    }
    public void m_85841_(float p0, float p1, float p2) {
    }
    public void m_85849_() {
    }
}
