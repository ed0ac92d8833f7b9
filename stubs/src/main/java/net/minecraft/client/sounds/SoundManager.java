// Stand-in for Minecraft 1.20.1 (net.minecraft): only the members this mod uses.
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraftforge.client.event.sound.PlaySoundEvent;
import net.minecraftforge.common.MinecraftForge;

/** No audio here: the sounds playing are kept in a list, so a run can read what is heard. */
public class SoundManager {
    public final List<SoundInstance> playing = new ArrayList<>();

    /** Forge's PlaySoundEvent may swap the sound or silence it (null). */
    public void m_120367_(SoundInstance sound) {
        PlaySoundEvent event = new PlaySoundEvent(sound);
        MinecraftForge.EVENT_BUS.post(event);
        if (event.getSound() != null) {
            playing.add(event.getSound());
        }
    }

    public void m_120399_(SoundInstance sound) {
        playing.remove(sound);
    }
}
