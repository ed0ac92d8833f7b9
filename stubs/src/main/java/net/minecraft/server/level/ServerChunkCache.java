// Stand-in for Minecraft 1.20.1 (net.minecraft): only the members this mod uses.
package net.minecraft.server.level;

import net.minecraft.world.level.chunk.ChunkGenerator;

public class ServerChunkCache {
    private final ChunkGenerator generator;

    public ServerChunkCache(ServerLevel level) {
        // Ignores the level argument.
        this.generator = new ChunkGenerator();
    }

    public ChunkGenerator m_8481_() {
        return generator;
    }
}
