/*
 * Declares deferred registers for blocks, block entity types and menu types in the
 * ancestralenchants namespace, with suppliers that build each entry only when Forge fires
 * registration. register must receive the mod event bus before any RegistryObject here can
 * resolve. The table block, its block entity type and its menu type refer to one another only
 * through these objects.
 */
package net.garravio.abblocks;

import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraftforge.common.extensions.IForgeMenuType;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * The mod's blocks, the extraction table's block entity type and its menu type. Their items are
 * registered in Moditems.
 */
public class ModBlocks {
    public static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(ForgeRegistries.BLOCKS, "ancestralenchants");
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES = DeferredRegister.create(ForgeRegistries.BLOCK_ENTITY_TYPES, "ancestralenchants");
    public static final DeferredRegister<MenuType<?>> MENUS = DeferredRegister.create(ForgeRegistries.MENU_TYPES, "ancestralenchants");

    public static final RegistryObject<Block> CUPID_ORE = BLOCKS.register("cupid_ore",
            () -> new Block(BlockBehaviour.Properties.m_284310_().m_60999_().m_60913_(3.0F, 3.0F)));

    public static final RegistryObject<Block> CUPID_BLOCK = BLOCKS.register("cupid_block",
            () -> new Block(BlockBehaviour.Properties.m_284310_().m_60999_().m_60913_(5.0F, 6.0F)));

    /**
     * This uses the same builder chain as the cupid blocks, but with 1200.0F as the second
     * m_60913_ argument.
     */
    public static final RegistryObject<Block> ANCESTRAL_EXTRACTION_TABLE = BLOCKS.register("ancestral_extraction_table",
            () -> new AncestralExtractionTableBlock(BlockBehaviour.Properties.m_284310_().m_60999_().m_60913_(5.0F, 1200.0F)));

    /**
     * ANCESTRAL_EXTRACTION_TABLE.get() sits inside the supplier, so it is resolved when the type
     * is built rather than at class load, when the block is not yet registered.
     */
    public static final RegistryObject<BlockEntityType<AncestralExtractionTableBlockEntity>> ANCESTRAL_EXTRACTION_TABLE_BLOCK_ENTITY =
            BLOCK_ENTITIES.register("ancestral_extraction_table", () -> BlockEntityType.Builder
                    .m_155273_(AncestralExtractionTableBlockEntity::new, ANCESTRAL_EXTRACTION_TABLE.get()).m_58966_(null));

    /**
     * IForgeMenuType.create takes the buffer constructor, which the client uses when the server
     * opens the menu.
     */
    public static final RegistryObject<MenuType<AncestralExtractionTableMenu>> ANCESTRAL_EXTRACTION_TABLE_MENU =
            MENUS.register("ancestral_extraction_table", () -> IForgeMenuType.create(AncestralExtractionTableMenu::new));

    public static void register(IEventBus eventBus) {
        BLOCKS.register(eventBus);
        BLOCK_ENTITIES.register(eventBus);
        MENUS.register(eventBus);
    }
}
