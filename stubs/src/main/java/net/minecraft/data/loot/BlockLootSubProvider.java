// Stand-in for Minecraft 1.20.1 (net.minecraft): only the members this mod uses.
package net.minecraft.data.loot;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.Function;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.flag.FeatureFlagSet;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Block loot tables: generate (m_245660_) adds a table per block; every known block must get one,
 * and no table may be added for a block that is not known. Tables are ids blocks/<block path>.
 */
public abstract class BlockLootSubProvider implements LootTableSubProvider {
    protected final Set<Item> explosionResistant;
    protected final FeatureFlagSet enabledFeatures;
    private final Map<ResourceLocation, LootTable.Builder> map = new LinkedHashMap<>();

    protected BlockLootSubProvider(Set<Item> explosionResistant, FeatureFlagSet enabledFeatures) {
        this.explosionResistant = explosionResistant;
        this.enabledFeatures = enabledFeatures;
    }

    protected abstract void m_245660_();

    /** The blocks this provider must cover (Forge's hook; by default every registered block). */
    protected Iterable<Block> getKnownBlocks() {
        return ForgeRegistries.BLOCKS.getValues();
    }

    @Override
    public void generate(BiConsumer<ResourceLocation, LootTable.Builder> output) {
        map.clear();
        m_245660_();
        // Every known block gets a table here, with no check against enabledFeatures and no
        // skipping of blocks that have no loot table, both of which the game's generate does.
        for (Block block : getKnownBlocks()) {
            // The game takes this id from the block's own loot table id, which a block can set to
            // something other than its registry name.
            ResourceLocation id = lootTableId(block);
            LootTable.Builder builder = map.remove(id);
            if (builder == null) {
                throw new IllegalStateException("Missing loot table '" + id + "' for '" + blockId(block) + "'");
            }
            output.accept(id, builder);
        }
        if (!map.isEmpty()) {
            throw new IllegalStateException("Created block loot tables for non-blocks: " + map.keySet());
        }
    }

    /** Drops the block's own item (if the block survives the explosion). */
    protected void m_245724_(Block block) {
        add(block, createSingleItemTable(block));
    }

    /** Silk touch drops the block itself; otherwise the item, with the fortune ore bonus and explosion decay. */
    protected LootTable.Builder m_246109_(Block block, Item item) {
        JsonObject silkTouch = itemEntry(block);
        JsonArray conditions = new JsonArray();
        conditions.add(silkTouchCondition());
        silkTouch.add("conditions", conditions);

        JsonObject drop = itemEntry(item);
        JsonArray functions = new JsonArray();
        JsonObject fortune = new JsonObject();
        fortune.addProperty("function", "minecraft:apply_bonus");
        fortune.addProperty("enchantment", "minecraft:fortune");
        fortune.addProperty("formula", "minecraft:ore_drops");
        functions.add(fortune);
        // In the game the explosion-resistance check for this decay looks at the block's own item
        // rather than the dropped item, so the output differs when only one of the two is in the
        // set.
        if (!explosionResistant.contains(item)) {
            JsonObject decay = new JsonObject();
            decay.addProperty("function", "minecraft:explosion_decay");
            functions.add(decay);
        }
        drop.add("functions", functions);

        JsonArray children = new JsonArray();
        children.add(silkTouch);
        children.add(drop);
        JsonObject alternatives = new JsonObject();
        alternatives.addProperty("type", "minecraft:alternatives");
        alternatives.add("children", children);

        JsonArray entries = new JsonArray();
        entries.add(alternatives);
        return table(pool(entries));
    }

    protected void m_246481_(Block block, Function<Block, LootTable.Builder> factory) {
        add(block, factory.apply(block));
    }

    private void add(Block block, LootTable.Builder builder) {
        map.put(lootTableId(block), builder);
    }

    private LootTable.Builder createSingleItemTable(ItemLike item) {
        JsonArray entries = new JsonArray();
        entries.add(itemEntry(item));
        JsonObject pool = pool(entries);
        if (!explosionResistant.contains(item.m_5456_())) {
            JsonArray conditions = new JsonArray();
            JsonObject survives = new JsonObject();
            survives.addProperty("condition", "minecraft:survives_explosion");
            conditions.add(survives);
            pool.add("conditions", conditions);
        }
        return table(pool);
    }

    private static JsonObject silkTouchCondition() {
        JsonObject levels = new JsonObject();
        levels.addProperty("min", 1);
        JsonObject enchantment = new JsonObject();
        enchantment.addProperty("enchantment", "minecraft:silk_touch");
        enchantment.add("levels", levels);
        JsonArray enchantments = new JsonArray();
        enchantments.add(enchantment);
        JsonObject predicate = new JsonObject();
        predicate.add("enchantments", enchantments);
        JsonObject condition = new JsonObject();
        condition.addProperty("condition", "minecraft:match_tool");
        condition.add("predicate", predicate);
        return condition;
    }

    private static JsonObject itemEntry(ItemLike item) {
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(item.m_5456_());
        if (id == null) {
            throw new IllegalStateException("Unregistered item in a loot table: " + item.m_5456_());
        }
        JsonObject entry = new JsonObject();
        entry.addProperty("type", "minecraft:item");
        entry.addProperty("name", id.toString());
        return entry;
    }

    private static JsonObject pool(JsonArray entries) {
        JsonObject pool = new JsonObject();
        pool.addProperty("rolls", 1.0F);
        pool.addProperty("bonus_rolls", 0.0F);
        pool.add("entries", entries);
        return pool;
    }

    private static LootTable.Builder table(JsonObject pool) {
        JsonArray pools = new JsonArray();
        pools.add(pool);
        JsonObject json = new JsonObject();
        json.add("pools", pools);
        // The builder here only carries raw JSON, where the game's builder holds typed pools,
        // entries and functions.
        return new LootTable.Builder(json);
    }

    private static ResourceLocation blockId(Block block) {
        ResourceLocation id = ForgeRegistries.BLOCKS.getKey(block);
        if (id == null) {
            throw new IllegalStateException("Unregistered block in block loot: " + block);
        }
        return id;
    }

    private static ResourceLocation lootTableId(Block block) {
        ResourceLocation id = blockId(block);
        return new ResourceLocation(id.m_135827_(), "blocks/" + id.m_135815_());
    }
}
