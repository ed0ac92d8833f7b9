/*
 * Runs the mod's data generation into a temporary folder, then reads back the JSON it wrote. It
 * checks counts, one sample of each kind of resource, and chosen values. The helpers read a file
 * as a JSON object, flatten a string array and count a folder's entries. The last step requires
 * that every written file have the same text as the file at the same relative path under
 * src/generated/resources, so those committed resources must be regenerated whenever generation
 * changes.
 */
package net.garravio.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.fml.loading.Launcher;
import net.minecraftforge.fml.loading.ModLoader;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The data run (GatherDataEvent through the mod's listener) writes the mod's resources in the game's JSON forms. */
class DataGenerationTest {
    /**
     * JUnit gives each test a new, empty folder here.
     */
    @TempDir
    Path out;

    private JsonObject json(String path) throws IOException {
        // The path is relative to the output folder. A missing file, or a top level that is not an
        // object, ends the test with an exception.
        return JsonParser.parseString(Files.readString(out.resolve(path))).getAsJsonObject();
    }

    private static List<String> strings(JsonArray array) {
        return array.asList().stream().map(JsonElement::getAsString).toList();
    }

    private long count(String dir) throws IOException {
        // This counts direct entries only, files and subfolders alike. The stream is closed so the
        // directory handle is released.
        try (Stream<Path> files = Files.list(out.resolve(dir))) {
            return files.count();
        }
    }

    @Test
    void aDataRunWritesTheModsResources() throws Exception {
        // The whole run writes under out before any check starts.
        Launcher.runData(ModLoader.load(), out);

        // Recipes, each with its unlock advancement.
        assertEquals(47, count("data/ancestral_enchants/recipes"));
        // There are 47 recipes and 47 unlock advancements under ancestral_enchants, one
        // advancement for each recipe. The ancestralenchants namespace holds a further 2 recipes.
        assertEquals(47, count("data/ancestral_enchants/advancements/recipes/misc"));
        assertEquals(2, count("data/ancestralenchants/recipes"));
        JsonObject rune = json("data/ancestral_enchants/recipes/spirit_rune.json");
        assertEquals("minecraft:crafting_shaped", rune.get("type").getAsString());
        // The pattern is a 3 by 3 ring of Y around X, and the key maps Y to the moonlit rose.
        assertEquals(List.of("YYY", "YXY", "YYY"), strings(rune.getAsJsonArray("pattern")));
        assertEquals("ancestralenchants:moonlit_rose", rune.getAsJsonObject("key").getAsJsonObject("Y").get("item").getAsString());
        assertEquals("ancestralenchants:spirit_rune", rune.getAsJsonObject("result").get("item").getAsString());
        JsonObject unlock = json("data/ancestral_enchants/advancements/recipes/misc/spirit_rune.json");
        assertEquals(List.of("ancestral_enchants:spirit_rune"), strings(unlock.getAsJsonObject("rewards").getAsJsonArray("recipes")));
        // The unlock grants the recipe of the same name, and its criteria include
        // has_moonlit_rose, the same rose the recipe uses.
        assertTrue(unlock.getAsJsonObject("criteria").has("has_moonlit_rose"));
        JsonObject smelting = json("data/ancestralenchants/recipes/cupid_ingot_from_smelting.json");
        assertEquals("ancestralenchants:raw_cupid", smelting.getAsJsonObject("ingredient").get("item").getAsString());
        // The float comparison is exact, so the written number must read back as 0.7F.
        assertEquals(0.7F, smelting.get("experience").getAsFloat());

        // Block states and models, an item model for every item, the bundle's damage overrides.
        assertEquals("ancestralenchants:block/cupid_ore", json("assets/ancestralenchants/blockstates/cupid_ore.json")
                .getAsJsonObject("variants").getAsJsonObject("").get("model").getAsString());
        assertEquals("ancestralenchants:block/ancestral_extraction_table_top",
                json("assets/ancestralenchants/models/block/ancestral_extraction_table.json").getAsJsonObject("textures").get("top").getAsString());
        // Every registered item in the ancestralenchants namespace must have a model file named
        // after its path. Items from other namespaces are skipped.
        for (ResourceLocation id : ForgeRegistries.ITEMS.getValues().stream().map(ForgeRegistries.ITEMS::getKey).toList()) {
            if (id.m_135827_().equals("ancestralenchants")) {
                assertTrue(Files.exists(out.resolve("assets/ancestralenchants/models/item/" + id.m_135815_() + ".json")), id.toString());
            }
        }
        JsonArray overrides = json("assets/ancestralenchants/models/item/warped_bundle.json").getAsJsonArray("overrides");
        // Index 1 is the second override, which must point to the filled model. The first override
        // is not checked.
        assertEquals("ancestralenchants:item/filled_warped_bundle", overrides.get(1).getAsJsonObject().get("model").getAsString());

        assertEquals("Forbidden Relic Book", json("assets/ancestralenchants/lang/en_us.json").get("item.ancestralenchants.forbidden_key").getAsString());

        // Cupid Ore: itself with silk touch, otherwise raw cupid with fortune.
        JsonArray children = json("data/ancestralenchants/loot_tables/blocks/cupid_ore.json").getAsJsonArray("pools").get(0).getAsJsonObject()
                .getAsJsonArray("entries").get(0).getAsJsonObject().getAsJsonArray("children");
        JsonObject silk = children.get(0).getAsJsonObject();
        assertEquals("ancestralenchants:cupid_ore", silk.get("name").getAsString());
        // This only checks that silk touch is named somewhere in the branch's text.
        assertTrue(silk.toString().contains("minecraft:silk_touch"));
        JsonObject fortune = children.get(1).getAsJsonObject();
        assertEquals("ancestralenchants:raw_cupid", fortune.get("name").getAsString());
        assertEquals("minecraft:fortune", fortune.getAsJsonArray("functions").get(0).getAsJsonObject().get("enchantment").getAsString());

        // Tag values are compared as ordered lists, so the order of the three blocks matters.
        assertEquals(List.of("ancestralenchants:cupid_ore", "ancestralenchants:cupid_block", "ancestralenchants:ancestral_extraction_table"),
                strings(json("data/minecraft/tags/blocks/mineable/pickaxe.json").getAsJsonArray("values")));
        assertEquals(List.of("ancestralenchants:ancestral_extraction_table"),
                strings(json("data/minecraft/tags/blocks/needs_iron_tool.json").getAsJsonArray("values")));
        // For these two tags, only the existence of the file is checked.
        assertTrue(Files.exists(out.resolve("data/minecraft/tags/blocks/needs_diamond_tool.json")));
        assertTrue(Files.exists(out.resolve("data/minecraft/tags/blocks/dragon_immune.json")));

        // The loot modifiers: the index, and each entry encoded by its codec.
        List<String> entries = strings(json("data/forge/loot_modifiers/global_loot_modifiers.json").getAsJsonArray("entries"));
        // Each id in the index must have a file named after its path in the ancestralenchants
        // folder, whatever namespace the id has.
        assertEquals(12, entries.size());
        for (String entry : entries) {
            assertTrue(Files.exists(out.resolve("data/ancestralenchants/loot_modifiers/" + new ResourceLocation(entry).m_135815_() + ".json")), entry);
        }
        JsonObject book = json("data/ancestralenchants/loot_modifiers/add_ancestral_book.json");
        assertEquals("ancestralenchants:add_ancestral_book", book.get("type").getAsString());
        // A netherChance of 0.45 matches the nether share that the book test in
        // ChestLootModifiersTest expects.
        assertEquals(0.45F, book.get("netherChance").getAsFloat());
        JsonObject gear = json("data/ancestralenchants/loot_modifiers/cupid_gear_enchant_end_city.json");
        // The end city gear modifier has two rolls and is tied to the end city treasure table by
        // its first condition.
        assertEquals(2, gear.get("rolls").getAsInt());
        assertEquals("minecraft:chests/end_city_treasure", gear.getAsJsonArray("conditions").get(0).getAsJsonObject().get("loot_table_id").getAsString());

        // The committed resources are this run's output.
        try (Stream<Path> files = Files.walk(out)) {
            // Files.walk also yields folders, so only regular files are compared. A generated file
            // with no committed twin fails when it is read, while committed files that were not
            // generated are never visited.
            for (Path file : files.filter(Files::isRegularFile).toList()) {
                // The committed path is relative, so it resolves against the working directory,
                // which must be the project root.
                Path committed = Path.of("src/generated/resources").resolve(out.relativize(file).toString());
                assertEquals(Files.readString(file), Files.readString(committed), committed.toString());
            }
        }
    }
}
