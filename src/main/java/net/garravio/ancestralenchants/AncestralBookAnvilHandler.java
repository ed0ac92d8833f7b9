/*
 * Decides what the anvil produces when a slot holds one of this mod's special items, and gives
 * back consumed items after the player takes the result. onAnvilUpdate first blocks work on items
 * cursed with Waning unless blessing grease or a Waning book is involved. It then tries each
 * handler in a fixed order: a handler that does not apply returns without setting an output, and
 * the first one that does set it ends the chain. onAnvilRepair runs after the take and recreates
 * the flame, book, chalice or leftover ash the anvil consumed. The two events share no state and
 * only agree on which item types are kept.
 */
package net.garravio.ancestralenchants;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;
import net.garravio.ancestralenchants.flames.NightmareFlameItem;
import net.garravio.enchantments.ModEnchantments;

@Mod.EventBusSubscriber
public class AncestralBookAnvilHandler {

    /**
     * NBT keys that handleBookLogic reads from a spirit book's tag: the enchantment id string, its
     * level, and a flag that must be set before the book can be applied.
     */
    private static final String SPIRIT_ENCHANT_TAG = "assigned_enchant";
    private static final String SPIRIT_LEVEL_TAG = "enchant_level";
    private static final String SPIRIT_BOUND_TAG = "spirit_bound";

    /**
     * Lists the items that an ancient ring restores to full durability in handleAncientRingRepair;
     * any other item paired with a ring is left to later handlers.
     */
    private static boolean isAncientRingRepairable(ItemStack stack) {
        Item item = stack.m_41720_();
        return item == Moditems.NIGHTMARE_RUNE.get() ||
                item == Moditems.ABYSSAL_RUNE.get() ||
                item == Moditems.EERIEE_RUNE.get() ||
                item == Moditems.DREAD_CHALICE.get() ||
                item == Moditems.HIDE_RUNE.get() ||
                item == Moditems.NIGHTMARE_POTION.get() ||
                item == Moditems.DREAM_DIAL.get();
    }

    /**
     * An empty stack counts as uncursed, so an empty slot never blocks the anvil.
     */
    private static boolean hasCurseOfWaning(ItemStack stack) {
        if (stack.m_41619_()) return false;
        return EnchantmentHelper.m_44831_(stack).containsKey(ModEnchantments.CURSE_OF_WANING.get());
    }

    /**
     * Strips every curse from the item next to the grease and keeps all other enchantments at
     * their levels. The grease may sit in either slot. With no curse present no output is set, so
     * the chain moves on.
     */
    private static void handleBlessingGreaseLogic(net.minecraftforge.event.AnvilUpdateEvent event, ItemStack left, ItemStack right) {
        ItemStack greaseStack = ItemStack.f_41583_;
        ItemStack target = ItemStack.f_41583_;

        if (left.m_41720_() == Moditems.BLESSING_GREASE.get()) {
            greaseStack = left;
            target = right;
        } else if (right.m_41720_() == Moditems.BLESSING_GREASE.get()) {
            greaseStack = right;
            target = left;
        } else {
            return;
        }

        if (target.m_41619_()) return;

        Map<Enchantment, Integer> existing = EnchantmentHelper.m_44831_(target);
        Map<Enchantment, Integer> cleaned = new HashMap<>();
        int cursesRemoved = 0;

        // Curses are counted rather than just detected because the level cost equals their number:
        // a sword with two curses and Sharpness 4 becomes a plain Sharpness 4 sword for 2 levels.
        for (Map.Entry<Enchantment, Integer> entry : existing.entrySet()) {
            if (entry.getKey().m_6589_()) {
                cursesRemoved++;
            } else {
                cleaned.put(entry.getKey(), entry.getValue());
            }
        }

        if (cursesRemoved == 0) {
            return;
        }

        // Works on a copy so the stack in the slot is not changed before the player takes the
        // result.
        ItemStack output = target.m_41777_();
        EnchantmentHelper.m_44865_(cleaned, output);

        event.setOutput(output);
        event.setCost(cursesRemoved);
        event.setMaterialCost(1);
    }

    /**
     * Raises each enchantment on the item next to the crimson flame by one level, within its
     * maximum, for a flat 5 levels. No output is set unless at least one level actually rises.
     */
    private static void handleCrimsonFlameLogic(net.minecraftforge.event.AnvilUpdateEvent event, ItemStack left, ItemStack right) {
        ItemStack flameStack = ItemStack.f_41583_;
        ItemStack target = ItemStack.f_41583_;

        if (left.m_41720_() == Moditems.CRIMSON_FLAME.get()) {
            flameStack = left;
            target = right;
        } else if (right.m_41720_() == Moditems.CRIMSON_FLAME.get()) {
            flameStack = right;
            target = left;
        } else {
            return;
        }

        if (target.m_41619_()) return;

        // Only items that can take enchantments, already carry them, or are the book item checked
        // here go on; anything else gives no output.
        if (!target.m_41792_() && !target.m_41793_() && !target.m_150930_(Items.f_42690_)) return;

        // Enchanted books keep theirs under StoredEnchantments.
        if (target.m_41782_() && (target.m_41783_().m_128441_("Enchantments") || target.m_41783_().m_128441_("StoredEnchantments"))) {
            Map<Enchantment, Integer> existing = EnchantmentHelper.m_44831_(target);
            if (existing.isEmpty()) return;

            Map<Enchantment, Integer> upgraded = new HashMap<>();
            boolean changed = false;

            // Raise every enchantment by one level, capped at its maximum
            for (Map.Entry<Enchantment, Integer> entry : existing.entrySet()) {
                Enchantment ench = entry.getKey();
                int level = entry.getValue();

                // Entries with a level of zero or below are left out of the upgraded map, so they
                // are missing from the output.
                if (ench != null && level > 0) {
                    // Levels at or above the maximum are left as they are; for example
                    // Sharpness 5 and Sharpness 7 stay, and Sharpness 3 becomes 4.
                    int newLevel = Math.max(level, Math.min(ench.m_6586_(), level + 1));

                    if (newLevel != level) changed = true;
                    upgraded.put(ench, newLevel);
                }
            }

            // When every enchantment is already at or above its maximum there is nothing to
            // upgrade, and no output is set, so the flame is not spent for nothing.
            if (!changed) return;

            ItemStack output = target.m_41777_();
            EnchantmentHelper.m_44865_(upgraded, output);

            event.setOutput(output);
            event.setCost(5);
            event.setMaterialCost(1);
            return;
        }

    }

    /**
     * Moves enchantments between gear and a nightmare flame, in a direction set by whether the
     * flame already holds any.
     */
    private static void handleNightmareFlameLogic(net.minecraftforge.event.AnvilUpdateEvent event, ItemStack left, ItemStack right) {
        ItemStack flameStack = ItemStack.f_41583_;
        ItemStack gearStack = ItemStack.f_41583_;

        if (left.m_41720_() instanceof NightmareFlameItem) {
            flameStack = left;
            gearStack = right;
        } else if (right.m_41720_() instanceof NightmareFlameItem) {
            flameStack = right;
            gearStack = left;
        } else {
            return;
        }

        if (gearStack.m_41619_()) return;

        // Only the Enchantments key is checked on the flame, so that tag alone decides whether the
        // flame counts as filled.
        boolean flameHasEnchants = flameStack.m_41782_() && flameStack.m_41783_().m_128441_("Enchantments");

        if (!flameHasEnchants) {
            // An empty flame absorbs the enchantments of the gear
            if (gearStack.m_41782_() && gearStack.m_41783_().m_128441_("Enchantments")) {
                Map<Enchantment, Integer> gearEnchants = EnchantmentHelper.m_44831_(gearStack);
                if (gearEnchants.isEmpty()) return;

                // A fresh flame stack of one item is built instead of a copy of the input, so the
                // result carries only the gear's enchantments. The gear itself is not changed
                // here; onAnvilRepair returns it stripped.
                ItemStack resultFlame = new ItemStack(flameStack.m_41720_());
                EnchantmentHelper.m_44865_(gearEnchants, resultFlame);
                resultFlame.m_41784_().m_128405_("HideFlags", 1);

                event.setOutput(resultFlame);
                event.setCost(3);
                event.setMaterialCost(1);
                return;
            } else {
                return;
            }
        } else {
            // A filled flame transfers its enchantments onto the gear
            Map<Enchantment, Integer> flameEnchants = EnchantmentHelper.m_44831_(flameStack);
            if (flameEnchants.isEmpty()) return;

            ItemStack outputGear = gearStack.m_41777_();
            Map<Enchantment, Integer> existing = EnchantmentHelper.m_44831_(outputGear);
            Map<Enchantment, Integer> finalMap = new HashMap<>(existing);
            boolean changed = false;

            for (Map.Entry<Enchantment, Integer> e : flameEnchants.entrySet()) {
                // A flame enchantment replaces the gear's one only when that one is missing or
                // lower. A flame holding Protection 3 upgrades Protection 2 and leaves Protection
                // 4 alone.
                if (!finalMap.containsKey(e.getKey()) || finalMap.get(e.getKey()) < e.getValue()) {
                    finalMap.put(e.getKey(), e.getValue());
                    changed = true;
                }
            }

            // When the gear already matches or exceeds every flame enchantment, no output is set.
            if (!changed) return;

            EnchantmentHelper.m_44865_(finalMap, outputGear);

            event.setOutput(outputGear);
            event.setCost(5);
            event.setMaterialCost(1);
            return;
        }
    }

    /**
     * Runs each time the anvil inputs change. Grease is tried before the curse early return so
     * that it can clean cursed items. Each later handler runs only while the output is still
     * empty, so an earlier handler wins any overlap.
     */
    @SubscribeEvent
    public static void onAnvilUpdate(net.minecraftforge.event.AnvilUpdateEvent event) {
        ItemStack left = event.getLeft();
        ItemStack right = event.getRight();

        // Waning in either slot marks the whole combination as cursed.
        boolean hasCurse = hasCurseOfWaning(left) || hasCurseOfWaning(right);
        boolean hasGrease = left.m_41720_() == Moditems.BLESSING_GREASE.get() ||
                right.m_41720_() == Moditems.BLESSING_GREASE.get();

        // Items cursed with Waning cannot be worked, except when applying a curse book to an uncursed item
        if (hasCurse && !hasGrease) {
            boolean leftIsCurseBook = left.m_150930_(Items.f_42690_) && hasCurseOfWaning(left);
            boolean rightIsCurseBook = right.m_150930_(Items.f_42690_) && hasCurseOfWaning(right);

            // The cancel is skipped only when one side is the book carrying Waning and the other
            // side lacks it. A Waning book on a clean sword passes. A Waning book on a cursed
            // sword, or a cursed sword with any other item, is blocked.
            if (!(leftIsCurseBook && !hasCurseOfWaning(right)) &&
                    !(rightIsCurseBook && !hasCurseOfWaning(left))) {

                // Cancelling with cost and material cost of -1 and an empty output leaves the
                // player nothing to take.
                event.setCanceled(true);
                event.setCost(-1);
                event.setMaterialCost(-1);
                event.setOutput(ItemStack.f_41583_);
                return;
            }
        }

        handleBlessingGreaseLogic(event, left, right);
        if (!event.getOutput().m_41619_()) return;

        // A Waning book combination that got past the block skips every handler of this mod. With
        // no output set here, the combination is left to the anvil's default handling.
        if (hasCurse) return;

        handleCrimsonFlameLogic(event, left, right);
        if (!event.getOutput().m_41619_()) return;

        handleNightmareFlameLogic(event, left, right);
        if (!event.getOutput().m_41619_()) return;

        handleAncientRingRepair(event, left, right);
        if (!event.getOutput().m_41619_()) return;

        handleNightmareRuneRepair(event, left, right);
        if (!event.getOutput().m_41619_()) return;

        // The three book types share one handler and are tried in turn; only the one matching a
        // slot can set an output.
        handleBookLogic(event, left, right, Moditems.ANCESTRAL_BOOK.get());
        if (!event.getOutput().m_41619_()) return;

        handleBookLogic(event, left, right, Moditems.NIGHTMARE_BOOK.get());
        if (!event.getOutput().m_41619_()) return;

        handleBookLogic(event, left, right, Moditems.SPIRIT_BOOK.get());
        if (!event.getOutput().m_41619_()) return;


        handleChaliceLogic(event, left, right);
    }


    // Gives back the item that the anvil consumed but should be kept (flames, books, chalices,
    // unused ash)
    @SubscribeEvent
    public static void onAnvilRepair(net.minecraftforge.event.entity.player.AnvilRepairEvent event) {
        if (event.getEntity().m_9236_().f_46443_) return;

        ItemStack left = event.getLeft();
        ItemStack right = event.getRight();

        if (left.m_41619_() || right.m_41619_()) return;

        Player player = event.getEntity();
        ItemStack itemToReturn = ItemStack.f_41583_;

        // The anvil consumes both inputs, so the flame, book, chalice or unused ash is recreated
        // here; left is checked before right, so only one item is ever returned.
        if (left.m_41720_() instanceof NightmareFlameItem) {
            // An enchantless flame means it was the absorbing side, so the gear comes back as a
            // copy with its enchantments cleared. Otherwise the flame gave its enchantments away,
            // and an empty flame of the same item comes back.
            if (EnchantmentHelper.m_44831_(left).isEmpty()) {
                ItemStack strippedGear = right.m_41777_();
                NightmareFlameItem.clearEnchants(strippedGear);
                itemToReturn = strippedGear;
            } else {
                itemToReturn = new ItemStack(left.m_41720_());
            }
        }
        else if (right.m_41720_() instanceof NightmareFlameItem) {
            if (EnchantmentHelper.m_44831_(right).isEmpty()) {
                ItemStack strippedGear = left.m_41777_();
                NightmareFlameItem.clearEnchants(strippedGear);
                itemToReturn = strippedGear;
            } else {
                itemToReturn = new ItemStack(right.m_41720_());
            }
        }

        else if (left.m_41720_() == Moditems.ANCESTRAL_BOOK.get() ||
                left.m_41720_() == Moditems.NIGHTMARE_BOOK.get() ||
                left.m_41720_() == Moditems.SPIRIT_BOOK.get() ||
                left.m_41720_() == Moditems.SCULK_CHALICE.get()) {
            // Books and the chalice come back as exact copies that still hold their stored
            // enchantment, so they can be used again.
            itemToReturn = left.m_41777_();
        }

        else if (right.m_41720_() == Moditems.ANCESTRAL_BOOK.get() ||
                right.m_41720_() == Moditems.NIGHTMARE_BOOK.get() ||
                right.m_41720_() == Moditems.SPIRIT_BOOK.get() ||
                right.m_41720_() == Moditems.SCULK_CHALICE.get()) {
            itemToReturn = right.m_41777_();
        }

        else if (left.m_41720_() == Moditems.NIGHTMARE_ASH.get() && right.m_41720_() == Moditems.NIGHTMARE_RUNE.get()) {
            // The anvil takes all of the left slot, so the ash the repair did not use comes back.
            itemToReturn = left.m_41777_();
            // Ash used is the durability restored divided by a quarter of the rune's maximum,
            // rounded up, matching handleNightmareRuneRepair. Example: a rune with maximum 100,
            // damage 60 and five ash gives 60 repaired over 25 per ash, which is 3 ash used, so 2
            // come back.
            itemToReturn.m_41774_((int) Math.ceil((double) (right.m_41773_() - event.getOutput().m_41773_()) / Math.max(1, right.m_41776_() / 4)));
        }

        // Nothing is given when no case above matched. The second call runs only when the first
        // one reports failure, so the item is handed over once.
        if (!itemToReturn.m_41619_()) {
            if (!player.m_150109_().m_36054_(itemToReturn)) {
                player.m_36176_(itemToReturn, false);
            }
        }
    }

    /**
     * Fully repairs one of the listed items paired with an ancient ring for 1 level and a material
     * cost of 1. The ring may sit in either slot.
     */
    private static void handleAncientRingRepair(net.minecraftforge.event.AnvilUpdateEvent event, ItemStack left, ItemStack right) {
        ItemStack targetStack = ItemStack.f_41583_;
        ItemStack ringStack = ItemStack.f_41583_;

        if (isAncientRingRepairable(left) && right.m_41720_() == Moditems.ANCIENT_RING.get()) {
            ringStack = right; targetStack = left;
        } else if (isAncientRingRepairable(right) && left.m_41720_() == Moditems.ANCIENT_RING.get()) {
            targetStack = right; ringStack = left;
        } else return;

        // An undamaged item gives no output, so the ring is not spent.
        if (!targetStack.m_41768_()) return;

        if (ringStack.m_41613_() <= 0) return;

        ItemStack output = targetStack.m_41777_();
        output.m_41721_(0);

        event.setOutput(output);

        event.setCost(1);
        event.setMaterialCost(1);
    }

    /**
     * Repairs a damaged nightmare rune with nightmare ash, using only as many ash as the damage
     * needs. The level cost and the material cost both equal the ash used.
     */
    private static void handleNightmareRuneRepair(net.minecraftforge.event.AnvilUpdateEvent event, ItemStack left, ItemStack right) {
        ItemStack runeStack = ItemStack.f_41583_;
        ItemStack materialStack = ItemStack.f_41583_;

        if (left.m_41720_() == Moditems.NIGHTMARE_RUNE.get() && right.m_41720_() == Moditems.NIGHTMARE_ASH.get()) {
            runeStack = left; materialStack = right;
        } else if (right.m_41720_() == Moditems.NIGHTMARE_RUNE.get() && left.m_41720_() == Moditems.NIGHTMARE_ASH.get()) {
            runeStack = right; materialStack = left;
        } else return;

        if (!runeStack.m_41768_()) return;

        ItemStack output = runeStack.m_41777_();
        // Each ash repairs a quarter of the rune's durability
        int repairPerMaterial = Math.max(1, output.m_41776_() / 4);
        int currentDamage = output.m_41773_();
        int maxMaterialsAvailable = materialStack.m_41613_();

        if (maxMaterialsAvailable <= 0) return;

        // Rounds up so that a partly used last ash still counts: with maximum 100 (25 per ash) and
        // damage 60, ceil(60/25) gives 3 ash.
        int materialsNeeded = (int) Math.ceil((double) currentDamage / repairPerMaterial);
        int materialsUsed = Math.min(maxMaterialsAvailable, materialsNeeded);

        // Clamped at zero because the last ash can overshoot: 60 - 3*25 = -15 becomes 0. With only
        // 2 ash available the result is 60 - 50 = 10.
        int repairedDamage = Math.max(0, currentDamage - (materialsUsed * repairPerMaterial));

        if (repairedDamage == currentDamage) return;

        output.m_41721_(repairedDamage);
        event.setOutput(output);

        event.setCost(materialsUsed);
        event.setMaterialCost(materialsUsed);
    }


    /**
     * Applies the single enchantment assigned to an ancestral, nightmare or spirit book to the
     * other item. Each book type reads its enchantment in its own way and has its own rule:
     * nightmare books have none, ancestral books must not be locked, and spirit books need the
     * bound flag.
     */
    private static void handleBookLogic(net.minecraftforge.event.AnvilUpdateEvent event, ItemStack left, ItemStack right, Item bookItem) {
        ItemStack bookStack = ItemStack.f_41583_;
        ItemStack target = ItemStack.f_41583_;

        if (left.m_41720_() == bookItem) {
            bookStack = left; target = right;
        } else if (right.m_41720_() == bookItem) {
            bookStack = right; target = left;
        } else return;

        if (target.m_41619_()) return;

        Map<Enchantment, Integer> enchantsToApply = new HashMap<>();
        boolean valid = true;

        if (bookItem == Moditems.NIGHTMARE_BOOK.get()) {
            Enchantment e = NightmareBookItem.getAssignedEnchantment(bookStack);
            if (e != null) enchantsToApply.put(e, NightmareBookItem.getEnchantmentLevel(bookStack));
        }
        else if (bookItem == Moditems.ANCESTRAL_BOOK.get()) {
            Enchantment e = AncestralBookItem.getAssignedEnchantment(bookStack);
            if (e != null) enchantsToApply.put(e, AncestralBookItem.getEnchantmentLevel(bookStack));
            valid = !AncestralBookItem.isLocked(bookStack);
        }
        else if (bookItem == Moditems.SPIRIT_BOOK.get()) {
            // A spirit book without a tag reads from a new empty tag, so it finds no enchantment
            // and gives no output.
            CompoundTag bookTag = bookStack.m_41782_() ? bookStack.m_41783_() : new CompoundTag();
            if (bookTag.m_128441_(SPIRIT_ENCHANT_TAG)) {
                ResourceLocation enchId = new ResourceLocation(bookTag.m_128461_(SPIRIT_ENCHANT_TAG));
                Enchantment e = ForgeRegistries.ENCHANTMENTS.getValue(enchId);
                if (e != null) {
                    int level = bookTag.m_128451_(SPIRIT_LEVEL_TAG);
                    // Spirit book levels of zero or below are ignored.
                    if (level > 0) enchantsToApply.put(e, level);
                }
            }
            valid = bookTag.m_128471_(SPIRIT_BOUND_TAG);
        }

        if (!valid || enchantsToApply.isEmpty()) return;

        Map<Enchantment, Integer> existing = EnchantmentHelper.m_44831_(target);
        Map<Enchantment, Integer> newEnchants = new HashMap<>(existing);
        boolean changed = false;

        for (Map.Entry<Enchantment, Integer> entry : enchantsToApply.entrySet()) {
            Enchantment e = entry.getKey();
            int bookLvl = entry.getValue();

            // An enchantment that fails its check against the target is skipped. A book only adds
            // an enchantment or raises its level, and never lowers one.
            if (e.m_6081_(target)) {
                if (!existing.containsKey(e) || existing.get(e) < bookLvl) {
                    newEnchants.put(e, bookLvl);
                    changed = true;
                }
            }
        }

        if (!changed) return;

        ItemStack output = target.m_41777_();
        EnchantmentHelper.m_44865_(newEnchants, output);

        event.setOutput(output);
        // Each branch above adds at most one enchantment, so this cost comes to 1.
        event.setCost(enchantsToApply.size());
        event.setMaterialCost(1);
    }

    /**
     * Applies the enchantment stored in a sculk chalice to the other item for 1 level. The target
     * must pass the enchantment's check and must not already hold it at that level or higher. A
     * chalice with Efficiency 4 upgrades an Efficiency 3 pickaxe but leaves an Efficiency 5 one
     * alone.
     */
    private static void handleChaliceLogic(net.minecraftforge.event.AnvilUpdateEvent event, ItemStack left, ItemStack right) {
        ItemStack chaliceStack = ItemStack.f_41583_;
        ItemStack target = ItemStack.f_41583_;

        if (left.m_41720_() == Moditems.SCULK_CHALICE.get()) {
            chaliceStack = left;
            target = right;
        } else if (right.m_41720_() == Moditems.SCULK_CHALICE.get()) {
            chaliceStack = right;
            target = left;
        } else return;

        if (target.m_41619_()) return;

        ResourceLocation enchId = SculkChaliceItem.getStoredEnchantmentId(chaliceStack);
        if (enchId == null) return;

        Enchantment ench = ForgeRegistries.ENCHANTMENTS.getValue(enchId);
        int level = SculkChaliceItem.getStoredEnchantmentLevel(chaliceStack);
        // An id with no registry entry, or a level of zero or below, ends the handler without
        // output.
        if (ench == null || level <= 0) return;

        if (!ench.m_6081_(target)) return;

        Map<Enchantment, Integer> existing = EnchantmentHelper.m_44831_(target);
        if (existing.containsKey(ench) && existing.get(ench) >= level) return;

        Map<Enchantment, Integer> newEnchants = new HashMap<>(existing);
        newEnchants.put(ench, level);

        ItemStack output = target.m_41777_();
        EnchantmentHelper.m_44865_(newEnchants, output);

        event.setOutput(output);
        event.setCost(1);
        event.setMaterialCost(1);
    }

}
