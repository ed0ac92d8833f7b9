// Stand-in for Forge 47 (net.minecraftforge): only the members this mod uses.
package net.minecraftforge.common.data;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;
import com.mojang.serialization.JsonOps;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import net.minecraft.data.CachedOutput;
import net.minecraft.data.DataProvider;
import net.minecraft.data.PackOutput;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.common.loot.IGlobalLootModifier;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Writes each modifier added in start() to data/<modid>/loot_modifiers/<name>.json (encoded with
 * its codec, "type" being the codec's registry id) and lists them all, in add order, in
 * data/forge/loot_modifiers/global_loot_modifiers.json.
 */
public abstract class GlobalLootModifierProvider implements DataProvider {
    private final PackOutput output;
    private final String modid;
    private final Map<String, IGlobalLootModifier> toSerialize = new LinkedHashMap<>();

    public GlobalLootModifierProvider(PackOutput output, String modid) {
        this.output = output;
        this.modid = modid;
    }

    protected abstract void start();

    @Override
    public CompletableFuture<?> run(CachedOutput cache) {
        toSerialize.clear();
        start();
        Map<ResourceLocation, JsonElement> files = new LinkedHashMap<>();
        JsonArray entries = new JsonArray();
        for (Map.Entry<String, IGlobalLootModifier> entry : toSerialize.entrySet()) {
            ResourceLocation name = new ResourceLocation(modid, entry.getKey());
            files.put(name, encode(name, entry.getValue()));
            entries.add(name.toString());
        }
        Path modifiers = output.getOutputFolder(PackOutput.Target.DATA_PACK);
        List<CompletableFuture<?>> futures = new ArrayList<>();
        for (Map.Entry<ResourceLocation, JsonElement> file : files.entrySet()) {
            futures.add(DataProvider.saveStable(cache, file.getValue(), modifiers.resolve(file.getKey().m_135827_())
                    .resolve("loot_modifiers").resolve(file.getKey().m_135815_() + ".json")));
        }
        JsonObject global = new JsonObject();
        // Always false here; Forge's provider writes the value its replacing() call set.
        global.addProperty("replace", false);
        global.add("entries", entries);
        futures.add(DataProvider.saveStable(cache, global, modifiers.resolve("forge").resolve("loot_modifiers")
                .resolve("global_loot_modifiers.json")));
        return CompletableFuture.allOf(futures.toArray(new CompletableFuture[0]));
    }

    @SuppressWarnings("unchecked")
    private static JsonElement encode(ResourceLocation name, IGlobalLootModifier modifier) {
        Codec<IGlobalLootModifier> codec = (Codec<IGlobalLootModifier>) modifier.codec();
        ResourceLocation type = ForgeRegistries.GLOBAL_LOOT_MODIFIER_SERIALIZERS.getKey(modifier.codec());
        if (type == null) {
            throw new IllegalStateException("The codec of loot modifier " + name + " is not registered");
        }
        JsonElement encoded = codec.encodeStart(JsonOps.INSTANCE, modifier)
                .getOrThrow(false, error -> { });
        if (!encoded.isJsonObject()) {
            throw new IllegalStateException("Loot modifier " + name + " did not encode to a JSON object: " + encoded);
        }
        JsonObject json = new JsonObject();
        json.addProperty("type", type.toString());
        encoded.getAsJsonObject().entrySet().forEach(e -> json.add(e.getKey(), e.getValue()));
        return json;
    }

    /** Adds a modifier to write under the file name; a name added again replaces the earlier one. */
    public void add(String modifier, IGlobalLootModifier instance) {
        toSerialize.put(modifier, instance);
    }

    @Override
    public String getName() {
        return "Global Loot Modifiers : " + modid;
    }
}
