// Stand-in for Minecraft 1.20.1 (net.minecraft): only the members this mod uses.
package net.minecraft.world;

public class DifficultyInstance {
    private final Difficulty difficulty;

    public DifficultyInstance(Difficulty difficulty) {
        this(difficulty, 0L, 0L, 0.0F);
    }

    /**
     * Ignores all but the difficulty, unlike the game.
     */
    public DifficultyInstance(Difficulty difficulty, long dayTime, long chunkInhabitedTime, float moonPhaseFactor) {
        this.difficulty = difficulty;
    }

}
