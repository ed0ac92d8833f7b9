/*
 * Gives a non-stacking epic chalice one blessing, a mob effect whose registry id is stored as a
 * string in the stack's tag, and lets a player reroll it by holding use for 40 ticks and spending
 * 4 Nightmare Ash. The right-click handler checks the blessing and the ash on the server and
 * starts the hold. The per-tick use method draws particles on the client, and the finish handler
 * charges the ash, picks a different effect and sets a burst flag. It then starts a 20-tick
 * cooldown. On the server, the inventory tick gives unblessed stacks a blessing and clears the
 * burst flag once the cooldown ends; on the client it plays the burst once. Static helpers let
 * other code read or assign the blessing of any stack.
 */
package net.garravio.ancestralenchants;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.Util;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;

public class NightmareChaliceItem extends Item {
    /**
     * Holds the stored effect's registry id as a string; the key's presence alone marks a stack as
     * assigned and decides the foil check below.
     */
    public static final String TAG_BLESSING_EFFECT = "ancestralenchants:nightmare_blessing_effect";
    /**
     * One-shot flag written on the server when a reroll finishes and removed by the client after
     * it draws the burst, and from the server's copy once the reroll's cooldown is over.
     */
    private static final String TAG_BURST_PARTICLE = "nightmare_chalice_burst_particle";
    public static final int USE_DURATION = 40; // 2 seconds
    public static final int EFFECT_REFRESH_TICKS = 220;
    public static final int EFFECT_AMPLIFIER = 2; // displayed as III
    private static final int EFFECT_REAPPLY_THRESHOLD = 40;
    /**
     * The same count is required to start a reroll and is then taken when the reroll finishes.
     */
    private static final int REROLL_ASH_COST = 4;
    /**
     * Ten rerollable effects, built once into an unmodifiable list; list order does not bias
     * picks, since getRandomEffectNoRepeat draws each candidate with equal chance.
     */
    private static final List<MobEffect> POSSIBLE_EFFECTS = Util.m_137537_(() -> {
        List<MobEffect> effects = new ArrayList<>();
        effects.add(MobEffects.f_19596_);
        effects.add(MobEffects.f_19600_);
        effects.add(MobEffects.f_19598_);
        effects.add(MobEffects.f_19618_);
        effects.add(MobEffects.f_19606_);
        effects.add(MobEffects.f_19607_);
        effects.add(MobEffects.f_19608_);
        effects.add(MobEffects.f_19605_);
        effects.add(MobEffects.f_19619_);
        effects.add(MobEffects.f_19617_);
        return Collections.unmodifiableList(effects);
    });

    public NightmareChaliceItem(Item.Properties properties) {
        // Whatever rarity the caller set, the properties passed up carry epic rarity.
        super(properties.m_41487_(1).m_41497_(Rarity.EPIC));
    }

    public static int getBlessingAmplifier(MobEffect effect) {
        // Glowing should be "I"; all other blessings remain "III".
        return effect == MobEffects.f_19619_ ? 0 : EFFECT_AMPLIFIER;
    }

    /**
     * Returns only the numeral suffix with a leading space, to be appended after the translated
     * effect name, as the tooltip and reroll message do.
     */
    public static Component getBlessingLevelText(MobEffect effect) {
        return Component.m_237113_(effect == MobEffects.f_19619_ ? " I" : " III");
    }

    @Override
    public boolean m_5812_(ItemStack stack) {
        // True only once a blessing id is written, so stacks with no tag and unassigned stacks
        // both give false.
        CompoundTag tag = stack.m_41783_();
        return tag != null && tag.m_128441_(TAG_BLESSING_EFFECT);
    }

    @Override
    public int m_8105_(ItemStack stack) {
        // The finish handler runs only after the player holds use for these 40 ticks.
        return USE_DURATION;
    }

    @Override
    public UseAnim m_6164_(ItemStack stack) {
        return UseAnim.BRUSH;
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level world, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);

        // Only the server assigns effects and reports; the client checks the ash too, and
        // otherwise falls through to start the use animation so it stays in sync.
        if (!world.f_46443_) {
            // Only allow starting a reroll if it currently has a blessing AND the player has enough ash.
            ensureAssignedEffect(stack, world.f_46441_);
            // ensureAssignedEffect has just run, so this only triggers when no effect could be
            // stored or read back from the stored id.
            if (getStoredEffect(stack) == null) {
                player.m_5661_(Component.m_237113_("The chalice has no blessing to reroll.").m_130940_(ChatFormatting.RED), true);
                // Returning here skips the start of the use below, so the hold never begins and no
                // ash is taken.
                return InteractionResultHolder.m_19100_(stack);
            }
            if (!hasNightmareAsh(player, REROLL_ASH_COST)) {
                player.m_5661_(Component.m_237113_("You need 4 Nightmare Ash to reroll the chalice.").m_130940_(ChatFormatting.RED), true);
                return InteractionResultHolder.m_19100_(stack);
            }

            // Minimal feedback on start (climax happens on finish).
            world.m_5594_(null, player.m_20183_(), SoundEvents.f_12288_, SoundSource.PLAYERS, 0.6f, 2.0f);
        } else if (!hasNightmareAsh(player, REROLL_ASH_COST)) {
            // The client refuses on low ash as the server does, so neither side begins the hold
            // alone.
            return InteractionResultHolder.m_19100_(stack);
        }

        // Both sides arrive here only after their checks pass; starting the use leads to the
        // per-tick particle calls and, after 40 ticks, the finish handler.
        player.m_6672_(hand);
        return InteractionResultHolder.m_19096_(stack);
    }

    @Override
    public void m_5929_(Level level, LivingEntity entity, ItemStack stack, int remainingUseTicks) {
        // Particles are drawn only on the client; the server has nothing to do per tick.
        if (!level.f_46443_) {
            return;
        }

        double x = entity.m_20185_();
        // Particles start at the entity's mid-height: its y position plus half its height.
        double y = entity.m_20186_() + entity.m_20206_() / 2.0;
        double z = entity.m_20189_();

        // Each horizontal velocity is (r - 0.5) * 0.2 for a random r; for example r = 0.9 gives
        // 0.08, and r = 0.1 gives -0.08.
        level.m_7106_(ParticleTypes.f_123799_, x, y, z,
                (entity.m_217043_().m_188500_() - 0.5) * 0.2,
                0.08,
                (entity.m_217043_().m_188500_() - 0.5) * 0.2);
        level.m_7106_(ParticleTypes.f_123810_, x, y + 0.15, z,
                (entity.m_217043_().m_188500_() - 0.5) * 0.12,
                0.06,
                (entity.m_217043_().m_188500_() - 0.5) * 0.12);
    }

    @Override
    public ItemStack m_5922_(ItemStack stack, Level world, LivingEntity entity) {
        // Only players can reroll; any other user gets the stack back unchanged.
        if (!(entity instanceof Player player)) {
            return stack;
        }

        // The client only plays local sounds and returns; the stored effect and the ash are
        // changed only in the server branch below.
        if (world.f_46443_) {
            // Client-side finish cue.
            world.m_7785_(player.m_20185_(), player.m_20186_(), player.m_20189_(),
                    SoundEvents.f_11887_, SoundSource.PLAYERS, 1.4f, 0.8f, false);
            world.m_7785_(player.m_20185_(), player.m_20186_(), player.m_20189_(),
                    SoundEvents.f_144243_, SoundSource.PLAYERS, 1.2f, 0.7f, false);
            return stack;
        }

        // Checked again at finish, since the tag and the inventory may have changed during the
        // 40-tick hold.
        ensureAssignedEffect(stack, world.f_46441_);
        MobEffect oldEffect = getStoredEffect(stack);
        if (oldEffect == null) {
            player.m_5661_(Component.m_237113_("The chalice refused to answer.").m_130940_(ChatFormatting.RED), true);
            return stack;
        }

        // Nothing is removed when the player has fewer than 4 ash by now.
        if (!consumeNightmareAsh(player, REROLL_ASH_COST)) {
            player.m_5661_(Component.m_237113_("4 Nightmare Ash were not found.").m_130940_(ChatFormatting.RED), true);
            return stack;
        }

        // The current effect is excluded, so nine of the ten remain as candidates and a reroll
        // never returns the same blessing.
        MobEffect newEffect = getRandomEffectNoRepeat(world.f_46441_, oldEffect);
        if (newEffect == null) {
            player.m_5661_(Component.m_237113_("No alternate blessing could be found.").m_130940_(ChatFormatting.RED), true);
            return stack;
        }

        setStoredEffect(stack, newEffect);
        // Flag the particle burst that the client renders in the inventory tick.
        stack.m_41784_().m_128379_(TAG_BURST_PARTICLE, true);

        // Builds the same name-plus-numeral text as the tooltip, then colours it with a formatting
        // taken from the effect.
        MutableComponent effectName = Component.m_237115_(newEffect.m_19481_())
                .m_7220_(getBlessingLevelText(newEffect));
        world.m_5594_(null, player.m_20183_(), SoundEvents.f_11887_, SoundSource.PLAYERS, 1.0f, 0.8f);
        world.m_5594_(null, player.m_20183_(), SoundEvents.f_12521_, SoundSource.PLAYERS, 0.7f, 1.6f);

        player.m_5661_(Component.m_237113_("The chalice twists into... ")
                .m_130940_(ChatFormatting.DARK_PURPLE)
                .m_7220_(effectName.m_130940_(newEffect.m_19483_().m_19497_())), true);

        // Short cooldown so the chalice can't be used again right after finishing.
        player.m_36335_().m_41524_(this, 20);

        // The chalice itself is returned as-is; finishing never uses it up.
        return stack;
    }

    @Override
    public void m_6883_(ItemStack stack, Level world, Entity entity, int slot, boolean selected) {
        // Holders that are not players only get the base behaviour.
        if (entity instanceof Player player) {
            if (!world.f_46443_) {
                // A chalice carried by a player gets its first blessing on its first server tick
                // here, whatever way the stack was obtained.
                ensureAssignedEffect(stack, world.f_46441_);
                // By the end of the reroll's cooldown the client has had the flag, so a later
                // resync of the stack does not play the burst again.
                if (!player.m_36335_().m_41519_(this)) {
                    stack.m_41784_().m_128473_(TAG_BURST_PARTICLE);
                }
            } else if (stack.m_41782_() && stack.m_41783_().m_128471_(TAG_BURST_PARTICLE)) {
                // Reroll burst: scattered particles around the player.
                for (int i = 0; i < 24; i++) {
                    // Horizontal offsets are (r - 0.5) * 1.7, so particles land up to 0.85 blocks
                    // from the player on each axis.
                    double dx = (world.f_46441_.m_188500_() - 0.5) * 1.7;
                    double dz = (world.f_46441_.m_188500_() - 0.5) * 1.7;
                    world.m_7106_(ParticleTypes.f_123771_,
                            player.m_20185_() + dx,
                            player.m_20186_() + 1.1,
                            player.m_20189_() + dz,
                            (world.f_46441_.m_188500_() - 0.5) * 0.35,
                            (world.f_46441_.m_188500_() - 0.5) * 0.1,
                            (world.f_46441_.m_188500_() - 0.5) * 0.35);
                }

                // Eight more particles of a second type, spread up to 0.75 blocks on each axis and
                // spawned slightly lower, at 1.05 above the feet.
                for (int i = 0; i < 8; i++) {
                    world.m_7106_(ParticleTypes.f_123810_,
                            player.m_20185_() + (world.f_46441_.m_188500_() - 0.5) * 1.5,
                            player.m_20186_() + 1.05,
                            player.m_20189_() + (world.f_46441_.m_188500_() - 0.5) * 1.5,
                            (world.f_46441_.m_188500_() - 0.5) * 0.22,
                            (world.f_46441_.m_188500_() - 0.5) * 0.08,
                            (world.f_46441_.m_188500_() - 0.5) * 0.22);
                }

                // Ring of particles spreading outward from the player.
                for (int i = 0; i < 40; i++) {
                    // Spaces 40 particles evenly around a full circle, each nudged by up to 0.25
                    // radians; for example i = 10 gives 2π·10/40 = π/2 before the nudge.
                    double angle = (Math.PI * 2.0 * i / 40.0) + world.f_46441_.m_188500_() * 0.25;
                    // Outward speed falls between 0.28 and 0.41, so the ring spreads unevenly.
                    double vMag = 0.28 + world.f_46441_.m_188500_() * 0.13;
                    double vx = Math.cos(angle) * vMag + (world.f_46441_.m_188500_() - 0.5) * 0.08;
                    double vz = Math.sin(angle) * vMag + (world.f_46441_.m_188500_() - 0.5) * 0.08;
                    // Upward speed is 0.06 plus up to 0.07 plus up to ±0.01, giving roughly 0.05
                    // to 0.14.
                    double vy = 0.06 + world.f_46441_.m_188500_() * 0.07 + (world.f_46441_.m_188500_() - 0.5) * 0.02;
                    world.m_7106_(ParticleTypes.f_123799_,
                            player.m_20185_(),
                            player.m_20186_() + 1.1,
                            player.m_20189_(),
                            vx,
                            vy,
                            vz);
                }
                // Clearing the client's copy stops the burst from repeating on the next tick; the
                // server clears its own copy once the cooldown ends.
                stack.m_41783_().m_128473_(TAG_BURST_PARTICLE);
            }
            super.m_6883_(stack, world, entity, slot, selected);
            return;
        }
        super.m_6883_(stack, world, entity, slot, selected);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        // The tooltip only reads the stored id and never assigns one, so a stack that has not
        // ticked yet shows the unawakened line.
        MobEffect effect = getStoredEffect(stack);
        if (effect != null) {
            MutableComponent effectName = Component.m_237115_(effect.m_19481_())
                    .m_7220_(getBlessingLevelText(effect));
            tooltip.add(effectName.m_130940_(effect.m_19483_().m_19497_()));
            // The extra hint appears only for the effect that gets amplifier 0.
            if (effect == MobEffects.f_19619_) {
                tooltip.add(Component.m_237113_("While carried, nearby mobs are outlined.").m_130940_(ChatFormatting.AQUA));
            }
        } else {
            tooltip.add(Component.m_237113_("Unawakened Nightmare Blessing").m_130940_(ChatFormatting.DARK_GRAY));
        }
        tooltip.add(Component.m_237113_("While carried, this chalice grants its blessing permanently.").m_130940_(ChatFormatting.GOLD));
        tooltip.add(Component.m_237113_("Multiple chalices do not stack duplicate blessings.").m_130940_(ChatFormatting.GRAY));
        tooltip.add(Component.m_237113_("Hold Right-Click to reroll the blessing.").m_130940_(ChatFormatting.LIGHT_PURPLE));
        tooltip.add(Component.m_237113_("Consumes 4 Nightmare Ash. No repeat on reroll.").m_130940_(ChatFormatting.GRAY));
    }

    /**
     * Lets code holding a plain stack assign a blessing; stacks of any other item are left
     * untouched.
     */
    public static void ensureAssignedEffectStatic(ItemStack stack, RandomSource random) {
        if (stack.m_41720_() instanceof NightmareChaliceItem nightmareChaliceItem) {
            nightmareChaliceItem.ensureAssignedEffect(stack, random);
        }
    }

    @Nullable
    public static MobEffect getStoredEffectStatic(ItemStack stack) {
        // Gives null both for stacks of other items and for chalices without a stored blessing.
        if (stack.m_41720_() instanceof NightmareChaliceItem nightmareChaliceItem) {
            return nightmareChaliceItem.getStoredEffect(stack);
        }
        return null;
    }

    private void ensureAssignedEffect(ItemStack stack, RandomSource random) {
        CompoundTag tag = stack.m_41784_();
        // Any stored id, even one that no longer resolves, counts as assigned, so this never
        // replaces a blessing; only the finish handler changes it.
        if (tag.m_128441_(TAG_BLESSING_EFFECT)) {
            return;
        }

        // A null exclusion leaves all ten effects as candidates.
        MobEffect chosen = getRandomEffectNoRepeat(random, null);
        if (chosen != null) {
            setStoredEffect(stack, chosen);
        }
    }

    @Nullable
    private MobEffect getStoredEffect(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        if (tag == null || !tag.m_128441_(TAG_BLESSING_EFFECT)) {
            return null;
        }

        ResourceLocation effectId = ResourceLocation.m_135820_(tag.m_128461_(TAG_BLESSING_EFFECT));
        // A null parse result is treated the same as no blessing.
        if (effectId == null) {
            return null;
        }

        // The effect comes from the registry lookup, so callers can compare it with == against the
        // effect constants.
        return BuiltInRegistries.f_256974_.m_7745_(effectId);
    }

    private void setStoredEffect(ItemStack stack, MobEffect effect) {
        // If the effect has no registry key, nothing is written and any earlier id stays in place.
        ResourceLocation key = BuiltInRegistries.f_256974_.m_7981_(effect);
        if (key != null) {
            stack.m_41784_().m_128359_(TAG_BLESSING_EFFECT, key.toString());
        }
    }

    @Nullable
    private MobEffect getRandomEffectNoRepeat(RandomSource random, @Nullable MobEffect exclude) {
        // Builds a fresh candidate list on each call; exclusion compares by identity.
        List<MobEffect> candidates = new ArrayList<>();
        for (MobEffect effect : POSSIBLE_EFFECTS) {
            if (effect != exclude) {
                candidates.add(effect);
            }
        }
        if (candidates.isEmpty()) {
            return null;
        }
        // Picks an index below the candidate count, so each remaining effect has the same chance.
        return candidates.get(random.m_188503_(candidates.size()));
    }

    private boolean hasNightmareAsh(Player player, int requiredCount) {
        // Combined count against the requirement; for example 3 ash in one slot and 2 in another
        // gives 5, which meets 4.
        return countNightmareAsh(player) >= requiredCount;
    }

    private int countNightmareAsh(Player player) {
        int total = 0;
        // Scans the main inventory list and then the offhand list; other slots are not counted.
        for (int i = 0; i < player.m_150109_().f_35974_.size(); i++) {
            ItemStack stack = player.m_150109_().f_35974_.get(i);
            if (isNightmareAsh(stack)) {
                // Every matching stack adds its full count.
                total += stack.m_41613_();
            }
        }
        for (int i = 0; i < player.m_150109_().f_35976_.size(); i++) {
            ItemStack stack = player.m_150109_().f_35976_.get(i);
            if (isNightmareAsh(stack)) {
                total += stack.m_41613_();
            }
        }
        return total;
    }

    /**
     * Takes ash from the main inventory first, then the offhand, stopping as soon as requiredCount
     * is met. Returns false, taking nothing, if the total is too small.
     */
    private boolean consumeNightmareAsh(Player player, int requiredCount) {
        // The total is checked before anything is taken, so a short supply never takes part of the
        // ash.
        if (!hasNightmareAsh(player, requiredCount)) {
            return false;
        }
        int remaining = requiredCount;

        for (int i = 0; i < player.m_150109_().f_35974_.size(); i++) {
            ItemStack stack = player.m_150109_().f_35974_.get(i);
            if (!isNightmareAsh(stack)) {
                continue;
            }
            // Takes up to what is still owed from each stack; with stacks of 3 and 2 and 4
            // required, the first loses 3, the second loses 1 and keeps 1.
            int toRemove = Math.min(stack.m_41613_(), remaining);
            stack.m_41774_(toRemove);
            remaining -= toRemove;
            if (remaining <= 0) {
                return true;
            }
        }

        for (int i = 0; i < player.m_150109_().f_35976_.size(); i++) {
            ItemStack stack = player.m_150109_().f_35976_.get(i);
            if (!isNightmareAsh(stack)) {
                continue;
            }
            int toRemove = Math.min(stack.m_41613_(), remaining);
            stack.m_41774_(toRemove);
            remaining -= toRemove;
            if (remaining <= 0) {
                return true;
            }
        }

        return false;
    }

    private boolean isNightmareAsh(ItemStack stack) {
        if (stack.m_41619_()) {
            return false;
        }
        ResourceLocation key = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        // Matches any registered item whose id path is nightmare_ash, whatever its namespace.
        return key != null && key.m_135815_().equals("nightmare_ash");
    }
}
