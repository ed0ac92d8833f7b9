// Stand-in for Minecraft 1.20.1 (net.minecraft): only the members this mod uses.
package net.minecraft.world.level;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;

/** The structures placed in one level, each a start with its bounding box. */
public class StructureManager {
    private final List<StructureStart> starts = new ArrayList<>();

    public void addStart(StructureStart start) {
        starts.add(start);
    }

    public List<StructureStart> getStarts() {
        return starts;
    }

    public StructureStart m_220494_(BlockPos pos, Structure structure) {
        for (StructureStart start : starts) {
            if (start.getStructure() == structure && start.m_73601_().isInside(pos)) {
                return start;
            }
        }
        return StructureStart.INVALID_START;
    }

    /**
     * In this stub the map holds only structures whose box contains pos, each with pos's own
     * chunk; the game instead returns every structure referenced by pos's chunk.
     */
    public Map<Structure, LongSet> m_220522_(BlockPos pos) {
        Map<Structure, LongSet> found = new HashMap<>();
        for (StructureStart start : starts) {
            if (start.m_73601_().isInside(pos)) {
                found.computeIfAbsent(start.getStructure(), s -> new LongOpenHashSet()).add(new ChunkPos(pos).toLong());
            }
        }
        return found;
    }
}
