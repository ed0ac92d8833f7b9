/*
 * Teleports a player to another player after a timed sequence of bell sounds. On the server, a
 * right-click builds a distance-sorted list of other players in the same level. Sneaking cycles a
 * stored index into that list. A plain use pays the costs and records a PendingSequence in the
 * static PENDING map, keyed by the caster. A per-player tick handler then works through
 * STAGE_TICKS against the server tick count: bells at both players for the first three stages,
 * then sounds and a move to a searched safe spot near the target. The sequence is dropped on
 * completion, timeout or a missing player.
 */
package net.garravio.ancestralenchants.flames;

import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetActionBarTextPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Teleport item that rings bells three times before moving the caster to the selected player.
 */
@Mod.EventBusSubscriber(modid = "ancestralenchants", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class SilverBellItem extends Item {

    // When each stage plays (relative to the start)
    private static final int[] STAGE_TICKS = new int[] {0, 30, 60, 90};
    // Total max runtime (in ticks) before we cancel
    private static final int MAX_ELAPSED = 100;

    /**
     * One in-flight teleport: the target's UUID, the server tick count when it began, and the
     * index of the next STAGE_TICKS entry to run; stage reaches 4 once the teleport stage has run.
     */
    private static final class PendingSequence {
        final UUID targetId;
        final int startTick;
        int stage = 0; // which stage we are on (0..3)
        PendingSequence(UUID targetId, int startTick) {
            this.targetId = targetId;
            this.startTick = startTick;
        }
    }
    /**
     * Keyed by caster UUID, so each caster has at most one sequence. The use method adds entries,
     * and the tick handler removes them on completion, cancellation or timeout.
     */
    private static final Map<UUID, PendingSequence> PENDING = new HashMap<>();

    public SilverBellItem(Properties p) {
        super(p);
    }

    /** Right-click to start the teleport sequence; shift-right-click cycles targets. */
    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);

        // On the client this returns success and does nothing; everything after it runs on the
        // server, which is why the casts below hold.
        if (level.f_46443_) return InteractionResultHolder.m_19090_(stack);

        ServerLevel serverLevel = (ServerLevel) level;
        ServerPlayer caster = (ServerPlayer) player;

        // The list is built before the sneak check, so an empty list blocks both cycling and
        // teleporting.
        List<ServerPlayer> validTargets = getValidTargets(serverLevel, caster);

        if (validTargets.isEmpty()) {
            sendActionBar(caster, Component.m_237113_("No valid players to teleport to.").m_130940_(ChatFormatting.RED));
            return InteractionResultHolder.m_19100_(stack);
        }

        // Sneaking only changes the selection and returns before the XP, pending and cost steps,
        // so cycling is free.
        if (caster.m_6144_()) {
            int currentIndex = stack.m_41784_().m_128451_("SelectedIndex");
            // A missing index reads as 0, so the first cycle picks index 1. With 3 targets, an
            // index of 2 wraps to 0; with one target it stays 0.
            int newIndex = (currentIndex + 1) % validTargets.size();
            stack.m_41784_().m_128405_("SelectedIndex", newIndex);

            // The names are a snapshot for the tooltip; the teleport below picks by SelectedIndex,
            // not by the stored name.
            String targetNames = validTargets.stream().map(p -> p.m_7755_().getString()).collect(Collectors.joining(", "));
            stack.m_41784_().m_128359_("TargetList", targetNames);
            stack.m_41784_().m_128359_("SelectedPlayer", validTargets.get(newIndex).m_7755_().getString());

            sendActionBar(caster, Component.m_237113_("Selected: " + validTargets.get(newIndex).m_7755_().getString()).m_130940_(ChatFormatting.YELLOW));

            return InteractionResultHolder.m_19090_(stack);
        }
        if (caster.f_36078_ < 1) {
            sendActionBar(caster, Component.m_237113_("Not enough XP levels (Requires 1).").m_130940_(ChatFormatting.RED));
            return InteractionResultHolder.m_19100_(stack);
        }
        // Blocks a second sequence while one is pending, since the 60-tick cooldown set below ends
        // before the 90-tick teleport stage.
        if (PENDING.containsKey(caster.m_20148_())) {
            sendActionBar(caster, Component.m_237113_("Already teleporting...").m_130940_(ChatFormatting.RED));
            return InteractionResultHolder.m_19100_(stack);
        }

        // The index points into a list re-sorted by distance on every use, so it may now mean a
        // different player than the one last shown. An index past the end, after players leave,
        // falls back to 0.
        int selectedIndex = stack.m_41784_().m_128451_("SelectedIndex");
        if (selectedIndex >= validTargets.size()) {
            selectedIndex = 0; // Reset if out of bounds
        }
        ServerPlayer target = validTargets.get(selectedIndex);
        // Costs are paid before the sequence is queued: the one level required above, the
        // cooldown, and one point of damage, whose callback gets the hand if the stack breaks.
        caster.m_6749_(-1);
        caster.m_36335_().m_41524_(this, 60); // 3-second cooldown
        stack.m_41622_(1, caster, p -> p.m_21190_(hand));
        // Index 0 is always the nearest player because the list is sorted by distance, hence the
        // generic message.
        if (selectedIndex == 0) {
            sendActionBar(caster, Component.m_237113_("Teleporting to nearest player. . .").m_130940_(ChatFormatting.AQUA));
        } else {
            sendActionBar(caster, Component.m_237113_("Teleporting to " + target.m_7755_().getString() + ". . .").m_130940_(ChatFormatting.AQUA));
        }
        sendActionBar(target, Component.m_237113_(caster.m_7755_().getString() + " is teleporting to you. . .").m_130940_(ChatFormatting.AQUA));

        // The start is the server tick count, which the tick handler measures elapsed time
        // against.
        PENDING.put(
                caster.m_20148_(),
                new PendingSequence(target.m_20148_(), serverLevel.m_7654_().m_129921_())
        );

        return InteractionResultHolder.m_19090_(stack);
    }

    /** Tick handler: bells at 0/30/60 ticks, teleport at 90. */
    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent e) {
        // Acts once per tick at END, and only for server players with an entry in PENDING.
        if (e.phase != TickEvent.Phase.END) return;
        if (!(e.player instanceof ServerPlayer caster)) return;

        PendingSequence s = PENDING.get(caster.m_20148_());
        if (s == null) return;

        MinecraftServer server = caster.m_20194_();
        if (server == null) {
            PENDING.remove(caster.m_20148_());
            return;
        }

        // Elapsed time follows the server tick count rather than the player's own ticks.
        int elapsed = server.m_129921_() - s.startTick;

        // The timeout is checked before the stage loop, so at elapsed 101 any stage still pending,
        // the teleport included, is dropped.
        if (elapsed > MAX_ELAPSED) {
            PENDING.remove(caster.m_20148_());
            return;
        }

        // A loop, not an if, lets several overdue stages run in one tick: elapsed 65 with stage 1
        // next plays stages 1 and 2 together. The target is looked up afresh on each pass.
        while (s.stage < STAGE_TICKS.length && elapsed >= STAGE_TICKS[s.stage]) {
            ServerPlayer target = server.m_6846_().m_11259_(s.targetId);
            // Cancelling here ends the sequence without returning the level or durability already
            // spent.
            if (target == null || caster.m_213877_() || target.m_213877_()) {
                PENDING.remove(caster.m_20148_());
                return;
            }

            // Stages 0 to 2 (ticks 0, 30 and 60) ring bells at both players; stage 3 (tick 90)
            // moves the caster.
            if (s.stage < 3) {
                playBellAt(caster);
                playBellAt(target);
            } else {
                // FX at both ends before moving caster
                playSoundAt(caster, SoundEvents.f_12521_, SoundSource.PLAYERS, 1.0f, 1.0f);
                playSoundAt(target, SoundEvents.f_12521_, SoundSource.PLAYERS, 1.0f, 1.0f);

                // Move caster if same dimension
                if (caster.m_9236_() == target.m_9236_()) {
                    // The search uses the caster's level, which the check above makes the same as
                    // the target's.
                    Vec3 safe = findSafeSpotNear(caster.m_284548_(), target, 8.0);
                    caster.m_6021_(safe.f_82479_, safe.f_82480_, safe.f_82481_);
                }
            }

            s.stage++;
        }

        // If we completed all stages, clean up
        if (s.stage >= STAGE_TICKS.length) {
            PENDING.remove(caster.m_20148_());
        }
    }

    // Small helper to play the bell sound near a player
    private static void playBellAt(ServerPlayer p) {
        playSoundAt(p, SoundEvents.f_11699_, SoundSource.PLAYERS, 1.0f, 1.0f);
    }

    private static void playSoundAt(ServerPlayer p, SoundEvent sound, SoundSource category, float volume, float pitch) {
        // Plays in each player's own level at that player's coordinates, so the target's bell
        // sounds where the target stands.
        p.m_284548_().m_6263_(null, p.m_20185_(), p.m_20186_(), p.m_20189_(), sound, category, volume, pitch);
    }

    /** Try to find a safe destination near the target; if none is found, fall back to the target's position. */
    private static Vec3 findSafeSpotNear(ServerLevel level, ServerPlayer target, double radius) {
        // Candidates lie on a circle of the given radius around the target's block: 24 random
        // angles, each scanned from 4 above to 4 below, for at most 216 positions, and the first
        // match wins. For example, base x 100, angle 0 and radius 8 give x = 108.
        BlockPos base = target.m_20183_();
        final int tries = 24;

        for (int i = 0; i < tries; i++) {
            double angle = Math.random() * Math.PI * 2;
            int x = Mth.m_14107_(base.m_123341_() + Math.cos(angle) * radius);
            int z = Mth.m_14107_(base.m_123343_() + Math.sin(angle) * radius);

            for (int dy = 4; dy >= -4; dy--) {
                int y = base.m_123342_() + dy;
                BlockPos feet = new BlockPos(x, y, z);
                if (isSafePosition(level, feet)) {
                    // Centres the destination on the block horizontally, with y at the block's
                    // base where the feet go.
                    return new Vec3(x + 0.5, y, z + 0.5);
                }
            }
        }
        // The fallback is the target's exact position, which is not passed through isSafePosition.
        return new Vec3(target.m_20185_(), target.m_20186_(), target.m_20189_());
    }

    private static boolean isSafePosition(ServerLevel level, BlockPos feet) {
        BlockState feetState = level.m_8055_(feet);
        BlockState headState = level.m_8055_(feet.m_7494_());
        BlockState belowState = level.m_8055_(feet.m_7495_());

        // Needs two stacked blocks that pass m_60795_ for room and a block below that fails it to
        // stand on.
        return feetState.m_60795_() && headState.m_60795_() && !belowState.m_60795_();
    }

    @Override
    public boolean m_5812_(ItemStack stack) {
        return true;
    }

    @Override
    public void m_7373_(ItemStack stack, Level world, List<Component> tooltip, TooltipFlag flag) {
        super.m_7373_(stack, world, tooltip, flag);

        // m_41782_ is checked before the tag is read; both lines show values stored by the last
        // sneak-use and can be stale.
        if (stack.m_41782_() && stack.m_41783_().m_128441_("TargetList")) {
            tooltip.add(Component.m_237113_("Available: " + stack.m_41783_().m_128461_("TargetList"))
                    .m_130940_(ChatFormatting.GRAY));
        }

        if (stack.m_41782_() && stack.m_41783_().m_128441_("SelectedPlayer")) {
            tooltip.add(Component.m_237113_("Target: " + stack.m_41783_().m_128461_("SelectedPlayer"))
                    .m_130940_(ChatFormatting.LIGHT_PURPLE));
        }

        tooltip.add(Component.m_237113_("Shift-Right-Click: Cycle Targets")
                .m_130940_(ChatFormatting.DARK_GRAY));
    }

    private static List<ServerPlayer> getValidTargets(ServerLevel level, ServerPlayer caster) {
        // When the dimension type's f_63855_ flag is set, only players at positions passing
        // m_45527_ are kept; otherwise that filter keeps everyone.
        boolean hasSkyAccess = level.m_6042_().f_63855_();
        // Lists only players in the caster's own level and drops the caster by UUID. Sorting by
        // m_20280_ to the caster in ascending order puts the closest at index 0.
        return level.m_6907_().stream()
                .filter(p -> p instanceof ServerPlayer)
                .filter(p -> !p.m_20148_().equals(caster.m_20148_()))
                .filter(p -> !hasSkyAccess || level.m_45527_(p.m_20183_()))
                .sorted(Comparator.comparingDouble(p -> p.m_20280_(caster)))
                .collect(Collectors.toList());
    }

    private static void sendActionBar(ServerPlayer player, Component message) {
        // Sends the packet straight to this one player's connection.
        player.f_8906_.m_9829_(new ClientboundSetActionBarTextPacket(message));
    }
}
