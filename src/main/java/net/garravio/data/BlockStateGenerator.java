/*
 * Generates blockstate, block model and block item files under the "ancestralenchants" namespace
 * for the three mod blocks. The ore and the storage block use one texture on every face. The
 * extraction table gets separate side, bottom and top textures.
 */
package net.garravio.data;

import net.minecraft.data.PackOutput;
import net.minecraftforge.client.model.generators.BlockStateProvider;
import net.minecraftforge.common.data.ExistingFileHelper;
import net.garravio.abblocks.ModBlocks;

public class BlockStateGenerator extends BlockStateProvider {
	public BlockStateGenerator(PackOutput output, ExistingFileHelper exFileHelper) {
		super(output, "ancestralenchants", exFileHelper);
	}

	@Override
	protected void registerStatesAndModels() {
		simpleBlockWithItem(ModBlocks.CUPID_ORE.get(), cubeAll(ModBlocks.CUPID_ORE.get()));

		simpleBlockWithItem(ModBlocks.CUPID_BLOCK.get(), cubeAll(ModBlocks.CUPID_BLOCK.get()));

		// cubeBottomTop takes its textures in side, bottom, top order, so swapping these arguments
		// would put the textures on the wrong faces.
		simpleBlockWithItem(ModBlocks.ANCESTRAL_EXTRACTION_TABLE.get(),
				models().cubeBottomTop("ancestral_extraction_table",
						modLoc("block/ancestral_extraction_table_side"),
						modLoc("block/ancestral_extraction_table_bottom"), // Bottom texture
						modLoc("block/ancestral_extraction_table_top")));  // Top texture
	}
}
