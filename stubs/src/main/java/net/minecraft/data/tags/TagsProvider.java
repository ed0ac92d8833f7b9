// Stand-in for Minecraft 1.20.1 (net.minecraft): only the members this mod uses.
package net.minecraft.data.tags;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import javax.annotation.Nullable;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.Registry;
import net.minecraft.data.CachedOutput;
import net.minecraft.data.DataProvider;
import net.minecraft.data.PackOutput;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraftforge.common.data.ExistingFileHelper;

/**
 * Tags of one registry: once the lookup is ready, m_6577_ fills the tag builders, and each tag is
 * written to data/<tag ns>/tags/<registry dir>/<tag path>.json as {"values": [ids]}.
 */
public abstract class TagsProvider<T> implements DataProvider {
    protected final PackOutput.PathProvider pathProvider;
    protected final ResourceKey<? extends Registry<T>> registryKey;
    protected final String modId;
    @Nullable
    protected final ExistingFileHelper existingFileHelper;
    private final CompletableFuture<HolderLookup.Provider> lookupProvider;
    private final Map<ResourceLocation, List<String>> builders = new LinkedHashMap<>();

    protected TagsProvider(PackOutput output, ResourceKey<? extends Registry<T>> registryKey,
                           CompletableFuture<HolderLookup.Provider> lookupProvider, String modId,
                           @Nullable ExistingFileHelper existingFileHelper) {
        this.pathProvider = output.createPathProvider(PackOutput.Target.DATA_PACK, tagDirectory(registryKey));
        this.registryKey = registryKey;
        this.lookupProvider = lookupProvider;
        this.modId = modId;
        this.existingFileHelper = existingFileHelper;
    }

    protected abstract void m_6577_(HolderLookup.Provider provider);

    /** The entries (ids as written) of a tag, created empty on first use. */
    protected List<String> getOrCreateRawBuilder(TagKey<T> tag) {
        return builders.computeIfAbsent(tag.location(), id -> new ArrayList<>());
    }

    @Override
    public CompletableFuture<?> run(CachedOutput output) {
        return lookupProvider.thenCompose(provider -> {
            builders.clear();
            m_6577_(provider);
            List<CompletableFuture<?>> futures = new ArrayList<>();
            for (Map.Entry<ResourceLocation, List<String>> tag : builders.entrySet()) {
                JsonArray values = new JsonArray();
                tag.getValue().forEach(values::add);
                JsonObject json = new JsonObject();
                json.add("values", values);
                // Entries are written as given, while the game's provider fails the run when a tag
                // names an element that does not exist.
                futures.add(DataProvider.saveStable(output, json, pathProvider.json(tag.getKey())));
            }
            return CompletableFuture.allOf(futures.toArray(new CompletableFuture[0]));
        });
    }

    @Override
    public String getName() {
        return "Tags for " + registryKey.m_135782_() + " mod id " + modId;
    }

    /** tags/blocks, tags/items... for the game's registries; tags/<ns>/<path> for others. */
    private static String tagDirectory(ResourceKey<?> registryKey) {
        ResourceLocation id = registryKey.m_135782_();
        if ("minecraft".equals(id.m_135827_())) {
            switch (id.m_135815_()) {
                case "block":
                    return "tags/blocks";
                case "item":
                    return "tags/items";
                case "entity_type":
                    return "tags/entity_types";
                case "fluid":
                    return "tags/fluids";
                case "game_event":
                    return "tags/game_events";
                default:
                    return "tags/" + id.m_135815_();
            }
        }
        return "tags/" + id.m_135827_() + "/" + id.m_135815_();
    }
}
