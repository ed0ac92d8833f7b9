// Stand-in for Minecraft 1.20.1 (net.minecraft): only the members this mod uses.
package net.minecraft.world.level.levelgen.structure;

public class StructureStart {
    public static final StructureStart INVALID_START = new StructureStart(null, null);
    private final Structure structure;
    private final BoundingBox box;
    /** How often a locate that skips known structures has handed this start out (the game allows once). */
    public int references;

    public StructureStart(Structure structure, BoundingBox box) {
        this.structure = structure;
        this.box = box;
    }

    public Structure getStructure() {
        return structure;
    }

    public BoundingBox m_73601_() {
        return box;
    }

    public boolean m_73603_() {
        // Any start but INVALID_START counts; the game asks for pieces.
        return this != INVALID_START;
    }
}
