// Stand-in for Minecraft 1.20.1 (net.minecraft): only the members this mod uses.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.resources.ResourceLocation;

/** Nothing is drawn; each blit is recorded so a run can read what a screen drew. */
public class GuiGraphics {
    public record Blit(ResourceLocation texture, int x, int y, float u, float v, int width, int height) {
    }

    public final List<Blit> blits = new ArrayList<>();
    private final PoseStack pose = new PoseStack();
    private final int width;
    private final int height;

    public GuiGraphics(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void m_280163_(ResourceLocation texture, int x, int y, float u, float v, int width, int height, int textureWidth, int textureHeight) {
        // Texture size is dropped; the game scales u and v by it.
        blits.add(new Blit(texture, x, y, u, v, width, height));
    }

    public PoseStack m_280168_() {
        return pose;
    }

    public int m_280182_() {
        return width;
    }

    public int m_280206_() {
        return height;
    }
}
