package net.garravio.ancestralenchants;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

/**
 * Registers the mod's single creative tab and the list of items it shows.
 */
public class ModCreativeTabs {
    /**
     * Deferred entries are made real only after register(IEventBus) has been called on the mod
     * event bus during construction. Calling get() on the tab any earlier fails.
     */
    public static final DeferredRegister<CreativeModeTab> CREATIVE_TABS =
            DeferredRegister.create(Registries.f_279569_, "ancestralenchants");

    /**
     * Everything in the builder runs later. The icon and display lambdas call Moditems' get() only
     * once the registries are filled, so reading them here at class load would fail.
     */
    public static final RegistryObject<CreativeModeTab> MATERIALS_REWORKED_TAB =
            CREATIVE_TABS.register("materials_reworked_tab", () -> CreativeModeTab.builder()
                    .m_257737_(() -> new ItemStack((ItemLike) Moditems.ANCESTRAL_BOOK.get()))
                    .m_257941_(Component.m_237115_("Ancestral Enchants "))
                    .m_257501_((parameters, output) -> {
                        output.m_246326_((ItemLike) Moditems.ANCESTRAL_BOOK.get());
                        output.m_246326_((ItemLike) Moditems.ANCESTRAL_KEY.get());
                        output.m_246326_((ItemLike) Moditems.WISE_BOOK.get());
                        output.m_246326_((ItemLike) Moditems.QUEST_BOOK.get());
                        output.m_246326_((ItemLike) Moditems.FORBIDDEN_KEY.get());
                        output.m_246326_((ItemLike) Moditems.NIGHTMARE_BOOK.get());
                        output.m_246326_((ItemLike) Moditems.SPIRIT_BOOK.get());

                        output.m_246326_((ItemLike) Moditems.COMMON_CHALICE.get());
                        output.m_246326_((ItemLike) Moditems.DREAD_CHALICE.get());
                        output.m_246326_((ItemLike) Moditems.NIGHTMARE_CHALICE.get());
                        output.m_246326_((ItemLike) Moditems.SCULK_CHALICE.get());
                        output.m_246326_((ItemLike) Moditems.CRIMSON_FLAME.get());
                        output.m_246326_((ItemLike) Moditems.NIGHTMARE_FLAME.get());

                        output.m_246326_((ItemLike) Moditems.DREAM_DIAL.get());

                        output.m_246326_((ItemLike) Moditems.PORTAL_BUNDLE.get());

                        output.m_246326_((ItemLike) Moditems.RUNIC_RING.get());
                        output.m_246326_((ItemLike) Moditems.DREADMIRE_RING.get());
                        output.m_246326_((ItemLike) Moditems.ANCIENT_RING.get());
                        output.m_246326_((ItemLike) Moditems.ANCIENT_DREADMIRE_RING.get());
                        output.m_246326_((ItemLike) Moditems.ROGUE_RING.get());

                        output.m_246326_((ItemLike) Moditems.SNOWY_SPADE.get());
                        output.m_246326_((ItemLike) Moditems.DREAD_HORN.get());
                        output.m_246326_((ItemLike) Moditems.INSCRYPTION_HORN.get());
                        output.m_246326_((ItemLike) Moditems.MIRROR_CLOCK.get());
                        output.m_246326_((ItemLike) Moditems.SILVER_BELL.get());
                        output.m_246326_((ItemLike) Moditems.BLESSING_GREASE.get());

                        output.m_246326_((ItemLike) Moditems.WARPED_ORE.get());

                        output.m_246326_((ItemLike) Moditems.NIGHTMARE_POTION.get());
                        output.m_246326_((ItemLike) Moditems.CUPID_TOTEM.get());

                        output.m_246326_((ItemLike) Moditems.LUCENT_KEY.get());
                        output.m_246326_((ItemLike) Moditems.OMEN_SHARD.get());

                        output.m_246326_((ItemLike) Moditems.BOSS_RUNE.get());
                        output.m_246326_((ItemLike) Moditems.ABYSSAL_RUNE.get());
                        output.m_246326_((ItemLike) Moditems.PARRY_RUNE.get());
                        output.m_246326_((ItemLike) Moditems.DEFIANCE_RUNE.get());
                        output.m_246326_((ItemLike) Moditems.HEALTH_RUNE.get());
                        output.m_246326_((ItemLike) Moditems.NIGHTMARE_RUNE.get());
                        output.m_246326_((ItemLike) Moditems.HIDE_RUNE.get());
                        output.m_246326_((ItemLike) Moditems.SPECTRAL_RUNE.get());
                        output.m_246326_((ItemLike) Moditems.PORTAL_RUNE.get());
                        output.m_246326_((ItemLike) Moditems.EERIEE_RUNE.get());
                        output.m_246326_((ItemLike) Moditems.SPIRIT_RUNE.get());

                        output.m_246326_((ItemLike) Moditems.NIGHTMARE_ARROW.get());

                        output.m_246326_((ItemLike) Moditems.UNCANNY_LAPIS.get());
                        output.m_246326_((ItemLike) Moditems.UNCANNY_PEARL.get());

                        output.m_246326_((ItemLike) Moditems.NIGHTMARE_ASH.get());
                        output.m_246326_((ItemLike) Moditems.ANCESTRAL_QUARTZ.get());
                        output.m_246326_((ItemLike) Moditems.ANCESTRAL_STAR.get());
                        output.m_246326_((ItemLike) Moditems.ANCESTRAL_SHARD.get());
                        output.m_246326_((ItemLike) Moditems.ANCESTRAL_CRYSTAL.get());

                        output.m_246326_((ItemLike) Moditems.MOONLIT_ROSE.get());
                        // Block items are added through their item form, because the tab accepts
                        // only ItemLike entries.
                        output.m_246326_((ItemLike) Moditems.ANCESTRAL_EXTRACTION_TABLE.get());

                        output.m_246326_((ItemLike) Moditems.CUPID_ORE_ITEM.get());
                        output.m_246326_((ItemLike) Moditems.RAW_CUPID.get());
                        output.m_246326_((ItemLike) Moditems.CUPID_INGOT.get());

                        output.m_246326_((ItemLike) Moditems.CUPID_SHOVEL.get());
                        output.m_246326_((ItemLike) Moditems.CUPID_PICKAXE.get());
                        output.m_246326_((ItemLike) Moditems.CUPID_AXE.get());
                        output.m_246326_((ItemLike) Moditems.CUPID_HOE.get());
                        output.m_246326_((ItemLike) Moditems.CUPID_SWORD.get());

                        output.m_246326_((ItemLike) Moditems.CUPID_HELMET.get());
                        output.m_246326_((ItemLike) Moditems.CUPID_CHESTPLATE.get());
                        output.m_246326_((ItemLike) Moditems.CUPID_LEGGINGS.get());
                        output.m_246326_((ItemLike) Moditems.CUPID_BOOTS.get());

                        output.m_246326_((ItemLike) Moditems.CUPID_BLOCK_ITEM.get());
                    })
                    .m_257652_());

    public static void register(IEventBus eventBus) {
        CREATIVE_TABS.register(eventBus);
    }
}
