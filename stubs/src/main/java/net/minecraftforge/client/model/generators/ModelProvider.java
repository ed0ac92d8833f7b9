// Stand-in for Forge 47 (net.minecraftforge): only the members this mod uses.
package net.minecraftforge.client.model.generators;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.function.BiFunction;
import net.minecraft.data.CachedOutput;
import net.minecraft.data.DataProvider;
import net.minecraft.data.PackOutput;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.common.data.ExistingFileHelper;

/**
 * Models of one folder (block or item): registerModels creates builders by name, and each is
 * written to assets/<ns>/models/<path>.json. A name without '/' goes into the folder; a name
 * without ':' is in the mod's namespace. Asking again for a name gives the same builder.
 */
public abstract class ModelProvider<T extends ModelBuilder<T>> implements DataProvider {
    public static final String BLOCK_FOLDER = "block";
    public static final String ITEM_FOLDER = "item";

    protected final PackOutput output;
    protected final String modid;
    protected final String folder;
    protected final BiFunction<ResourceLocation, ExistingFileHelper, T> factory;
    protected final ExistingFileHelper existingFileHelper;
    protected final Map<ResourceLocation, T> generatedModels = new LinkedHashMap<>();

    protected ModelProvider(PackOutput output, String modid, String folder,
                            BiFunction<ResourceLocation, ExistingFileHelper, T> factory, ExistingFileHelper existingFileHelper) {
        this.output = output;
        this.modid = modid;
        this.folder = folder;
        this.factory = factory;
        this.existingFileHelper = existingFileHelper;
    }

    protected abstract void registerModels();

    public T getBuilder(String path) {
        ResourceLocation outputLoc = extendWithFolder(path.contains(":") ? new ResourceLocation(path) : new ResourceLocation(modid, path));
        return generatedModels.computeIfAbsent(outputLoc, loc -> factory.apply(loc, existingFileHelper));
    }

    private ResourceLocation extendWithFolder(ResourceLocation location) {
        if (location.m_135815_().contains("/")) {
            return location;
        }
        return new ResourceLocation(location.m_135827_(), folder + "/" + location.m_135815_());
    }

    public ResourceLocation modLoc(String name) {
        return new ResourceLocation(modid, name);
    }

    public ResourceLocation mcLoc(String name) {
        return new ResourceLocation(name);
    }

    /**
     * Forge looks the parent up as an existing model and fails if no known pack holds it; this
     * stub accepts any parent.
     */
    public T withExistingParent(String name, ResourceLocation parent) {
        return getBuilder(name).parent(new ModelFile.UncheckedModelFile(parent));
    }

    /** A cube with one texture on every side (parent block/cube_all, texture "all"). */
    public T cubeAll(String name, ResourceLocation texture) {
        return withExistingParent(name, mcLoc(BLOCK_FOLDER + "/cube_all")).texture("all", texture);
    }

    /** A cube with separate side, bottom and top textures (parent block/cube_bottom_top). */
    public T cubeBottomTop(String name, ResourceLocation side, ResourceLocation bottom, ResourceLocation top) {
        return withExistingParent(name, mcLoc(BLOCK_FOLDER + "/cube_bottom_top"))
                .texture("side", side)
                .texture("bottom", bottom)
                .texture("top", top);
    }

    protected void clear() {
        generatedModels.clear();
    }

    @Override
    public CompletableFuture<?> run(CachedOutput cache) {
        clear();
        registerModels();
        return generateAll(cache);
    }

    /** Writes every model built so far. */
    protected CompletableFuture<?> generateAll(CachedOutput cache) {
        PackOutput.PathProvider pathProvider = output.createPathProvider(PackOutput.Target.RESOURCE_PACK, "models");
        List<CompletableFuture<?>> futures = new ArrayList<>();
        for (T model : generatedModels.values()) {
            futures.add(DataProvider.saveStable(cache, model.toJson(), pathProvider.json(model.getLocation())));
        }
        return CompletableFuture.allOf(futures.toArray(new CompletableFuture[0]));
    }
}
