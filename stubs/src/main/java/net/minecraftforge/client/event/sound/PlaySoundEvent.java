// Stand-in for Forge 47 (net.minecraftforge): only the members this mod uses.
package net.minecraftforge.client.event.sound;

import javax.annotation.Nullable;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraftforge.eventbus.api.Event;

public class PlaySoundEvent extends Event {
    @Nullable
    private SoundInstance sound;

    /**
     * Forge's also keeps the engine and original sound.
     */
    public PlaySoundEvent(SoundInstance sound) {
        this.sound = sound;
    }

    @Nullable
    public SoundInstance getSound() {
        return sound;
    }

    public void setSound(@Nullable SoundInstance sound) {
        this.sound = sound;
    }
}
