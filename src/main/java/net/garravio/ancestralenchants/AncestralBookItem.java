/*
 * Implements a single-stack book that is given a random eligible enchantment on its first use and,
 * on later uses, spends quartz, star or crystal items from the player's inventory to raise or
 * unlock that enchantment. All book state lives in the stack's tag: the enchantment id under
 * NBT_ENCHANT, the level under NBT_LEVEL, the lock flag under NBT_LOCKED, plus one-shot particle
 * flags. m_7203_ plays a start sound and begins using the item, m_5929_ emits particles during
 * that use, and m_5922_ does the assignment or the upgrade. An upgrade sets a hone flag that
 * m_6883_ turns into one client particle burst and clears on the server once the cooldown ends.
 * The tooltip and the static helpers read the same tags, so other classes such as the soul fire
 * handler can inspect a book.
 */
package net.garravio.ancestralenchants;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;

public class AncestralBookItem extends Item {

    /**
     * Tag key holding the enchantment's registry id as a string; whether it is present decides
     * between the assignment path and the upgrade path in m_5922_.
     */
    public static final String NBT_ENCHANT = "assigned_enchant";
    /**
     * Tag key for the current level: 0 is stored for single-level enchantments, which start
     * locked, and 1 for all others.
     */
    public static final String NBT_LEVEL = "enchant_level";
    /**
     * Tag key for the lock flag, set at assignment only when the enchantment's max level (m_6586_)
     * is 1.
     */
    public static final String NBT_LOCKED = "locked";

    /**
     * A quartz upgrade costs this plus the current level minus one, so level 1 to 2 costs 3 and
     * level 2 to 3 costs 4.
     */
    public static final int QUARTZ_BASE_COST = 3; // Base cost for quartz upgrades

    /**
     * XP granted on the server when a book first receives its enchantment.
     */
    public static final int UNLOCK_XP_REWARD = 250;
    /**
     * XP granted when a quartz or star upgrade reaches the enchantment's max level; crystal
     * unlocks never grant it.
     */
    public static final int MAXED_XP_REWARD = 500;

    public AncestralBookItem(Properties props) {
        super(props);
    }

    @Override
    public int getMaxStackSize(ItemStack stack) {
        return 1; // Enforce single item stack
    }

    @Override
    public void m_6883_(ItemStack stack, Level world, Entity entity, int slot, boolean active) {
        // Client-only: spawn a single particle cloud at the player's position upon a pending hone
        if (world.f_46443_ && stack.m_41782_() && stack.m_41783_().m_128471_("ancestral_hone_particle")) {
            // Particles spawn only when the holder is a player, but the flag below is cleared for
            // any entity holding the stack.
            if (entity instanceof Player player) {
                for (int i = 0; i < 24; i++) {
                    // Each offset is (r - 0.5) * 1.7, so for a random r in [0, 1) the 24 particles
                    // spread about ±0.85 blocks around the player in x and z.
                    double dx = (world.f_46441_.m_188500_() - 0.5) * 1.7;
                    double dz = (world.f_46441_.m_188500_() - 0.5) * 1.7;
                    world.m_7106_(ParticleTypes.f_123771_,
                        player.m_20185_() + dx,
                        player.m_20186_() + 1.1,
                        player.m_20189_() + dz,
                        (world.f_46441_.m_188500_() - 0.5) * 0.35,
                        (world.f_46441_.m_188500_() - 0.5) * 0.1,
                        (world.f_46441_.m_188500_() - 0.5) * 0.35
                    );
                }
                // Add a second, smaller particle burst
                for (int i = 0; i < 8; i++) {
                    world.m_7106_(ParticleTypes.f_123810_,
                        player.m_20185_() + (world.f_46441_.m_188500_() - 0.5) * 1.5,
                        player.m_20186_() + 1.05,
                        player.m_20189_() + (world.f_46441_.m_188500_() - 0.5) * 1.5,
                        (world.f_46441_.m_188500_() - 0.5) * 0.22,
                        (world.f_46441_.m_188500_() - 0.5) * 0.08,
                        (world.f_46441_.m_188500_() - 0.5) * 0.22
                    );
                }
            }
            // Always clear after spawning, so the effect just happens once.
            stack.m_41783_().m_128473_("ancestral_hone_particle");
        } else if (!world.f_46443_ && stack.m_41782_() && entity instanceof Player player && !player.m_36335_().m_41519_(this)) {
            // The server's copy drops the flag once the hone's cooldown is over, so a later resync
            // of the stack does not play the burst again.
            stack.m_41783_().m_128473_("ancestral_hone_particle");
        }
    }

    @Override
    public int m_8105_(ItemStack stack) {
        return 20; // about 1 second
    }

    @Override
    public UseAnim m_6164_(ItemStack stack) {
        return UseAnim.BRUSH;
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level world, Player player, InteractionHand hand) {
        // Play start sound (server → client)
        if (!world.f_46443_)
            world.m_5594_(null, player.m_20183_(), SoundEvents.f_12288_, SoundSource.PLAYERS, 0.6f, 2.0f);
        // Starts using the item in this hand and returns the held stack wrapped by m_19096_.
        player.m_6672_(hand);
        return InteractionResultHolder.m_19096_(player.m_21120_(hand));
    }

    @Override
    public void m_5929_(Level world, LivingEntity user, ItemStack stack, int count) {
        // Show brushing particles only on the client side
        if (!world.f_46443_) return;

        // At mid-body height, drifting outward on the horizontal plane
        double x = user.m_20185_();
        // Half of m_20206_ is added to the feet position, so a 1.8-tall user gets particles 0.9
        // blocks up.
        double y = user.m_20186_() + user.m_20206_() / 2.0;
        double z = user.m_20189_();

        // One particle per call, with horizontal speed within ±0.1 and a fixed 0.1 upward.
        world.m_7106_(ParticleTypes.f_123785_,
            x, y, z,
            (user.m_217043_().m_188500_() - 0.5) * 0.2, // x
            0.1, // y
            (user.m_217043_().m_188500_() - 0.5) * 0.2  // z
        );
    }

    @Override
    public ItemStack m_5922_(ItemStack stack, Level world, LivingEntity entity) {
        // Non-player users get the stack back untouched, so neither assignment nor upgrade
        // happens.
        if (!(entity instanceof Player player)) return stack;
        // A stack with no tag or no enchantment id takes the assignment path; once the id is
        // written, every later call falls through to the upgrade path below.
        if (!stack.m_41782_() || !stack.m_41783_().m_128441_(NBT_ENCHANT)) {
            Enchantment ench = EnchantmentUtil.getRandomEligibleEnchantment(world.f_46441_);
            stack.m_41784_().m_128359_(NBT_ENCHANT, ForgeRegistries.ENCHANTMENTS.getKey(ench).toString());
            // Single-level enchantments start at 0 and locked, waiting for a crystal unlock; the
            // rest start at level 1.
            int level = (ench.m_6586_() == 1) ? 0 : 1;
            stack.m_41784_().m_128405_(NBT_LEVEL, level);
            if (ench.m_6586_() == 1) {
                stack.m_41784_().m_128379_(NBT_LOCKED, true);
            }
            if (world.f_46443_) {
                // Particle burst
                for (int i = 0; i < 36; ++i) {
                    // 36 evenly spaced angles in 10-degree steps, each particle pushed outward at
                    // 0.62 to 0.73 with a small upward lift.
                    double angle = 2 * Math.PI * i / 36;
                    double magnitude = 0.62 + world.f_46441_.m_188500_() * 0.11;
                    double vx = Math.cos(angle) * magnitude;
                    double vz = Math.sin(angle) * magnitude;
                    double vy = 0.12 + world.f_46441_.m_188500_() * 0.17;
                    world.m_7106_(ParticleTypes.f_123746_,
                        player.m_20185_(), player.m_20186_() + 1.1, player.m_20189_(),
                        vx, vy, vz
                    );
                }
                for (int i = 0; i < 40; ++i) {
                    // The inner ring of 40 particles is slower (0.28 to 0.41) and jittered in both
                    // angle and velocity, so it looks less regular than the outer ring.
                    double angle = 2 * Math.PI * i / 40 + world.f_46441_.m_188500_() * 0.25;
                    double magnitude = 0.28 + world.f_46441_.m_188500_() * 0.13;
                    double vx = Math.cos(angle) * magnitude + (world.f_46441_.m_188500_() - 0.5) * 0.08;
                    double vz = Math.sin(angle) * magnitude + (world.f_46441_.m_188500_() - 0.5) * 0.08;
                    double vy = 0.06 + world.f_46441_.m_188500_() * 0.07 + (world.f_46441_.m_188500_() - 0.5) * 0.02;
                    world.m_7106_(ParticleTypes.f_123767_,
                        player.m_20185_(), player.m_20186_() + 1.1, player.m_20189_(),
                        vx, vy, vz
                    );
                }

                // Assignment sound
                float[] pitches = { 0.6f, 1.0f, 0.54f };
                // The same sound plays three times at pitches 0.6, 1.0 and 0.54, layered at the
                // player's position.
                for (float pitch : pitches) {
                    world.m_7785_(
                        player.m_20185_(), player.m_20186_(), player.m_20189_(),
                        SoundEvents.f_11887_, SoundSource.PLAYERS,
                        2.0f, pitch, false
                    );
                }
            }
            // XP and cooldown logic server-side
            if (!world.f_46443_) {
                player.m_6756_(UNLOCK_XP_REWARD);
                stack.m_41784_().m_128379_("ancestral_assign_particle", true);
                // Both assignment and upgrade put this item on a 20-tick cooldown, which m_6883_
                // checks on the server before clearing the hone flag.
                player.m_36335_().m_41524_(this, 20);
            }
            return stack;
        }
        Enchantment ench = getAssignedEnchantment(stack);
        // If the stored id gives no enchantment from the helper, the use does nothing.
        if (ench == null) return stack;
        int current = getEnchantmentLevel(stack);
        int max = ench.m_6586_();
        boolean locked = stack.m_41784_().m_128471_(NBT_LOCKED);
        // The upgrade type decides which item is consumed and how the cost is computed.
        var type = EnchantmentUtil.getUpgradeType(ench);

        // Determine item and cost
        Item requiredItem = Moditems.ANCESTRAL_QUARTZ.get();
        if (type == EnchantmentUtil.EnchantUpgradeType.STAR) requiredItem = Moditems.ANCESTRAL_STAR.get();
        else if (type == EnchantmentUtil.EnchantUpgradeType.CRYSTAL) requiredItem = Moditems.ANCESTRAL_CRYSTAL.get();

        int cost = 0;
        boolean canUpgrade = false;
        boolean isMaxed = false;
        // Crystal books have only two states: a locked book costs one crystal to unlock, and an
        // unlocked one counts as maxed.
        if (type == EnchantmentUtil.EnchantUpgradeType.CRYSTAL) {
             // For crystals, we need exactly 1 per unlock
            if (locked) {
                cost = 1;
                canUpgrade = player.m_150109_().m_18947_(requiredItem) >= cost;
            } else {
                isMaxed = true; // Already unlocked
            }
        } else {
            isMaxed = current >= max;
            if (!isMaxed) {
                // For quartz at level 2 the cost is 3 + (2 - 1) = 4; star costs come from
                // EnchantmentUtil for the target level current + 1.
                cost = (type == EnchantmentUtil.EnchantUpgradeType.QUARTZ)
                        ? QUARTZ_BASE_COST + (current - 1)
                        : EnchantmentUtil.getUpgradeCost(type, current + 1);
                // The upgrade is allowed only when the inventory total of the required item, as
                // m_18947_ reports it, is at least the cost.
                canUpgrade = player.m_150109_().m_18947_(requiredItem) >= cost;
            }
        }

        if (canUpgrade && !isMaxed) {
            // Takes the cost from slots in index order, draining each matching stack before moving
            // on; with cost 4 and stacks of 3 then 5, it takes 3 from the first and 1 from the
            // second.
            int remaining = cost;
            for (int i = 0; i < player.m_150109_().m_6643_(); ++i) {
                ItemStack invStack = player.m_150109_().m_8020_(i);
                if (!invStack.m_41619_() && invStack.m_150930_(requiredItem)) {
                    int toRemove = Math.min(invStack.m_41613_(), remaining);
                    invStack.m_41774_(toRemove);
                    remaining -= toRemove;
                    if (remaining <= 0) break;
                }
            }
            // This flag makes the client tick handler in inventoryTick show a single burst of
            // particles and then clear it; the server's copy drops it once the cooldown below is
            // over.
            stack.m_41784_().m_128379_("ancestral_hone_particle", true);
            // Play sound
            world.m_5594_(null, player.m_20183_(), SoundEvents.f_11739_, SoundSource.PLAYERS, 2.0f, 1.34f);
            // A second sound is layered over the first at normal pitch.
            world.m_5594_(null, player.m_20183_(), SoundEvents.f_11889_, SoundSource.PLAYERS, 2.0f, 1.0f);
            // Set cooldown for 1 second
            player.m_36335_().m_41524_(this, 20); // 20 ticks = 1 second
            int newLevel;
            // === NBT CRYSTAL UPDATE ===
            if (type == EnchantmentUtil.EnchantUpgradeType.CRYSTAL) {
                // Remove locked, set level to 1
                stack.m_41784_().m_128379_(NBT_LOCKED, false);
                // Unlocking clears the lock and moves the level from the locked 0 to 1.
                newLevel = 1;
                stack.m_41784_().m_128405_(NBT_LEVEL, newLevel);
            } else {
                // Upgrade level
                newLevel = current + 1;
                stack.m_41784_().m_128405_(NBT_LEVEL, newLevel);
            }
            // Max-level XP is granted on the server only, when a quartz or star upgrade brings the
            // level to max or above.
            if (!world.f_46443_ && type != EnchantmentUtil.EnchantUpgradeType.CRYSTAL && newLevel >= max) {
                player.m_6756_(MAXED_XP_REWARD);
            }
            return stack;
        }
        // When items are short or the book is already maxed, nothing is consumed and the stack
        // comes back unchanged.
        return stack;
    }

    @Override
    public void m_7373_(ItemStack stack, Level world, List<Component> tooltip, TooltipFlag flag) {
        Enchantment ench = getAssignedEnchantment(stack);
        int level = getEnchantmentLevel(stack);
        // An unassigned book shows only a hint line.
        if (ench == null) {
            tooltip.add(Component.m_237113_("Unravel its secrets to inscribe an enchantment").m_130940_(ChatFormatting.GRAY));
            return;
        }
        boolean locked = stack.m_41784_().m_128471_(NBT_LOCKED);
        // Display line
        if (!locked) {
            // Unlocked books show the enchantment name with a numeral, e.g. level 3 as "III".
            tooltip.add(Component.m_237115_(ench.m_44704_()).m_130946_(" " + toRoman(level)));
        } else {
            // Locked books show the name followed by "Locked", all in dark gray.
            tooltip.add(
            Component.m_237115_(ench.m_44704_())
                .m_130946_(" ")
                .m_7220_(Component.m_237113_("Locked"))
                .m_130940_(ChatFormatting.DARK_GRAY)
            );
        }

        // Get upgrade type/cost
        var type = EnchantmentUtil.getUpgradeType(ench);

        // Crystal handling
        if (type == EnchantmentUtil.EnchantUpgradeType.CRYSTAL && locked) {
            tooltip.add(Component.m_237113_("Incant 1 Ancestral Rite Crystal to Unlock this Enchantment").m_130940_(ChatFormatting.GRAY));
        } else if (ench.m_6586_() > 1 && level < ench.m_6586_()) {
            // Uses the same cost formula as m_5922_; any type other than quartz is labelled as
            // stars in the text.
            int nextCost = (type == EnchantmentUtil.EnchantUpgradeType.QUARTZ)
                    ? QUARTZ_BASE_COST + (level - 1)
                    : EnchantmentUtil.getUpgradeCost(type, level + 1);
            String costItem = (type == EnchantmentUtil.EnchantUpgradeType.QUARTZ) ? "Ancestral Quartz" : "Ancestral Stars";
            tooltip.add(Component.m_237113_("Incant " + nextCost + " " + costItem + " to Hone Enchantment").m_130940_(ChatFormatting.GRAY));
        } else if (level >= ench.m_6586_()) {
            tooltip.add(Component.m_237113_("This enchantment has been honed to perfection!").m_130940_(ChatFormatting.LIGHT_PURPLE));
        }

    }

    @Override
    public boolean m_5812_(ItemStack stack) {
        return true; // Always show enchant glint
    }

    // Helper
    public static Enchantment getAssignedEnchantment(ItemStack stack) {
        // Parses the stored id string as a ResourceLocation and looks it up in the Forge
        // enchantment registry; returns null when there is no tag or no id key.
        if (stack.m_41782_() && stack.m_41783_().m_128441_(NBT_ENCHANT)) {
            ResourceLocation enchId = new ResourceLocation(stack.m_41783_().m_128461_(NBT_ENCHANT));
            return ForgeRegistries.ENCHANTMENTS.getValue(enchId);
        }
        return null;
    }
    public static int getEnchantmentLevel(ItemStack stack) {
        // A stack with no tag reports level 0.
        return stack.m_41782_() ? stack.m_41783_().m_128451_(NBT_LEVEL) : 0;
    }
    public static boolean isLocked(ItemStack stack) {
        // A stack with no tag counts as unlocked.
        return stack.m_41782_() && stack.m_41783_().m_128471_(NBT_LOCKED);
    }
    /**
     * Levels 1 to 10 become Roman numerals; anything else, including 0 or 11, is printed as a
     * plain number.
     */
    private String toRoman(int i) {
        // Simple roman converter
        return switch(i) {
            case 1 -> "I"; case 2 -> "II"; case 3 -> "III"; case 4 -> "IV"; case 5 -> "V";
            case 6 -> "VI"; case 7 -> "VII"; case 8 -> "VIII"; case 9 -> "IX"; case 10 -> "X";
            default -> String.valueOf(i);
        };
    }
}
