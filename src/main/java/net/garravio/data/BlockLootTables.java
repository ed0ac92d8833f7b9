/*
 * Declares block drop tables for the three mod blocks: the ore drops the raw Cupid item, while the
 * storage block and the extraction table each drop themselves. getKnownBlocks lists the same three
 * blocks, so any block given a table in m_245660_ should also be added to that list.
 */
package net.garravio.data;

import java.util.List;
import java.util.Set;

import net.minecraft.data.loot.BlockLootSubProvider;
import net.minecraft.world.flag.FeatureFlags;
import net.minecraft.world.level.block.Block;
import net.garravio.abblocks.ModBlocks;
import net.garravio.ancestralenchants.Moditems;

public class BlockLootTables extends BlockLootSubProvider {

	public BlockLootTables() {
		super(Set.of(), FeatureFlags.f_244280_.m_247355_());
	}

	@Override
	protected void m_245660_() {
		this.m_246481_(ModBlocks.CUPID_ORE.get(), block ->
				m_246109_(block, Moditems.RAW_CUPID.get()));

		// Example for metal blocks
		this.m_245724_(ModBlocks.CUPID_BLOCK.get());

		this.m_245724_(ModBlocks.ANCESTRAL_EXTRACTION_TABLE.get());
	}

	@Override
	protected Iterable<Block> getKnownBlocks() {
		return List.of(
				ModBlocks.CUPID_ORE.get(),
				ModBlocks.CUPID_BLOCK.get(),
				ModBlocks.ANCESTRAL_EXTRACTION_TABLE.get()
		);
	}
}
