// Stand-in for Minecraft 1.20.1 (net.minecraft): only the members this mod uses.
package net.minecraft.data.recipes;

import com.google.gson.JsonObject;
import javax.annotation.Nullable;
import net.minecraft.resources.ResourceLocation;

/** A recipe ready to be written: its id and JSON, and its unlock advancement's id and JSON. */
public interface FinishedRecipe {
    ResourceLocation getId();

    /**
     * Abstract here; Minecraft builds it from serializeRecipeData and getType.
     */
    JsonObject serializeRecipe();

    @Nullable
    JsonObject serializeAdvancement();

    @Nullable
    ResourceLocation getAdvancementId();
}
