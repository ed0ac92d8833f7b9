// Stand-in for Minecraft 1.20.1 (net.minecraft): only the members this mod uses.
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public abstract class Screen {
    protected final Component title;

    protected Screen(Component title) {
        this.title = title;
    }

    /** Lays the screen out in a window of the given size. */
    public void init(int width, int height) {
    }

    public void m_280273_(GuiGraphics gui) {
    }

    public void m_88315_(GuiGraphics gui, int mouseX, int mouseY, float partialTick) {
    }
}
