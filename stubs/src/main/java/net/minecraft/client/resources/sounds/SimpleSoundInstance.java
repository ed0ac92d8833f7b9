// Stand-in for Minecraft 1.20.1 (net.minecraft): only the members this mod uses.
package net.minecraft.client.resources.sounds;

import net.minecraft.sounds.SoundEvent;

public class SimpleSoundInstance implements SoundInstance {
    public static SimpleSoundInstance m_119759_(SoundEvent p0) {
        return null;
    }
    public static SimpleSoundInstance m_119766_(SoundEvent p0, float p1, float p2) {
        return null;
    }
}
