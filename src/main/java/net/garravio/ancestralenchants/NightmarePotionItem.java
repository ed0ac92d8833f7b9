/*
 * Drinkable item that starts a timed "nightmare" state kept in the player's persistent data.
 * Finishing the drink writes the state keys and sets the base of attribute f_22278_ to 1.0. The
 * static Forge handlers then read these keys on each player tick, on knockback taken and on damage
 * dealt. The state ends when the world time reaches the stored end time, or when more than 600
 * ticks pass after the last recorded hit; each of these exits runs clearNightmareEffect, which
 * resets every key and sets the base back to 0.0. While the state is active, hits on the same
 * target are counted, and each fifth hit adds 7% of the target's max health.
 */
package net.garravio.ancestralenchants;

import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.living.LivingKnockBackEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(bus = Mod.EventBusSubscriber.Bus.FORGE)
public class NightmarePotionItem extends Item {

    // --- NBT KEYS ---

    // boolean for nightmare potion
    private static final String TAG_NIGHTMARE_ACTIVE = "ancestralenchants_nightmare_active";

    /**
     * Absolute world time at which the state ends, compared against m_46467_ in every handler.
     */
    private static final String TAG_NIGHTMARE_END_TIME = "ancestralenchants_nightmare_end_time";

    // hits (to extra hp damage)
    private static final String TAG_NIGHTMARE_HIT_COUNT = "ancestralenchants_nightmare_hit_count";

    // last hit time
    private static final String TAG_NIGHTMARE_LAST_HIT_TIME = "ancestralenchants_nightmare_last_hit_time";

    // uuid of the mob to attach damage if 5 hits are reached
    private static final String TAG_NIGHTMARE_TARGET_UUID = "ancestralenchants_nightmare_target_uuid";

    // --- CONSTANTS ---
    private static final int NIGHTMARE_DURATION_TICKS = 30 * 60;

    // + damage every 5 hits
    private static final int HITS_FOR_BONUS_DAMAGE = 5;
    /**
     * A fraction of the target's max health, added on every fifth consecutive hit.
     */
    private static final float BONUS_DAMAGE_PERCENT = 0.07F;
    // 30 sec without hit, combo perish
    private static final int COMBO_RESET_TICKS = 30 * 20;


    /**
     * One item per stack, with 5 uses, which matches the "/5" in the tooltip.
     */
    public NightmarePotionItem(Properties properties) {
        super(properties
                .m_41487_(1)
                .m_41503_(5));
    }

    @Override
    public boolean m_5812_(ItemStack stack) {
        return true; // fancy shmancy glow
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level world, Player user, InteractionHand hand) {
        // Only starts using the item in that hand; the effect itself is applied in m_5922_ once
        // the 32-tick drink completes.
        user.m_6672_(hand);
        return InteractionResultHolder.m_19090_(user.m_21120_(hand));
    }

    @Override
    public UseAnim m_6164_(ItemStack stack) {
        return UseAnim.DRINK;
    }

    @Override
    public int m_8105_(ItemStack stack) {
        return 32;
    }

    @Override
    public SoundEvent m_6023_() {
        return SoundEvents.f_11970_;
    }

    @Override
    public SoundEvent m_6061_() {
        return SoundEvents.f_11970_;
    }

    // --- RESET ON COMBO FAIL ---
    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {

        // Player tick events fire in two phases, so this filter keeps the work to once per tick.
        if (event.phase != TickEvent.Phase.END) return;
        if (event.player.m_9236_().m_5776_()) return;
        if (!(event.player instanceof ServerPlayer player)) return;

        CompoundTag data = player.getPersistentData();
        if (!data.m_128471_(TAG_NIGHTMARE_ACTIVE)) return;

        long endTime = data.m_128454_(TAG_NIGHTMARE_END_TIME);
        long currentTime = player.m_9236_().m_46467_();

        // buff ends naturally
        if (currentTime >= endTime) {
            clearNightmareEffect(player, data);
            return;
        }

        // for combo breaks
        long lastHitTime = data.m_128454_(TAG_NIGHTMARE_LAST_HIT_TIME);
        // The last hit time is set when the potion is drunk, so a player who lands no hit within
        // 600 ticks of drinking also loses the state.
        if (lastHitTime > 0 && currentTime - lastHitTime > COMBO_RESET_TICKS) {
            clearNightmareEffect(player, data);
            return;
        }

        // particles
        if (player.m_9236_() instanceof ServerLevel serverWorld) {
            serverWorld.m_8767_(
                    ParticleTypes.f_123771_,
                    player.m_20185_(),
                    player.m_20227_(0.6),
                    player.m_20189_(),
                    3,
                    player.m_20205_() * 0.5,
                    player.m_20206_() * 0.5,
                    player.m_20205_() * 0.5,
                    0.05
            );
        }
    }

    // knockback immunity
    @SubscribeEvent
    public static void onLivingKnockBack(LivingKnockBackEvent event) {

        // Here the player is the one being knocked back, not the attacker.
        if (!(event.getEntity() instanceof Player player)) return;
        if (player.m_9236_().m_5776_()) return;

        CompoundTag data = player.getPersistentData();
        if (!data.m_128471_(TAG_NIGHTMARE_ACTIVE)) return;

        long endTime = data.m_128454_(TAG_NIGHTMARE_END_TIME);
        long currentTime = player.m_9236_().m_46467_();

        // Expiry is checked in every handler, not only on tick, so a stale state never grants
        // immunity.
        if (currentTime >= endTime) {
            clearNightmareEffect((ServerPlayer) player, data);
            return;
        }

        // Strength is set to zero and the event is cancelled, so no knockback is applied.
        event.setStrength(0);
        event.setCanceled(true);
    }

    // every 5th consecutive hit on the same target deals bonus max-HP damage
    @SubscribeEvent
    public static void onLivingHurt(LivingHurtEvent event) {

        // Only damage whose source yields a Player counts, and that player's own state is the one
        // read.
        if (!(event.getSource().m_7639_() instanceof Player player)) return;
        if (player.m_9236_().m_5776_()) return;

        CompoundTag data = player.getPersistentData();
        if (!data.m_128471_(TAG_NIGHTMARE_ACTIVE)) return;

        long endTime = data.m_128454_(TAG_NIGHTMARE_END_TIME);
        long currentTime = player.m_9236_().m_46467_();

        if (currentTime >= endTime) {
            clearNightmareEffect((ServerPlayer) player, data);
            return;
        }

        LivingEntity target = event.getEntity();

        long lastHitTime = data.m_128454_(TAG_NIGHTMARE_LAST_HIT_TIME);

        // A stale combo restarts the count, and this hit then counts as the first.
        if (lastHitTime > 0 && currentTime - lastHitTime > COMBO_RESET_TICKS) {
            data.m_128405_(TAG_NIGHTMARE_HIT_COUNT, 0);
        }
        UUID targetUUID = target.m_20148_();
        String stored = data.m_128461_(TAG_NIGHTMARE_TARGET_UUID);
        // An empty string means no target since the drink or the last clear, so the first target
        // never resets the count.
        if (!stored.isEmpty() && !stored.equals(targetUUID.toString())) {
            data.m_128405_(TAG_NIGHTMARE_HIT_COUNT, 0);
        }

        // Example: four hits on zombie A, then one on B, leave B at 1. Five straight hits on a
        // 20-health zombie make the fifth hit deal 20 * 0.07 = 1.4 extra. The count keeps rising,
        // so the 10th and 15th hits trigger too.
        int hitCount = data.m_128451_(TAG_NIGHTMARE_HIT_COUNT) + 1;
        data.m_128405_(TAG_NIGHTMARE_HIT_COUNT, hitCount);
        data.m_128356_(TAG_NIGHTMARE_LAST_HIT_TIME, currentTime);
        data.m_128359_(TAG_NIGHTMARE_TARGET_UUID, targetUUID.toString());

        if (hitCount % HITS_FOR_BONUS_DAMAGE == 0) {
            float maxHealth = target.m_21233_();
            float bonusDamage = maxHealth * BONUS_DAMAGE_PERCENT;
            event.setAmount(event.getAmount() + bonusDamage);

            if (target.m_9236_() instanceof ServerLevel serverWorld) {
                serverWorld.m_8767_(
                        ParticleTypes.f_123771_,
                        target.m_20185_(),
                        target.m_20227_(0.6),
                        target.m_20189_(),
                        10,
                        target.m_20205_() * 0.5,
                        target.m_20206_() * 0.5,
                        target.m_20205_() * 0.5,
                        0.05
                );
                serverWorld.m_5594_(
                        null,
                        target.m_20183_(),
                        SoundEvents.f_12549_,
                        SoundSource.HOSTILE,
                        0.6F, 1.3F
                );
            }
        }
    }

    /**
     * Resets every key to its empty value and the attribute base to 0.0, so the next drink starts
     * from a clean combo.
     */
    private static void clearNightmareEffect(ServerPlayer player, CompoundTag data) {
        data.m_128379_(TAG_NIGHTMARE_ACTIVE, false);
        data.m_128356_(TAG_NIGHTMARE_END_TIME, 0L);
        data.m_128405_(TAG_NIGHTMARE_HIT_COUNT, 0);
        data.m_128356_(TAG_NIGHTMARE_LAST_HIT_TIME, 0L);
        data.m_128359_(TAG_NIGHTMARE_TARGET_UUID, "");

        if (player.m_21051_(Attributes.f_22278_) != null) {
            player.m_21051_(Attributes.f_22278_).m_22100_(0.0);
        }
    }

    @Override
    public ItemStack m_5922_(ItemStack stack, Level world, LivingEntity entity) {
        if (!(entity instanceof ServerPlayer player)) {
            return stack;
        }

        if (world.f_46443_) return stack;
        if (!(world instanceof ServerLevel serverWorld)) return stack;

        CompoundTag data = player.getPersistentData();
        long currentTime = serverWorld.m_46467_();

        data.m_128379_(TAG_NIGHTMARE_ACTIVE, true);
        data.m_128356_(TAG_NIGHTMARE_END_TIME, currentTime + NIGHTMARE_DURATION_TICKS);
        data.m_128405_(TAG_NIGHTMARE_HIT_COUNT, 0);
        // Starting the combo timer now means the 600-tick window counts from the drink.
        data.m_128356_(TAG_NIGHTMARE_LAST_HIT_TIME, currentTime);
        data.m_128359_(TAG_NIGHTMARE_TARGET_UUID, "");

        if (player.m_21051_(Attributes.f_22278_) != null) {
            player.m_21051_(Attributes.f_22278_).m_22100_(1.0);
        }
        serverWorld.m_8767_(
                ParticleTypes.f_123771_,
                player.m_20185_(), player.m_20227_(0.6),
                player.m_20189_(),
                10,
                player.m_20205_() * 0.5,
                player.m_20206_() * 0.5,
                player.m_20205_() * 0.5,
                0.05
        );

        serverWorld.m_5594_(
                null,
                player.m_20183_(),
                SoundEvents.f_12548_,
                SoundSource.PLAYERS,
                1.0F, 0.6F
        );
        serverWorld.m_5594_(
                null,
                player.m_20183_(),
                SoundEvents.f_215771_,
                SoundSource.PLAYERS,
                0.3F, 0.5F
        );

        // Costs one of the 5 uses; the same stack is returned, so the item stays in hand until its
        // uses run out.
        stack.m_41622_(1, player, owner -> owner.m_21190_(player.m_7655_()));
        return stack;
    }

    @Override
    public void m_7373_(ItemStack stack,
                        @Nullable Level world,
                        List<Component> tooltip,
                        TooltipFlag context) {
        tooltip.add(Component.m_237113_("An intoxicating draught that instills fury fed from enemies").m_130944_(ChatFormatting.DARK_PURPLE, ChatFormatting.ITALIC));
        tooltip.add(Component.m_237113_("90 seconds of total knockback immunity").m_130940_(ChatFormatting.LIGHT_PURPLE));
        tooltip.add(Component.m_237113_("Every 5 consecutive hits deal 7% max HP damage").m_130940_(ChatFormatting.DARK_PURPLE));
        tooltip.add(Component.m_237113_("30s without a hit shatters your fury").m_130940_(ChatFormatting.GRAY));
        tooltip.add(Component.m_237113_(""));
        // Uses left are the maximum from m_41776_ minus those spent from m_41773_, so a fresh
        // stack shows 5/5.
        tooltip.add(Component.m_237113_("Uses Remaining: " + (stack.m_41776_() - stack.m_41773_()) + "/5").m_130940_(ChatFormatting.AQUA));
    }
}
