// Stand-in for Minecraft 1.20.1 (net.minecraft): only the members this mod uses.
package net.minecraft.data.recipes;

import com.google.gson.JsonObject;
import java.util.function.Consumer;
import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.CriterionTriggerInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.ItemLike;

/** Builds a cooking recipe (minecraft:smelting or minecraft:blasting): ingredient, result, experience, time. */
public class SimpleCookingRecipeBuilder {
    private final String type;
    private final RecipeCategory category;
    private final String cookingCategory;
    private final Item result;
    private final Ingredient ingredient;
    private final float experience;
    private final int cookingTime;
    private final Advancement.Builder advancement = Advancement.Builder.advancement();

    private SimpleCookingRecipeBuilder(String type, RecipeCategory category, String cookingCategory, ItemLike result,
                                       Ingredient ingredient, float experience, int cookingTime) {
        this.type = type;
        this.category = category;
        this.cookingCategory = cookingCategory;
        this.result = result.m_5456_();
        this.ingredient = ingredient;
        this.experience = experience;
        this.cookingTime = cookingTime;
    }

    public static SimpleCookingRecipeBuilder m_246179_(Ingredient ingredient, RecipeCategory category, ItemLike result, float experience, int cookingTime) {
        Item item = result.m_5456_();
        String book = item.m_41472_() ? "food" : item instanceof BlockItem ? "blocks" : "misc";
        return new SimpleCookingRecipeBuilder("minecraft:smelting", category, book, result, ingredient, experience, cookingTime);
    }

    public static SimpleCookingRecipeBuilder m_245681_(Ingredient ingredient, RecipeCategory category, ItemLike result, float experience, int cookingTime) {
        String book = result.m_5456_() instanceof BlockItem ? "blocks" : "misc";
        return new SimpleCookingRecipeBuilder("minecraft:blasting", category, book, result, ingredient, experience, cookingTime);
    }

    public SimpleCookingRecipeBuilder m_126132_(String name, CriterionTriggerInstance trigger) {
        advancement.addCriterion(name, trigger);
        return this;
    }

    public void m_126140_(Consumer<FinishedRecipe> writer, ResourceLocation id) {
        RecipeProvider.finishAdvancement(advancement, id);
        JsonObject recipe = new JsonObject();
        recipe.addProperty("type", type);
        recipe.addProperty("category", cookingCategory);
        recipe.add("ingredient", ingredient.toJson());
        recipe.addProperty("result", RecipeProvider.itemId(result));
        recipe.addProperty("experience", experience);
        recipe.addProperty("cookingtime", cookingTime);
        writer.accept(new RecipeResult(id, recipe, RecipeProvider.advancementId(id, category), advancement.serializeToJson()));
    }
}
