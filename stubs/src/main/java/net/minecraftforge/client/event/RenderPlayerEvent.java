// Stand-in for Forge 47 (net.minecraftforge): only the members this mod uses.
package net.minecraftforge.client.event;

import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.Cancelable;

public class RenderPlayerEvent extends PlayerEvent {
    /**
     * Forge's also carries renderer, pose stack and light.
     */
    public RenderPlayerEvent(Player player) {
        super(player);
    }

    @Cancelable
    public static class Pre extends RenderPlayerEvent {
        public Pre(Player player) {
            super(player);
        }
    }
}
