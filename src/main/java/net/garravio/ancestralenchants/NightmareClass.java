/*
 * Turns a random share of monster spawns into tagged boss-like "nightmare" mobs and runs their
 * whole fight through Forge event handlers. The join handler tags and buffs a chosen mob and
 * registers a boss bar in a static map keyed by entity UUID. The damage and tick handlers read
 * that map to update the bar's progress and who sees it, while the leave, death and server-stop
 * handlers remove entries. Damage also checks three health thresholds, each of which spawns decoy
 * copies once; any attack on a decoy discards it and its drops are cancelled. A nightmare's death
 * drops ash scaled to its health before the buff, and sometimes a chalice.
 */
package net.garravio.ancestralenchants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.BossEvent;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber
public class NightmareClass {

    // TAGS
    public static final String TAG_NIGHTMARE = "ancestral_nightmare_mob";
    /**
     * Marks spawned decoys; it stops them rolling to become nightmares, excludes them from the
     * aura, cancels their drops and makes any attack discard them.
     */
    private static final String TAG_DECOY = "ancestral_nightmare_decoy";
    /**
     * Fixed modifier UUIDs let makeNightmare remove the old modifier before adding a new one, so a
     * mob that joins many times still carries exactly one of each.
     */
    private static final UUID HEALTH_MOD_UUID = UUID.fromString("7b4d13f8-5f21-4b3a-9e6c-1d8f4a2b0e5d");
    private static final UUID KNOCKBACK_MOD_UUID = UUID.fromString("2e5c8f1a-9b4d-3c6e-8f0a-1b7d4e3f9a0c");

    /**
     * Stored in the mob's persistent data, so each threshold spawns decoys once per mob, even
     * after the mob is unloaded and reloaded.
     */
    private static final String TAG_THRESHOLD_75 = "nightmare_decoy_75";
    private static final String TAG_THRESHOLD_50 = "nightmare_decoy_50";
    private static final String TAG_THRESHOLD_25 = "nightmare_decoy_25";

    /**
     * Lives only in memory and is never saved; entries exist for nightmares currently loaded on
     * this server.
     */
    private static final Map<UUID, ServerBossEvent> ACTIVE_BOSS_BARS = new HashMap<>();
    /**
     * Used as the bound of a random roll, and only the outcome 0 of the 150 possible values makes
     * a nightmare.
     */
    private static final int CHANCE_FACTOR = 150;

    @SubscribeEvent
    public static void onMobSpawn(EntityJoinLevelEvent event) {
        if (event.getLevel().f_46443_) return;
        if (!(event.getEntity() instanceof Monster mob)) return;

        // Decoys are monsters of the boss's own type and join the level like any spawn, so without
        // this check they could become nightmares themselves.
        if (mob.getPersistentData().m_128471_(TAG_DECOY)) return;

        // One roll per join with CHANCE_FACTOR 150, so roughly 1 in 150 monster joins becomes a
        // nightmare. Chunk reloads and dimension changes fire this event again; a mob that keeps
        // the persistent tag skips the roll and only gets its bar back in makeNightmare.
        if (mob.getPersistentData().m_128471_(TAG_NIGHTMARE) || event.getLevel().m_213780_().m_188503_(CHANCE_FACTOR) == 0) makeNightmare(mob);
    }

    /**
     * Called both for a fresh roll and for a tagged mob rejoining; every step here must tolerate
     * running again on the same mob.
     */
    private static void makeNightmare(Monster mob) {
        // The tag is persistent, so a reloaded nightmare keeps it and is not healed again.
        boolean reloaded = mob.getPersistentData().m_128471_(TAG_NIGHTMARE);

        mob.getPersistentData().m_128379_(TAG_NIGHTMARE, true);

        // get the base name of the mob to keep the first name
        Component baseName = mob.m_8077_() ? mob.m_7770_() : mob.m_7755_();
        // Used only as the boss bar title; the mob's own name is not changed.
        Component nightmareName = Component.m_237113_("Nightmare ").m_7220_(baseName);

        // health bonus for the nightmare
        if (mob.m_21051_(Attributes.f_22276_) != null) {
            mob.m_21051_(Attributes.f_22276_).m_22120_(HEALTH_MOD_UUID);
            // MULTIPLY_TOTAL with 3.5 scales max health by 4.5, so a 20-health mob becomes 90.
            mob.m_21051_(Attributes.f_22276_).m_22125_(new AttributeModifier(
                    HEALTH_MOD_UUID,
                    "Nightmare Health",
                    3.5,
                    AttributeModifier.Operation.MULTIPLY_TOTAL
            ));
            // Raising max health leaves current health unchanged, so a new nightmare is healed to
            // the new maximum here.
            if (!reloaded) mob.m_21153_(mob.m_21233_());
        }

        // knockback reduction for NIGHTMARES (duh???)
        if (mob.m_21051_(Attributes.f_22278_) != null) {
            mob.m_21051_(Attributes.f_22278_).m_22120_(KNOCKBACK_MOD_UUID);
            mob.m_21051_(Attributes.f_22278_).m_22125_(new AttributeModifier(
                    KNOCKBACK_MOD_UUID,
                    "Nightmare Stability",
                    1.00,
                    AttributeModifier.Operation.ADDITION
            ));
        }

        // permanent hidden effects for the nightmare
        mob.m_7292_(new MobEffectInstance(MobEffects.f_19607_, 999999, 0, false, false));
        // 999999 ticks is about 13.9 hours at 20 ticks per second, and the effects are granted
        // again on every join.
        mob.m_7292_(new MobEffectInstance(MobEffects.f_19619_, 999999, 0, false, false));

        // initialize boss bar
        ServerBossEvent bossBar = new ServerBossEvent(
                nightmareName,
                BossEvent.BossBarColor.RED,
                BossEvent.BossBarOverlay.NOTCHED_6
        );
        bossBar.m_7003_(true);
        // Bars are kept only in this static map. The leave handler drops the entry, so a reloaded
        // mob, which keeps its tag, gets a fresh bar here when it joins again. A mob changing
        // dimension joins as a new copy before the old one leaves; the old copy's bar goes here.
        ServerBossEvent oldBar = ACTIVE_BOSS_BARS.put(mob.m_20148_(), bossBar);
        if (oldBar != null) oldBar.m_7706_();
    }

    @SubscribeEvent
    public static void onMobDamage(LivingDamageEvent event) {
        LivingEntity entity = event.getEntity();
        if (entity.m_9236_().f_46443_) return;

        if (entity.getPersistentData().m_128471_(TAG_NIGHTMARE)) {
            // calculate what the health WILL be after this hit
            float newHealth = Math.max(0, entity.m_21223_() - event.getAmount());
            checkDecoyThresholds(entity, newHealth);

            // update bar
            ServerBossEvent bar = ACTIVE_BOSS_BARS.get(entity.m_20148_());
            if (bar != null) {
                bar.m_142711_(newHealth / entity.m_21233_());
            }
        }
    }

    @SubscribeEvent
    public static void onEntityLeaveLevel(EntityLeaveLevelEvent event) {
        if (event.getLevel().f_46443_) return;
        // Only living entities can have a bar registered.
        if (!(event.getEntity() instanceof LivingEntity)) return;
        // The copy left behind by a dimension change keeps its UUID; the new copy holds the bar.
        if (event.getEntity().m_146911_() == Entity.RemovalReason.CHANGED_DIMENSION) return;
        // Quick cleanup: remove the bar immediately if the entity despawns/vanishes
        ServerBossEvent bar = ACTIVE_BOSS_BARS.remove(event.getEntity().m_20148_());
        // Players are removed from the bar before it is hidden, so no client keeps showing it.
        if (bar != null) {
            bar.m_7706_();
            bar.m_8321_(false);
        }
    }

    @SubscribeEvent
    public static void onLivingTick(LivingEvent.LivingTickEvent event) {
        LivingEntity entity = event.getEntity();
        if (entity.m_9236_().f_46443_) return;

        if (!entity.getPersistentData().m_128471_(TAG_NIGHTMARE)) return;

        if (entity.m_9236_() instanceof ServerLevel serverWorld) {
            serverWorld.m_8767_(
                    ParticleTypes.f_123771_,
                    entity.m_20185_(),
                    entity.m_20186_() + entity.m_20206_() / 2,
                    entity.m_20189_(),
                    3,
                    0.3, 0.5, 0.3,
                    0.05
            );
        }

        if (entity.f_19797_ % 20 == 0) {
            updateBossBar(entity);
            applyAura(entity);
        }
    }

    /**
     * Adds players closer than 64 blocks and removes those farther than 80, or removed, comparing
     * squared distances; the 64 to 80 gap keeps a player near the edge from flickering in and out.
     */
    private static void updateBossBar(LivingEntity entity) {
        ServerBossEvent bar = ACTIVE_BOSS_BARS.get(entity.m_20148_());
        if (bar != null) {
            bar.m_142711_(entity.m_21223_() / entity.m_21233_());

            if (entity.m_9236_() instanceof ServerLevel world) {
                world.m_8795_(p -> p.m_20280_(entity) < 64 * 64).forEach(bar::m_6543_);

                // Iterates over a copy because m_6539_ changes the set being looped over.
                for (ServerPlayer p : new ArrayList<>(bar.m_8324_())) {
                    if (p.m_20280_(entity) > 80 * 80 || p.m_213877_()) {
                        bar.m_6539_(p);
                    }
                }
            }
        }
    }

    /**
     * Gives every other non-decoy monster in the bounding box grown by 15 blocks two 40-tick
     * effects, other nightmares included. Since this runs every 20 ticks, the 40-tick duration
     * overlaps and keeps the effects unbroken while a mob stays in range.
     */
    private static void applyAura(LivingEntity entity) {
        entity.m_9236_().m_45976_(Monster.class, entity.m_20191_().m_82400_(15)).forEach(nearby -> {
            if (nearby != entity && !nearby.getPersistentData().m_128471_(TAG_DECOY)) {
                nearby.m_7292_(new MobEffectInstance(MobEffects.f_19596_, 40, 0, true, false));
                nearby.m_7292_(new MobEffectInstance(MobEffects.f_19600_, 40, 0, true, false));
            }
        });
    }

    /**
     * The checks are separate ifs, not else-ifs, so one big hit from 80% down to 20% passes all
     * three and spawns decoys three times, six in total.
     */
    private static void checkDecoyThresholds(LivingEntity entity, float newHealth) {
        if (!(entity instanceof Monster boss)) return;

        // Thresholds read the health after this hit lands, as the bar does.
        float pct = newHealth / entity.m_21233_();

        if (pct <= 0.75f && !entity.getPersistentData().m_128471_(TAG_THRESHOLD_75)) {
            entity.getPersistentData().m_128379_(TAG_THRESHOLD_75, true);
            summonDecoys(boss);
        }
        if (pct <= 0.50f && !entity.getPersistentData().m_128471_(TAG_THRESHOLD_50)) {
            entity.getPersistentData().m_128379_(TAG_THRESHOLD_50, true);
            summonDecoys(boss);
        }
        if (pct <= 0.25f && !entity.getPersistentData().m_128471_(TAG_THRESHOLD_25)) {
            entity.getPersistentData().m_128379_(TAG_THRESHOLD_25, true);
            summonDecoys(boss);
        }
    }

    private static void summonDecoys(Monster boss) {
        ServerLevel world = (ServerLevel) boss.m_9236_();
        int count = 2;

        for (int i = 0; i < count; i++) {
            // A fresh entity of the boss's own type; results that are not a Monster are skipped
            // and spawn nothing.
            Entity clone = boss.m_6095_().m_20615_(world);
            if (clone instanceof Monster decoy) {
                decoy.m_20359_(boss);

                decoy.m_21153_(10);
                // The tag must be set before the decoy is added at m_7967_, or the join handler
                // would roll it like a normal spawn.
                decoy.getPersistentData().m_128379_(TAG_DECOY, true);

                decoy.m_7292_(new MobEffectInstance(MobEffects.f_19607_, 99999, 0, false, false));

                decoy.m_6710_(boss.m_5448_());

                // copy equipment
                for (EquipmentSlot slot : EquipmentSlot.values()) {
                    ItemStack bossItem = boss.m_6844_(slot);
                    // Empty slots are skipped, and each copied stack is separate from the boss's
                    // own.
                    if (!bossItem.m_41619_()) {
                        decoy.m_8061_(slot, bossItem.m_41777_());
                    }
                }

                // clear drops
                decoy.m_21409_(EquipmentSlot.MAINHAND, 0.0f);
                decoy.m_21409_(EquipmentSlot.OFFHAND, 0.0f);
                for (EquipmentSlot s : EquipmentSlot.values()) {
                    if (s.m_20743_() == EquipmentSlot.Type.ARMOR) decoy.m_21409_(s, 0.0f);
                }

                // The offset is (r - 0.5) * 4 on x and z, so an r in [0, 1) places the decoy up to
                // 2 blocks either way from the boss, at the boss's height.
                decoy.m_6034_(
                        boss.m_20185_() + (world.f_46441_.m_188500_() - 0.5) * 4,
                        boss.m_20186_(),
                        boss.m_20189_() + (world.f_46441_.m_188500_() - 0.5) * 4
                );

                world.m_7967_(decoy);
                world.m_8767_(
                        ParticleTypes.f_123785_,
                        decoy.m_20185_(),
                        decoy.m_20186_() + 1,
                        decoy.m_20189_(),
                        20, 0.5, 0.5, 0.5, 0.1);
                world.m_8767_(
                        ParticleTypes.f_123789_,
                        decoy.m_20185_(), decoy.m_20186_() + 1, decoy.m_20189_(),
                        20, 0.5, 0.5, 0.5, 0.1);
            }
        }
    }

    @SubscribeEvent
    public static void onDecoyHit(LivingAttackEvent event) {
        LivingEntity target = event.getEntity();
        if (target.m_9236_().f_46443_) return;

        if (target.getPersistentData().m_128471_(TAG_DECOY)) {
            if (target.m_9236_() instanceof ServerLevel world) {
                world.m_8767_(
                        ParticleTypes.f_123785_,
                        target.m_20185_(),
                        target.m_20186_() + 1.0,
                        target.m_20189_(),
                        50, 0.5, 1.0, 0.5, 0.1);
                world.m_8767_(
                        ParticleTypes.f_123789_,
                        target.m_20185_(),
                        target.m_20186_() + 1.0,
                        target.m_20189_(),
                        30, 0.5, 0.5, 0.5, 0.1);
            }

            target.m_142687_(Entity.RemovalReason.DISCARDED);
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onMobDrops(LivingDropsEvent event) {
        if (event.getEntity().getPersistentData().m_128471_(TAG_DECOY)) event.setCanceled(true);
    }

    @SubscribeEvent
    public static void onMobDeath(LivingDeathEvent event) {
        LivingEntity entity = event.getEntity();
        if (entity.m_9236_().f_46443_) return;

        if (entity.getPersistentData().m_128471_(TAG_DECOY)) return;

        if (!entity.getPersistentData().m_128471_(TAG_NIGHTMARE)) return;

        // The bar is removed on death here as well as on leave, so players stop seeing it as soon
        // as the mob dies.
        ServerBossEvent bar = ACTIVE_BOSS_BARS.remove(entity.m_20148_());
        if (bar != null) bar.m_7706_();

        // MULTIPLY_TOTAL scales max health by (1 + 3.5)
        double baseHealth = entity.m_21233_() / (1.0 + 3.5);
        int count = Math.max(1, (int) (baseHealth / 10));
        entity.m_19983_(new ItemStack(Moditems.NIGHTMARE_ASH.get(), count));

        // A 35% chance per nightmare death.
        if (entity.m_217043_().m_188501_() < 0.35f) {
            entity.m_19983_(new ItemStack(Moditems.COMMON_CHALICE.get()));
        }
    }

    @SubscribeEvent
    public static void onServerStop(ServerStoppingEvent event) {
        // The map is not saved, so it is emptied when the server stops; tagged mobs get new bars
        // when they join again.
        ACTIVE_BOSS_BARS.clear();
    }
}
