// Stand-in for Minecraft 1.20.1 (net.minecraft): only the members this mod uses.
package net.minecraft.advancements.critereon;

import com.google.gson.JsonObject;
import net.minecraft.advancements.CriterionTriggerInstance;
import net.minecraft.resources.ResourceLocation;

public class RecipeUnlockedTrigger {
    public static final ResourceLocation ID = new ResourceLocation("recipe_unlocked");

    public static RecipeUnlockedTrigger.TriggerInstance unlocked(ResourceLocation recipe) {
        return new RecipeUnlockedTrigger.TriggerInstance(recipe);
    }

    /** Met when the player knows the recipe. */
    public static class TriggerInstance implements CriterionTriggerInstance {
        private final ResourceLocation recipe;

        public TriggerInstance(ResourceLocation recipe) {
            this.recipe = recipe;
        }

        @Override
        public ResourceLocation getCriterion() {
            return ID;
        }

        @Override
        public JsonObject serializeToJson() {
            JsonObject json = new JsonObject();
            json.addProperty("recipe", recipe.toString());
            return json;
        }
    }
}
