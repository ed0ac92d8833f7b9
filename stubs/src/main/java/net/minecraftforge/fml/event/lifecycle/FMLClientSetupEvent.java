// Stand-in for Forge 47 (net.minecraftforge): only the members this mod uses.
package net.minecraftforge.fml.event.lifecycle;

import net.minecraftforge.eventbus.api.Event;

public class FMLClientSetupEvent extends Event {
    /** Work the mod hands back to the main thread; run at once here, as there is only one. */
    public void enqueueWork(Runnable work) {
        work.run();
    }
}
