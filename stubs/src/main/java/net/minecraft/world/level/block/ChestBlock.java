// Stand-in for Minecraft 1.20.1 (net.minecraft): only the members this mod uses.
package net.minecraft.world.level.block;

import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.CompoundContainer;
import net.minecraft.world.Container;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.ChestType;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;

public class ChestBlock extends Block implements EntityBlock {
    public static final DirectionProperty f_51478_ = new DirectionProperty("facing", Direction.NORTH);
    public static final EnumProperty<ChestType> f_51479_ = new EnumProperty<>("type", ChestType.SINGLE);

    public ChestBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new ChestBlockEntity(pos, state);
    }

    /**
     * The chest's container; a double chest (type LEFT or RIGHT, the partner a step clockwise of the
     * facing for LEFT, counter-clockwise for RIGHT, of the other type) gives both halves as one, the
     * RIGHT half first.
     */
    @Nullable
    public static Container m_51511_(ChestBlock block, BlockState state, Level level, BlockPos pos, boolean ignoreBlocked) {
        // The ignoreBlocked argument is never read, so a chest with a blocked lid still gives its
        // container here; the game returns null for a blocked chest or partner unless
        // ignoreBlocked is true.
        if (!(level.m_7702_(pos) instanceof ChestBlockEntity chest)) {
            return null;
        }
        ChestType type = state.m_61143_(f_51479_);
        if (type == ChestType.SINGLE) {
            return chest;
        }
        Direction facing = state.m_61143_(f_51478_);
        BlockPos partnerPos = pos.m_121945_(type == ChestType.LEFT ? facing.m_122427_() : facing.m_122428_());
        BlockState partnerState = level.m_8055_(partnerPos);
        ChestType partnerType = type == ChestType.LEFT ? ChestType.RIGHT : ChestType.LEFT;
        if (partnerState.m_60734_() == block && partnerState.m_61143_(f_51479_) == partnerType
                && partnerState.m_61143_(f_51478_) == facing && level.m_7702_(partnerPos) instanceof ChestBlockEntity partner) {
            return type == ChestType.RIGHT ? new CompoundContainer(chest, partner) : new CompoundContainer(partner, chest);
        }
        return chest;
    }
}
