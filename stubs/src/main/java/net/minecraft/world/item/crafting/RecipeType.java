// Stand-in for Minecraft 1.20.1 (net.minecraft): only the members this mod uses.
package net.minecraft.world.item.crafting;


public interface RecipeType<T extends Recipe<?>> {
    public static final RecipeType<SmeltingRecipe> f_44108_ = null; // TODO
    public static final RecipeType<BlastingRecipe> f_44109_ = null; // TODO
}
