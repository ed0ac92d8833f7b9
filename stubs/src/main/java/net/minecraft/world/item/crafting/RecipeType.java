// Stand-in for Minecraft 1.20.1 (net.minecraft): only the members this mod uses.
package net.minecraft.world.item.crafting;

import net.minecraft.resources.ResourceLocation;

public interface RecipeType<T extends Recipe<?>> {
    /**
     * Kept out of any registry, unlike the game's types.
     */
    RecipeType<SmeltingRecipe> f_44108_ = simple(new ResourceLocation("smelting"));
    RecipeType<BlastingRecipe> f_44109_ = simple(new ResourceLocation("blasting"));

    /** A type known by its id (the "type" of a recipe file). */
    static <T extends Recipe<?>> RecipeType<T> simple(ResourceLocation id) {
        return new RecipeType<T>() {
            @Override
            public String toString() {
                return id.toString();
            }
        };
    }
}
