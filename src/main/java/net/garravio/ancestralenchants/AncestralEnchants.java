/*
 * All registration happens once, in the constructor, which runs before Forge fires its registry
 * events. Because the class subscribes to the MOD bus, gatherData is called only in a
 * data-generation run, where it splits providers into client assets and server data. The nested
 * class loads only on the client and ties the table's menu type to its screen during client setup.
 */
package net.garravio.ancestralenchants;

import java.util.List;
import java.util.Set;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.data.DataGenerator;
import net.minecraft.data.PackOutput;
import net.minecraft.data.loot.LootTableProvider;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.data.ExistingFileHelper;
import net.minecraftforge.data.event.GatherDataEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.garravio.abblocks.ModBlocks;
import net.garravio.client.AncestralExtractionTableScreen;
import net.garravio.data.BlockLootTables;
import net.garravio.data.BlockStateGenerator;
import net.garravio.data.ItemModelGenerator;
import net.garravio.data.LanguageGenerator;
import net.garravio.data.LootModifierProvider;
import net.garravio.data.ModBlockTagGenerator;
import net.garravio.data.RecipeGenerator;
import net.garravio.enchantments.ModEnchantments;

/**
 * The mod's entry point: hands every register to the mod event bus, and on that bus adds the data
 * providers and binds the extraction table's screen.
 */
@Mod("ancestralenchants")
@Mod.EventBusSubscriber(modid = "ancestralenchants", bus = Mod.EventBusSubscriber.Bus.MOD)
public class AncestralEnchants {
    public AncestralEnchants() {
        // The same bus is passed to each register, and each must get it here, before registry
        // events fire.
        IEventBus modEventBus = FMLJavaModLoadingContext.get().getModEventBus();
        Moditems.register(modEventBus);
        ModCreativeTabs.register(modEventBus);
        ModEnchantments.register(modEventBus);
        ModBlocks.register(modEventBus);
        LootModifierProvider.LOOT_MODIFIERS.register(modEventBus);
    }

    @SubscribeEvent
    public static void gatherData(GatherDataEvent event) {
        DataGenerator generator = event.getGenerator();
        PackOutput output = generator.getPackOutput();
        ExistingFileHelper existingFileHelper = event.getExistingFileHelper();

        // Block states, item models and the en_us language file are client assets, so they are
        // added only when the run includes client data.
        generator.addProvider(event.includeClient(), new BlockStateGenerator(output, existingFileHelper));
        generator.addProvider(event.includeClient(), new ItemModelGenerator(output, existingFileHelper));
        generator.addProvider(event.includeClient(), new LanguageGenerator(output, "en_us"));

        // Recipes, loot tables, block tags and loot modifiers are server data, so they are added
        // only when the run includes server data.
        generator.addProvider(event.includeServer(), new RecipeGenerator(output));
        // No required tables are listed, and there is one block sub-provider; BlockLootTables::new
        // is passed as a supplier, so the provider creates the instance itself.
        generator.addProvider(event.includeServer(), new LootTableProvider(output, Set.of(),
                List.of(new LootTableProvider.SubProviderEntry(BlockLootTables::new, LootContextParamSets.f_81421_))));
        generator.addProvider(event.includeServer(), new ModBlockTagGenerator(output, event.getLookupProvider(), existingFileHelper));
        generator.addProvider(event.includeServer(), new LootModifierProvider(output));
    }

    /**
     * value = Dist.CLIENT keeps this class, and the screen class it references, from loading on a
     * dedicated server.
     */
    @Mod.EventBusSubscriber(modid = "ancestralenchants", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
    public static class ClientModEvents {
        @SubscribeEvent
        public static void onClientSetup(FMLClientSetupEvent event) {
            // enqueueWork runs the binding on the main thread after parallel setup; from then on,
            // a menu of this type opened by the server shows an AncestralExtractionTableScreen.
            event.enqueueWork(() -> MenuScreens.m_96206_(ModBlocks.ANCESTRAL_EXTRACTION_TABLE_MENU.get(), AncestralExtractionTableScreen::new));
        }
    }
}
