// Stand-in for Minecraft 1.20.1 (net.minecraft): only the members this mod uses.
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.ChunkPos;

/** Chunks are not simulated: asking for one gives its position only. */
public class ChunkAccess {
    private final ChunkPos pos;

    public ChunkAccess(int x, int z) {
        this.pos = new ChunkPos(x, z);
    }

    public ChunkPos getPos() {
        return pos;
    }
}
