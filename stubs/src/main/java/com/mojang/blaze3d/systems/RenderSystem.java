// Stand-in for Mojang's libraries used by Minecraft 1.20.1: only the members this mod uses.
package com.mojang.blaze3d.systems;

import java.util.function.Supplier;
import net.minecraft.client.renderer.ShaderInstance;

/** No renderer here: render state calls do nothing. */
public class RenderSystem {
    public static void defaultBlendFunc() {
    }

    public static void disableBlend() {
    }

    public static void enableBlend() {
    }

    public static void disableDepthTest() {
    }

    public static void enableDepthTest() {
    }

    public static void setShader(Supplier<ShaderInstance> shader) {
    }

    public static void setShaderColor(float r, float g, float b, float a) {
    }
}
