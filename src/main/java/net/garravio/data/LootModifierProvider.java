/*
 * Does two jobs for global loot modifiers. The static DeferredRegister ties each modifier class's
 * codec to a registry name, so Forge can decode modifier JSON at runtime; it only takes effect
 * once registered on an event bus. At data generation, start() builds configured instances, and
 * each add() encodes one through its codec into a named JSON file listed in Forge's global
 * modifier list. The name given to add() names the file only; the "type" written inside comes from
 * the codec's registry name.
 */
package net.garravio.data;

import com.mojang.serialization.Codec;

import net.minecraft.data.PackOutput;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.storage.loot.BuiltInLootTables;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.minecraftforge.common.data.GlobalLootModifierProvider;
import net.minecraftforge.common.loot.IGlobalLootModifier;
import net.minecraftforge.common.loot.LootTableIdCondition;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;
import net.garravio.ancestralspawn.AncestralBookLootModifier;
import net.garravio.ancestralspawn.AncestralCrystalSpawnModifier;
import net.garravio.ancestralspawn.AncestralShardLootModifier;
import net.garravio.ancestralspawn.AncestralSpawnModifier;
import net.garravio.ancestralspawn.AncestralStarSpawnModifier;
import net.garravio.ancestralspawn.ForbiddenKeySpawnModifier;

public class LootModifierProvider extends GlobalLootModifierProvider {

    /**
     * Codec registry names become the "type" values that loot modifier JSON must use. A class
     * whose codec is missing here cannot be decoded at runtime.
     */
    public static final DeferredRegister<Codec<? extends IGlobalLootModifier>> LOOT_MODIFIERS =
            DeferredRegister.create(ForgeRegistries.Keys.GLOBAL_LOOT_MODIFIER_SERIALIZERS, "ancestralenchants");
    public static final RegistryObject<Codec<AncestralBookLootModifier>> ADD_BOOK = 
            LOOT_MODIFIERS.register("add_ancestral_book", () -> AncestralBookLootModifier.CODEC);
    public static final RegistryObject<Codec<AncestralSpawnModifier>> ADD_QUARTZ = 
            LOOT_MODIFIERS.register("add_ancestral_quartz", () -> AncestralSpawnModifier.CODEC);
    public static final RegistryObject<Codec<AncestralStarSpawnModifier>> ADD_STAR = 
            LOOT_MODIFIERS.register("add_ancestral_star", () -> AncestralStarSpawnModifier.CODEC);
    public static final RegistryObject<Codec<AncestralCrystalSpawnModifier>> ADD_CRYSTAL = 
            LOOT_MODIFIERS.register("add_ancestral_crystal", () -> AncestralCrystalSpawnModifier.CODEC);
    public static final RegistryObject<Codec<ForbiddenKeySpawnModifier>> ADD_KEY = 
            LOOT_MODIFIERS.register("add_forbidden_key", () -> ForbiddenKeySpawnModifier.CODEC);
    public static final RegistryObject<Codec<AncestralShardLootModifier>> ADD_SHARD = 
            LOOT_MODIFIERS.register("add_ancestral_shard_ancient_city", () -> AncestralShardLootModifier.CODEC);
    /**
     * These four modifier classes live in this package, so they need no import.
     */
    public static final RegistryObject<Codec<CursedRiteStructureLootModifier>> CURSED_RITE_STRUCTURE = 
            LOOT_MODIFIERS.register("cursed_rite_structure", () -> CursedRiteStructureLootModifier.CODEC);
    public static final RegistryObject<Codec<SculkChaliceStructureLootModifier>> SCULK_CHALICE_STRUCTURE = 
            LOOT_MODIFIERS.register("sculk_chalice_structure", () -> SculkChaliceStructureLootModifier.CODEC);
    public static final RegistryObject<Codec<CupidIngotModifier>> CUPID_INGOT =
            LOOT_MODIFIERS.register("cupid_ingot_ancient_city", () -> CupidIngotModifier.CODEC);
    public static final RegistryObject<Codec<CupidGearEnchantModifier>> CUPID_GEAR_ENCHANT =
            LOOT_MODIFIERS.register("cupid_gear_enchant_ancient_city", () -> CupidGearEnchantModifier.CODEC);

    public LootModifierProvider(PackOutput output) {
        super(output, "ancestralenchants");
    }

    @Override
    protected void start() {
        // These four have empty condition arrays, so no table filter is attached here; any
        // filtering is left to each modifier's own doApply.
        add("add_ancestral_quartz", new AncestralSpawnModifier(new LootItemCondition[]{}, 0.125F));
        add("add_ancestral_star", new AncestralStarSpawnModifier(new LootItemCondition[]{}, 0.05F));
        add("add_ancestral_crystal", new AncestralCrystalSpawnModifier(new LootItemCondition[]{}, 0.0425F));
        add("add_forbidden_key", new ForbiddenKeySpawnModifier(new LootItemCondition[]{}, 0.015F));
        // LootTableIdCondition limits the modifier to the one vanilla table named by the constant;
        // m_6409_() builds the condition from the builder.
        add("add_ancestral_shard_ancient_city", new AncestralShardLootModifier(new LootItemCondition[]{new LootTableIdCondition.Builder(BuiltInLootTables.f_230876_).m_6409_()}, 0.3F, new ResourceLocation("ancestralenchants:ancestral_shard")));
        add("add_ancestral_book", new AncestralBookLootModifier(new LootItemCondition[]{}, 0.3F, 0.45F, 0.6F, new ResourceLocation("ancestralenchants:ancestral_book")));
        // The file name differs from the codec's registry name "cursed_rite_structure". That is
        // allowed, because the JSON's type is taken from the codec.
        add("ancestral_key_all_structures", new CursedRiteStructureLootModifier(new LootItemCondition[]{}, 0.12F));
        // On top of this table filter, doApply also needs a chests path and the overworld, and
        // then adds the chalice with a 0.15 draw.
        add("sculk_chalice_structure_only", new SculkChaliceStructureLootModifier(new LootItemCondition[]{new LootTableIdCondition.Builder(BuiltInLootTables.f_230876_).m_6409_()}, 0.15F));
        add("cupid_ingot_ancient_city", new CupidIngotModifier(new LootItemCondition[]{ new LootTableIdCondition.Builder(BuiltInLootTables.f_230876_).m_6409_() }, 0.3F));
        // The same class is added twice with different names, tables, floats and ints. Each add
        // writes its own file, so the two run on their own and do not replace each other.
        add("cupid_gear_enchant_ancient_city", new CupidGearEnchantModifier(new LootItemCondition[]{ new LootTableIdCondition.Builder(BuiltInLootTables.f_230876_).m_6409_() }, 0.3F, 1));
        add("cupid_gear_enchant_end_city", new CupidGearEnchantModifier(new LootItemCondition[]{ new LootTableIdCondition.Builder(BuiltInLootTables.f_78741_).m_6409_() }, 0.7F, 2));
        add("cupid_ingot_end_city", new CupidIngotModifier(new LootItemCondition[]{ new LootTableIdCondition.Builder(BuiltInLootTables.f_78741_).m_6409_() }, 0.7F));
    }
    
}
