// Stand-in for Minecraft 1.20.1 (net.minecraft): only the members this mod uses.
package net.minecraft.world.item;

import net.minecraftforge.registries.ForgeRegistry;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraft.resources.ResourceLocation;


public class Items {
    public static final Item f_151056_ = register("glow_ink_sac");
    public static final Item f_220194_ = register("sculk_catalyst");
    public static final Item f_220224_ = register("echo_shard");
    public static final Item f_260451_ = register("piglin_head");
    public static final Item f_41852_ = register("air");
    public static final Item f_41854_ = register("lapis_block");
    public static final Item f_41912_ = register("gold_block");
    public static final Item f_41999_ = register("obsidian");
    public static final Item f_42047_ = register("carved_pumpkin");
    public static final Item f_42095_ = register("nether_bricks");
    public static final Item f_42110_ = register("emerald_block");
    public static final Item f_42383_ = register("iron_sword", new SwordItem(new Tier() {
        @Override
        public int m_6609_() {
            return 250;
        }

        @Override
        public float m_6624_() {
            return 6.0F;
        }
    }, 3, -2.4F, new Item.Properties()));
    /**
     * A plain item here, where the game's diamond shovel is a shovel with a tier and durability;
     * likewise the stone sword, iron chestplate and trident are plain items.
     */
    public static final Item f_42389_ = register("diamond_shovel");
    public static final Item f_42398_ = register("stick");
    public static final Item f_42401_ = register("string");
    public static final Item f_42402_ = register("feather");
    public static final Item f_42403_ = register("gunpowder");
    public static final Item f_42412_ = register("arrow");
    public static final Item f_42413_ = register("coal");
    public static final Item f_42415_ = register("diamond");
    public static final Item f_42416_ = register("iron_ingot");
    public static final Item f_42417_ = register("gold_ingot");
    public static final Item f_42418_ = register("netherite_ingot");
    public static final Item f_42419_ = register("netherite_scrap");
    public static final Item f_42425_ = register("stone_sword");
    public static final Item f_42451_ = register("redstone");
    public static final Item f_42452_ = register("snowball");
    public static final Item f_42454_ = register("leather");
    public static final Item f_42469_ = register("iron_chestplate");
    public static final Item f_42485_ = register("porkchop");
    public static final Item f_42486_ = register("cooked_porkchop");
    public static final Item f_42500_ = register("bone");
    public static final Item f_42517_ = register("book");
    public static final Item f_42518_ = register("slime_ball");
    public static final Item f_42522_ = register("compass");
    public static final Item f_42524_ = register("clock");
    public static final Item f_42525_ = register("glowstone_dust");
    public static final Item f_42532_ = register("ink_sac");
    public static final Item f_42542_ = register("magma_cream");
    public static final Item f_42579_ = register("beef");
    public static final Item f_42580_ = register("cooked_beef");
    public static final Item f_42581_ = register("chicken");
    public static final Item f_42582_ = register("cooked_chicken");
    public static final Item f_42583_ = register("rotten_flesh");
    public static final Item f_42584_ = register("ender_pearl");
    public static final Item f_42585_ = register("blaze_rod");
    public static final Item f_42586_ = register("ghast_tear");
    public static final Item f_42587_ = register("gold_nugget");
    public static final Item f_42588_ = register("nether_wart");
    public static final Item f_42589_ = register("potion", new PotionItem(new Item.Properties()));
    public static final Item f_42590_ = register("glass_bottle");
    public static final Item f_42591_ = register("spider_eye");
    public static final Item f_42593_ = register("blaze_powder");
    public static final Item f_42616_ = register("emerald");
    public static final Item f_42648_ = register("rabbit_foot");
    public static final Item f_42649_ = register("rabbit_hide");
    public static final Item f_42658_ = register("mutton");
    public static final Item f_42659_ = register("cooked_mutton");
    public static final Item f_42678_ = register("skeleton_skull");
    public static final Item f_42679_ = register("wither_skeleton_skull");
    public static final Item f_42680_ = register("player_head");
    public static final Item f_42681_ = register("zombie_head");
    public static final Item f_42682_ = register("creeper_head");
    public static final Item f_42683_ = register("dragon_head");
    public static final Item f_42686_ = register("nether_star");
    public static final Item f_42690_ = register("enchanted_book");
    public static final Item f_42691_ = register("nether_brick");
    public static final Item f_42692_ = register("quartz");
    public static final Item f_42695_ = register("prismarine_shard");
    public static final Item f_42696_ = register("prismarine_crystals");
    public static final Item f_42697_ = register("rabbit");
    public static final Item f_42698_ = register("cooked_rabbit");
    public static final Item f_42713_ = register("trident");
    public static final Item f_42714_ = register("phantom_membrane");
    public static final Item f_42730_ = register("chorus_fruit");
    public static final Item f_42747_ = register("totem_of_undying");
    public static final Item f_42748_ = register("shulker_shell");
    public static final Item f_42749_ = register("iron_nugget");
    public static final Item f_42754_ = register("crying_obsidian");
    public static final Item f_42777_ = register("bell");
    public static final Item f_42792_ = register("ancient_debris");

    /**
     * Every item made here gets default properties: stacks of 64, no durability, common rarity,
     * not edible. The game differs for many: ender pearls and snowballs stack to 16, the totem,
     * enchanted book and trident to 1, food items are edible, and heads, the nether star and the
     * totem are uncommon.
     */
    private static Item register(String id) {
        return register(id, new Item(new Item.Properties()));
    }

    private static Item register(String id, Item item) {
        return ((ForgeRegistry<Item>) ForgeRegistries.ITEMS).register(new ResourceLocation(id), item);
    }
}
