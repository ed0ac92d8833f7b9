// Stand-in for Minecraft 1.20.1 (net.minecraft): only the members this mod uses.
package net.minecraft.world.level.block;

import java.util.Set;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.Fluid;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.ForgeRegistry;

public class Blocks {
    public static final Block f_50016_ = register("air", BlockBehaviour.Properties.m_284310_().air());
    public static final Block f_152550_ = register("deepslate", BlockBehaviour.Properties.m_284310_().destroyTime(3.0F));
    public static final Block f_49991_ = register("lava", BlockBehaviour.Properties.m_284310_().liquid(new Fluid(Set.of())));
    public static final Block f_50033_ = register("cobweb", BlockBehaviour.Properties.m_284310_().noCollision().destroyTime(4.0F));
    public static final Block f_50083_ = register("fire", BlockBehaviour.Properties.m_284310_().noCollision().destroyTime(0.0F));
    public static final Block f_50084_ = register("soul_fire", BlockBehaviour.Properties.m_284310_().noCollision().destroyTime(0.0F));
    public static final Block f_50128_ = register("cactus", BlockBehaviour.Properties.m_284310_().destroyTime(0.4F));
    public static final Block f_50141_ = register("glowstone", BlockBehaviour.Properties.m_284310_().destroyTime(0.3F));
    public static final Block f_50450_ = register("magma_block", BlockBehaviour.Properties.m_284310_().destroyTime(0.5F));
    public static final Block f_50683_ = register("campfire", BlockBehaviour.Properties.m_284310_().destroyTime(2.0F));
    public static final Block f_50684_ = register("soul_campfire", BlockBehaviour.Properties.m_284310_().destroyTime(2.0F));
    public static final Block f_50752_ = register("bedrock", BlockBehaviour.Properties.m_284310_().destroyTime(-1.0F));
    /** Host-only: a chest, for the loot chests of structures. */
    public static final Block CHEST = ((ForgeRegistry<Block>) ForgeRegistries.BLOCKS).register(new ResourceLocation("chest"),
            new ChestBlock(BlockBehaviour.Properties.m_284310_().destroyTime(2.5F)));
    /** Host-only: the mob spawner of dungeons and structures. */
    public static final Block SPAWNER = ((ForgeRegistry<Block>) ForgeRegistries.BLOCKS).register(new ResourceLocation("spawner"),
            new SpawnerBlock(BlockBehaviour.Properties.m_284310_().destroyTime(5.0F)));
    /** Host-only: a snow layer, a shovel block that breaks at once. */
    public static final Block SNOW = register("snow", BlockBehaviour.Properties.m_284310_().destroyTime(0.1F));
    /** Host-only: a vanilla ore (Forge's data puts it in forge:ores). */
    public static final Block IRON_ORE = register("iron_ore", BlockBehaviour.Properties.m_284310_().destroyTime(3.0F));
    /** Host-only: a grindstone, whose result slot spills experience orbs at the block. */
    public static final Block GRINDSTONE = ((ForgeRegistry<Block>) ForgeRegistries.BLOCKS).register(new ResourceLocation("grindstone"),
            new GrindstoneBlock(BlockBehaviour.Properties.m_284310_().destroyTime(2.0F)));
    /** Host-only: a bed, a respawn point. */
    public static final Block RED_BED = register("red_bed", BlockBehaviour.Properties.m_284310_().bed().destroyTime(0.2F));
    /** Host-only: a plain solid block, a floor to stand on. */
    public static final Block STONE = register("stone", BlockBehaviour.Properties.m_284310_().destroyTime(1.5F));
    /** Host-only: a barrel, a container. */
    public static final Block BARREL = ((ForgeRegistry<Block>) ForgeRegistries.BLOCKS).register(new ResourceLocation("barrel"),
            new BarrelBlock(BlockBehaviour.Properties.m_284310_().destroyTime(2.5F)));
    /** Host-only: a shulker box, a container. */
    public static final Block SHULKER_BOX = ((ForgeRegistry<Block>) ForgeRegistries.BLOCKS).register(new ResourceLocation("shulker_box"),
            new ShulkerBoxBlock(BlockBehaviour.Properties.m_284310_().destroyTime(2.0F)));

    /**
     * Blocks made here are plain Block, unlike Minecraft's lava, fire, cactus, campfire, snow and
     * bed, which have their own classes and behaviour.
     */
    private static Block register(String id, BlockBehaviour.Properties properties) {
        return ((ForgeRegistry<Block>) ForgeRegistries.BLOCKS).register(new ResourceLocation(id), new Block(properties));
    }
}
