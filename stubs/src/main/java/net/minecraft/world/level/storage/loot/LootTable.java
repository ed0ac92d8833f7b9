// Stand-in for Minecraft 1.20.1 (net.minecraft): only the members this mod uses.
package net.minecraft.world.level.storage.loot;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.ForgeHooks;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * A loot table read plainly from its JSON: pools with a constant roll count and item entries
 * (optionally with set_count); every other entry, condition or function is not simulated.
 */
public class LootTable {
    private final ResourceLocation id;
    private final JsonObject json;

    public LootTable(ResourceLocation id, JsonObject json) {
        this.id = id;
        this.json = json;
    }

    /** The rolled stacks, then the global loot modifiers, as Forge applies them to every roll. */
    public ObjectArrayList<ItemStack> m_287195_(LootParams params) {
        LootContext context = new LootContext(params, params.getLevel().m_213780_(), id);
        ObjectArrayList<ItemStack> loot = new ObjectArrayList<>();
        JsonArray pools = json.has("pools") ? json.getAsJsonArray("pools") : new JsonArray();
        for (JsonElement pool : pools) {
            JsonObject p = pool.getAsJsonObject();
            // A rolls value that is not a number, such as a uniform range, counts as one roll
            // here; the game draws it and adds luck-scaled bonus_rolls.
            int rolls = p.has("rolls") && p.get("rolls").isJsonPrimitive() ? p.get("rolls").getAsInt() : 1;
            for (int i = 0; i < rolls; i++) {
                rollEntry(p.getAsJsonArray("entries"), context.m_230907_(), loot);
            }
        }
        return ForgeHooks.modifyLoot(id, loot, context);
    }

    private static void rollEntry(JsonArray entries, RandomSource random, ObjectArrayList<ItemStack> loot) {
        int total = 0;
        for (JsonElement e : entries) {
            total += weight(e.getAsJsonObject());
        }
        // With a total weight of 0 the first entry still wins here, where the game adds nothing
        // from the pool.
        int pick = total > 0 ? random.m_188503_(total) : -1;
        for (JsonElement e : entries) {
            JsonObject entry = e.getAsJsonObject();
            pick -= weight(entry);
            if (pick < 0) {
                if ("minecraft:item".equals(entry.get("type").getAsString())) {
                    Item item = ForgeRegistries.ITEMS.getValue(new ResourceLocation(entry.get("name").getAsString()));
                    // The stack keeps its full count here; the game splits stacks larger than the
                    // item's maximum.
                    loot.add(new ItemStack(item, count(entry, random)));
                }
                return;
            }
        }
    }

    private static int weight(JsonObject entry) {
        return entry.has("weight") ? entry.get("weight").getAsInt() : 1;
    }

    private static int count(JsonObject entry, RandomSource random) {
        if (entry.has("functions")) {
            for (JsonElement f : entry.getAsJsonArray("functions")) {
                JsonObject function = f.getAsJsonObject();
                if ("minecraft:set_count".equals(function.get("function").getAsString())) {
                    JsonElement c = function.get("count");
                    if (c.isJsonPrimitive()) {
                        return c.getAsInt();
                    }
                    int min = c.getAsJsonObject().get("min").getAsInt();
                    return min + random.m_188503_(c.getAsJsonObject().get("max").getAsInt() - min + 1);
                }
            }
        }
        return 1;
    }

    /** A table being built in data generation: its JSON. */
    public static class Builder {
        public final JsonObject json;

        public Builder(JsonObject json) {
            this.json = json;
        }
    }
}
