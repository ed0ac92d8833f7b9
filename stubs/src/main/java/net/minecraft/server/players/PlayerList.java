// Stand-in for Minecraft 1.20.1 (net.minecraft): only the members this mod uses.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;

public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();

    public PlayerList(MinecraftServer server) {
        this.server = server;
    }

    @Nullable
    public ServerPlayer m_11259_(UUID id) {
        for (ServerPlayer player : players) {
            if (player.m_20148_().equals(id)) {
                return player;
            }
        }
        return null;
    }

    public List<ServerPlayer> m_11314_() {
        return players;
    }

    /** A player logs in: into the overworld at its spawn point, then PlayerLoggedInEvent. */
    public ServerPlayer placeNewPlayer(UUID id) {
        ServerLevel overworld = server.m_129783_();
        ServerPlayer player = new ServerPlayer(overworld);
        player.setUUID(id);
        BlockPos spawn = overworld.m_220360_();
        player.m_6034_(spawn.m_123341_() + 0.5D, spawn.m_123342_(), spawn.m_123343_() + 0.5D);
        players.add(player);
        overworld.m_7967_(player);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        return player;
    }

    /**
     * A player leaves and logs in again: the saved player (inventory, experience, Forge data,
     * position) is loaded into a new object in the overworld, then PlayerLoggedInEvent.
     */
    public ServerPlayer reconnect(ServerPlayer old) {
        old.m_142687_(ServerPlayer.RemovalReason.UNLOADED_WITH_PLAYER);
        players.remove(old);
        ServerPlayer fresh = new ServerPlayer(server.m_129783_());
        fresh.setUUID(old.m_20148_());
        fresh.copyFrom(old);
        fresh.loadPersistentData(old.getPersistentData());
        fresh.m_6034_(old.m_20185_(), old.m_20186_(), old.m_20189_());
        players.add(fresh);
        server.m_129783_().m_7967_(fresh);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(fresh));
        return fresh;
    }

    /**
     * The respawn screen's button (or the End's exit): a new player object takes the old one's place,
     * Clone carries what the mod copies, then PlayerRespawnEvent.
     */
    public ServerPlayer respawn(ServerPlayer old, boolean endConquered) {
        old.m_142687_(ServerPlayer.RemovalReason.DISCARDED);
        ServerLevel level = server.m_129880_(old.m_8963_());
        BlockPos pos = old.m_8961_();
        if (level == null || pos == null || Player.m_36130_(level, pos, old.m_8962_(), old.m_8964_(), endConquered).isEmpty()) {
            level = server.m_129783_();
            pos = level.m_220360_();
        }
        ServerPlayer fresh = new ServerPlayer(level);
        fresh.setUUID(old.m_20148_());
        fresh.setRespawnPosition(old.m_8963_(), old.m_8961_(), old.m_8962_(), old.m_8964_());
        // A death respawn carries nothing else here; Minecraft also keeps the ender chest and,
        // under keepInventory, the inventory.
        if (endConquered) {
            fresh.copyFrom(old);
        }
        fresh.getPersistentData().m_128365_(Player.PERSISTED_NBT_TAG, old.getPersistentData().m_128469_(Player.PERSISTED_NBT_TAG).copy());
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.Clone(fresh, old, !endConquered));
        fresh.m_6034_(pos.m_123341_() + 0.5D, pos.m_123342_(), pos.m_123343_() + 0.5D);
        players.set(players.indexOf(old), fresh);
        level.m_7967_(fresh);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(fresh, endConquered));
        return fresh;
    }
}
