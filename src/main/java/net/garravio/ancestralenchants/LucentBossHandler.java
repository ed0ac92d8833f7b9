/*
 * Runs a server-side boss encounter for any living entity whose persistent data carries the boss
 * flag. Each tick it re-arms a boss whose main hand is empty, sends ambient particles every tenth
 * tick and keeps a boss bar in sync for nearby players. Bars are kept per entity UUID in a static
 * map and are removed when the boss drops its loot or leaves the level. Hurt events advance a
 * stored phase counter, and each new phase summons three minions of the boss's recorded entity
 * type. Death drops roll independent chances for extra items, with separate tables for bosses and
 * minions. The flags, variant id and counter are written by the key item that awakens the boss.
 */
package net.garravio.ancestralenchants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.BossEvent;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

@Mod.EventBusSubscriber(bus = Mod.EventBusSubscriber.Bus.FORGE)
public class LucentBossHandler {
    /**
     * Persistent-data keys shared with the key item, which sets the boss flag, variant id, phase
     * counter and summoner when it spawns a boss.
     */
    public static final String TAG_LUCENT_BOSS = "ancestralenchants:lucent_boss";
    public static final String TAG_LUCENT_MINION = "ancestralenchants:lucent_minion";
    public static final String TAG_BOSS_VARIANT_ID = "ancestralenchants:lucent_variant_id";
    public static final String TAG_PHASES_TRIGGERED = "ancestralenchants:lucent_phases_triggered";
    public static final String TAG_BOSS_SUMMONER = "ancestralenchants:lucent_boss_summoner";
    private static final double BOSS_BAR_RANGE = 48.0D;
    /**
     * Bars are keyed by entity UUID. The map is static, so it is shared by every level for the
     * whole server run, and entries leave it only through removeBossBar.
     */
    private static final Map<UUID, ServerBossEvent> ACTIVE_BOSS_BARS = new HashMap<>();

    @SubscribeEvent
    public static void onBossTick(LivingEvent.LivingTickEvent event) {
        LivingEntity entity = event.getEntity();
        // All boss state lives on the server, so client-side ticks stop here.
        if (entity.m_9236_().m_5776_()) return;
        if (entity.m_6095_() == EntityType.f_20454_) return;

        CompoundTag data = entity.getPersistentData();
        if (!data.m_128471_(TAG_LUCENT_BOSS)) return;

        if (entity instanceof Mob bossMob) {
            // Because this runs on every tick, a boss that loses its weapon gets a new one on the
            // next tick.
            applyPossessedWeaponIfMissing(bossMob);
        }

        // The tick counter modulo 10 limits ambient particles to every tenth tick, twice a second
        // at 20 ticks per second.
        if (entity.f_19797_ % 10 == 0 && entity.m_9236_() instanceof ServerLevel serverLevel) {
            serverLevel.m_8767_(ParticleTypes.f_123745_, entity.m_20185_(), entity.m_20186_() + entity.m_20206_() * 0.6D, entity.m_20189_(), 6, 0.35D, 0.45D, 0.35D, 0.01D);
            serverLevel.m_8767_(ParticleTypes.f_123746_, entity.m_20185_(), entity.m_20186_() + entity.m_20206_() * 0.5D, entity.m_20189_(), 3, 0.3D, 0.3D, 0.3D, 0.02D);
        }

        // A slain boss still ticks through its death animation; its bar is not brought back.
        if (entity instanceof Mob bossMob && bossMob.m_6084_()) {
            updateBossBar(bossMob);
        }
    }

    private static void updateBossBar(Mob bossMob) {
        CompoundTag data = bossMob.getPersistentData();
        if (!data.m_128471_(TAG_LUCENT_BOSS)) return;
        if (bossMob.m_6095_() == EntityType.f_20454_) return;

        // The bar is created on the boss's first live tick. Its name and progress are refreshed on
        // every call, so a renamed or damaged boss shows up at once.
        ServerBossEvent bossBar = ACTIVE_BOSS_BARS.computeIfAbsent(
                bossMob.m_20148_(),
                id -> new ServerBossEvent(bossMob.m_5446_(), BossEvent.BossBarColor.BLUE, BossEvent.BossBarOverlay.PROGRESS)
        );

        bossBar.m_6456_(bossMob.m_5446_());
        // Progress is current health over max health, clamped to 0..1. For example, 150 of 200
        // gives 0.75.
        bossBar.m_142711_(Mth.m_14036_(bossMob.m_21223_() / bossMob.m_21233_(), 0.0F, 1.0F));
        bossBar.m_8321_(true);

        if (!(bossMob.m_9236_() instanceof ServerLevel serverLevel)) return;

        // Selects players inside the boss's bounding box grown by 48 blocks on each side who are
        // alive and not spectating. The HashSet makes the contains checks in the removal loop
        // cheap.
        Set<ServerPlayer> nearbyPlayers = new HashSet<>(serverLevel.m_6443_(
                ServerPlayer.class,
                bossMob.m_20191_().m_82400_(BOSS_BAR_RANGE),
                player -> player.m_6084_() && !player.m_5833_()
        ));

        for (ServerPlayer serverPlayer : nearbyPlayers) {
            if (!bossBar.m_8324_().contains(serverPlayer)) {
                bossBar.m_6543_(serverPlayer);
            }
        }

        // Iterates over a copy because removing a player changes the bar's player set.
        for (ServerPlayer serverPlayer : new ArrayList<>(bossBar.m_8324_())) {
            if (!nearbyPlayers.contains(serverPlayer)) {
                bossBar.m_6539_(serverPlayer);
            }
        }
    }

    @SubscribeEvent
    public static void onBossHurt(LivingHurtEvent event) {
        LivingEntity entity = event.getEntity();
        if (entity.m_9236_().m_5776_()) return;
        if (entity.m_6095_() == EntityType.f_20454_) return;
        if (!(entity instanceof Mob bossMob)) return;
        CompoundTag data = entity.getPersistentData();
        if (!data.m_128471_(TAG_LUCENT_BOSS)) return;

        // Health after this hit is the event amount subtracted from current health, floored at
        // zero.
        float afterHitHealth = Math.max(0.0F, entity.m_21223_() - event.getAmount());
        float maxHealth = entity.m_21233_();
        // The else-if chain fires at most one phase per hit, and later phases wait for later hits.
        // With max 200 the thresholds are 133.3, 66.7 and 20. A hit from 200 to 10 fires only
        // phase 1. The next hit of any size then fires phase 2, and the one after that fires phase
        // 3.
        int phasesTriggered = data.m_128451_(TAG_PHASES_TRIGGERED);

        // At most one phase is triggered per hit, at 2/3, 1/3 and 10% of max health.
        if (phasesTriggered < 1 && afterHitHealth <= maxHealth * (2.0F / 3.0F)) {
            summonPhaseMinions(bossMob);
            // The counter is stored in persistent data, so a phase is not repeated after a reload.
            data.m_128405_(TAG_PHASES_TRIGGERED, 1);
            playPhaseEffects(bossMob);
        } else if (phasesTriggered < 2 && afterHitHealth <= maxHealth * (1.0F / 3.0F)) {
            summonPhaseMinions(bossMob);
            data.m_128405_(TAG_PHASES_TRIGGERED, 2);
            playPhaseEffects(bossMob);
        } else if (phasesTriggered < 3 && afterHitHealth <= maxHealth * 0.1F) {
            summonPhaseMinions(bossMob);
            data.m_128405_(TAG_PHASES_TRIGGERED, 3);
            playPhaseEffects(bossMob);
        }
    }

    @SubscribeEvent
    public static void onLivingDrops(LivingDropsEvent event) {
        if (event.getEntity().m_9236_().m_5776_()) return;
        if (!(event.getEntity() instanceof Mob mob)) return;
        if (mob.m_6095_() == EntityType.f_20454_) return;

        CompoundTag data = mob.getPersistentData();
        // Each drop rolls on its own with the level's random source, so any mix of items can drop,
        // including none.
        RandomSource random = mob.m_9236_().f_46441_;

        if (data.m_128471_(TAG_LUCENT_MINION)) {
            if (random.m_188501_() < 0.45F) {
                // 2 + nextInt(3) gives a count of 2 to 4.
                addDrop(event, new ItemStack(Items.f_42413_, 2 + random.m_188503_(3)));
            }
            if (random.m_188501_() < 0.35F) {
                addDrop(event, new ItemStack(Items.f_42416_, 1 + random.m_188503_(2)));
            }
            if (random.m_188501_() < 0.20F) {
                addDrop(event, new ItemStack(Items.f_42417_, 1 + random.m_188503_(2)));
            }
            if (random.m_188501_() < 0.12F) {
                addDrop(event, new ItemStack(Items.f_42451_, 2 + random.m_188503_(4)));
            }
            if (random.m_188501_() < 0.10F) {
                addDrop(event, new ItemStack(Items.f_42415_));
            }
        }

        // Checked separately from the minion flag, so an entity carrying both flags gets both
        // tables. The bar is removed here at death, not when the entity leaves.
        if (data.m_128471_(TAG_LUCENT_BOSS)) {
            removeBossBar(mob);
            if (random.m_188501_() < 0.85F) {
                // 3 + nextInt(4) gives 3 to 6 quartz.
                addDrop(event, new ItemStack(Moditems.ANCESTRAL_QUARTZ.get(), 3 + random.m_188503_(4)));
            }
            if (random.m_188501_() < 0.84F) {
                addDrop(event, new ItemStack(Moditems.ANCESTRAL_KEY.get()));
            }
            if (random.m_188501_() < 0.55F) {
                addDrop(event, new ItemStack(Moditems.WISE_BOOK.get()));
            }
            if (random.m_188501_() < 0.55F) {
                addDrop(event, new ItemStack(Moditems.ANCESTRAL_STAR.get(), 1 + random.m_188503_(2)));
            }
            if (random.m_188501_() < 0.35F) {
                addDrop(event, new ItemStack(Moditems.ANCESTRAL_SHARD.get(), 1 + random.m_188503_(2)));
            }
            if (random.m_188501_() < 0.20F) {
                addDrop(event, new ItemStack(Moditems.QUEST_BOOK.get()));
            }
            if (random.m_188501_() < 0.10F) {
                addDrop(event, new ItemStack(Moditems.SPECTRAL_RUNE.get()));
            }
            if (random.m_188501_() < 0.10F) {
                addDrop(event, new ItemStack(Moditems.HEALTH_RUNE.get()));
            }
            if (random.m_188501_() < 0.25F) {
                addDrop(event, new ItemStack(Moditems.DEFIANCE_RUNE.get()));
            }

            if (mob.m_9236_() instanceof ServerLevel serverLevel) {
                serverLevel.m_8767_(ParticleTypes.f_123745_, mob.m_20185_(), mob.m_20186_() + mob.m_20206_() * 0.6D, mob.m_20189_(), 80, 0.5D, 0.8D, 0.5D, 0.02D);
                serverLevel.m_5594_(null, mob.m_20183_(), SoundEvents.f_12556_, SoundSource.HOSTILE, 0.9F, 1.2F);
            }
        }
    }

    @SubscribeEvent
    public static void onEntityLeaveLevel(EntityLeaveLevelEvent event) {
        // Fires for every mob leaving, including chunk unloads. removeBossBar does nothing when no
        // bar is mapped to that UUID.
        if (!(event.getEntity() instanceof Mob mob)) return;
        removeBossBar(mob);
    }

    private static void removeBossBar(Mob mob) {
        ServerBossEvent bossBar = ACTIVE_BOSS_BARS.remove(mob.m_20148_());
        if (bossBar == null) return;

        // Detaches every viewer and then hides the bar. The bar is already out of the map, so no
        // later tick can re-add players to this instance.
        bossBar.m_7706_();
        bossBar.m_8321_(false);
    }

    private static void summonPhaseMinions(Mob bossMob) {
        CompoundTag data = bossMob.getPersistentData();
        String idString = data.m_128461_(TAG_BOSS_VARIANT_ID);
        // The id comes from the boss's own data. If it does not parse into a ResourceLocation, no
        // minions spawn.
        ResourceLocation entityId = ResourceLocation.m_135820_(idString);
        if (entityId == null) return;

        if (!(bossMob.m_9236_() instanceof ServerLevel serverLevel)) return;

        EntityType<?> type = ForgeRegistries.ENTITY_TYPES.getValue(entityId);
        if (type == null || type == EntityType.f_20454_) return;

        // Three minions evenly spaced on a circle around the boss.
        for (int i = 0; i < 3; i++) {
            // The angles are 0, 120 and 240 degrees at radius 2.5, giving offsets of about (2.5,
            // 0), (-1.25, 2.17) and (-1.25, -2.17). Each minion spawns at the boss's height.
            double angle = (Math.PI * 2.0D / 3.0D) * i;
            double radius = 2.5D;
            double x = bossMob.m_20185_() + Math.cos(angle) * radius;
            double y = bossMob.m_20186_();
            double z = bossMob.m_20189_() + Math.sin(angle) * radius;

            Mob minion = createSpawnerInitializedMob(serverLevel, type, BlockPos.m_274561_(x, y, z), x, y, z, bossMob.m_9236_().f_46441_.m_188501_() * 360.0F);
            if (minion == null) continue;
            // Minions get the minion flag and the variant id but not the boss flag. They therefore
            // get no bar and no phases, and use only the minion loot table.
            minion.getPersistentData().m_128379_(TAG_LUCENT_MINION, true);
            minion.getPersistentData().m_128359_(TAG_BOSS_VARIANT_ID, idString);
            // The effect lasts 400 ticks (20 seconds) without ambient particles, with its icon
            // shown.
            minion.m_7292_(new MobEffectInstance(MobEffects.f_19596_, 400, 0, false, false, true));
            // The weapon is set before the minion is added to the level, replacing any main-hand
            // item from spawn setup.
            applyPossessedWeapon(minion);
            serverLevel.m_7967_(minion);

            serverLevel.m_8767_(ParticleTypes.f_123746_, x, y + 0.7D, z, 20, 0.25D, 0.4D, 0.25D, 0.02D);
            serverLevel.m_8767_(ParticleTypes.f_123745_, x, y + 0.8D, z, 16, 0.25D, 0.4D, 0.25D, 0.01D);
        }
    }

    @Nullable
    private static Mob createSpawnerInitializedMob(ServerLevel level, EntityType<?> type, BlockPos pos, double x, double y, double z, float yRot) {
        // Builds the mob and positions it. It then runs spawn finalisation with the SPAWNER
        // reason, so the mob gets its usual spawn setup. Types that do not create a Mob yield
        // null, and callers skip them.
        Entity created = type.m_20615_(level);
        if (!(created instanceof Mob mob)) return null;
        if (mob.m_6095_() == EntityType.f_20454_) return null;
        mob.m_7678_(x, y, z, yRot, 0.0F);
        DifficultyInstance difficulty = level.m_6436_(pos);
        mob.m_6518_(level, difficulty, MobSpawnType.SPAWNER, null, null);
        return mob;
    }

    private static void applyPossessedWeaponIfMissing(Mob mob) {
        // Only an empty main hand is refilled, so a weapon the boss already holds is kept.
        if (!mob.m_21205_().m_41619_()) return;
        applyPossessedWeapon(mob);
    }

    private static void applyPossessedWeapon(Mob mob) {
        ItemStack possessedWeapon = getPossessedWeapon();
        if (possessedWeapon.m_41619_()) return;

        // A copy is equipped so that each mob holds its own stack.
        ItemStack finalWeapon = possessedWeapon.m_41777_();

        mob.m_8061_(EquipmentSlot.MAINHAND, finalWeapon);
        // A drop chance of 1.0 makes the weapon always drop. The next call keeps the mob from
        // despawning.
        mob.m_21409_(EquipmentSlot.MAINHAND, 1.0F);
        mob.m_21530_();

        // If the slot did not take the weapon, put it into the main hand directly.
        ItemStack held = mob.m_6844_(EquipmentSlot.MAINHAND);
        // Compares by item, not by stack, so any stack of the same item counts as equipped.
        if (held.m_41619_() || held.m_41720_() != finalWeapon.m_41720_()) {
            mob.m_21008_(InteractionHand.MAIN_HAND, finalWeapon.m_41777_());
            mob.m_21409_(EquipmentSlot.MAINHAND, 1.0F);
        }
    }

    private static ItemStack getPossessedWeapon() {
        return new ItemStack(Items.f_42425_);
    }

    private static void playPhaseEffects(Mob bossMob) {
        if (!(bossMob.m_9236_() instanceof ServerLevel serverLevel)) return;
        serverLevel.m_8767_(ParticleTypes.f_123745_, bossMob.m_20185_(), bossMob.m_20186_() + bossMob.m_20206_() * 0.6D, bossMob.m_20189_(), 50, 0.45D, 0.7D, 0.45D, 0.02D);
        serverLevel.m_8767_(ParticleTypes.f_123746_, bossMob.m_20185_(), bossMob.m_20186_() + bossMob.m_20206_() * 0.5D, bossMob.m_20189_(), 30, 0.4D, 0.5D, 0.4D, 0.03D);
        serverLevel.m_5594_(null, bossMob.m_20183_(), SoundEvents.f_12404_, SoundSource.HOSTILE, 1.0F, 0.7F);
        serverLevel.m_5594_(null, bossMob.m_20183_(), SoundEvents.f_11868_, SoundSource.HOSTILE, 1.0F, 0.8F);
    }

    private static void addDrop(LivingDropsEvent event, ItemStack stack) {
        // Empty stacks are skipped. Each drop spawns at the dying entity's position with the
        // standard pickup delay.
        if (stack.m_41619_()) return;
        ItemEntity itemEntity = new ItemEntity(event.getEntity().m_9236_(), event.getEntity().m_20185_(), event.getEntity().m_20186_(), event.getEntity().m_20189_(), stack);
        itemEntity.m_32060_();
        event.getDrops().add(itemEntity);
    }
}
