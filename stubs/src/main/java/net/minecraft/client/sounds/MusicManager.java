// Stand-in for Minecraft 1.20.1 (net.minecraft): only the members this mod uses.
package net.minecraft.client.sounds;

import javax.annotation.Nullable;
import net.minecraft.client.resources.sounds.SoundInstance;

/** The background music track now playing, if any. */
public class MusicManager {
    @Nullable
    private SoundInstance current;

    public void startPlaying(SoundInstance music) {
        current = music;
    }

    @Nullable
    public SoundInstance getCurrentMusic() {
        return current;
    }

    /**
     * Only forgets the track; the game also stops its sound.
     */
    public void m_120186_() {
        current = null;
    }
}
