// Stand-in for Minecraft 1.20.1 (net.minecraft): only the members this mod uses.
package net.minecraft.data.recipes;

import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;
import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.critereon.InventoryChangeTrigger;
import net.minecraft.advancements.critereon.RecipeUnlockedTrigger;
import net.minecraft.data.CachedOutput;
import net.minecraft.data.DataProvider;
import net.minecraft.data.PackOutput;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.ItemLike;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Writes each recipe that buildRecipes hands over to data/<ns>/recipes/<path>.json and its unlock
 * advancement to data/<ns>/advancements/<advancement path>.json; a repeated recipe id fails the run.
 */
public abstract class RecipeProvider implements DataProvider {
    /** The parent of every recipe unlock advancement. */
    static final ResourceLocation ROOT_RECIPE_ADVANCEMENT = new ResourceLocation("recipes/root");
    protected final PackOutput.PathProvider recipePathProvider;
    protected final PackOutput.PathProvider advancementPathProvider;

    public RecipeProvider(PackOutput output) {
        this.recipePathProvider = output.createPathProvider(PackOutput.Target.DATA_PACK, "recipes");
        this.advancementPathProvider = output.createPathProvider(PackOutput.Target.DATA_PACK, "advancements");
    }

    @Override
    public CompletableFuture<?> run(CachedOutput output) {
        Set<ResourceLocation> seen = new HashSet<>();
        List<CompletableFuture<?>> futures = new ArrayList<>();
        m_245200_(recipe -> {
            if (!seen.add(recipe.getId())) {
                throw new IllegalStateException("Duplicate recipe " + recipe.getId());
            }
            futures.add(DataProvider.saveStable(output, recipe.serializeRecipe(), recipePathProvider.json(recipe.getId())));
            JsonObject advancement = recipe.serializeAdvancement();
            if (advancement != null) {
                futures.add(DataProvider.saveStable(output, advancement, advancementPathProvider.json(recipe.getAdvancementId())));
            }
        });
        return CompletableFuture.allOf(futures.toArray(new CompletableFuture[0]));
    }

    protected static InventoryChangeTrigger.TriggerInstance m_125977_(ItemLike item) {
        return InventoryChangeTrigger.TriggerInstance.hasItems(item);
    }

    protected abstract void m_245200_(Consumer<FinishedRecipe> writer);

    /** The registry id of an item, as recipes write it. */
    static String itemId(ItemLike item) {
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(item.m_5456_());
        if (id == null) {
            throw new IllegalStateException("Unregistered item in a recipe: " + item.m_5456_());
        }
        return id.toString();
    }

    /** The "result" object of a crafting recipe: the item, and the count when above one. */
    static JsonObject resultJson(ItemLike item, int count) {
        JsonObject result = new JsonObject();
        result.addProperty("item", itemId(item));
        if (count > 1) {
            result.addProperty("count", count);
        }
        return result;
    }

    /** The unlock advancement's id: recipes/<category folder>/<recipe path>, in the recipe's namespace. */
    static ResourceLocation advancementId(ResourceLocation recipeId, RecipeCategory category) {
        return new ResourceLocation(recipeId.m_135827_(), "recipes/" + category.getFolderName() + "/" + recipeId.m_135815_());
    }

    /** Completes the unlock advancement as the game does: root parent, has_the_recipe, recipe reward, any criterion. */
    static Advancement.Builder finishAdvancement(Advancement.Builder advancement, ResourceLocation recipeId) {
        if (!advancement.hasCriteria()) {
            throw new IllegalStateException("No way of obtaining recipe " + recipeId);
        }
        return advancement.parent(ROOT_RECIPE_ADVANCEMENT)
                .addCriterion("has_the_recipe", RecipeUnlockedTrigger.unlocked(recipeId))
                .rewardRecipe(recipeId)
                .requirementsOr();
    }

    @Override
    public String getName() {
        return "Recipes";
    }
}
