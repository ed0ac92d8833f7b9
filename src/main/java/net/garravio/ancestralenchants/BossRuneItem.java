/*
 * Lets a carried rune share one randomly chosen enchantment with the player's gear. When a player
 * holds a BossRuneItem, ensureAssignedEnchantment stores an enchantment id and level in the rune's
 * tag once. Every 40 ticks, BossRuneHandler reads that pair through getStoredEnchantment and
 * getStoredLevel and adds it to each compatible stack. It records what it added under TAG_APPLIED,
 * so it can later strip only that enchantment when the rune is gone, changes or no longer fits.
 * Chests also get a one-time 17% roll to receive a rune on their first right-click.
 */
package net.garravio.ancestralenchants;

import java.util.List;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

import org.jetbrains.annotations.Nullable;

public class BossRuneItem extends Item {
    private static final String TAG_STORED_ENCHANT = "BossRuneEnchant";
    private static final String TAG_STORED_LEVEL = "BossRuneLevel";
    private static final String TAG_APPLIED = "BossRuneAppliedEnchant";
    private static final double CHEST_SPAWN_CHANCE = 0.17;
    private static final String CHEST_CHECKED_TAG = "BossRuneChecked";

    public BossRuneItem(Properties properties) {
        super(properties.m_41487_(1).m_41503_(100));
    }

    @Override
    public boolean m_5812_(ItemStack stack) {
        return true;
    }

    @Override
    public boolean m_8120_(ItemStack stack) {
        return false;
    }

    @Override
    public boolean m_6832_(ItemStack toRepair, ItemStack repair) {
        // Only a stack of Moditems.CRIMSON_FLAME counts as repair material.
        return repair.m_41720_() == Moditems.CRIMSON_FLAME.get();
    }

    /**
     * Writes the choice once: when TAG_STORED_ENCHANT is already present the rune keeps its
     * enchantment for good. If the registry key comes back null nothing is written, so the next
     * inventory tick tries again.
     */
    private void ensureAssignedEnchantment(ItemStack stack, Level level) {
        CompoundTag tag = stack.m_41784_();
        if (!tag.m_128441_(TAG_STORED_ENCHANT)) {
            // Requiring m_6586_() above 1 keeps the bound maxLvl - 1 used below at 1 or more.
            List<Enchantment> enchants = ForgeRegistries.ENCHANTMENTS.getValues().stream()
                    .filter(e -> !e.m_6589_() && e.m_6586_() > 1)
                    .toList();
            if (enchants.isEmpty()) {
                return;
            }
            Enchantment chosen = enchants.get(level.f_46441_.m_188503_(enchants.size()));
            ResourceLocation id = ForgeRegistries.ENCHANTMENTS.getKey(chosen);
            if (id != null) {
                tag.m_128359_(TAG_STORED_ENCHANT, id.toString());
                int maxLvl = chosen.m_6586_();
                // Level falls in 1..maxLvl-1: with maxLvl 5, m_188503_(4) gives 0..3, so the level
                // is 1..4.
                int chosenLvl = level.f_46441_.m_188503_(maxLvl - 1) + 1;
                tag.m_128405_(TAG_STORED_LEVEL, chosenLvl);
            }
        }
    }

    @Nullable
    public static Enchantment getStoredEnchantment(ItemStack stack) {
        var tag = stack.m_41783_();
        // Returns null for a rune whose tag is missing, lacks the key, or holds an id that the
        // registry cannot resolve.
        if (tag != null && tag.m_128441_(TAG_STORED_ENCHANT)) {
            var id = ResourceLocation.m_135820_(tag.m_128461_(TAG_STORED_ENCHANT));
            return id != null ? ForgeRegistries.ENCHANTMENTS.getValue(id) : null;
        }
        return null;
    }

    public static int getStoredLevel(ItemStack stack) {
        var tag = stack.m_41783_();
        // The default of 1 applies only when the stack has no tag at all.
        return tag != null ? tag.m_128451_(TAG_STORED_LEVEL) : 1;
    }

    @Override
    public void m_6883_(ItemStack stack, Level level, Entity entity, int slot, boolean selected) {
        if (level.f_46443_) return;
        if (entity instanceof Player player) {
            // Runs for any slot the rune sits in, as long as a Player holds it.
            ensureAssignedEnchantment(stack, level);
        }
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        Enchantment ench = getStoredEnchantment(stack);
        if (ench != null) {
            // Shows the stored enchantment's name at the stored level; a rune with no assignment
            // yet reads "Unawakened Rune."
            tooltip.add(
                    Component.m_237113_("Pre-Enchantment: ")
                            .m_130940_(ChatFormatting.YELLOW)
                            .m_7220_(ench.m_44700_(getStoredLevel(stack))
                                    .m_6881_()
                                    .m_130940_(ChatFormatting.WHITE))
            );
        } else {
            tooltip.add(Component.m_237113_("Unawakened Rune.").m_130940_(ChatFormatting.DARK_GRAY));
        }
    }

    @Mod.EventBusSubscriber(bus = Mod.EventBusSubscriber.Bus.FORGE)
    public static class BossRuneHandler {

        @SubscribeEvent
        public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
            // Runs once per tick at the END phase and stops early when m_5776_() is true.
            if (event.phase != TickEvent.Phase.END) return;
            if (event.player.m_9236_().m_5776_()) return;

            Player player = event.player;
            // The modulo limits the work to ticks 0, 40, 80 and so on of f_19797_.
            if (player.f_19797_ % 40 != 0) return;

            ItemStack rune = findRune(player);
            Enchantment ench = null;
            int level = 1;

            // With no rune found, ench stays null, so processItem strips every earlier rune
            // enchantment.
            if (!rune.m_41619_()) {
                ench = getStoredEnchantment(rune);
                level = getStoredLevel(rune);
            }

            // Covers f_35974_, the m_21206_() stack and f_35975_, in that order.
            for (ItemStack invStack : player.m_150109_().f_35974_) {
                processItem(invStack, ench, level);
            }

            processItem(player.m_21206_(), ench, level);

            for (ItemStack armorStack : player.m_150109_().f_35975_) {
                processItem(armorStack, ench, level);
            }
        }

        // Applies the rune's enchantment to a compatible item, or strips the one it applied earlier
        private static void processItem(ItemStack invStack, @Nullable Enchantment ench, int level) {
            if (invStack.m_41619_()) return;

            CompoundTag tag = invStack.m_41783_();
            // An empty appliedId means this stack has no rune enchantment on record.
            String appliedId = tag != null ? tag.m_128461_(TAG_APPLIED) : "";

            if (ench != null) {
                var enchId = ForgeRegistries.ENCHANTMENTS.getKey(ench);
                if (enchId != null && ench.m_6081_(invStack)) {
                    // When the recorded id already matches, the stack is left untouched, so
                    // repeated ticks never stack levels.
                    if (!appliedId.equals(enchId.toString())) {
                        if (!appliedId.isEmpty()) {
                            removeEnchantment(invStack, appliedId);
                            invStack.m_41783_().m_128473_(TAG_APPLIED);
                        }
                        Map<Enchantment, Integer> current = EnchantmentHelper.m_44831_(invStack);
                        // Example: a rune holding sharpness at 3 on a bare sword adds sharpness 3
                        // and records its id. If the sword already had its own sharpness, nothing
                        // is added and no id is recorded, so a later removal leaves that
                        // enchantment alone.
                        if (!current.containsKey(ench)) {
                            current.put(ench, level);
                            EnchantmentHelper.m_44865_(current, invStack);
                            invStack.m_41784_().m_128359_(TAG_APPLIED, enchId.toString());
                        } else {
                            if (tag != null && tag.m_128441_(TAG_APPLIED)) {
                                tag.m_128473_(TAG_APPLIED);
                            }
                        }
                    }
                } else {
                    // The rune's enchantment does not fit this item any more, so whatever it added
                    // earlier is removed.
                    if (!appliedId.isEmpty()) {
                        removeEnchantment(invStack, appliedId);
                        invStack.m_41783_().m_128473_(TAG_APPLIED);
                    }
                }
            } else {
                if (!appliedId.isEmpty()) {
                    removeEnchantment(invStack, appliedId);
                    if (invStack.m_41783_() != null) {
                        invStack.m_41783_().m_128473_(TAG_APPLIED);
                    }
                }
            }
        }

        private static void removeEnchantment(ItemStack stack, String enchId) {
            // Rewrites the enchantment map only when it really holds the recorded enchantment.
            var ench = ForgeRegistries.ENCHANTMENTS.getValue(new ResourceLocation(enchId));
            if (ench != null) {
                Map<Enchantment, Integer> current = EnchantmentHelper.m_44831_(stack);
                if (current.containsKey(ench)) {
                    current.remove(ench);
                    EnchantmentHelper.m_44865_(current, stack);
                }
            }
        }

        private static ItemStack findRune(Player player) {
            // The first rune in f_35974_ wins, then f_35976_; with none, ItemStack.f_41583_ comes
            // back.
            for (ItemStack stack : player.m_150109_().f_35974_) {
                if (stack.m_41720_() instanceof BossRuneItem) {
                    return stack;
                }
            }
            for (ItemStack stack : player.m_150109_().f_35976_) {
                if (stack.m_41720_() instanceof BossRuneItem) {
                    return stack;
                }
            }
            return ItemStack.f_41583_;
        }

        @SubscribeEvent
        public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
            Level level = event.getLevel();
            if (level.f_46443_) return;

            BlockPos pos = event.getPos();

            if (!(level.m_8055_(pos).m_60734_() instanceof ChestBlock)) return;

            BlockEntity be = level.m_7702_(pos);

            if (!(be instanceof ChestBlockEntity chest)) return;

            CompoundTag tag = chest.getPersistentData();

            // Each chest block entity gets one roll for its whole life.
            if (tag.m_128441_(CHEST_CHECKED_TAG)) return;

            // The mark is set before the LootTable test, so a chest without that key is marked as
            // well and is never rolled again.
            tag.m_128379_(CHEST_CHECKED_TAG, true);

            chest.m_6596_();

            CompoundTag beTag = be.m_187480_();
            if (!beTag.m_128441_("LootTable")) return;

            // A 17% roll puts one rune in the first slot whose stack is m_41619_(); if no slot
            // qualifies, nothing is added.
            if (level.f_46441_.m_188500_() < CHEST_SPAWN_CHANCE) {
                for (int i = 0; i < chest.m_6643_(); i++) {
                    if (chest.m_8020_(i).m_41619_()) {
                        chest.m_6836_(i, new ItemStack(Moditems.BOSS_RUNE.get()));
                        break;
                    }
                }
            }
        }
    }
}
