/*
 * Runs a kill-count challenge for players who carry an AncientDreadmireRingItem, keeping all
 * progress in that ring stack's CompoundTag. Monster deaths credited to a player raise
 * "AncientDreadKills", and at 50 spawnBoss turns a random registered monster type into a tagged
 * boss whose UUID and deadline are stored on the ring. onLivingTick buffs tagged or Runic monsters
 * near a ring holder whose ring is not primed, and keeps the boss aimed at that player.
 * updateBossBar keeps one ServerBossEvent per boss UUID in ACTIVE_BOSS_BARS. Boss deaths count
 * toward four defeats, which prime the ring for treasure rolls on later kills, and failChallenge
 * resets progress.
 */
package net.garravio.ancestralenchants.flames;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.BossEvent;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Handles the core logic for the Ancient Dreadmire Ring
 * (Kills, Boss Spawning, and Aura).
 */
@Mod.EventBusSubscriber(bus = Mod.EventBusSubscriber.Bus.FORGE)
public class AncientDreadmireHandler {

    /**
     * Entity tag that marks a spawned boss; onLivingTick, onLivingDeath and failChallenge all key
     * off its presence in the entity's tag set.
     */
    public static final String TAG_ANCIENT_BOSS = "AncientDreadmireBoss";
    /**
     * Keyed by boss entity UUID; entries are created lazily in updateBossBar and dropped only
     * through removeBossBar, and one static map serves every level.
     */
    private static final Map<UUID, ServerBossEvent> ACTIVE_BOSS_BARS = new HashMap<>();
    private static final UUID HEALTH_BOOST_UUID = UUID.fromString("a5b4c3d2-e1f0-1234-5678-90abcdef1234");

    /**
     * Cache from entity class to its instance fields of BossEvent type, filled by
     * getBossBarFields; empty lists are cached too, so each class is scanned only once.
     */
    private static final Map<Class<?>, List<Field>> MODDED_BOSS_BAR_FIELDS = new HashMap<>();

    /**
     * Compared against rl.m_135815_() in isExcludedRingBoss; a listed name skips both the health
     * cap and the boss-bar-field exclusion, though it still needs the 40 minimum in spawnBoss.
     */
    private static final Set<String> WHITELISTED_RING_MOBS = Set.of(
            "amethyst_crab"
    );

    /**
     * A max health above this excludes a type from boss selection, so candidates that are not
     * whitelisted fall between 40 and 100 inclusive.
     */
    private static final float BOSS_TIER_HEALTH = 100.0f;

    @SubscribeEvent
    public static void onLivingTick(LivingEvent.LivingTickEvent event) {
        if (event.getEntity().m_9236_().m_5776_()) return;

        // Only monsters with a qualifying ring holder within 64 blocks are affected, and that
        // first matching player becomes the boss's fallback target.
        if (event.getEntity() instanceof Monster monster) {
            Player player = getChallengePlayer(monster);
            if (player == null) return;

            CompoundTag mobData = monster.getPersistentData();
            if (mobData.m_128471_("RunicDreadmire") || mobData.m_128471_("RunicFierce") ||
                    mobData.m_128471_("RunicSculkSwarm") || mobData.m_128471_("RunicBackstab") ||
                    monster.m_19880_().contains(TAG_ANCIENT_BOSS)) {

                // Effects last 60 ticks but are reapplied every 40, so they overlap by 20 ticks
                // and never lapse while the monster stays qualified.
                if (monster.f_19797_ % 40 == 0) {
                    // Bosses get amplifier 1 on the first effect and other qualified monsters get
                    // 0; the third effect always uses amplifier 2.
                    int resAmp = monster.m_19880_().contains(TAG_ANCIENT_BOSS) ? 1 : 0;
                    monster.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 60, resAmp, false, true, true));
                    monster.m_7292_(new MobEffectInstance(MobEffects.f_19605_, 60, 0, false, true, true));
                    monster.m_7292_(new MobEffectInstance(MobEffects.f_19600_, 60, 2, false, true, true));
                }

                if (monster.m_19880_().contains(TAG_ANCIENT_BOSS)) {
                    // Re-set on every tick in case it was cleared; failChallenge clears it and
                    // also removes the tag, so it is not restored there.
                    if (!monster.m_146886_()) {
                        monster.m_146915_(true);
                    }
                    LivingEntity currentTarget = monster.m_5448_();
                    // Retargets only when there is no target or the target fails the m_6084_
                    // check, so a boss keeps fighting another live target instead of always
                    // switching to the player.
                    if (currentTarget == null || !currentTarget.m_6084_()) {
                        monster.m_6710_(player);
                    }
                }
            }
        }
    }

    @SubscribeEvent
    public static void onLivingDeath(LivingDeathEvent event) {
        if (event.getEntity().m_9236_().m_5776_()) return;

        // --- Boss Death Logic ---
        LivingEntity deadEntity = event.getEntity();
        // Boss branch: hides our bar and any modded bar first, then searches players within 128
        // blocks for the ring whose stored boss UUID matches this entity.
        if (deadEntity instanceof Monster deadMonster && deadMonster.m_19880_().contains(TAG_ANCIENT_BOSS)) {
            removeBossBar(deadEntity.m_20148_());
            suppressModdedBossBar(deadEntity);
            
            List<Player> players = deadMonster.m_9236_().m_45976_(Player.class, deadMonster.m_20191_().m_82400_(128.0));
            for (Player nearby : players) {
                for (int i = 0; i < nearby.m_150109_().m_6643_(); i++) {
                    ItemStack stack = nearby.m_150109_().m_8020_(i);
                    if (stack.m_41720_() instanceof AncientDreadmireRingItem) {
                        CompoundTag ringTag = stack.m_41784_();
                        // Only the ring that spawned this boss is credited; other rings carried
                        // nearby keep their state.
                        if (ringTag.m_128403_("AncientDreadBossUUID") && deadEntity.m_20148_().equals(ringTag.m_128342_("AncientDreadBossUUID"))) {
                            ringTag.m_128473_("AncientDreadBossUUID");
                            ringTag.m_128473_("AncientDreadBossEndTime");
                            // Defeats accumulate, and kills reset to 0 so the next boss needs a
                            // fresh 50 kills.
                            int bossesDefeated = ringTag.m_128451_("AncientDreadBossesDefeated") + 1;
                            ringTag.m_128405_("AncientDreadBossesDefeated", bossesDefeated);
                            ringTag.m_128405_("AncientDreadKills", 0);
                            
                            nearby.m_5661_(Component.m_237113_("Boss Defeated! (" + bossesDefeated + "/4)").m_130940_(ChatFormatting.GOLD), true);
                            nearby.m_9236_().m_5594_(null, nearby.m_20183_(), SoundEvents.f_12556_, SoundSource.PLAYERS, 1.0f, 1.0f);
                            
                            // The fourth defeat primes the ring with a chance of 0.02 + r*0.03 for
                            // r in [0,1), which stays between 2% and 5%; for example r = 0.5 gives
                            // 0.035.
                            if (bossesDefeated >= 4) {
                                ringTag.m_128379_("AncientDreadPrimed", true);
                                ringTag.m_128379_("AncientDreadRewardReady", false);
                                stack.m_41721_(0);
                                float chance = 0.02f + (nearby.m_9236_().f_46441_.m_188501_() * 0.03f);
                                ringTag.m_128350_("AncientDreadTreasureChance", chance);
                                if (nearby.m_9236_() instanceof ServerLevel serverLevel) {
                                    List<ResourceLocation> tables = AncientDreadmireRingItem.getTreasureLootTables(serverLevel);
                                    // One treasure table is picked uniformly at random and stored
                                    // as a string for AncientDreadmireRingItem to read later.
                                    ResourceLocation chosen = tables.get(serverLevel.f_46441_.m_188503_(tables.size()));
                                    ringTag.m_128359_("AncientDreadTreasureTable", chosen.toString());
                                    serverLevel.m_5594_(null, nearby.m_20183_(), SoundEvents.f_12496_, SoundSource.PLAYERS, 1.0f, 1.0f);
                                    serverLevel.m_5594_(null, nearby.m_20183_(), SoundEvents.f_144243_, SoundSource.PLAYERS, 1.2f, 1.5f);
                                }
                            }
                            // Ends the whole handler at the first matching ring, so a boss kill
                            // never also counts as a normal kill and never credits a second ring.
                            return;
                        }
                    }
                }
            }
        }
        // --- End Boss Death Logic ---

        Player player = null;

        if (event.getSource().m_7639_() instanceof Player attacker) {
            player = attacker;
        } else if (deadEntity.m_21188_() instanceof Player lastHurtBy) {
            // Fall back to whoever last hurt the mob
            player = lastHurtBy;
        }

        if (player == null) return;

        // --- Treasure Loot Drop Check ---
        ItemStack ring = getActiveRing(player);
        // getActiveRing returns the first ring in slot order whatever its state; it only gates the
        // treasure roll and supplies the default tag.
        if (ring == null) return;

        CompoundTag tag = ring.m_41784_();
        // Treasure roll for monsters with max health of at least 20: every primed ring not yet
        // ready rolls on its own, so a 0.03 chance readies on roughly 3 of 100 qualifying kills.
        if (deadEntity instanceof Monster lootMonster && lootMonster.m_21233_() >= 20.0f) {
            boolean anyReadied = false;
            for (int i = 0; i < player.m_150109_().m_6643_(); i++) {
                ItemStack ringStack = player.m_150109_().m_8020_(i);
                if (ringStack.m_41720_() instanceof AncientDreadmireRingItem) {
                    CompoundTag ringTag = ringStack.m_41784_();
                    if (ringTag.m_128471_("AncientDreadPrimed") && !ringTag.m_128471_("AncientDreadRewardReady")) {
                        float chance = ringTag.m_128457_("AncientDreadTreasureChance");
                        if (player.m_9236_().f_46441_.m_188501_() < chance) {
                            ringTag.m_128379_("AncientDreadRewardReady", true);
                            anyReadied = true;
                        }
                    }
                }
            }
            // The sounds play once even if several rings became ready on the same kill.
            if (anyReadied) {
                player.m_9236_().m_5594_(null, player.m_20183_(), SoundEvents.f_12496_, SoundSource.PLAYERS, 1.0f, 1.0f);
                player.m_9236_().m_5594_(null, player.m_20183_(), SoundEvents.f_144243_, SoundSource.PLAYERS, 1.2f, 1.5f);
            }
        }
        // --- End Treasure Loot Drop Check ---

        if (tag.m_128471_("AncientDreadPrimed") || tag.m_128471_("AncientDreadFailed")) {
            // When the first ring is primed or failed, counting moves to the first ring that is
            // neither; if no such ring exists, the kill is not counted.
            ring = getEligibleRing(player);
            if (ring == null) return; 
            tag = ring.m_41784_();
        }

        if (deadEntity instanceof Monster) {
            // While the ring's recorded boss is still found alive, kills do not count; a boss that
            // can't be found alive has its bar and keys cleared so counting resumes.
            if (tag.m_128403_("AncientDreadBossUUID")) {
                UUID existingBossUUID = tag.m_128342_("AncientDreadBossUUID");
                Entity existingBoss = ((ServerLevel) deadEntity.m_9236_()).m_8791_(existingBossUUID);
                if (existingBoss instanceof LivingEntity && existingBoss.m_6084_()) {
                    return; 
                } else {
                    removeBossBar(existingBossUUID);
                    tag.m_128473_("AncientDreadBossUUID");
                    tag.m_128473_("AncientDreadBossEndTime");
                }
            }

            // For example, the 50th kill calls spawnBoss, which resets kills to 0 only if a
            // Monster was spawned; otherwise the count stays at 50 or more and each later kill
            // retries.
            int kills = tag.m_128451_("AncientDreadKills") + 1;
            tag.m_128405_("AncientDreadKills", kills);

            if (kills >= 50) {
                spawnBoss(player, ring);
            }
        }
    }

    @SubscribeEvent
    public static void onAttackEntity(AttackEntityEvent event) {
        Player player = event.getEntity();
        if (player.m_9236_().m_5776_()) return;

        ItemStack ring = getActiveRing(player);
        if (ring == null) return;

        // Only the first ring in slot order is checked; if it is primed, no flag is set even if
        // another ring is not.
        if (ring.m_41784_().m_128471_("AncientDreadPrimed")) return;

        if (event.getTarget() instanceof Monster) {
            // This class only sets this flag and never reads or clears it.
            ring.m_41784_().m_128379_("AncientDreadHitSwing", true);
        }
    }

    private static void spawnBoss(Player player, ItemStack ring) {
        ServerLevel level = (ServerLevel) player.m_9236_();
        CompoundTag tag = ring.m_41784_();

        // Same stale-boss guard as onLivingDeath, so a direct call never adds a second boss while
        // the recorded one is alive.
        if (tag.m_128403_("AncientDreadBossUUID")) {
            UUID existingBossUUID = tag.m_128342_("AncientDreadBossUUID");
            Entity existingBoss = level.m_8791_(existingBossUUID);
            if (existingBoss instanceof LivingEntity && existingBoss.m_6084_()) return;
            removeBossBar(existingBossUUID);
            tag.m_128473_("AncientDreadBossUUID");
            tag.m_128473_("AncientDreadBossEndTime");
        }

        List<EntityType<?>> validTypes = new ArrayList<>();
        List<EntityType<?>> moddedTypes = new ArrayList<>();
        // Each spawn instantiates every registered type once to inspect it, skipping the f_217015_
        // type and both water-creature categories.
        for (EntityType<?> type : ForgeRegistries.ENTITY_TYPES.getValues()) {
            if (type == EntityType.f_217015_) continue;
            if (type.m_20674_() == MobCategory.WATER_CREATURE || type.m_20674_() == MobCategory.UNDERGROUND_WATER_CREATURE) continue;

            ResourceLocation entityId = ForgeRegistries.ENTITY_TYPES.getKey(type);
            Entity testEntity = type.m_20615_(level);
            if (testEntity instanceof Monster testMonster) {
                if (testMonster.m_21233_() >= 40.0F && !isExcludedRingBoss(entityId, testMonster)) {
                    validTypes.add(type);
                    if (entityId != null && !entityId.m_135827_().equals("minecraft")) {
                        moddedTypes.add(type);
                    }
                }
            }
            // Test instances are never added to the level; each one is passed to m_146870_ after
            // inspection.
            if (testEntity != null) testEntity.m_146870_(); 
        }

        EntityType<?> chosenType;
        // Types from namespaces other than "minecraft" take priority; vanilla candidates are used
        // only when no modded type qualifies, and f_20501_ is used when both lists are empty.
        if (!moddedTypes.isEmpty()) {
            chosenType = moddedTypes.get(level.f_46441_.m_188503_(moddedTypes.size()));
        } else {
            chosenType = !validTypes.isEmpty() ? validTypes.get(level.f_46441_.m_188503_(validTypes.size())) : EntityType.f_20501_;
        }

        Entity ent = chosenType.m_20615_(level);
        // If the chosen type does not create a Monster, nothing spawns and the ring's tag is left
        // unchanged.
        if (ent instanceof Monster boss) {
            boss.m_7678_(player.m_20185_(), player.m_20186_(), player.m_20189_(), player.m_146908_(), 0);
            boss.m_6710_(player);

            Component baseName = boss.m_8077_() ? boss.m_7770_() : boss.m_7755_();
            boss.m_6593_(Component.m_237113_("Ancient ").m_7220_(baseName).m_130940_(ChatFormatting.GOLD));
            boss.m_20340_(true); 
            boss.m_20049_(TAG_ANCIENT_BOSS);
            boss.m_21530_();
            boss.m_146915_(true);

            AttributeInstance maxHealthAttr = boss.m_21051_(Attributes.f_22276_);
            if (maxHealthAttr != null) {
                // Base max health is set to 250 and current health filled to match, so a 40-health
                // candidate becomes 250/250.
                maxHealthAttr.m_22100_(250.0); 
                boss.m_21153_(250.0f);            
            }
            AttributeInstance kbAttr = boss.m_21051_(Attributes.f_22278_);
            if (kbAttr != null) kbAttr.m_22100_(1.0);

            level.m_7967_(boss);

            // Hides any bar held in the modded type's own fields right after spawning;
            // updateBossBar repeats this on every call.
            suppressModdedBossBar(boss);

            level.m_8767_(ParticleTypes.f_235898_, boss.m_20185_(), boss.m_20186_() + 0.5, boss.m_20189_(), 30, 0.5, 0.5, 0.5, 0.1);
            level.m_5594_(null, boss.m_20183_(), SoundEvents.f_12563_, SoundSource.HOSTILE, 1.0f, 0.8f);

            tag.m_128362_("AncientDreadBossUUID", boss.m_20148_());
            // The deadline is the current game time plus BOSS_TIME_LIMIT_TICKS, which
            // updateBossBar counts down from.
            tag.m_128356_("AncientDreadBossEndTime", level.m_46467_() + AncientDreadmireRingItem.BOSS_TIME_LIMIT_TICKS);
            tag.m_128405_("AncientDreadKills", 0);
        }
    }

    /**
     * Does nothing unless the ring records a boss that this server level can find as a
     * LivingEntity; the bar is created on the first call that gets that far.
     */
    public static void updateBossBar(Player player, ItemStack ring) {
        if (!(player.m_9236_() instanceof ServerLevel serverLevel)) return;
        CompoundTag tag = ring.m_41784_();
        if (!tag.m_128403_("AncientDreadBossUUID")) return;

        UUID bossUUID = tag.m_128342_("AncientDreadBossUUID");
        Entity bossEntity = serverLevel.m_8791_(bossUUID);
        if (!(bossEntity instanceof LivingEntity boss)) return;

        suppressModdedBossBar(boss);

        // One bar per boss UUID, created once with the boss's name at that moment, yellow with 10
        // notches; later calls reuse it.
        ServerBossEvent bossBar = ACTIVE_BOSS_BARS.computeIfAbsent(bossUUID, id ->
                new ServerBossEvent(boss.m_5446_(), BossEvent.BossBarColor.YELLOW, BossEvent.BossBarOverlay.NOTCHED_10));

        // Progress is current health over max health, so 125 of 250 shows as 0.5.
        bossBar.m_142711_(boss.m_21223_() / boss.m_21233_());

        // Ticks left convert to m:ss; for example, 1500 ticks is 75 seconds and shows as "1:15".
        long timeLeft = tag.m_128454_("AncientDreadBossEndTime") - serverLevel.m_46467_();
        int secondsLeft = (int)(timeLeft / 20L);
        String timeStr = String.format("%d:%02d", secondsLeft / 60, secondsLeft % 60);
        Component baseName = boss.m_5446_() != null ? boss.m_5446_() : boss.m_7755_();
        bossBar.m_6456_(baseName.m_6881_().m_7220_(Component.m_237113_(" - " + timeStr).m_130940_(ChatFormatting.WHITE)));

        // Adds players within 64 blocks (squared 4096) and removes those beyond 80 (squared 6400)
        // or removed; players between the two keep their current state, so the bar does not toggle
        // at one boundary.
        serverLevel.m_8795_(p -> p.m_20280_(boss) < (64 * 64)).forEach(bossBar::m_6543_);

        // Iterates over a copy because m_6539_ changes the set being looped over.
        for (ServerPlayer sp : new ArrayList<>(bossBar.m_8324_())) {
            if (sp.m_20280_(boss) > (80 * 80) || sp.m_213877_()) bossBar.m_6539_(sp);
        }
    }

    private static void removeBossBar(UUID uuid) {
        // Removing the entry first means a later updateBossBar call builds a new bar; an unknown
        // UUID does nothing.
        ServerBossEvent bar = ACTIVE_BOSS_BARS.remove(uuid);
        if (bar != null) { bar.m_7706_(); bar.m_8321_(false); }
    }

    private static void suppressModdedBossBar(Entity boss) {
        ResourceLocation typeKey = ForgeRegistries.ENTITY_TYPES.getKey(boss.m_6095_());
        // Types in the "minecraft" namespace and types with no registry key are skipped, so only
        // modded entities are touched.
        if (typeKey == null || typeKey.m_135827_().equals("minecraft")) return;

        // Only values that are ServerBossEvent instances are hidden and cleared; a reflective
        // failure on one field is ignored and the rest are still tried.
        for (Field field : getBossBarFields(boss.getClass())) {
            try {
                Object value = field.get(boss);
                if (value instanceof ServerBossEvent moddedBar) {
                    moddedBar.m_8321_(false);
                    moddedBar.m_7706_();
                }
            } catch (ReflectiveOperationException ignored) {
            }
        }
    }

    private static List<Field> getBossBarFields(Class<?> entityClass) {
        // Walks the class chain up to Object, collecting instance fields whose declared type is
        // BossEvent or a subtype; fields that can't be made accessible are left out.
        return MODDED_BOSS_BAR_FIELDS.computeIfAbsent(entityClass, clazz -> {
            List<Field> fields = new ArrayList<>();
            Class<?> current = clazz;
            while (current != null && current != Object.class) {
                for (Field field : current.getDeclaredFields()) {
                    if (Modifier.isStatic(field.getModifiers())) continue;
                    if (!BossEvent.class.isAssignableFrom(field.getType())) continue;
                    try { field.setAccessible(true); fields.add(field); } catch (Exception ignored) {}
                }
                current = current.getSuperclass();
            }
            return fields;
        });
    }

    private static boolean isExcludedRingBoss(ResourceLocation rl, Monster testMob) {
        // A type with no registry id is never excluded here.
        if (rl == null) return false;

        // Whitelisted mobs are never excluded
        if (WHITELISTED_RING_MOBS.contains(rl.m_135815_())) return false;

        // For example, a 150-health type is excluded while a 100-health type passes on to the
        // field check.
        if (testMob.m_21233_() > BOSS_TIER_HEALTH) return true;

        // Mobs that carry their own boss bar fields are excluded
        return !getBossBarFields(testMob.getClass()).isEmpty();
    }

    /**
     * Without a player only the ring's tag is reset; the boss entity keeps its tag and stays a
     * boss.
     */
    public static void failChallenge(ItemStack ring) { failChallenge(ring, null); }

    /**
     * With a player in a server level, a live boss loses TAG_ANCIENT_BOSS and its flag, so
     * onLivingTick no longer retargets it or reapplies the flag.
     */
    public static void failChallenge(ItemStack ring, Player player) {
        CompoundTag tag = ring.m_41784_();
        if (tag.m_128403_("AncientDreadBossUUID")) {
            UUID bossUUID = tag.m_128342_("AncientDreadBossUUID");
            removeBossBar(bossUUID);
            if (player != null && player.m_9236_() instanceof ServerLevel serverLevel) {
                Entity boss = serverLevel.m_8791_(bossUUID);
                if (boss != null && boss.m_6084_()) {
                    boss.m_20137_(TAG_ANCIENT_BOSS);
                    boss.m_146915_(false);
                }
            }
            tag.m_128473_("AncientDreadBossUUID");
        }
        // Kills and defeats both reset to 0, so the ring starts again from its first boss.
        tag.m_128473_("AncientDreadBossEndTime");
        tag.m_128405_("AncientDreadKills", 0);
        tag.m_128405_("AncientDreadBossesDefeated", 0);
        ring.m_41721_(0);
    }

    /**
     * Returns the first ring in inventory slot order whatever its tag state, or null when the
     * player carries none.
     */
    private static ItemStack getActiveRing(Player player) {
        for (int i = 0; i < player.m_150109_().m_6643_(); i++) {
            ItemStack stack = player.m_150109_().m_8020_(i);
            if (stack.m_41720_() instanceof AncientDreadmireRingItem) return stack;
        }
        return null;
    }

    /**
     * Returns the first ring that is neither primed nor failed, or null when none qualifies.
     */
    private static ItemStack getEligibleRing(Player player) {
        for (int i = 0; i < player.m_150109_().m_6643_(); i++) {
            ItemStack stack = player.m_150109_().m_8020_(i);
            if (stack.m_41720_() instanceof AncientDreadmireRingItem) {
                CompoundTag tag = stack.m_41784_();
                if (!tag.m_128471_("AncientDreadPrimed") && !tag.m_128471_("AncientDreadFailed")) return stack;
            }
        }
        return null;
    }

    /**
     * Returns the first player in the list from the area search (box grown by 64 blocks) who
     * carries any ring that is not primed; a failed ring still qualifies.
     */
    private static Player getChallengePlayer(Entity entity) {
        List<Player> players = entity.m_9236_().m_45976_(Player.class, entity.m_20191_().m_82400_(64.0));
        for (Player nearby : players) {
            for (int i = 0; i < nearby.m_150109_().m_6643_(); i++) {
                ItemStack stack = nearby.m_150109_().m_8020_(i);
                if (stack.m_41720_() instanceof AncientDreadmireRingItem) {
                    CompoundTag tag = stack.m_41784_();
                    if (!tag.m_128471_("AncientDreadPrimed")) return nearby;
                }
            }
        }
        return null;
    }
}
