/*
 * Implements an item that binds itself to a large structure found in the holder's dimension,
 * carries the player there on use, and later sends them back to where they stood before emptying
 * the stack. All per-rune state lives in string-keyed NBT entries on the stack. PENDING_SEARCHES,
 * a static map keyed by player UUID, holds queued searches shared by the use handler, the
 * inventory tick, the crafting hook and the static onPlayerTick listener. In the dimension chosen
 * by usesAsyncSearch, a PendingSearch is queued and onPlayerTick tests one shuffled candidate
 * every 100 player ticks through tryBindStructure; elsewhere attemptImmediateAttunement tests up
 * to 40 candidates in one call. A bound rune must travel once to become primed with a return pose
 * and depletion tick, after which ticking, the m_5929_ hook or dropping it returns the player.
 */
package net.garravio.ancestralenchants;

import com.mojang.datafixers.util.Pair;
import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.Registry;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;

/**
 * Registered on the Forge event bus so the static onPlayerTick listener runs for player ticks; the
 * nested ClientEvents class registers separately for the client side only.
 */
@Mod.EventBusSubscriber(bus = Mod.EventBusSubscriber.Bus.FORGE)
public class PortalRuneItem extends Item {
    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Shared by all players; every candidate list is shuffled with it so each search visits
     * structure types in a new order.
     */
    private static final Random RANDOM = new Random();

    /**
     * A rune counts as bound only when TAG_INITIALIZED is true and both the structure and
     * dimension IDs are present; the same three-part test is repeated in the use handler, the
     * inventory tick, onPlayerTick and ensureInitialized.
     */
    private static final String TAG_STRUCTURE_ID = "portal_rune_structure_id";
    private static final String TAG_DIMENSION_ID = "portal_rune_dimension_id";
    private static final String TAG_INITIALIZED = "portal_rune_initialized";
    /**
     * Next game tick at which a waiting or cancelled notice may show again; removing it lets the
     * next notice show at once, because a missing entry is read as tick 0.
     */
    private static final String TAG_WAITING_MESSAGE_TICK = "portal_rune_waiting_message_tick";
    /**
     * Game tick when the current attunement window began; TAG_ATTUNE_CANCELLED is set once more
     * than ATTUNE_TIMEOUT_TICKS pass without a binding, and clearAttunementState removes both
     * together.
     */
    private static final String TAG_ATTUNE_START_TICK = "portal_rune_attune_start_tick";
    private static final String TAG_ATTUNE_CANCELLED = "portal_rune_attune_cancelled";
    /**
     * String list of dimension|structure|x,y,z entries for each destination this rune has bound
     * to; nothing here removes entries, so a rune never rebinds to the exact same located
     * position.
     */
    private static final String TAG_USED_DESTINATIONS = "portal_rune_used_destinations";
    
    /**
     * Primed state, set only by a successful trip: the return pose plus the game tick at which the
     * rune returns the player and is emptied.
     */
    private static final String TAG_IS_PRIMED = "portal_rune_is_primed";
    private static final String TAG_RETURN_DIM = "portal_rune_return_dim";
    private static final String TAG_RETURN_X = "portal_rune_return_x";
    private static final String TAG_RETURN_Y = "portal_rune_return_y";
    private static final String TAG_RETURN_Z = "portal_rune_return_z";
    private static final String TAG_RETURN_YAW = "portal_rune_return_yaw";
    private static final String TAG_RETURN_PITCH = "portal_rune_return_pitch";
    private static final String TAG_DEPLETION_GAME_TIME = "portal_rune_depletion_game_time";
    private static final String TAG_WARNED_LOW_TIME = "portal_rune_warned_low_time";

    /**
     * Levels charged for both a reroll and a refuel of a primed rune, unless m_7500_ reports true
     * for the player.
     */
    private static final int REROLL_XP_COST = 2;
    private static final int USE_COOLDOWN_TICKS = 20;
    private static final int SEARCH_RADIUS_CHUNKS = 120;
    private static final int WAITING_MESSAGE_INTERVAL_TICKS = 40;
    /**
     * Ticks an unbound rune may spend trying to attune before it is cancelled; 200 ticks spans two
     * SEARCH_THROTTLE_TICKS intervals.
     */
    private static final int ATTUNE_TIMEOUT_TICKS = 200;
    private static final int TELEPORT_COOLDOWN_TICKS = 200;
    /**
     * Converted to ticks as 180 * 20 = 3600 when the depletion tick is set; the warning fires once
     * 60 * 20 = 1200 ticks or fewer remain.
     */
    private static final int TIMER_DURATION_SECONDS = 180; 
    private static final int MAX_ITEM_DURABILITY = 180; 
    private static final int WARNING_THRESHOLD_SECONDS = 60; 
    /**
     * A located structure counts as large when any single axis of its bounding box spans at least
     * this many blocks, measured as max minus min.
     */
    private static final int MIN_BIG_STRUCTURE_SPAN = 32;
    /**
     * Wall-clock limit on one PendingSearch batch, measured from its construction, after which
     * onPlayerTick swaps in a freshly shuffled list.
     */
    private static final long SEARCH_TIMEOUT_MS = 10000L;
    private static final int STRUCTURES_PER_TICK = 0;
    private static final int MAX_STRUCTURE_ATTEMPTS = 40;
    /**
     * onPlayerTick and the inventory tick both act only on ticks divisible by this, so a queued
     * search tests at most one candidate per player every 100 ticks.
     */
    private static final int SEARCH_THROTTLE_TICKS = 100;

    /**
     * At most one queued search per player UUID; entries are removed on a binding, on attunement
     * timeout or failure, when a rebuilt list is empty, when the rune is missing, or when it is
     * already bound.
     */
    private static final Map<UUID, PendingSearch> PENDING_SEARCHES = new HashMap<>();

    /**
     * One queued search: a shuffled candidate list walked by index, plus what the eventual binding
     * needs (hand, reroll flag, excluded structure ID). A null hand means the search came from
     * ensureInitialized, and the rune is looked up in the inventory each time.
     */
    private static class PendingSearch {
        private final UUID playerId;
        @Nullable private final InteractionHand hand;
        private final List<ResourceKey<Structure>> structures;
        private final long startMillis;
        private final boolean isReroll;
        @Nullable private final String excludedStructureId;
        /**
         * index and attempts advance together once per tested candidate, so with the 40-attempt
         * cap a list of 120 keys is abandoned after its first 40.
         */
        private int index = 0;
        private int attempts = 0;
        private int lastSearchTick = 0;

        private PendingSearch(UUID playerId, @Nullable InteractionHand hand, List<ResourceKey<Structure>> structures, boolean isReroll, @Nullable String excludedStructureId) {
            this.playerId = playerId;
            this.hand = hand;
            this.structures = structures;
            this.isReroll = isReroll;
            this.excludedStructureId = excludedStructureId;
            this.startMillis = System.currentTimeMillis();
        }

        private boolean timedOut() {
            return System.currentTimeMillis() - startMillis >= SEARCH_TIMEOUT_MS;
        }

        /**
         * True when the list is used up or MAX_STRUCTURE_ATTEMPTS candidates were tested;
         * onPlayerTick then rebuilds the list rather than stopping.
         */
        private boolean exhausted() {
            return this.index >= this.structures.size() || this.attempts >= MAX_STRUCTURE_ATTEMPTS;
        }
    }

    public PortalRuneItem(Properties properties) {
        super(properties.m_41487_(1).m_41497_(Rarity.EPIC));
    }

    @Override
    public boolean m_5812_(ItemStack stack) { 
        CompoundTag tag = stack.m_41783_();
        return tag != null && tag.m_128441_(TAG_STRUCTURE_ID) && tag.m_128441_(TAG_DIMENSION_ID);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);

        if (level.f_46443_) {
            return InteractionResultHolder.m_19092_(stack, true);
        }

        if (level instanceof ServerLevel serverLevel) {
            // An active cooldown on this item blocks every path, the refuel included.
            if (player.m_36335_().m_41519_(this)) {
                return InteractionResultHolder.m_19100_(stack);
            }

            CompoundTag tag = stack.m_41784_();
            // Refuel counts the new depletion tick from now rather than adding to the old one:
            // with 50 ticks left, paying sets the rune to 3600 ticks left, not 3650.
            if (tag.m_128471_(TAG_IS_PRIMED)) {
                // XP is checked before it is taken, so a player below 2 levels is never charged;
                // players for whom m_7500_ is true skip both the check and the cost.
                if (player.f_36078_ < REROLL_XP_COST && !player.m_7500_()) {
                    player.m_5661_(Component.m_237113_("Not enough XP to refuel the rune!").m_130940_(ChatFormatting.RED), true);
                    return InteractionResultHolder.m_19100_(stack);
                }
                if (!player.m_7500_()) {
                    player.m_6749_(-REROLL_XP_COST);
                }

                tag.m_128356_(TAG_DEPLETION_GAME_TIME, serverLevel.m_46467_() + (TIMER_DURATION_SECONDS * 20L));
                // Clearing the warned flag lets the one-minute warning fire again for the new
                // period.
                tag.m_128379_(TAG_WARNED_LOW_TIME, false);

                serverLevel.m_5594_(null, player.m_20183_(), SoundEvents.f_11739_, SoundSource.PLAYERS, 0.7f, 1.5f);
                serverLevel.m_8767_(ParticleTypes.f_123810_, 
                    player.m_20185_(), player.m_20186_() + 1.0, player.m_20189_(), 
                    30, 0.3, 0.5, 0.3, 0.05);

                player.m_36335_().m_41524_(this, TELEPORT_COOLDOWN_TICKS);
                return InteractionResultHolder.m_19090_(stack);
            }

            // Any single missing piece reopens attunement, so a rune with a structure ID but no
            // dimension ID is treated as unbound.
            boolean needsInit = !tag.m_128471_(TAG_INITIALIZED)
                    || !tag.m_128441_(TAG_STRUCTURE_ID)
                    || !tag.m_128441_(TAG_DIMENSION_ID);

            if (needsInit) {
                // A cancelled rune would otherwise stay cancelled; using it wipes the old binding
                // and attunement entries so a fresh window can start.
                if (tag.m_128471_(TAG_ATTUNE_CANCELLED)) {
                    resetAttunementCycle(tag);
                }

                // Restarting the start tick gives the new search its full ATTUNE_TIMEOUT_TICKS
                // before the inventory tick cancels it.
                tag.m_128356_(TAG_ATTUNE_START_TICK, serverLevel.m_46467_());

                if (usesAsyncSearch(serverLevel)) {
                    // Only one queued search per player is allowed, even across several runes.
                    if (PENDING_SEARCHES.containsKey(player.m_20148_())) {
                        player.m_5661_(Component.m_237113_("The rune is already searching...").m_130940_(ChatFormatting.GRAY), true);
                        return InteractionResultHolder.m_19100_(stack);
                    }

                    List<ResourceKey<Structure>> keys = buildBiomeFilteredStructures(serverLevel);
                    if (keys.isEmpty()) {
                        player.m_5661_(Component.m_237113_("The rune failed to find any structures.").m_130940_(ChatFormatting.RED), true);
                        return InteractionResultHolder.m_19100_(stack);
                    }
                    Collections.shuffle(keys, RANDOM);
                    PendingSearch search = new PendingSearch(player.m_20148_(), hand, keys, false, null);
                    PENDING_SEARCHES.put(player.m_20148_(), search);

                    player.m_5661_(Component.m_237113_("The rune begins searching for a structure...").m_130940_(ChatFormatting.DARK_PURPLE), true);
                    player.m_36335_().m_41524_(this, USE_COOLDOWN_TICKS);
                    return InteractionResultHolder.m_19090_(stack);
                } else if (player instanceof ServerPlayer serverPlayer) {
                    // A stale queued entry for this player is dropped so it does not keep running
                    // alongside the synchronous attempt.
                    PENDING_SEARCHES.remove(player.m_20148_());

                    if (attemptImmediateAttunement(serverLevel, serverPlayer, stack, false, null, true)) {
                        player.m_36335_().m_41524_(this, USE_COOLDOWN_TICKS);
                        return InteractionResultHolder.m_19090_(stack);
                    }
                    return InteractionResultHolder.m_19100_(stack);
                }
                return InteractionResultHolder.m_19100_(stack);
            }

            // Rerolling is reachable only for a bound, unprimed rune, since the primed and unbound
            // cases returned above.
            if (player.m_6144_()) {
                return rerollStructure(serverLevel, player, stack, tag, hand);
            }

            // Travel is refused while this player has any queued search, even one started for a
            // different rune.
            if (PENDING_SEARCHES.containsKey(player.m_20148_())) {
                player.m_5661_(Component.m_237113_("The rune is still searching...").m_130940_(ChatFormatting.GRAY), true);
                return InteractionResultHolder.m_19100_(stack);
            }

            return teleportToBoundStructure(serverLevel, player, stack, tag);
        }

        return InteractionResultHolder.m_19100_(stack);
    }

    /**
     * Charges 2 levels up front, wipes the binding and attunement entries, then starts a new
     * search that excludes the previous structure ID, so the new binding must be a different
     * structure type and not merely another instance of the same one.
     */
    private InteractionResultHolder<ItemStack> rerollStructure(ServerLevel level, Player player, ItemStack stack, CompoundTag tag, InteractionHand hand) {
        if (!player.m_7500_() && player.f_36078_ < REROLL_XP_COST) {
            player.m_5661_(Component.m_237113_("You need 2 XP levels to repool this rune.").m_130940_(ChatFormatting.RED), true);
            return InteractionResultHolder.m_19100_(stack);
        }
        // This guard applies only in the queued-search dimension; elsewhere any stale entry is
        // removed below instead.
        if (usesAsyncSearch(level) && PENDING_SEARCHES.containsKey(player.m_20148_())) {
            player.m_5661_(Component.m_237113_("The rune is already searching...").m_130940_(ChatFormatting.GRAY), true);
            return InteractionResultHolder.m_19100_(stack);
        }

        // Read before the tags are removed so it can be passed on as the excluded structure ID.
        String previousStructure = tag.m_128461_(TAG_STRUCTURE_ID);
        if (!player.m_7500_()) {
            player.m_6749_(-REROLL_XP_COST);
        }
        tag.m_128473_(TAG_STRUCTURE_ID);
        tag.m_128473_(TAG_DIMENSION_ID);
        tag.m_128379_(TAG_INITIALIZED, false);
        tag.m_128473_(TAG_WAITING_MESSAGE_TICK);
        clearAttunementState(tag);
        // Written after clearAttunementState, which would otherwise remove it, giving the reroll
        // its own 200-tick window.
        tag.m_128356_(TAG_ATTUNE_START_TICK, level.m_46467_());

        if (usesAsyncSearch(level)) {
            List<ResourceKey<Structure>> keys = buildBiomeFilteredStructures(level);
            if (keys.isEmpty()) {
                player.m_5661_(Component.m_237113_("No valid new structure could be found.").m_130940_(ChatFormatting.RED), true);
                return InteractionResultHolder.m_19100_(stack);
            }
            Collections.shuffle(keys, RANDOM);
            PendingSearch search = new PendingSearch(player.m_20148_(), hand, keys, true, previousStructure);
            PENDING_SEARCHES.put(player.m_20148_(), search);
            player.m_5661_(Component.m_237113_("The rune begins searching for a new structure...").m_130940_(ChatFormatting.DARK_PURPLE), true);
            player.m_36335_().m_41524_(this, USE_COOLDOWN_TICKS);
            return InteractionResultHolder.m_19090_(stack);
        } else if (player instanceof ServerPlayer serverPlayer) {
            PENDING_SEARCHES.remove(player.m_20148_());

            if (attemptImmediateAttunement(level, serverPlayer, stack, true, previousStructure, true)) {
                player.m_36335_().m_41524_(this, USE_COOLDOWN_TICKS);
                return InteractionResultHolder.m_19090_(stack);
            }
            return InteractionResultHolder.m_19100_(stack);
        }
        return InteractionResultHolder.m_19100_(stack);
    }

    /**
     * Resolves the stored dimension and structure IDs, finds the nearest instance of that
     * structure within 120 chunks of the player's current coordinates and lands the player in a
     * checked column above it. The return pose and depletion tick are written before the move,
     * from the departure level's key and the player's position and rotation at that moment.
     */
    private InteractionResultHolder<ItemStack> teleportToBoundStructure(ServerLevel currentLevel, Player player, ItemStack stack, CompoundTag tag) {
        if (player instanceof ServerPlayer serverPlayer) {
            String structureIdString = tag.m_128461_(TAG_STRUCTURE_ID);
            String dimensionIdString = tag.m_128461_(TAG_DIMENSION_ID);

            // The stored dimension ID was written from a level key at bind time and is parsed back
            // into a key here.
            ResourceKey<Level> dimensionKey = ResourceKey.m_135785_(Registries.f_256858_,
                    new ResourceLocation(dimensionIdString));
            ServerLevel targetLevel = currentLevel.m_7654_().m_129880_(dimensionKey);

            // A dimension ID that does not resolve on this server stops the trip without changing
            // the rune's state.
            if (targetLevel == null) {
                player.m_5661_(Component.m_237113_("That dimension is unavailable.").m_130940_(ChatFormatting.RED), true);
                return InteractionResultHolder.m_19100_(stack);
            }

            ResourceKey<Structure> structureKey = ResourceKey.m_135785_(Registries.f_256944_,
                    new ResourceLocation(structureIdString));

            Registry<Structure> structureRegistry = targetLevel.m_9598_().m_175515_(Registries.f_256944_);
            Optional<Holder.Reference<Structure>> structureHolderOpt = structureRegistry.m_203636_(structureKey);
            if (structureHolderOpt.isEmpty()) {
                player.m_5661_(Component.m_237113_("The bound structure could not be resolved.")
                        .m_130940_(ChatFormatting.RED), true);
                return InteractionResultHolder.m_19100_(stack);
            }

            HolderSet<Structure> structureSet = HolderSet.m_205809_(structureHolderOpt.get());
            // The structure search uses the player's coordinates from the current level, even when
            // the target is a different dimension. Known structures are not skipped, since binding
            // already located the bound one that way.
            Pair<BlockPos, Holder<Structure>> nearest = targetLevel.m_7726_().m_8481_()
                    .m_223037_(targetLevel, structureSet, serverPlayer.m_20183_(), SEARCH_RADIUS_CHUNKS, false);
            if (nearest == null) {
                player.m_5661_(Component.m_237113_("No reachable instance of that structure was found.")
                        .m_130940_(ChatFormatting.RED), true);
                return InteractionResultHolder.m_19100_(stack);
            }

            // The landing column uses the located position's x and z and is scanned downward by
            // findSafeTeleportLocation.
            Optional<BlockPos> safePosOpt = findSafeTeleportLocation(targetLevel, nearest.getFirst());
            if (safePosOpt.isEmpty()) {
                player.m_5661_(Component.m_237113_("No safe landing spot was found at that structure.")
                        .m_130940_(ChatFormatting.RED), true);
                return InteractionResultHolder.m_19100_(stack);
            }

            BlockPos safePos = safePosOpt.get();
            // Adding 0.5 centres the player in the block; y stays at the feet block that
            // findSafeTeleportLocation accepted as open above an accepted floor.
            double targetX = safePos.m_123341_() + 0.5;
            double targetY = safePos.m_123342_();
            double targetZ = safePos.m_123343_() + 0.5;

            Vec3 oldPos = serverPlayer.m_20182_();
            ServerLevel oldLevel = serverPlayer.m_284548_();

            // Load the target chunk and its direct neighbours before teleporting
            ChunkPos targetChunk = new ChunkPos(safePos);
            targetLevel.m_6325_(targetChunk.f_45578_, targetChunk.f_45579_);
            targetLevel.m_6325_(targetChunk.f_45578_ + 1, targetChunk.f_45579_);
            targetLevel.m_6325_(targetChunk.f_45578_ - 1, targetChunk.f_45579_);
            targetLevel.m_6325_(targetChunk.f_45578_, targetChunk.f_45579_ + 1);
            targetLevel.m_6325_(targetChunk.f_45578_, targetChunk.f_45579_ - 1);

            // Save return coordinates and prime the item
            tag.m_128359_(TAG_RETURN_DIM, oldLevel.m_46472_().m_135782_().toString());
            tag.m_128347_(TAG_RETURN_X, oldPos.m_7096_());
            tag.m_128347_(TAG_RETURN_Y, oldPos.m_7098_());
            tag.m_128347_(TAG_RETURN_Z, oldPos.m_7094_());
            tag.m_128350_(TAG_RETURN_YAW, serverPlayer.m_146908_());
            tag.m_128350_(TAG_RETURN_PITCH, serverPlayer.m_146909_());
            tag.m_128379_(TAG_IS_PRIMED, true);
            // The depletion tick is 3600 ticks past the target level's current game time.
            tag.m_128356_(TAG_DEPLETION_GAME_TIME, targetLevel.m_46467_() + (TIMER_DURATION_SECONDS * 20L));
            tag.m_128379_(TAG_WARNED_LOW_TIME, false);

            // Particles are spawned in the old level before the move and in the target level after
            // it, so each burst appears where the player is at that moment.
            spawnTeleportParticles(oldLevel, oldPos, serverPlayer);

            serverPlayer.m_8999_(targetLevel, targetX, targetY, targetZ, serverPlayer.m_146908_(),
                    serverPlayer.m_146909_());

            spawnTeleportParticles(targetLevel, new Vec3(targetX, targetY, targetZ), serverPlayer);

            // The box reaches 24 blocks each way from the landing point, 48 across; each Mob
            // inside gets MobEffects.f_19619_ for 300 ticks at amplifier 0 with both flags false.
            AABB glowBox = new AABB(targetX - 24, targetY - 24, targetZ - 24, targetX + 24, targetY + 24, targetZ + 24);
            List<Mob> nearbyMobs = targetLevel.m_45976_(Mob.class, glowBox);
            for (Mob mob : nearbyMobs) {
                mob.m_7292_(new MobEffectInstance(MobEffects.f_19619_, 300, 0, false, false));
            }

            targetLevel.m_6263_(null, targetX, targetY, targetZ, SoundEvents.f_12287_, SoundSource.PLAYERS, 1.0f, 1.0f);

            // The 200-tick cooldown also blocks an immediate refuel right after arrival.
            player.m_36335_().m_41524_(this, TELEPORT_COOLDOWN_TICKS);

            player.m_5661_(Component.m_237113_("The rune carries you to ").m_130940_(ChatFormatting.DARK_AQUA)
                    .m_7220_(Component.m_237113_(formatStructureName(structureIdString))
                            .m_130940_(ChatFormatting.AQUA)),
                    true);

            return InteractionResultHolder.m_19090_(stack);
        }

        return InteractionResultHolder.m_19100_(stack);
    }

    @Override
    public void m_6883_(ItemStack stack, Level level, Entity entity, int slotId, boolean isSelected) {
        super.m_6883_(stack, level, entity, slotId, isSelected);

        if (level.f_46443_) {
            return;
        }

        if (!(entity instanceof Player player)) {
            return;
        }
        if (!(level instanceof ServerLevel serverLevel)) {
            return;
        }
        if (!(player instanceof ServerPlayer serverPlayer)) {
            return;
        }

        CompoundTag tag = stack.m_41784_();
        
        // 1. DEPLETION LOGIC (Game Time based)
        if (tag.m_128471_(TAG_IS_PRIMED)) {
            long currentTime = serverLevel.m_46467_();
            long depletionTime = tag.m_128454_(TAG_DEPLETION_GAME_TIME);

            // Reaching the depletion tick returns the player and empties the stack, so nothing
            // after this point may touch the stack.
            if (currentTime >= depletionTime) {
                triggerReturnTeleport(serverPlayer, stack, tag);
                return;
            }

            // Warn once when the remaining ticks drop below the warning threshold
            long remainingTicks = depletionTime - currentTime;
            // Example: depletion at tick 10000 and now 8900 leaves 1100 ticks, within the 1200
            // limit, so the warning shows once and the flag suppresses repeats until a refuel
            // clears it.
            if (remainingTicks <= (WARNING_THRESHOLD_SECONDS * 20L)) {
                if (!tag.m_128471_(TAG_WARNED_LOW_TIME)) {
                    player.m_5661_(Component.m_237113_("Portal Rune is destabilizing! Less than a minute remaining!")
                            .m_130940_(ChatFormatting.RED), true);
                    tag.m_128379_(TAG_WARNED_LOW_TIME, true);
                }
            }
            return;
        }

        // 2. INITIALIZATION / ATTUNEMENT LOGIC
        boolean needsInit = !tag.m_128471_(TAG_INITIALIZED) || !tag.m_128441_(TAG_STRUCTURE_ID) || !tag.m_128441_(TAG_DIMENSION_ID);

        if (needsInit) {
            long gameTime = serverLevel.m_46467_();
            if (tag.m_128471_(TAG_ATTUNE_CANCELLED)) {
                // A cancelled rune only shows its notice while selected, at most once every 40
                // ticks, and stays cancelled until the use handler resets it.
                if (isSelected) {
                    long nextMessageTick = tag.m_128441_(TAG_WAITING_MESSAGE_TICK)
                            ? tag.m_128454_(TAG_WAITING_MESSAGE_TICK) : 0L;
                    if (gameTime >= nextMessageTick) {
                        player.m_5661_(Component.m_237113_("Portal Rune attunement was cancelled.")
                                .m_130940_(ChatFormatting.RED), true);
                        tag.m_128356_(TAG_WAITING_MESSAGE_TICK, gameTime + WAITING_MESSAGE_INTERVAL_TICKS);
                    }
                }
                return;
            }

            // A missing start tick is filled in on the first tick so the timeout always has a
            // reference point.
            if (!tag.m_128441_(TAG_ATTUNE_START_TICK)) {
                tag.m_128356_(TAG_ATTUNE_START_TICK, gameTime);
            }

            long attuneStartTick = tag.m_128454_(TAG_ATTUNE_START_TICK);
            // Strictly greater than 200: a window starting at tick 1000 is cancelled on tick 1201.
            if (gameTime - attuneStartTick > ATTUNE_TIMEOUT_TICKS) {
                tag.m_128379_(TAG_ATTUNE_CANCELLED, true);
                tag.m_128473_(TAG_WAITING_MESSAGE_TICK);
                // The queued search is dropped so onPlayerTick stops testing candidates for a
                // cancelled rune.
                PENDING_SEARCHES.remove(player.m_20148_());
                if (isSelected) {
                    player.m_5661_(Component.m_237113_("Portal Rune attunement timed out.")
                            .m_130940_(ChatFormatting.RED), true);
                }
                return;
            }

            // Keyed to the level's game time, so all runes share the same one-in-100 tick;
            // ensureInitialized itself refuses to queue a second search for the player.
            if (gameTime % SEARCH_THROTTLE_TICKS == 0L) {
                ensureInitialized(serverLevel, serverPlayer, stack);
            }

            // ensureInitialized may have just cancelled the rune on timeout, in which case no
            // waiting notice is shown.
            if (tag.m_128471_(TAG_ATTUNE_CANCELLED)) return;

            boolean stillUnbound = !tag.m_128441_(TAG_STRUCTURE_ID) || !tag.m_128441_(TAG_DIMENSION_ID);
            // The waiting notice shows only while the rune is selected and still unbound, at most
            // once every 40 ticks.
            if (isSelected && stillUnbound) {
                long nextMessageTick = tag.m_128441_(TAG_WAITING_MESSAGE_TICK)
                        ? tag.m_128454_(TAG_WAITING_MESSAGE_TICK) : 0L;
                if (gameTime >= nextMessageTick) {
                    player.m_5661_(Component.m_237113_("Portal Rune is waiting to attune.")
                            .m_130940_(ChatFormatting.DARK_PURPLE), true);
                    tag.m_128356_(TAG_WAITING_MESSAGE_TICK, gameTime + WAITING_MESSAGE_INTERVAL_TICKS);
                }
            }
            return;
        }

        // Reaching here means the rune is bound and unprimed; leftover notice and attunement
        // entries are removed so a later reroll or cancellation starts clean.
        if (tag.m_128441_(TAG_WAITING_MESSAGE_TICK)) {
            tag.m_128473_(TAG_WAITING_MESSAGE_TICK);
        }
        clearAttunementState(tag);
    }

    @Override
    public void m_5929_(Level level, LivingEntity livingEntity, ItemStack stack, int remainingUseDuration) {
        if (level.f_46443_ || !(livingEntity instanceof ServerPlayer serverPlayer)) return;

        CompoundTag nbt = stack.m_41783_();
        if (nbt != null && nbt.m_128471_(TAG_IS_PRIMED)) {
            long currentTime = level.m_46467_();
            long depletionTime = nbt.m_128454_(TAG_DEPLETION_GAME_TIME);
            if (currentTime >= depletionTime) {
                triggerReturnTeleport(serverPlayer, stack, nbt);
            }
        }
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        if (!(event.player instanceof ServerPlayer player)) return;
        Level level = player.m_9236_();
        if (level.m_5776_()) return;

        PendingSearch search = PENDING_SEARCHES.get(player.m_20148_());
        if (search == null) return;

        int currentTick = player.f_19797_;
        // Uses the player's counter f_19797_ rather than level game time, so this throttle need
        // not line up with the inventory tick's.
        if (currentTick % SEARCH_THROTTLE_TICKS != 0) return;

        // At 20 ticks a second these checks fall 5 s apart, so a batch tests about two candidates
        // before the 10 s limit swaps in a new shuffled list carrying the same hand, reroll flag
        // and exclusion.
        if (search.timedOut()) {
            LOGGER.warn("PortalRune: Search timed out for player {}, abandoning current batch and trying fresh candidates.",
                    player.m_7755_().getString());
            List<ResourceKey<Structure>> refreshed = buildBiomeFilteredStructures((ServerLevel) level);
            if (refreshed.isEmpty()) {
                PENDING_SEARCHES.remove(player.m_20148_());
                player.m_5661_(Component.m_237113_("No structure destination could be found.")
                        .m_130940_(ChatFormatting.RED), true);
                return;
            }
            Collections.shuffle(refreshed, RANDOM);
            PendingSearch replacement = new PendingSearch(player.m_20148_(), search.hand, refreshed, search.isReroll, search.excludedStructureId);
            PENDING_SEARCHES.put(player.m_20148_(), replacement);
            player.m_5661_(Component.m_237113_("Search took too long. Trying another structure...")
                    .m_130940_(ChatFormatting.YELLOW), true);
            return;
        }

        ServerLevel serverLevel = (ServerLevel) level;
        // With a recorded hand the rune must still be in that hand; switching items makes the
        // check below drop the search. A null hand falls back to the first unbound rune in the
        // inventory.
        ItemStack stack = search.hand != null ? player.m_21120_(search.hand) : findRuneInInventory(player);

        if (!(stack.m_41720_() instanceof PortalRuneItem)) {
            PENDING_SEARCHES.remove(player.m_20148_());
            return;
        }

        CompoundTag nbt = stack.m_41784_();
        // A first attunement stops when the rune is bound or cancelled; a reroll stops only when
        // bound, its cancelled flag having been cleared when it started.
        if (!search.isReroll) {
            if (nbt.m_128471_(TAG_INITIALIZED) && nbt.m_128441_(TAG_STRUCTURE_ID) && nbt.m_128441_(TAG_DIMENSION_ID)) {
                PENDING_SEARCHES.remove(player.m_20148_());
                return;
            }
            if (nbt.m_128471_(TAG_ATTUNE_CANCELLED)) {
                PENDING_SEARCHES.remove(player.m_20148_());
                return;
            }
        } else {
            if (nbt.m_128471_(TAG_INITIALIZED) && nbt.m_128441_(TAG_STRUCTURE_ID) && nbt.m_128441_(TAG_DIMENSION_ID)) {
                PENDING_SEARCHES.remove(player.m_20148_());
                return;
            }
        }

        BlockPos playerPos = player.m_20183_();
        ChunkGenerator chunkGenerator = serverLevel.m_7726_().m_8481_();

        // An exhausted list is rebuilt from the registry rather than ending the search, so only a
        // binding, the attunement timeout or an empty rebuilt list ends it.
        if (search.exhausted()) {
            List<ResourceKey<Structure>> refreshed = buildBiomeFilteredStructures(serverLevel);
            if (refreshed.isEmpty()) {
                PENDING_SEARCHES.remove(player.m_20148_());
                player.m_5661_(Component.m_237113_("No structure destination could be found.")
                        .m_130940_(ChatFormatting.RED), true);
                return;
            }
            Collections.shuffle(refreshed, RANDOM);
            PendingSearch replacement = new PendingSearch(player.m_20148_(), search.hand, refreshed, search.isReroll, search.excludedStructureId);
            PENDING_SEARCHES.put(player.m_20148_(), replacement);
            player.m_5661_(Component.m_237113_("No valid result yet. Trying another structure set...")
                    .m_130940_(ChatFormatting.GRAY), true);
            return;
        }

        // One candidate per throttled tick
        ResourceKey<Structure> targetStructureKey = search.structures.get(search.index++);
        search.attempts++;
        if (tryBindStructure(serverLevel, player, nbt, targetStructureKey, search.excludedStructureId,
                search.isReroll, playerPos, chunkGenerator)) {
            PENDING_SEARCHES.remove(player.m_20148_());
        }
    }

    @Override
    public void m_7836_(ItemStack stack, Level level, Player player) {
        super.m_7836_(stack, level, player);
        // A freshly crafted rune starts a new attunement
        if (!level.f_46443_ && level instanceof ServerLevel serverLevel && player instanceof ServerPlayer serverPlayer) {
            CompoundTag tag = stack.m_41784_();
            tag.m_128473_(TAG_STRUCTURE_ID);
            tag.m_128473_(TAG_DIMENSION_ID);
            tag.m_128473_(TAG_INITIALIZED);
            tag.m_128473_(TAG_WAITING_MESSAGE_TICK);
            clearAttunementState(tag);
            tag.m_128356_(TAG_ATTUNE_START_TICK, serverLevel.m_46467_());
            ensureInitialized(serverLevel, serverPlayer, stack);
        }
    }

    /**
     * Tests one candidate against a fixed chain of filters: the excluded ID, a trial_ruins path,
     * registry presence, an instance located within 120 chunks of playerPos, size, prior use and a
     * landing column. Only when all pass does it write the binding, record the destination and
     * notify the player; any failure returns false with nbt unchanged.
     */
    private static boolean tryBindStructure(ServerLevel level, ServerPlayer player,
            CompoundTag nbt, ResourceKey<Structure> targetStructureKey, @Nullable String excludedStructureId,
            boolean isReroll, BlockPos playerPos, ChunkGenerator chunkGenerator) {
        String id = targetStructureKey.m_135782_().toString();
        if (excludedStructureId != null && excludedStructureId.equals(id)) {
            return false;
        }
        // A path substring check, so a structure in any namespace whose path contains trial_ruins
        // is refused, matching the filter in buildBiomeFilteredStructures.
        if (targetStructureKey.m_135782_().m_135815_().contains("trial_ruins")) {
            return false;
        }

        Optional<Holder.Reference<Structure>> structureHolderOpt = level.m_9598_()
                .m_175515_(Registries.f_256944_)
                .m_203636_(targetStructureKey);
        if (structureHolderOpt.isEmpty()) {
            return false;
        }

        HolderSet<Structure> structureSet = HolderSet.m_205809_(structureHolderOpt.get());
        // Passes true where the travel lookup passes false. Travel later searches again from the
        // player's position at that time, so it can reach a different instance than the one bound
        // here.
        Pair<BlockPos, Holder<Structure>> nearestStructurePair = chunkGenerator.m_223037_(
                level, structureSet, playerPos, SEARCH_RADIUS_CHUNKS, true);
        if (nearestStructurePair == null) {
            return false;
        }

        BlockPos structurePos = nearestStructurePair.getFirst();
        if (!isBigStructure(level, structurePos, structureHolderOpt.get().m_203334_())) {
            return false;
        }
        // Compared on the exact dimension, structure and position, so another instance of the same
        // structure type still qualifies.
        if (hasAlreadyUsedDestination(nbt, level.m_46472_(), targetStructureKey, structurePos)) {
            return false;
        }

        Optional<BlockPos> safePosOpt = findSafeTeleportLocation(level, structurePos);
        if (safePosOpt.isEmpty()) {
            return false;
        }

        nbt.m_128359_(TAG_STRUCTURE_ID, targetStructureKey.m_135782_().toString());
        nbt.m_128359_(TAG_DIMENSION_ID, level.m_46472_().m_135782_().toString());
        nbt.m_128379_(TAG_INITIALIZED, true);
        nbt.m_128473_(TAG_WAITING_MESSAGE_TICK);
        clearAttunementState(nbt);
        // Recorded at bind time, not travel time, so a destination rerolled away before any trip
        // stays excluded afterwards.
        markDestinationAsUsed(nbt, level.m_46472_(), targetStructureKey, structurePos);

        level.m_5594_(null, player.m_20183_(), SoundEvents.f_11887_, SoundSource.PLAYERS, 1.0f, 1.1f);
        level.m_8767_(ParticleTypes.f_123809_, player.m_20185_(), player.m_20186_() + 1.0, player.m_20189_(),
                24, 0.4, 0.5, 0.4, 0.02);

        String structureName = formatStructureName(targetStructureKey.m_135782_().toString());
        if (isReroll) {
            player.m_5661_(Component.m_237113_("The rune shifts into ").m_130940_(ChatFormatting.DARK_PURPLE)
                    .m_7220_(Component.m_237113_(structureName).m_130940_(ChatFormatting.LIGHT_PURPLE)), true);
        } else {
            player.m_5661_(Component.m_237113_("The rune attunes to ").m_130940_(ChatFormatting.DARK_PURPLE)
                    .m_7220_(Component.m_237113_(structureName).m_130940_(ChatFormatting.LIGHT_PURPLE)), true);
        }
        return true;
    }

    /**
     * Looks up the structure start at the located position and, if none is valid there, walks y
     * from m_141937_() up to m_151558_() until a valid start appears; a null first lookup ends the
     * walk at once and returns false. Example: a box from x 10 to 45 spans 35 and passes even with
     * small other axes; one from 0 to 31 spans 31 and fails on that axis.
     */
    private static boolean isBigStructure(ServerLevel level, BlockPos structurePos, Structure structure) {
        StructureStart start = level.m_215010_().m_220494_(structurePos, structure);
        // A located structure is given at height 0, so the column is searched up for a height
        // inside the start's box.
        for (int y = level.m_141937_(); start != null && !start.m_73603_() && y < level.m_151558_(); y++) {
            start = level.m_215010_().m_220494_(new BlockPos(structurePos.m_123341_(), y, structurePos.m_123343_()), structure);
        }
        if (start == null || !start.m_73603_()) {
            return false;
        }
        BoundingBox bb = start.m_73601_();
        if (bb == null) {
            return false;
        }
        int xSpan = bb.m_162399_() - bb.m_162395_();
        int ySpan = bb.m_162400_() - bb.m_162396_();
        int zSpan = bb.m_162401_() - bb.m_162398_();
        return xSpan >= MIN_BIG_STRUCTURE_SPAN || ySpan >= MIN_BIG_STRUCTURE_SPAN || zSpan >= MIN_BIG_STRUCTURE_SPAN;
    }

    /**
     * Chooses the throttled queued search only when the level key is the same reference as
     * Level.f_46428_; every other dimension attunes synchronously.
     */
    private static boolean usesAsyncSearch(ServerLevel level) {
        return level.m_46472_() == Level.f_46428_;
    }

    /**
     * Starts attunement without player input: it does nothing for a bound or cancelled rune,
     * cancels one whose window has passed, and otherwise queues a search with a null hand, so
     * onPlayerTick scans the inventory, or runs the synchronous attempt.
     */
    private void ensureInitialized(ServerLevel level, ServerPlayer player, ItemStack stack) {
        CompoundTag tag = stack.m_41784_();
        if (tag.m_128471_(TAG_INITIALIZED) && tag.m_128441_(TAG_STRUCTURE_ID) && tag.m_128441_(TAG_DIMENSION_ID)) {
            return;
        }
        if (tag.m_128471_(TAG_ATTUNE_CANCELLED)) return;

        if (!tag.m_128441_(TAG_ATTUNE_START_TICK)) {
            tag.m_128356_(TAG_ATTUNE_START_TICK, level.m_46467_());
        }
        if (level.m_46467_() - tag.m_128454_(TAG_ATTUNE_START_TICK) > ATTUNE_TIMEOUT_TICKS) {
            tag.m_128379_(TAG_ATTUNE_CANCELLED, true);
            PENDING_SEARCHES.remove(player.m_20148_());
            return;
        }

        if (usesAsyncSearch(level)) {
            if (PENDING_SEARCHES.containsKey(player.m_20148_())) return;
            List<ResourceKey<Structure>> keys = buildBiomeFilteredStructures(level);
            // An empty candidate list queues nothing, leaving the rune to time out through the
            // inventory tick.
            if (keys.isEmpty()) return;
            Collections.shuffle(keys, RANDOM);
            PendingSearch search = new PendingSearch(player.m_20148_(), null, keys, false, null);
            PENDING_SEARCHES.put(player.m_20148_(), search);
        } else {
            attemptImmediateAttunement(level, player, stack, false, null, true);
        }
    }

    /**
     * Tests at most 40 shuffled candidates within this one call, returning on the first binding.
     * Both an empty list and running out of candidates mark the rune cancelled, so its next use
     * starts a fresh cycle through resetAttunementCycle.
     */
    private boolean attemptImmediateAttunement(ServerLevel level, ServerPlayer player, ItemStack stack,
            boolean isReroll, @Nullable String excludedStructureId, boolean sendMessages) {
        CompoundTag nbt = stack.m_41784_();
        List<ResourceKey<Structure>> keys = buildBiomeFilteredStructures(level);
        if (keys.isEmpty()) {
            nbt.m_128379_(TAG_ATTUNE_CANCELLED, true);
            nbt.m_128473_(TAG_WAITING_MESSAGE_TICK);
            PENDING_SEARCHES.remove(player.m_20148_());
            if (sendMessages) {
                player.m_5661_(Component.m_237113_(isReroll
                        ? "No valid new structure could be found."
                        : "The rune failed to find any structures.").m_130940_(ChatFormatting.RED), true);
            }
            return false;
        }
        Collections.shuffle(keys, RANDOM);

        BlockPos playerPos = player.m_20183_();
        ChunkGenerator chunkGenerator = level.m_7726_().m_8481_();
        int attempts = 0;
        for (ResourceKey<Structure> targetStructureKey : keys) {
            // attempts is compared before it increments, so candidates 1 through 40 are tried and
            // the 41st breaks the loop.
            if (attempts++ >= MAX_STRUCTURE_ATTEMPTS) break;
            if (tryBindStructure(level, player, nbt, targetStructureKey, excludedStructureId, isReroll, playerPos, chunkGenerator)) {
                PENDING_SEARCHES.remove(player.m_20148_());
                return true;
            }
        }

        nbt.m_128379_(TAG_ATTUNE_CANCELLED, true);
        nbt.m_128473_(TAG_WAITING_MESSAGE_TICK);
        PENDING_SEARCHES.remove(player.m_20148_());
        if (sendMessages) {
            player.m_5661_(Component.m_237113_(isReroll
                    ? "No valid new structure could be found."
                    : "The rune failed to find any structures.").m_130940_(ChatFormatting.RED), true);
        }
        return false;
    }

    /**
     * Keeps a registered structure only if at least one biome it may generate in is among the
     * biomes this dimension's generator lists; trial_ruins paths are dropped here as well as in
     * tryBindStructure. Biome holders without a key never count as a match.
     */
    private static List<ResourceKey<Structure>> buildBiomeFilteredStructures(ServerLevel level) {
        List<ResourceKey<Structure>> keys = new ArrayList<>();
        Registry<Structure> structureRegistry = level.m_9598_().m_175515_(Registries.f_256944_);
        Set<ResourceKey<Biome>> dimensionBiomeKeys = getDimensionBiomeKeys(level);

        for (ResourceKey<Structure> key : structureRegistry.m_214010_()) {
            String path = key.m_135782_().m_135815_();
            if (path.contains("trial_ruins")) continue;

            Optional<Holder.Reference<Structure>> holderOpt = structureRegistry.m_203636_(key);
            if (holderOpt.isEmpty()) continue;

            Structure structure = holderOpt.get().m_203334_();
            HolderSet<Biome> structureBiomes = structure.m_226559_();
            boolean canGenerate = false;
            for (Holder<Biome> biome : structureBiomes) {
                Optional<ResourceKey<Biome>> biomeKey = biome.m_203543_();
                if (biomeKey.isPresent() && dimensionBiomeKeys.contains(biomeKey.get())) {
                    canGenerate = true;
                    break;
                }
            }
            if (canGenerate) {
                keys.add(key);
            }
        }
        return keys;
    }

    private static Set<ResourceKey<Biome>> getDimensionBiomeKeys(ServerLevel level) {
        Set<ResourceKey<Biome>> keys = new HashSet<>();
        // The set is rebuilt on every call, once per candidate list built.
        for (Holder<Biome> biome : level.m_7726_().m_8481_().m_62218_().m_207840_()) {
            biome.m_203543_().ifPresent(keys::add);
        }
        return keys;
    }

    /**
     * Returns the first rune whose TAG_INITIALIZED is not true, scanning f_35974_ before f_35976_;
     * a rune with no tag counts as unbound. Bound runes are skipped so a hand-less queued search
     * never rebinds a rune that already has a destination. Returns ItemStack.f_41583_ when nothing
     * matches.
     */
    private static ItemStack findRuneInInventory(Player player) {
        for (ItemStack stack : player.m_150109_().f_35974_) {
            if (stack.m_41720_() instanceof PortalRuneItem) {
                CompoundTag tag = stack.m_41783_();
                if (tag != null && tag.m_128471_(TAG_INITIALIZED)) continue;
                return stack;
            }
        }
        for (ItemStack stack : player.m_150109_().f_35976_) {
            if (stack.m_41720_() instanceof PortalRuneItem) {
                CompoundTag tag = stack.m_41783_();
                if (tag != null && tag.m_128471_(TAG_INITIALIZED)) continue;
                return stack;
            }
        }
        return ItemStack.f_41583_;
    }

    /**
     * Removes the binding and attunement entries but keeps the used-destination list and any
     * primed entries.
     */
    private void resetAttunementCycle(CompoundTag tag) {
        tag.m_128473_(TAG_STRUCTURE_ID);
        tag.m_128473_(TAG_DIMENSION_ID);
        tag.m_128473_(TAG_INITIALIZED);
        tag.m_128473_(TAG_WAITING_MESSAGE_TICK);
        clearAttunementState(tag);
    }

    /**
     * Removing both together means the next start tick written opens a fresh, uncancelled window.
     */
    private static void clearAttunementState(CompoundTag tag) {
        tag.m_128473_(TAG_ATTUNE_START_TICK);
        tag.m_128473_(TAG_ATTUNE_CANCELLED);
    }

    /**
     * Sends the player back to the saved pose, or to the fallback location when the return
     * dimension or X entry is missing or the dimension no longer resolves. The stack is emptied on
     * every path, including when m_20194_() is null.
     */
    private void triggerReturnTeleport(ServerPlayer player, ItemStack stack, CompoundTag nbt) {
        if (player.m_20194_() == null) {
            stack.m_41764_(0);
            return;
        }
        
        ServerLevel currentDepartureLevel = player.m_284548_();
        
        // Only the dimension and X entries are checked; Y, Z and rotation are read without their
        // own presence check.
        if (nbt.m_128441_(TAG_RETURN_DIM) && nbt.m_128441_(TAG_RETURN_X)) {
            ResourceKey<Level> returnDimKey = ResourceKey.m_135785_(Registries.f_256858_,
                    new ResourceLocation(nbt.m_128461_(TAG_RETURN_DIM)));
            ServerLevel returnLevel = player.m_20194_().m_129880_(returnDimKey);
            if (returnLevel != null) {
                double returnX = nbt.m_128459_(TAG_RETURN_X);
                double returnY = nbt.m_128459_(TAG_RETURN_Y);
                double returnZ = nbt.m_128459_(TAG_RETURN_Z);
                float returnYaw = nbt.m_128457_(TAG_RETURN_YAW);
                float returnPitch = nbt.m_128457_(TAG_RETURN_PITCH);
                
                spawnTeleportParticles(currentDepartureLevel, player.m_20182_(), player);
                
                player.m_8999_(returnLevel, returnX, returnY, returnZ, returnYaw, returnPitch);
                
                spawnTeleportParticles(returnLevel, new Vec3(returnX, returnY, returnZ), player);
                
                returnLevel.m_6263_(null, returnX, returnY, returnZ, SoundEvents.f_11757_, SoundSource.PLAYERS, 1.0f, 1.0f);
            } else {
                fallbackTeleport(player);
            }
        } else {
            fallbackTeleport(player);
        }
        
        // The rune is consumed by setting the stack count to 0
        stack.m_41764_(0);
    }

    /**
     * Moves the player to the m_220360_ position of the server's m_129783_ level, centred on the
     * block horizontally and raised 0.1, keeping the current rotation.
     */
    private void fallbackTeleport(ServerPlayer player) {
        if (player.m_20194_() == null) return;
        ServerLevel overworld = player.m_20194_().m_129783_();
        BlockPos owSpawn = overworld.m_220360_();
        player.m_8999_(overworld, owSpawn.m_123341_() + 0.5, owSpawn.m_123342_() + 0.1, owSpawn.m_123343_() + 0.5, player.m_146908_(), player.m_146909_());
    }

    @Override
    public boolean onDroppedByPlayer(ItemStack item, Player player) {
        if (!player.m_9236_().f_46443_ && player instanceof ServerPlayer serverPlayer) {
            CompoundTag nbt = item.m_41783_();
            if (nbt != null && nbt.m_128471_(TAG_IS_PRIMED)) {
                triggerReturnTeleport(serverPlayer, item, nbt);
                return true;
            }
        }
        return super.onDroppedByPlayer(item, player);
    }

    /**
     * m_128437_ with type 8 reads the entry as a list of string tags; a missing entry gives an
     * empty list, so a fresh rune has no used destinations.
     */
    private static boolean hasAlreadyUsedDestination(CompoundTag nbt,
            ResourceKey<Level> dimension, ResourceKey<Structure> structureKey, BlockPos structurePos) {
        ListTag usedList = nbt.m_128437_(TAG_USED_DESTINATIONS, 8);
        String targetId = makeDestinationId(dimension, structureKey, structurePos);
        for (int i = 0; i < usedList.size(); i++) {
            if (targetId.equals(usedList.m_128778_(i))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reads the existing list, appends and writes it back with m_128365_, so the entry is stored
     * even when the list was newly created by the read.
     */
    private static void markDestinationAsUsed(CompoundTag nbt,
            ResourceKey<Level> dimension, ResourceKey<Structure> structureKey, BlockPos structurePos) {
        ListTag usedList = nbt.m_128437_(TAG_USED_DESTINATIONS, 8);
        String targetId = makeDestinationId(dimension, structureKey, structurePos);
        usedList.add(StringTag.m_129297_(targetId));
        nbt.m_128365_(TAG_USED_DESTINATIONS, usedList);
    }

    /**
     * Example: dimension ns:deep, structure ns:old_keep at 120, 0, -48 gives
     * ns:deep|ns:old_keep|120,0,-48; the y is whatever the locator returned, so the same located
     * instance always yields the same ID.
     */
    private static String makeDestinationId(ResourceKey<Level> dimension,
            ResourceKey<Structure> structureKey, BlockPos structurePos) {
        return dimension.m_135782_() + "|" + structureKey.m_135782_() + "|"
                + structurePos.m_123341_() + ","
                + structurePos.m_123342_() + ","
                + structurePos.m_123343_();
    }

    /**
     * Scans a single column at targetCenter's x and z downward from a start height and returns the
     * first position whose block below passes isSafeFloor and whose own and upper blocks pass
     * isSafeOpenBlock. At most 512 heights are tried before giving up.
     */
    private static Optional<BlockPos> findSafeTeleportLocation(ServerLevel level, BlockPos targetCenter) {
        BlockPos.MutableBlockPos mutablePos = new BlockPos.MutableBlockPos();

        int maxHeight = level.m_151558_() - 1;
        int minHeight = level.m_141937_();

        int attempts = 0;
        final int MAX_SAFE_SPOT_ATTEMPTS = 512;

        // Starts 80 above the target, clamped to the level's range; a target at y 0, as located
        // positions are given, instead starts at 128 or the top if lower. A target at y 40 starts
        // at 120, so with a bottom at -64 the scan covers 185 rows, under the 512 cap.
        int startY = Math.min(maxHeight, Math.max(minHeight, targetCenter.m_123342_() + 80));
        if (targetCenter.m_123342_() == 0) {
            startY = Math.min(maxHeight, 128);
        }

        for (int y = startY; y >= minHeight; y--) {
            if (++attempts > MAX_SAFE_SPOT_ATTEMPTS) {
                return Optional.empty();
            }

            mutablePos.m_122178_(targetCenter.m_123341_(), y, targetCenter.m_123343_());

            BlockState floorState = level.m_8055_(mutablePos.m_7495_());
            BlockState feetState = level.m_8055_(mutablePos);
            BlockState headState = level.m_8055_(mutablePos.m_7494_());

            if (isSafeFloor(floorState) && isSafeOpenBlock(feetState) && isSafeOpenBlock(headState)) {
                return Optional.of(mutablePos.m_7949_());
            }
        }

        return Optional.empty();
    }

    /**
     * Requires m_280296_() to be true, then rejects six listed blocks.
     */
    private static boolean isSafeFloor(BlockState state) {
        if (!state.m_280296_()) return false;
        if (state.m_60713_(Blocks.f_50752_)) return false;
        if (state.m_60713_(Blocks.f_49991_)) return false;
        if (state.m_60713_(Blocks.f_50450_)) return false;
        if (state.m_60713_(Blocks.f_50683_)) return false;
        if (state.m_60713_(Blocks.f_50684_)) return false;
        if (state.m_60713_(Blocks.f_50128_)) return false;
        return true;
    }

    /**
     * Rejects a state when m_280555_() is true or it is one of four listed blocks; f_49991_ and
     * f_50128_ appear in both checks, so they are refused as floor and as open space.
     */
    private static boolean isSafeOpenBlock(BlockState state) {
        if (state.m_280555_()) return false;
        if (state.m_60713_(Blocks.f_49991_)) return false;
        if (state.m_60713_(Blocks.f_50083_)) return false;
        if (state.m_60713_(Blocks.f_50084_)) return false;
        if (state.m_60713_(Blocks.f_50128_)) return false;
        return true;
    }

    /**
     * Centres the burst at half the player's height so it surrounds the body rather than the feet;
     * used once at departure and once at arrival.
     */
    private static void spawnTeleportParticles(ServerLevel level, Vec3 pos, Player forPlayer) {
        double yOffset = forPlayer.m_20206_() * 0.5;
        level.m_8767_(ParticleTypes.f_123760_, 
            pos.m_7096_(), pos.m_7098_() + yOffset, pos.m_7094_(), 
            50, 0.5, 0.7, 0.5, 0.5);
        level.m_8767_(ParticleTypes.f_123810_, 
            pos.m_7096_(), pos.m_7098_() + yOffset, pos.m_7094_(), 
            30, 0.3, 0.5, 0.3, 0.05);
    }

    /**
     * Drops the namespace before the first colon and capitalises each underscore-separated word,
     * skipping empty pieces: ns:ancient__keep becomes Ancient Keep.
     */
    private static String formatStructureName(String structureId) {
        String path = structureId;
        int colonIndex = path.indexOf(':');
        if (colonIndex >= 0) {
            path = path.substring(colonIndex + 1);
        }
        String[] words = path.split("_");
        StringBuilder builder = new StringBuilder();
        for (String word : words) {
            if (word.isEmpty()) continue;
            if (builder.length() > 0) builder.append(" ");
            builder.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        }
        return builder.toString();
    }

    /**
     * Like formatStructureName but also treats slashes as separators: ns:deep/dark_realm becomes
     * Deep Dark Realm.
     */
    private static String formatDimensionName(String dimensionId) {
        String path = dimensionId;
        int colonIndex = path.indexOf(':');
        if (colonIndex >= 0) {
            path = path.substring(colonIndex + 1);
        }
        path = path.replace('/', ' ').replace('_', ' ');
        String[] words = path.split(" ");
        StringBuilder builder = new StringBuilder();
        for (String word : words) {
            if (word.isEmpty()) continue;
            if (builder.length() > 0) builder.append(" ");
            builder.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        }
        return builder.toString();
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        CompoundTag tag = stack.m_41783_();
        if (tag != null && tag.m_128471_(TAG_IS_PRIMED)) {
            tooltip.add(Component.m_237113_("Anchored to your previous location.")
                    .m_130940_(ChatFormatting.LIGHT_PURPLE));
            tooltip.add(Component.m_237113_("Returns you when its energy fades or it is lost.")
                    .m_130940_(ChatFormatting.DARK_PURPLE));
            tooltip.add(Component.m_237113_("Right-click to refuel (2 XP Levels).")
                    .m_130940_(ChatFormatting.YELLOW));
            return;
        }

        if (tag != null && tag.m_128441_(TAG_STRUCTURE_ID) && tag.m_128441_(TAG_DIMENSION_ID)) {
            String structureId = tag.m_128461_(TAG_STRUCTURE_ID);
            String dimensionId = tag.m_128461_(TAG_DIMENSION_ID);
            tooltip.add(Component.m_237113_("Attuned Portal Rune")
                    .m_130944_(ChatFormatting.DARK_PURPLE, ChatFormatting.BOLD));
            tooltip.add(Component.m_237113_("Bound Structure: " + formatStructureName(structureId))
                    .m_130940_(ChatFormatting.LIGHT_PURPLE));
            tooltip.add(Component.m_237113_("Bound Dimension: " + formatDimensionName(dimensionId))
                    .m_130940_(ChatFormatting.DARK_AQUA));
            tooltip.add(Component.m_237113_("Right-click: Travel to the bound structure.")
                    .m_130940_(ChatFormatting.AQUA));
            tooltip.add(Component.m_237113_("Shift + Right-click: Repool structure (2 XP levels).")
                    .m_130940_(ChatFormatting.GOLD));
            tooltip.add(Component.m_237113_("Returns you after 3 minutes or when dropped.")
                    .m_130940_(ChatFormatting.RED));
        } else {
            tooltip.add(Component.m_237113_("Unbound Portal Rune")
                    .m_130944_(ChatFormatting.DARK_PURPLE, ChatFormatting.BOLD));
            tooltip.add(Component.m_237113_("An unbound rune waiting to attune.").m_130940_(ChatFormatting.DARK_GRAY));
            tooltip.add(Component.m_237113_("Seeks a large structure in your dimension to bind to.").m_130940_(ChatFormatting.AQUA));
            tooltip.add(Component.m_237113_("Right-click: Attempt to attune to a nearby structure.").m_130940_(ChatFormatting.GOLD));
            tooltip.add(Component.m_237113_("Attuned runes can be repooled endlessly.").m_130940_(ChatFormatting.GRAY));
        }
    }

    @Mod.EventBusSubscriber(modid = "ancestralenchants", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
    public static class ClientEvents {
        @SubscribeEvent
        public static void onItemTooltip(net.minecraftforge.event.entity.player.ItemTooltipEvent event) {
            if (event.getItemStack().m_41720_() instanceof PortalRuneItem) {
                ItemStack stack = event.getItemStack();
                CompoundTag tag = stack.m_41783_();
                if (tag != null && tag.m_128471_(TAG_IS_PRIMED)) {
                    long depletionTime = tag.m_128454_(TAG_DEPLETION_GAME_TIME);
                    Level clientLevel = net.minecraft.client.Minecraft.m_91087_().f_91073_;
                    // A depletion tick of 0 or less is treated as absent, so no countdown line is
                    // added.
                    if (clientLevel != null && depletionTime > 0) {
                        long gameTime = clientLevel.m_46467_();
                        long remainingTicks = Math.max(0, depletionTime - gameTime);
                        int remainingSeconds = (int) (remainingTicks / 20);
                        event.getToolTip().add(Component.m_237113_(String.format("Time remaining: %d:%02d", remainingSeconds / 60, remainingSeconds % 60))
                                .m_130940_(ChatFormatting.AQUA));
                    }
                }
            }
        }
    }
}
