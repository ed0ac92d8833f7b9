// Stand-in for Minecraft 1.20.1 (net.minecraft): only the members this mod uses.
package net.minecraft.world.level.block.entity;

import java.util.ArrayList;
import java.util.List;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.Vec3;

public abstract class RandomizableContainerBlockEntity extends BaseContainerBlockEntity {
    protected RandomizableContainerBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state, int size) {
        super(type, pos, state, size);
    }

    /** The loot table the container fills from when first opened, as the game keeps it. */
    @Nullable
    protected ResourceLocation lootTable;

    public void setLootTable(@Nullable ResourceLocation lootTable) {
        this.lootTable = lootTable;
    }

    /** The game saves the loot table key while the container has not been filled from it. */
    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        if (lootTable != null) {
            tag.m_128359_("LootTable", lootTable.toString());
        }
    }

    /** Reading or writing a slot first fills the container from its loot table, once (the key then goes). */
    @Override
    public ItemStack m_8020_(int slot) {
        unpackLootTable();
        return super.m_8020_(slot);
    }

    @Override
    public void m_6836_(int slot, ItemStack stack) {
        unpackLootTable();
        super.m_6836_(slot, stack);
    }

    /** Rolls the table (with the global loot modifiers) into random empty slots. */
    public void unpackLootTable() {
        if (lootTable == null || !(level instanceof ServerLevel serverLevel)) {
            return;
        }
        LootTable table = serverLevel.m_7654_().m_278653_().m_278676_(lootTable);
        lootTable = null;
        BlockPos pos = getBlockPos();
        LootParams params = new LootParams.Builder(serverLevel)
                .m_287286_(LootContextParams.f_81460_, new Vec3(pos.m_123341_() + 0.5D, pos.m_123342_() + 0.5D, pos.m_123343_() + 0.5D))
                .m_287235_(LootContextParamSets.f_81411_);
        List<Integer> empty = new ArrayList<>();
        for (int i = 0; i < m_6643_(); i++) {
            if (super.m_8020_(i).m_41619_()) {
                empty.add(i);
            }
        }
        // Unlike Minecraft's LootTable.fill, no seed or player goes in, stacks are not split
        // across slots, and those past the empty slots are lost.
        for (ItemStack stack : table.m_287195_(params)) {
            if (empty.isEmpty()) {
                break;
            }
            super.m_6836_(empty.remove(serverLevel.f_46441_.m_188503_(empty.size())), stack);
        }
    }
}
