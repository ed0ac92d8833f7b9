// Stand-in for Minecraft 1.20.1 (net.minecraft): only the members this mod uses.
package net.minecraft.world.level.block.entity;

import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.MobSpawnEvent;
import net.minecraftforge.registries.ForgeRegistries;

public class SpawnerBlockEntity extends BlockEntity {
    private static final int SPAWN_COUNT = 4;
    private static final int SPAWN_RANGE = 4;
    private static final int MAX_NEARBY = 6;
    private static final double PLAYER_RANGE = 16.0D;
    @Nullable
    private EntityType<?> entityType;
    @Nullable
    private CompoundTag unknownSpawnData;
    private int spawnDelay = 20;

    public SpawnerBlockEntity(BlockPos pos, BlockState state) {
        super(BlockEntityType.SPAWNER, pos, state);
    }

    /** The mob the spawner makes (a spawn egg used on it, or the structure that placed it). */
    public void setEntityId(EntityType<?> type) {
        this.entityType = type;
    }

    /**
     * Only the SpawnData entity id is written here; the game also saves the delay and the other
     * spawner settings, which this stub does not keep.
     */
    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        if (entityType != null) {
            CompoundTag entity = new CompoundTag();
            entity.m_128359_("id", EntityType.m_20613_(entityType).toString());
            CompoundTag spawnData = new CompoundTag();
            spawnData.m_128365_("entity", entity);
            tag.m_128365_("SpawnData", spawnData);
        } else if (unknownSpawnData != null) {
            tag.m_128365_("SpawnData", unknownSpawnData);
        }
    }

    /** The spawner as saved: its SpawnData entity id; an id no type is registered under is kept as written. */
    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        CompoundTag spawnData = tag.m_128469_("SpawnData");
        String id = spawnData.m_128469_("entity").m_128461_("id");
        entityType = id.isEmpty() ? null : ForgeRegistries.ENTITY_TYPES.getValue(new ResourceLocation(id));
        unknownSpawnData = entityType == null && !id.isEmpty() ? spawnData : null;
    }

    /**
     * With a player within 16 blocks, counts the delay down; at zero spawns up to 4 mobs within 4 blocks
     * (at most 6 of the type nearby), each posting FinalizeSpawn as SPAWNER, then waits 200 to 799 ticks.
     */
    public void serverTick(ServerLevel level) {
        BlockPos pos = getBlockPos();
        double cx = pos.m_123341_() + 0.5D;
        double cy = pos.m_123342_() + 0.5D;
        double cz = pos.m_123343_() + 0.5D;
        if (entityType == null || level.m_6907_().stream().noneMatch(p -> p.m_20182_().m_82546_(new Vec3(cx, cy, cz)).lengthSqr() <= PLAYER_RANGE * PLAYER_RANGE)) {
            return;
        }
        if (--spawnDelay > 0) {
            return;
        }
        RandomSource random = level.f_46441_;
        AABB around = new AABB(pos.m_123341_() - SPAWN_RANGE, pos.m_123342_() - SPAWN_RANGE, pos.m_123343_() - SPAWN_RANGE,
                pos.m_123341_() + SPAWN_RANGE + 1, pos.m_123342_() + SPAWN_RANGE + 1, pos.m_123343_() + SPAWN_RANGE + 1);
        for (int i = 0; i < SPAWN_COUNT; i++) {
            if (level.m_6443_(Entity.class, around, e -> e.m_6095_() == entityType).size() >= MAX_NEARBY) {
                break;
            }
            Entity entity = entityType.m_20615_(level);
            if (entity == null) {
                continue;
            }
            // Mobs are placed without the free-space and spawn-rule checks the game's spawner
            // makes before adding each one.
            entity.m_7678_(cx + (random.m_188500_() - random.m_188500_()) * SPAWN_RANGE, pos.m_123342_() + random.m_188503_(3) - 1,
                    cz + (random.m_188500_() - random.m_188500_()) * SPAWN_RANGE, random.m_188501_() * 360.0F, 0.0F);
            if (entity instanceof Mob mob && !MinecraftForge.EVENT_BUS.post(new MobSpawnEvent.FinalizeSpawn(mob, level, MobSpawnType.SPAWNER))) {
                mob.m_6518_(level, level.m_6436_(pos), MobSpawnType.SPAWNER, null, null);
            }
            level.m_7967_(entity);
        }
        spawnDelay = 200 + random.m_188503_(600);
    }
}
