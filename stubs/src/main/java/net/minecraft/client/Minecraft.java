// Stand-in for Minecraft 1.20.1 (net.minecraft): only the members this mod uses.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.List;
import javax.annotation.Nullable;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.sounds.MusicManager;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.client.event.RenderPlayerEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

/** The client: no window or world of its own here; it holds the open screen and the sound managers. */
public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();
    @Nullable
    public ClientLevel f_91073_;
    @Nullable
    public LocalPlayer f_91074_;
    @Nullable
    public Screen screen;
    private final SoundManager soundManager = new SoundManager();
    private final MusicManager musicManager = new MusicManager();
    /** The integrated server's level this client shows (single-player). */
    @Nullable
    private Level serverLevel;

    public static Minecraft m_91087_() {
        return INSTANCE;
    }

    /** Opens a screen in a window of the game's default GUI size (427 by 240). */
    public void setScreen(@Nullable Screen screen) {
        this.screen = screen;
        if (screen != null) {
            screen.init(427, 240);
        }
    }

    public boolean m_91104_() {
        return false;
    }

    public SoundManager m_91106_() {
        return soundManager;
    }

    public MusicManager m_91397_() {
        return musicManager;
    }

    /** Single-player join: a client copy of the player's level and a local player with its UUID and place. */
    public LocalPlayer joinIntegratedServer(Player serverPlayer) {
        serverLevel = serverPlayer.m_9236_();
        f_91073_ = new ClientLevel(serverLevel.m_46472_());
        f_91073_.setGameTime(serverLevel.m_46467_());
        f_91074_ = new LocalPlayer(f_91073_);
        f_91074_.setUUID(serverPlayer.m_20148_());
        f_91074_.m_6034_(serverPlayer.m_20185_(), serverPlayer.m_20186_(), serverPlayer.m_20189_());
        return f_91074_;
    }

    /** Leaves the world: no level or player, nothing playing. */
    public void disconnect() {
        serverLevel = null;
        f_91073_ = null;
        f_91074_ = null;
        soundManager.playing.clear();
        musicManager.m_120186_();
    }

    /** One client tick: the level's time as the server sent it, then ClientTickEvent START and END. */
    public void tick() {
        if (f_91073_ != null && serverLevel != null) {
            f_91073_.setGameTime(serverLevel.m_46467_());
        }
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
    }

    /**
     * One frame: the level's render stages, the given players' models (RenderPlayerEvent.Pre may skip
     * one), then the GUI (RenderGuiEvent). Gives the players drawn.
     */
    public List<Player> renderFrame(List<? extends Player> players) {
        for (RenderLevelStageEvent.Stage stage : RenderLevelStageEvent.Stage.values()) {
            MinecraftForge.EVENT_BUS.post(new RenderLevelStageEvent(stage));
        }
        List<Player> drawn = new ArrayList<>();
        for (Player player : players) {
            if (!MinecraftForge.EVENT_BUS.post(new RenderPlayerEvent.Pre(player))) {
                drawn.add(player);
            }
        }
        MinecraftForge.EVENT_BUS.post(new RenderGuiEvent(new GuiGraphics(427, 240)));
        return drawn;
    }
}
