// Stand-in for Minecraft 1.20.1 (net.minecraft): only the members this mod uses.
package net.minecraft.world.level.storage.loot;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;

/** Loot tables from data/NAMESPACE/loot_tables/PATH.json on the classpath; a missing one is empty. */
public class LootDataManager {
    private final ResourceManager resources;
    private final Map<ResourceLocation, LootTable> tables = new HashMap<>();

    public LootDataManager(ResourceManager resources) {
        this.resources = resources;
    }

    public LootTable m_278676_(ResourceLocation id) {
        return tables.computeIfAbsent(id, this::load);
    }

    private LootTable load(ResourceLocation id) {
        Resource resource = resources.getResource(new ResourceLocation(id.m_135827_(), "loot_tables/" + id.m_135815_() + ".json"));
        if (resource == null) {
            return new LootTable(id, new JsonObject());
        }
        try (Reader reader = new InputStreamReader(resource.m_215507_(), StandardCharsets.UTF_8)) {
            return new LootTable(id, JsonParser.parseReader(reader).getAsJsonObject());
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read loot table " + id, e);
        }
    }
}
