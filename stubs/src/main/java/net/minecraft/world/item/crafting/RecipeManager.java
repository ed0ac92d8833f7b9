// Stand-in for Minecraft 1.20.1 (net.minecraft): only the members this mod uses.
package net.minecraft.world.item.crafting;

import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import javax.annotation.Nullable;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

/** The data pack's recipes (data/<ns>/recipes/*.json), read on first use; only the furnace kinds are known here. */
public class RecipeManager {
    /**
     * Filled once on first query, not on data pack reload as in the game.
     */
    @Nullable
    private List<AbstractCookingRecipe> recipes;

    public <C extends Container,T extends Recipe<C>> List<T> m_44013_(RecipeType<T> type) {
        List<T> found = new ArrayList<>();
        for (AbstractCookingRecipe recipe : recipes()) {
            if (recipe.getType() == type) {
                found.add((T) (Recipe<?>) recipe);
            }
        }
        return found;
    }

    private List<AbstractCookingRecipe> recipes() {
        if (recipes == null) {
            recipes = new ArrayList<>();
            for (Map.Entry<ResourceLocation, Resource> file : new ResourceManager().m_214159_("recipes", id -> id.m_135815_().endsWith(".json")).entrySet()) {
                try (Reader reader = new InputStreamReader(file.getValue().m_215507_(), StandardCharsets.UTF_8)) {
                    AbstractCookingRecipe recipe = cooking(JsonParser.parseReader(reader).getAsJsonObject());
                    if (recipe != null) {
                        recipes.add(recipe);
                    }
                } catch (IOException | RuntimeException e) {
                    // As the game does, a recipe that does not parse is skipped.
                }
            }
        }
        return recipes;
    }

    /** A smelting or blasting recipe: {"ingredient": {"item": id}, "result": id}; null for other kinds. */
    @Nullable
    private static AbstractCookingRecipe cooking(JsonObject json) {
        // Only the two furnace kinds load, and only with the exact namespaced type; the game also
        // accepts "smelting" and loads every other kind.
        String type = json.get("type").getAsString();
        if (!type.equals("minecraft:smelting") && !type.equals("minecraft:blasting")) {
            return null;
        }
        // An object result throws and skips the file; the game's serializer under Forge reads one.
        ResourceLocation resultId = new ResourceLocation(json.get("result").getAsString());
        if (!ForgeRegistries.ITEMS.containsKey(resultId)) {
            throw new JsonParseException("Unknown item '" + resultId + "'");
        }
        Ingredient ingredient = Ingredient.fromJson(json.get("ingredient"));
        ItemStack result = new ItemStack(ForgeRegistries.ITEMS.getValue(resultId));
        return type.equals("minecraft:smelting") ? new SmeltingRecipe(ingredient, result) : new BlastingRecipe(ingredient, result);
    }
}
