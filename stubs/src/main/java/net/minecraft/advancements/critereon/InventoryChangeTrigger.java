// Stand-in for Minecraft 1.20.1 (net.minecraft): only the members this mod uses.
package net.minecraft.advancements.critereon;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import net.minecraft.advancements.CriterionTriggerInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.ItemLike;
import net.minecraftforge.registries.ForgeRegistries;

public class InventoryChangeTrigger {
    public static final ResourceLocation ID = new ResourceLocation("inventory_changed");

    /** Met when the inventory holds any of the items (each item is its own item predicate). */
    public static class TriggerInstance implements CriterionTriggerInstance {
        private final List<Item> items;

        public TriggerInstance(List<Item> items) {
            this.items = List.copyOf(items);
        }

        public static InventoryChangeTrigger.TriggerInstance hasItems(ItemLike... items) {
            List<Item> list = new ArrayList<>();
            for (ItemLike item : items) {
                list.add(item.m_5456_());
            }
            return new InventoryChangeTrigger.TriggerInstance(list);
        }

        @Override
        public ResourceLocation getCriterion() {
            return ID;
        }

        @Override
        public JsonObject serializeToJson() {
            JsonArray predicates = new JsonArray();
            for (Item item : items) {
                ResourceLocation id = ForgeRegistries.ITEMS.getKey(item);
                if (id == null) {
                    throw new IllegalStateException("Unregistered item in an inventory_changed criterion: " + item);
                }
                JsonArray ids = new JsonArray();
                ids.add(id.toString());
                JsonObject predicate = new JsonObject();
                predicate.add("items", ids);
                predicates.add(predicate);
            }
            JsonObject json = new JsonObject();
            // With no items this writes an empty items array, while the game's trigger leaves the
            // items key out; slot counts are never written here.
            json.add("items", predicates);
            return json;
        }
    }
}
