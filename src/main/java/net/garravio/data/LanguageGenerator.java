/*
 * Builds the language entries for the "ancestralenchants" namespace during data generation.
 * LanguageProvider calls addTranslations, which pairs each registered item, block and enchantment,
 * plus a few raw keys, with fixed English text. The provider then writes them all to one JSON
 * language file for the given locale.
 */
package net.garravio.data;

import net.minecraft.data.PackOutput;
import net.minecraftforge.common.data.LanguageProvider;
import net.garravio.abblocks.ModBlocks;
import net.garravio.ancestralenchants.Moditems;
import net.garravio.enchantments.ModEnchantments;

public class LanguageGenerator extends LanguageProvider {

    public LanguageGenerator(PackOutput output, String locale) {
        // The locale only picks the output file name (for example "en_us" gives en_us.json). The
        // English strings below are written whatever locale is passed.
        super(output, "ancestralenchants", locale);
    }

    /**
     * add(item, text) takes the key from the registered object's description id, so every .get()
     * here needs its registry object to exist when data generation runs. Adding the same key twice
     * makes LanguageProvider throw.
     */
    @Override
    protected void addTranslations() {
        //Items
        add(Moditems.ANCESTRAL_QUARTZ.get(), "Ancestral Quartz");
        add(Moditems.ANCESTRAL_STAR.get(), "Ancestral Star");
        add(Moditems.MIRROR_CLOCK.get(), "Space Clock Of Mirrors");
        // Raw keys like these are tied to no registry object, so they must match, character for
        // character, the keys that tooltip or screen code asks for. An unmatched key is shown to
        // the player as the key text itself.
        add("item.ancestralenchants.mirror_clock.tooltip_line1", "Right-click: swap stored inventory rows.");
        add("item.ancestralenchants.mirror_clock.tooltip_line2", "Shift + Right-click: swap stored armor.");
        add("item.ancestralenchants.mirror_clock.tooltip_empty", "No mirrored set is stored.");
        add("item.ancestralenchants.mirror_clock.tooltip_stored", "A mirrored set is stored inside.");
        // The display text is free text and can differ from the field name. Changing the text
        // never changes the key, which always comes from the registered item.
        add(Moditems.SPECTRAL_RUNE.get(), "Fierce Rune");
        add(Moditems.HEALTH_RUNE.get(), "Health Rune");
        add(Moditems.HIDE_RUNE.get(), "Concealment Rune");
        add(Moditems.PORTAL_RUNE.get(), "Portal Rune of Structures");
        add(Moditems.DEFIANCE_RUNE.get(), "Chaotic Discovery Rune");
        add(Moditems.DREAD_CHALICE.get(), "Golden Chalice Of Dread");
        add(Moditems.COMMON_CHALICE.get(), "Chalice Of Blessings");
        add(Moditems.NIGHTMARE_CHALICE.get(), "Chalice Of Nightmares");
        add(Moditems.ANCESTRAL_CRYSTAL.get(), "Ancestral Rite Crystal");
        add(Moditems.ANCESTRAL_SHARD.get(), "Rite Crystal Shard");
        add(Moditems.ANCIENT_RING.get(), "Ancient Ring");
        add(Moditems.ANCESTRAL_KEY.get(), "Cursed Rite Book");
        add(Moditems.WARPED_ORE.get(), "Warped Grease");
        add(Moditems.BOSS_RUNE.get(), "Hex Rune");
        add(Moditems.RUNIC_RING.get(), "Runic Ring");
        add(Moditems.DREAM_DIAL.get(), "Dream Dial");
        add(Moditems.UNCANNY_PEARL.get(), "Uncanny Pearl");
        add(Moditems.NIGHTMARE_BOOK.get(), "Ancestral Nightmare Enchantment");
        add(Moditems.LUCENT_KEY.get(), "Ancestral Lucent Key");
        add(Moditems.NIGHTMARE_POTION.get(), "Nightmare Potion");
        add(Moditems.EERIEE_RUNE.get(), "Eerie Rune");
        add(Moditems.SCULK_CHALICE.get(), "Enchanting Soul Flame");
        add(Moditems.CRIMSON_FLAME.get(), "Enchanting Crimson Flame");
        add(Moditems.NIGHTMARE_FLAME.get(), "Enchanting Nightmare Flame");
        add(Moditems.UNCANNY_LAPIS.get(), "Abyssal Lapis");
        add(Moditems.MOONLIT_ROSE.get(), "Mirror Rose");
        add(Moditems.DREAD_HORN.get(), "Gluttony Horn");
        add(Moditems.INSCRYPTION_HORN.get(), "Dread Horns");
        add(Moditems.BLESSING_GREASE.get(), "Cupid Blessing Grease");
        add(Moditems.NIGHTMARE_ASH.get(), "Nightmare Ash");
        add(Moditems.NIGHTMARE_RUNE.get(), "Nightmare Rune");
        add(Moditems.ABYSSAL_RUNE.get(), "Abyssal Rune");
        add(Moditems.SPIRIT_RUNE.get(), "Spirit Rune");
        add(Moditems.SPIRIT_BOOK.get(), "Spiritual Enchanted Book");
        add(Moditems.QUEST_BOOK.get(), "Quest Book of Treasures");
        add(Moditems.PARRY_RUNE.get(), "Parry Rune");
        add(Moditems.PORTAL_BUNDLE.get(), "Portal Bundle");
        add(Moditems.OMEN_SHARD.get(), "Rite Shard");
        add(Moditems.DREADMIRE_RING.get(), "Dreadmire Ring");
        add(Moditems.ANCIENT_DREADMIRE_RING.get(), "Ancient Ring of Dreadmire");
        add(Moditems.SILVER_BELL.get(), "Silver Bell of Beckoning");
        add(Moditems.NIGHTMARE_ARROW.get(), "Arrow of Nightmares");
        add(Moditems.ANCESTRAL_BOOK.get(), "Ancestral Enchanted Book");
        add(Moditems.ROGUE_RING.get(), "Rogue Ring");
        add(Moditems.SNOWY_SPADE.get(), "Snowy Spade");
        add(Moditems.FORBIDDEN_KEY.get(), "Forbidden Relic Book");
        add(Moditems.WISE_BOOK.get(), "Wise Book");
        // Blocks go through add(Block, text), so their keys use the block. prefix instead of item.
        add(ModBlocks.CUPID_ORE.get(), "Deepslate Cupid Ore");
        add(ModBlocks.CUPID_BLOCK.get(), "Cupid Block");
        add(ModBlocks.ANCESTRAL_EXTRACTION_TABLE.get(), "Ancestral Extraction Table");
        // The container key is separate from the block's own key and must be set on its own, even
        // though the text is the same.
        add("container.ancestralenchants.ancestral_extraction_table", "Ancestral Extraction Table");
        add(Moditems.RAW_CUPID.get(), "Cupid Metal");
        add(Moditems.CUPID_INGOT.get(), "Pure Cupid Ingot");
        add(Moditems.CUPID_SWORD.get(), "Cupid Sword");
        add(Moditems.CUPID_PICKAXE.get(), "Cupid Pickaxe");
        add(Moditems.CUPID_AXE.get(), "Cupid Axe");
        add(Moditems.CUPID_SHOVEL.get(), "Cupid Shovel");
        add(Moditems.CUPID_HOE.get(), "Cupid Hoe");
        add(Moditems.CUPID_HELMET.get(), "Cupid Helmet");
        add(Moditems.CUPID_CHESTPLATE.get(), "Cupid Chestplate");
        add(Moditems.CUPID_LEGGINGS.get(), "Cupid Leggings");
        add(Moditems.CUPID_BOOTS.get(), "Cupid Boots");
        add(Moditems.CUPID_TOTEM.get(), "Cupid Totem of Undying");

        //Enchantments
        add(ModEnchantments.CURSE_OF_WANING.get(), "Curse of Waning");
    }
}
