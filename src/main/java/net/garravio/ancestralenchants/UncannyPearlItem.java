/*
 * Turns a stack into a two-stage teleport item. First it sends the player to a randomly chosen
 * nearby structure, then it pulls them back to where they started. Using an unprimed stack only
 * queues a PendingSearch in the static PENDING_SEARCHES map, and onPlayerTick works through that
 * queue one structure per tick. A search ends when a destination is found, the wall-clock timeout
 * passes, or the player or stack no longer qualifies. A successful search writes the return point
 * and a game-time deadline into the stack's NBT, which primes it. From then on the per-slot tick
 * counts the deadline down on the durability bar, and expiry, dropping the stack or the near-break
 * use tick all call triggerReturnTeleport. Using a primed stack instead spends XP levels to push
 * the deadline out again.
 */
package net.garravio.ancestralenchants;

import com.mojang.datafixers.util.Pair;
import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Random;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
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
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.ItemTooltipEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;

/**
 * The annotation registers the static onPlayerTick handler on the event bus, so searches advance
 * every server tick independently of any instance method.
 */
@Mod.EventBusSubscriber
public class UncannyPearlItem extends Item {

    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Passed as the chunk radius to the structure locator, measured around the player's position
     * on the tick each structure is tried.
     */
    public static final int SEARCH_RADIUS_CHUNKS = 120;
    /**
     * 200 ticks is 10 seconds at 20 ticks per second; it is applied both when a search starts and
     * when a primed stack is refuelled.
     */
    private static final int TELEPORT_COOLDOWN_TICKS = 200;
    public static final int RECHARGE_XP_COST = 2;
    /**
     * 180 seconds, converted to 3600 ticks wherever a deadline is written.
     */
    private static final int TIMER_DURATION_SECONDS = 3 * 60;
    /**
     * Kept equal to the timer length in seconds so that one durability point stands for one second
     * of remaining time.
     */
    public static final int MAX_ITEM_DURABILITY = TIMER_DURATION_SECONDS;
    private static final int WARNING_THRESHOLD_SECONDS = 1 * 60;
    /**
     * Compared against System.currentTimeMillis, so it counts real time, not game ticks.
     */
    private static final long SEARCH_TIMEOUT_MS = 10_000L;
    private static final int STRUCTURES_PER_TICK = 1;
    /**
     * At one try per tick, 40 tries take about 40 ticks before the list is reshuffled.
     */
    private static final int MAX_STRUCTURE_ATTEMPTS = 40;

    private static final String TAG_IS_PRIMED = "DreadEyeIsPrimed";
    private static final String TAG_RETURN_DIM = "DreadEyeReturnDim";
    private static final String TAG_RETURN_X = "DreadEyeReturnX";
    private static final String TAG_RETURN_Y = "DreadEyeReturnY";
    private static final String TAG_RETURN_Z = "DreadEyeReturnZ";
    private static final String TAG_RETURN_YAW = "DreadEyeReturnYaw";
    private static final String TAG_RETURN_PITCH = "DreadEyeReturnPitch";
    private static final String TAG_DEPLETION_GAME_TIME = "DreadEyeDepletionGameTime";
    private static final String TAG_WARNED_LOW_TIME = "DreadEyeWarnedLowTime";
    /**
     * Holds a list of string ids built by makeDestinationId, so an already visited structure
     * instance is skipped by later searches with the same stack.
     */
    private static final String TAG_USED_DESTINATIONS = "DreadEyeUsedDestinations";

    private static final Random RANDOM = new Random();

    /**
     * Keyed by player UUID, so each player has at most one search running. Use refuses a second
     * one while an entry exists, and every exit path in onPlayerTick removes the entry.
     */
    private static final Map<UUID, PendingSearch> PENDING_SEARCHES = new HashMap<>();

    /**
     * Configures the properties with 1, MAX_ITEM_DURABILITY and Rarity.EPIC before handing them to
     * Item.
     */
    public UncannyPearlItem(Item.Properties properties) {
        super(properties.m_41487_(1)
                .m_41503_(MAX_ITEM_DURABILITY)
                .m_41497_(Rarity.EPIC));
    }

    /**
     * Snapshot taken when a search starts: the shuffled structure list plus the player's
     * dimension, position and rotation, which later become the stored return point.
     */
    private static class PendingSearch {
        private final UUID playerId;
        private final InteractionHand hand;
        private final List<ResourceKey<Structure>> structures;
        private final ResourceKey<Level> sourceDimension;
        private final Vec3 returnPos;
        private final float returnYaw;
        private final float returnPitch;
        /**
         * Not final, so that a reshuffled replacement can inherit the original start time and the
         * timeout still counts from the first use.
         */
        private long startMillis;

        /**
         * index is the next position in structures to try; attempts counts tries. Both only grow,
         * and exhausted() checks them.
         */
        private int index = 0;
        private int attempts = 0;

        private PendingSearch(ServerPlayer player, InteractionHand hand, List<ResourceKey<Structure>> structures) {
            this.playerId = player.m_20148_();
            this.hand = hand;
            this.structures = structures;
            this.sourceDimension = player.m_284548_().m_46472_();
            this.returnPos = player.m_20182_();
            this.returnYaw = player.m_146908_();
            this.returnPitch = player.m_146909_();
            this.startMillis = System.currentTimeMillis();
        }

        private boolean timedOut() {
            return (System.currentTimeMillis() - this.startMillis) >= SEARCH_TIMEOUT_MS;
        }

        /**
         * True once every key has been tried or MAX_STRUCTURE_ATTEMPTS tries were made, whichever
         * comes first; a list of 100 keys stops at 40.
         */
        private boolean exhausted() {
            return this.index >= this.structures.size() || this.attempts >= MAX_STRUCTURE_ATTEMPTS;
        }
    }

    /**
     * Shows one of two fixed three-line texts, chosen by the primed flag; a stack with no tag
     * counts as unprimed.
     */
    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        CompoundTag nbt = stack.m_41783_();
        boolean isPrimed = nbt != null && nbt.m_128471_(TAG_IS_PRIMED);

        if (isPrimed) {
            tooltip.add(Component.m_237113_("Anchored to your previous location.").m_130940_(ChatFormatting.LIGHT_PURPLE));
            tooltip.add(Component.m_237113_("Returns you when its energy fades or it is lost.").m_130940_(ChatFormatting.DARK_PURPLE));
            tooltip.add(Component.m_237113_("Right-click to refuel (" + RECHARGE_XP_COST + " XP Levels).").m_130940_(ChatFormatting.YELLOW));
        } else {
            tooltip.add(Component.m_237113_("Teleports the user to a nearby structure.").m_130940_(ChatFormatting.AQUA));
            tooltip.add(Component.m_237113_("If one search stalls, it will abandon it and try another.").m_130940_(ChatFormatting.DARK_AQUA));
            tooltip.add(Component.m_237113_("Vanishes upon use. (Becomes primed after first use)").m_130940_(ChatFormatting.DARK_AQUA));
        }
    }

    /**
     * Reports true only for stacks whose tag has the primed flag set.
     */
    @Override
    public boolean m_142522_(ItemStack stack) {
        CompoundTag nbt = stack.m_41783_();
        return nbt != null && nbt.m_128471_(TAG_IS_PRIMED);
    }

    /**
     * Returns the value DARK_PURPLE reports, falling back to the fixed 0xAA00AA if that is null.
     */
    @Override
    public int m_142159_(ItemStack stack) {
        return ChatFormatting.DARK_PURPLE.m_126665_() != null ? ChatFormatting.DARK_PURPLE.m_126665_() : 0xAA00AA;
    }

    /**
     * Runs only on the client and appends the countdown line, because m_7373_ has no access to the
     * client level's game time.
     */
    @Mod.EventBusSubscriber(modid = "ancestralenchants", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
    public static class ClientEvents {
        @SubscribeEvent
        public static void onItemTooltip(ItemTooltipEvent event) {
            if (event.getItemStack().m_41720_() instanceof UncannyPearlItem) {
                ItemStack stack = event.getItemStack();
                CompoundTag nbt = stack.m_41783_();

                if (nbt != null && nbt.m_128471_(TAG_IS_PRIMED)) {
                    long depletionTime = nbt.m_128454_(TAG_DEPLETION_GAME_TIME);
                    Level clientLevel = Minecraft.m_91087_().f_91073_;
                    if (clientLevel != null && depletionTime > 0) {
                        long gameTime = clientLevel.m_46467_();
                        // Clamped at zero so an expired deadline shows 0:00; for example, 2500
                        // ticks left gives 125 seconds, shown as "2:05".
                        long remainingTicks = Math.max(0, depletionTime - gameTime);
                        int remainingSeconds = (int)(remainingTicks / 20);
                        event.getToolTip().add(Component.m_237113_(String.format("Time remaining: %d:%02d", remainingSeconds / 60, remainingSeconds % 60)).m_130940_(ChatFormatting.AQUA));
                    }
                }
            }
        }
    }

    /**
     * Returns true for every stack, primed or not.
     */
    @Override
    public boolean m_5812_(ItemStack stack) {
        return true;
    }

    /**
     * Split by side and primed state. On the server a primed stack is refuelled on the spot, while
     * an unprimed stack only queues a search that onPlayerTick finishes later.
     */
    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack itemStack = player.m_21120_(hand);
        CompoundTag nbt = itemStack.m_41784_();

        // This tracker is the same one that TELEPORT_COOLDOWN_TICKS is written to below, so a
        // second use inside that window returns without effect.
        if (player.m_36335_().m_41519_(this)) {
            return InteractionResultHolder.m_19100_(itemStack);
        }

        if (!level.f_46443_ && player instanceof ServerPlayer serverPlayer) {
            // Checked before the primed branch, so even refuelling is blocked while this player's
            // search is pending.
            if (PENDING_SEARCHES.containsKey(serverPlayer.m_20148_())) {
                player.m_5661_(Component.m_237113_("The eye is already searching...").m_130940_(ChatFormatting.GRAY), true);
                return InteractionResultHolder.m_19100_(itemStack);
            }

            ServerLevel currentServerLevel = serverPlayer.m_284548_();
            boolean isPrimed = nbt.m_128471_(TAG_IS_PRIMED);

            if (isPrimed) {
                // A player for whom m_7500_ is true skips both the level check and the deduction.
                if (serverPlayer.f_36078_ < RECHARGE_XP_COST && !serverPlayer.m_7500_()) {
                    player.m_5661_(Component.m_237113_("Not enough XP to refuel the eye!").m_130940_(ChatFormatting.RED), true);
                    return InteractionResultHolder.m_19100_(itemStack);
                }
                if (!serverPlayer.m_7500_()) {
                    serverPlayer.m_6749_(-RECHARGE_XP_COST);
                }

                // Resets the deadline to now plus 3600 ticks, not to the old deadline plus 3600,
                // so refuelling never stacks time.
                nbt.m_128356_(TAG_DEPLETION_GAME_TIME, currentServerLevel.m_46467_() + TIMER_DURATION_SECONDS * 20L);
                // Clears the damage so the bar shows full time at once, without waiting for the
                // next per-slot tick.
                itemStack.m_41721_(0);
                // Cleared so the one-minute warning can fire again for this new charge.
                nbt.m_128379_(TAG_WARNED_LOW_TIME, false);
                currentServerLevel.m_5594_(null, serverPlayer.m_20183_(), SoundEvents.f_11739_, SoundSource.PLAYERS, 0.7f, 1.5f);
                currentServerLevel.m_8767_(ParticleTypes.f_123810_, serverPlayer.m_20185_(), serverPlayer.m_20186_() + 1.0, serverPlayer.m_20189_(), 30, 0.3, 0.5, 0.3, 0.05);
                player.m_36335_().m_41524_(this, TELEPORT_COOLDOWN_TICKS);
                return InteractionResultHolder.m_19090_(itemStack);
            } else {
                List<ResourceKey<Structure>> allStructureKeys = new ArrayList<>();
                // Copies every structure key from the registry, whatever its type, so any
                // registered structure can be chosen.
                for (ResourceKey<Structure> key : currentServerLevel.m_9598_().m_175515_(Registries.f_256944_).m_214010_()) {
                    allStructureKeys.add(key);
                }

                // An empty registry ends the attempt here, and no cooldown is set in this case.
                if (allStructureKeys.isEmpty()) {
                    player.m_213846_(Component.m_237113_("Could not access structure registry!").m_130940_(ChatFormatting.RED));
                    return InteractionResultHolder.m_19100_(itemStack);
                }

                // Shuffling decides which structure types are tried first, which makes the
                // destination random.
                Collections.shuffle(allStructureKeys, RANDOM);

                PendingSearch pendingSearch = new PendingSearch(serverPlayer, hand, allStructureKeys);
                PENDING_SEARCHES.put(serverPlayer.m_20148_(), pendingSearch);

                player.m_5661_(Component.m_237113_("The eye begins searching for a structure...").m_130940_(ChatFormatting.DARK_PURPLE), true);
                // The cooldown starts now, even though the teleport itself happens in later ticks.
                player.m_36335_().m_41524_(this, TELEPORT_COOLDOWN_TICKS);
                return InteractionResultHolder.m_19090_(itemStack);
            }
        } else {
            // On the client, returns a result built from the level's m_5776_ flag and changes
            // nothing.
            return InteractionResultHolder.m_19092_(itemStack, level.m_5776_());
        }
    }

    /**
     * Advances at most one structure try per player per tick. Keeping the locator calls to one per
     * tick spreads their cost over many ticks.
     */
    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Handles only the END phase, so each search is advanced once per tick rather than twice.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        if (event.player instanceof ServerPlayer player) {
            if (player.m_9236_().m_5776_()) {
                return;
            }

            PendingSearch search = PENDING_SEARCHES.get(player.m_20148_());
            if (search == null) {
                return;
            }

            // The timeout is measured in wall-clock milliseconds from when the player used the
            // eye, and ends the search.
            if (search.timedOut()) {
                LOGGER.warn("DreadEye: Search timed out for player {}, giving up.", player.m_7755_().getString());
                PENDING_SEARCHES.remove(player.m_20148_());
                player.m_5661_(Component.m_237113_("No structure destination could be found.").m_130940_(ChatFormatting.RED), true);
                return;
            }

            ServerLevel level = player.m_284548_();
            // Reads the hand recorded at use time. If the player switched items, the stack found
            // here is no longer the pearl, and the check below drops the search without a message.
            ItemStack stack = player.m_21120_(search.hand);

            if (!(stack.m_41720_() instanceof UncannyPearlItem)) {
                PENDING_SEARCHES.remove(player.m_20148_());
                return;
            }

            CompoundTag nbt = stack.m_41784_();
            BlockPos playerPos = player.m_20183_();
            // The generator and the player position are read once per tick; the position is the
            // current one, not the position where the search began.
            ChunkGenerator chunkGenerator = level.m_7726_().m_8481_();

            int triesThisTick = 0;
            // With STRUCTURES_PER_TICK at 1 the body runs once: triesThisTick++ compares 0 < 1,
            // then 1 < 1. Every continue below therefore ends this tick's work.
            while (triesThisTick++ < STRUCTURES_PER_TICK) {
                // When the list is used up or 40 tries have failed, the search restarts with a
                // freshly shuffled registry list, keeping its start time. It only stops if the
                // registry is empty, so it can keep cycling until the 10 s timeout.
                if (search.exhausted()) {
                    List<ResourceKey<Structure>> refreshed = new ArrayList<>();
                    for (ResourceKey<Structure> key : level.m_9598_().m_175515_(Registries.f_256944_).m_214010_()) {
                        refreshed.add(key);
                    }

                    if (refreshed.isEmpty()) {
                        PENDING_SEARCHES.remove(player.m_20148_());
                        player.m_5661_(Component.m_237113_("No structure destination could be found.").m_130940_(ChatFormatting.RED), true);
                        return;
                    }

                    Collections.shuffle(refreshed, RANDOM);
                    // The replacement takes a new snapshot of the player's current dimension,
                    // position and rotation, so the return point becomes wherever the player
                    // stands now. The tick ends after the swap, without a try.
                    PendingSearch replacement = new PendingSearch(player, search.hand, refreshed);
                    replacement.startMillis = search.startMillis;
                    PENDING_SEARCHES.put(player.m_20148_(), replacement);
                    player.m_5661_(Component.m_237113_("No valid result yet. Trying another structure set...").m_130940_(ChatFormatting.GRAY), true);
                    return;
                }

                // Advances index and attempts before the lookup, so keys that fail below still
                // count toward exhaustion.
                ResourceKey<Structure> targetStructureKey = search.structures.get(search.index++);
                search.attempts++;

                Optional<Holder.Reference<Structure>> structureHolderOpt =
                        level.m_9598_().m_175515_(Registries.f_256944_).m_203636_(targetStructureKey);

                if (structureHolderOpt.isEmpty()) {
                    continue;
                }

                // Wraps the single structure in a set so the locator searches for that one type
                // only.
                HolderSet<Structure> structureSet = HolderSet.m_205809_(structureHolderOpt.get());
                Pair<BlockPos, Holder<Structure>> nearestStructurePair =
                        chunkGenerator.m_223037_(level, structureSet, playerPos, SEARCH_RADIUS_CHUNKS, true);

                // A null result means no instance of this type was found within
                // SEARCH_RADIUS_CHUNKS; the next key is tried on the next tick.
                if (nearestStructurePair == null) {
                    continue;
                }

                BlockPos structurePos = nearestStructurePair.getFirst();

                // Destinations are keyed by dimension, structure and exact position, so another
                // instance of the same type can still be chosen.
                if (hasAlreadyUsedDestination(nbt, level.m_46472_(), targetStructureKey, structurePos)) {
                    continue;
                }

                // The structure's position is only a column hint; the actual landing spot comes
                // from the downward scan in findSafeTeleportLocation.
                Optional<BlockPos> safePosOpt = findSafeTeleportLocation(level, structurePos);
                if (safePosOpt.isEmpty()) {
                    continue;
                }

                BlockPos safePos = safePosOpt.get();

                // A player who was removed, died or changed dimension since the search began is
                // neither primed nor moved, and the search ends.
                if (player.m_213877_() || !player.m_6084_() || level.m_46472_() != search.sourceDimension) {
                    PENDING_SEARCHES.remove(player.m_20148_());
                    return;
                }

                // Priming is written before the teleport.
                nbt.m_128379_(TAG_IS_PRIMED, true);
                // The return dimension is stored as its location string and resolved back into a
                // level by triggerReturnTeleport.
                nbt.m_128359_(TAG_RETURN_DIM, search.sourceDimension.m_135782_().toString());
                nbt.m_128347_(TAG_RETURN_X, search.returnPos.m_7096_());
                nbt.m_128347_(TAG_RETURN_Y, search.returnPos.m_7098_());
                nbt.m_128347_(TAG_RETURN_Z, search.returnPos.m_7094_());
                nbt.m_128350_(TAG_RETURN_YAW, search.returnYaw);
                nbt.m_128350_(TAG_RETURN_PITCH, search.returnPitch);
                // The deadline uses the destination level's game time. The per-slot tick later
                // compares it against whatever level the player is in.
                nbt.m_128356_(TAG_DEPLETION_GAME_TIME, level.m_46467_() + TIMER_DURATION_SECONDS * 20L);
                nbt.m_128379_(TAG_WARNED_LOW_TIME, false);

                // Damage 0 means a full bar, matching the fresh 3600-tick deadline.
                stack.m_41721_(0);
                // Recorded only after a successful choice, so destinations that were rejected as
                // unsafe can still be tried by a later search.
                markDestinationAsUsed(nbt, level.m_46472_(), targetStructureKey, structurePos);

                // Adding 0.5 to X and Z centres the player on the block; Y is the feet block found
                // by the scan.
                double targetX = safePos.m_123341_() + 0.5;
                double targetY = safePos.m_123342_();
                double targetZ = safePos.m_123343_() + 0.5;

                Vec3 preTeleportPos = player.m_20182_();

                // Load the destination chunk and its direct neighbours before moving the player
                ChunkPos targetChunk = new ChunkPos(safePos);
                // Requests five chunks: the target chunk plus its east, west, south and north
                // neighbours.
                level.m_6325_(targetChunk.f_45578_, targetChunk.f_45579_);
                level.m_6325_(targetChunk.f_45578_ + 1, targetChunk.f_45579_);
                level.m_6325_(targetChunk.f_45578_ - 1, targetChunk.f_45579_);
                level.m_6325_(targetChunk.f_45578_, targetChunk.f_45579_ + 1);
                level.m_6325_(targetChunk.f_45578_, targetChunk.f_45579_ - 1);

                player.m_6021_(targetX, targetY, targetZ);

                player.m_5661_(Component.m_237113_("Teleported to: " + prettifyStructureName(targetStructureKey)).m_130940_(ChatFormatting.DARK_AQUA), true);

                // Every mob inside the player's box inflated by 24 blocks gets f_19619_ for 300
                // ticks (15 seconds) at amplifier 0.
                List<Mob> nearbyMobs = level.m_45976_(Mob.class, player.m_20191_().m_82400_(24));
                for (Mob mob : nearbyMobs) {
                    mob.m_7292_(new MobEffectInstance(MobEffects.f_19619_, 300, 0, false, false));
                }
                LOGGER.debug("DreadEye: Player {} teleported to {}, {}, {} in dimension {}.", player.m_7755_().getString(), targetX, targetY, targetZ, level.m_46472_().m_135782_());
                // Particles appear at the old position and at the new one, both in the same level,
                // because this jump never changes dimension.
                spawnTeleportParticles(level, preTeleportPos, player);
                spawnTeleportParticles(level, new Vec3(targetX, targetY, targetZ), player);
                level.m_6263_(null, targetX, targetY, targetZ, SoundEvents.f_12287_, SoundSource.PLAYERS, 1.0f, 1.0f);

                PENDING_SEARCHES.remove(player.m_20148_());
                return;
            }
            return;
        }
    }

    /**
     * Builds a display name from the key's path only, without its namespace; "desert_pyramid"
     * becomes "Desert Pyramid".
     */
    private static String prettifyStructureName(ResourceKey<Structure> key) {
        String path = key.m_135782_().m_135815_();
        String[] words = path.split("_");
        StringBuilder builder = new StringBuilder();

        for (String word : words) {
            // Empty pieces from doubled, leading or trailing underscores are skipped, so "a__b"
            // still yields "A B".
            if (word.isEmpty()) {
                continue;
            }
            if (builder.length() > 0) {
                builder.append(' ');
            }
            builder.append(Character.toUpperCase(word.charAt(0)))
                    .append(word.substring(1));
        }

        return builder.toString();
    }

    /**
     * Server-side per-slot tick for primed stacks. It either fires the return once the deadline
     * has passed or updates the bar and the low-time warning.
     */
    @Override
    public void m_6883_(ItemStack stack, Level level, Entity entity, int slotId, boolean isSelected) {
        super.m_6883_(stack, level, entity, slotId, isSelected);
        if (!level.f_46443_ && entity instanceof ServerPlayer player) {
            CompoundTag nbt = stack.m_41783_();

            if (nbt == null || !nbt.m_128471_(TAG_IS_PRIMED)) return;

            long currentTime = level.m_46467_();
            long depletionTime = nbt.m_128454_(TAG_DEPLETION_GAME_TIME);

            // The comparison uses the current level's game time, whichever dimension the player is
            // in now.
            if (currentTime >= depletionTime) {
                triggerReturnTeleport(player, stack, nbt);
            } else {
                // Durability bar mirrors the remaining time in seconds
                long remainingTicks = depletionTime - currentTime;
                // For example, 2400 ticks left is 120 seconds, which gives damage 180 - 120 = 60.
                int currentDamage = MAX_ITEM_DURABILITY - (int) (remainingTicks / 20);
                // Clamped to 0..179, so this path never sets the damage to the full 180; only the
                // deadline check ends the charge.
                stack.m_41721_(Math.max(0, Math.min(currentDamage, MAX_ITEM_DURABILITY-1)));

                // The warned flag limits the message to once per charge; it is cleared again by
                // refuelling and by priming.
                if (remainingTicks <= (long) WARNING_THRESHOLD_SECONDS * 20 && !nbt.m_128471_(TAG_WARNED_LOW_TIME)) {
                    player.m_5661_(Component.m_237113_("Dendritic Eye is destabilizing! Less than a minute remaining!").m_130940_(ChatFormatting.RED), true);
                    nbt.m_128379_(TAG_WARNED_LOW_TIME, true);
                }
            }
        }
    }

    /**
     * Fires the return early while the stack is being used, if its damage has reached one below
     * the maximum (179 of 180) and it is primed.
     */
    @Override
    public void m_5929_(Level level, LivingEntity livingEntity, ItemStack stack, int remainingUseDuration) {
        if (!level.f_46443_ && livingEntity instanceof ServerPlayer serverPlayer) {
            if (stack.m_41763_() && stack.m_41773_() >= stack.m_41776_() - 1) {
                CompoundTag nbt = stack.m_41783_();
                if (nbt != null && nbt.m_128471_(TAG_IS_PRIMED)) {
                    LOGGER.debug("DreadEye: Item about to break from damage during onUseTick for {}, triggering return.", serverPlayer.m_7755_().getString());
                    triggerReturnTeleport(serverPlayer, stack, nbt);
                }
            }
        }
    }

    /**
     * Moves the player to the stored return point, or to the fallback spawn when that point is
     * missing or its level cannot be found. Every path then calls m_41764_(0) on the stack.
     */
    private void triggerReturnTeleport(ServerPlayer player, ItemStack stack, CompoundTag nbt) {
        // Without a server no level can be resolved, so the stack just gets m_41764_(0) and the
        // player stays put.
        if (player.m_20194_() == null) {
            stack.m_41764_(0);
            return;
        }

        ServerLevel currentDepartureLevel = player.m_284548_();

        // Requires both the dimension and X keys. A stack primed by the search always has both,
        // because they are written together.
        if (nbt.m_128441_(TAG_RETURN_DIM) && nbt.m_128441_(TAG_RETURN_X)) {
            ResourceKey<Level> returnDimKey = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation(nbt.m_128461_(TAG_RETURN_DIM)));
            ServerLevel returnLevel = player.m_20194_().m_129880_(returnDimKey);

            if (returnLevel != null) {
                double returnX = nbt.m_128459_(TAG_RETURN_X);
                double returnY = nbt.m_128459_(TAG_RETURN_Y);
                double returnZ = nbt.m_128459_(TAG_RETURN_Z);
                float returnYaw = nbt.m_128457_(TAG_RETURN_YAW);
                float returnPitch = nbt.m_128457_(TAG_RETURN_PITCH);

                // Departure particles are spawned in the current level before the move, and
                // arrival particles in the return level after it.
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
        stack.m_41764_(0);
    }

    /**
     * Sends the player to the position m_220360_ gives in the server level from m_129783_, offset
     * by 0.5, 0.1 and 0.5, keeping the current rotation.
     */
    private void fallbackTeleport(ServerPlayer player) {
        if (player.m_20194_() == null) return;
        ServerLevel overworld = player.m_20194_().m_129783_();
        BlockPos owSpawn = overworld.m_220360_();
        player.m_8999_(overworld, owSpawn.m_123341_() + 0.5, owSpawn.m_123342_() + 0.1, owSpawn.m_123343_() + 0.5, player.m_146908_(), player.m_146909_());
    }

    /**
     * Dropping a primed stack sends the player back and reports the drop as handled, instead of
     * leaving the stack in the world.
     */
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
     * Strips every pearl tag, including the visited-destination list, and resets damage to 0. If
     * m_128456_ reports the remaining tag as empty, it is removed from the stack entirely.
     */
    @Override
    public void m_7836_(ItemStack stack, Level level, Player player) {
        stack.m_41721_(0);
        CompoundTag nbt = stack.m_41784_();
        nbt.m_128473_(TAG_IS_PRIMED);
        nbt.m_128473_(TAG_DEPLETION_GAME_TIME);
        nbt.m_128473_(TAG_WARNED_LOW_TIME);
        nbt.m_128473_(TAG_RETURN_DIM);
        nbt.m_128473_(TAG_RETURN_X);
        nbt.m_128473_(TAG_RETURN_Y);
        nbt.m_128473_(TAG_RETURN_Z);
        nbt.m_128473_(TAG_RETURN_YAW);
        nbt.m_128473_(TAG_RETURN_PITCH);
        nbt.m_128473_(TAG_USED_DESTINATIONS);
        if (nbt.m_128456_()) stack.m_41751_(null);
    }

    /**
     * Scans the structure's X/Z column downward and returns the first block with a valid floor
     * below it and two open blocks at feet and head height.
     */
    private static Optional<BlockPos> findSafeTeleportLocation(ServerLevel level, BlockPos targetCenter) {
        var mutablePos = new BlockPos.MutableBlockPos();
        int maxHeight = level.m_151558_() - 1;
        int minHeight = level.m_141937_();
        int attempts = 0;
        final int MAX_SAFE_SPOT_ATTEMPTS = 512;
        // Starts 80 blocks above the structure, clamped to the level's height range; for a
        // structure at Y 64 the scan starts at 144.
        int startY = Math.min(maxHeight, Math.max(minHeight, targetCenter.m_123342_() + 80));
        // A target at exactly Y 0 starts at 128 instead, capped at the top of the level.
        if (targetCenter.m_123342_() == 0) startY = Math.min(maxHeight, 128);

        // Scan downward for a solid floor with two open blocks above it
        for (int y = startY; y >= minHeight; y--) {
            // Caps the scan at 512 positions, so a very tall range returns empty before reaching
            // the bottom.
            if (++attempts > MAX_SAFE_SPOT_ATTEMPTS) return Optional.empty();
            mutablePos.m_122178_(targetCenter.m_123341_(), y, targetCenter.m_123343_());
            BlockState floorState = level.m_8055_(mutablePos.m_7495_());
            BlockState feetState = level.m_8055_(mutablePos);
            BlockState headState = level.m_8055_(mutablePos.m_7494_());
            if (isSafeFloor(floorState) && isSafeOpenBlock(feetState) && isSafeOpenBlock(headState)) {
                // Returns m_7949_ of the mutable position rather than the mutable object, which is
                // overwritten on each loop pass.
                return Optional.of(mutablePos.m_7949_());
            }
        }
        return Optional.empty();
    }

    /**
     * The floor must pass m_280296_ and be none of six listed blocks.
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
     * Feet and head blocks must fail m_280555_ and be none of four listed blocks; f_49991_ and
     * f_50128_ are rejected here and as floors.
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
     * Both bursts are raised by half of the player's m_20206_ above the given position.
     */
    private static void spawnTeleportParticles(ServerLevel level, Vec3 pos, Player forPlayer) {
        double yOffset = forPlayer.m_20206_() * 0.5;
        level.m_8767_(ParticleTypes.f_123760_, pos.m_7096_(), pos.m_7098_() + yOffset, pos.m_7094_(), 50, 0.5, 0.7, 0.5, 0.5);
        level.m_8767_(ParticleTypes.f_123810_, pos.m_7096_(), pos.m_7098_() + yOffset, pos.m_7094_(), 30, 0.3, 0.5, 0.3, 0.05);
    }

    private static boolean hasAlreadyUsedDestination(CompoundTag nbt, ResourceKey<Level> dimension, ResourceKey<Structure> structureKey, BlockPos structurePos) {
        // Type 8 selects string elements, matching the StringTag entries that
        // markDestinationAsUsed appends.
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
     * Appends the id and writes the list back under its key. The list is never trimmed, so it only
     * empties when m_7836_ removes the tag.
     */
    private static void markDestinationAsUsed(CompoundTag nbt, ResourceKey<Level> dimension, ResourceKey<Structure> structureKey, BlockPos structurePos) {
        ListTag usedList = nbt.m_128437_(TAG_USED_DESTINATIONS, 8);
        String targetId = makeDestinationId(dimension, structureKey, structurePos);
        usedList.add(StringTag.m_129297_(targetId));
        nbt.m_128365_(TAG_USED_DESTINATIONS, usedList);
    }

    /**
     * Produces ids such as "minecraft:overworld|minecraft:village_plains|120,64,-340", so both the
     * lookup and the mark use identical strings.
     */
    private static String makeDestinationId(ResourceKey<Level> dimension, ResourceKey<Structure> structureKey, BlockPos structurePos) {
        return dimension.m_135782_() + "|" + structureKey.m_135782_() + "|" +
                structurePos.m_123341_() + "," + structurePos.m_123342_() + "," + structurePos.m_123343_();
    }
}
