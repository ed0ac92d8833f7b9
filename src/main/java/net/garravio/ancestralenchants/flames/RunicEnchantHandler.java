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
        return tag.getBoolean(RUNIC_DREADMIRE)
                || tag.getBoolean(RUNIC_FIERCE)
                || tag.getBoolean(RUNIC_SCULK_SWARM)
                || tag.getBoolean(RUNIC_BACKSTAB);
    }

    @SubscribeEvent
    public static void onEntityJoinLevel(EntityJoinLevelEvent event) {
        if (!(event.getEntity() instanceof Monster monster))
            return;

        if (event.getLevel().isClientSide())
            return;

        // Skip bosses spawned by the challenges
        if (monster.getTags().contains("AncientRingChallengeBoss")
                || monster.getTags().contains("AncientDreadmireBoss"))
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
        AttributeInstance maxHealth = monster.getAttribute(Attributes.MAX_HEALTH);
        // The shared modifier id makes this run at most once per mob: a mob that rejoins the level
        // already carries the modifier and keeps its current health.
        if (maxHealth != null && maxHealth.getModifier(RUNIC_HEALTH_UUID) == null) {
            // Check if this is a vanilla minecraft mob
            net.minecraft.resources.ResourceLocation key = net.minecraftforge.registries.ForgeRegistries.ENTITY_TYPES.getKey(monster.getType());
            // A type with no registry key counts as vanilla here and gets the doubling.
            boolean isModdedMob = key != null && !key.getNamespace().equals("minecraft");
            
            if (!isModdedMob) {
                // MULTIPLY_TOTAL with 1.0 multiplies the final value by 2, so a 20-health zombie
                // becomes 40.
                AttributeModifier healthBoost = new AttributeModifier(
                        RUNIC_HEALTH_UUID, "Challenge Health Boost", 1.0, AttributeModifier.Operation.MULTIPLY_TOTAL);
                maxHealth.addPermanentModifier(healthBoost);
                // Raising max health leaves current health unchanged, so the mob is topped up to
                // its new maximum.
                monster.setHealth(monster.getMaxHealth());
            } else {
                // Modded mob: cap max health at 50
                if (monster.getMaxHealth() > 50.0) {
                    AttributeModifier healthCap = new AttributeModifier(
                            RUNIC_HEALTH_UUID, "Challenge Health Cap", 50.0 - monster.getMaxHealth(), AttributeModifier.Operation.ADDITION);
                    maxHealth.addPermanentModifier(healthCap);
                    monster.setHealth(monster.getMaxHealth());
                }
            }
        }

        // ── If the mob already carries a runic enchant, skip enchant auto-assign ──
        if (tag.contains(RUNIC_DREADMIRE) || tag.contains(RUNIC_FIERCE)
                || tag.contains(RUNIC_SCULK_SWARM) || tag.contains(RUNIC_BACKSTAB))
            return;

        // ── Check if the player has a Dread Chalice in inventory or offhand ──
        boolean hasDreadChalice = false;
        for (ItemStack stack : player.getInventory().items) {
            if (stack.getItem() instanceof net.garravio.ancestralenchants.DreadChaliceItem) {
                hasDreadChalice = true;
                break;
            }
        }
        for (ItemStack stack : player.getInventory().offhand) {
            if (stack.getItem() instanceof net.garravio.ancestralenchants.DreadChaliceItem) {
                hasDreadChalice = true;
                break;
            }
        }

        // ── Random runic enchant (50% chance by default; 25% with chalice) ──
        float enchantChance = hasDreadChalice ? 0.25f : 0.50f;
        // Each of the four enchants ends up with a 12.5% chance without the chalice and 6.25% with
        // it.
        if (monster.getRandom().nextFloat() < enchantChance) {
            // Randomly select one of the 4 runic enchants
            int enchantIndex = monster.getRandom().nextInt(4);

            switch (enchantIndex) {
                case 0 -> tag.putBoolean(RUNIC_DREADMIRE, true);
                case 1 -> tag.putBoolean(RUNIC_FIERCE, true);
                case 2 -> tag.putBoolean(RUNIC_SCULK_SWARM, true);
                case 3 -> tag.putBoolean(RUNIC_BACKSTAB, true);
            }
        }
    }

    @SubscribeEvent
    public static void onLivingHurt(LivingHurtEvent event) {
        if (event.getEntity().level().isClientSide())
            return;

        // ── Sculk Swarm: attacks by linked monsters on the swarm leader are cancelled ──
        if (event.getEntity() instanceof Monster target && event.getSource().getEntity() instanceof Monster attacker) {
            if (target.getPersistentData().getBoolean(RUNIC_SCULK_SWARM)
                    && attacker.getPersistentData().getBoolean(SCULK_LINKED)) {
                event.setCanceled(true);
                // Force the attacker to drop its current target if it was targeting the swarm
                // leader
                if (attacker.getTarget() == target) {
                    attacker.setTarget(null);
                }
                return;
            }
        }

        // ── Dreadmire: a monster hit during the window also deals the player's attack damage as magic damage ──
        if (event.getEntity() instanceof Player player) {
            net.minecraft.world.damagesource.DamageSource src = event.getSource();
            CompoundTag playerTag = player.getPersistentData();
            long now = player.level().getGameTime();
            // Once the window is open, the next monster hit also deals magic damage equal to the
            // player's own attack damage; the window ends early when it triggers.
            if (playerTag.contains(TAG_DREADMIRE_END) && playerTag.getLong(TAG_DREADMIRE_END) > now) {
                if (src.getEntity() instanceof Monster) {
                    double baseDamage = player.getAttributeValue(Attributes.ATTACK_DAMAGE);
                    // A player with zero or negative attack damage still takes 1 point, so the
                    // punishment always applies.
                    if (baseDamage <= 0) baseDamage = 1.0;
                    // This nested hurt fires onLivingHurt again with a sourceless magic hit, which
                    // fails the Monster check and so cannot trigger the window again.
                    player.hurt(player.damageSources().magic(), (float)(baseDamage));
                    player.level().playSound(null, player.blockPosition(),
                            SoundEvents.ENDERMAN_HURT, SoundSource.PLAYERS, 3.5f, 0.5f);
                    // Removing the tag makes the penalty fire once per window, even if the player
                    // is hit again within the same tick.
                    playerTag.remove(TAG_DREADMIRE_END);
                    // Spawn particles around the player who's getting hurt
                    if (player.level() instanceof net.minecraft.server.level.ServerLevel sl) {
                        org.joml.Vector3f darkRed = new org.joml.Vector3f(1.0f, 0.0f, 0.0f);
                        net.minecraft.core.particles.DustParticleOptions redstoneDust = new net.minecraft.core.particles.DustParticleOptions(darkRed, 1.5f);
                        sl.sendParticles(redstoneDust,
                                player.getX(), player.getY() + 1.0, player.getZ(),
                                15, 0.5, 0.5, 0.5, 0.05);
                    }
                }
            }

            // ── Runic attackers: Dreadmire opens the window, Fierce launches the player ──
            if (src.getEntity() instanceof Monster monster2) {
                CompoundTag mobTag = monster2.getPersistentData();
                if (mobTag.getBoolean(RUNIC_DREADMIRE)) {
                    // The window lasts 60 game ticks, which is 3 seconds at 20 ticks per second.
                    // Every further Dreadmire hit restarts it.
                    playerTag.putLong(TAG_DREADMIRE_END, now + 60L);
                }
                if (mobTag.getBoolean(RUNIC_FIERCE)) {
                    // Direction away from the monster
                    Vec3 away = player.position().subtract(monster2.position()).normalize();

                    // Check if the damage came directly from a projectile
                    boolean isProjectile = src.getDirectEntity() instanceof net.minecraft.world.entity.projectile.Projectile;

                    if (isProjectile) {
                        // Projectile: pull the player toward the monster
                        player.push(-away.x * 1.5, 0.3, -away.z * 1.5);
                    } else {
                        // Melee: launch directly away from the monster
                        player.push(away.x * 1.5, 0.4, away.z * 1.5);
                    }
                    // Without this flag the server-side velocity change is not sent to the client,
                    // and the push never shows.
                    player.hurtMarked = true; // sync velocity to client
                }
            }
        }

        // ── Damage modifiers on the mob when a runic monster is the victim ──
        if (event.getEntity() instanceof Monster mob) {
            CompoundTag tag = mob.getPersistentData();
            boolean isRunic = tag.getBoolean(RUNIC_DREADMIRE) || tag.getBoolean(RUNIC_FIERCE)
                    || tag.getBoolean(RUNIC_SCULK_SWARM) || tag.getBoolean(RUNIC_BACKSTAB);

            if (!isRunic)
                return;

            // Runic monsters are completely resistant to explosions.
            if (event.getSource().is(net.minecraft.tags.DamageTypeTags.IS_EXPLOSION)) {
                event.setCanceled(true);
                return;
            }

            // Cancel the weapon's enchantment damage bonus (Sharpness etc.)
            if (event.getSource().getEntity() instanceof Player player) {
                ItemStack heldItem = player.getMainHandItem();
                // Only the main hand item is read, so the subtracted bonus belongs to the
                // attacker's main-hand weapon, whatever actually dealt the damage.
                float sharpnessBonus = EnchantmentHelper.getDamageBonus(heldItem, mob.getMobType());
                if (sharpnessBonus > 0) {
                    // The amount is clamped at 0 so that a large enchantment bonus cannot make the
                    // damage negative.
                    event.setAmount(Math.max(0, event.getAmount() - sharpnessBonus));
                }

                // Player hits put out the monster's fire
                if (mob.getRemainingFireTicks() > 0) {
                    mob.clearFire();
                }
            }

            // ── Backstab: 30 % teleport behind the player when hit ──
            if (tag.getBoolean(RUNIC_BACKSTAB)
                    && event.getSource().getEntity() instanceof Player && mob.getRandom().nextFloat() < 0.30f) {
                Player attacker = (Player) event.getSource().getEntity();
                // The spot is 1.5 blocks opposite the player's look direction. Pitch is included,
                // so looking down puts the mob higher and looking up puts it lower.
                Vec3 tp = attacker.position().subtract(attacker.getLookAngle().scale(1.5));
                mob.teleportTo(tp.x, tp.y, tp.z);
                if (mob.level() instanceof net.minecraft.server.level.ServerLevel sl) {
                    sl.sendParticles(ParticleTypes.PORTAL, mob.getX(), mob.getY() + 1, mob.getZ(),
                            15, 0.3, 0.5, 0.3, 0.1);
                }
            }
        }
    }

    @SubscribeEvent
    public static void onLivingDeath(LivingDeathEvent event) {
        if (event.getEntity().level().isClientSide())
            return;

        // ── Sculk Swarm: if the runic dies, unlink all linked mobs ──
        if (event.getEntity() instanceof Monster deadMob) {
            CompoundTag deadTag = deadMob.getPersistentData();

            // If Runic dies, unlink all its linked monsters
            if (deadTag.getBoolean(RUNIC_SCULK_SWARM)) {
                // Only linked mobs within 16 blocks are released; ones farther out lose their link
                // through the 12-block check in onLivingTick.
                net.minecraft.world.phys.AABB searchBox = deadMob.getBoundingBox().inflate(16);
                java.util.List<Monster> linked = deadMob.level().getEntitiesOfClass(
                        Monster.class, searchBox,
                        m -> m.isAlive() && m.getPersistentData().getBoolean(SCULK_LINKED));

                for (Monster m : linked) {
                    m.getPersistentData().remove(SCULK_LINKED);
                }
                // The return means a swarm leader that is itself linked never triggers the minion
                // replacement below.
                return;
            }

            // If a linked minion dies, it summons a new mob in its place
            if (deadTag.getBoolean(SCULK_LINKED)) {
                // The flag is cleared first, so this death cannot trigger another replacement.
                deadTag.remove(SCULK_LINKED);
                // This cast is safe because client-side events already returned above.
                net.minecraft.server.level.ServerLevel sl = (net.minecraft.server.level.ServerLevel) deadMob.level();

                // Find the player who killed this minion
                Player killer = null;
                if (event.getSource().getEntity() instanceof Player p) {
                    killer = p;
                } else if (deadMob.getLastHurtByMob() instanceof Player p2) {
                    killer = p2;
                }
                // Fallback: nearest player within 32 blocks
                Player aggroTarget = killer;
                if (aggroTarget == null) {
                    double bestDist = Double.MAX_VALUE;
                    for (Player p : sl.getEntitiesOfClass(Player.class,
                            deadMob.getBoundingBox().inflate(32))) {
                        if (!p.isSpectator()) {
                            double d = p.distanceToSqr(deadMob);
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
                    if (key != null && !key.getNamespace().equals("minecraft")) {
                        // Instantiate once to inspect the mob, then discard it
                        net.minecraft.world.entity.Entity testEntity = type.create(sl);
                        // isBossSummon stores one reflection result per entity class, so later
                        // deaths skip the field scan.
                        if (testEntity instanceof Monster testMob && !isBossSummon(testMob)) {
                            eligible.add(type);
                        }
                        if (testEntity != null) {
                            testEntity.discard();
                        }
                    }
                }

                // Pick a random eligible monster type, retrying up to 5 times; zombie otherwise
                EntityType<?> chosen = EntityType.ZOMBIE;
                if (!eligible.isEmpty()) {
                    // Candidates are already known to be Monsters, so the first attempt normally
                    // succeeds; zombie stays the choice only if every probe fails.
                    for (int attempt = 0; attempt < 5; ++attempt) {
                        EntityType<?> candidate = eligible.get(
                                sl.random.nextInt(eligible.size()));
                        net.minecraft.world.entity.Entity probe = candidate.create(sl);
                        if (probe instanceof Monster) {
                            chosen = candidate;
                            probe.discard();
                            break;
                        }
                        if (probe != null)
                            probe.discard();
                    }
                }

                // Summon the chosen mob where the minion died
                net.minecraft.world.entity.Entity summoned = chosen.create(sl);
                if (summoned instanceof Mob mob) {
                    mob.moveTo(deadMob.getX(), deadMob.getY(), deadMob.getZ(),
                            deadMob.getYRot(), 0);
                    // The target is set after the mob is added, so the mob exists in the level
                    // when it starts chasing the player.
                    sl.addFreshEntity(mob);
                    
                    // Pre-aggro the summoned mob toward the killer or the nearest player
                    if (aggroTarget != null) {
                        mob.setTarget(aggroTarget);
                        // Store the aggro target UUID in the mob's persistent data so we can enforce it
                        mob.getPersistentData().putUUID(TAG_SCULK_SUMMON_AGGRO, aggroTarget.getUUID());
                    }
                    
                    // Summoning effect: burst of sculk soul particles and sculk shriek sound
                    sl.sendParticles(ParticleTypes.SCULK_SOUL,
                            deadMob.getX(), deadMob.getY() + 0.5, deadMob.getZ(),
                            20, 0.5, 0.5, 0.5, 0.1);
                    sl.playSound(null, deadMob.blockPosition(),
                            net.minecraft.sounds.SoundEvents.SCULK_SHRIEKER_SHRIEK,
                            SoundSource.HOSTILE, 1.0f, 1.0f);
                } else if (summoned != null) {
                    // Safety: if create() returned a non-Mob, discard it
                    summoned.discard();
                }
            }
        }
    }

    @SubscribeEvent
    public static void onLivingTick(LivingEvent.LivingTickEvent event) {
        if (event.getEntity().level().isClientSide())
            return;

        // ── Dreadmire: player red-dark particles while escape window is active ──
        if (event.getEntity() instanceof Player player) {
            CompoundTag ptag = player.getPersistentData();
            // Expired tags are removed here, so a stale window never stays in the player data.
            if (ptag.contains(TAG_DREADMIRE_END)
                    && ptag.getLong(TAG_DREADMIRE_END) > player.level().getGameTime()) {
                net.minecraft.server.level.ServerLevel sl = (net.minecraft.server.level.ServerLevel) player.level();
                org.joml.Vector3f darkRed = new org.joml.Vector3f(1.0f, 0.0f, 0.0f);
                net.minecraft.core.particles.DustParticleOptions redstoneDust = new net.minecraft.core.particles.DustParticleOptions(darkRed, 1.0f);
                sl.sendParticles(redstoneDust,
                        player.getX(), player.getY() + 1.0, player.getZ(),
                        5, 0.3, 0.5, 0.3, 0.02);
            } else if (ptag.contains(TAG_DREADMIRE_END)) {
                // Window expired — clean up stale tag
                ptag.remove(TAG_DREADMIRE_END);
            }
        }

        if (!(event.getEntity() instanceof Monster mob))
            return;

        CompoundTag tag = mob.getPersistentData();
        // This cast is safe because client-side ticks already returned.
        net.minecraft.server.level.ServerLevel sl = (net.minecraft.server.level.ServerLevel) mob.level();

        // ── Sculk Summon Aggro Persistence ──
        // A summoned mob keeps chasing the stored player until it has a live target
        // of its own.
        if (tag.hasUUID(TAG_SCULK_SUMMON_AGGRO)) {
            LivingEntity currentTarget = mob.getTarget();
            if (currentTarget != null && currentTarget.isAlive()) {
                // The mob is engaged; the stored aggro is no longer needed
                tag.remove(TAG_SCULK_SUMMON_AGGRO);
            } else {
                // No target or target is dead; re-lock onto the intended target
                Entity targetEntity = sl.getEntity(tag.getUUID(TAG_SCULK_SUMMON_AGGRO));
                if (targetEntity instanceof Player targetPlayer && targetPlayer.isAlive() && !targetPlayer.isSpectator()) {
                    mob.setTarget(targetPlayer);
                } else {
                    // Target player is dead or gone; clear the aggro tag
                    tag.remove(TAG_SCULK_SUMMON_AGGRO);
                }
            }
        }

        if (tag.getBoolean(RUNIC_DREADMIRE) || tag.getBoolean(RUNIC_FIERCE)
                || tag.getBoolean(RUNIC_SCULK_SWARM) || tag.getBoolean(RUNIC_BACKSTAB)) {
            // Subtle aura around runic monsters
            sl.sendParticles(ParticleTypes.CRIT,
                    mob.getX(), mob.getY() + 1.0, mob.getZ(),
                    5, 0.3, 0.5, 0.3, 0.01);
        }

        // ── Sculk Swarm: links one nearby monster, once ──
        if (tag.getBoolean(RUNIC_SCULK_SWARM) && !tag.getBoolean(TAG_SCULK_EXHAUSTED)) {
            // Find ONE eligible normal monster within 10 blocks to link
            List<Monster> nearbyMonsters = mob.level().getEntitiesOfClass(Monster.class,
                    mob.getBoundingBox().inflate(10),
                    m -> {
                        CompoundTag mt = m.getPersistentData();
                        // Runic monsters, already-linked mobs, the leader itself and challenge
                        // bosses are never linked.
                        return !mt.getBoolean(RUNIC_SCULK_SWARM)
                                && !mt.getBoolean(SCULK_LINKED)
                                && !mt.getBoolean(RUNIC_DREADMIRE)
                                && !mt.getBoolean(RUNIC_FIERCE)
                                && !mt.getBoolean(RUNIC_BACKSTAB)
                                && m != mob
                                && !m.getTags().contains("AncientRingChallengeBoss")
                                && !m.getTags().contains("AncientDreadmireBoss");
                    });

            if (!nearbyMonsters.isEmpty()) {
                // The first match in the list is linked, not the nearest one.
                Monster linked = nearbyMonsters.get(0);
                linked.getPersistentData().putBoolean(SCULK_LINKED, true);
                // Stop the linked mob from targeting the Sculk Swarm
                if (linked.getTarget() == mob)
                    linked.setTarget(null);

                tag.putBoolean(TAG_SCULK_EXHAUSTED, true);
            }
        } else if (tag.getBoolean(SCULK_LINKED)) {
            // ── Linked minions: sculk particle trail ──
            sl.sendParticles(ParticleTypes.SCULK_CHARGE_POP,
                    mob.getX(), mob.getY() + 1.0, mob.getZ(),
                    3, 0.3, 0.5, 0.3, 0.01);

            // If no Runic Sculk Swarm is nearby, lose the link
            List<Monster> nearbyRunic = mob.level().getEntitiesOfClass(Monster.class,
                    mob.getBoundingBox().inflate(12),
                    m -> m.getPersistentData().getBoolean(RUNIC_SCULK_SWARM));
            if (nearbyRunic.isEmpty()) {
                tag.remove(SCULK_LINKED);
            }
        }
    }

    /** Returns true if the given mob should not be summoned as a Sculk replacement (boss). */
    private static boolean isBossSummon(Monster mob) {
        // More than 100 max health marks a boss without any reflection. This reads the test
        // instance's health before any challenge modifier is added.
        if (mob.getMaxHealth() > BOSS_TIER_HEALTH) return true;   // health-based check first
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
        List<Player> players = entity.level().getEntitiesOfClass(Player.class, entity.getBoundingBox().inflate(64));
        for (Player player : players) {
            // Check for active challenge in inventory
            for (ItemStack s : player.getInventory().items) {
                if (s.getItem() instanceof net.garravio.ancestralenchants.AncientRingItem) {
                    // getOrCreateTag writes an empty tag onto ring stacks that had none while
                    // searching.
                    if (s.getOrCreateTag().getBoolean("ancient_ring_challenge_active")) {
                        return player;
                    }
                }
                if (s.getItem() instanceof RunicRingItem) {
                    if (s.getOrCreateTag().getBoolean("runic_ring_active")) {
                        return player;
                    }
                }
                if (s.getItem() instanceof DreadmireRingItem) {
                    // A Dreadmire ring counts as active until it is either complete or primed.
                    if (!DreadmireRingItem.isComplete(s)
                            && !DreadmireRingItem.isPrimed(s)) {
                        return player;
                    }
                }
                if (s.getItem() instanceof AncientDreadmireRingItem) {
                    // An Ancient Dreadmire ring counts as active whenever it is not primed,
                    // including when it is freshly created.
                    if (!s.getOrCreateTag().getBoolean("AncientDreadPrimed")) {
                        return player;
                    }
                }
            }
            for (ItemStack s : player.getInventory().offhand) {
                if (s.getItem() instanceof net.garravio.ancestralenchants.AncientRingItem) {
                    if (s.getOrCreateTag().getBoolean("ancient_ring_challenge_active")) {
                        return player;
                    }
                }
                if (s.getItem() instanceof RunicRingItem) {
                    if (s.getOrCreateTag().getBoolean("runic_ring_active")) {
                        return player;
                    }
                }
                if (s.getItem() instanceof DreadmireRingItem) {
                    if (!DreadmireRingItem.isComplete(s)
                            && !DreadmireRingItem.isPrimed(s)) {
                        return player;
                    }
                }
                if (s.getItem() instanceof AncientDreadmireRingItem) {
                    if (!s.getOrCreateTag().getBoolean("AncientDreadPrimed")) {
                        return player;
                    }
                }
            }
        }
        return null;
    }
}
