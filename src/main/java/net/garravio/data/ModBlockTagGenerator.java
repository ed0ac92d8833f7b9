/*
 * Puts the mod's three blocks into vanilla block tags during data generation. CUPID_ORE and
 * CUPID_BLOCK go into the same three tags; the extraction table goes into f_144282_ and f_144285_
 * only.
 */
package net.garravio.data;

import java.util.concurrent.CompletableFuture;

import javax.annotation.Nullable;

import net.minecraft.core.HolderLookup;
import net.minecraft.data.PackOutput;
import net.minecraft.tags.BlockTags;
import net.minecraftforge.common.data.BlockTagsProvider;
import net.minecraftforge.common.data.ExistingFileHelper;
import net.garravio.abblocks.ModBlocks;

public class ModBlockTagGenerator extends BlockTagsProvider {


	public ModBlockTagGenerator(PackOutput output, CompletableFuture<HolderLookup.Provider> lookupProvider,
								@Nullable ExistingFileHelper existingFileHelper) {
		super(output, lookupProvider, "ancestralenchants", existingFileHelper);
	}

	@Override
	protected void m_6577_(HolderLookup.Provider provider) {
		// Each m_206424_ call on the same tag returns that tag's one builder, so entries added
		// across separate calls add up in one tag file.
		m_206424_(BlockTags.f_144282_)
				.m_255245_(ModBlocks.CUPID_ORE.get());
		m_206424_(BlockTags.f_144284_)
				.m_255245_(ModBlocks.CUPID_ORE.get());
		m_206424_(BlockTags.f_13069_)
				.m_255245_(ModBlocks.CUPID_ORE.get());
		m_206424_(BlockTags.f_144282_)
				.m_255245_(ModBlocks.CUPID_BLOCK.get());
		m_206424_(BlockTags.f_144284_)
				.m_255245_(ModBlocks.CUPID_BLOCK.get());
		m_206424_(BlockTags.f_13069_)
				.m_255245_(ModBlocks.CUPID_BLOCK.get());
		m_206424_(BlockTags.f_144282_)
				.m_255245_(ModBlocks.ANCESTRAL_EXTRACTION_TABLE.get());
		m_206424_(BlockTags.f_144285_)
				.m_255245_(ModBlocks.ANCESTRAL_EXTRACTION_TABLE.get());
	}
}
