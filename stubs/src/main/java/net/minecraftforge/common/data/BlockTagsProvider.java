// Stand-in for Forge 47 (net.minecraftforge): only the members this mod uses.
package net.minecraftforge.common.data;

import java.util.concurrent.CompletableFuture;
import javax.annotation.Nullable;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.Registry;
import net.minecraft.data.PackOutput;
import net.minecraft.data.tags.IntrinsicHolderTagsProvider;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.registries.ForgeRegistries;

/** Block tags of a mod, entries named by their id in ForgeRegistries.BLOCKS. */
public abstract class BlockTagsProvider extends IntrinsicHolderTagsProvider<Block> {
    private static final ResourceKey<Registry<Block>> BLOCK = ResourceKey.m_135788_(new ResourceLocation("block"));

    public BlockTagsProvider(PackOutput output, CompletableFuture<HolderLookup.Provider> lookupProvider, String modId,
                             @Nullable ExistingFileHelper existingFileHelper) {
        super(output, BLOCK, lookupProvider, ForgeRegistries.BLOCKS::getKey, modId, existingFileHelper);
    }
}
