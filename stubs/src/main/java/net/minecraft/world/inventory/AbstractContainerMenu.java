// Stand-in for Minecraft 1.20.1 (net.minecraft): only the members this mod uses.
package net.minecraft.world.inventory;

import javax.annotation.Nullable;
import net.minecraft.core.NonNullList;
import net.minecraft.world.entity.SlotAccess;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public abstract class AbstractContainerMenu {
    public final NonNullList<Slot> f_38839_ = NonNullList.create();
    @Nullable
    private final MenuType<?> menuType;
    public final int containerId;

    protected AbstractContainerMenu(@Nullable MenuType<?> menuType, int containerId) {
        this.menuType = menuType;
        this.containerId = containerId;
    }

    @Nullable
    public MenuType<?> getType() {
        return menuType;
    }

    protected Slot m_38897_(Slot slot) {
        f_38839_.add(slot);
        return slot;
    }

    /** The stack on the cursor. */
    private ItemStack carried = ItemStack.f_41583_;

    public ItemStack getCarried() {
        return carried;
    }

    public void setCarried(ItemStack stack) {
        carried = stack;
    }

    /**
     * A click on a slot (left: PRIMARY, right: SECONDARY): the cursor item's overrideStackedOnOther,
     * then the slot item's overrideOtherStackedOnMe (the cursor given as a SlotAccess) may take the
     * click; otherwise the plain pick up, place, top-up or swap.
     */
    public void clicked(int slotIndex, ClickAction action, Player player) {
        Slot slot = f_38839_.get(slotIndex);
        ItemStack there = slot.m_7993_();
        if (!carried.m_41619_() && carried.m_41720_().m_142207_(carried, slot, action, player)) {
            return;
        }
        SlotAccess cursor = new SlotAccess() {
            @Override
            public boolean m_142104_(ItemStack stack) {
                carried = stack;
                return true;
            }
        };
        if (!there.m_41619_() && there.m_41720_().m_142305_(there, carried, slot, action, player, cursor)) {
            return;
        }
        boolean all = action == ClickAction.PRIMARY;
        if (carried.m_41619_()) {
            if (!there.m_41619_()) {
                // Unlike the game, whose pick-up goes through tryRemove, this ignores mayPickup
                // and never calls onTake.
                carried = there.m_41620_(all ? there.m_41613_() : (there.m_41613_() + 1) / 2);
                slot.m_5852_(there.m_41619_() ? ItemStack.f_41583_ : there);
            }
        } else if (there.m_41619_()) {
            if (slot.mayPlace(carried)) {
                slot.m_5852_(carried.m_41620_(Math.min(all ? carried.m_41613_() : 1, slot.getMaxStackSize(carried))));
            }
        } else if (ItemStack.m_150942_(there, carried)) {
            int n = Math.min(all ? carried.m_41613_() : 1, slot.getMaxStackSize(there) - there.m_41613_());
            if (n > 0) {
                there.m_41769_(n);
                carried.m_41774_(n);
                slot.m_5852_(there);
            }
        } else if (slot.mayPlace(carried)) {
            slot.m_5852_(carried);
            carried = there;
        }
    }

    /** A shift-click on a slot: quickMoveStack, again while it moved some and the same item is left. */
    public void shiftClick(int slotIndex, Player player) {
        Slot slot = f_38839_.get(slotIndex);
        ItemStack moved = m_7648_(player, slotIndex);
        while (!moved.m_41619_() && slot.m_7993_().m_41720_() == moved.m_41720_()) {
            moved = m_7648_(player, slotIndex);
        }
    }

    /** Nothing is sent to a client here; the slots already hold what the server holds. */
    public void m_38946_() {
    }

    public abstract ItemStack m_7648_(Player player, int index);

    public abstract boolean m_6875_(Player player);

    /**
     * Moves as much of the stack as fits into the slots from start (inclusive) to end (exclusive),
     * topping up matching stacks first, then empty slots; true if anything moved.
     */
    protected boolean m_38903_(ItemStack stack, int start, int end, boolean reverse) {
        boolean moved = false;
        for (int pass = 0; pass < 2 && !stack.m_41619_(); pass++) {
            for (int k = 0; k < end - start && !stack.m_41619_(); k++) {
                Slot slot = f_38839_.get(reverse ? end - 1 - k : start + k);
                ItemStack there = slot.m_7993_();
                if (pass == 0 && !there.m_41619_() && ItemStack.m_150942_(stack, there)) {
                    int room = slot.getMaxStackSize(there) - there.m_41613_();
                    int n = Math.min(room, stack.m_41613_());
                    if (n > 0) {
                        there.m_41769_(n);
                        stack.m_41774_(n);
                        slot.m_5852_(there);
                        moved = true;
                    }
                } else if (pass == 1 && there.m_41619_() && slot.mayPlace(stack)) {
                    slot.m_5852_(stack.m_41620_(Math.min(stack.m_41613_(), slot.getMaxStackSize(stack))));
                    moved = true;
                }
            }
        }
        return moved;
    }
}
