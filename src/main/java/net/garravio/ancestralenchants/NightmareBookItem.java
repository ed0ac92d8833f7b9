/*
 * Implements a single-item book that stores one enchantment id and level in its tag and lets the
 * holder reroll or seal it by holding a timed use. Starting a use checks the locked flag and, when
 * sneaking, whether an enchantment is already assigned. When the hold finishes, the client plays
 * sounds, and the server either picks a new enchantment from the registry or sets the locked flag.
 * A successful reroll or seal also sets a burst flag and a type in the tag, which the inventory
 * tick later turns into client particles and then clears. The static accessors are public, so
 * other code can read or assign the stored enchantment through the same keys.
 */
package net.garravio.ancestralenchants;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;

import org.jetbrains.annotations.Nullable;

public class NightmareBookItem extends Item {
    /**
     * These are keys in the stack's tag. The enchantment key holds the registry id as a string,
     * which getAssignedEnchantment parses back into a ResourceLocation.
     */
    public static final String NBT_ENCHANT = "StoredEnchantment";
    public static final String NBT_LEVEL = "StoredLevel";
    public static final String NBT_LOCKED = "IsLocked";
    /**
     * These are short-lived keys. The burst flag means particles are still owed, and the type
     * picks the particle set: 1 after a reroll, 2 after a seal.
     */
    private static final String NBT_BURST_PARTICLE = "nightmare_burst_particle";
    private static final String NBT_BURST_TYPE = "nightmare_burst_type";

    /**
     * This is the hold length in ticks returned from m_8105_; at 20 ticks per second it is two
     * seconds.
     */
    private static final int USE_DURATION = 40;

    public NightmareBookItem(Properties pProperties) {
        super(pProperties.m_41487_(1).m_41497_(Rarity.EPIC));
    }

    @Override
    public int getMaxStackSize(ItemStack stack) {
        return 1; // Prevent stacking
    }

    @Override
    public boolean m_5812_(ItemStack stack) {
        // Returns the stored locked flag, which is true only after a seal; a stack without the key
        // reads as false.
        return stack.m_41784_().m_128471_(NBT_LOCKED);
    }

    @Override
    public void m_6883_(ItemStack stack, Level world, Entity entity, int slot, boolean selected) {
        // The server side sets the burst flags when a use finishes, and the first inventory tick
        // on the client turns them into particles; the server's copy drops them once the use's
        // cooldown is over, so a later resync does not play the burst again.
        if (!world.m_5776_()) {
            // On the server, only a player holder whose cooldown on this item has ended clears the
            // flags. While the 20-tick cooldown set when a use finishes is running, the flags stay
            // so the client can still see them. A non-player holder never clears them here.
            if (stack.m_41782_() && entity instanceof Player player && !player.m_36335_().m_41519_(this)) {
                stack.m_41783_().m_128473_(NBT_BURST_PARTICLE);
                stack.m_41783_().m_128473_(NBT_BURST_TYPE);
            }
            return;
        }
        // There is nothing to play unless the burst flag is set. A holder that is not a player
        // just has the flags removed, with no particles.
        if (!stack.m_41782_() || !stack.m_41783_().m_128471_(NBT_BURST_PARTICLE)) return;
        if (!(entity instanceof Player player)) {
            stack.m_41783_().m_128473_(NBT_BURST_PARTICLE);
            stack.m_41783_().m_128473_(NBT_BURST_TYPE);
            return;
        }

        int type = stack.m_41783_().m_128451_(NBT_BURST_TYPE);
        // Type 2 selects the seal particles. Type 1, or a missing key read as 0, selects the
        // reroll particles.
        boolean isSeal = type == 2;

        // Scattered particles around the player
        for (int i = 0; i < 24; i++) {
            // Each offset is (r − 0.5) × 1.7. For example, r = 0.9 places the particle 0.68 blocks
            // out on that axis.
            double dx = (world.f_46441_.m_188500_() - 0.5) * 1.7;
            double dz = (world.f_46441_.m_188500_() - 0.5) * 1.7;
            SimpleParticleType particleType =
                    isSeal ? ParticleTypes.f_123767_ : ParticleTypes.f_123771_;
            world.m_7106_(
                    particleType,
                    player.m_20185_() + dx,
                    player.m_20186_() + 1.1,
                    player.m_20189_() + dz,
                    (world.f_46441_.m_188500_() - 0.5) * 0.35,
                    (world.f_46441_.m_188500_() - 0.5) * 0.1,
                    (world.f_46441_.m_188500_() - 0.5) * 0.35
            );
        }
        // Second, smaller scatter
        for (int i = 0; i < 8; i++) {
            world.m_7106_(
                    ParticleTypes.f_123810_,
                    player.m_20185_() + (world.f_46441_.m_188500_() - 0.5) * 1.5,
                    player.m_20186_() + 1.05,
                    player.m_20189_() + (world.f_46441_.m_188500_() - 0.5) * 1.5,
                    (world.f_46441_.m_188500_() - 0.5) * 0.22,
                    (world.f_46441_.m_188500_() - 0.5) * 0.08,
                    (world.f_46441_.m_188500_() - 0.5) * 0.22
            );
        }
        // Blessing/burst sparkles (outward explosion)
        for(int i = 0; i < 40; i++) {
            // The angles step evenly around the circle, 2π/40 apart for the 40 sparkles, so i = 10
            // starts at π/2. Each angle then gets r × 0.25 radians of jitter so the ring looks
            // uneven.
            double angle = 2 * Math.PI * i / 40.0 + world.f_46441_.m_188500_() * 0.25;
            // Outward speed is 0.28 plus up to r × 0.13. It is split into x and z by the angle and
            // then nudged by a small random term.
            double vMag = 0.28 + world.f_46441_.m_188500_() * 0.13;
            double vx = Math.cos(angle) * vMag + (world.f_46441_.m_188500_() - 0.5) * 0.08;
            double vz = Math.sin(angle) * vMag + (world.f_46441_.m_188500_() - 0.5) * 0.08;
            // Upward speed is 0.06 plus a random share of 0.07, with a ±0.01 wobble, so the
            // sparkles lift slightly as they spread.
            double vy = 0.06 + world.f_46441_.m_188500_() * 0.07 + (world.f_46441_.m_188500_() - 0.5) * 0.02;
            SimpleParticleType sparkleType = isSeal ? ParticleTypes.f_123744_ : ParticleTypes.f_123799_;
            world.m_7106_(
                    sparkleType,
                    player.m_20185_(),
                    player.m_20186_() + 1.1,
                    player.m_20189_(),
                    vx, vy, vz
            );
        }
        // Clear particle marker after first visual
        stack.m_41783_().m_128473_(NBT_BURST_PARTICLE);
        // Removing both keys here stops the next client tick from replaying the burst. The
        // server's copy is cleared separately, in the branch above.
        stack.m_41783_().m_128473_(NBT_BURST_TYPE);
    }

    // --- USAGE PHYSICS ---
    @Override
    public int m_8105_(ItemStack stack) {
        return USE_DURATION;
    }

    @Override
    public UseAnim m_6164_(ItemStack stack) {
        return UseAnim.BRUSH;
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level world, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        CompoundTag tag = stack.m_41784_();

        // LOCKED? Can't use it anymore.
        if (tag.m_128471_(NBT_LOCKED)) {
            if (!world.m_5776_()) {
                player.m_5661_(Component.m_237113_("This book is already sealed.").m_130940_(ChatFormatting.RED), true);
            }
            return InteractionResultHolder.m_19100_(stack);
        }

        // Sneaking means seal, and sealing needs a rolled enchantment. Without this check the hold
        // would run to the end and the server would skip the seal silently.
        if (player.m_6144_() && getAssignedEnchantment(stack) == null) {
            if (!world.m_5776_()) {
                player.m_5661_(Component.m_237113_("No enchantment to seal! Reroll first.").m_130940_(ChatFormatting.RED), true);
            }
            return InteractionResultHolder.m_19100_(stack);
        }

        if (!world.m_5776_()) {
            world.m_5594_(null, player.m_20183_(), SoundEvents.f_12288_, SoundSource.PLAYERS, 0.6F, 2.0f);
        }
        // Starts the timed use; the finish handler runs once the USE_DURATION hold completes.
        player.m_6672_(hand);
        return InteractionResultHolder.m_19096_(stack);
    }

    @Override
    public void m_5929_(Level level, LivingEntity entity, ItemStack stack, int remainingUseTicks) {
        // These particles are client-only. Sneaking swaps in the same particle type used for seal
        // sparkles.
        if (!level.m_5776_()) return;
        // Ambient particles
        double x = entity.m_20185_();
        // Particles start at mid-height of the user and drift upward at 0.1 with a small random
        // sideways push.
        double y = entity.m_20186_() + entity.m_20206_() / 2.0;
        double z = entity.m_20189_();
        SimpleParticleType pType = entity.m_6144_() ? ParticleTypes.f_123744_ : ParticleTypes.f_123785_;
        level.m_7106_(
                pType,
                x, y, z,
                (entity.m_217043_().m_188500_() - 0.5) * 0.2,
                0.1,
                (entity.m_217043_().m_188500_() - 0.5) * 0.2
        );
    }

    @Override
    public ItemStack m_5922_(ItemStack stack, Level world, LivingEntity entity) {
        // A user that is not a player gets the stack back with no change.
        if (!(entity instanceof Player player)) return stack;

        CompoundTag tag = stack.m_41784_();
        // The action is chosen by the sneak state when the hold finishes, not when it started.
        boolean isSneaking = player.m_6144_();

        // --- CLIENT SIDE: Big Trumpet Blast ---
        if (world.m_5776_()) {
            // The same sound is played three times locally at different pitches, layered into one
            // blast. The client returns before any tag change, so all state changes happen on the
            // server.
            for (float pitch : new float[]{0.6f, 1.0f, 0.54f}) {
                world.m_7785_(
                        player.m_20185_(), player.m_20186_(), player.m_20189_(),
                        SoundEvents.f_11887_, SoundSource.PLAYERS, 2.0F, pitch, false
                );
            }
            return stack;
        }

        // --- SERVER SIDE LOGIC ---
        if (isSneaking) {
            // --- SEAL BOOK (Finalize Enchant!) ---
            if (getAssignedEnchantment(stack) != null) {
                // Once this flag is set, later uses are refused and the tooltip switches to the
                // sealed lines.
                tag.m_128379_(NBT_LOCKED, true);
                tag.m_128379_(NBT_BURST_PARTICLE, true);
                tag.m_128405_(NBT_BURST_TYPE, 2); // "Seal" type
                // Seal sound
                world.m_5594_(null, player.m_20183_(), SoundEvents.f_12521_, SoundSource.PLAYERS, 1.0F, 1.2F);
                player.m_5661_(Component.m_237113_("Nightmare Sealed!").m_130940_(ChatFormatting.GOLD), true);
                // This 20-tick cooldown also controls when the server inventory tick is allowed to
                // drop the burst flags.
                player.m_36335_().m_41524_(this, 20);
            }
        } else {
            // --- REROLL ENCHANTMENT (strictly level 1, prevent same ench) ---
            Enchantment currentEnch = getAssignedEnchantment(stack);
            // The current enchantment is excluded so a reroll always changes it when any other
            // candidate exists. If the current one is the only candidate, the list is empty and
            // null comes back.
            Enchantment newEnch = getRandomCrystalEnchantment(world.f_46441_, currentEnch);
            if (newEnch != null) {
                // Every candidate passed the filter requiring m_6586_ to return 1, so the stored
                // level is always 1.
                setAssignedEnchantment(stack, newEnch, newEnch.m_6586_());
                tag.m_128379_(NBT_BURST_PARTICLE, true);
                tag.m_128405_(NBT_BURST_TYPE, 1); // "Burst" type
                world.m_5594_(null, player.m_20183_(), SoundEvents.f_11887_, SoundSource.PLAYERS, 1.0F, 0.8F);

                MutableComponent enchName = Component.m_237115_(newEnch.m_44704_())
                        .m_130946_(" " + toRoman(newEnch.m_6586_()));
                player.m_5661_(Component.m_237113_("The nightmare shifts into... ")
                        .m_130940_(ChatFormatting.DARK_PURPLE)
                        .m_7220_(enchName.m_130940_(ChatFormatting.LIGHT_PURPLE)), true);
            } else {
                player.m_5661_(Component.m_237113_("The void yielded nothing.").m_130940_(ChatFormatting.RED), true);
            }

            // The cooldown applies even when no enchantment was found.
            player.m_36335_().m_41524_(this, 20);
        }

        return stack;
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        CompoundTag tag = stack.m_41784_();
        Enchantment ench = getAssignedEnchantment(stack);
        boolean locked = tag.m_128471_(NBT_LOCKED);

        if(ench != null) {
            ChatFormatting color = locked ? ChatFormatting.GOLD : ChatFormatting.DARK_PURPLE;
            // The numeral shows the stored level. An enchantment with no level key reads as 0,
            // which toRoman prints as "0".
            MutableComponent nameLine = Component.m_237115_(ench.m_44704_()).m_130946_(" " + toRoman(getEnchantmentLevel(stack)));
            tooltip.add(nameLine.m_130940_(color));
            if (locked)
                tooltip.add(Component.m_237113_("Sealed").m_130940_(ChatFormatting.LIGHT_PURPLE));
        } else {
            tooltip.add(Component.m_237113_("Unbound Nightmare").m_130940_(ChatFormatting.DARK_GRAY));
        }

        // Only show controls if it's NOT locked
        if (!locked) {
            tooltip.add(Component.m_237113_("Hold Right-Click to Reroll").m_130940_(ChatFormatting.LIGHT_PURPLE));
            tooltip.add(Component.m_237113_("Sneak + Hold to Seal (Finalize)").m_130940_(ChatFormatting.GOLD));
        } else {
            tooltip.add(Component.m_237113_("The nightmare is set in stone.").m_130940_(ChatFormatting.DARK_GRAY));
        }
    }

    // --- HELPERS ---

    /** Returns a random enchantment whose max level is 1, excluding an optional one. */
    private Enchantment getRandomCrystalEnchantment(RandomSource random, @Nullable Enchantment exclude) {
        // The candidate list is rebuilt on every call by scanning the whole enchantment registry.
        List<Enchantment> candidates = new ArrayList<>();
        for (Enchantment e : ForgeRegistries.ENCHANTMENTS) {
            // Entries for which m_6589_ is true are skipped outright. The rest must pass m_6592_,
            // return 1 from m_6586_ and differ from exclude.
            if(e.m_6589_()) continue;
            if (e.m_6592_() && (e.m_6586_() == 1) && (e != exclude)) {
                candidates.add(e);
            }
        }
        if (candidates.isEmpty()) return null;
        // Picks one candidate using a random index bounded by the list size.
        return candidates.get(random.m_188503_(candidates.size()));
    }

    public static Enchantment getAssignedEnchantment(ItemStack stack) {
        // Returns null when the stack has no tag or the tag lacks the enchantment key.
        if (!stack.m_41782_() || !stack.m_41783_().m_128441_(NBT_ENCHANT)) return null;
        ResourceLocation enchId = new ResourceLocation(stack.m_41783_().m_128461_(NBT_ENCHANT));
        return ForgeRegistries.ENCHANTMENTS.getValue(enchId);
    }

    public static int getEnchantmentLevel(ItemStack stack) {
        // Returns 0 when the stack has no tag. A missing level key also reads as 0.
        return stack.m_41782_() ? stack.m_41783_().m_128451_(NBT_LEVEL) : 0;
    }

    public static void setAssignedEnchantment(ItemStack stack, Enchantment ench, int level) {
        CompoundTag tag = stack.m_41784_();
        // A null enchantment leaves both keys unchanged, although the tag itself is still fetched
        // or created first.
        if (ench != null) {
            tag.m_128359_(NBT_ENCHANT, ForgeRegistries.ENCHANTMENTS.getKey(ench).toString());
            tag.m_128405_(NBT_LEVEL, level);
        }
    }

    private String toRoman(int i) {
        // Only 1 to 10 become numerals; any other value, such as 0 or 12, is printed as plain
        // digits.
        return switch (i) {
            case 1 -> "I"; case 2 -> "II"; case 3 -> "III"; case 4 -> "IV";
            case 5 -> "V"; case 6 -> "VI"; case 7 -> "VII"; case 8 -> "VIII";
            case 9 -> "IX"; case 10 -> "X"; default -> String.valueOf(i);
        };
    }
}
