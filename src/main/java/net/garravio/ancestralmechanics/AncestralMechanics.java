/*
 * Carries some of a player's state across death and, when too little carries over, imposes a timed
 * penalty. On a death clone, onPlayerClone copies the m_36324_ values. It then either keeps the
 * f_36078_ group minus 7 levels via m_6749_, or zeroes that group and stores a 12000-tick counter
 * in persistent data. onPlayerRespawn and onPlayerTick read that counter on the server side only.
 * While the counter is positive, a -0.5 MULTIPLY_TOTAL modifier keyed by a fixed UUID stays on the
 * f_22276_ attribute, and each end-of-tick lowers the counter until it is cleared and the modifier
 * is removed.
 */
package net.garravio.ancestralmechanics;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(bus = Mod.EventBusSubscriber.Bus.FORGE)
public class AncestralMechanics {
    private static final String TAG_HALF_HEALTH_TICKS = "ancestralmechanics.half_health_ticks";
    /**
     * A fixed UUID lets every handler find and remove the same modifier, and
     * applyHalfHealthModifier checks it first so the modifier never stacks.
     */
    private static final UUID HALF_HEALTH_MODIFIER_UUID = UUID.fromString("a1b2c3d4-e5f6-4a5b-8c9d-0e1f2a3b4c5d");
    /**
     * Counter length in player ticks: one is subtracted per END phase, so at 20 ticks per second
     * this lasts about ten minutes.
     */
    private static final int DURATION_TICKS = 12000;

    @SubscribeEvent
    public static void onPlayerClone(PlayerEvent.Clone event) {
        if (!event.isWasDeath()) return;

        Player original = event.getOriginal();
        Player newPlayer = event.getEntity();

        newPlayer.m_36324_().m_38705_(original.m_36324_().m_38702_());
        newPlayer.m_36324_().m_38717_(original.m_36324_().m_38722_());

        // The threshold is 7. For example, an original f_36078_ of 10 is copied and then lowered
        // by m_6749_(-7), while 6 is zeroed and starts the penalty instead.
        if (original.f_36078_ >= 7) {
            newPlayer.f_36078_ = original.f_36078_;
            newPlayer.f_36080_ = original.f_36080_;
            newPlayer.f_36079_ = original.f_36079_;
            newPlayer.m_6749_(-7);
        } else {
            newPlayer.f_36078_ = 0;
            newPlayer.f_36080_ = 0.0F;
            newPlayer.f_36079_ = 0;

            // Written to the new player's persistent data so that the respawn and tick handlers
            // find it on that instance.
            newPlayer.getPersistentData().m_128405_(TAG_HALF_HEALTH_TICKS, DURATION_TICKS);
        }
    }

    @SubscribeEvent
    public static void onPlayerRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (event.isEndConquered()) return;

        Player player = event.getEntity();

        // When f_46443_ is true the level is client-side, and only the server applies the
        // modifier.
        if (player.m_9236_().f_46443_) return;

        if (player.getPersistentData().m_128451_(TAG_HALF_HEALTH_TICKS) > 0) {
            applyHalfHealthModifier(player);
            // Runs after the modifier is added, so it halves whatever m_21233_ reports with the
            // penalty in place.
            player.m_21153_(player.m_21233_() / 2.0F);
        }
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Handling only the END phase gives one decrement per tick rather than two.
        if (event.phase != TickEvent.Phase.END) return;

        Player player = event.player;
        if (player.m_9236_().f_46443_) return;

        CompoundTag data = player.getPersistentData();
        int ticksLeft = data.m_128451_(TAG_HALF_HEALTH_TICKS);

        AttributeInstance maxHealthAttr = player.m_21051_(Attributes.f_22276_);
        if (maxHealthAttr == null) return;

        AttributeModifier existingMod = maxHealthAttr.m_22111_(HALF_HEALTH_MODIFIER_UUID);

        if (ticksLeft > 0) {
            // Re-adds the modifier whenever the counter is positive but the modifier is absent, so
            // the penalty holds even without the respawn handler.
            if (existingMod == null) {
                applyHalfHealthModifier(player);
            }

            // Clamps the current value down to the reduced maximum.
            if (player.m_21223_() > player.m_21233_()) {
                player.m_21153_(player.m_21233_());
            }

            // A counter of 1 is the last tick, so the tag is removed instead of being written as
            // 0.
            if (ticksLeft <= 1) {
                data.m_128473_(TAG_HALF_HEALTH_TICKS);
                if (existingMod != null) {
                    maxHealthAttr.m_22120_(HALF_HEALTH_MODIFIER_UUID);
                }
            } else {
                data.m_128405_(TAG_HALF_HEALTH_TICKS, ticksLeft - 1);
            }
        } else {
            // When the counter is not positive, any leftover modifier is taken off.
            if (existingMod != null) {
                maxHealthAttr.m_22120_(HALF_HEALTH_MODIFIER_UUID);
            }
        }
    }

    /**
     * Adds the modifier only when it is absent. MULTIPLY_TOTAL with -0.5 scales the final total by
     * 0.5, so a total of 20 becomes 10.
     */
    private static void applyHalfHealthModifier(Player player) {
        AttributeInstance maxHealthAttr = player.m_21051_(Attributes.f_22276_);
        if (maxHealthAttr != null && maxHealthAttr.m_22111_(HALF_HEALTH_MODIFIER_UUID) == null) {
            AttributeModifier penalty = new AttributeModifier(
                    HALF_HEALTH_MODIFIER_UUID,
                    "Half Health Penalty",
                    -0.5,
                    AttributeModifier.Operation.MULTIPLY_TOTAL
            );
            maxHealthAttr.m_22118_(penalty);
        }
    }
}
