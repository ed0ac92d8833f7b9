/*
 * Index ranges are fixed by the order slots are added: 0-3 inputs, 4-12 outputs, 13-39 main
 * inventory and 40-48 hotbar, and shift-click routing relies on that order. The client copy is
 * built from the position in the buffer, the server copy from the entity itself. Either way the
 * slots, the arrow and the validity check read the block entity given to the constructor.
 */
package net.garravio.abblocks;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.items.SlotItemHandler;

/**
 * Menu over the extraction table: its 4 input and 9 output slots, then the player's 27 inventory
 * and 9 hotbar slots.
 */
public class AncestralExtractionTableMenu extends AbstractContainerMenu {
    /**
     * Slots below this index belong to the table, and shift-click uses it to tell table slots from
     * player slots.
     */
    private static final int TABLE_SLOTS = AncestralExtractionTableBlockEntity.TOTAL_SLOTS;
    private static final int ARROW_WIDTH = 16;

    private final AncestralExtractionTableBlockEntity blockEntity;

    /**
     * Client side: the server names the table's position in the buffer.
     */
    public AncestralExtractionTableMenu(int id, Inventory playerInventory, FriendlyByteBuf buf) {
        this(id, playerInventory, (AncestralExtractionTableBlockEntity) playerInventory.player.m_9236_().m_7702_(buf.m_130135_()));
    }

    public AncestralExtractionTableMenu(int id, Inventory playerInventory, AncestralExtractionTableBlockEntity blockEntity) {
        super(ModBlocks.ANCESTRAL_EXTRACTION_TABLE_MENU.get(), id);
        this.blockEntity = blockEntity;
        for (int i = 0; i < AncestralExtractionTableBlockEntity.INPUT_SLOTS; i++) {
            // The inputs form two columns: input i sits at x 26 + (i % 2) * 18, y 26 + (i / 2) *
            // 18, so input 3 lands at (44, 44).
            m_38897_(new SlotItemHandler(blockEntity.getItemHandler(), i, 26 + (i % 2) * 18, 26 + (i / 2) * 18));
        }
        for (int i = 0; i < AncestralExtractionTableBlockEntity.OUTPUT_SLOTS; i++) {
            // Output i uses handler slot 4 + i in a three-wide grid, so output 5 is handler slot 9
            // at (134, 35).
            m_38897_(new SlotItemHandler(blockEntity.getItemHandler(), AncestralExtractionTableBlockEntity.INPUT_SLOTS + i,
                    98 + (i % 3) * 18, 17 + (i / 3) * 18));
        }
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                // Inventory indices 9-35 are the three main rows; row 2, col 8 is index 35 at
                // (152, 120).
                m_38897_(new Slot(playerInventory, 9 + row * 9 + col, 8 + col * 18, 84 + row * 18));
            }
        }
        for (int col = 0; col < 9; col++) {
            // Hotbar indices 0-8 are added last, so they become menu slots 40-48.
            m_38897_(new Slot(playerInventory, col, 8 + col * 18, 142));
        }
    }

    /**
     * Arrow width in pixels, 0 to 16, from the table's progress over its total time.
     */
    public int getScaledArrowProgress() {
        int progress = blockEntity.getProgress();
        int total = blockEntity.getTotalTime();
        // Integer division truncates: progress 100 of 200 gives 8 and 199 of 200 gives 15, while a
        // total of 0 returns 0 instead of dividing.
        return total > 0 && progress > 0 ? progress * ARROW_WIDTH / total : 0;
    }

    /**
     * Shift-click: table slots go to the player's inventory, player slots to the input slots.
     */
    @Override
    public ItemStack m_7648_(Player player, int index) {
        Slot slot = f_38839_.get(index);
        ItemStack stack = slot.m_7993_();
        if (stack.m_41619_()) {
            return ItemStack.f_41583_;
        }
        ItemStack original = stack.m_41777_();
        // Table slots go to menu slots 13-48 and player slots only to 0-3, so shift-click never
        // puts items in an output slot.
        boolean moved = index < TABLE_SLOTS
                ? m_38903_(stack, TABLE_SLOTS, f_38839_.size(), true)
                : m_38903_(stack, 0, AncestralExtractionTableBlockEntity.INPUT_SLOTS, false);
        if (!moved) {
            return ItemStack.f_41583_;
        }
        // m_38903_ shrinks stack in place, so the remainder is written back, or the empty stack
        // once it is used up.
        slot.m_5852_(stack.m_41619_() ? ItemStack.f_41583_ : stack);
        return original;
    }

    @Override
    public boolean m_6875_(Player player) {
        return blockEntity.stillValid(player);
    }
}
