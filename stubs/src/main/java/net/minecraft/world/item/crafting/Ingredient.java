// Stand-in for Minecraft 1.20.1 (net.minecraft): only the members this mod uses.
package net.minecraft.world.item.crafting;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraftforge.registries.ForgeRegistries;

/** The stacks a recipe slot accepts (plain list of items; tags are not handled). */
public class Ingredient {
    /**
     * Holds plain stacks only; the game's ingredient keeps item and tag values.
     */
    private final ItemStack[] items;

    private Ingredient(ItemStack[] items) {
        this.items = items;
    }

    public ItemStack[] m_43908_() {
        return items;
    }

    public static Ingredient m_43929_(ItemLike... items) {
        List<ItemStack> stacks = new ArrayList<>();
        for (ItemLike item : items) {
            ItemStack stack = new ItemStack(item);
            if (!stack.m_41619_()) {
                stacks.add(stack);
            }
        }
        return new Ingredient(stacks.toArray(new ItemStack[0]));
    }

    /** The recipe JSON form: {"item": id} for one item, else a list of those. */
    public JsonElement toJson() {
        if (items.length == 1) {
            return itemJson(items[0]);
        }
        JsonArray array = new JsonArray();
        for (ItemStack stack : items) {
            array.add(itemJson(stack));
        }
        return array;
    }

    /** Reads the JSON form written by toJson ({"item": id} or a list of those). */
    public static Ingredient fromJson(JsonElement json) {
        List<ItemStack> stacks = new ArrayList<>();
        if (json.isJsonArray()) {
            for (JsonElement element : json.getAsJsonArray()) {
                stacks.add(itemFromJson(element));
            }
        } else {
            stacks.add(itemFromJson(json));
        }
        return new Ingredient(stacks.toArray(new ItemStack[0]));
    }

    private static JsonObject itemJson(ItemStack stack) {
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        if (id == null) {
            throw new IllegalStateException("Unregistered item in an ingredient: " + stack.m_41720_());
        }
        JsonObject json = new JsonObject();
        json.addProperty("item", id.toString());
        return json;
    }

    private static ItemStack itemFromJson(JsonElement element) {
        // A {"tag": id} entry throws here, though the game's recipes accept tags.
        if (!element.isJsonObject() || !element.getAsJsonObject().has("item")) {
            throw new JsonParseException("Expected an {\"item\": id} ingredient, got " + element);
        }
        ResourceLocation id = new ResourceLocation(element.getAsJsonObject().get("item").getAsString());
        if (!ForgeRegistries.ITEMS.containsKey(id)) {
            throw new JsonParseException("Unknown item '" + id + "'");
        }
        Item item = ForgeRegistries.ITEMS.getValue(id);
        return new ItemStack(item);
    }
}
