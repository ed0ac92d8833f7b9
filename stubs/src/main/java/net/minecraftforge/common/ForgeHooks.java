// Stand-in for Forge 47 (net.minecraftforge): only the members this mod uses.
package net.minecraftforge.common;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.serialization.Codec;
import com.mojang.serialization.JsonOps;
import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraftforge.common.loot.IGlobalLootModifier;
import net.minecraftforge.registries.ForgeRegistries;

public class ForgeHooks {
    private static List<IGlobalLootModifier> lootModifiers;

    /** Every global loot modifier, in the order global_loot_modifiers.json lists them, applied to a roll. */
    public static ObjectArrayList<ItemStack> modifyLoot(ResourceLocation lootTableId, ObjectArrayList<ItemStack> loot, LootContext context) {
        // The lootTableId is ignored here; Forge's sets it on the context as the queried loot
        // table id before applying the modifiers.
        for (IGlobalLootModifier modifier : lootModifiers()) {
            loot = modifier.apply(loot, context);
        }
        return loot;
    }

    /** Read once, after the registries are filled: data/forge/loot_modifiers/global_loot_modifiers.json and each entry's file. */
    private static synchronized List<IGlobalLootModifier> lootModifiers() {
        // Read once from the class path and then kept; Forge's loads them from data packs on each
        // reload, merging packs by their replace flag.
        if (lootModifiers == null) {
            lootModifiers = new ArrayList<>();
            JsonObject index = read(new ResourceLocation("forge", "global_loot_modifiers"));
            if (index != null) {
                for (JsonElement entry : index.getAsJsonArray("entries")) {
                    ResourceLocation id = new ResourceLocation(entry.getAsString());
                    JsonObject json = read(id);
                    if (json == null) {
                        throw new IllegalStateException("Missing loot modifier " + id);
                    }
                    Codec<? extends IGlobalLootModifier> codec = ForgeRegistries.GLOBAL_LOOT_MODIFIER_SERIALIZERS.getValue(new ResourceLocation(json.get("type").getAsString()));
                    if (codec == null) {
                        throw new IllegalStateException("Unknown loot modifier type " + json.get("type") + " in " + id);
                    }
                    lootModifiers.add(codec.parse(JsonOps.INSTANCE, json).getOrThrow(false, msg -> { }));
                }
            }
        }
        return lootModifiers;
    }

    private static JsonObject read(ResourceLocation id) {
        String path = "data/" + id.m_135827_() + "/loot_modifiers/" + id.m_135815_() + ".json";
        try (InputStream in = ForgeHooks.class.getClassLoader().getResourceAsStream(path)) {
            return in == null ? null : JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read " + path, e);
        }
    }
}
