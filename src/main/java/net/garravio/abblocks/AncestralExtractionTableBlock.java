/*
 * The block and its entity share only the position. Each method looks the entity up with m_7702_
 * and acts only if the instanceof check passes. The ticker is handed out solely for the table's
 * own entity type and casts to it before calling serverTick. Opening the menu passes pos on to the
 * client.
 */
package net.garravio.abblocks;

import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.network.NetworkHooks;

/**
 * The extraction table: it holds the block entity, ticks it on the server, opens its menu on use
 * and drops its contents when the block is removed.
 */
public class AncestralExtractionTableBlock extends Block implements EntityBlock {
    public AncestralExtractionTableBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        // Each call builds a fresh entity for the given position and state; nothing is cached.
        return new AncestralExtractionTableBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> type) {
        // There is no ticker when f_46443_ is true or when the type is not the table's registered
        // type, so the cast in the lambda only ever sees a table entity.
        if (level.f_46443_ || type != ModBlocks.ANCESTRAL_EXTRACTION_TABLE_BLOCK_ENTITY.get()) {
            return null;
        }
        return (lvl, pos, st, be) -> AncestralExtractionTableBlockEntity.serverTick(lvl, pos, st, (AncestralExtractionTableBlockEntity) be);
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        if (!level.f_46443_ && level.m_7702_(pos) instanceof AncestralExtractionTableBlockEntity table && player instanceof ServerPlayer serverPlayer) {
            // NetworkHooks writes pos into the open packet, and the menu's buffer constructor
            // reads it back to find the table on the client.
            NetworkHooks.openScreen(serverPlayer, table, pos);
        }
        return InteractionResult.SUCCESS;
    }

    @Override
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // Contents are dropped before super runs, and only when m_60734_ differs between the old
        // and new state, so a change that keeps it keeps the items.
        if (state.m_60734_() != newState.m_60734_() && level.m_7702_(pos) instanceof AncestralExtractionTableBlockEntity table) {
            table.dropContents(level, pos);
        }
        super.m_6810_(state, level, pos, newState, movedByPiston);
    }
}
