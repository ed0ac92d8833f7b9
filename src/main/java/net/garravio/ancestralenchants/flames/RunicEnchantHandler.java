package net.garravio.ancestralenchants.flames;

import java.util.List;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Registered on the Forge event bus, so every handler here must be static.
 */
@Mod.EventBusSubscriber(bus = Mod.EventBusSubscriber.Bus.FORGE)
@SuppressWarnings("null")
public class RunicEnchantHandler {

    private static final String RUNIC_DREADMIRE = "RunicDreadmire";
    private static final String RUNIC_FIERCE = "RunicFierce";
    private static final String RUNIC_SCULK_SWARM = "RunicSculkSwarm";
    private static final String RUNIC_BACKSTAB = "RunicBackstab";
    private static final String SCULK_LINKED = "SculkSwarmLinked";
    private static final String TAG_DREADMIRE_END = "DreadmireEnd";
    private static final String TAG_SCULK_EXHAUSTED = "RunicSculkExhausted"; // Set once the swarm leader has linked a monster
    private static final String TAG_SCULK_SUMMON_AGGRO = "SculkSummonAggroUUID"; // UUID of player the sculk summon should aggro toward
    /** Modifier id for the challenge max-health boost (vanilla mobs) or cap (modded mobs). */
    private static final java.util.UUID RUNIC_HEALTH_UUID = java.util.UUID.fromString("a3b2c1d4-5e6f-7a8b-9c0d-1e2f3a4b5c6d");
    /** Entity tag marking a challenge boss. */
    private static final String BOSS_TAG = "AncientRingChallengeBoss";
    /** Max health above which a monster is treated as a boss. */
    private static final float BOSS_TIER_HEALTH = 100.0f;
    /** Cache of non-static BossEvent fields per entity class. */
    private static final java.util.Map<Class<?>, java.util.List<java.lang.reflect.Field>> BOSS_BAR_FIELD_CACHE = new java.util.HashMap<>();

    /**
     * Returns true if the given entity has any runic enchant applied to it.
     */
    public static boolean isRunic(LivingEntity entity) {
        CompoundTag tag = entity.getPersistentData();
        return tag.m_128471_(RUNIC_DREADMIRE)
                || tag.m_128471_(RUNIC_FIERCE)
                || tag.m_128471_(RUNIC_SCULK_SWARM)
                || tag.m_128471_(RUNIC_BACKSTAB);
    }

    @SubscribeEvent
    public static void onEntityJoinLevel(EntityJoinLevelEvent event) {
        if (!(event.getEntity() instanceof Monster monster))
            return;

        if (event.getLevel().m_5776_())
            return;

        // Skip bosses spawned by the challenges
        if (monster.m_19880_().contains(BOSS_TAG)
                || monster.m_19880_().contains("AncientDreadmireBoss"))
            return;

        // Creepers are excluded
        if (monster instanceof net.minecraft.world.entity.monster.Creeper)
            return;

        // Only monsters near a player with an active ring challenge are affected
        Player player = getChallengePlayer(monster);
        if (player == null)
            return;

        CompoundTag tag = monster.getPersistentData();

        // ── Challenge health, once: vanilla mobs get 2× max health, modded mobs are capped at 50 ──
        AttributeInstance maxHealth = monster.m_21051_(Attributes.f_22276_);
        // The shared modifier id makes this run at most once per mob: a mob that rejoins the level
        // already carries the modifier and keeps its current health.
        if (maxHealth != null && maxHealth.m_22111_(RUNIC_HEALTH_UUID) == null) {
            // Check if this is a vanilla minecraft mob
            net.minecraft.resources.ResourceLocation key = net.minecraftforge.registries.ForgeRegistries.ENTITY_TYPES.getKey(monster.m_6095_());
            // A type with no registry key counts as vanilla here and gets the doubling.
            boolean isModdedMob = key != null && !key.m_135827_().equals("minecraft");
            
            if (!isModdedMob) {
                // MULTIPLY_TOTAL with 1.0 multiplies the final value by 2, so a 20-health zombie
                // becomes 40.
                AttributeModifier healthBoost = new AttributeModifier(
                        RUNIC_HEALTH_UUID, "Challenge Health Boost", 1.0, AttributeModifier.Operation.MULTIPLY_TOTAL);
                maxHealth.m_22118_(healthBoost);
                // Raising max health leaves current health unchanged, so the mob is topped up to
                // its new maximum.
                monster.m_21153_(monster.m_21233_());
            } else {
                // Modded mob: cap max health at 50
                if (monster.m_21233_() > 50.0) {
                    AttributeModifier healthCap = new AttributeModifier(
                            RUNIC_HEALTH_UUID, "Challenge Health Cap", 50.0 - monster.m_21233_(), AttributeModifier.Operation.ADDITION);
                    maxHealth.m_22118_(healthCap);
                    monster.m_21153_(monster.m_21233_());
                }
            }
        }

        // ── If the mob already carries a runic enchant, skip enchant auto-assign ──
        if (tag.m_128441_(RUNIC_DREADMIRE) || tag.m_128441_(RUNIC_FIERCE)
                || tag.m_128441_(RUNIC_SCULK_SWARM) || tag.m_128441_(RUNIC_BACKSTAB))
            return;

        // ── Check if the player has a Dread Chalice in inventory or offhand ──
        boolean hasDreadChalice = false;
        for (ItemStack stack : player.m_150109_().f_35974_) {
            if (stack.m_41720_() instanceof net.garravio.ancestralenchants.DreadChaliceItem) {
                hasDreadChalice = true;
                break;
            }
        }
        for (ItemStack stack : player.m_150109_().f_35976_) {
            if (stack.m_41720_() instanceof net.garravio.ancestralenchants.DreadChaliceItem) {
                hasDreadChalice = true;
                break;
            }
        }

        // ── Random runic enchant (50% chance by default; 25% with chalice) ──
        float enchantChance = hasDreadChalice ? 0.25f : 0.50f;
        // Each of the four enchants ends up with a 12.5% chance without the chalice and 6.25% with
        // it.
        if (monster.m_217043_().m_188501_() < enchantChance) {
            // Randomly select one of the 4 runic enchants
            int enchantIndex = monster.m_217043_().m_188503_(4);

            switch (enchantIndex) {
                case 0 -> tag.m_128379_(RUNIC_DREADMIRE, true);
                case 1 -> tag.m_128379_(RUNIC_FIERCE, true);
                case 2 -> tag.m_128379_(RUNIC_SCULK_SWARM, true);
                case 3 -> tag.m_128379_(RUNIC_BACKSTAB, true);
            }
        }
    }

    @SubscribeEvent
    public static void onLivingHurt(LivingHurtEvent event) {
        if (event.getEntity().m_9236_().m_5776_())
            return;

        // ── Sculk Swarm: attacks by linked monsters on the swarm leader are cancelled ──
        if (event.getEntity() instanceof Monster target && event.getSource().m_7639_() instanceof Monster attacker) {
            if (target.getPersistentData().m_128471_(RUNIC_SCULK_SWARM)
                    && attacker.getPersistentData().m_128471_(SCULK_LINKED)) {
                event.setCanceled(true);
                // Force the attacker to drop its current target if it was targeting the swarm
                // leader
                if (attacker.m_5448_() == target) {
                    attacker.m_6710_(null);
                }
                return;
            }
        }

        // ── Dreadmire: a monster hit during the window also deals the player's attack damage as magic damage ──
        if (event.getEntity() instanceof Player player) {
            net.minecraft.world.damagesource.DamageSource src = event.getSource();
            CompoundTag playerTag = player.getPersistentData();
            long now = player.m_9236_().m_46467_();
            // Once the window is open, the next monster hit also deals magic damage equal to the
            // player's own attack damage; the window ends early when it triggers.
            if (playerTag.m_128441_(TAG_DREADMIRE_END) && playerTag.m_128454_(TAG_DREADMIRE_END) > now) {
                if (src.m_7639_() instanceof Monster) {
                    double baseDamage = player.m_21133_(Attributes.f_22281_);
                    // A player with zero or negative attack damage still takes 1 point, so the
                    // punishment always applies.
                    if (baseDamage <= 0) baseDamage = 1.0;
                    // This nested hurt fires onLivingHurt again with a sourceless magic hit, which
                    // fails the Monster check and so cannot trigger the window again. The monster's
                    // hit has just started the hurt cooldown, which would swallow this one.
                    player.f_19802_ = 0;
                    player.m_6469_(player.m_269291_().m_269425_(), (float)(baseDamage));
                    player.m_9236_().m_5594_(null, player.m_20183_(),
                            SoundEvents.f_11854_, SoundSource.PLAYERS, 3.5f, 0.5f);
                    // Removing the tag makes the penalty fire once per window, even if the player
                    // is hit again within the same tick.
                    playerTag.m_128473_(TAG_DREADMIRE_END);
                    // Spawn particles around the player who's getting hurt
                    if (player.m_9236_() instanceof net.minecraft.server.level.ServerLevel sl) {
                        org.joml.Vector3f darkRed = new org.joml.Vector3f(1.0f, 0.0f, 0.0f);
                        net.minecraft.core.particles.DustParticleOptions redstoneDust = new net.minecraft.core.particles.DustParticleOptions(darkRed, 1.5f);
                        sl.m_8767_(redstoneDust,
                                player.m_20185_(), player.m_20186_() + 1.0, player.m_20189_(),
                                15, 0.5, 0.5, 0.5, 0.05);
                    }
                }
            }

            // ── Runic attackers: Dreadmire opens the window, Fierce launches the player ──
            if (src.m_7639_() instanceof Monster attacker) {
                CompoundTag mobTag = attacker.getPersistentData();
                if (mobTag.m_128471_(RUNIC_DREADMIRE)) {
                    // The window lasts 60 game ticks, which is 3 seconds at 20 ticks per second.
                    // Every further Dreadmire hit restarts it.
                    playerTag.m_128356_(TAG_DREADMIRE_END, now + 60L);
                }
                if (mobTag.m_128471_(RUNIC_FIERCE)) {
                    // Direction away from the monster
                    Vec3 away = player.m_20182_().m_82546_(attacker.m_20182_()).m_82541_();

                    // Check if the damage came directly from a projectile
                    boolean isProjectile = src.m_7640_() instanceof net.minecraft.world.entity.projectile.Projectile;

                    if (isProjectile) {
                        // Projectile: pull the player toward the monster
                        player.m_5997_(-away.f_82479_ * 1.5, 0.3, -away.f_82481_ * 1.5);
                    } else {
                        // Melee: launch directly away from the monster
                        player.m_5997_(away.f_82479_ * 1.5, 0.4, away.f_82481_ * 1.5);
                    }
                    // Without this flag the server-side velocity change is not sent to the client,
                    // and the push never shows.
                    player.f_19864_ = true; // sync velocity to client
                }
            }
        }

        // ── Damage modifiers on the mob when a runic monster is the victim ──
        if (event.getEntity() instanceof Monster mob) {
            CompoundTag tag = mob.getPersistentData();
            boolean isRunic = tag.m_128471_(RUNIC_DREADMIRE) || tag.m_128471_(RUNIC_FIERCE)
                    || tag.m_128471_(RUNIC_SCULK_SWARM) || tag.m_128471_(RUNIC_BACKSTAB);

            if (!isRunic)
                return;

            // Runic monsters are completely resistant to explosions.
            if (event.getSource().m_269533_(net.minecraft.tags.DamageTypeTags.f_268415_)) {
                event.setCanceled(true);
                return;
            }

            // Cancel the weapon's enchantment damage bonus (Sharpness etc.)
            if (event.getSource().m_7639_() instanceof Player player) {
                ItemStack heldItem = player.m_21205_();
                // Only the main hand item is read, so the subtracted bonus belongs to the
                // attacker's main-hand weapon, whatever actually dealt the damage.
                float sharpnessBonus = EnchantmentHelper.m_44833_(heldItem, mob.m_6336_());
                if (sharpnessBonus > 0) {
                    // The amount is clamped at 0 so that a large enchantment bonus cannot make the
                    // damage negative.
                    event.setAmount(Math.max(0, event.getAmount() - sharpnessBonus));
                }

                // Player hits put out the monster's fire
                if (mob.m_20094_() > 0) {
                    mob.m_20095_();
                }
            }

            // ── Backstab: 30 % teleport behind the player when hit ──
            if (tag.m_128471_(RUNIC_BACKSTAB)
                    && event.getSource().m_7639_() instanceof Player && mob.m_217043_().m_188501_() < 0.30f) {
                Player attacker = (Player) event.getSource().m_7639_();
                // The spot is 1.5 blocks opposite the player's look direction. Pitch is included,
                // so looking down puts the mob higher and looking up puts it lower.
                Vec3 tp = attacker.m_20182_().m_82546_(attacker.m_20154_().m_82490_(1.5));
                mob.m_6021_(tp.f_82479_, tp.f_82480_, tp.f_82481_);
                if (mob.m_9236_() instanceof net.minecraft.server.level.ServerLevel sl) {
                    sl.m_8767_(ParticleTypes.f_123760_, mob.m_20185_(), mob.m_20186_() + 1, mob.m_20189_(),
                            15, 0.3, 0.5, 0.3, 0.1);
                }
            }
        }
    }

    @SubscribeEvent
    public static void onLivingDeath(LivingDeathEvent event) {
        if (event.getEntity().m_9236_().m_5776_())
            return;

        // ── Sculk Swarm: if the runic dies, unlink all linked mobs ──
        if (event.getEntity() instanceof Monster deadMob) {
            CompoundTag deadTag = deadMob.getPersistentData();

            // If Runic dies, unlink all its linked monsters
            if (deadTag.m_128471_(RUNIC_SCULK_SWARM)) {
                // Only linked mobs within 16 blocks are released; ones farther out lose their link
                // through the 12-block check in onLivingTick.
                net.minecraft.world.phys.AABB searchBox = deadMob.m_20191_().m_82400_(16);
                java.util.List<Monster> linked = deadMob.m_9236_().m_6443_(
                        Monster.class, searchBox,
                        m -> m.m_6084_() && m.getPersistentData().m_128471_(SCULK_LINKED));

                for (Monster m : linked) {
                    m.getPersistentData().m_128473_(SCULK_LINKED);
                }
                // The return means a swarm leader that is itself linked never triggers the minion
                // replacement below.
                return;
            }

            // If a linked minion dies, it summons a new mob in its place
            if (deadTag.m_128471_(SCULK_LINKED)) {
                // The flag is cleared first, so this death cannot trigger another replacement.
                deadTag.m_128473_(SCULK_LINKED);
                // This cast is safe because client-side events already returned above.
                net.minecraft.server.level.ServerLevel sl = (net.minecraft.server.level.ServerLevel) deadMob.m_9236_();

                // Find the player who killed this minion
                Player killer = null;
                if (event.getSource().m_7639_() instanceof Player p) {
                    killer = p;
                } else if (deadMob.m_21188_() instanceof Player lastHurtBy) {
                    killer = lastHurtBy;
                }
                // Fallback: nearest player within 32 blocks
                Player aggroTarget = killer;
                if (aggroTarget == null) {
                    double bestDist = Double.MAX_VALUE;
                    for (Player p : sl.m_45976_(Player.class,
                            deadMob.m_20191_().m_82400_(32))) {
                        if (!p.m_5833_()) {
                            double d = p.m_20280_(deadMob);
                            if (d < bestDist) {
                                bestDist = d;
                                aggroTarget = p;
                            }
                        }
                    }
                }

                // Eligible types: modded monsters that don't look like bosses
                java.util.List<EntityType<?>> eligible = new java.util.ArrayList<>();
                // Every modded entity type is built once on each minion death, so the cost grows
                // with the number of registered types.
                for (EntityType<?> type : net.minecraftforge.registries.ForgeRegistries.ENTITY_TYPES.getValues()) {
                    net.minecraft.resources.ResourceLocation key = net.minecraftforge.registries.ForgeRegistries.ENTITY_TYPES.getKey(type);
                    if (key != null && !key.m_135827_().equals("minecraft")) {
                        // Instantiate once to inspect the mob, then discard it
                        net.minecraft.world.entity.Entity testEntity = type.m_20615_(sl);
                        // isBossSummon stores one reflection result per entity class, so later
                        // deaths skip the field scan.
                        if (testEntity instanceof Monster testMob && !isBossSummon(testMob)) {
                            eligible.add(type);
                        }
                        if (testEntity != null) {
                            testEntity.m_146870_();
                        }
                    }
                }

                // Pick a random eligible monster type, retrying up to 5 times; zombie otherwise
                EntityType<?> chosen = EntityType.f_20501_;
                if (!eligible.isEmpty()) {
                    // Candidates are already known to be Monsters, so the first attempt normally
                    // succeeds; zombie stays the choice only if every probe fails.
                    for (int attempt = 0; attempt < 5; ++attempt) {
                        EntityType<?> candidate = eligible.get(
                                sl.f_46441_.m_188503_(eligible.size()));
                        net.minecraft.world.entity.Entity probe = candidate.m_20615_(sl);
                        if (probe instanceof Monster) {
                            chosen = candidate;
                            probe.m_146870_();
                            break;
                        }
                        if (probe != null)
                            probe.m_146870_();
                    }
                }

                // Summon the chosen mob where the minion died
                net.minecraft.world.entity.Entity summoned = chosen.m_20615_(sl);
                if (summoned instanceof Mob mob) {
                    mob.m_7678_(deadMob.m_20185_(), deadMob.m_20186_(), deadMob.m_20189_(),
                            deadMob.m_146908_(), 0);
                    // The target is set after the mob is added, so the mob exists in the level
                    // when it starts chasing the player.
                    sl.m_7967_(mob);
                    
                    // Pre-aggro the summoned mob toward the killer or the nearest player
                    if (aggroTarget != null) {
                        mob.m_6710_(aggroTarget);
                        // Store the aggro target UUID in the mob's persistent data so we can enforce it
                        mob.getPersistentData().m_128362_(TAG_SCULK_SUMMON_AGGRO, aggroTarget.m_20148_());
                    }
                    
                    // Summoning effect: burst of sculk soul particles and sculk shriek sound
                    sl.m_8767_(ParticleTypes.f_235898_,
                            deadMob.m_20185_(), deadMob.m_20186_() + 0.5, deadMob.m_20189_(),
                            20, 0.5, 0.5, 0.5, 0.1);
                    sl.m_5594_(null, deadMob.m_20183_(),
                            net.minecraft.sounds.SoundEvents.f_215767_,
                            SoundSource.HOSTILE, 1.0f, 1.0f);
                } else if (summoned != null) {
                    // Safety: if create() returned a non-Mob, discard it
                    summoned.m_146870_();
                }
            }
        }
    }

    @SubscribeEvent
    public static void onLivingTick(LivingEvent.LivingTickEvent event) {
        if (event.getEntity().m_9236_().m_5776_())
            return;

        // ── Dreadmire: player red-dark particles while escape window is active ──
        if (event.getEntity() instanceof Player player) {
            CompoundTag ptag = player.getPersistentData();
            // Expired tags are removed here, so a stale window never stays in the player data.
            if (ptag.m_128441_(TAG_DREADMIRE_END)
                    && ptag.m_128454_(TAG_DREADMIRE_END) > player.m_9236_().m_46467_()) {
                net.minecraft.server.level.ServerLevel sl = (net.minecraft.server.level.ServerLevel) player.m_9236_();
                org.joml.Vector3f darkRed = new org.joml.Vector3f(1.0f, 0.0f, 0.0f);
                net.minecraft.core.particles.DustParticleOptions redstoneDust = new net.minecraft.core.particles.DustParticleOptions(darkRed, 1.0f);
                sl.m_8767_(redstoneDust,
                        player.m_20185_(), player.m_20186_() + 1.0, player.m_20189_(),
                        5, 0.3, 0.5, 0.3, 0.02);
            } else if (ptag.m_128441_(TAG_DREADMIRE_END)) {
                // Window expired — clean up stale tag
                ptag.m_128473_(TAG_DREADMIRE_END);
            }
        }

        if (!(event.getEntity() instanceof Monster mob))
            return;

        CompoundTag tag = mob.getPersistentData();
        // This cast is safe because client-side ticks already returned.
        net.minecraft.server.level.ServerLevel sl = (net.minecraft.server.level.ServerLevel) mob.m_9236_();

        // ── Sculk Summon Aggro Persistence ──
        // A summoned mob keeps chasing the stored player until it has a live target
        // of its own.
        if (tag.m_128403_(TAG_SCULK_SUMMON_AGGRO)) {
            LivingEntity currentTarget = mob.m_5448_();
            if (currentTarget != null && currentTarget.m_6084_()) {
                // The mob is engaged; the stored aggro is no longer needed
                tag.m_128473_(TAG_SCULK_SUMMON_AGGRO);
            } else {
                // No target or target is dead; re-lock onto the intended target
                Entity targetEntity = sl.m_8791_(tag.m_128342_(TAG_SCULK_SUMMON_AGGRO));
                if (targetEntity instanceof Player targetPlayer && targetPlayer.m_6084_() && !targetPlayer.m_5833_()) {
                    mob.m_6710_(targetPlayer);
                } else {
                    // Target player is dead or gone; clear the aggro tag
                    tag.m_128473_(TAG_SCULK_SUMMON_AGGRO);
                }
            }
        }

        if (tag.m_128471_(RUNIC_DREADMIRE) || tag.m_128471_(RUNIC_FIERCE)
                || tag.m_128471_(RUNIC_SCULK_SWARM) || tag.m_128471_(RUNIC_BACKSTAB)) {
            // Subtle aura around runic monsters
            sl.m_8767_(ParticleTypes.f_123797_,
                    mob.m_20185_(), mob.m_20186_() + 1.0, mob.m_20189_(),
                    5, 0.3, 0.5, 0.3, 0.01);
        }

        // ── Sculk Swarm: links one nearby monster, once ──
        if (tag.m_128471_(RUNIC_SCULK_SWARM) && !tag.m_128471_(TAG_SCULK_EXHAUSTED)) {
            // Find ONE eligible normal monster within 10 blocks to link
            List<Monster> nearbyMonsters = mob.m_9236_().m_6443_(Monster.class,
                    mob.m_20191_().m_82400_(10),
                    m -> {
                        CompoundTag mt = m.getPersistentData();
                        // Runic monsters, already-linked mobs, the leader itself and challenge
                        // bosses are never linked.
                        return !mt.m_128471_(RUNIC_SCULK_SWARM)
                                && !mt.m_128471_(SCULK_LINKED)
                                && !mt.m_128471_(RUNIC_DREADMIRE)
                                && !mt.m_128471_(RUNIC_FIERCE)
                                && !mt.m_128471_(RUNIC_BACKSTAB)
                                && m != mob
                                && !m.m_19880_().contains(BOSS_TAG)
                                && !m.m_19880_().contains("AncientDreadmireBoss");
                    });

            if (!nearbyMonsters.isEmpty()) {
                // The first match in the list is linked, not the nearest one.
                Monster linked = nearbyMonsters.get(0);
                linked.getPersistentData().m_128379_(SCULK_LINKED, true);
                // Stop the linked mob from targeting the Sculk Swarm
                if (linked.m_5448_() == mob)
                    linked.m_6710_(null);

                tag.m_128379_(TAG_SCULK_EXHAUSTED, true);
            }
        } else if (tag.m_128471_(SCULK_LINKED)) {
            // ── Linked minions: sculk particle trail ──
            sl.m_8767_(ParticleTypes.f_235900_,
                    mob.m_20185_(), mob.m_20186_() + 1.0, mob.m_20189_(),
                    3, 0.3, 0.5, 0.3, 0.01);

            // If no Runic Sculk Swarm is nearby, lose the link
            List<Monster> nearbyRunic = mob.m_9236_().m_6443_(Monster.class,
                    mob.m_20191_().m_82400_(12),
                    m -> m.getPersistentData().m_128471_(RUNIC_SCULK_SWARM));
            if (nearbyRunic.isEmpty()) {
                tag.m_128473_(SCULK_LINKED);
            }
        }
    }

    /** Returns true if the given mob should not be summoned as a Sculk replacement (boss). */
    private static boolean isBossSummon(Monster mob) {
        // More than 100 max health marks a boss without any reflection. This reads the test
        // instance's health before any challenge modifier is added.
        if (mob.m_21233_() > BOSS_TIER_HEALTH) return true;   // health-based check first
        java.util.List<java.lang.reflect.Field> fields = getBossBarFields(mob.getClass());
        // Having a BossEvent field is enough, even if its value is null.
        return !fields.isEmpty(); // entity has at least one BossEvent field (may be null but field exists)
    }

    /** Returns (and caches) all non-static BossEvent-typed fields for the given class. */
    private static java.util.List<java.lang.reflect.Field> getBossBarFields(Class<?> clazz) {
        // The HashMap is unsynchronized, so this must only be called from the server thread.
        return BOSS_BAR_FIELD_CACHE.computeIfAbsent(clazz, c -> {
            java.util.List<java.lang.reflect.Field> found = new java.util.ArrayList<>();
            for (Class<?> cur = c; cur != null && cur != Object.class; cur = cur.getSuperclass()) {
                for (java.lang.reflect.Field f : cur.getDeclaredFields()) {
                    if (!java.lang.reflect.Modifier.isStatic(f.getModifiers())
                            && net.minecraft.world.BossEvent.class.isAssignableFrom(f.getType())) {
                        // Fields that cannot be made accessible are skipped, so the class still
                        // counts as non-boss unless another field matches.
                        try { f.setAccessible(true); found.add(f); } catch (Exception ignored) {}
                    }
                }
            }
            return found;
        });
    }

    /**
     * The first matching player is returned, so with several players in range the result depends
     * on list order. Returns null when no one within 64 blocks has an active ring.
     */
    private static Player getChallengePlayer(Entity entity) {
        // Find a player within 64 blocks who has an active ring challenge
        List<Player> players = entity.m_9236_().m_45976_(Player.class, entity.m_20191_().m_82400_(64));
        for (Player player : players) {
            // Check for active challenge in inventory
            for (ItemStack s : player.m_150109_().f_35974_) {
                if (s.m_41720_() instanceof net.garravio.ancestralenchants.AncientRingItem) {
                    // getOrCreateTag writes an empty tag onto ring stacks that had none while
                    // searching.
                    if (s.m_41784_().m_128471_("ancient_ring_challenge_active")) {
                        return player;
                    }
                }
                if (s.m_41720_() instanceof RunicRingItem) {
                    if (s.m_41784_().m_128471_("runic_ring_active")) {
                        return player;
                    }
                }
                if (s.m_41720_() instanceof DreadmireRingItem) {
                    // A Dreadmire ring counts as active until it is either complete or primed.
                    if (!DreadmireRingItem.isComplete(s)
                            && !DreadmireRingItem.isPrimed(s)) {
                        return player;
                    }
                }
                if (s.m_41720_() instanceof AncientDreadmireRingItem) {
                    // An Ancient Dreadmire ring counts as active whenever it is not primed,
                    // including when it is freshly created.
                    if (!s.m_41784_().m_128471_("AncientDreadPrimed")) {
                        return player;
                    }
                }
            }
            for (ItemStack s : player.m_150109_().f_35976_) {
                if (s.m_41720_() instanceof net.garravio.ancestralenchants.AncientRingItem) {
                    if (s.m_41784_().m_128471_("ancient_ring_challenge_active")) {
                        return player;
                    }
                }
                if (s.m_41720_() instanceof RunicRingItem) {
                    if (s.m_41784_().m_128471_("runic_ring_active")) {
                        return player;
                    }
                }
                if (s.m_41720_() instanceof DreadmireRingItem) {
                    if (!DreadmireRingItem.isComplete(s)
                            && !DreadmireRingItem.isPrimed(s)) {
                        return player;
                    }
                }
                if (s.m_41720_() instanceof AncientDreadmireRingItem) {
                    if (!s.m_41784_().m_128471_("AncientDreadPrimed")) {
                        return player;
                    }
                }
            }
        }
        return null;
    }
}
