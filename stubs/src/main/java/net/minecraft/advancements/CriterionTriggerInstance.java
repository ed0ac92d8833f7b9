// Stand-in for Minecraft 1.20.1 (net.minecraft): only the members this mod uses.
package net.minecraft.advancements;

import com.google.gson.JsonObject;
import net.minecraft.resources.ResourceLocation;

/** One criterion's test: its trigger id and its conditions as JSON. */
public interface CriterionTriggerInstance {
    ResourceLocation getCriterion();

    JsonObject serializeToJson();
}
