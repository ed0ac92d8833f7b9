/*
 * Runs the server-side rules of two ring challenges from Forge events. A level tick holds the
 * overworld clock while any player has an active ancient ring, and a player tick fails an ancient
 * challenge whose end time has passed. Runic monster deaths near a player add kills to whichever
 * active ring findActiveRing returns. At 100 kills an ancient ring spawns a random tagged boss
 * through findSafeSpawn and spawnBossEntity, while a runic ring becomes primed. Ring state lives
 * in each stack's NBT, the daylight change in per-level saved data, and bosses are recognised at
 * drop time by an entity tag.
 */
package net.garravio.ancestralenchants;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraftforge.common.Tags;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;
import net.garravio.ancestralenchants.flames.RunicEnchantHandler;
import net.garravio.ancestralenchants.flames.RunicRingItem;

// Handles the logical progression and consequences of the Ancient Ring challenge.
@Mod.EventBusSubscriber(bus = Mod.EventBusSubscriber.Bus.FORGE)
public class AncientRingChallengeHandler {

    // Entity tag marking bosses spawned by the challenge.
    public static final String BOSS_TAG = "AncientRingChallengeBoss";

    /**
     * NBT key recording that this handler itself turned the daylight rule off, so that only its
     * own change is reverted later.
     */
    private static final String TAG_TIME_FROZEN = "AncientRingTimeFrozen";

    @SubscribeEvent
    public static void onLevelTick(TickEvent.LevelTickEvent event) {
        // Both tick phases fire; acting only at END keeps the work to once per tick.
        if (event.phase != TickEvent.Phase.END) return;
        // Client levels return here, so the ServerLevel cast below cannot fail.
        if (event.level.m_5776_()) return;
        if (event.level.m_46472_() != Level.f_46428_) return;
        // Throttles the player scan to ticks whose counter is a multiple of 20: tick 40 passes,
        // tick 41 returns.
        if (event.level.m_46467_() % 20 != 0) return;

        ServerLevel level = (ServerLevel) event.level;
        TimeFreezeData data = TimeFreezeData.get(level);
        boolean anyChallengeActive = false;

        // One match is enough, hence the break. An active runic ring that findActiveRing meets
        // first hides a later active ancient ring from this check.
        for (Player player : level.m_6907_()) {
            ItemStack ring = findActiveRing(player);
            if (ring.m_41720_() instanceof AncientRingItem) {
                anyChallengeActive = true;
                break;
            }
        }

        GameRules.BooleanValue daylight = level.m_46469_().m_46170_(GameRules.f_46140_);

        if (anyChallengeActive) {
            // The rule is only switched off when it was on. If it was already off, frozenByRing
            // stays false, so the else branch never turns daylight back on over someone else's
            // setting.
            if (!data.frozenByRing && daylight.m_46223_()) {
                daylight.m_46246_(false, level.m_7654_());
                data.frozenByRing = true;
                // Marks the data dirty so the flag is saved, letting a restart during a challenge
                // still restore daylight afterwards.
                data.m_77762_();
            }
            // Re-applied on every pass, so the clock stays at 18000 even if something else changes
            // it during the challenge.
            if (level.m_46468_() != 18000) level.m_8615_(18000);
        } else {
            // Daylight is restored only if this handler disabled it, and the flag is then cleared
            // so the restore happens once.
            if (data.frozenByRing) {
                daylight.m_46246_(true, level.m_7654_());
                data.frozenByRing = false;
                data.m_77762_();
            }
        }
    }

    /**
     * Per-level persistent record holding one boolean; get loads it from the stored tag or makes a
     * fresh one.
     */
    public static class TimeFreezeData extends SavedData {
        public boolean frozenByRing = false;

        @Override
        public CompoundTag m_7176_(CompoundTag tag) {
            tag.m_128379_(TAG_TIME_FROZEN, frozenByRing);
            return tag;
        }

        public static TimeFreezeData load(CompoundTag tag) {
            TimeFreezeData data = new TimeFreezeData();
            // A tag without the key yields false.
            data.frozenByRing = tag.m_128471_(TAG_TIME_FROZEN);
            return data;
        }

        public static TimeFreezeData get(ServerLevel level) {
            return level.m_8895_().m_164861_(TimeFreezeData::load, TimeFreezeData::new, "ancestral_ring_time_freeze");
        }
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        if (event.player.m_9236_().m_5776_()) return;

        Player player = event.player;
        ItemStack ring = findActiveRing(player);
        // No active ring in the inventory means there is nothing to time out.
        if (ring.m_41619_()) return;
        // An active runic ring found first returns here, so runic rings get no time limit from
        // this handler.
        if (!(ring.m_41720_() instanceof AncientRingItem)) return;

        CompoundTag tag = ring.m_41784_();
        // A missing end time reads as 0, which any later game time exceeds, so such a ring fails
        // at once.
        long endTime = tag.m_128454_(AncientRingItem.TAG_CHALLENGE_END_TIME);
        // Failure clears the active flag and the kill count but leaves the boss-spawned flag as it
        // was.
        if (player.m_9236_().m_46467_() > endTime) {
            tag.m_128379_(AncientRingItem.TAG_CHALLENGE_ACTIVE, false);
            tag.m_128405_(AncientRingItem.TAG_CHALLENGE_KILLS, 0);
            player.m_5661_(Component.m_237113_("The challenge has failed. Time expired.").m_130940_(ChatFormatting.RED), true);

            // Gives back one use when the damage sits at max-1, the cap setDamage holds during a
            // challenge: with max 4, damage 3 becomes 2, so remaining uses go from 1 to 2.
            if (ring.m_41773_() >= ring.m_41776_() - 1) {
                ring.m_41721_(ring.m_41773_() - 1);
            }
        }
    }

    @SubscribeEvent
    public static void onLivingDeath(LivingDeathEvent event) {
        if (event.getEntity().m_9236_().m_5776_()) return;
        // Only Monster deaths count, and below only when the damage source's entity is a player
        // and the victim passes the runic check.
        if (!(event.getEntity() instanceof Monster)) return;

        if (event.getSource().m_7639_() instanceof Player killer) {
            if (!RunicEnchantHandler.isRunic(event.getEntity())) return;

            // Every player within 64 blocks of the killer's bounding box, the killer included,
            // gets the kill on their own ring.
            List<Player> nearbyPlayers = killer.m_9236_().m_45976_(Player.class, killer.m_20191_().m_82400_(64));
            for (Player nearbyPlayer : nearbyPlayers) {
                ItemStack ring = findActiveRing(nearbyPlayer);
                if (ring.m_41619_()) continue;

                CompoundTag tag = ring.m_41784_();
                boolean isAncientRing = ring.m_41720_() instanceof AncientRingItem;
                boolean isRunicRing = ring.m_41720_() instanceof RunicRingItem;

                // Skips rings that are not counting: an inactive ancient ring or one whose boss
                // already spawned, and likewise an inactive or already primed runic ring.
                if (isAncientRing && (!tag.m_128471_(AncientRingItem.TAG_CHALLENGE_ACTIVE) || tag.m_128471_(AncientRingItem.TAG_CHALLENGE_BOSS_SPAWNED))) continue;
                if (isRunicRing && (!tag.m_128471_("runic_ring_active") || tag.m_128471_("runic_ring_primed"))) continue;

                int kills = 0;
                if (isAncientRing) {
                    kills = tag.m_128451_(AncientRingItem.TAG_CHALLENGE_KILLS) + 1;
                    tag.m_128405_(AncientRingItem.TAG_CHALLENGE_KILLS, kills);
                } else if (isRunicRing) {
                    kills = tag.m_128451_("runic_ring_kills") + 1;
                    tag.m_128405_("runic_ring_kills", kills);
                }

                // Totals of 10, 20, … 100 are announced, but 9 and 11 are not; runic kills use the
                // same wording and target.
                if (kills % 10 == 0) {
                    nearbyPlayer.m_5661_(Component.m_237113_("Challenge Kills: " + kills + "/100").m_130940_(ChatFormatting.GOLD), true);
                }

                // Completion happens once per ring, because the flags set here make the skip
                // checks above and findActiveRing pass over it afterwards.
                if (kills >= 100) {
                    if (isAncientRing) {
                        tag.m_128379_(AncientRingItem.TAG_CHALLENGE_BOSS_SPAWNED, true);
                        tag.m_128379_(AncientRingItem.TAG_CHALLENGE_ACTIVE, false);
                        // Same one-use refund as on timeout, applied before the boss appears.
                        if (ring.m_41773_() >= ring.m_41776_() - 1) {
                            ring.m_41721_(ring.m_41773_() - 1);
                        }
                        spawnChallengeBoss(nearbyPlayer);
                    } else if (isRunicRing) {
                        tag.m_128379_("runic_ring_active", false);
                        tag.m_128379_("runic_ring_primed", true);
                        // Damage is set to 1 outright, whatever it was.
                        ring.m_41721_(1);
                        nearbyPlayer.m_5661_(Component.m_237113_("The Runic Ring is primed! Right-Click to claim your reward.").m_130940_(ChatFormatting.LIGHT_PURPLE), true);
                    }
                }
            }
        }
    }

    /**
     * Collects every registered entity type with the bosses tag except one excluded type. It tries
     * them in random order until findSafeSpawn places one, and falls back to a fixed type at the
     * player's position when none is tagged or no spot is found.
     */
    private static void spawnChallengeBoss(Player player) {
        ServerLevel serverLevel = (ServerLevel) player.m_9236_();

        List<EntityType<?>> bossTypes = new ArrayList<>();
        // Iterate through all registered entity types to find bosses.
        for (EntityType<?> type : ForgeRegistries.ENTITY_TYPES.getValues()) {
            if (type.m_204039_(Tags.EntityTypes.BOSSES) && type != EntityType.f_20565_) {
                bossTypes.add(type);
            }
        }

        if (bossTypes.isEmpty()) {
            spawnBossEntity(player, EntityType.f_20496_, player.m_20185_(), player.m_20186_(), player.m_20189_());
            return;
        }

        List<EntityType<?>> availableBosses = new ArrayList<>(bossTypes);

        while (!availableBosses.isEmpty()) {
            // Removing the drawn entry means each type is tried at most once; with 3 candidates,
            // at most 3 placement searches run.
            int index = serverLevel.f_46441_.m_188503_(availableBosses.size());
            EntityType<?> type = availableBosses.remove(index);

            // Water-category types need a column of water rather than a solid floor with air above
            // it.
            boolean isAquatic = type.m_20674_() == MobCategory.WATER_CREATURE || type.m_20674_() == MobCategory.UNDERGROUND_WATER_CREATURE;

            BlockPos spawnPos = findSafeSpawn(serverLevel, player.m_20183_(), isAquatic);

            if (spawnPos != null) {
                // Centres the spawn on the block. Land bosses stand one block above the found
                // floor, and water bosses use the found block itself.
                spawnBossEntity(player, type, spawnPos.m_123341_() + 0.5, spawnPos.m_123342_() + (isAquatic ? 0 : 1), spawnPos.m_123343_() + 0.5);
                return;
            }
        }

        spawnBossEntity(player, EntityType.f_20496_, player.m_20185_(), player.m_20186_(), player.m_20189_());
    }

    private static void spawnBossEntity(Player player, EntityType<?> type, double x, double y, double z) {
        ServerLevel serverLevel = (ServerLevel) player.m_9236_();
        Entity rawEntity = type.m_20615_(serverLevel);

        // Only living results are placed; any other created entity is discarded with no message.
        if (rawEntity instanceof LivingEntity boss) {
            boss.m_7678_(x, y, z, player.m_146908_(), 0);
            if (boss instanceof Mob mob) {
                // Summon-time setup runs before the health override, so the override is applied
                // last.
                mob.m_6518_(serverLevel, serverLevel.m_6436_(mob.m_20183_()), MobSpawnType.MOB_SUMMONED, null, null);
            }

            // Max health and current health are both forced to 200 whatever the type's default; a
            // type without the attribute keeps its own maximum but still has its health set to
            // 200.
            AttributeInstance maxHealthAttr = boss.m_21051_(Attributes.f_22276_);
            if (maxHealthAttr != null) maxHealthAttr.m_22100_(200.0D);
            boss.m_21153_(200.0F);
            // onLivingDrops checks this tag to add the reward drops.
            boss.m_20049_(BOSS_TAG);

            serverLevel.m_7967_(boss);
            serverLevel.m_5594_(null, boss.m_20183_(), SoundEvents.f_12563_, SoundSource.HOSTILE, 1.0F, 1.0F);
            serverLevel.m_8767_(ParticleTypes.f_123799_, boss.m_20185_(), boss.m_20186_() + 1.0, boss.m_20189_(), 50, 0.5, 1.0, 0.5, 0.05);
            player.m_5661_(Component.m_237113_("You have completed the challenge! Face your foe!").m_130940_(ChatFormatting.DARK_PURPLE), true);
        }
    }

    /**
     * Tries up to 20 random columns offset by -16 to +15 on x and z. In each it scans outward from
     * the centre's height, alternating down then up by 0 to 19 blocks, so offset 0 is tested
     * twice. Returns null if no column yields a spot.
     */
    private static BlockPos findSafeSpawn(ServerLevel level, BlockPos center, boolean isAquatic) {
        for (int i = 0; i < 20; i++) {
            int x = center.m_123341_() + level.f_46441_.m_188503_(32) - 16;
            int z = center.m_123343_() + level.f_46441_.m_188503_(32) - 16;
            BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos(x, center.m_123342_(), z);

            for (int y = 0; y < 20; y++) {
                BlockPos checkPosDown = pos.m_6625_(y);
                if (isSafeLocation(level, checkPosDown, isAquatic)) return checkPosDown;

                BlockPos checkPosUp = pos.m_6630_(y);
                if (isSafeLocation(level, checkPosUp, isAquatic)) return checkPosUp;
            }
        }
        return null;
    }

    /**
     * Checks the given block and the two above it.
     */
    private static boolean isSafeLocation(ServerLevel level, BlockPos pos, boolean isAquatic) {
        BlockState floor = level.m_8055_(pos);
        BlockState feet = level.m_8055_(pos.m_7494_());
        BlockState head = level.m_8055_(pos.m_6630_(2));

        if (isAquatic) {
            // Aquatic spots need water-tagged fluid in all three blocks.
            return floor.m_60819_().m_205070_(FluidTags.f_13131_) && feet.m_60819_().m_205070_(FluidTags.f_13131_) && head.m_60819_().m_205070_(FluidTags.f_13131_);
        } else {
            // Land spots need a floor that passes the solidity check, with air at feet and head
            // height.
            return floor.m_280296_() && feet.m_60795_() && head.m_60795_();
        }
    }

    @SubscribeEvent
    public static void onLivingDrops(LivingDropsEvent event) {
        // Only Mob entities carrying BOSS_TAG get rewards; the normal drops stay in the list and
        // these are appended to it.
        if (!(event.getEntity() instanceof Mob mob)) return;
        if (!mob.m_19880_().contains(AncientRingChallengeHandler.BOSS_TAG)) return;

        ServerLevel level = (ServerLevel) mob.m_9236_();
        // Counts vary with each kill: 2 + nextInt(4) gives 2 to 5, and the later stacks give 2 to
        // 3, 1, 1 to 5 and 1.
        addDrop(event, new ItemStack(Items.f_220224_, 2 + level.f_46441_.m_188503_(4)));
        addDrop(event, new ItemStack(Moditems.CUPID_INGOT.get(), 2 + level.f_46441_.m_188503_(2)));
        addDrop(event, new ItemStack(Items.f_42418_, 1));
        addDrop(event, new ItemStack(Moditems.NIGHTMARE_ASH.get(), 1 + level.f_46441_.m_188503_(5)));
        addDrop(event, new ItemStack(Moditems.QUEST_BOOK.get(), 1));
    }

    /**
     * Places each drop at the dead entity's position with the default pickup delay; empty stacks
     * are ignored.
     */
    private static void addDrop(LivingDropsEvent event, ItemStack stack) {
        if (stack.m_41619_()) return;
        ItemEntity itemEntity = new ItemEntity(event.getEntity().m_9236_(), event.getEntity().m_20185_(), event.getEntity().m_20186_(), event.getEntity().m_20189_(), stack);
        itemEntity.m_32060_();
        event.getDrops().add(itemEntity);
    }

    /**
     * Returns the first stack of either ring type whose active flag is set, checking the main
     * inventory before the offhand, or else the shared empty stack. Callers tell the two types
     * apart by the item.
     */
    private static ItemStack findActiveRing(Player player) {
        // Check main inventory first
        for (ItemStack stack : player.m_150109_().f_35974_) {
            if (stack.m_41720_() instanceof AncientRingItem && stack.m_41784_().m_128471_(AncientRingItem.TAG_CHALLENGE_ACTIVE)) return stack;
            if (stack.m_41720_() instanceof RunicRingItem && stack.m_41784_().m_128471_("runic_ring_active")) return stack;
        }
        // Then check offhand
        for (ItemStack stack : player.m_150109_().f_35976_) {
            if (stack.m_41720_() instanceof AncientRingItem && stack.m_41784_().m_128471_(AncientRingItem.TAG_CHALLENGE_ACTIVE)) return stack;
            if (stack.m_41720_() instanceof RunicRingItem && stack.m_41784_().m_128471_("runic_ring_active")) return stack;
        }
        return ItemStack.f_41583_;
    }
}
