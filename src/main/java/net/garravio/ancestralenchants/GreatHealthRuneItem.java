/*
 * Turns rune items carried by a player into a limited supply of marked healing potions, using only
 * static Forge event handlers. Kills by a server player advance a per-player kill counter, and
 * every fourth counted kill raises a generated-potion counter capped at two per rune; both
 * counters live in the player's persistent data under the tag constants. The handlers for ticks,
 * drinking, closing containers, login and dimension change keep the inventory in step with that
 * counter by clearing rune potions and giving back one fresh stack of the counted size. Death
 * moves rune potions into a saved list that respawn returns to the inventory.
 */
package net.garravio.ancestralenchants;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.alchemy.PotionUtils;
import net.minecraft.world.item.alchemy.Potions;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.item.ItemTossEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingEntityUseItemEvent;
import net.minecraftforge.event.entity.player.PlayerContainerEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "ancestralenchants", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class GreatHealthRuneItem extends Item {

    /**
     * Keys used in item tags and player persistent data: POTION_TAG marks a stack as a rune
     * potion, and the others hold the per-player counters and the list saved at death.
     */
    private static final String POTION_TAG = "ancestral_great_health_rune_potion";
    private static final String GENERATED_TAG = "ancestral_great_health_rune_generated";
    private static final String LAST_RUNE_COUNT_TAG = "ancestral_great_health_rune_last_count";
    private static final String KILL_COUNT_TAG = "ancestral_great_health_rune_kill_count";
    private static final String SAVED_POTIONS_TAG = "ancestral_great_health_rune_saved_potions";

    /**
     * The cap is runeCount * POTIONS_PER_RUNE, and MAX_STACK_SIZE also bounds every stack this
     * class builds or tops up.
     */
    private static final int POTIONS_PER_RUNE = 2;
    private static final int KILLS_REQUIRED = 4;
    private static final int MAX_STACK_SIZE = 64;

    public GreatHealthRuneItem(Properties properties) {
        super(properties.m_41487_(MAX_STACK_SIZE).m_41497_(Rarity.RARE));
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level,
                        List<Component> tooltip, TooltipFlag flag) {
        // These tooltip numbers are fixed text and are not read from KILLS_REQUIRED or
        // POTIONS_PER_RUNE.
        tooltip.add(Component.m_237113_("Channels life essence from slain foes.")
                .m_130940_(ChatFormatting.DARK_PURPLE));
        tooltip.add(Component.m_237113_("Every 4 kills, manifests a Healing II potion.")
                .m_130940_(ChatFormatting.RED));
        tooltip.add(Component.m_237113_("Each rune allows up to 2 potions to be held at once.")
                .m_130940_(ChatFormatting.LIGHT_PURPLE));
        tooltip.add(Component.m_237113_("Rune potions are bound and cannot be dropped.")
                .m_130940_(ChatFormatting.GRAY));
        tooltip.add(Component.m_237113_("Rune potions persist through death.")
                .m_130940_(ChatFormatting.GREEN));
    }

    // Handle Kills
    @SubscribeEvent
    public static void onLivingDeath(LivingDeathEvent event) {
        if (!(event.getSource().m_7639_() instanceof ServerPlayer player)) return;
        if (player.m_9236_().m_5776_()) return;

        if (!(event.getEntity() instanceof LivingEntity) || event.getEntity() instanceof Player) return;

        CompoundTag data = player.getPersistentData();

        int runeCount = countRunes(player);
        if (runeCount <= 0) return;

        int maxPotions = runeCount * POTIONS_PER_RUNE;
        // A negative stored value is treated as 0.
        int generatedPotions = Math.max(0, data.m_128451_(GENERATED_TAG));

        // At the cap the kill is ignored, so the kill counter does not advance while the potion
        // supply is full.
        if (generatedPotions >= maxPotions) return;

        int killCount = data.m_128451_(KILL_COUNT_TAG) + 1;

        // Example with one rune: the cap is 2, and stored kills of 3 become 4, so the kill counter
        // resets to 0, generated goes from 0 to 1, and the held rune potions are replaced by a
        // single stack of 1.
        if (killCount >= KILLS_REQUIRED) {
            killCount = 0;
            generatedPotions++;

            data.m_128405_(GENERATED_TAG, generatedPotions);
            data.m_128405_(KILL_COUNT_TAG, killCount);

            // Existing rune potions are cleared before the new total is given, so the held amount
            // equals generatedPotions rather than one more on top.
            removeAllRunePotions(player);

            if (generatedPotions > 0) {
                giveOrMergeRunePotion(player, createRunePotionStack(generatedPotions));
            }

            player.m_9236_().m_5594_(null, player.m_20183_(),
                    SoundEvents.f_12275_, SoundSource.PLAYERS, 0.5f, 1.5f);
        } else {
            data.m_128405_(KILL_COUNT_TAG, killCount);
        }
    }

    // Death Saving
    @SubscribeEvent
    public static void onPlayerDeath(LivingDeathEvent event) {
        // This handler listens to the same death event as onLivingDeath but only for a dying
        // server player, and it empties the slots of f_35974_ and f_35976_ that hold rune potions.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (player.m_9236_().m_5776_()) return;

        List<ItemStack> saved = new ArrayList<>();

        for (int i = 0; i < player.m_150109_().f_35974_.size(); i++) {
            ItemStack stack = player.m_150109_().f_35974_.get(i);
            if (isRunePotion(stack)) {
                // A copy is kept because the slot is emptied on the next line.
                saved.add(stack.m_41777_());
                player.m_150109_().f_35974_.set(i, ItemStack.f_41583_);
            }
        }

        for (int i = 0; i < player.m_150109_().f_35976_.size(); i++) {
            ItemStack stack = player.m_150109_().f_35976_.get(i);
            if (isRunePotion(stack)) {
                saved.add(stack.m_41777_());
                player.m_150109_().f_35976_.set(i, ItemStack.f_41583_);
            }
        }

        if (saved.isEmpty()) return;

        CompoundTag persistent = player.getPersistentData();
        // Stacks are stored under PlayerPersisted, which Forge carries over to the respawned
        // player; an existing compound is reused so other data kept there survives.
        CompoundTag persisted = persistent.m_128425_("PlayerPersisted", 10)
                ? persistent.m_128469_("PlayerPersisted")
                : new CompoundTag();

        ListTag list = new ListTag();
        for (ItemStack stack : saved) {
            list.add(stack.m_41739_(new CompoundTag()));
        }

        // A list left from an earlier death that was never restored is replaced, not added to.
        persisted.m_128365_(SAVED_POTIONS_TAG, list);
        persistent.m_128365_("PlayerPersisted", persisted);
    }

    // Restore Saved Potion
    @SubscribeEvent
    public static void onPlayerRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (player.m_9236_().m_5776_()) return;

        CompoundTag persistent = player.getPersistentData();
        if (!persistent.m_128441_("PlayerPersisted")) return;

        CompoundTag persisted = persistent.m_128469_("PlayerPersisted");
        // Type 9 checks for a list, and its elements are read as compounds (type 10), the form
        // onPlayerDeath wrote them in.
        if (!persisted.m_128425_(SAVED_POTIONS_TAG, 9)) return;

        ListTag list = persisted.m_128437_(SAVED_POTIONS_TAG, 10);
        // The saved list is removed before the potions are given, so a later respawn cannot hand
        // the same potions out twice.
        persisted.m_128473_(SAVED_POTIONS_TAG);

        for (int i = 0; i < list.size(); i++) {
            ItemStack stack = ItemStack.m_41712_(list.m_128728_(i));
            if (!stack.m_41619_()) {
                giveOrMergeRunePotion(player, stack);
            }
        }

        CompoundTag data = player.getPersistentData();
        int runeCount = countRunes(player);
        int maxPotions = runeCount * POTIONS_PER_RUNE;
        int actualPotionCount = countRunePotions(player);
        // The counter is resynced from what was actually restored, capped at the current rune
        // allowance; with no runes held (they dropped at death) it is kept as restored, and the
        // tick caps it once runes are held again.
        int generatedPotions = runeCount > 0 ? Math.min(actualPotionCount, maxPotions) : actualPotionCount;

        // Example: if 4 potions are restored while one rune is held, the max is 2 and the counter
        // becomes 2, so the next tick trims the inventory down to a stack of 2.
        data.m_128405_(GENERATED_TAG, generatedPotions);
        data.m_128405_(LAST_RUNE_COUNT_TAG, runeCount);
    }

    //Rune Lifecycle States
    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Runs on the server at the END phase of each player tick, and compares the rune count
        // with LAST_RUNE_COUNT_TAG to detect runes gained or lost since the last check.
        if (event.phase != TickEvent.Phase.END) return;
        if (!(event.player instanceof ServerPlayer player)) return;
        if (player.m_9236_().m_5776_()) return;

        CompoundTag data = player.getPersistentData();

        int runeCount = countRunes(player);
        int maxPotions = runeCount * POTIONS_PER_RUNE;
        int lastRuneCount = data.m_128451_(LAST_RUNE_COUNT_TAG);
        int generatedPotions = Math.max(0, data.m_128451_(GENERATED_TAG));

        // Example: three runes are held with generated at 5 and then one rune is dropped; the
        // count of 2 differs from 3, the max is 4, generated is clamped to 4 and the potions are
        // rebuilt as a stack of 4.
        if (runeCount != lastRuneCount) {
            data.m_128405_(LAST_RUNE_COUNT_TAG, runeCount);

            if (runeCount <= 0) {
                removeAllRunePotions(player);
                return;
            }

            // CLAMP POTIONS TO MAX AVAILABLE
            if (generatedPotions > maxPotions) {
                generatedPotions = maxPotions;
                data.m_128405_(GENERATED_TAG, generatedPotions);
            }

            removeAllRunePotions(player);

            if (generatedPotions > 0) {
                giveOrMergeRunePotion(player, createRunePotionStack(generatedPotions));
            }
        }

        // If player has NO runes -> enforce zero potions
        if (runeCount <= 0) {
            removeAllRunePotions(player);
            return;
        }

        // Enforce exact potion count
        int currentPotionCount = countRunePotions(player);

        // This check runs even when the rune count is unchanged, so any difference in either
        // direction between held rune potions and the counter is corrected within a tick by
        // rebuilding one stack.
        if (currentPotionCount != generatedPotions) {
            removeAllRunePotions(player);
            if (generatedPotions > 0) {
                giveOrMergeRunePotion(player, createRunePotionStack(generatedPotions));
            }
        }
    }

    // Using Potion
    @SubscribeEvent
    public static void onUseRunePotion(LivingEntityUseItemEvent.Finish event) {
        // Fires when a use finishes; a rune potion found here has just been drunk, so the counter
        // drops by one.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        ItemStack usedStack = event.getItem();
        if (!isRunePotion(usedStack)) return;

        // Drinking leaves an empty bottle: the last potion of a stack turns into it in the hand,
        // otherwise one is added to the inventory; it is dropped from the result or removed from
        // the main inventory or offhand so the rune potion leaves nothing behind.
        if (event.getResultStack().m_41720_() == Items.f_42590_) {
            event.setResultStack(ItemStack.f_41583_);
        } else {
            removeOneGlassBottle(player);
        }

        CompoundTag data = player.getPersistentData();

        int runeCount = countRunes(player);
        int maxPotions = runeCount * POTIONS_PER_RUNE;

        // If player no longer has runes -> completely disable
        if (maxPotions <= 0) {
            // Drinking without runes wipes both counters, so progress toward the next potion is
            // lost as well.
            removeAllRunePotions(player);
            data.m_128405_(GENERATED_TAG, 0);
            data.m_128405_(KILL_COUNT_TAG, 0);
            return;
        }

        int generatedPotions = Math.max(0, data.m_128451_(GENERATED_TAG));

        // Consume one internal usage
        generatedPotions = Math.max(0, generatedPotions - 1);
        data.m_128405_(GENERATED_TAG, generatedPotions);
        // Recording the current rune count keeps the next tick from treating this as a rune
        // change.
        data.m_128405_(LAST_RUNE_COUNT_TAG, runeCount);

        // Re-stock cleanly
        removeAllRunePotions(player);

        if (generatedPotions > 0) {
            giveOrMergeRunePotion(player, createRunePotionStack(generatedPotions));
        }
    }

    //Rune potions cannot be dropped
    @SubscribeEvent
    public static void onItemToss(ItemTossEvent event) {
        ItemStack stack = event.getEntity().m_32055_();

        // Cancelling keeps the potion out of the world; if the held count drops because of this,
        // onPlayerTick gives back the missing potions because it rebuilds whenever the count
        // differs from the counter.
        if (isRunePotion(stack)) {
            event.setCanceled(true);
        }
    }

    //Pull rune potions back out of other containers
    @SubscribeEvent
    public static void onContainerClose(PlayerContainerEvent.Close event) {
        // When any menu other than the player's inventory menu closes, rune potions in its
        // non-player slots are deleted and the player's stack is rebuilt from the counter.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        AbstractContainerMenu menu = event.getContainer();

        if (menu instanceof InventoryMenu) return;

        boolean foundAny = false;

        for (Slot slot : menu.f_38839_) {

            // Slots backed by the player's own inventory are skipped, so only rune potions on the
            // container side are removed here.
            if (slot.f_40218_ == player.m_150109_()) continue;

            ItemStack stack = slot.m_7993_();
            if (isRunePotion(stack)) {
                foundAny = true;
                slot.m_5852_(ItemStack.f_41583_);
            }
        }

        if (!foundAny) return;

        CompoundTag data = player.getPersistentData();

        int runeCount = countRunes(player);

        if (runeCount <= 0) {
            removeAllRunePotions(player);
            return;
        }

        int maxPotions = runeCount * POTIONS_PER_RUNE;

        // Example: two runes give a max of 4, so a stored counter of 6 is cut to 4 and a negative
        // one becomes 0.
        int generatedPotions = Math.min(maxPotions,
                Math.max(0, data.m_128451_(GENERATED_TAG)));

        // Prevent drift accumulation
        data.m_128405_(LAST_RUNE_COUNT_TAG, runeCount);
        data.m_128405_(GENERATED_TAG, generatedPotions);

        removeAllRunePotions(player);

        if (generatedPotions > 0) {
            giveOrMergeRunePotion(player, createRunePotionStack(generatedPotions));
        }
    }
    @SubscribeEvent
    public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        restoreRuneState(player);
    }
    @SubscribeEvent
    public static void onPlayerChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        restoreRuneState(player);
    }

    /**
     * Shared by login and dimension change: records the current rune count, clamps the counter to
     * the rune allowance, and replaces held rune potions with one stack of that size, or removes
     * them all when no runes are carried.
     */
    private static void restoreRuneState(ServerPlayer player) {
        CompoundTag data = player.getPersistentData();

        int runeCount = countRunes(player);
        data.m_128405_(LAST_RUNE_COUNT_TAG, runeCount);

        if (runeCount <= 0) {
            removeAllRunePotions(player);
            return;
        }

        int maxPotions = runeCount * POTIONS_PER_RUNE;

        int generatedPotions = Math.min(
                maxPotions,
                Math.max(0, data.m_128451_(GENERATED_TAG))
        );

        data.m_128405_(GENERATED_TAG, generatedPotions);

        // Replace whatever rune potions are held with one fresh stack
        removeAllRunePotions(player);

        if (generatedPotions > 0) {
            giveOrMergeRunePotion(player, createRunePotionStack(generatedPotions));
        }
    }
    //Utilities
    private static int countRunes(Player player) {
        // Sums stack sizes rather than stacks of the Moditems.HEALTH_RUNE item across f_35974_,
        // f_35975_ and f_35976_; for example, stacks of 3 and 1 give 4 runes and a cap of 8
        // potions.
        int count = 0;

        for (ItemStack stack : player.m_150109_().f_35974_) {
            if (!stack.m_41619_() &&
                    stack.m_41720_() == Moditems.HEALTH_RUNE.get()) {
                count += stack.m_41613_();
            }
        }

        for (ItemStack stack : player.m_150109_().f_35975_) {
            if (!stack.m_41619_() &&
                    stack.m_41720_() == Moditems.HEALTH_RUNE.get()) {
                count += stack.m_41613_();
            }
        }

        for (ItemStack stack : player.m_150109_().f_35976_) {
            if (!stack.m_41619_() &&
                    stack.m_41720_() == Moditems.HEALTH_RUNE.get()) {
                count += stack.m_41613_();
            }
        }

        return count;
    }

    private static int countRunePotions(Player player) {
        // Rune potions are counted only in f_35974_ and f_35976_, the same two lists that
        // removeAllRunePotions clears and onPlayerDeath saves.
        int total = 0;

        for (ItemStack stack : player.m_150109_().f_35974_) {
            if (isRunePotion(stack)) {
                total += stack.m_41613_();
            }
        }

        for (ItemStack stack : player.m_150109_().f_35976_) {
            if (isRunePotion(stack)) {
                total += stack.m_41613_();
            }
        }

        return total;
    }

    private static void removeAllRunePotions(ServerPlayer player) {
        removeRunePotionsFromList(player.m_150109_().f_35974_);
        removeRunePotionsFromList(player.m_150109_().f_35976_);
    }

    private static void removeRunePotionsFromList(List<ItemStack> stacks) {
        for (int i = 0; i < stacks.size(); i++) {
            ItemStack stack = stacks.get(i);
            if (isRunePotion(stack)) {
                stacks.set(i, ItemStack.f_41583_);
            }
        }
    }

    /**
     * toInsert is consumed, with its count reduced as items are placed: matching stacks are topped
     * up first, then empty slots of f_35974_ receive new stacks.
     */
    private static void giveOrMergeRunePotion(ServerPlayer player, ItemStack toInsert) {
        if (toInsert.m_41619_()) return;

        // Handle stacking first
        for (ItemStack invStack : player.m_150109_().f_35974_) {

            if (!ItemStack.m_150942_(invStack, toInsert)) continue;

            // Room is capped at 64 even if the item allows more; for example, a matching stack of
            // 60 takes 4 of an insert of 10, leaving 6 for empty slots.
            int maxSize = Math.min(invStack.m_41741_(), MAX_STACK_SIZE);
            int space = maxSize - invStack.m_41613_();

            if (space <= 0) continue;

            int move = Math.min(space, toInsert.m_41613_());
            invStack.m_41769_(move);
            toInsert.m_41774_(move);

            if (toInsert.m_41619_()) return;
        }

        // Then fill empty main inventory slots
        for (int i = 0; i < player.m_150109_().f_35974_.size(); i++) {
            ItemStack slotStack = player.m_150109_().f_35974_.get(i);

            if (slotStack.m_41619_()) {

                int move = Math.min(MAX_STACK_SIZE, toInsert.m_41613_());
                // Empty slots get a newly built rune potion stack rather than toInsert itself, so
                // each placed stack carries the POTION_TAG marker.
                player.m_150109_().f_35974_.set(i, createRunePotionStack(move));

                toInsert.m_41774_(move);

                if (toInsert.m_41619_()) return;
            }
        }

    }

    /**
     * Takes one empty bottle from the first f_35974_ stack holding any, otherwise from f_35976_,
     * and never more than one per call.
     */
    private static void removeOneGlassBottle(ServerPlayer player) {
        for (ItemStack stack : player.m_150109_().f_35974_) {
            if (!stack.m_41619_() &&
                    stack.m_41720_() == Items.f_42590_) {
                stack.m_41774_(1);
                return;
            }
        }

        for (ItemStack stack : player.m_150109_().f_35976_) {
            if (!stack.m_41619_() &&
                    stack.m_41720_() == Items.f_42590_) {
                stack.m_41774_(1);
                return;
            }
        }
    }

    private static ItemStack createRunePotionStack(int count) {

        // Counts above 64 are cut to 64.
        ItemStack stack = new ItemStack(Items.f_42589_, Math.min(count, MAX_STACK_SIZE));
        PotionUtils.m_43549_(stack, Potions.f_43581_);

        stack.m_41663_(Enchantments.f_44986_, 1);

        // isRunePotion looks only at this flag and the item, not at the enchantment or the custom
        // name.
        stack.m_41784_().m_128379_(POTION_TAG, true);

        stack.m_41714_(Component.m_237113_("Great Healing Potion")
                .m_130940_(ChatFormatting.LIGHT_PURPLE));

        return stack;
    }

    private static boolean isRunePotion(ItemStack stack) {
        // Empty stacks and stacks without a tag are rejected before the tag lookup, and any stack
        // of this item with POTION_TAG set true counts, wherever it came from.
        return !stack.m_41619_()
                && stack.m_41720_() == Items.f_42589_
                && stack.m_41782_()
                && stack.m_41783_().m_128471_(POTION_TAG);
    }
}
