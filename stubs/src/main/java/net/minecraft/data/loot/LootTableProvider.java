// Stand-in for Minecraft 1.20.1 (net.minecraft): only the members this mod uses.
package net.minecraft.data.loot;

import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.function.Supplier;
import net.minecraft.data.CachedOutput;
import net.minecraft.data.DataProvider;
import net.minecraft.data.PackOutput;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSet;

/**
 * Runs each sub-provider and writes its tables to data/<ns>/loot_tables/<path>.json, with the
 * param set's "type" and the table id as "random_sequence". A repeated table id or a missing
 * required table fails the run.
 */
public class LootTableProvider implements DataProvider {
    private final PackOutput.PathProvider pathProvider;
    private final Set<ResourceLocation> requiredTables;
    private final List<LootTableProvider.SubProviderEntry> subProviders;

    public LootTableProvider(PackOutput output, Set<ResourceLocation> requiredTables, List<LootTableProvider.SubProviderEntry> subProviders) {
        this.pathProvider = output.createPathProvider(PackOutput.Target.DATA_PACK, "loot_tables");
        this.requiredTables = requiredTables;
        this.subProviders = subProviders;
    }

    @Override
    public CompletableFuture<?> run(CachedOutput output) {
        Map<ResourceLocation, JsonObject> tables = new LinkedHashMap<>();
        for (LootTableProvider.SubProviderEntry entry : subProviders) {
            entry.provider().get().generate((id, builder) -> {
                JsonObject json = new JsonObject();
                json.addProperty("type", "minecraft:" + entry.paramSet().name());
                builder.json.entrySet().forEach(e -> json.add(e.getKey(), e.getValue().deepCopy()));
                json.addProperty("random_sequence", id.toString());
                if (tables.put(id, json) != null) {
                    throw new IllegalStateException("Duplicate loot table " + id);
                }
            });
        }
        // Only missing required ids fail the run here; the game also validates each table's
        // contents against its param set and fails on any problem found.
        Set<ResourceLocation> missing = new LinkedHashSet<>(requiredTables);
        missing.removeAll(tables.keySet());
        if (!missing.isEmpty()) {
            throw new IllegalStateException("Missing required loot tables: " + missing);
        }
        List<CompletableFuture<?>> futures = new ArrayList<>();
        for (Map.Entry<ResourceLocation, JsonObject> table : tables.entrySet()) {
            futures.add(DataProvider.saveStable(output, table.getValue(), pathProvider.json(table.getKey())));
        }
        return CompletableFuture.allOf(futures.toArray(new CompletableFuture[0]));
    }

    @Override
    public String getName() {
        return "Loot Tables";
    }

    public record SubProviderEntry(Supplier<LootTableSubProvider> provider, LootContextParamSet paramSet) {
    }
}
