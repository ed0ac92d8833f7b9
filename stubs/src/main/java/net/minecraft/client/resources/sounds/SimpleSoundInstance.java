// Stand-in for Minecraft 1.20.1 (net.minecraft): only the members this mod uses.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;

/** A sound to play on the client: its event's location, volume and pitch. */
public class SimpleSoundInstance implements SoundInstance {
    private final ResourceLocation location;
    private final float volume;
    private final float pitch;

    public SimpleSoundInstance(SoundEvent sound, float volume, float pitch) {
        this.location = sound.getLocation();
        this.volume = volume;
        this.pitch = pitch;
    }

    /** An ambient addition: full volume, normal pitch. */
    public static SimpleSoundInstance m_119759_(SoundEvent sound) {
        return new SimpleSoundInstance(sound, 1.0F, 1.0F);
    }

    public static SimpleSoundInstance m_119766_(SoundEvent sound, float pitch, float volume) {
        return new SimpleSoundInstance(sound, volume, pitch);
    }

    @Override
    public ResourceLocation m_7904_() {
        return location;
    }

}
