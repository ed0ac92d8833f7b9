/*
 * Generates item model files under the "ancestralenchants" namespace. registerModels makes one
 * pass over the mod's items and blocks: flat items go to simpleItem with an item/generated parent,
 * tools and the totem go to handheldItem with an item/handheld parent, and block items go to
 * blockItem, which points at the block's own model. Both item helpers build the model name and the
 * layer0 texture path from the registry id path, so each such item expects a texture at
 * item/<path>. The warped bundle gets a base model with two damage-predicate overrides at
 * 0.3333333 and 0.6666666, and later overrides take precedence. For example, damage 0.5 reaches
 * only the first threshold and shows the primed model, while damage 0.7 reaches both and shows the
 * filled one.
 */
package net.garravio.data;

import net.minecraft.data.PackOutput;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.client.model.generators.ItemModelBuilder;
import net.minecraftforge.client.model.generators.ItemModelProvider;
import net.minecraftforge.client.model.generators.ModelFile;
import net.minecraftforge.common.data.ExistingFileHelper;
import net.minecraftforge.registries.RegistryObject;
import net.garravio.abblocks.ModBlocks;
import net.garravio.ancestralenchants.Moditems;

public class ItemModelGenerator extends ItemModelProvider {

	public ItemModelGenerator(PackOutput output, ExistingFileHelper existingFileHelper) {
		super(output, "ancestralenchants", existingFileHelper);
	}

	@Override
	protected void registerModels() {
		//Single items here
		simpleItem(Moditems.ANCESTRAL_QUARTZ);
		simpleItem(Moditems.ANCESTRAL_STAR);
		simpleItem(Moditems.WISE_BOOK);
		simpleItem(Moditems.MIRROR_CLOCK);
		simpleItem(Moditems.NIGHTMARE_BOOK);

		simpleItem(Moditems.LUCENT_KEY);
		simpleItem(Moditems.NIGHTMARE_CHALICE);
		simpleItem(Moditems.COMMON_CHALICE);
		simpleItem(Moditems.UNCANNY_LAPIS);
		simpleItem(Moditems.DREADMIRE_RING);
		simpleItem(Moditems.SILVER_BELL);
		simpleItem(Moditems.ANCIENT_DREADMIRE_RING);
		simpleItem(Moditems.MOONLIT_ROSE);
		simpleItem(Moditems.WARPED_ORE);
		simpleItem(Moditems.RUNIC_RING);
		simpleItem(Moditems.DREAD_HORN);
		simpleItem(Moditems.INSCRYPTION_HORN);
		simpleItem(Moditems.CRIMSON_FLAME);
		simpleItem(Moditems.NIGHTMARE_FLAME);
		simpleItem(Moditems.BLESSING_GREASE);
		simpleItem(Moditems.NIGHTMARE_POTION);
		simpleItem(Moditems.EERIEE_RUNE);
		simpleItem(Moditems.ANCIENT_RING);
		simpleItem(Moditems.SCULK_CHALICE);
		simpleItem(Moditems.BOSS_RUNE);
		simpleItem(Moditems.UNCANNY_PEARL);
		simpleItem(Moditems.ANCESTRAL_CRYSTAL);
		simpleItem(Moditems.ANCESTRAL_SHARD);
		simpleItem(Moditems.DREAM_DIAL);
		simpleItem(Moditems.NIGHTMARE_ASH);
		simpleItem(Moditems.NIGHTMARE_RUNE);
		simpleItem(Moditems.HEALTH_RUNE);
		simpleItem(Moditems.HIDE_RUNE);
		simpleItem(Moditems.PORTAL_RUNE);
		simpleItem(Moditems.DEFIANCE_RUNE);
		simpleItem(Moditems.DREAD_CHALICE);
		simpleItem(Moditems.ABYSSAL_RUNE);
		simpleItem(Moditems.ANCESTRAL_KEY);
		simpleItem(Moditems.ANCESTRAL_BOOK);
		simpleItem(Moditems.QUEST_BOOK);
		simpleItem(Moditems.OMEN_SHARD);

		// ===== Warped Bundle Code =====
		warpedBundleModels();
		// ==============================

		simpleItem(Moditems.SPECTRAL_RUNE);
		simpleItem(Moditems.SPIRIT_RUNE);
		simpleItem(Moditems.NIGHTMARE_ARROW);

		simpleItem(Moditems.RAW_CUPID);
		simpleItem(Moditems.CUPID_INGOT);

		// ===== Cupid Gear =====
		handheldItem(Moditems.CUPID_AXE);
		// Tools go through handheldItem so they render in the held-tool pose, while the armour
		// pieces below stay flat through simpleItem.
		handheldItem(Moditems.CUPID_SWORD);
		handheldItem(Moditems.CUPID_HOE);
		handheldItem(Moditems.CUPID_SHOVEL);
		handheldItem(Moditems.CUPID_PICKAXE);
		handheldItem(Moditems.CUPID_TOTEM); // Totems use handheld pose

		simpleItem(Moditems.CUPID_HELMET);
		simpleItem(Moditems.CUPID_CHESTPLATE);
		simpleItem(Moditems.CUPID_LEGGINGS);
		simpleItem(Moditems.CUPID_BOOTS);

		simpleItem(Moditems.FORBIDDEN_KEY);

		//Block Items here
		blockItem(ModBlocks.CUPID_ORE);
		// These point at block models with the same path, which BlockStateGenerator produces for
		// cupid_ore and cupid_block.
		blockItem(ModBlocks.CUPID_BLOCK);

		simpleItem(Moditems.ROGUE_RING);
		simpleItem(Moditems.SNOWY_SPADE);
		simpleItem(Moditems.SPIRIT_BOOK);
		simpleItem(Moditems.PARRY_RUNE);

		blockItem(ModBlocks.ANCESTRAL_EXTRACTION_TABLE);
	}

	// ===== Warped Bundle Helper Method =====
	private void warpedBundleModels() {
		// Primed model (damage >= 0.3333 but < 0.6666)
		withExistingParent("item/primed_warped_bundle", new ResourceLocation("item/generated"))
				.texture("layer0", new ResourceLocation("ancestralenchants", "item/primed_warped_bundle"));

		// Filled model (damage >= 0.6666)
		withExistingParent("item/filled_warped_bundle", new ResourceLocation("item/generated"))
				.texture("layer0", new ResourceLocation("ancestralenchants", "item/filled_warped_bundle"));

		// Base model (damage < 0.3333)
		withExistingParent("item/warped_bundle", new ResourceLocation("item/generated"))
				.texture("layer0", new ResourceLocation("ancestralenchants", "item/warped_bundle"))
				.override()
				.predicate(new ResourceLocation("damage"), 0.3333333f) // Unprimed -> Primed
				.model(new ModelFile.UncheckedModelFile(modLoc("item/primed_warped_bundle")))
				.end()
				.override()
				.predicate(new ResourceLocation("damage"), 0.6666666f) // Primed -> Filled
				.model(new ModelFile.UncheckedModelFile(modLoc("item/filled_warped_bundle")))
				.end();
	}


	/**
	 * No texture is written here. The model is named by the block id path and its parent is
	 * ancestralenchants:block/<path>, so cupid_ore gets the parent
	 * ancestralenchants:block/cupid_ore. UncheckedModelFile skips the existence check, so that
	 * block model does not need to exist on disk when this runs.
	 */
	private ItemModelBuilder blockItem(RegistryObject<Block> block) {
		return getBuilder(block.getId().m_135815_())
				.parent(new ModelFile.UncheckedModelFile(
						new ResourceLocation("ancestralenchants",
								"block/" + block.getId().m_135815_())));
	}

	/**
	 * For the id ancestralenchants:raw_cupid, this writes the model raw_cupid with parent
	 * item/generated and layer0 texture ancestralenchants:item/raw_cupid.
	 */
	private ItemModelBuilder simpleItem(RegistryObject<Item> item) {
		return withExistingParent(item.getId().m_135815_(), new ResourceLocation("item/generated"))
				.texture("layer0", new ResourceLocation("ancestralenchants", "item/" + item.getId().m_135815_()));
	}

	/**
	 * Names the model and texture the same way simpleItem does, but uses the item/handheld parent
	 * so the item is held like a vanilla tool. For example, cupid_sword uses the texture
	 * ancestralenchants:item/cupid_sword.
	 */
	private ItemModelBuilder handheldItem(RegistryObject<Item> item) {
		return withExistingParent(item.getId().m_135815_(), new ResourceLocation("item/handheld"))
				.texture("layer0", new ResourceLocation("ancestralenchants", "item/" + item.getId().m_135815_()));
	}
}
