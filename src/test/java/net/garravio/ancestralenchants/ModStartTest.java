/*
 * Boots the mod once through ModLoader and then reads the Forge registries to check that its
 * content is in place. It counts entries per registry by namespace and looks up a few ids by name.
 * It also checks the mod's creative tab for two of its items and for its icon.
 */
package net.garravio.ancestralenchants;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.fml.loading.ModLoader;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.IForgeRegistry;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The loader boots the mod as Forge would; its content is registered and its handlers hear the game. */
class ModStartTest {
    @BeforeAll
    static void load() {
        ModLoader.load();
    }

    /**
     * Maps each value back to its key and keeps only keys in the ancestralenchants namespace, so
     * vanilla entries never count toward the totals.
     */
    private static long modEntries(IForgeRegistry<?> registry) {
        return registry.getValues().stream().map(v -> ((IForgeRegistry<Object>) registry).getKey(v))
                .filter(id -> id.m_135827_().equals("ancestralenchants")).count();
    }

    private static ResourceLocation id(String path) {
        return new ResourceLocation("ancestralenchants", path);
    }

    @Test
    void registersTheModsContent() {
        // The counts are exact, so adding or removing any registration means updating these
        // numbers with it.
        assertEquals(65, modEntries(ForgeRegistries.ITEMS));
        // These ids are looked up exactly as spelled, uncanny_pearll included.
        for (String item : List.of("abyssal_rue", "uncanny_pearll", "rare_flame", "ancestral_extraction_table")) {
            assertTrue(ForgeRegistries.ITEMS.containsKey(id(item)), item);
        }
        assertTrue(ForgeRegistries.ENCHANTMENTS.getValue(id("curse_of_waning")).m_6589_());
        assertEquals(10, modEntries(ForgeRegistries.GLOBAL_LOOT_MODIFIER_SERIALIZERS));
        assertEquals(3, modEntries(ForgeRegistries.BLOCKS));
        assertEquals(1, modEntries(ForgeRegistries.BLOCK_ENTITY_TYPES));
        assertEquals(1, modEntries(ForgeRegistries.MENU_TYPES));

        // The tab is fetched from the registry under Registries.f_279569_ by the mod's
        // materials_reworked_tab id.
        CreativeModeTab tab = ForgeRegistries.<CreativeModeTab>byKey(Registries.f_279569_).getValue(id("materials_reworked_tab"));
        List<Item> shown = tab.getDisplayItems().stream().map(ItemStack::m_41720_).toList();
        assertTrue(shown.contains(Moditems.ANCESTRAL_BOOK.get()) && shown.contains(Moditems.DREAM_DIAL.get()));
        // The book doubles as the tab's icon.
        assertEquals(Moditems.ANCESTRAL_BOOK.get(), tab.getIconItem().m_41720_());
    }
}
