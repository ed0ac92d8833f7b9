/*
 * Implements a book that draws a random enchantment from EnchantmentUtil's eligible list in
 * exchange for Ancestral Quartz, can be bound with a shift-use, and once bound spends Quartz or
 * Stars to raise its stored level. All state lives in the stack's NBT: the assigned id and level,
 * the history list of granted ids, and the spent, bound and locked flags. The use-finish handler
 * m_5922_ acts only on the server and routes each use to binding, honing or a cycle, while the
 * tooltip reads the same tags to show the next action and its price. A one-shot effects flag,
 * written by a successful cycle or hone, reaches the client in the synced tag, where m_6883_ plays
 * the burst; the server drops the flag once the 20-tick cooldown ends.
 */
package net.garravio.ancestralenchants.flames;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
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
import net.garravio.ancestralenchants.EnchantmentUtil;
import net.garravio.ancestralenchants.Moditems;

public class SpiritBookItem extends Item {
    /**
     * Holds the registry key string of the current enchantment, for example a namespaced id;
     * getAssignedEnchantment turns it back into an Enchantment.
     */
    private static final String NBT_ENCHANT = "assigned_enchant";
    /**
     * Stored level of the assigned enchantment; a cycle resets it to 1 and each successful hone
     * adds 1.
     */
    private static final String NBT_LEVEL = "enchant_level";
    /**
     * Only read for CRYSTAL-type enchantments; a cycle removes it, and a crystal unlock writes it
     * as false.
     */
    private static final String NBT_LOCKED = "locked";
    // Full history of enchantments granted so far. Cycling never re-rolls an enchantment already here.
    private static final String NBT_USED = "spirit_used_enchants";
    // Set once the entire pool has been exhausted; the book can no longer cycle.
    private static final String NBT_SPENT = "spirit_spent";
    // Set by shift-use once an enchantment is assigned; the enchantment is bound to the book forever
    // and further uses hone its level instead of cycling.
    private static final String NBT_BOUND = "spirit_bound";
    /**
     * One-shot effects flag shared by both sides: the server sets it on a successful cycle, hone
     * or crystal unlock, and m_6883_ clears it on the client after playing the effects.
     */
    private static final String TAG_CYCLE_FX = "spirit_cycle_particle";
    // Ancestral Quartz consumed per cycle.
    public static final int CYCLE_COST = 4;
    /**
     * First term of the Quartz honing price, which is base + (current - 1): going from level 1 to
     * 2 costs 3, and going from 3 to 4 costs 5.
     */
    public static final int HONE_QUARTZ_BASE_COST = 3;
    /**
     * Applied only after a successful cycle or hone; m_6883_ on the server also keeps the effects
     * flag until this cooldown has passed.
     */
    public static final int USE_COOLDOWN_TICKS = 20;
    public static final boolean CYCLE_AT_MAX_LEVEL = false;

    public SpiritBookItem(Properties properties) {
        super(properties);
    }

    @Override
    public int getMaxStackSize(ItemStack stack) {
        return 1;
    }

    @Override
    public boolean m_5812_(ItemStack stack) {
        return true;
    }

    @Override
    public int m_8105_(ItemStack stack) {
        return 20;
    }

    /**
     * "Communing with the spirits": hold right-click to play the brushing animation, and when the use
     * finishes the book cycles, binds or hones its enchantment.
     */
    @Override
    public UseAnim m_6164_(ItemStack stack) {
        return UseAnim.BRUSH;
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level world, Player player, InteractionHand hand) {
        if (!world.f_46443_) {
            // The sound is played only when f_46443_ is false, the same test the finish handler
            // treats as the server side, so it is issued once per press and not on both sides.
            world.m_5594_(null, player.m_20183_(), net.minecraft.sounds.SoundEvents.f_12288_, net.minecraft.sounds.SoundSource.PLAYERS, 0.6F, 2.0F);
        }
        player.m_6672_(hand);
        return InteractionResultHolder.m_19096_(player.m_21120_(hand));
    }

    /** Client-side only: spawns a particle at chest level each tick while the book is being used. */
    @Override
    public void m_5929_(Level level, LivingEntity entity, ItemStack stack, int remainingUseTicks) {
        if (!level.f_46443_) {
            return;
        }

        double originX = entity.m_20185_();
        // Half the entity's height above its feet; for an entity 1.8 tall, the particle starts 0.9
        // up.
        double originY = entity.m_20186_() + entity.m_20206_() / 2.0; // chest level
        double originZ = entity.m_20189_();
        // Horizontal velocity is (draw - 0.5) * 0.2, so a draw of 0.75 gives 0.05 and a draw of
        // 0.25 gives -0.05; vertical velocity is a fixed 0.1.
        level.m_7106_(net.minecraft.core.particles.ParticleTypes.f_123785_,
                originX, originY, originZ,
                (entity.m_217043_().m_188500_() - 0.5) * 0.2, 0.1, (entity.m_217043_().m_188500_() - 0.5) * 0.2);
    }

    @Override
    public ItemStack m_5922_(ItemStack stack, Level world, LivingEntity entity) {
        if (!(entity instanceof Player player)) {
            return stack;
        }
    
        // Everything below runs on the server only.
        if (world.f_46443_) {
            return stack; 
        }

        // Shift-use is checked first, so a shift-use never cycles or hones, even on a spent or
        // bound book.
        if (player.m_6144_()) {
            CompoundTag tag = stack.m_41784_();
            // Binding is one-way: nothing in this class removes NBT_BOUND once it is set.
            if (tag.m_128471_(NBT_BOUND)) {
                player.m_5661_(Component.m_237113_("The spirits are already bound to this book.")
                        .m_130940_(ChatFormatting.DARK_GRAY), true);
                return stack;
            }
            // Binding needs a prior cycle; otherwise bindEnchantment would look up a missing
            // enchantment.
            if (getAssignedEnchantment(stack) == null) {
                player.m_5661_(Component.m_237113_("No enchantment to bind yet - commune with the spirits first.")
                        .m_130940_(ChatFormatting.GRAY), true);
                return stack;
            }
            bindEnchantment(stack, world, player);
            return stack;
        }

        CompoundTag tag = stack.m_41784_();
        // Bound is checked before spent, so a bound book whose pool ran out can still be honed.
        if (tag.m_128471_(NBT_BOUND)) {
            hone(stack, world, player);
            return stack;
        }
        if (tag.m_128471_(NBT_SPENT)) {
            player.m_5661_(Component.m_237113_("The spirits within are spent - every enchantment has already graced this book.")
                    .m_130940_(ChatFormatting.DARK_GRAY), true);
            return stack;
        }

        Item quartz = Moditems.ANCESTRAL_QUARTZ.get();
        // Affordability is checked against the whole inventory before anything is consumed, which
        // lets consumeItems take the full amount.
        if (player.m_150109_().m_18947_(quartz) < CYCLE_COST) {
            player.m_5661_(Component.m_237113_("The spirits demand " + CYCLE_COST + " Ancestral Quartz.")
                    .m_130940_(ChatFormatting.GRAY), true);
            world.m_5594_(null, player.m_20183_(), net.minecraft.sounds.SoundEvents.f_11937_,
                    net.minecraft.sounds.SoundSource.PLAYERS, 0.7F, 0.5F);
            return stack;
        }

        // Only enchantments never granted before are eligible.
        List<Enchantment> pool = remainingPool(stack);
        // When the player can pay but nothing is left, the book is marked spent without taking any
        // Quartz; a player short of Quartz gets the price message instead, even on an exhausted
        // book.
        if (pool.isEmpty()) {
            tag.m_128379_(NBT_SPENT, true);
            player.m_5661_(Component.m_237113_("The spirits within are spent - every enchantment has already graced this book.")
                    .m_130940_(ChatFormatting.DARK_GRAY), true);
            return stack;
        }
        // Picks one pool entry with an index drawn from the world's random source, so every unseen
        // enchantment has the same chance.
        Enchantment next = pool.get(world.f_46441_.m_188503_(pool.size()));

        // Payment happens only after a pick is certain, so a failed cycle never costs Quartz.
        consumeItems(player, quartz, CYCLE_COST);

        String enchId = ForgeRegistries.ENCHANTMENTS.getKey(next).toString();
        tag.m_128359_(NBT_ENCHANT, enchId);
        tag.m_128405_(NBT_LEVEL, 1);
        // A new roll clears any leftover lock state, so a fresh CRYSTAL roll starts unlocked at
        // level 1.
        tag.m_128473_(NBT_LOCKED);
        // 9 = list tag, 8 = string tag
        ListTag used = tag.m_128425_(NBT_USED, 9)
                ? tag.m_128437_(NBT_USED, 8) : new ListTag();
        // The new id goes into the history list, so later cycles and remainingPool exclude it even
        // after NBT_ENCHANT is overwritten.
        used.add(StringTag.m_129297_(enchId));
        tag.m_128365_(NBT_USED, used);
        // Re-checking right after the grant marks the book spent as soon as the last unseen
        // enchantment is given, so the tooltip says so before the next use.
        if (remainingPool(stack).isEmpty()) {
            tag.m_128379_(NBT_SPENT, true);
        }

        // This flag is only a one-shot signal: the client sees it in the synced tag, plays the
        // burst once, then clears it; the server's copy drops it once the cooldown is over.
        tag.m_128379_(TAG_CYCLE_FX, true);
        world.m_5594_(null, player.m_20183_(), net.minecraft.sounds.SoundEvents.f_11739_,
                net.minecraft.sounds.SoundSource.PLAYERS, 2.0f, 1.34f);
        world.m_5594_(null, player.m_20183_(), net.minecraft.sounds.SoundEvents.f_11889_,
                net.minecraft.sounds.SoundSource.PLAYERS, 2.0f, 1.0f);

        // The cooldown is set only on a successful cycle; the failure paths above return early
        // without it.
        player.m_36335_().m_41524_(this, USE_COOLDOWN_TICKS);
        return stack;
    }

    /**
     * Callers must first check that an enchantment is assigned, because ench is dereferenced
     * without a null check; m_5922_ does this check before calling.
     */
    private static void bindEnchantment(ItemStack stack, Level world, Player player) {
        stack.m_41784_().m_128379_(NBT_BOUND, true);
        Enchantment ench = getAssignedEnchantment(stack);
        player.m_5661_(Component.m_237113_("The spirits are bound! ")
                .m_7220_(Component.m_237115_(ench.m_44704_()))
                .m_130940_(ChatFormatting.DARK_PURPLE), true);
        // A ring of particles around the player, then a burst at its centre and the chimes.
        if (world instanceof ServerLevel server) {
            // Twenty-four points are spaced 15 degrees apart on a circle of radius 1.4 at height
            // +1.1; for example, i = 6 gives an angle of pi/2, which puts the particle 1.4 along
            // +z.
            for (int i = 0; i < 24; i++) {
                double angle = (Math.PI * 2 * i) / 24.0;
                server.m_8767_(net.minecraft.core.particles.ParticleTypes.f_123746_,
                        player.m_20185_() + Math.cos(angle) * 1.4, player.m_20186_() + 1.1,
                        player.m_20189_() + Math.sin(angle) * 1.4, 1, 0, 0, 0, 0.0);
            }
            server.m_8767_(net.minecraft.core.particles.ParticleTypes.f_123810_,
                    player.m_20185_(), player.m_20186_() + 1.1, player.m_20189_(),
                    12, 0.4, 0.5, 0.4, 0.02);
        }
        world.m_5594_(null, player.m_20183_(), net.minecraft.sounds.SoundEvents.f_215762_,
                net.minecraft.sounds.SoundSource.PLAYERS, 1.2f, 1.0f);
        world.m_5594_(null, player.m_20183_(), net.minecraft.sounds.SoundEvents.f_11887_,
                net.minecraft.sounds.SoundSource.PLAYERS, 2.0f, 0.6f);
    }

    /**
     * Once bound, using the book spends resources to raise the enchantment level, or unlocks a crystal
     * enchant without requiring the crystal rite.
     */
    private void hone(ItemStack stack, Level world, Player player) {
        // A missing enchantment ends the hone quietly, with no message and no cooldown.
        Enchantment ench = getAssignedEnchantment(stack);
        if (ench == null) {
            return;
        }
        CompoundTag tag = stack.m_41784_();
        int current = getEnchantmentLevel(stack);
        int max = ench.m_6586_();
        EnchantmentUtil.EnchantUpgradeType type = EnchantmentUtil.getUpgradeType(ench);

        // CRYSTAL enchantments skip the level ladder: the only hone they get is a free unlock to
        // level 1, with no resource check or consumption.
        if (type == EnchantmentUtil.EnchantUpgradeType.CRYSTAL) {
            // Locked or at level 0 - unlock at level 1 without the rite. Otherwise honing is simply done.
            if (!tag.m_128471_(NBT_LOCKED) && current >= 1) {
                player.m_5661_(Component.m_237113_("This enchantment is already fully inscribed.")
                        .m_130940_(ChatFormatting.DARK_GRAY), true);
                return;
            }
            tag.m_128379_(NBT_LOCKED, false);
            tag.m_128405_(NBT_LEVEL, 1);
            tag.m_128379_(TAG_CYCLE_FX, true);
            world.m_5594_(null, player.m_20183_(), net.minecraft.sounds.SoundEvents.f_11739_,
                    net.minecraft.sounds.SoundSource.PLAYERS, 2.0f, 1.34f);
            player.m_36335_().m_41524_(this, USE_COOLDOWN_TICKS);
            return;
        }

        // The cap is the enchantment's own maximum from m_6586_; at the cap, no resources are
        // touched and no cooldown is set.
        if (current >= max) {
            player.m_5661_(Component.m_237113_("This enchantment has been honed to perfection!")
                    .m_130940_(ChatFormatting.LIGHT_PURPLE), true);
            return;
        }

        // Only the QUARTZ type is paid in Quartz; every other non-CRYSTAL type is paid in
        // Ancestral Stars.
        Item required = type == EnchantmentUtil.EnchantUpgradeType.QUARTZ
                ? Moditems.ANCESTRAL_QUARTZ.get()
                : Moditems.ANCESTRAL_STAR.get();
        // Quartz upgrades start at 3 (for level 1->2) and rise by 1 each level.
        int cost = type == EnchantmentUtil.EnchantUpgradeType.QUARTZ
                ? HONE_QUARTZ_BASE_COST + (current - 1)
                : EnchantmentUtil.getUpgradeCost(type, current + 1);
        if (player.m_150109_().m_18947_(required) < cost) {
            String name = type == EnchantmentUtil.EnchantUpgradeType.QUARTZ
                    ? "Ancestral Quartz" : "Ancestral Stars";
            player.m_5661_(Component.m_237113_("The spirits demand " + cost + " " + name + " to hone this enchantment.")
                    .m_130940_(ChatFormatting.GRAY), true);
            return;
        }

        consumeItems(player, required, cost);
        // The level is written only after payment, and at most one level is gained per use.
        tag.m_128405_(NBT_LEVEL, current + 1);

        tag.m_128379_(TAG_CYCLE_FX, true);
        world.m_5594_(null, player.m_20183_(), net.minecraft.sounds.SoundEvents.f_11739_,
                net.minecraft.sounds.SoundSource.PLAYERS, 2.0f, 1.34f);
        world.m_5594_(null, player.m_20183_(), net.minecraft.sounds.SoundEvents.f_11889_,
                net.minecraft.sounds.SoundSource.PLAYERS, 2.0f, 1.0f);

        player.m_36335_().m_41524_(this, USE_COOLDOWN_TICKS);
    }

    /**
     * Walks the inventory slots in order, shrinking each matching stack by whatever is still owed;
     * asking for 4 with stacks of 3 and 5 takes 3 from the first and 1 from the second. If the
     * inventory holds fewer, the loop simply ends with some amount unpaid, so callers check the
     * count first.
     */
    private static void consumeItems(Player player, Item item, int amount) {
        int remaining = amount;
        for (int i = 0; i < player.m_150109_().m_6643_() && remaining > 0; i++) {
            ItemStack invStack = player.m_150109_().m_8020_(i);
            if (!invStack.m_41619_() && invStack.m_150930_(item)) {
                int toRemove = Math.min(invStack.m_41613_(), remaining);
                invStack.m_41774_(toRemove);
                remaining -= toRemove;
            }
        }
    }

    /** Eligible enchantments this book has never granted before - cycling draws from these only. */
    private static List<Enchantment> remainingPool(ItemStack stack) {
        // This set includes the current roll, so even an id that never made it into the history
        // list is excluded.
        Set<String> used = getUsedEnchantments(stack);
        List<Enchantment> pool = new ArrayList<>();
        // Builds a fresh list on every call, in the order of EnchantmentUtil's eligible list,
        // comparing each entry by its registry key string.
        for (Enchantment ench : EnchantmentUtil.getEligibleEnchantments()) {
            if (!used.contains(ForgeRegistries.ENCHANTMENTS.getKey(ench).toString())) {
                pool.add(ench);
            }
        }
        return pool;
    }

    private static Set<String> getUsedEnchantments(ItemStack stack) {
        Set<String> used = new HashSet<>();
        // With no tag at all, the empty set is returned, so every eligible enchantment counts as
        // unseen.
        if (stack.m_41782_()) {
            CompoundTag tag = stack.m_41783_();
            if (tag.m_128425_(NBT_USED, 9)) {
                ListTag list = tag.m_128437_(NBT_USED, 8);
                for (int i = 0; i < list.size(); i++) {
                    used.add(list.m_128778_(i));
                }
            }
            // Include the current roll as well
            if (tag.m_128441_(NBT_ENCHANT)) {
                used.add(tag.m_128461_(NBT_ENCHANT));
            }
        }
        return used;
    }

    private static Enchantment getAssignedEnchantment(ItemStack stack) {
        // Returns null when the stack has no tag or no NBT_ENCHANT key; callers branch on that
        // null.
        if (stack.m_41782_() && stack.m_41783_().m_128441_(NBT_ENCHANT)) {
            ResourceLocation enchId = new ResourceLocation(stack.m_41783_().m_128461_(NBT_ENCHANT));
            return ForgeRegistries.ENCHANTMENTS.getValue(enchId);
        }
        return null;
    }

    private static int getEnchantmentLevel(ItemStack stack) {
        // A stack without a tag reports level 0.
        return stack.m_41782_() ? stack.m_41783_().m_128451_(NBT_LEVEL) : 0;
    }

    @Override
    public void m_6883_(ItemStack stack, Level world, Entity entity, int slot, boolean selected) {
        // The server's copy drops the flag once the use's cooldown is over, so a later resync of
        // the stack does not play the burst again.
        if (!world.f_46443_ && stack.m_41782_() && entity instanceof Player player && !player.m_36335_().m_41519_(this)) {
            stack.m_41783_().m_128473_(TAG_CYCLE_FX);
        }
        // The effects run only where f_46443_ is true, the client side, and only while the flag
        // from the synced tag is present.
        if (!world.f_46443_ || !stack.m_41782_() || !stack.m_41783_().m_128471_(TAG_CYCLE_FX)) {
            return;
        }
    
        if (entity instanceof Player player) {
            // Swirling particles around the player
            for (int i = 0; i < 24; i++) {
                // Offsets are (draw - 0.5) * 1.7, so particles start within 0.85 of the player on
                // each horizontal axis.
                double dx = (world.f_46441_.m_188500_() - 0.5) * 1.7;
                double dz = (world.f_46441_.m_188500_() - 0.5) * 1.7;
                world.m_7106_(net.minecraft.core.particles.ParticleTypes.f_123771_,
                        player.m_20185_() + dx, player.m_20186_() + 1.1, player.m_20189_() + dz,
                        (world.f_46441_.m_188500_() - 0.5) * 0.35,
                        (world.f_46441_.m_188500_() - 0.5) * 0.1,
                        (world.f_46441_.m_188500_() - 0.5) * 0.35);
            }
    
            // Spirit wisps
            for (int i = 0; i < 8; i++) {
                world.m_7106_(net.minecraft.core.particles.ParticleTypes.f_123810_,
                        player.m_20185_() + (world.f_46441_.m_188500_() - 0.5) * 1.5,
                        player.m_20186_() + 1.05,
                        player.m_20189_() + (world.f_46441_.m_188500_() - 0.5) * 1.5,
                        (world.f_46441_.m_188500_() - 0.5) * 0.22,
                        (world.f_46441_.m_188500_() - 0.5) * 0.08,
                        (world.f_46441_.m_188500_() - 0.5) * 0.22);
            }
    
            // Ring of particles bursting outward and upward
            for (int i = 0; i < 36; i++) {
                // The ring has 36 rays, 10 degrees apart, all starting at the player's chest
                // height of +1.1; horizontal speed is 0.62 plus up to 0.11 times a random draw.
                double angle = (Math.PI * 2 * i) / 36.0;
                double vMag = 0.62 + world.f_46441_.m_188500_() * 0.11;
                double vy = 0.12 + world.f_46441_.m_188500_() * 0.17;
                
                world.m_7106_(net.minecraft.core.particles.ParticleTypes.f_123746_,
                        player.m_20185_(), player.m_20186_() + 1.1, player.m_20189_(),
                        Math.cos(angle) * vMag, vy, Math.sin(angle) * vMag);
            }
    
            // Rising spiral embers
            for (int i = 0; i < 40; i++) {
                // The 40 embers are spaced 9 degrees apart, and each angle gets up to 0.25 radians
                // of jitter from the random draw; velocity on each axis is also nudged by up to
                // +/-0.04.
                double angle = (Math.PI * 2 * i) / 40.0 + (world.f_46441_.m_188500_() * 0.25);
                double vMag = 0.28 + world.f_46441_.m_188500_() * 0.13;
                double vy = 0.06 + world.f_46441_.m_188500_() * 0.07 + (world.f_46441_.m_188500_() - 0.5) * 0.02;
                
                world.m_7106_(net.minecraft.core.particles.ParticleTypes.f_123767_,
                        player.m_20185_(), player.m_20186_() + 1.1, player.m_20189_(),
                        Math.cos(angle) * vMag + (world.f_46441_.m_188500_() - 0.5) * 0.08, vy, 
                        Math.sin(angle) * vMag + (world.f_46441_.m_188500_() - 0.5) * 0.08);
            }
    
            // Spirit chimes
            float[] chimePitches = {0.6f, 1.0f, 0.54f};
            for (float pitch : chimePitches) {
                // The three chimes play one after another at pitches 0.6, 1.0 and 0.54 from the
                // player's position, on the local side only.
                world.m_7785_(player.m_20185_(), player.m_20186_(), player.m_20189_(),
                        net.minecraft.sounds.SoundEvents.f_11887_,
                        net.minecraft.sounds.SoundSource.PLAYERS, 2.0f, pitch, false);
            }
        }
        // The client copy is cleared even when the holder is not a player, so each synced flag
        // plays at most once until the server sends it again.
        stack.m_41783_().m_128473_(TAG_CYCLE_FX);
    }

    @Override
    public void m_7373_(ItemStack stack, Level world, List<Component> tooltip, TooltipFlag flag) {
        // The tooltip has three states: no enchantment yet, bound, or assigned but not bound.
        CompoundTag tag = stack.m_41782_() ? stack.m_41783_() : null;
        Enchantment ench = getAssignedEnchantment(stack);
        if (ench == null) {
            tooltip.add(Component.m_237113_("Incant " + CYCLE_COST + " Ancestral Quartz to cycle an enchantment spiritually")
                    .m_130940_(ChatFormatting.GRAY));
            tooltip.add(Component.m_237113_("Shift-hold right-click to lock your enchantment")
                    .m_130940_(ChatFormatting.DARK_GRAY));
            return;
        }
        // The level shown comes from toRoman, so a stored level of 3 reads as "III".
        tooltip.add(Component.m_237115_(ench.m_44704_())
                .m_130946_(" " + toRoman(getEnchantmentLevel(stack))));
        if (tag != null && tag.m_128471_(NBT_BOUND)) {
            int level = getEnchantmentLevel(stack);
            int max = ench.m_6586_();
            EnchantmentUtil.EnchantUpgradeType type = EnchantmentUtil.getUpgradeType(ench);
            // The conditions match hone's CRYSTAL branch, so the line shown here is the unlock
            // that the next use would perform.
            if (type == EnchantmentUtil.EnchantUpgradeType.CRYSTAL && (tag.m_128471_(NBT_LOCKED) || level < 1)) {
                tooltip.add(Component.m_237113_("Incant to unlock this enchantment - the crystal rite is waived")
                        .m_130940_(ChatFormatting.GRAY));
            } else if (level < max) {
                // Quartz upgrade cost increases with level.
                int nextCost = type == EnchantmentUtil.EnchantUpgradeType.QUARTZ
                        ? HONE_QUARTZ_BASE_COST + (level - 1)
                        : EnchantmentUtil.getUpgradeCost(type, level + 1);
                String costItem = type == EnchantmentUtil.EnchantUpgradeType.QUARTZ
                        ? "Ancestral Quartz" : "Ancestral Stars";
                tooltip.add(Component.m_237113_("Incant " + nextCost + " " + costItem + " to Hone Enchantment")
                        .m_130940_(ChatFormatting.GRAY));
            } else {
                tooltip.add(Component.m_237113_("This enchantment has been honed to perfection!")
                        .m_130940_(ChatFormatting.LIGHT_PURPLE));
            }
            tooltip.add(Component.m_237113_("Bound - the spirits never leave this book")
                    .m_130940_(ChatFormatting.DARK_PURPLE));
            return;
        }
        // The spent flag only changes the cycle line; the bind hint is still shown, because
        // binding works on a spent book too.
        if (tag != null && tag.m_128471_(NBT_SPENT)) {
            tooltip.add(Component.m_237113_("The spirits within are spent - no enchantment remains unseen.")
                    .m_130940_(ChatFormatting.DARK_GRAY));
        } else {
            tooltip.add(Component.m_237113_("Incant " + CYCLE_COST + " Ancestral Quartz to cycle this enchantment")
                    .m_130940_(ChatFormatting.GRAY));
        }
        tooltip.add(Component.m_237113_("Shift-hold right-click to bind this enchantment forever")
                .m_130940_(ChatFormatting.AQUA));
        tooltip.add(Component.m_237113_("This book never repeats an enchantment it has held")
                .m_130940_(ChatFormatting.DARK_GRAY));
    }

    private String toRoman(int i) {
        // Covers levels 1 to 10; any other value, such as 0 or 12, falls through to its decimal
        // digits.
        return switch (i) {
            case 1 -> "I";
            case 2 -> "II";
            case 3 -> "III";
            case 4 -> "IV";
            case 5 -> "V";
            case 6 -> "VI";
            case 7 -> "VII";
            case 8 -> "VIII";
            case 9 -> "IX";
            case 10 -> "X";
            default -> String.valueOf(i);
        };
    }
}
