/*
 * An item whose stack tag holds a mode ("armor" or "weapon") and a pending action ("switch" or
 * "grant"). m_7203_ records the action, picking switch when player.m_6144_() is true. m_5922_
 * reads and clears it, then either flips the mode or creates a random enchanted item and hands it
 * to the player before calling consumeBook. m_5551_ also clears the pending action, and m_5929_
 * spawns particles while the item is in use. A new item is chosen by scanning the item registry
 * for stacks that match the current mode, then enchanting it with one modded or vanilla
 * enchantment plus fixed vanilla ones.
 */
package net.garravio.ancestralenchants;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.TridentItem;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;
import net.garravio.enchantments.ModEnchantments;

import org.jetbrains.annotations.Nullable;

public class ForbiddenBookItem extends Item {

    private static final int BRUSH_DURATION = 20;   // ticks of holding use before the action fires
    /**
     * Used as a modulus on remainingTick in m_5929_, so with 4 only ticks such as 16, 12, 8, 4 and
     * 0 spawn particles.
     */
    private static final int PARTICLE_INTERVAL = 4;
    /**
     * Cooldown passed to m_41524_ after a grant, five times the switch cooldown.
     */
    private static final int GRANT_COOLDOWN = 100;
    private static final int SWITCH_COOLDOWN = 20;
    /**
     * Only the exact value MODE_ARMOR reads as armor in isArmorMode; a missing tag or any other
     * string, including "weapon", counts as weapon mode.
     */
    private static final String TAG_MODE = "Mode";
    /**
     * Written in m_7203_ and removed in both m_5551_ and m_5922_, so a value survives only between
     * those calls.
     */
    private static final String TAG_PENDING = "PendingAction";
    private static final String MODE_ARMOR = "armor";
    private static final String ACTION_SWITCH = "switch";
    private static final String ACTION_GRANT = "grant";

    public ForbiddenBookItem(Item.Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // The tag is only written when level.f_46443_ is false; the client-side call skips it.
        if (!level.f_46443_) {
            stack.m_41784_().m_128359_(TAG_PENDING, player.m_6144_() ? ACTION_SWITCH : ACTION_GRANT);
        }
        player.m_6672_(hand);
        return InteractionResultHolder.m_19096_(stack);
    }

    @Override
    public int m_8105_(ItemStack stack) {
        return BRUSH_DURATION;
    }

    @Override
    public UseAnim m_6164_(ItemStack stack) {
        return UseAnim.BRUSH;
    }

    @Override
    public void m_5929_(Level level, LivingEntity entity, ItemStack stack, int remainingTick) {
        // Non-ServerLevel levels return early, because spawnBrushParticles needs a ServerLevel.
        if (!(level instanceof ServerLevel serverLevel)) return;
        if (remainingTick % PARTICLE_INTERVAL == 0) {
            spawnBrushParticles(serverLevel, entity);
        }
    }

    @Override
    public void m_5551_(ItemStack stack, Level level, LivingEntity entity, int timeLeft) {
        // Clearing here keeps a switch chosen for one use from being read by a later m_5922_ call.
        if (!level.f_46443_) {
            stack.m_41784_().m_128473_(TAG_PENDING);
        }
    }

    @Override
    public ItemStack m_5922_(ItemStack stack, Level level, LivingEntity entity) {
        // Client-side calls, and entities that are not ServerPlayer, get the stack back unchanged
        // with the pending tag left as is.
        if (level.f_46443_ || !(entity instanceof ServerPlayer player)) return stack;

        CompoundTag tag = stack.m_41784_();
        // A missing tag falls back to grant, so a stack with no recorded action still produces an
        // item.
        String action = tag.m_128441_(TAG_PENDING) ? tag.m_128461_(TAG_PENDING) : ACTION_GRANT;
        // Removed before acting, so the same action cannot be read twice.
        tag.m_128473_(TAG_PENDING);

        // A switch returns the stack without calling consumeBook, so only grants use up the book.
        if (ACTION_SWITCH.equals(action)) {
            switchMode(player, stack);
            return stack;
        }

        summonRelic(player, stack);
        return consumeBook(player, stack);
    }

    private ItemStack consumeBook(ServerPlayer player, ItemStack stack) {
        // When f_35937_ is set the stack is returned untouched; otherwise m_41774_(1) is applied
        // to the same stack before returning it.
        if (player.m_150110_().f_35937_) return stack;
        stack.m_41774_(1);
        return stack;
    }

    private void switchMode(ServerPlayer player, ItemStack stack) {
        // Flips the current mode: weapon or an absent tag becomes armor, and armor becomes weapon.
        boolean toArmor = !isArmorMode(stack);
        stack.m_41784_().m_128359_(TAG_MODE, toArmor ? MODE_ARMOR : "weapon");
        ServerLevel level = player.m_284548_();
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_11713_, SoundSource.PLAYERS, 1f, 0.7f);
        player.m_5661_(Component.m_237113_("The book now offers: " + (toArmor ? "Armor" : "Weapons"))
                .m_130940_(ChatFormatting.LIGHT_PURPLE), true);
        player.m_36335_().m_41524_(this, SWITCH_COOLDOWN);
    }

    public static boolean isArmorMode(ItemStack stack) {
        // m_41782_ is checked first, so m_41783_ is only read when it returns true.
        return stack.m_41782_() && MODE_ARMOR.equals(stack.m_41783_().m_128461_(TAG_MODE));
    }

    private void summonRelic(ServerPlayer player, ItemStack book) {
        RandomSource random = player.m_217043_();
        boolean armor = isArmorMode(book);
        // The stack is enchanted right after creation and before its name is read and it is handed
        // to the player.
        ItemStack relic = createRandomRelic(armor, random);

        if (armor) applyArmorEnchants(relic, random);
        else applyWeaponEnchants(relic, random);

        // The fallback text is used only when the stack reports m_41619_.
        String relicName = relic.m_41619_() ? "an unknown relic" : relic.m_41786_().getString();

        if (!player.m_150109_().m_36054_(relic)) {
            player.m_36176_(relic, false); // drops the relic if inventory is full
        }

        ServerLevel level = player.m_284548_();
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_11887_, SoundSource.PLAYERS, 1f, 1f);
        level.m_8767_(ParticleTypes.f_123746_, player.m_20185_(), player.m_20186_() + 1.0, player.m_20189_(), 30, 0.4, 0.6, 0.4, 0.03);
        level.m_8767_(ParticleTypes.f_123784_, player.m_20185_(), player.m_20186_() + 1.0, player.m_20189_(), 30, 0.4, 0.6, 0.4, 0.0);
        player.m_5661_(Component.m_237113_("The forbidden book offered: " + relicName)
                .m_130940_(ChatFormatting.DARK_PURPLE), true);
        player.m_36335_().m_41524_(this, GRANT_COOLDOWN);
    }

    /**
     * Rebuilds the candidate list on every call by walking the whole item registry. It skips null,
     * Items.f_41852_ and the forbidden key, and keeps an item only if a fresh one-item stack is
     * not m_41619_ and passes m_41792_.
     */
    private static ItemStack createRandomRelic(boolean armor, RandomSource random) {
        List<Item> candidates = new ArrayList<>();
        for (Item item : ForgeRegistries.ITEMS) {
            if (item == null || item == Items.f_41852_ || item == Moditems.FORBIDDEN_KEY.get()) continue;
            ItemStack probe = new ItemStack(item);
            if (probe.m_41619_() || !probe.m_41792_()) continue;
            if (armor ? isArmor(probe) : isWeapon(probe)) {
                candidates.add(item);
            }
        }
        // With no match in the current mode, the result is Items.f_42469_ for armor or
        // Items.f_42383_ for weapons.
        if (candidates.isEmpty()) {
            return new ItemStack(armor ? Items.f_42469_ : Items.f_42383_);
        }
        // Uniform pick: with 3 candidates, m_188503_(3) chooses the index.
        ItemStack relic = new ItemStack(candidates.get(random.m_188503_(candidates.size())));
        return relic.m_41619_() ? new ItemStack(armor ? Items.f_42469_ : Items.f_42383_) : relic;
    }

    private static boolean isArmor(ItemStack stack) {
        // Matches ArmorItem subclasses, plus any stack that accepts Enchantments.f_44965_ at the
        // table.
        return stack.m_41720_() instanceof ArmorItem || stack.canApplyAtEnchantingTable(Enchantments.f_44965_);
    }

    private static boolean isWeapon(ItemStack stack) {
        Item item = stack.m_41720_();
        // Matches the three listed item classes, plus any stack that accepts f_44977_ or f_44956_
        // at the table.
        return item instanceof SwordItem
                || item instanceof AxeItem
                || item instanceof TridentItem
                || stack.canApplyAtEnchantingTable(Enchantments.f_44977_)
                || stack.canApplyAtEnchantingTable(Enchantments.f_44956_);
    }

    private static void applyArmorEnchants(ItemStack stack, RandomSource random) {
        // Only the first enchantment checks that it fits the item; the two addEnchant calls that
        // follow apply theirs without any check.
        addReplacementEnchant(stack, random, Enchantments.f_44965_);
        addEnchant(stack, Enchantments.f_44986_, random);
        addEnchant(stack, Enchantments.f_44972_, random);
    }

    private static void applyWeaponEnchants(ItemStack stack, RandomSource random) {
        addReplacementEnchant(stack, random, Enchantments.f_44977_);
        addEnchant(stack, Enchantments.f_44986_, random);
    }

    /**
     * Tries to add a modded enchantment in place of a vanilla one.
     * Falls back to the vanilla enchantment if no eligible modded option exists,
     * and adds nothing if the vanilla one doesn't fit either.
     */
    private static void addReplacementEnchant(ItemStack stack, RandomSource random, Enchantment vanillaFallback) {
        Enchantment chosen = pickModdedEnchantment(random, stack, vanillaFallback);
        // The fallback is the vanilla enchantment passed in, so it is skipped when the item cannot
        // take it. A modded pick already passed this check in pickModdedEnchantment.
        if (chosen == vanillaFallback && !stack.canApplyAtEnchantingTable(vanillaFallback)) return;
        addEnchant(stack, chosen, random);
    }

    /**
     * Keeps enchantments whose registry namespace is not "minecraft", skips any for which m_6589_
     * is true and the curse of waning, and requires both m_6081_ and canApplyAtEnchantingTable to
     * accept the target. Returns the fallback only when nothing qualifies.
     */
    private static Enchantment pickModdedEnchantment(RandomSource random, ItemStack target, Enchantment vanillaFallback) {
        List<Enchantment> modded = new ArrayList<>();
        for (Enchantment ench : ForgeRegistries.ENCHANTMENTS) {
            ResourceLocation id = ForgeRegistries.ENCHANTMENTS.getKey(ench);
            if (id == null) continue;
            if ("minecraft".equals(id.m_135827_())) continue;
            if (ench.m_6589_()) continue;
            if (ench == ModEnchantments.CURSE_OF_WANING.get()) continue;
            if (!ench.m_6081_(target)) continue;
            if (!target.canApplyAtEnchantingTable(ench)) continue;
            modded.add(ench);
        }
        return modded.isEmpty() ? vanillaFallback : modded.get(random.m_188503_(modded.size()));
    }

    private static void addEnchant(ItemStack stack, Enchantment enchantment, RandomSource random) {
        if (enchantment == null || stack.m_41619_()) return;
        // The upper bound is m_6586_() clamped to at least 1. A value of 5 gives a level between 1
        // and 5, while 0 still gives a bound of 1.
        int level = Mth.m_216287_(random, 1, Math.max(1, enchantment.m_6586_()));
        stack.m_41663_(enchantment, level);
    }

    private static void spawnBrushParticles(ServerLevel level, LivingEntity entity) {
        RandomSource random = entity.m_217043_();
        // Three spots per call, each getting both particle types at once. (r - 0.5) * 1.6 spreads
        // r from 0 to 1 across -0.8 to 0.8 sideways, and heights reach up to 1.9 above the entity.
        for (int i = 0; i < 3; i++) {
            double dx = (random.m_188500_() - 0.5) * 1.6;
            double dy = random.m_188500_() * 1.9;
            double dz = (random.m_188500_() - 0.5) * 1.6;
            level.m_8767_(ParticleTypes.f_123746_, entity.m_20185_() + dx, entity.m_20186_() + dy, entity.m_20189_() + dz, 1, 0, 0, 0, 0);
            level.m_8767_(ParticleTypes.f_123784_, entity.m_20185_() + dx, entity.m_20186_() + dy, entity.m_20189_() + dz, 1, 0, 0, 0, 0);
        }
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        super.m_7373_(stack, level, tooltip, flag);
        tooltip.add(Component.m_237113_("A forbidden tome whispering of relics past.")
                .m_130940_(ChatFormatting.DARK_PURPLE));
        // Reads the mode live from the stack, so the line changes as soon as switchMode rewrites
        // the tag.
        tooltip.add(Component.m_237113_("Offers: " + (isArmorMode(stack) ? "Armor" : "Weapon"))
                .m_130940_(ChatFormatting.LIGHT_PURPLE));
        tooltip.add(Component.m_237113_("Hold Right-Click: Summon a random relic")
                .m_130940_(ChatFormatting.GRAY));
        tooltip.add(Component.m_237113_("Shift + Hold Right-Click: Switch Armor / Weapon")
                .m_130940_(ChatFormatting.DARK_GRAY));
        tooltip.add(Component.m_237113_("Consumed when a relic is summoned")
                .m_130940_(ChatFormatting.DARK_RED));
    }

    @Override
    public boolean m_5812_(ItemStack stack) {
        // Returns true for every stack, whatever its tag holds.
        return true;
    }
}
