// Stand-in for Minecraft 1.20.1 (net.minecraft): only the members this mod uses.
package net.minecraft.data.recipes;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.CriterionTriggerInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.ItemLike;

/** Builds a minecraft:crafting_shaped recipe: pattern rows, a key of symbols, the result and its unlock criteria. */
public class ShapedRecipeBuilder {
    private final RecipeCategory category;
    private final ItemLike result;
    private final int count;
    private final List<String> rows = new ArrayList<>();
    private final Map<Character, Ingredient> key = new LinkedHashMap<>();
    private final Advancement.Builder advancement = Advancement.Builder.advancement();

    public ShapedRecipeBuilder(RecipeCategory category, ItemLike result, int count) {
        this.category = category;
        this.result = result;
        this.count = count;
    }

    public static ShapedRecipeBuilder m_245327_(RecipeCategory category, ItemLike result) {
        return new ShapedRecipeBuilder(category, result, 1);
    }

    public ShapedRecipeBuilder m_126127_(Character symbol, ItemLike item) {
        if (key.containsKey(symbol)) {
            throw new IllegalArgumentException("Symbol '" + symbol + "' is defined twice");
        }
        if (symbol == ' ') {
            throw new IllegalArgumentException("Symbol ' ' is the empty slot and cannot be defined");
        }
        key.put(symbol, Ingredient.m_43929_(item));
        return this;
    }

    public ShapedRecipeBuilder m_126130_(String row) {
        if (!rows.isEmpty() && row.length() != rows.get(0).length()) {
            throw new IllegalArgumentException("Every pattern row must have the same width");
        }
        rows.add(row);
        return this;
    }

    public ShapedRecipeBuilder m_126132_(String name, CriterionTriggerInstance trigger) {
        advancement.addCriterion(name, trigger);
        return this;
    }

    public void m_126140_(Consumer<FinishedRecipe> writer, ResourceLocation id) {
        ensureValid(id);
        RecipeProvider.finishAdvancement(advancement, id);
        JsonObject recipe = new JsonObject();
        recipe.addProperty("type", "minecraft:crafting_shaped");
        recipe.addProperty("category", category.craftingBookCategory());
        JsonArray pattern = new JsonArray();
        rows.forEach(pattern::add);
        recipe.add("pattern", pattern);
        JsonObject keyJson = new JsonObject();
        for (Map.Entry<Character, Ingredient> entry : key.entrySet()) {
            keyJson.add(String.valueOf(entry.getKey()), entry.getValue().toJson());
        }
        recipe.add("key", keyJson);
        recipe.add("result", RecipeProvider.resultJson(result, count));
        recipe.addProperty("show_notification", true);
        writer.accept(new RecipeResult(id, recipe, RecipeProvider.advancementId(id, category), advancement.serializeToJson()));
    }

    private void ensureValid(ResourceLocation id) {
        if (rows.isEmpty()) {
            throw new IllegalStateException("No pattern is defined for shaped recipe " + id);
        }
        Set<Character> unused = new LinkedHashSet<>(key.keySet());
        for (String row : rows) {
            for (char c : row.toCharArray()) {
                if (c != ' ' && !key.containsKey(c)) {
                    throw new IllegalStateException("Pattern of recipe " + id + " uses the undefined symbol '" + c + "'");
                }
                unused.remove(c);
            }
        }
        if (!unused.isEmpty()) {
            throw new IllegalStateException("Recipe " + id + " defines symbols its pattern does not use: " + unused);
        }
        if (rows.size() == 1 && rows.get(0).length() == 1) {
            throw new IllegalStateException("Shaped recipe " + id + " takes a single item; it should be shapeless");
        }
    }
}
