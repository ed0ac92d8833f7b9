// Stand-in for Minecraft 1.20.1 (net.minecraft): only the members this mod uses.
package net.minecraft.data.recipes;

/** A recipe's book category; its folder name places the unlock advancement under recipes/<folder>/. */
public enum RecipeCategory {
    BUILDING_BLOCKS("building_blocks"),
    DECORATIONS("decorations"),
    REDSTONE("redstone"),
    TRANSPORTATION("transportation"),
    TOOLS("tools"),
    COMBAT("combat"),
    FOOD("food"),
    BREWING("brewing"),
    MISC("misc");

    private final String recipeFolderName;

    RecipeCategory(String recipeFolderName) {
        this.recipeFolderName = recipeFolderName;
    }

    public String getFolderName() {
        return recipeFolderName;
    }

    /** The crafting book tab a crafting recipe of this category is written with. */
    String craftingBookCategory() {
        switch (this) {
            case BUILDING_BLOCKS:
                return "building";
            case TOOLS:
            case COMBAT:
                return "equipment";
            case REDSTONE:
                return "redstone";
            default:
                return "misc";
        }
    }
}
