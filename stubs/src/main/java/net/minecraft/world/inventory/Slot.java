// Stand-in for Minecraft 1.20.1 (net.minecraft): only the members this mod uses.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class Slot {
    public final Container f_40218_;
    private final int slot;
    public final int x;
    public final int y;

    public Slot(Container container, int slot, int x, int y) {
        this.f_40218_ = container;
        this.slot = slot;
        this.x = x;
        this.y = y;
    }

    public int getContainerSlot() {
        return slot;
    }

    public boolean mayPlace(ItemStack stack) {
        return true;
    }

    public void m_5852_(ItemStack stack) {
        f_40218_.m_6836_(slot, stack);
        f_40218_.m_6596_();
    }

    /** The game's safe take: nothing when the player may not pick up; else up to max taken, then onTake. */
    public ItemStack m_150647_(int count, int max, Player player) {
        ItemStack there = m_7993_();
        if (!mayPickup(player) || there.m_41619_()) {
            return ItemStack.f_41583_;
        }
        // Unlike the game, there is no check that mayPlace allows a partial take, and the stack is
        // split here instead of going through the container's removeItem.
        ItemStack taken = there.m_41620_(Math.min(count, max));
        m_5852_(there.m_41619_() ? ItemStack.f_41583_ : there);
        onTake(player, taken);
        return taken;
    }

    public boolean mayPickup(Player player) {
        return true;
    }

    public void onTake(Player player, ItemStack stack) {
        f_40218_.m_6596_();
    }

    public ItemStack m_7993_() {
        return f_40218_.m_8020_(slot);
    }

    public int getMaxStackSize(ItemStack stack) {
        return Math.min(f_40218_.m_6893_(), stack.m_41741_());
    }
}
