/*
 * Builds the mod's crafting and cooking recipe data as a RecipeProvider subclass whose one
 * overridden method creates each recipe with the library's fluent builders. Each recipe is then
 * passed, under its own ResourceLocation id, to the consumer the method is given. Shapeless
 * recipes list items with counts, and shaped recipes spell out a three-row grid whose letters are
 * bound to items. Two cooking recipes turn RAW_CUPID into CUPID_INGOT. In every chain the
 * ingredients and unlock criteria must come before the closing m_126140_ call, which hands the
 * finished recipe to the consumer and ends the chain. Items come from vanilla Items fields and
 * from Moditems entries read with get().
 */
package net.garravio.data;

import java.util.function.Consumer;

import net.minecraft.data.PackOutput;
import net.minecraft.data.recipes.FinishedRecipe;
import net.minecraft.data.recipes.RecipeCategory;
import net.minecraft.data.recipes.RecipeProvider;
import net.minecraft.data.recipes.ShapedRecipeBuilder;
import net.minecraft.data.recipes.ShapelessRecipeBuilder;
import net.minecraft.data.recipes.SimpleCookingRecipeBuilder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraftforge.common.crafting.conditions.IConditionBuilder;
import net.garravio.ancestralenchants.Moditems;

/**
 * Holds no fields of its own, so every call of the recipe method rebuilds the same fixed set from
 * the Moditems entries and the literals below.
 */
public class RecipeGenerator extends RecipeProvider implements IConditionBuilder {
    /**
     * Passes the output location to RecipeProvider unchanged, and the parent decides where the
     * recipe files are written.
     */
    public RecipeGenerator(PackOutput pOutput) {
        super(pOutput);
    }

    /**
     * Receives the recipe consumer and feeds it one recipe per builder chain. Each id must be
     * distinct within this set, because a repeated id is rejected when the provider runs.
     * LUCENT_KEY has two recipes, and both are kept only because their ids, uncanny_lucent_key and
     * lucent_structure_key, differ. Reordering the chains changes nothing but the order in which
     * recipes reach the consumer.
     */
    @Override
    protected void m_245200_(Consumer<FinishedRecipe> pWriter) {
        // In the shapeless form the third factory argument is the output count, and each m_126211_
        // adds its item that many times. Here 8 plus 1 fills all nine slots of a crafting table.
        // The id path uncanny_obsidian is only the saved name and does not have to match the
        // result field NIGHTMARE_ASH.
        ShapelessRecipeBuilder.m_246517_(RecipeCategory.MISC, Moditems.NIGHTMARE_ASH.get(), 1)
                .m_126211_(Items.f_42403_, 8).m_126211_(Items.f_42754_, 1).m_126132_("has_gunpowder", m_125977_(Items.f_42403_)).m_126132_("has_obsidian", m_125977_(Items.f_42754_)).m_126140_(pWriter, new ResourceLocation("ancestral_enchants", "uncanny_obsidian"));
        // With 7 + 1 + 1 = 9 items this also needs a full 3x3 grid. One ingredient is
        // ANCESTRAL_CRYSTAL, which is itself made by a shaped recipe further down.
        ShapelessRecipeBuilder.m_246517_(RecipeCategory.MISC, Moditems.PORTAL_RUNE.get(), 1)
                .m_126211_(Items.f_42584_, 7).m_126211_(Items.f_41999_, 1).m_126211_(Moditems.ANCESTRAL_CRYSTAL.get(), 1).m_126132_("has_ender_pearl", m_125977_(Items.f_42584_)).m_126132_("has_obsidian", m_125977_(Items.f_41999_)).m_126132_("has_ancestral_crystal", m_125977_(Moditems.ANCESTRAL_CRYSTAL.get())).m_126140_(pWriter, new ResourceLocation("ancestral_enchants", "portal_rune"));
        // Criterion labels are free strings: has_hex_rune here is built from BOSS_RUNE. The item
        // passed to m_125977_ is what the criterion is made from, and the label is just its name.
        ShapelessRecipeBuilder.m_246517_(RecipeCategory.MISC, Moditems.DREAD_CHALICE.get(), 1)
                .m_126211_(Moditems.BOSS_RUNE.get(), 8).m_126211_(Moditems.COMMON_CHALICE.get(), 1).m_126132_("has_hex_rune", m_125977_(Moditems.BOSS_RUNE.get())).m_126132_("has_common_chalice", m_125977_(Moditems.COMMON_CHALICE.get())).m_126140_(pWriter, new ResourceLocation("ancestral_enchants", "dread_chalice"));
        // Only three ingredients, all copies of ANCESTRAL_BOOK, so the recipe fits any grid with
        // at least three slots. A shapeless match ignores which slots they occupy.
        ShapelessRecipeBuilder.m_246517_(RecipeCategory.MISC, Moditems.ANCESTRAL_KEY.get(), 1)
                .m_126211_(Moditems.ANCESTRAL_BOOK.get(), 3).m_126132_("has_ancestral_book", m_125977_(Moditems.ANCESTRAL_BOOK.get())).m_126140_(pWriter, new ResourceLocation("ancestral_enchants", "ancestral_key"));
        // Consumes NIGHTMARE_ASH, the output of the first recipe, as one of nine ingredients, so
        // the ash recipe must exist for this one to be reachable by crafting.
        ShapelessRecipeBuilder.m_246517_(RecipeCategory.MISC, Moditems.DEFIANCE_RUNE.get(), 1)
                .m_126211_(Items.f_42588_, 7).m_126211_(Items.f_41999_, 1).m_126211_(Moditems.NIGHTMARE_ASH.get(), 1).m_126132_("has_nether_wart", m_125977_(Items.f_42588_)).m_126132_("has_obsidian", m_125977_(Items.f_41999_)).m_126132_("has_nightmare_ash", m_125977_(Moditems.NIGHTMARE_ASH.get())).m_126140_(pWriter, new ResourceLocation("ancestral_enchants", "defiance_rune"));
        // In the shaped form the three m_126130_ strings are the grid rows from top to bottom, and
        // each m_126127_ binds one letter to an item. YYY/YXY/YYY needs 8 of the Y item around 1 X
        // in the centre. Every letter used in a row needs a binding, and every binding must appear
        // in some row, or the builder refuses the recipe. No count is passed, so one item is made.
        ShapedRecipeBuilder.m_245327_(RecipeCategory.MISC, Moditems.SPIRIT_RUNE.get())
                .m_126130_("YYY").m_126130_("YXY").m_126130_("YYY").m_126127_('X', Items.f_41999_).m_126127_('Y', Moditems.MOONLIT_ROSE.get())
                .m_126132_("has_obsidian", m_125977_(Items.f_41999_)).m_126132_("has_moonlit_rose", m_125977_(Moditems.MOONLIT_ROSE.get()))
                .m_126140_(pWriter, new ResourceLocation("ancestral_enchants", "spirit_rune"));
        // Same ring of MOONLIT_ROSE as the rune above; only the centre item and the id differ, so
        // the two grids never match the same inputs.
        ShapedRecipeBuilder.m_245327_(RecipeCategory.MISC, Moditems.SPIRIT_BOOK.get())
                .m_126130_("YYY").m_126130_("YXY").m_126130_("YYY").m_126127_('X', Items.f_42517_).m_126127_('Y', Moditems.MOONLIT_ROSE.get())
                .m_126132_("has_book", m_125977_(Items.f_42517_)).m_126132_("has_moonlit_rose", m_125977_(Moditems.MOONLIT_ROSE.get()))
                .m_126140_(pWriter, new ResourceLocation("ancestral_enchants", "spirit_book"));
        // Ring pattern with the same centre item as the spirit rune but a vanilla ring item. The
        // different ring keeps the two recipes from overlapping.
        ShapedRecipeBuilder.m_245327_(RecipeCategory.MISC, Moditems.PARRY_RUNE.get())
                .m_126130_("YYY").m_126130_("YXY").m_126130_("YYY").m_126127_('X', Items.f_41999_).m_126127_('Y', Items.f_42691_)
                .m_126132_("has_obsidian", m_125977_(Items.f_41999_)).m_126132_("has_nether_brick", m_125977_(Items.f_42691_))
                .m_126140_(pWriter, new ResourceLocation("ancestral_enchants", "parry_rune"));
        // The order of ingredients in a shapeless list does not affect matching, so listing the
        // single item first here changes nothing; 1 + 8 still fills the grid.
        ShapelessRecipeBuilder.m_246517_(RecipeCategory.MISC, Moditems.UNCANNY_LAPIS.get(), 1)
                .m_126211_(Items.f_42418_, 1).m_126211_(Items.f_41854_, 8).m_126132_("has_netherite_ingot", m_125977_(Items.f_42418_)).m_126132_("has_lapis_block", m_125977_(Items.f_41854_)).m_126140_(pWriter, new ResourceLocation("ancestral_enchants", "uncanny_lapis"));
        // The result field EERIEE_RUNE is saved under the id luck_rune, so anything that looks
        // this recipe up by id must use luck_rune.
        ShapelessRecipeBuilder.m_246517_(RecipeCategory.MISC, Moditems.EERIEE_RUNE.get(), 1)
                .m_126211_(Items.f_41999_, 1).m_126211_(Items.f_42110_, 8).m_126132_("has_obsidian", m_125977_(Items.f_41999_)).m_126132_("has_emerald_block", m_125977_(Items.f_42110_)).m_126140_(pWriter, new ResourceLocation("ancestral_enchants", "luck_rune"));
        // Same 8 + 1 layout as DREAD_CHALICE, with NIGHTMARE_ASH in place of BOSS_RUNE. Both
        // chalices take one COMMON_CHALICE as the single-count ingredient.
        ShapelessRecipeBuilder.m_246517_(RecipeCategory.MISC, Moditems.NIGHTMARE_CHALICE.get(), 1)
                .m_126211_(Moditems.NIGHTMARE_ASH.get(), 8).m_126211_(Moditems.COMMON_CHALICE.get(), 1).m_126132_("has_ancestral_star", m_125977_(Moditems.NIGHTMARE_ASH.get())).m_126132_("has_common_chalice", m_125977_(Moditems.COMMON_CHALICE.get())).m_126140_(pWriter, new ResourceLocation("ancestral_enchants", "nightmare_chalice"));
        // Yields one NIGHTMARE_ARROW from 8 NIGHTMARE_ASH and 1 vanilla item, so all nine slots
        // are filled.
        ShapelessRecipeBuilder.m_246517_(RecipeCategory.MISC, Moditems.NIGHTMARE_ARROW.get(), 1)
                .m_126211_(Moditems.NIGHTMARE_ASH.get(), 8).m_126211_(Items.f_42412_, 1).m_126132_("has_nightmare_ash", m_125977_(Moditems.NIGHTMARE_ASH.get())).m_126132_("has_arrow", m_125977_(Items.f_42412_)).m_126140_(pWriter, new ResourceLocation("ancestral_enchants", "nightmare_arrow"));
        // Eight MOONLIT_ROSE plus one vanilla item make one SILVER_BELL; the count of 1 is passed
        // explicitly.
        ShapelessRecipeBuilder.m_246517_(RecipeCategory.MISC, Moditems.SILVER_BELL.get(), 1)
                .m_126211_(Moditems.MOONLIT_ROSE.get(), 8).m_126211_(Items.f_42777_, 1).m_126132_("has_moonlit_rose", m_125977_(Moditems.MOONLIT_ROSE.get())).m_126132_("has_bell", m_125977_(Items.f_42777_)).m_126140_(pWriter, new ResourceLocation("ancestral_enchants", "silver_bell"));

        // 1 + 3 + 1 = 5 ingredients, so the recipe needs at least five slots. It needs both
        // RUNIC_RING and CUPID_INGOT, and the ingot comes from the block split or the cooking
        // recipes at the end.
        ShapelessRecipeBuilder.m_246517_(RecipeCategory.MISC, Moditems.ANCIENT_RING.get(), 1)
                .m_126211_(Moditems.CUPID_INGOT.get(), 1).m_126211_(Items.f_42418_, 3).m_126211_(Moditems.RUNIC_RING.get(), 1).m_126132_("has_cupid_ingot", m_125977_(Moditems.CUPID_INGOT.get())).m_126132_("has_netherite_ingot", m_125977_(Items.f_42418_)).m_126132_("has_runic_ring", m_125977_(Moditems.RUNIC_RING.get())).m_126140_(pWriter, new ResourceLocation("ancestral_enchants", "ancient_ring"));
        // Cross-like grid: Z in the top middle, Y X Y across the middle row and Y in the bottom
        // middle, with spaces as slots that must stay empty. That is 1 Z, 1 X and 3 Y in five
        // fixed positions.
        ShapedRecipeBuilder.m_245327_(RecipeCategory.MISC, Moditems.ANCIENT_DREADMIRE_RING.get())
                .m_126130_(" Z ").m_126130_("YXY").m_126130_(" Y ").m_126127_('Z', Moditems.CUPID_INGOT.get()).m_126127_('X', Moditems.DREADMIRE_RING.get()).m_126127_('Y', Items.f_42419_)
                .m_126132_("has_cupid_ingot", m_125977_(Moditems.CUPID_INGOT.get())).m_126132_("has_netherite_scrap", m_125977_(Items.f_42419_)).m_126132_("has_dreadmire_ring", m_125977_(Moditems.DREADMIRE_RING.get()))
                .m_126140_(pWriter, new ResourceLocation("ancestral_enchants", "ancient_dreadmire_ring"));
        // Eight ANCESTRAL_STAR plus one vanilla item fill the grid. The id great_health_rune is
        // the saved name for the HEALTH_RUNE result.
        ShapelessRecipeBuilder.m_246517_(RecipeCategory.MISC, Moditems.HEALTH_RUNE.get(), 1)
                .m_126211_(Moditems.ANCESTRAL_STAR.get(), 8).m_126211_(Items.f_41999_, 1).m_126132_("has_ancestral_star", m_125977_(Moditems.ANCESTRAL_STAR.get())).m_126132_("has_obsidian", m_125977_(Items.f_41999_)).m_126140_(pWriter, new ResourceLocation("ancestral_enchants", "great_health_rune"));
        // Four items in total (3 CUPID_INGOT + 1 vanilla item), so the recipe fits a 2x2 grid as
        // well.
        ShapelessRecipeBuilder.m_246517_(RecipeCategory.MISC, Moditems.BLESSING_GREASE.get(), 1)
                .m_126211_(Moditems.CUPID_INGOT.get(), 3).m_126211_(Items.f_42518_, 1).m_126132_("has_cupid_ingot", m_125977_(Moditems.CUPID_INGOT.get())).m_126132_("has_slime_ball", m_125977_(Items.f_42518_)).m_126140_(pWriter, new ResourceLocation("ancestral_enchants", "blessing_grease"));
        // Nine items (1 + 8), saved under hide_rune.
        ShapelessRecipeBuilder.m_246517_(RecipeCategory.MISC, Moditems.HIDE_RUNE.get(), 1)
                .m_126211_(Items.f_41999_, 1).m_126211_(Items.f_42415_, 8).m_126132_("has_obsidian", m_125977_(Items.f_41999_)).m_126132_("has_diamond", m_125977_(Items.f_42415_)).m_126140_(pWriter, new ResourceLocation("ancestral_enchants", "hide_rune"));

        // This recipe and the next are inverses: 9 CUPID_INGOT make 1 CUPID_BLOCK_ITEM, and 1
        // block gives 9 ingots back, so a round trip loses nothing. The output count here and the
        // 9 in the next factory must stay in step with these ingredient counts.
        ShapelessRecipeBuilder.m_246517_(RecipeCategory.MISC, Moditems.CUPID_BLOCK_ITEM.get(), 1)
                .m_126211_(Moditems.CUPID_INGOT.get(), 9).m_126132_("has_cupid_ingot", m_125977_(Moditems.CUPID_INGOT.get())).m_126132_("has_cupid_block", m_125977_(Moditems.CUPID_BLOCK_ITEM.get())).m_126140_(pWriter, new ResourceLocation("ancestral_enchants", "cupid_block"));
        // Output count 9 from a single input. Its id cupid_ingot differs from the two cooking ids
        // at the end, so all three ingot recipes can coexist.
        ShapelessRecipeBuilder.m_246517_(RecipeCategory.MISC, Moditems.CUPID_INGOT.get(), 9)
                .m_126211_(Moditems.CUPID_BLOCK_ITEM.get(), 1).m_126132_("has_cupid_block", m_125977_(Moditems.CUPID_BLOCK_ITEM.get())).m_126132_("has_cupid_ingot", m_125977_(Moditems.CUPID_INGOT.get())).m_126140_(pWriter, new ResourceLocation("ancestral_enchants", "cupid_ingot"));
        // Makes ANCESTRAL_CRYSTAL from 8 ANCESTRAL_SHARD around one ANCESTRAL_BOOK. PORTAL_RUNE,
        // NIGHTMARE_FLAME and NIGHTMARE_BOOK each consume this crystal.
        ShapedRecipeBuilder.m_245327_(RecipeCategory.MISC, Moditems.ANCESTRAL_CRYSTAL.get())
                .m_126130_("YYY").m_126130_("YXY").m_126130_("YYY").m_126127_('X', Moditems.ANCESTRAL_BOOK.get()).m_126127_('Y', Moditems.ANCESTRAL_SHARD.get())
                .m_126132_("has_ancestral_book", m_125977_(Moditems.ANCESTRAL_BOOK.get())).m_126132_("has_ancestral_shard", m_125977_(Moditems.ANCESTRAL_SHARD.get()))
                .m_126140_(pWriter, new ResourceLocation("ancestral_enchants", "ancestral_crystal"));
        // First of two LUCENT_KEY recipes. Both are written because their ids differ, so either
        // grid produces a key.
        ShapedRecipeBuilder.m_245327_(RecipeCategory.MISC, Moditems.LUCENT_KEY.get())
                .m_126130_("YYY").m_126130_("YXY").m_126130_("YYY").m_126127_('X', Items.f_42403_).m_126127_('Y', Moditems.OMEN_SHARD.get())
                .m_126132_("has_gunpowder", m_125977_(Items.f_42403_)).m_126132_("has_omen_shard", m_125977_(Moditems.OMEN_SHARD.get()))
                .m_126140_(pWriter, new ResourceLocation("ancestral_enchants", "uncanny_lucent_key"));
        // Ring of MOONLIT_ROSE around a vanilla centre item, saved as mirror_clock.
        ShapedRecipeBuilder.m_245327_(RecipeCategory.MISC, Moditems.MIRROR_CLOCK.get())
                .m_126130_("YYY").m_126130_("YXY").m_126130_("YYY").m_126127_('X', Items.f_42524_).m_126127_('Y', Moditems.MOONLIT_ROSE.get())
                .m_126132_("has_clock", m_125977_(Items.f_42524_)).m_126132_("has_moonlit_rose", m_125977_(Moditems.MOONLIT_ROSE.get()))
                .m_126140_(pWriter, new ResourceLocation("ancestral_enchants", "mirror_clock"));
        // The result CRIMSON_FLAME is saved under the id rare_flame, with ANCESTRAL_STAR forming
        // the ring.
        ShapedRecipeBuilder.m_245327_(RecipeCategory.MISC, Moditems.CRIMSON_FLAME.get())
                .m_126130_("YYY").m_126130_("YXY").m_126130_("YYY").m_126127_('X', Items.f_42593_).m_126127_('Y', Moditems.ANCESTRAL_STAR.get())
                .m_126132_("has_powder", m_125977_(Items.f_42593_)).m_126132_("has_ancestral_star", m_125977_(Moditems.ANCESTRAL_STAR.get()))
                .m_126140_(pWriter, new ResourceLocation("ancestral_enchants", "rare_flame"));
        // The YZY top row puts ANCESTRAL_CRYSTAL in the top middle in place of one Y: 7
        // NIGHTMARE_ASH, 1 crystal and 1 centre item.
        ShapedRecipeBuilder.m_245327_(RecipeCategory.MISC, Moditems.NIGHTMARE_FLAME.get())
                .m_126130_("YZY").m_126130_("YXY").m_126130_("YYY").m_126127_('X', Items.f_42593_).m_126127_('Z', Moditems.ANCESTRAL_CRYSTAL.get()).m_126127_('Y', Moditems.NIGHTMARE_ASH.get())
                .m_126132_("has_powder", m_125977_(Items.f_42593_)).m_126132_("has_ancestral_crystal", m_125977_(Moditems.ANCESTRAL_CRYSTAL.get())).m_126132_("has_nightmare_ash", m_125977_(Moditems.NIGHTMARE_ASH.get()))
                .m_126140_(pWriter, new ResourceLocation("ancestral_enchants", "nightmare_flame"));
        // Same YZY layout with three vanilla items. The chain's dot sits at the end of the
        // previous line, which Java reads the same as a leading dot.
        ShapedRecipeBuilder.m_245327_(RecipeCategory.MISC, Moditems.SNOWY_SPADE.get())
                .m_126130_("YZY").m_126130_("YXY").m_126130_("YYY").m_126127_('X', Items.f_42389_).m_126127_('Z', Items.f_42047_).m_126127_('Y', Items.f_42452_).
                m_126132_("has_diamond_shovel", m_125977_(Items.f_42389_)).m_126132_("has_carved_pumpkin", m_125977_(Items.f_42047_)).m_126132_("has_snowball", m_125977_(Items.f_42452_))
                .m_126140_(pWriter, new ResourceLocation("ancestral_enchants", "snowy_spade"));

        //RUNES
        ShapedRecipeBuilder.m_245327_(RecipeCategory.MISC, Moditems.SPECTRAL_RUNE.get())
                .m_126130_("YYY").m_126130_("YXY").m_126130_("YYY").m_126127_('X', Items.f_41999_).m_126127_('Y', Items.f_41912_)
                .m_126132_("has_obsidian", m_125977_(Items.f_41999_)).m_126132_("has_gold_ingot", m_125977_(Items.f_41912_))
                .m_126140_(pWriter, new ResourceLocation("ancestral_enchants", "spectral_rune"));

        //BOOKS
        ShapedRecipeBuilder.m_245327_(RecipeCategory.MISC, Moditems.WISE_BOOK.get())
                .m_126130_("YYY").m_126130_("YXY").m_126130_("YZY").m_126127_('X', Items.f_42517_).m_126127_('Y', Items.f_42417_).m_126127_('Z', Items.f_42415_)
                .m_126132_("has_gold_ingot", m_125977_(Items.f_42417_)).m_126132_("has_diamond_block", m_125977_(Items.f_42415_))
                .m_126140_(pWriter, new ResourceLocation("ancestral_enchants", "wise_book"));
        // Keys may be bound in any order; Z, Y and X are declared here in an order unlike the
        // rows, and only the letter-to-item mapping matters.
        ShapedRecipeBuilder.m_245327_(RecipeCategory.MISC, Moditems.NIGHTMARE_BOOK.get())
                .m_126130_("YZY").m_126130_("YXY").m_126130_("YYY").m_126127_('Z', Moditems.ANCESTRAL_CRYSTAL.get()).m_126127_('Y', Moditems.NIGHTMARE_ASH.get()).m_126127_('X', Items.f_42517_)
                .m_126132_("has_ancestral_crystal", m_125977_(Moditems.ANCESTRAL_CRYSTAL.get())).m_126132_("has_nightmare_ash", m_125977_(Moditems.NIGHTMARE_ASH.get())).m_126132_("has_book", m_125977_(Items.f_42517_))
                .m_126140_(pWriter, new ResourceLocation("ancestral_enchants", "nightmare_structure_book"));

        //ITEMS
        ShapedRecipeBuilder.m_245327_(RecipeCategory.MISC, Moditems.ABYSSAL_RUNE.get())
                .m_126130_("YYY").m_126130_("YXY").m_126130_("YYY").m_126127_('Y', Items.f_41854_).m_126127_('X', Items.f_41999_)
                .m_126132_("has_obsidian", m_125977_(Items.f_41999_)).m_126132_("has_lapis_block", m_125977_(Items.f_41854_))
                .m_126140_(pWriter, new ResourceLocation("ancestral_enchants", "abyssal_rue"));
        // Ring of one vanilla item around another. Its bindings come Y first, which does not
        // change the grid.
        ShapedRecipeBuilder.m_245327_(RecipeCategory.MISC, Moditems.ROGUE_RING.get())
                .m_126130_("YYY").m_126130_("YXY").m_126130_("YYY").m_126127_('Y', Items.f_42588_).m_126127_('X', Items.f_41999_)
                .m_126132_("has_obsidian", m_125977_(Items.f_41999_)).m_126132_("has_nether_wart", m_125977_(Items.f_42588_))
                .m_126140_(pWriter, new ResourceLocation("ancestral_enchants", "rogue_ring"));
        // Fills a single column: X over Y over Z, with the two columns to the right left blank.
        // The id warped_bundle differs from the PORTAL_BUNDLE field name.
        ShapedRecipeBuilder.m_245327_(RecipeCategory.MISC, Moditems.PORTAL_BUNDLE.get())
                .m_126130_("X  ").m_126130_("Y  ").m_126130_("Z  ").m_126127_('Y', Items.f_42401_).m_126127_('X', Moditems.WARPED_ORE.get()).m_126127_('Z', Items.f_42454_)
                .m_126132_("has_leather", m_125977_(Items.f_42454_)).m_126132_("has_string", m_125977_(Items.f_42401_)).m_126132_("has_warped_ore", m_125977_(Moditems.WARPED_ORE.get()))
                .m_126140_(pWriter, new ResourceLocation("ancestral_enchants", "warped_bundle"));
        //BLOCKS
        ShapedRecipeBuilder.m_245327_(RecipeCategory.MISC, Moditems.ANCESTRAL_EXTRACTION_TABLE.get())
                .m_126130_("YY ").m_126130_("XX ").m_126130_("XX ").m_126127_('Y', Items.f_42416_).m_126127_('X', Items.f_42095_)
                .m_126132_("has_iron_ingot", m_125977_(Items.f_42416_)).m_126132_("has_nether_bricks", m_125977_(Items.f_42095_))
                .m_126140_(pWriter, new ResourceLocation("ancestral_enchants", "ancestral_extraction_table"));

        // Second LUCENT_KEY recipe, with 8 ANCESTRAL_BOOK around NIGHTMARE_ASH. It is saved under
        // lucent_structure_key so it does not clash with uncanny_lucent_key above.
        ShapedRecipeBuilder.m_245327_(RecipeCategory.MISC, Moditems.LUCENT_KEY.get())
                .m_126130_("YYY").m_126130_("YXY").m_126130_("YYY").m_126127_('Y', Moditems.ANCESTRAL_BOOK.get()).m_126127_('X', Moditems.NIGHTMARE_ASH.get())
                .m_126132_("has_ancestral_book", m_125977_(Moditems.ANCESTRAL_BOOK.get())).m_126132_("has_nightmare_ash", m_125977_(Moditems.NIGHTMARE_ASH.get()))
                .m_126140_(pWriter, new ResourceLocation("ancestral_enchants", "lucent_structure_key"));

        //Ancestral Runes
        ShapedRecipeBuilder.m_245327_(RecipeCategory.MISC, Moditems.INSCRYPTION_HORN.get())
                .m_126130_("YYY").m_126130_("YXY").m_126130_("YYY").m_126127_('Y', Items.f_41999_).m_126127_('X', Moditems.DREAD_HORN.get())
                .m_126132_("has_obsidian", m_125977_(Items.f_41999_)).m_126132_("has_dread_horn", m_125977_(Moditems.DREAD_HORN.get()))
                .m_126140_(pWriter, new ResourceLocation("ancestral_enchants", "inscryption_horn"));
        // Ring pattern with X as the ring and Y as the centre. The letters are arbitrary, and only
        // their bindings decide the items: 8 NIGHTMARE_ASH around one vanilla item.
        ShapedRecipeBuilder.m_245327_(RecipeCategory.MISC, Moditems.NIGHTMARE_RUNE.get())
                .m_126130_("XXX").m_126130_("XYX").m_126130_("XXX").m_126127_('X', Moditems.NIGHTMARE_ASH.get()).m_126127_('Y', Items.f_41999_)
                .m_126132_("has_nightmare_ash", m_125977_(Moditems.NIGHTMARE_ASH.get())).m_126132_("has_obsidian", m_125977_(Items.f_41999_))
                .m_126140_(pWriter, new ResourceLocation("ancestral_enchants", "nightmare_rune"));

        //Cupid
        ShapedRecipeBuilder.m_245327_(RecipeCategory.MISC, Moditems.CUPID_TOTEM.get())
                .m_126130_("XXX").m_126130_("XYX").m_126130_("XXX").m_126127_('X', Moditems.CUPID_INGOT.get()).m_126127_('Y', Items.f_42747_)
                .m_126132_("has_cupid_ingot", m_125977_(Moditems.CUPID_INGOT.get())).m_126132_("has_totem_of_undying", m_125977_(Items.f_42747_))
                .m_126140_(pWriter, new ResourceLocation("ancestral_enchants", "cupid_totem"));
        // Uses the two-argument shapeless factory, which takes no output count, unlike the
        // three-argument one used elsewhere; 1 + 8 items fill the grid.
        ShapelessRecipeBuilder.m_245498_(RecipeCategory.MISC, Moditems.DREAM_DIAL.get())
                .m_126211_(Items.f_42522_, 1).m_126211_(Moditems.NIGHTMARE_ASH.get(), 8).m_126132_("has_nightmare_ash", m_125977_(Moditems.NIGHTMARE_ASH.get())).m_126132_("has_compass", m_125977_(Items.f_42522_)).m_126140_(pWriter, new ResourceLocation("ancestral_enchants", "dream_dial"));
        // Plus shape: 4 ANCESTRAL_BOOK on the edges around a centre item, with the four corners
        // empty. The id path is uncanny_pearll.
        ShapedRecipeBuilder.m_245327_(RecipeCategory.MISC, Moditems.UNCANNY_PEARL.get())
                .m_126130_(" Y ").m_126130_("YXY").m_126130_(" Y ").m_126127_('X', Items.f_42584_).m_126127_('Y', Moditems.ANCESTRAL_BOOK.get())
                .m_126132_("has_ender_pearl", m_125977_(Items.f_42584_)).m_126132_("has_ancestral_book", m_125977_(Moditems.ANCESTRAL_BOOK.get()))
                .m_126140_(pWriter, new ResourceLocation("ancestral_enchants", "uncanny_pearll"));
        // Top row of three CUPID_INGOT over two X down the middle column, five items in fixed
        // slots.
        ShapedRecipeBuilder.m_245327_(RecipeCategory.MISC, Moditems.CUPID_PICKAXE.get())
                .m_126130_("YYY").m_126130_(" X ").m_126130_(" X ").m_126127_('X', Items.f_42398_).m_126127_('Y', Moditems.CUPID_INGOT.get())
                .m_126132_("has_stick", m_125977_(Items.f_42398_)).m_126132_("has_cupid_ingot", m_125977_(Moditems.CUPID_INGOT.get()))
                .m_126140_(pWriter, new ResourceLocation("ancestral_enchants", "cupid_pickaxe"));
        // Three Y and two X in the right two columns, with the left column blank in every row.
        ShapedRecipeBuilder.m_245327_(RecipeCategory.MISC, Moditems.CUPID_AXE.get())
                .m_126130_(" YY").m_126130_(" XY").m_126130_(" X ").m_126127_('X', Items.f_42398_).m_126127_('Y', Moditems.CUPID_INGOT.get())
                .m_126132_("has_stick", m_125977_(Items.f_42398_)).m_126132_("has_cupid_ingot", m_125977_(Moditems.CUPID_INGOT.get()))
                .m_126140_(pWriter, new ResourceLocation("ancestral_enchants", "cupid_axe"));
        // Two Y stacked over one X in the middle column; the blank side columns keep each row
        // three characters wide.
        ShapedRecipeBuilder.m_245327_(RecipeCategory.MISC, Moditems.CUPID_SWORD.get())
                .m_126130_(" Y ").m_126130_(" Y ").m_126130_(" X ").m_126127_('X', Items.f_42398_).m_126127_('Y', Moditems.CUPID_INGOT.get())
                .m_126132_("has_stick", m_125977_(Items.f_42398_)).m_126132_("has_cupid_ingot", m_125977_(Moditems.CUPID_INGOT.get()))
                .m_126140_(pWriter, new ResourceLocation("ancestral_enchants", "cupid_sword"));
        // Two Y in the top left over two X down the middle, with the rest blank.
        ShapedRecipeBuilder.m_245327_(RecipeCategory.MISC, Moditems.CUPID_HOE.get())
                .m_126130_("YY ").m_126130_(" X ").m_126130_(" X ").m_126127_('X', Items.f_42398_).m_126127_('Y', Moditems.CUPID_INGOT.get())
                .m_126132_("has_stick", m_125977_(Items.f_42398_)).m_126132_("has_cupid_ingot", m_125977_(Moditems.CUPID_INGOT.get()))
                .m_126140_(pWriter, new ResourceLocation("ancestral_enchants", "cupid_hoe"));
        // Five CUPID_INGOT. The all-blank third row keeps every row three characters wide, because
        // the builder requires each row to have the same width.
        ShapedRecipeBuilder.m_245327_(RecipeCategory.MISC, Moditems.CUPID_HELMET.get())
                .m_126130_("YYY").m_126130_("Y Y").m_126130_("   ").m_126127_('Y', Moditems.CUPID_INGOT.get())
                .m_126132_("has_cupid_ingot", m_125977_(Moditems.CUPID_INGOT.get()))
                .m_126140_(pWriter, new ResourceLocation("ancestral_enchants", "cupid_helmet"));
        // Eight ingots with only the top middle slot empty, so this grid cannot be confused with
        // the helmet or leggings grids.
        ShapedRecipeBuilder.m_245327_(RecipeCategory.MISC, Moditems.CUPID_CHESTPLATE.get())
                .m_126130_("Y Y").m_126130_("YYY").m_126130_("YYY").m_126127_('Y', Moditems.CUPID_INGOT.get())
                .m_126132_("has_cupid_ingot", m_125977_(Moditems.CUPID_INGOT.get()))
                .m_126140_(pWriter, new ResourceLocation("ancestral_enchants", "cupid_chestplate"));
        // Seven ingots in an upside-down U: a full top row and both side columns.
        ShapedRecipeBuilder.m_245327_(RecipeCategory.MISC, Moditems.CUPID_LEGGINGS.get())
                .m_126130_("YYY").m_126130_("Y Y").m_126130_("Y Y").m_126127_('Y', Moditems.CUPID_INGOT.get())
                .m_126132_("has_cupid_ingot", m_125977_(Moditems.CUPID_INGOT.get()))
                .m_126140_(pWriter, new ResourceLocation("ancestral_enchants", "cupid_leggings"));
        // Four ingots in the side columns of the lower two rows. The blank top row keeps the
        // three-row layout.
        ShapedRecipeBuilder.m_245327_(RecipeCategory.MISC, Moditems.CUPID_BOOTS.get())
                .m_126130_("   ").m_126130_("Y Y").m_126130_("Y Y").m_126127_('Y', Moditems.CUPID_INGOT.get())
                .m_126132_("has_cupid_ingot", m_125977_(Moditems.CUPID_INGOT.get()))
                .m_126140_(pWriter, new ResourceLocation("ancestral_enchants", "cupid_boots"));

        // Cooking recipe: one RAW_CUPID becomes one CUPID_INGOT, with 0.7 as the experience value
        // and 200 as the cooking time in ticks. The input goes through Ingredient.m_43929_,
        // because this builder takes an Ingredient rather than an item.
        SimpleCookingRecipeBuilder.m_246179_(Ingredient.m_43929_(Moditems.RAW_CUPID.get()), RecipeCategory.MISC, Moditems.CUPID_INGOT.get(), 0.7f, 200)
                .m_126132_("has_cupid_metal", m_125977_(Moditems.RAW_CUPID.get())).m_126140_(pWriter, new ResourceLocation("ancestralenchants", "cupid_ingot_from_smelting"));
        // Same input, output and experience value through the other cooking factory, at 100 ticks,
        // half the time above. The id differs from the smelting one, so both recipes are kept.
        SimpleCookingRecipeBuilder.m_245681_(Ingredient.m_43929_(Moditems.RAW_CUPID.get()), RecipeCategory.MISC, Moditems.CUPID_INGOT.get(), 0.7f, 100)
                .m_126132_("has_cupid_metal", m_125977_(Moditems.RAW_CUPID.get())).m_126140_(pWriter, new ResourceLocation("ancestralenchants", "cupid_ingot_from_blasting"));
    }
}
