// Stand-in for Minecraft 1.20.1 (net.minecraft): only the members this mod uses.
package net.minecraft.world.item.crafting;

import net.minecraft.core.NonNullList;
import net.minecraft.core.RegistryAccess;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

/** Host-only base of the furnace recipes: one ingredient, one result. */
public abstract class AbstractCookingRecipe implements Recipe<Container> {
    /**
     * Unlike the game's class, keeps no group, category, experience or cooking time.
     */
    private final RecipeType<?> type;
    private final Ingredient ingredient;
    private final ItemStack result;

    protected AbstractCookingRecipe(RecipeType<?> type, Ingredient ingredient, ItemStack result) {
        this.type = type;
        this.ingredient = ingredient;
        this.result = result;
    }

    public RecipeType<?> getType() {
        return type;
    }

    @Override
    public NonNullList<Ingredient> m_7527_() {
        NonNullList<Ingredient> ingredients = NonNullList.create();
        ingredients.add(ingredient);
        return ingredients;
    }

    @Override
    public ItemStack m_8043_(RegistryAccess registries) {
        return result.m_41777_();
    }
}
