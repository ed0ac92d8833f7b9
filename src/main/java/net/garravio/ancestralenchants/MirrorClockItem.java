/*
 * Implements an item that, when used on the server, swaps the holder's inventory contents with a
 * snapshot saved in the item's own NBT, and swaps back on the next use. Using it while sneaking
 * exchanges only the four armor slots; otherwise the 27 main slots above the hotbar are exchanged.
 * Each swap first serializes the live slots, then loads the stored list into them, then writes the
 * serialized list back, so the clock holds exactly what the player had before. The tooltip and the
 * glint check both depend on whether either stored tag exists.
 */
package net.garravio.ancestralenchants;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

public class MirrorClockItem extends Item {
    /**
     * Applied after every swap; 100 ticks is five seconds at the standard 20 ticks per second.
     */
    private static final int COOLDOWN_TICKS = 100;

    private static final String TAG_STORED_MAIN = "MirrorClockStoredMain";
    private static final String TAG_STORED_ARMOR = "MirrorClockStoredArmor";

    private static final int HOTBAR_SIZE = 9;
    private static final int MAIN_START = HOTBAR_SIZE;
    /**
     * Evaluates to 36, so the main range is 9 through 35, which is 27 slots and matches
     * STORED_MAIN_SIZE.
     */
    private static final int MAIN_END_EXCLUSIVE = MAIN_START + 27;
    private static final int STORED_MAIN_SIZE = 27;
    private static final int STORED_ARMOR_SIZE = 4;

    public MirrorClockItem(Properties properties) {
        super(properties.m_41487_(1).m_41497_(Rarity.EPIC));
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack clockStack = player.m_21120_(hand);

        // The client returns success without touching anything; only the server edits the
        // inventory and NBT, which are then synced.
        if (level.m_5776_()) {
            return InteractionResultHolder.m_19090_(clockStack);
        }

        // While the cooldown is running, the use fails and the stack is left unchanged.
        if (player.m_36335_().m_41519_(this)) {
            return InteractionResultHolder.m_19100_(clockStack);
        }

        CompoundTag nbt = clockStack.m_41784_();
        Inventory playerInventory = player.m_150109_();

        if (player.m_6144_()) {
            swapArmorOnly(playerInventory, nbt);
        } else {
            swapMainInventoryExcludingHotbar(playerInventory, nbt);
        }

        // Marks the inventory changed, then broadcasts both the open menu and the inventory menu
        // so the client sees the swapped slots immediately.
        playerInventory.m_6596_();

        if (player instanceof ServerPlayer serverPlayer) {
            serverPlayer.f_36096_.m_38946_();
            serverPlayer.f_36095_.m_38946_();
        }

        player.m_36335_().m_41524_(this, COOLDOWN_TICKS);

        level.m_5594_(null, player.m_20183_(),
                SoundEvents.f_11888_, SoundSource.PLAYERS,
                0.8f, 1.2f);

        return InteractionResultHolder.m_19090_(clockStack);
    }

    /**
     * Swaps only player inventory slots 9–35.
     * Hotbar (0–8), armor (36–39), offhand (40) are untouched.
     */
    private void swapMainInventoryExcludingHotbar(Inventory playerInventory, CompoundTag nbt) {
        ListTag storedMain = getOrCreateFixedList(nbt, TAG_STORED_MAIN, STORED_MAIN_SIZE);

        ListTag currentMain = new ListTag();

        // The snapshot must be taken before the loop below overwrites the same slots.
        for (int i = MAIN_START; i < MAIN_END_EXCLUSIVE; i++) {
            currentMain.add(playerInventory.f_35974_.get(i).m_41739_(new CompoundTag()));
        }

        // Stored index i maps to slot 9 + i, so entry 0 fills slot 9 and entry 26 fills slot 35.
        for (int i = 0; i < STORED_MAIN_SIZE; i++) {
            playerInventory.f_35974_.set(
                    MAIN_START + i,
                    ItemStack.m_41712_(storedMain.m_128728_(i))
            );
        }

        // Replaces the old list, so the items just loaded are no longer kept in the clock and
        // nothing is duplicated.
        nbt.m_128365_(TAG_STORED_MAIN, currentMain);
    }

    private void swapArmorOnly(Inventory playerInventory, CompoundTag nbt) {
        ListTag storedArmor = getOrCreateFixedList(nbt, TAG_STORED_ARMOR, STORED_ARMOR_SIZE);

        ListTag currentArmor = new ListTag();

        for (int i = 0; i < STORED_ARMOR_SIZE; i++) {
            currentArmor.add(playerInventory.f_35975_.get(i).m_41739_(new CompoundTag()));
        }

        for (int i = 0; i < STORED_ARMOR_SIZE; i++) {
            playerInventory.f_35975_.set(i, ItemStack.m_41712_(storedArmor.m_128728_(i)));
        }

        nbt.m_128365_(TAG_STORED_ARMOR, currentArmor);
    }

    /**
     * Returns the list under key, padded with empty stacks or truncated so it has exactly
     * expectedSize entries. A missing key yields an empty list, so on first use the swap moves the
     * player's items into the clock and leaves those slots empty. Example: three stored armor
     * entries with expectedSize 4 keeps the three and adds one empty; five entries keeps the first
     * four and drops the fifth.
     */
    private ListTag getOrCreateFixedList(CompoundTag tag, String key, int expectedSize) {
        ListTag existing = tag.m_128437_(key, 10);

        if (existing.size() == expectedSize) {
            return existing;
        }

        ListTag rebuilt = new ListTag();

        for (int i = 0; i < expectedSize; i++) {
            if (i < existing.size()) {
                rebuilt.add(existing.m_128728_(i));
            } else {
                rebuilt.add(ItemStack.f_41583_.m_41739_(new CompoundTag()));
            }
        }

        // Written back so the tag itself holds the corrected size, not only the returned list.
        tag.m_128365_(key, rebuilt);
        return rebuilt;
    }

    @Override
    public void m_7373_(ItemStack stack,
                        @Nullable Level level,
                        List<Component> tooltip,
                        TooltipFlag flag) {
        super.m_7373_(stack, level, tooltip, flag);

        tooltip.add(Component.m_237115_("item.ancestralenchants.mirror_clock.tooltip_line1")
                .m_130940_(ChatFormatting.AQUA));

        tooltip.add(Component.m_237115_("item.ancestralenchants.mirror_clock.tooltip_line2")
                .m_130940_(ChatFormatting.GOLD));

        // Either key counts, because the tag may hold only armor data or only main data after one
        // kind of swap.
        boolean hasStoredMain = stack.m_41782_() && stack.m_41784_().m_128441_(TAG_STORED_MAIN);
        boolean hasStoredArmor = stack.m_41782_() && stack.m_41784_().m_128441_(TAG_STORED_ARMOR);

        if (!hasStoredMain && !hasStoredArmor) {
            tooltip.add(Component.m_237115_("item.ancestralenchants.mirror_clock.tooltip_empty")
                    .m_130940_(ChatFormatting.GRAY));
        } else {
            tooltip.add(Component.m_237115_("item.ancestralenchants.mirror_clock.tooltip_stored")
                    .m_130940_(ChatFormatting.DARK_PURPLE));
        }
    }

    @Override
    public boolean m_5812_(ItemStack stack) {
        // Same test as the tooltip, so the glint shows exactly when the stored line is shown.
        return stack.m_41782_() && (
                stack.m_41784_().m_128441_(TAG_STORED_MAIN)
                        || stack.m_41784_().m_128441_(TAG_STORED_ARMOR)
        );
    }
}
