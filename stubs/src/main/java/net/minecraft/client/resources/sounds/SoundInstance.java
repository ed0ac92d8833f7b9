// Stand-in for Minecraft 1.20.1 (net.minecraft): only the members this mod uses.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.ResourceLocation;

public interface SoundInstance {
    /**
     * Null unless overridden; the game's interface leaves this method abstract.
     */
    default ResourceLocation m_7904_() {
        return null;
    }
}
