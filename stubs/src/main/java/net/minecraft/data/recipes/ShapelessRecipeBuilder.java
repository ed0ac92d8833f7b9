// Stand-in for Minecraft 1.20.1 (net.minecraft): only the members this mod uses.
package net.minecraft.data.recipes;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.CriterionTriggerInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.ItemLike;

/** Builds a minecraft:crafting_shapeless recipe: a list of ingredients, the result and its unlock criteria. */
public class ShapelessRecipeBuilder {
    private final RecipeCategory category;
    private final ItemLike result;
    private final int count;
    private final List<Ingredient> ingredients = new ArrayList<>();
    private final Advancement.Builder advancement = Advancement.Builder.advancement();

    public ShapelessRecipeBuilder(RecipeCategory category, ItemLike result, int count) {
        this.category = category;
        this.result = result;
        this.count = count;
    }

    public static ShapelessRecipeBuilder m_245498_(RecipeCategory category, ItemLike result) {
        return new ShapelessRecipeBuilder(category, result, 1);
    }

    public static ShapelessRecipeBuilder m_246517_(RecipeCategory category, ItemLike result, int count) {
        return new ShapelessRecipeBuilder(category, result, count);
    }

    /** Adds the item as an ingredient {@code quantity} times. */
    public ShapelessRecipeBuilder m_126211_(ItemLike item, int quantity) {
        for (int i = 0; i < quantity; i++) {
            ingredients.add(Ingredient.m_43929_(item));
        }
        return this;
    }

    public ShapelessRecipeBuilder m_126132_(String name, CriterionTriggerInstance trigger) {
        advancement.addCriterion(name, trigger);
        return this;
    }

    public void m_126140_(Consumer<FinishedRecipe> writer, ResourceLocation id) {
        RecipeProvider.finishAdvancement(advancement, id);
        JsonObject recipe = new JsonObject();
        recipe.addProperty("type", "minecraft:crafting_shapeless");
        recipe.addProperty("category", category.craftingBookCategory());
        JsonArray ingredientsJson = new JsonArray();
        for (Ingredient ingredient : ingredients) {
            ingredientsJson.add(ingredient.toJson());
        }
        recipe.add("ingredients", ingredientsJson);
        recipe.add("result", RecipeProvider.resultJson(result, count));
        writer.accept(new RecipeResult(id, recipe, RecipeProvider.advancementId(id, category), advancement.serializeToJson()));
    }
}
