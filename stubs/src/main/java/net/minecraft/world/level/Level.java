// Stand-in for Minecraft 1.20.1 (net.minecraft): only the members this mod uses.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;

/** A level: blocks and block entities in plain maps (air where unset), and a list of entities. */
public abstract class Level implements LevelAccessor {
    public static final ResourceKey<Level> f_46428_ = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("minecraft:overworld"));
    public static final ResourceKey<Level> f_46429_ = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("minecraft:the_nether"));
    public static final ResourceKey<Level> END = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("minecraft:the_end"));
    public final RandomSource f_46441_;
    public final boolean f_46443_;
    private final ResourceKey<Level> dimension;
    private final DimensionType dimensionType;
    private final GameRules gameRules = new GameRules();
    private final DamageSources damageSources = new DamageSources();
    private final RecipeManager recipeManager = new RecipeManager();
    protected final List<Entity> entities = new ArrayList<>();
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();
    private long gameTime;
    private long dayTime;
    private BlockPos sharedSpawnPos = new BlockPos(0, 64, 0);

    protected Level(ResourceKey<Level> dimension, boolean clientSide, long seed) {
        this.dimension = dimension;
        this.f_46443_ = clientSide;
        this.f_46441_ = RandomSource.create(seed);
        this.dimensionType = new DimensionType(dimension == f_46428_);
    }

    /** One game tick: time, then every entity, then every ticking block entity. */
    public void tick() {
        gameTime++;
        if (gameRules.m_46170_(GameRules.f_46140_).m_46223_()) {
            dayTime++;
        }
        // Removed entities are skipped but stay listed until removeEntity; the game drops them on
        // removal.
        for (Entity entity : new ArrayList<>(entities)) {
            if (!entity.m_213877_()) {
                entity.tick();
            }
        }
        for (BlockEntity blockEntity : new ArrayList<>(blockEntities.values())) {
            tickBlockEntity(blockEntity);
        }
    }

    private <T extends BlockEntity> void tickBlockEntity(T blockEntity) {
        BlockState state = blockEntity.m_58900_();
        if (state.m_60734_() instanceof EntityBlock block) {
            BlockEntityTicker<T> ticker = block.m_142354_(this, state, (BlockEntityType<T>) blockEntity.getType());
            if (ticker != null) {
                ticker.m_155252_(this, blockEntity.getBlockPos(), state, blockEntity);
            }
        }
    }

    public RandomSource m_213780_() {
        return f_46441_;
    }

    /**
     * Fixed at 0, 64, 0; the game reads it from level data.
     */
    public BlockPos m_220360_() {
        return sharedSpawnPos;
    }

    public long m_46467_() {
        return gameTime;
    }

    /** The client's copy of a level takes the server's game time (as the time packets bring it). */
    public void setGameTime(long gameTime) {
        this.gameTime = gameTime;
    }

    public long m_46468_() {
        return dayTime;
    }

    public void setDayTime(long dayTime) {
        this.dayTime = dayTime;
    }

    public GameRules m_46469_() {
        return gameRules;
    }

    public ResourceKey<Level> m_46472_() {
        return dimension;
    }

    /**
     * Every position counts as loaded, unlike the game's chunk check.
     */
    public boolean m_46749_(BlockPos pos) {
        return true;
    }

    /**
     * Plays nothing, like the block-position form below; the game plays it to nearby players.
     */
    public void m_6263_(@Nullable Player player, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
    }

    public RecipeManager m_7465_() {
        return recipeManager;
    }

    public void m_7785_(double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch, boolean distanceDelay) {
    }

    public DamageSources damageSources() {
        return damageSources;
    }

    @Override
    public void m_5594_(@Nullable Player player, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
    }

    @Override
    public DifficultyInstance m_6436_(BlockPos pos) {
        // Always normal, ignoring position and time, unlike the game's regional difficulty.
        return new DifficultyInstance(Difficulty.NORMAL);
    }

    @Override
    public void m_7106_(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {
    }

    @Override
    public int m_141937_() {
        return dimension == f_46428_ ? -64 : 0;
    }

    @Override
    public int m_151558_() {
        return dimension == f_46428_ ? 320 : 256;
    }

    @Override
    public boolean m_5776_() {
        return f_46443_;
    }

    @Override
    public DimensionType m_6042_() {
        return dimensionType;
    }

    @Override
    public ChunkAccess m_6325_(int x, int z) {
        return new ChunkAccess(x, z);
    }

    @Override
    public RegistryAccess m_9598_() {
        return RegistryAccess.BUILTIN;
    }

    @Override
    @Nullable
    public BlockEntity m_7702_(BlockPos pos) {
        return blockEntities.get(pos);
    }

    @Override
    public BlockState m_8055_(BlockPos pos) {
        return blocks.getOrDefault(pos, Blocks.f_50016_.m_49966_());
    }

    /** Places a state; a block with a block entity gets a fresh one, and one left behind goes. */
    public void setBlock(BlockPos pos, BlockState state) {
        BlockPos key = pos.m_7949_();
        BlockState old = m_8055_(key);
        if (state.m_60795_()) {
            blocks.remove(key);
        } else {
            blocks.put(key, state);
        }
        // Only a change of block runs onRemove; the game runs it on any server-side state change,
        // and also runs onPlace and neighbour updates, which never happen here.
        if (old.m_60734_() != state.m_60734_()) {
            old.m_60734_().m_6810_(old, this, key, state, false);
            blockEntities.remove(key);
            BlockEntity blockEntity = state.m_60734_() instanceof EntityBlock block ? block.m_142194_(key, state) : null;
            if (blockEntity != null) {
                blockEntity.setLevel(this);
                blockEntities.put(key, blockEntity);
            }
        }
    }

    /** Sets a block entity directly (a chest with its loot table, a spawner). */
    public void setBlockEntity(BlockEntity blockEntity) {
        blockEntity.setLevel(this);
        // Kept whatever block stands there; the game's chunk refuses one on a block without a
        // block entity.
        blockEntities.put(blockEntity.getBlockPos(), blockEntity);
    }

    @Override
    public boolean m_45527_(BlockPos pos) {
        // As the game: no sky light at all in a dimension without skylight.
        if (!dimensionType.f_63855_()) {
            return false;
        }
        // Any non-air block above hides the sky, where the game reads sky light, which passes
        // glass.
        for (int y = pos.m_123342_() + 1; y < m_151558_(); y++) {
            if (!m_8055_(new BlockPos(pos.m_123341_(), y, pos.m_123343_())).m_60795_()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public <T extends Entity> List<T> m_6443_(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> found = new ArrayList<>();
        for (Entity entity : entities) {
            if (type.isInstance(entity) && !entity.m_213877_() && entity.m_20191_().intersects(box) && filter.test(type.cast(entity))) {
                found.add(type.cast(entity));
            }
        }
        return found;
    }

    @Override
    public List<? extends Player> m_6907_() {
        return entities.stream().filter(e -> e instanceof Player).map(e -> (Player) e).toList();
    }

    @Override
    public boolean m_46961_(BlockPos pos, boolean drop) {
        if (m_8055_(pos).m_60795_()) {
            return false;
        }
        // The drop flag is ignored; the game spawns drops when it is set.
        setBlock(pos, Blocks.f_50016_.m_49966_());
        return true;
    }

    /** Refuses an entity already in a level, and one that EntityJoinLevelEvent cancels. */
    @Override
    public boolean m_7967_(Entity entity) {
        // Only the same object counts as present; the game's server level refuses any duplicate
        // UUID.
        if (entities.contains(entity) || entity.m_213877_()) {
            return false;
        }
        entity.setLevel(this);
        if (MinecraftForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this))) {
            return false;
        }
        entities.add(entity);
        return true;
    }

    public void removeEntity(Entity entity) {
        if (entities.remove(entity)) {
            MinecraftForge.EVENT_BUS.post(new EntityLeaveLevelEvent(entity, this));
        }
    }
}
