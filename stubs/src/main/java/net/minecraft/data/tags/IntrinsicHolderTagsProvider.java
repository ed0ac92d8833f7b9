// Stand-in for Minecraft 1.20.1 (net.minecraft): only the members this mod uses.
package net.minecraft.data.tags;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.function.Function;
import javax.annotation.Nullable;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.Registry;
import net.minecraft.data.PackOutput;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraftforge.common.data.ExistingFileHelper;

/** Tags whose entries are added as the objects themselves; the key extractor gives each one's id. */
public abstract class IntrinsicHolderTagsProvider<T> extends TagsProvider<T> {
    /**
     * The extractor gives an id here, and the appender adds id strings. The game's extractor gives
     * a ResourceKey, and its appender fills a TagBuilder.
     */
    private final Function<T, ResourceLocation> keyExtractor;

    protected IntrinsicHolderTagsProvider(PackOutput output, ResourceKey<? extends Registry<T>> registryKey,
                                          CompletableFuture<HolderLookup.Provider> lookupProvider,
                                          Function<T, ResourceLocation> keyExtractor, String modId,
                                          @Nullable ExistingFileHelper existingFileHelper) {
        super(output, registryKey, lookupProvider, modId, existingFileHelper);
        this.keyExtractor = keyExtractor;
    }

    protected IntrinsicHolderTagsProvider.IntrinsicTagAppender<T> m_206424_(TagKey<T> tag) {
        return new IntrinsicHolderTagsProvider.IntrinsicTagAppender<>(getOrCreateRawBuilder(tag), keyExtractor);
    }

    public static class IntrinsicTagAppender<T> {
        private final List<String> builder;
        private final Function<T, ResourceLocation> keyExtractor;

        IntrinsicTagAppender(List<String> builder, Function<T, ResourceLocation> keyExtractor) {
            this.builder = builder;
            this.keyExtractor = keyExtractor;
        }

        /** Appends the element's id to the tag. */
        public IntrinsicHolderTagsProvider.IntrinsicTagAppender<T> m_255245_(T element) {
            ResourceLocation id = keyExtractor.apply(element);
            if (id == null) {
                throw new IllegalStateException("Unregistered element added to a tag: " + element);
            }
            builder.add(id.toString());
            return this;
        }
    }
}
