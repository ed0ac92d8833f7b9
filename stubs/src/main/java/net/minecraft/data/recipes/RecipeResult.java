// Stand-in for Minecraft 1.20.1 (net.minecraft): only the members this mod uses.
package net.minecraft.data.recipes;

import com.google.gson.JsonObject;
import net.minecraft.resources.ResourceLocation;

/** The FinishedRecipe the builders here hand over: JSON built when the recipe was saved. */
final class RecipeResult implements FinishedRecipe {
    private final ResourceLocation id;
    private final JsonObject recipe;
    private final ResourceLocation advancementId;
    private final JsonObject advancement;

    RecipeResult(ResourceLocation id, JsonObject recipe, ResourceLocation advancementId, JsonObject advancement) {
        this.id = id;
        this.recipe = recipe;
        this.advancementId = advancementId;
        this.advancement = advancement;
    }

    @Override
    public ResourceLocation getId() {
        return id;
    }

    @Override
    public JsonObject serializeRecipe() {
        return recipe.deepCopy();
    }

    @Override
    public JsonObject serializeAdvancement() {
        return advancement.deepCopy();
    }

    @Override
    public ResourceLocation getAdvancementId() {
        return advancementId;
    }
}
