package net.garravio.ancestralenchants;

import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.jetbrains.annotations.Nullable;

@Mod.EventBusSubscriber(bus = Mod.EventBusSubscriber.Bus.FORGE)
public class AbyssalRuneItem extends Item {

    // ── NBT keys (stored on player.getPersistentData()) ───────────────────────
    private static final String TAG_DEATH_DIM     = "ancestralenchants.abyssal_death_dim";
    private static final String TAG_DEATH_X       = "ancestralenchants.abyssal_death_x";
    private static final String TAG_DEATH_Y       = "ancestralenchants.abyssal_death_y";
    private static final String TAG_DEATH_Z       = "ancestralenchants.abyssal_death_z";
    private static final String TAG_HAS_DEATH_LOC = "ancestralenchants.abyssal_has_death_loc";

    private static final double RESPAWN_RADIUS    = 30.0;
    private static final int    MAX_SEARCH_ATTEMPTS = 25;

    // ── Constructor ───────────────────────────────────────────────────────────

    public AbyssalRuneItem(Properties properties) {
        super(properties
                .m_41487_(1)
                .m_41497_(Rarity.RARE)
                .m_41503_(40));
    }

    // ═════════════════════════════════════════════════════════════════════════
    //  Event handlers (static – registered on the Forge bus)
    // ═════════════════════════════════════════════════════════════════════════

    @SubscribeEvent
    public static void onLivingDeath(LivingDeathEvent event) {
        if (event.getEntity() instanceof Player player) {
            if (player.m_9236_().m_5776_()) {
                return;
            }
            ItemStack offhand = player.m_21206_();
            if (!(offhand.m_41720_() instanceof AbyssalRuneItem)) {
                return;
            }
            // A rune whose counter already equals its limit records nothing, so a used-up rune no
            // longer anchors a respawn.
            if (offhand.m_41773_() >= offhand.m_41776_()) {
                return;
            }

            // Remember where the player died so the respawn handler can return them there
            CompoundTag data = player.getPersistentData();
            // The dimension is stored as its id string so that the respawn handler can resolve it
            // back to a level, possibly after the player has changed dimension.
            data.m_128359_(TAG_DEATH_DIM, player.m_9236_().m_46472_().m_135782_().toString());
            data.m_128347_(TAG_DEATH_X, player.m_20185_());
            data.m_128347_(TAG_DEATH_Y, player.m_20186_());
            data.m_128347_(TAG_DEATH_Z, player.m_20189_());
            data.m_128379_(TAG_HAS_DEATH_LOC, true);

            // The position is written before the rune is charged, so the location is kept even if
            // this call removes the offhand stack.
            offhand.m_41622_(1, player, owner -> owner.m_21190_(InteractionHand.OFF_HAND));
        }
    }

    @SubscribeEvent
    public static void onPlayerClone(PlayerEvent.Clone event) {
        // Only deaths create a fresh player entity that needs the stored location copied over;
        // other clones keep nothing here.
        if (!event.isWasDeath()) {
            return;
        }
        // Carry the stored death location over to the respawned player entity
        CompoundTag oldData = event.getOriginal().getPersistentData();
        CompoundTag newData = event.getEntity().getPersistentData();
        // Keys are copied only when the flag is set, so a stale location without the flag never
        // reaches the new entity.
        if (oldData.m_128471_(TAG_HAS_DEATH_LOC)) {
            newData.m_128379_(TAG_HAS_DEATH_LOC, true);
            newData.m_128359_(TAG_DEATH_DIM, oldData.m_128461_(TAG_DEATH_DIM));
            newData.m_128347_(TAG_DEATH_X, oldData.m_128459_(TAG_DEATH_X));
            newData.m_128347_(TAG_DEATH_Y, oldData.m_128459_(TAG_DEATH_Y));
            newData.m_128347_(TAG_DEATH_Z, oldData.m_128459_(TAG_DEATH_Z));
        }
    }

    @SubscribeEvent
    public static void onPlayerRespawn(PlayerEvent.PlayerRespawnEvent event) {
        // Leaving the End through the exit portal counts as a respawn but is not a death, so it is
        // ignored.
        if (event.isEndConquered()) {
            return;
        }
        if (event.getEntity() instanceof ServerPlayer player) {
            CompoundTag data = player.getPersistentData();
            if (!data.m_128471_(TAG_HAS_DEATH_LOC)) {
                return;
            }
            // The flag is cleared before any lookup that can fail, so one death gives at most one
            // relocation, even when the dimension is gone.
            data.m_128379_(TAG_HAS_DEATH_LOC, false);

            String dimId = data.m_128461_(TAG_DEATH_DIM);
            ResourceLocation dimLoc = ResourceLocation.m_135820_(dimId);
            // A malformed id string yields null here and the player keeps the normal respawn
            // point.
            if (dimLoc == null) {
                return;
            }
            ResourceKey<Level> dimKey = ResourceKey.m_135785_(Registries.f_256858_, dimLoc);
            ServerLevel targetLevel = player.m_20194_().m_129880_(dimKey);
            // The saved dimension may no longer be loaded or exist; in that case the normal
            // respawn point is kept.
            if (targetLevel == null) {
                return;
            }

            double deathX = data.m_128459_(TAG_DEATH_X);
            double deathY = data.m_128459_(TAG_DEATH_Y);
            double deathZ = data.m_128459_(TAG_DEATH_Z);

            // Fall back to the exact death position if no safe spot was found nearby
            BlockPos safePos = findSafeLocation(targetLevel, deathX, deathY, deathZ);
            // The exact death spot is used only as a last resort and may itself be unsafe, for
            // example in the void or inside a wall.
            if (safePos == null) {
                safePos = BlockPos.m_274561_(deathX, deathY, deathZ);
            }

            // Adding 0.5 centres the player on the block in X and Z. Y stays the block's base so
            // the feet rest on the floor found by the search.
            double destX = safePos.m_123341_() + 0.5;
            double destY = safePos.m_123342_();
            double destZ = safePos.m_123343_() + 0.5;

            player.m_8999_(targetLevel, destX, destY, destZ, player.m_146908_(), player.m_146909_());

            // Spawn a burst of particles at the destination
            targetLevel.m_8767_(
                    ParticleTypes.f_123789_,
                    destX, destY + 1.0, destZ,
                    30, 0.5, 1.0, 0.5, 0.1
            );
            // A null player argument means the sound is not excluded for anyone, so the respawning
            // player hears it too.
            targetLevel.m_6263_(null, destX, destY, destZ,
                    SoundEvents.f_11852_, SoundSource.PLAYERS, 1.0f, 0.8f);

            player.m_213846_(
                    Component.m_237113_("The Abyssal Rune anchors your soul — you awaken near your fall.")
                            .m_130940_(ChatFormatting.DARK_PURPLE)
            );
        }
    }

    // ── Safe-location search ───────────────────────────────────────────────────

    /**
     * Attempts to find a 2-block-high air pocket with non-air ground within {@link #RESPAWN_RADIUS}
     * blocks of {@code (originX, originY, originZ)}.
     *
     * <p>Randomly samples up to {@link #MAX_SEARCH_ATTEMPTS} positions. For each X/Z sample it
     * checks heights alternately above and below the origin Y (up to 15 blocks each way).
     *
     * @return the first safe {@link BlockPos} found, or {@code null} if none was found.
     */
    private static BlockPos findSafeLocation(ServerLevel level, double originX, double originY, double originZ) {
        // The helper runs on the server thread, so ThreadLocalRandom needs no shared state.
        ThreadLocalRandom rng = ThreadLocalRandom.current();
        int minY = level.m_141937_();
        int maxY = level.m_151558_();

        for (int attempt = 0; attempt < MAX_SEARCH_ATTEMPTS; attempt++) {
            // Pick a random angle and distance within RESPAWN_RADIUS
            double angle = rng.nextDouble(0, Math.PI * 2);
            // The distance is drawn from 5 to 30, so a found spot is never closer than 5 blocks to
            // the death point. This keeps the player off the spot where they died.
            double dist  = rng.nextDouble(5, RESPAWN_RADIUS);
            // The int cast truncates toward zero, not down. For example, -3.7 becomes -3, which is
            // one block east of the floored value for negative coordinates.
            int tx = (int) (originX + Math.cos(angle) * dist);
            int tz = (int) (originZ + Math.sin(angle) * dist);

            // Start search from death Y, clamped to world bounds
            int startY = (int) originY;
            // The start height is clamped into the world. With minY -64 and maxY 320, a death at y
            // -70 starts at -63, and one at y 400 starts at 317.
            if (startY < minY) startY = minY + 1;
            if (startY > maxY - 2) startY = maxY - 3;

            // Scan up and down from death Y
            for (int dy = 0; dy <= 15; dy++) {
                // Try upward first
                int upY = startY + dy;
                // The bound upY < maxY - 1 keeps the head block, one above, inside the build
                // height.
                if (upY >= minY && upY < maxY - 1 && isSafePosition(level, tx, upY, tz)) {
                    return new BlockPos(tx, upY, tz);
                }
                // Try downward
                int downY = startY - dy;
                // Upward and downward probes alternate per step, so the closest free height on
                // either side wins. Up is tried first when both are equally near.
                if (downY >= minY && downY < maxY - 1 && isSafePosition(level, tx, downY, tz)) {
                    return new BlockPos(tx, downY, tz);
                }
            }
        }
        // With 25 columns of 31 heights each, at most 775 positions are probed, which bounds the
        // cost of a respawn.
        return null;
    }

    /**
     * A position is safe when:
     * <ul>
     *   <li>The feet block and the head block are both air.</li>
     *   <li>The block beneath the feet is not air.</li>
     *   <li>Neither the feet nor the head position holds a fluid.</li>
     * </ul>
     */
    private static boolean isSafePosition(ServerLevel level, int x, int y, int z) {
        BlockPos feet  = new BlockPos(x, y, z);
        BlockPos head  = feet.m_7494_();
        BlockPos floor = feet.m_7495_();

        BlockState feetState  = level.m_8055_(feet);
        BlockState headState  = level.m_8055_(head);
        BlockState floorState = level.m_8055_(floor);

        // Feet and head must be open (player hitbox is 1.8 tall)
        if (!feetState.m_60795_()) return false;
        // Requiring two open blocks fits a standing player, who is 1.8 blocks tall.
        if (!headState.m_60795_()) return false;

        // Block below must not be air
        if (floorState.m_60795_()) return false;

        // Avoid spawning inside water or lava
        if (!feetState.m_60819_().m_76178_()) return false;
        // The fluid checks are separate from the air checks because a block can hold a fluid while
        // the air test alone would not exclude it.
        if (!headState.m_60819_().m_76178_()) return false;

        return true;
    }

    // ═════════════════════════════════════════════════════════════════════════
    //  Tooltip
    // ═════════════════════════════════════════════════════════════════════════

    @Override
    public void m_7373_(ItemStack stack,
                        @Nullable Level level,
                        List<Component> tooltip,
                        TooltipFlag flag) {
        tooltip.add(Component.m_237113_("An ancient stone etched with runes of the abyss, pulsing with")
                .m_130944_(ChatFormatting.DARK_AQUA, ChatFormatting.ITALIC));
        tooltip.add(Component.m_237113_("a power that refuses to let go of the living.")
                .m_130944_(ChatFormatting.DARK_AQUA, ChatFormatting.ITALIC));
        tooltip.add(Component.m_237113_(""));
        tooltip.add(Component.m_237113_("o While in offhand, death spawns you within 30 blocks")
                .m_130940_(ChatFormatting.LIGHT_PURPLE));
        tooltip.add(Component.m_237113_("  of where you fell")
                .m_130940_(ChatFormatting.LIGHT_PURPLE));
        tooltip.add(Component.m_237113_("o Consumes 1 durability per death-respawn")
                .m_130940_(ChatFormatting.GRAY));
        tooltip.add(Component.m_237113_(""));
        // This shows the remaining uses. For example, a limit of 40 with 3 used shows 37/40.
        tooltip.add(Component.m_237113_("Durability: " + (stack.m_41776_() - stack.m_41773_()) + "/" + stack.m_41776_())
                .m_130940_(ChatFormatting.GOLD));
        // The super call runs last so that the rune's own lines appear above any lines the base
        // class appends.
        super.m_7373_(stack, level, tooltip, flag);
    }
}
