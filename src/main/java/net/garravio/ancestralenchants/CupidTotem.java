/*
 * Saves a player from damage that would kill them, as long as a CupidTotem is carried and off
 * cooldown. onLivingDamage checks whether the incoming amount would bring health to zero or below.
 * If so it finds the first totem in f_35974_, then f_35976_, and cancels the event. It then sets
 * health to 1, calls m_21219_, grants three effects and plays a sound and particles. The totem
 * stack is never shrunk, so the 600-tick cooldown set on the item is the only limit on reuse.
 */
package net.garravio.ancestralenchants;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(bus = Mod.EventBusSubscriber.Bus.FORGE, modid = "ancestralenchants")
public class CupidTotem extends Item {

    private static final int COOLDOWN_TICKS = 600;

    public CupidTotem(Properties properties) {
        super(properties);
    }

    @SubscribeEvent
    public static void onLivingDamage(LivingDamageEvent event) {
        if (!(event.getEntity() instanceof Player player)) return;
        if (player.m_9236_().f_46443_) return;
        // Example: 6 health and 7 damage gives -1, and a hit that lands on exactly 0 also counts
        // as lethal.
        final var willDie = (player.m_21223_() - event.getAmount()) <= 0.0f;
        if (!willDie) return;
        ItemStack totemStack = findTotemInInventory(player);
        if (totemStack.m_41619_()) return;
        // Cooldowns are keyed by item, so a second CupidTotem stack shares the same cooldown.
        if (player.m_36335_().m_41519_(totemStack.m_41720_())) return;
        // The damage is cancelled before health is set to 1, so none of the hit is applied.
        event.setCanceled(true);
        player.m_21153_(1.0f);
        player.m_21219_();
        player.m_7292_(new MobEffectInstance(MobEffects.f_19605_, 900, 1));
        player.m_7292_(new MobEffectInstance(MobEffects.f_19617_, 100, 1));
        player.m_7292_(new MobEffectInstance(MobEffects.f_19607_, 800, 0));
        player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_12513_, SoundSource.PLAYERS, 1.0f, 1.0f);
        if (player.m_9236_() instanceof ServerLevel serverLevel) {
            serverLevel.m_8767_(ParticleTypes.f_123767_,
                    player.m_20185_(), player.m_20186_() + 1.0, player.m_20189_(),
                    30, 0.5, 0.5, 0.5, 0.1);
        }
        // 600 ticks is 30 seconds at the standard 20 ticks per second.
        player.m_36335_().m_41524_(totemStack.m_41720_(), COOLDOWN_TICKS);
    }

    private static ItemStack findTotemInInventory(Player player) {
        for (ItemStack stack : player.m_150109_().f_35974_) {
            if (stack.m_41720_() instanceof CupidTotem) {
                return stack;
            }
        }
        for (ItemStack stack : player.m_150109_().f_35976_) {
            if (stack.m_41720_() instanceof CupidTotem) {
                return stack;
            }
        }
        return ItemStack.f_41583_;
    }
}
