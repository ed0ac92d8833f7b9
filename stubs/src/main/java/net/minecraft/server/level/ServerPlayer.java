// Stand-in for Minecraft 1.20.1 (net.minecraft): only the members this mod uses.
package net.minecraft.server.level;

import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;

public class ServerPlayer extends Player {
    public ServerGamePacketListenerImpl f_8906_ = new ServerGamePacketListenerImpl();
    public final MinecraftServer f_8924_;
    @Nullable
    private BlockPos respawnPosition;
    private float respawnAngle;
    private ResourceKey<Level> respawnDimension = Level.f_46428_;
    private boolean respawnForced;
    private boolean creative;

    public ServerPlayer(Level level) {
        super(level);
        this.f_8924_ = level.m_7654_();
    }

    public ServerLevel m_284548_() {
        return (ServerLevel) level;
    }

    @Nullable
    public BlockPos m_8961_() {
        return respawnPosition;
    }

    public float m_8962_() {
        return respawnAngle;
    }

    public ResourceKey<Level> m_8963_() {
        return respawnDimension;
    }

    public boolean m_8964_() {
        return respawnForced;
    }

    public void setRespawnPosition(ResourceKey<Level> dimension, @Nullable BlockPos pos, float angle, boolean forced) {
        this.respawnDimension = dimension;
        this.respawnPosition = pos;
        this.respawnAngle = angle;
        this.respawnForced = forced;
    }

    /** Moves the player, into another level when it differs (posting PlayerChangedDimensionEvent). */
    public void m_8999_(ServerLevel target, double x, double y, double z, float yRot, float xRot) {
        ServerLevel from = m_284548_();
        if (target != from) {
            m_142687_(RemovalReason.CHANGED_DIMENSION);
            unsetRemoved();
            m_7678_(x, y, z, yRot, xRot);
            target.m_7967_(this);
            MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerChangedDimensionEvent(this, from.m_46472_(), target.m_46472_()));
        } else {
            m_7678_(x, y, z, yRot, xRot);
        }
    }

    @Override
    public void m_6021_(double x, double y, double z) {
        m_6034_(x, y, z);
    }

    @Override
    public boolean m_7500_() {
        return creative;
    }

    public void setCreative(boolean creative) {
        this.creative = creative;
        m_150110_().f_35937_ = creative;
    }
}
