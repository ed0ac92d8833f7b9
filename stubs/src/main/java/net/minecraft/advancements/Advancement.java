// Stand-in for Minecraft 1.20.1 (net.minecraft): only the members this mod uses.
package net.minecraft.advancements;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.annotation.Nullable;
import net.minecraft.resources.ResourceLocation;

/** Only the builder that data generation uses to write an advancement's JSON. */
public class Advancement {

    public static class Builder {
        @Nullable
        private ResourceLocation parent;
        private final Map<String, CriterionTriggerInstance> criteria = new LinkedHashMap<>();
        private final List<ResourceLocation> rewardRecipes = new ArrayList<>();
        private boolean requirementsOr;

        public static Advancement.Builder advancement() {
            return new Advancement.Builder();
        }

        public Advancement.Builder parent(ResourceLocation parent) {
            this.parent = parent;
            return this;
        }

        public Advancement.Builder addCriterion(String name, CriterionTriggerInstance trigger) {
            if (criteria.containsKey(name)) {
                throw new IllegalArgumentException("Duplicate criterion " + name);
            }
            criteria.put(name, trigger);
            return this;
        }

        public Advancement.Builder rewardRecipe(ResourceLocation recipe) {
            rewardRecipes.add(recipe);
            return this;
        }

        /** Any one criterion is enough (one requirement listing every criterion); otherwise each is needed. */
        public Advancement.Builder requirementsOr() {
            this.requirementsOr = true;
            return this;
        }

        public boolean hasCriteria() {
            return !criteria.isEmpty();
        }

        /**
         * Writes no display object; the game's builder writes one when a display is set, and this
         * builder has no way to set one.
         */
        public JsonObject serializeToJson() {
            JsonObject json = new JsonObject();
            if (parent != null) {
                json.addProperty("parent", parent.toString());
            }
            JsonObject criteriaJson = new JsonObject();
            for (Map.Entry<String, CriterionTriggerInstance> entry : criteria.entrySet()) {
                JsonObject criterion = new JsonObject();
                criterion.addProperty("trigger", entry.getValue().getCriterion().toString());
                JsonObject conditions = entry.getValue().serializeToJson();
                if (conditions.size() > 0) {
                    criterion.add("conditions", conditions);
                }
                criteriaJson.add(entry.getKey(), criterion);
            }
            json.add("criteria", criteriaJson);
            JsonArray requirements = new JsonArray();
            if (requirementsOr) {
                JsonArray any = new JsonArray();
                criteria.keySet().forEach(any::add);
                requirements.add(any);
            } else {
                for (String name : criteria.keySet()) {
                    JsonArray one = new JsonArray();
                    one.add(name);
                    requirements.add(one);
                }
            }
            json.add("requirements", requirements);
            if (!rewardRecipes.isEmpty()) {
                JsonObject rewards = new JsonObject();
                JsonArray recipes = new JsonArray();
                rewardRecipes.forEach(r -> recipes.add(r.toString()));
                rewards.add("recipes", recipes);
                json.add("rewards", rewards);
            }
            // Always false here; the game's builder writes its own telemetry flag, which can be
            // set to true.
            json.addProperty("sends_telemetry_event", false);
            return json;
        }
    }
}
