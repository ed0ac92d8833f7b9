package net.garravio.ancestralenchants.flames;

import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Handles the My Eternity parry rune effect.
 *
 * Parry: when the holder takes a direct hit from a mob, cancel it, return
 *        the same damage to the attacker as a player attack, and start a
 *        cooldown plus a counter window.
 *
 * Retribution: if the holder hits the parried attacker within the window, the
 *        originally deflected damage is delivered again to that attacker.
 */
@Mod.EventBusSubscriber(modid = "ancestralenchants", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class ParryRuneHandler {

    private static final String TAG_PARRIED_UUID   = "parry_rune_target";
    private static final String TAG_WINDOW_END     = "parry_rune_window_end";
    private static final String TAG_STORED_DAMAGE  = "parry_rune_damage";
    private static final String TAG_READY_TICK     = "parry_rune_ready_tick";

    // --- Parry trigger -------------------------------------------------

    @SubscribeEvent
    public static void onLivingHurt(LivingHurtEvent event) {
        // Client copies of the level also fire this event; only the server side may cancel damage
        // and write the parry state.
        if (event.getEntity().m_9236_().f_46443_) return;
        if (!(event.getEntity() instanceof Player player)) return;
        if (!(player.m_9236_() instanceof ServerLevel level)) return;
        // The rune counts only in the offhand slot; a rune in the main hand never parries.
        if (!(player.m_21206_().m_41720_() instanceof ParryRuneItem rune)) return;

        DamageSource source = event.getSource();

        // Only melee-style attacks can be parried.
        if (source.m_269533_(DamageTypeTags.f_268524_)) return;
        if (!(source.m_7639_() instanceof Mob attacker)) return;
        // Must be a direct (non-projectile) hit.
        if (source.m_7640_() != attacker) return;
        // A mob killed before this point gets no returned damage and opens no window.
        if (!attacker.m_6084_()) return;
        // While the cooldown runs, the hit goes through uncancelled and no state changes.
        if (player.m_36335_().m_41519_(rune)) return;

        // Read before cancelling, so the returned damage equals the amount this event carried,
        // after any earlier handlers changed it.
        float damage = event.getAmount();

        // Cancel the inbound hit and return the damage to the attacker.
        event.setCanceled(true);

        long now = level.m_46467_();
        CompoundTag pd = player.getPersistentData();
        // The item cooldown blocks the next parry; the stored ready tick only drives the chime in
        // onPlayerTick.
        player.m_36335_().m_41524_(rune, ParryRuneItem.PARRY_COOLDOWN_TICKS);
        pd.m_128356_(TAG_READY_TICK, now + ParryRuneItem.PARRY_COOLDOWN_TICKS);
        // Only one attacker is tracked at a time: a new parry overwrites the target, window end
        // and damage of the previous one.
        pd.m_128362_(TAG_PARRIED_UUID, attacker.m_20148_());
        pd.m_128356_(TAG_WINDOW_END, now + ParryRuneItem.RETRIBUTION_WINDOW_TICKS);
        pd.m_128350_(TAG_STORED_DAMAGE, damage);

        // Active blow: Rune of Parry spends its durability on use.
        player.m_21206_().m_41622_(1, player, p -> p.m_21190_(InteractionHand.OFF_HAND));

        // Sourced as a player attack, so the attacker's hit credits the player as if the player
        // had struck it.
        attacker.m_6469_(player.m_269291_().m_269075_(player), damage);

        level.m_5594_(null, player.m_20183_(), SoundEvents.f_12516_,
            SoundSource.PLAYERS, 1.0f, 0.6f);
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_12009_,
            SoundSource.PLAYERS, 0.8f, 0.6f);
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_11705_,
            SoundSource.PLAYERS, 0.6f, 0.6f);
        double px = player.m_20185_();
        double py = player.m_20186_() + 1.0;
        double pz = player.m_20189_();
        level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_,
                Blocks.f_50141_.m_49966_()),
            px, py, pz, 25, 0.4, 0.5, 0.4, 0.0);
        level.m_8767_(ParticleTypes.f_123756_, px, py, pz, 8, 0.4, 0.4, 0.4, 0.0);
    }

    // --- Retribution --------------------------------------------------

    @SubscribeEvent
    public static void onPlayerAttack(AttackEntityEvent event) {
        Player player = event.getEntity();
        if (player.m_9236_().f_46443_) return;
        if (!(event.getTarget() instanceof LivingEntity target)) return;
        if (!(player.m_9236_() instanceof ServerLevel level)) return;
        if (!(player.m_21206_().m_41720_() instanceof ParryRuneItem)) return;

        CompoundTag pd = player.getPersistentData();
        if (!pd.m_128403_(TAG_PARRIED_UUID)) return;
        // Hitting any other entity leaves the window open for the parried attacker.
        if (!pd.m_128342_(TAG_PARRIED_UUID).equals(target.m_20148_())) return;

        // The window includes its end tick: with RETRIBUTION_WINDOW_TICKS = 40 and a parry at tick
        // 1000, a hit at tick 1040 still counts.
        if (level.m_46467_() > pd.m_128454_(TAG_WINDOW_END)) {
            clearWindow(pd);
            return;
        }

        float stored = pd.m_128457_(TAG_STORED_DAMAGE);
        // Cleared before dealing damage, so retribution fires at most once per parry.
        clearWindow(pd);

        // Deliver the deflected attack again on top of the player's own hit. The hurt cooldown is
        // cleared before and after it, so neither the parry's return hit nor this one absorbs the next.
        target.f_19802_ = 0;
        target.m_6469_(player.m_269291_().m_269075_(player), stored);
        target.f_19802_ = 0;

        level.m_5594_(null, player.m_20183_(), SoundEvents.f_12514_,
            SoundSource.PLAYERS, 1.0f, 1.2f);
        level.m_8767_(ParticleTypes.f_123797_,
            target.m_20185_(), target.m_20186_() + target.m_20206_() * 0.5, target.m_20189_(),
            8, 0.3, 0.3, 0.3, 0.1);
    }

    // --- Window expiry + cooldown-ready ping --------------------------

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        if (event.player.m_9236_().f_46443_) return;

        Player player = event.player;
        CompoundTag pd = player.getPersistentData();
        long now = player.m_9236_().m_46467_();

        // Expires windows the player never used, so stale targets do not linger in persistent
        // data.
        if (pd.m_128441_(TAG_WINDOW_END) && now > pd.m_128454_(TAG_WINDOW_END)) {
            clearWindow(pd);
        }

        // Removing the tag right away makes the ready chime play once per parry.
        if (pd.m_128441_(TAG_READY_TICK) && now >= pd.m_128454_(TAG_READY_TICK)) {
            pd.m_128473_(TAG_READY_TICK);
            player.m_9236_().m_5594_(null, player.m_20183_(), SoundEvents.f_11699_,
                SoundSource.PLAYERS, 1.0f, 1.0f);
        }
    }

    private static void clearWindow(CompoundTag pd) {
        pd.m_128473_(TAG_PARRIED_UUID);
        pd.m_128473_(TAG_WINDOW_END);
        pd.m_128473_(TAG_STORED_DAMAGE);
    }
}
