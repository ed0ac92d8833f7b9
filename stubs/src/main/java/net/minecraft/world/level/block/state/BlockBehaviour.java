// Stand-in for Minecraft 1.20.1 (net.minecraft): only the members this mod uses.
package net.minecraft.world.level.block.state;

import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.ForgeRegistry;

public abstract class BlockBehaviour {
    protected final Properties properties;

    protected BlockBehaviour(Properties properties) {
        this.properties = properties;
    }

    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        return InteractionResult.PASS;
    }

    /**
     * Empty here; the game's onRemove also removes the block entity when the block is replaced by
     * another block.
     */
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
    }

    public abstract static class BlockStateBase extends StateHolder<Block, BlockState> {
        protected BlockStateBase(Block owner) {
            super(owner);
        }

        private Properties properties() {
            return ((BlockBehaviour) owner).properties;
        }

        public boolean m_280296_() {
            return !m_60795_() && !properties().noCollision && properties().fluid == null;
        }

        public boolean m_280555_() {
            return m_280296_();
        }

        /** The held item's speed over the block's hardness, as a share of the block per tick. */
        public float m_60625_(Player player, BlockGetter level, BlockPos pos) {
            // Unlike the game, this uses only the held item's speed, with no enchantment, effect,
            // water or airborne changes, and always divides by 30, never by the 100 the game uses
            // when the tool cannot harvest the block.
            float hardness = m_60800_(level, pos);
            if (hardness < 0.0F) {
                return 0.0F;
            }
            float speed = player.m_21205_().m_41720_().m_8102_(player.m_21205_(), (BlockState) this);
            return hardness == 0.0F ? 1.0F : speed / hardness / 30.0F;
        }

        public boolean m_60713_(Block block) {
            return owner == block;
        }

        public Block m_60734_() {
            return owner;
        }

        public boolean m_60795_() {
            return properties().air;
        }

        public float m_60800_(BlockGetter level, BlockPos pos) {
            return properties().destroyTime;
        }

        public FluidState m_60819_() {
            return new FluidState(properties().fluid);
        }

        public boolean isBed() {
            return properties().bed;
        }

        public boolean m_204336_(TagKey<Block> tag) {
            return ((ForgeRegistry<Block>) ForgeRegistries.BLOCKS).isIn(owner, tag);
        }
    }

    public static class Properties {
        boolean air;
        boolean noCollision;
        boolean bed;
        float destroyTime;
        @Nullable
        Fluid fluid;

        public static Properties m_284310_() {
            return new Properties();
        }

        public Properties air() {
            air = true;
            noCollision = true;
            destroyTime = 0.0F;
            return this;
        }

        public Properties noCollision() {
            noCollision = true;
            return this;
        }

        public Properties bed() {
            bed = true;
            return this;
        }

        /** Strength: destroy time and explosion resistance (no explosions here, so only the first is kept). */
        public Properties m_60913_(float destroyTime, float explosionResistance) {
            return destroyTime(destroyTime);
        }

        /** Broken blocks drop nothing here, so the flag has nothing to act on. */
        public Properties m_60999_() {
            return this;
        }

        public Properties destroyTime(float destroyTime) {
            this.destroyTime = destroyTime;
            return this;
        }

        public Properties liquid(Fluid fluid) {
            this.fluid = fluid;
            noCollision = true;
            destroyTime = 100.0F;
            return this;
        }
    }
}
