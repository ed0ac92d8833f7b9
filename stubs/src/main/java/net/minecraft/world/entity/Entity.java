// Stand-in for Minecraft 1.20.1 (net.minecraft): only the members this mod uses.
package net.minecraft.world.entity;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.Mth;
import net.minecraft.world.Nameable;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public abstract class Entity implements Nameable {
    public int f_19797_;
    public boolean f_19864_;
    /** Blocks fallen since the entity last stood on the ground. */
    public float f_19789_;
    private final EntityType<?> type;
    protected Level level;
    private double x;
    private double y;
    private double z;
    private float yRot;
    private float xRot;
    private Vec3 deltaMovement = Vec3.ZERO;
    private UUID uuid = UUID.randomUUID();
    private final Set<String> tags = new HashSet<>();
    private CompoundTag persistentData;
    @Nullable
    private Component customName;
    private boolean customNameVisible;
    private boolean glowing;
    private int remainingFireTicks;
    /** Ticks of the hurt cooldown left (invulnerableTime). */
    public int f_19802_;
    private boolean shiftKeyDown;
    @Nullable
    private RemovalReason removalReason;

    protected Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
    }

    /** One game tick, as the level runs it. */
    public void tick() {
        f_19797_++;
        // Fire only counts down here; Minecraft's base tick also deals fire damage while the
        // entity burns and is not fire-immune.
        if (remainingFireTicks > 0) {
            remainingFireTicks--;
        }
    }

    public CompoundTag getPersistentData() {
        if (persistentData == null) {
            persistentData = new CompoundTag();
        }
        return persistentData;
    }

    /** Forge's data as read back from the saved entity (a player logging in again). */
    public void loadPersistentData(CompoundTag saved) {
        persistentData = saved.copy();
    }

    public void m_142687_(RemovalReason reason) {
        if (removalReason == null) {
            removalReason = reason;
            level.removeEntity(this);
        }
    }

    @Nullable
    public RemovalReason m_146911_() {
        return removalReason;
    }

    public final void m_146870_() {
        m_142687_(RemovalReason.DISCARDED);
    }

    /** Lets an entity that was removed (a player changing dimension or respawning) join a level again. */
    public void unsetRemoved() {
        removalReason = null;
    }

    public final boolean m_146886_() {
        return glowing;
    }

    public float m_146908_() {
        return yRot;
    }

    public float m_146909_() {
        return xRot;
    }

    public final void m_146915_(boolean glowing) {
        this.glowing = glowing;
    }

    public Set<String> m_19880_() {
        return tags;
    }

    /** Walks the look vector through the level's blocks; a miss ends at the distance. */
    public HitResult m_19907_(double distance, float partialTick, boolean hitFluids) {
        // Unlike Minecraft's clip, the eye sits at 0.85 of the height rather than the eye height,
        // partialTick is ignored, and the ray is sampled every 0.1 blocks against whole non-air
        // blocks instead of being traced against their shapes, so thin edges can be skipped.
        Vec3 eye = new Vec3(x, m_20227_(0.85D), z);
        Vec3 look = m_20154_();
        for (double d = 0; d <= distance; d += 0.1D) {
            Vec3 at = eye.m_82549_(look.m_82490_(d));
            BlockPos pos = BlockPos.m_274561_(at.f_82479_, at.f_82480_, at.f_82481_);
            var state = level.m_8055_(pos);
            if (!state.m_60795_() && (hitFluids || state.m_60819_().m_76178_())) {
                return new BlockHitResult(at, false, pos);
            }
        }
        Vec3 end = eye.m_82549_(look.m_82490_(distance));
        return new BlockHitResult(end, true, BlockPos.m_274561_(end.f_82479_, end.f_82480_, end.f_82481_));
    }

    public Vec3 m_20154_() {
        float pitch = xRot * Mth.DEG_TO_RAD;
        float yaw = -yRot * Mth.DEG_TO_RAD;
        double cosPitch = Math.cos(pitch);
        return new Vec3(Math.sin(yaw) * cosPitch, -Math.sin(pitch), Math.cos(yaw) * cosPitch);
    }

    @Nullable
    public ItemEntity m_19983_(ItemStack stack) {
        return spawnAtLocation(stack, 0.0F);
    }

    @Nullable
    public ItemEntity m_20000_(ItemLike item, int yOffset) {
        return spawnAtLocation(new ItemStack(item), yOffset);
    }

    @Nullable
    private ItemEntity spawnAtLocation(ItemStack stack, float yOffset) {
        if (stack.m_41619_() || level.f_46443_) {
            return null;
        }
        ItemEntity item = new ItemEntity(level, x, y + yOffset, z, stack);
        item.m_32060_();
        level.m_7967_(item);
        return item;
    }

    public void m_20035_(BlockPos pos, float yRot, float xRot) {
        m_7678_(pos.m_123341_() + 0.5D, pos.m_123342_(), pos.m_123343_() + 0.5D, yRot, xRot);
    }

    public boolean m_20049_(String tag) {
        // No limit here; Minecraft refuses a new tag once the entity already has 1024.
        return tags.add(tag);
    }

    public int m_20094_() {
        return remainingFireTicks;
    }

    public void m_20095_() {
        remainingFireTicks = 0;
    }

    public boolean m_20137_(String tag) {
        return tags.remove(tag);
    }

    public UUID m_20148_() {
        return uuid;
    }

    public void setUUID(UUID uuid) {
        this.uuid = uuid;
    }

    public final Vec3 m_20182_() {
        return new Vec3(x, y, z);
    }

    public BlockPos m_20183_() {
        return BlockPos.m_274561_(x, y, z);
    }

    public final double m_20185_() {
        return x;
    }

    public final double m_20186_() {
        return y;
    }

    public final double m_20189_() {
        return z;
    }

    public final AABB m_20191_() {
        double half = m_20205_() / 2.0D;
        return new AABB(x - half, y, z - half, x + half, y + m_20206_(), z + half);
    }

    @Nullable
    public MinecraftServer m_20194_() {
        return level.m_7654_();
    }

    public List<Entity> m_20197_() {
        // Always empty in this stub, which keeps no passengers.
        return List.of();
    }

    public float m_20205_() {
        return type.getWidth();
    }

    public float m_20206_() {
        return type.getHeight();
    }

    public double m_20227_(double heightScale) {
        return y + m_20206_() * heightScale;
    }

    public double m_20280_(Entity other) {
        double dx = x - other.x;
        double dy = y - other.y;
        double dz = z - other.z;
        return dx * dx + dy * dy + dz * dz;
    }

    public Vec3 getDeltaMovement() {
        return deltaMovement;
    }

    public void m_20334_(double dx, double dy, double dz) {
        deltaMovement = new Vec3(dx, dy, dz);
    }

    public void m_20340_(boolean visible) {
        customNameVisible = visible;
    }

    public void m_20359_(Entity other) {
        m_7678_(other.x, other.y, other.z, other.yRot, other.xRot);
    }

    public void m_213846_(Component message) {
    }

    public boolean m_213877_() {
        return removalReason != null;
    }

    public DamageSources m_269291_() {
        return level.damageSources();
    }

    /**
     * Empty here; Minecraft plays the sound at the entity unless it is silent.
     */
    public void m_5496_(SoundEvent sound, float volume, float pitch) {
    }

    public boolean m_5833_() {
        return false;
    }

    public void m_5997_(double dx, double dy, double dz) {
        m_20334_(deltaMovement.f_82479_ + dx, deltaMovement.f_82480_ + dy, deltaMovement.f_82481_ + dz);
    }

    public void m_6021_(double x, double y, double z) {
        m_6034_(x, y, z);
    }

    public void m_6034_(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public boolean m_6047_() {
        return shiftKeyDown;
    }

    public boolean m_6084_() {
        return !m_213877_();
    }

    public EntityType<?> m_6095_() {
        return type;
    }

    public boolean m_6144_() {
        return shiftKeyDown;
    }

    public void setShiftKeyDown(boolean down) {
        shiftKeyDown = down;
    }

    public boolean m_6469_(DamageSource source, float amount) {
        // Always false and does nothing here; Minecraft's base version also sets f_19864_ unless
        // the entity is invulnerable to the source.
        return false;
    }

    public void m_6593_(@Nullable Component name) {
        customName = name;
    }

    public boolean m_7306_(Entity other) {
        return this == other;
    }

    public void m_7311_(int ticks) {
        remainingFireTicks = ticks;
    }

    public void m_7678_(double x, double y, double z, float yRot, float xRot) {
        m_6034_(x, y, z);
        this.yRot = yRot;
        this.xRot = xRot;
    }

    public void m_8061_(EquipmentSlot slot, ItemStack stack) {
    }

    public Level m_9236_() {
        return level;
    }

    /** Moves the entity into another level's bookkeeping (the level adds and removes it). */
    public void setLevel(Level level) {
        this.level = level;
    }

    @Override
    public Component m_5446_() {
        // Plain name here; Minecraft also applies team formatting and a hover event showing the
        // entity.
        return m_7755_();
    }

    @Override
    public Component m_7755_() {
        return customName != null ? customName : Component.m_237115_(type.m_20675_());
    }

    @Override
    @Nullable
    public Component m_7770_() {
        return customName;
    }

    @Override
    public boolean m_8077_() {
        return customName != null;
    }

    public enum RemovalReason {
        KILLED, DISCARDED, UNLOADED_TO_CHUNK, UNLOADED_WITH_PLAYER, CHANGED_DIMENSION;

        /** Killed or discarded: the entity is gone for good. */
        public boolean m_146965_() {
            return this == KILLED || this == DISCARDED;
        }
    }
}
