// Stand-in for Minecraft 1.20.1 (net.minecraft): only the members this mod uses.
package net.minecraft.world.level.chunk;

import com.mojang.datafixers.util.Pair;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;

public class ChunkGenerator {
    private final BiomeSource biomeSource = new BiomeSource();

    /**
     * The nearest placed start of one of the structures, within the radius (in chunks), by its center, given
     * as the game gives a located structure: at height 0. Skipping known structures, as the game does, passes
     * over a start already handed out that way and counts a reference on the one returned.
     */
    @Nullable
    public Pair<BlockPos, Holder<Structure>> m_223037_(ServerLevel level, HolderSet<Structure> structures, BlockPos from, int searchRadius, boolean skipKnownStructures) {
        Pair<BlockPos, Holder<Structure>> best = null;
        StructureStart bestStart = null;
        double bestDistance = Double.MAX_VALUE;
        for (Holder<Structure> holder : structures) {
            for (StructureStart start : level.m_215010_().getStarts()) {
                if (start.getStructure() != holder.m_203334_() || (skipKnownStructures && start.references > 0)) {
                    continue;
                }
                BlockPos center = start.m_73601_().getCenter();
                double dx = (center.m_123341_() - from.m_123341_()) / 16.0D;
                double dz = (center.m_123343_() - from.m_123343_()) / 16.0D;
                double distance = dx * dx + dz * dz;
                if (distance <= (double) searchRadius * searchRadius && distance < bestDistance) {
                    bestDistance = distance;
                    // The game returns the start chunk's corner plus the placement's locate
                    // offset, not the box center.
                    best = Pair.of(new BlockPos(center.m_123341_(), 0, center.m_123343_()), holder);
                    bestStart = start;
                }
            }
        }
        if (bestStart != null && skipKnownStructures) {
            bestStart.references++;
        }
        return best;
    }

    public BiomeSource m_62218_() {
        return biomeSource;
    }
}
