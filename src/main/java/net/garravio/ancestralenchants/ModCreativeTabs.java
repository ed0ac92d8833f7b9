/*
 * Registers one creative-mode tab under the ancestralenchants namespace through a Forge
 * DeferredRegister, with the ancestral book as its icon and the mod's items listed in a fixed
 * order. The tab is created only after register has been called with the event bus. Its contents
 * lambda runs when the game builds the tab's display, so every Moditems entry it reads must be
 * registered by then. Items appear in the tab in the same order as the accept calls below.
 */
package net.garravio.ancestralenchants;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

public class ModCreativeTabs {
    /**
     * Deferred so the tab object is built during registry events rather than when the class loads.
     */
    public static final DeferredRegister<CreativeModeTab> CREATIVE_TABS =
            DeferredRegister.create(Registries.f_279569_, "ancestralenchants");

    /**
     * The icon and contents call Moditems get() lazily inside lambdas, so this field can be
     * initialised before the items exist.
     */
    public static final RegistryObject<CreativeModeTab> MATERIALS_REWORKED_TAB =
            CREATIVE_TABS.register("materials_reworked_tab", () -> CreativeModeTab.builder()
                    .m_257737_(() -> new ItemStack(Moditems.ANCESTRAL_BOOK.get()))
                    .m_257941_(Component.m_237115_("Ancestral Enchants "))
                    .m_257501_((parameters, output) -> {
                        // Books and keys come first; each get() resolves the registered item and
                        // fails if that item was never registered.
                        output.m_246326_(Moditems.ANCESTRAL_BOOK.get());
                        output.m_246326_(Moditems.ANCESTRAL_KEY.get());
                        output.m_246326_(Moditems.WISE_BOOK.get());
                        output.m_246326_(Moditems.QUEST_BOOK.get());
                        output.m_246326_(Moditems.FORBIDDEN_KEY.get());
                        output.m_246326_(Moditems.NIGHTMARE_BOOK.get());
                        output.m_246326_(Moditems.SPIRIT_BOOK.get());

                        // Chalices and flames form the next group; blank lines only separate
                        // groups in source, and the tab shows one continuous list.
                        output.m_246326_(Moditems.COMMON_CHALICE.get());
                        output.m_246326_(Moditems.DREAD_CHALICE.get());
                        output.m_246326_(Moditems.NIGHTMARE_CHALICE.get());
                        output.m_246326_(Moditems.SCULK_CHALICE.get());
                        output.m_246326_(Moditems.CRIMSON_FLAME.get());
                        output.m_246326_(Moditems.NIGHTMARE_FLAME.get());

                        output.m_246326_(Moditems.DREAM_DIAL.get());

                        output.m_246326_(Moditems.PORTAL_BUNDLE.get());

                        // Rings are kept contiguous so they sit next to each other in the tab.
                        output.m_246326_(Moditems.RUNIC_RING.get());
                        output.m_246326_(Moditems.DREADMIRE_RING.get());
                        output.m_246326_(Moditems.ANCIENT_RING.get());
                        output.m_246326_(Moditems.ANCIENT_DREADMIRE_RING.get());
                        output.m_246326_(Moditems.ROGUE_RING.get());

                        // Mixed utility items, including the mirror clock from this package.
                        output.m_246326_(Moditems.SNOWY_SPADE.get());
                        output.m_246326_(Moditems.DREAD_HORN.get());
                        output.m_246326_(Moditems.INSCRYPTION_HORN.get());
                        output.m_246326_(Moditems.MIRROR_CLOCK.get());
                        output.m_246326_(Moditems.SILVER_BELL.get());
                        output.m_246326_(Moditems.BLESSING_GREASE.get());

                        output.m_246326_(Moditems.WARPED_ORE.get());

                        output.m_246326_(Moditems.NIGHTMARE_POTION.get());
                        output.m_246326_(Moditems.CUPID_TOTEM.get());

                        output.m_246326_(Moditems.LUCENT_KEY.get());
                        output.m_246326_(Moditems.OMEN_SHARD.get());

                        // Eleven rune entries kept contiguous; adding a rune here places it among
                        // them.
                        output.m_246326_(Moditems.BOSS_RUNE.get());
                        output.m_246326_(Moditems.ABYSSAL_RUNE.get());
                        output.m_246326_(Moditems.PARRY_RUNE.get());
                        output.m_246326_(Moditems.DEFIANCE_RUNE.get());
                        output.m_246326_(Moditems.HEALTH_RUNE.get());
                        output.m_246326_(Moditems.NIGHTMARE_RUNE.get());
                        output.m_246326_(Moditems.HIDE_RUNE.get());
                        output.m_246326_(Moditems.SPECTRAL_RUNE.get());
                        output.m_246326_(Moditems.PORTAL_RUNE.get());
                        output.m_246326_(Moditems.EERIEE_RUNE.get());
                        output.m_246326_(Moditems.SPIRIT_RUNE.get());

                        output.m_246326_(Moditems.NIGHTMARE_ARROW.get());

                        output.m_246326_(Moditems.UNCANNY_LAPIS.get());
                        output.m_246326_(Moditems.UNCANNY_PEARL.get());

                        output.m_246326_(Moditems.NIGHTMARE_ASH.get());
                        output.m_246326_(Moditems.ANCESTRAL_QUARTZ.get());
                        output.m_246326_(Moditems.ANCESTRAL_STAR.get());
                        output.m_246326_(Moditems.ANCESTRAL_SHARD.get());
                        output.m_246326_(Moditems.ANCESTRAL_CRYSTAL.get());

                        output.m_246326_(Moditems.MOONLIT_ROSE.get());
                        output.m_246326_(Moditems.ANCESTRAL_EXTRACTION_TABLE.get());

                        // The cupid material chain in order: ore item, raw form and ingot,
                        // followed by the tools, armor and block made from it.
                        output.m_246326_(Moditems.CUPID_ORE_ITEM.get());
                        output.m_246326_(Moditems.RAW_CUPID.get());
                        output.m_246326_(Moditems.CUPID_INGOT.get());

                        output.m_246326_(Moditems.CUPID_SHOVEL.get());
                        output.m_246326_(Moditems.CUPID_PICKAXE.get());
                        output.m_246326_(Moditems.CUPID_AXE.get());
                        output.m_246326_(Moditems.CUPID_HOE.get());
                        output.m_246326_(Moditems.CUPID_SWORD.get());

                        // Armor pieces in slot order, from head to feet.
                        output.m_246326_(Moditems.CUPID_HELMET.get());
                        output.m_246326_(Moditems.CUPID_CHESTPLATE.get());
                        output.m_246326_(Moditems.CUPID_LEGGINGS.get());
                        output.m_246326_(Moditems.CUPID_BOOTS.get());

                        output.m_246326_(Moditems.CUPID_BLOCK_ITEM.get());
                    })
                    .m_257652_());

    /**
     * Must be called once with the mod event bus; without it the tab is never registered and none
     * of the entries above appear.
     */
    public static void register(IEventBus eventBus) {
        CREATIVE_TABS.register(eventBus);
    }
}
