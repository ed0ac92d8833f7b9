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

    private static Block register(String id, BlockBehaviour.Properties properties) {
        return ((ForgeRegistry<Block>) ForgeRegistries.BLOCKS).register(new ResourceLocation(id), new Block(properties));
    }
}
