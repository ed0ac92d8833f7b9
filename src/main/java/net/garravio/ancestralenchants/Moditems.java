/*
 * Declares every item of the ancestralenchants namespace in one DeferredRegister, pairing each id
 * with a supplier that builds the item. No supplier runs while the class loads. Forge calls the
 * suppliers only after register attaches ITEMS to the mod event bus and the item registry event
 * fires. From then on each RegistryObject resolves to its built item. Entries are plain items,
 * tools with a ModTiers tier, armor on ModArmorMaterials.CUPID and BlockItems wrapping ModBlocks
 * blocks, so those blocks must already be registered when these suppliers run.
 */
package net.garravio.ancestralenchants;

import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;
import net.garravio.abblocks.ModBlocks;
import net.garravio.ancestralcupid.CupidArmorItem;
import net.garravio.ancestralcupid.CupidAxeItem;
import net.garravio.ancestralcupid.CupidHoeItem;
import net.garravio.ancestralcupid.CupidPickaxeItem;
import net.garravio.ancestralcupid.CupidShovelItem;
import net.garravio.ancestralcupid.CupidSwordItem;
import net.garravio.ancestralcupid.ModArmorMaterials;
import net.garravio.ancestralcupid.ModTiers;
import net.garravio.ancestralcupid.SnowySpadeItem;
import net.garravio.ancestralenchants.flames.AncientDreadmireRingItem;
import net.garravio.ancestralenchants.flames.CrimsonFlameItem;
import net.garravio.ancestralenchants.flames.DreadmireRingItem;
import net.garravio.ancestralenchants.flames.NightmareFlameItem;
import net.garravio.ancestralenchants.flames.ParryRuneItem;
import net.garravio.ancestralenchants.flames.RogueRingItem;
import net.garravio.ancestralenchants.flames.RunicRingItem;
import net.garravio.ancestralenchants.flames.SilverBellItem;
import net.garravio.ancestralenchants.flames.SpiritBookItem;

public class Moditems {

    /**
     * Bound to the namespace ancestralenchants, so every id below becomes ancestralenchants:<id>.
     * An id may be registered only once here; a second register call with the same id throws, so
     * each new entry needs an unused id.
     */
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, "ancestralenchants");

    /**
     * The id string, not the field name, is what saved worlds, recipes, loot tables, models and
     * language files refer to. Renaming a field is harmless, but changing an id strands whatever
     * was stored under the old one. The lambda builds a fresh Item.Properties per item, and only
     * at registration time.
     */
    public static final RegistryObject<Item> ANCESTRAL_QUARTZ = ITEMS.register("ancestral_quartz",
            () -> new AncestralQuartzItem(new Item.Properties().m_41497_(Rarity.UNCOMMON)));

    public static final RegistryObject<Item> OMEN_SHARD = ITEMS.register("omen_shard",
            () -> new OmenShardItem(new Item.Properties().m_41497_(Rarity.UNCOMMON)));

    public static final RegistryObject<Item> ANCESTRAL_STAR = ITEMS.register("ancestral_star",
            () -> new AncestralStarItem(new Item.Properties().m_41497_(Rarity.UNCOMMON)));

    public static final RegistryObject<Item> ANCESTRAL_CRYSTAL = ITEMS.register("ancestral_crystal",
            () -> new AncestralCrystalItem(new Item.Properties().m_41497_(Rarity.EPIC)));

    public static final RegistryObject<Item> WISE_BOOK = ITEMS.register("wise_book",
            () -> new WiseBookItem(new Item.Properties().m_41497_(Rarity.RARE)));

    /**
     * Field name and id differ here and for LUCENT_KEY below; anything that looks the item up by
     * id must use nightmare_structure_book, not the field name.
     */
    public static final RegistryObject<Item> NIGHTMARE_BOOK = ITEMS.register("nightmare_structure_book",
            () -> new NightmareBookItem(new Item.Properties().m_41497_(Rarity.EPIC)));

    public static final RegistryObject<Item> LUCENT_KEY = ITEMS.register("lucent_structure_key",
            () -> new LucentStructureKeyItem(new Item.Properties().m_41497_(Rarity.EPIC)));

    public static final RegistryObject<Item> ANCESTRAL_SHARD = ITEMS.register("ancestral_shard",
            () -> new AncestralShardItem(new Item.Properties().m_41497_(Rarity.EPIC)));

    public static final RegistryObject<Item> CUPID_TOTEM = ITEMS.register("cupid_totem",
            () -> new CupidTotem(new Item.Properties().m_41497_(Rarity.EPIC)));

    public static final RegistryObject<Item> SPIRIT_BOOK = ITEMS.register("spirit_book",
            () -> new SpiritBookItem(new Item.Properties().m_41497_(Rarity.EPIC)));

    public static final RegistryObject<Item> PARRY_RUNE = ITEMS.register("parry_rune",
            () -> new ParryRuneItem(new Item.Properties().m_41497_(Rarity.EPIC)));

    public static final RegistryObject<Item> SCULK_CHALICE = ITEMS.register("sculk_chalice",
            () -> new SculkChaliceItem(new Item.Properties().m_41497_(Rarity.RARE)));

    public static final RegistryObject<Item> MIRROR_CLOCK = ITEMS.register("mirror_clock",
            () -> new MirrorClockItem(new Item.Properties().m_41497_(Rarity.EPIC)));

    public static final RegistryObject<Item> ROGUE_RING = ITEMS.register("rogue_ring",
            () -> new RogueRingItem(new Item.Properties().m_41497_(Rarity.UNCOMMON)));

    /**
     * From here on, each tool takes its own ModTiers constant, so retuning one tool's tier leaves
     * the others alone. Only SNOWY_SPADE also passes a Rarity. The two numbers given to each Cupid
     * tool are interpreted by that tool's own class.
     */
    public static final RegistryObject<Item> SNOWY_SPADE = ITEMS.register("snowy_spade",
            () -> new SnowySpadeItem(ModTiers.SNOWY_SPADE, new Item.Properties().m_41497_(Rarity.RARE)));

    public static final RegistryObject<Item> CUPID_SWORD = ITEMS.register("cupid_sword",
            () -> new CupidSwordItem(ModTiers.CUPID_SWORD, 4, -2.4f, new Item.Properties()));

    public static final RegistryObject<Item> CUPID_PICKAXE = ITEMS.register("cupid_pickaxe",
            () -> new CupidPickaxeItem(ModTiers.CUPID_PICKAXE, 1, -2.8f, new Item.Properties()));

    public static final RegistryObject<Item> CUPID_AXE = ITEMS.register("cupid_axe",
            () -> new CupidAxeItem(ModTiers.CUPID_AXE, 11.0f, -3.1f, new Item.Properties()));

    public static final RegistryObject<Item> CUPID_SHOVEL = ITEMS.register("cupid_shovel",
            () -> new CupidShovelItem(ModTiers.CUPID_SHOVEL, 1.5f, -3.0f, new Item.Properties()));

    public static final RegistryObject<Item> CUPID_HOE = ITEMS.register("cupid_hoe",
            () -> new CupidHoeItem(ModTiers.CUPID_HOE, 0, -3.0f, new Item.Properties()));

    /**
     * The four armor pieces share ModArmorMaterials.CUPID and differ only in ArmorItem.Type. Each
     * gets m_41503_(3000) and no Rarity, so a change meant for the whole set must be made on all
     * four entries.
     */
    public static final RegistryObject<Item> CUPID_HELMET = ITEMS.register("cupid_helmet",
            () -> new CupidArmorItem(ModArmorMaterials.CUPID, ArmorItem.Type.HELMET, new Item.Properties().m_41503_(3000)));

    public static final RegistryObject<Item> CUPID_CHESTPLATE = ITEMS.register("cupid_chestplate",
            () -> new CupidArmorItem(ModArmorMaterials.CUPID, ArmorItem.Type.CHESTPLATE, new Item.Properties().m_41503_(3000)));

    public static final RegistryObject<Item> CUPID_LEGGINGS = ITEMS.register("cupid_leggings",
            () -> new CupidArmorItem(ModArmorMaterials.CUPID, ArmorItem.Type.LEGGINGS, new Item.Properties().m_41503_(3000)));

    public static final RegistryObject<Item> CUPID_BOOTS = ITEMS.register("cupid_boots",
            () -> new CupidArmorItem(ModArmorMaterials.CUPID, ArmorItem.Type.BOOTS, new Item.Properties().m_41503_(3000)));

    /**
     * Classes used without an import, such as BossRuneItem, live in this package; ring and flame
     * classes come from the flames package imported above.
     */
    public static final RegistryObject<Item> BOSS_RUNE = ITEMS.register("boss_rune",
            () -> new BossRuneItem(new Item.Properties().m_41497_(Rarity.EPIC)));


    public static final RegistryObject<Item> DREADMIRE_RING = ITEMS.register("dreadmire_ring",
            () -> new DreadmireRingItem(new Item.Properties().m_41497_(Rarity.UNCOMMON)));

    public static final RegistryObject<Item> ANCIENT_DREADMIRE_RING = ITEMS.register("ancient_dreadmire_ring",
            () -> new AncientDreadmireRingItem(new Item.Properties().m_41497_(Rarity.EPIC)));

    public static final RegistryObject<Item> RAW_CUPID = ITEMS.register("raw_cupid",
            () -> new RawCupidItem(new Item.Properties().m_41497_(Rarity.EPIC)));

    /**
     * ModBlocks.CUPID_ORE.get() runs inside the supplier, when Forge builds items after blocks.
     * Called in a field initializer instead, it would run at class load, before the block exists,
     * and fail. The item reuses the block's id cupid_ore.
     */
    public static final RegistryObject<Item> CUPID_ORE_ITEM = ITEMS.register("cupid_ore",
            () -> new BlockItem(ModBlocks.CUPID_ORE.get(), new Item.Properties()));

    public static final RegistryObject<Item> CUPID_BLOCK_ITEM = ITEMS.register("cupid_block",
            () -> new BlockItem(ModBlocks.CUPID_BLOCK.get(), new Item.Properties()));
    /**
     * Built from RawCupidItem like RAW_CUPID, yet it is a separate entry with its own id, so the
     * game treats the two as distinct items even though their class and properties match.
     */
    public static final RegistryObject<Item> CUPID_INGOT = ITEMS.register("cupid_ingot",
            () -> new RawCupidItem(new Item.Properties().m_41497_(Rarity.EPIC)));

    public static final RegistryObject<Item> ANCIENT_RING = ITEMS.register("ancient_ring",
            () -> new AncientRingItem(new Item.Properties().m_41497_(Rarity.RARE)));

    public static final RegistryObject<Item> RUNIC_RING = ITEMS.register("runic_ring",
            () -> new RunicRingItem(new Item.Properties().m_41497_(Rarity.UNCOMMON)));

    /**
     * The id is ancestral_key but the class is CursedRiteItem. This is the only registration here
     * that passes a value to m_41487_.
     */
    public static final RegistryObject<Item> ANCESTRAL_KEY = ITEMS.register("ancestral_key",
            () -> new CursedRiteItem(new Item.Properties().m_41487_(1).m_41497_(Rarity.EPIC)));

    /**
     * Id forbidden_key builds ForbiddenBookItem, and quest_book below builds ObjectiveLedgerItem;
     * assets and lookups follow the ids.
     */
    public static final RegistryObject<Item> FORBIDDEN_KEY = ITEMS.register("forbidden_key",
            () -> new ForbiddenBookItem(new Item.Properties().m_41497_(Rarity.RARE)));

    public static final RegistryObject<Item> ANCESTRAL_BOOK = ITEMS.register("ancestral_book",
            () -> new AncestralBookItem(new Item.Properties().m_41497_(Rarity.RARE)));
    public static final RegistryObject<Item> QUEST_BOOK = ITEMS.register("quest_book",
            () -> new ObjectiveLedgerItem(new Item.Properties().m_41497_(Rarity.EPIC)));

    /**
     * Built with m_41503_(50) and no Rarity, the same way the Cupid armor uses m_41503_ with 3000.
     */
    public static final RegistryObject<Item> SILVER_BELL = ITEMS.register("silver_bell",
            () -> new SilverBellItem(new Item.Properties().m_41503_(50)));

    /**
     * Same pattern as the Cupid block items: the table block is fetched only when the supplier
     * runs, and the item shares the block's id.
     */
    public static final RegistryObject<Item> ANCESTRAL_EXTRACTION_TABLE = ITEMS.register("ancestral_extraction_table",
            () -> new BlockItem(ModBlocks.ANCESTRAL_EXTRACTION_TABLE.get(), new Item.Properties()));


    public static final RegistryObject<Item> DREAM_DIAL = ITEMS.register("dream_dial",
            () -> new DreamDialItem(new Item.Properties().m_41497_(Rarity.EPIC)));

    /**
     * The id is uncanny_pearll, spelled exactly so. Resources and id lookups must use this string,
     * and changing it would detach items already stored under it.
     */
    public static final RegistryObject<Item> UNCANNY_PEARL = ITEMS.register("uncanny_pearll",
            () -> new UncannyPearlItem(new Item.Properties().m_41497_(Rarity.RARE)));

    public static final RegistryObject<Item> NIGHTMARE_ASH = ITEMS.register("nightmare_ash",
            () -> new NightmareAshItem(new Item.Properties().m_41497_(Rarity.UNCOMMON)));

    public static final RegistryObject<Item> NIGHTMARE_RUNE = ITEMS.register("nightmare_rune",
            () -> new NightmareRuneItem(new Item.Properties().m_41497_(Rarity.EPIC)));

    public static final RegistryObject<Item> SPECTRAL_RUNE = ITEMS.register("spectral_rune",
            () -> new SpectralRuneItem(new Item.Properties().m_41497_(Rarity.UNCOMMON)));

    public static final RegistryObject<Item> ABYSSAL_RUNE = ITEMS.register("abyssal_rue",
            () -> new AbyssalRuneItem(new Item.Properties().m_41497_(Rarity.RARE)));

    public static final RegistryObject<Item> SPIRIT_RUNE = ITEMS.register("spirit_rune",
            () -> new SpiritRuneItem(new Item.Properties().m_41497_(Rarity.COMMON)));

    public static final RegistryObject<Item> UNCANNY_LAPIS = ITEMS.register("uncanny_lapis",
            () -> new UncannyLapisItem(new Item.Properties().m_41497_(Rarity.RARE)));
    /**
     * PORTAL_BUNDLE is registered as warped_bundle, and COMMON_CHALICE below as
     * common_ritual_chalice.
     */
    public static final RegistryObject<Item> PORTAL_BUNDLE = ITEMS.register("warped_bundle",
            () -> new PortalBundleItem(new Item.Properties().m_41497_(Rarity.RARE)));
    public static final RegistryObject<Item> COMMON_CHALICE = ITEMS.register("common_ritual_chalice",
            () -> new CommonChaliceItem(new Item.Properties().m_41497_(Rarity.RARE)));
    public static final RegistryObject<Item> NIGHTMARE_POTION = ITEMS.register("nightmare_potion",
            () -> new NightmarePotionItem(new Item.Properties().m_41497_(Rarity.EPIC)));
    public static final RegistryObject<Item> NIGHTMARE_CHALICE = ITEMS.register("nightmare_chalice",
            () -> new NightmareChaliceItem(new Item.Properties().m_41497_(Rarity.EPIC)));
    public static final RegistryObject<Item> BLESSING_GREASE = ITEMS.register("blessing_grease",
            () -> new BlessingGrease(new Item.Properties().m_41497_(Rarity.EPIC)));
    public static final RegistryObject<Item> MOONLIT_ROSE = ITEMS.register("moonlit_rose",
            () -> new MoonlitRoseItem(new Item.Properties().m_41497_(Rarity.RARE)));

    public static final RegistryObject<Item> DREAD_HORN = ITEMS.register("dread_horn",
            () -> new DreadHornItem(new Item.Properties().m_41497_(Rarity.UNCOMMON)));

    /**
     * CRIMSON_FLAME is registered as rare_flame with UNCOMMON, while NIGHTMARE_FLAME below uses
     * its matching id and EPIC.
     */
    public static final RegistryObject<Item> CRIMSON_FLAME = ITEMS.register("rare_flame",
            () -> new CrimsonFlameItem(new Item.Properties().m_41497_(Rarity.UNCOMMON)));

    public static final RegistryObject<Item> NIGHTMARE_FLAME = ITEMS.register("nightmare_flame",
            () -> new NightmareFlameItem(new Item.Properties().m_41497_(Rarity.EPIC)));

    public static final RegistryObject<Item> INSCRYPTION_HORN = ITEMS.register("inscryption_horn",
            () -> new InscryptionHornItem(new Item.Properties().m_41497_(Rarity.EPIC)));
    public static final RegistryObject<Item> HEALTH_RUNE = ITEMS.register("great_health_rune",
            () -> new GreatHealthRuneItem(new Item.Properties().m_41497_(Rarity.UNCOMMON)));
    /**
     * Field EERIEE_RUNE, class EerieRuneItem and id luck_rune all differ; code refers to the
     * field, the game to luck_rune.
     */
    public static final RegistryObject<Item> EERIEE_RUNE = ITEMS.register("luck_rune",
            () -> new EerieRuneItem(new Item.Properties().m_41497_(Rarity.UNCOMMON)));
    public static final RegistryObject<Item> HIDE_RUNE = ITEMS.register("hide_rune",
            () -> new HideRuneItem(new Item.Properties().m_41497_(Rarity.RARE)));
    public static final RegistryObject<Item> WARPED_ORE = ITEMS.register("warped_ore",
            () -> new WarpedOreItem(new Item.Properties().m_41497_(Rarity.RARE)));
    public static final RegistryObject<Item> PORTAL_RUNE = ITEMS.register("portal_rune",
            () -> new PortalRuneItem(new Item.Properties().m_41497_(Rarity.EPIC)));

    /**
     * NightmareArrowItem's constructor itself applies m_41487_(64) and m_41497_(Rarity.EPIC) to
     * these Properties, so editing the Rarity here alone does not change it. NightmareArrowHandler
     * counts instances of this class in a player's inventory.
     */
    public static final RegistryObject<Item> NIGHTMARE_ARROW = ITEMS.register("nightmare_arrow",
            () -> new NightmareArrowItem(new Item.Properties().m_41497_(Rarity.EPIC)));

    public static final RegistryObject<Item> DEFIANCE_RUNE = ITEMS.register("defiance_rune",
            () -> new DefianceRuneItem(new Item.Properties().m_41497_(Rarity.UNCOMMON)));

    public static final RegistryObject<Item> DREAD_CHALICE = ITEMS.register("dread_chalice",
            () -> new DreadChaliceItem(new Item.Properties().m_41497_(Rarity.UNCOMMON)));

    /**
     * Must be called once with the mod event bus during mod construction. Until then Forge never
     * runs the suppliers above, and every get() on these fields fails. The registry event is
     * posted on the mod bus, not the game bus.
     */
    public static void register(IEventBus bus) {
        ITEMS.register(bus);
    }
}
