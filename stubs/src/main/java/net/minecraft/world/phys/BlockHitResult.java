// Stand-in for Minecraft 1.20.1 (net.minecraft): only the members this mod uses.
package net.minecraft.world.phys;

import net.minecraft.core.BlockPos;

public class BlockHitResult extends HitResult {
    private final boolean miss;
    private final BlockPos blockPos;

    /**
     * Minecraft's also takes a hit Direction and inside flag.
     */
    public BlockHitResult(Vec3 location, boolean miss, BlockPos blockPos) {
        super(location);
        this.miss = miss;
        this.blockPos = blockPos;
    }

    public BlockPos m_82425_() {
        return blockPos;
    }

    @Override
    public HitResult.Type m_6662_() {
        return miss ? Type.MISS : Type.BLOCK;
    }
}
