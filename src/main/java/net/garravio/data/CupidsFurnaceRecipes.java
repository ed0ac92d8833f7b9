/*
 * Generates one furnace smelting recipe that turns raw Cupid into a Cupid ingot, giving 0.7
 * experience over 200 cooking ticks, in the misc recipe category. The recipe is written as
 * ancestralenchants:cupid_ingot_from_smelting, with a criterion named has_cupid_metal built from
 * the raw Cupid item.
 */
package net.garravio.data;

import java.util.function.Consumer;

import net.minecraft.data.PackOutput;
import net.minecraft.data.recipes.FinishedRecipe;
import net.minecraft.data.recipes.RecipeCategory;
import net.minecraft.data.recipes.RecipeProvider;
import net.minecraft.data.recipes.SimpleCookingRecipeBuilder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.crafting.Ingredient;
import net.garravio.ancestralenchants.Moditems;

public class CupidsFurnaceRecipes extends RecipeProvider {
	public CupidsFurnaceRecipes(PackOutput output) {
		super(output);
	}

	@Override
	protected void m_245200_(Consumer<FinishedRecipe> pWriter) {
		SimpleCookingRecipeBuilder.m_246179_(
						Ingredient.m_43929_(Moditems.RAW_CUPID.get()),
						RecipeCategory.MISC,
						Moditems.CUPID_INGOT.get(),
						0.7F,
						200
				).m_126132_("has_cupid_metal", m_125977_(Moditems.RAW_CUPID.get()))
				.m_126140_(pWriter, new ResourceLocation("ancestralenchants", "cupid_ingot_from_smelting"));
	}
}
