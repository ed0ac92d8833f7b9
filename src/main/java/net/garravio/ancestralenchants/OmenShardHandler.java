/*
 * Runs an "omen chain" through monsters using three persistent-data keys that all its handlers
 * read and write. A newly spawned monster in either of two dimensions may be marked at stage 0.
 * Each marked monster gives off particles every tick. When a marked host is killed by a player, it
 * drops a shard, summons two support mobs and passes the mark, one stage higher, to the nearest
 * unmarked monster. The chain stops after stage TOTAL_CHAIN_LENGTH - 1, or at once on a kill not
 * made by a player, and the dead host's keys are always cleared.
 */
package net.garravio.ancestralenchants;

import java.util.Comparator;
import java.util.List;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber
public class OmenShardHandler {
    public static final String OMEN_CHAIN = "omen_chain_active";
    public static final String OMEN_CHAIN_STAGE = "omen_chain_stage";
    /**
     * Holds the UUID of the player whose kill passed the chain on; it is written and cleared here
     * but never read.
     */
    public static final String OMEN_CHAIN_PLAYER = "omen_chain_player";

    private static final int CHAIN_SELECT_CHANCE = 60; // 1 in N chance for a mob to become a chain mob on spawn
    /**
     * Stages run from 0 to 3, so the spawn-marked host plus three handoffs make four hosts.
     */
    private static final int TOTAL_CHAIN_LENGTH = 4; // Number of hosts in one chain
    private static final int SHARDS_PER_DROP = 1;

    @SubscribeEvent
    public static void onMobJoinWorld(EntityJoinLevelEvent event) {
        if (!(event.getEntity() instanceof Monster)) return;
        Monster mob = (Monster) event.getEntity();
        Level level = mob.m_9236_();
        if (level.f_46443_) return;
        // A monster loaded again with its chunk had its roll when it first joined.
        if (event.loadedFromDisk()) return;
        // Only monsters in the dimensions Level.f_46428_ and Level.f_46429_ can start a chain;
        // handoffs in the death handler have no such check.
        if (!level.m_46472_().equals(Level.f_46428_) && !level.m_46472_().equals(Level.f_46429_)) return;
        // m_188503_(60) returns 0 to 59, and only a 0 marks the mob.
        if (level.f_46441_.m_188503_(CHAIN_SELECT_CHANCE) == 0) {
            mob.getPersistentData().m_128379_(OMEN_CHAIN, true);
            mob.getPersistentData().m_128405_(OMEN_CHAIN_STAGE, 0);
        }
    }

    @SubscribeEvent
    public static void onOmenChainTick(LivingEvent.LivingTickEvent event) {
        LivingEntity mob = event.getEntity();
        Level level = mob.m_9236_();
        // Requires a ServerLevel because the particles go through its m_8767_, and the cast also
        // skips the other side.
        if (!(level instanceof ServerLevel server)) return;
        if (!mob.getPersistentData().m_128471_(OMEN_CHAIN)) return;

        int particleCount = 3;
        for (int i = 0; i < particleCount; ++i) {
            // Each particle takes a random angle and a radius of 0.8 to 1.2 times the mob's width;
            // for a width of 0.6, that puts it 0.48 to 0.72 from the centre at a random height
            // within the body.
            double angle = level.f_46441_.m_188500_() * Math.PI * 2;
            double offsetScale = 0.8 + 0.4 * level.f_46441_.m_188500_();
            double radius = mob.m_20205_() * offsetScale;
            double heightOffset = mob.m_20206_() * level.f_46441_.m_188500_();
            double px = mob.m_20185_() + Math.cos(angle) * radius;
            double py = mob.m_20186_() + heightOffset;
            double pz = mob.m_20189_() + Math.sin(angle) * radius;
            server.m_8767_(ParticleTypes.f_175827_, px, py, pz, 1, 0, 0.015, 0, 0.0);
        }
    }

    @SubscribeEvent
    public static void onChainHostKilled(LivingDeathEvent event) {
        LivingEntity mob = event.getEntity();
        Level level = mob.m_9236_();
        if (level.f_46443_) return;
        if (!mob.getPersistentData().m_128471_(OMEN_CHAIN)) return;

        // Reads 0 when the key is missing, so a marked mob without a stage acts as the first host.
        int stage = mob.getPersistentData().m_128451_(OMEN_CHAIN_STAGE);

        if (level instanceof ServerLevel server) {
            // Burst when a chain host dies
            for (int i = 0; i < 20; ++i) {
                double angle = level.f_46441_.m_188500_() * Math.PI * 2;
                // The death burst stays inside 0.7 of the width and between 25% and 75% of the
                // height.
                double radius = level.f_46441_.m_188500_() * mob.m_20205_() * 0.7;
                double y = mob.m_20186_() + mob.m_20206_() * (0.25 + level.f_46441_.m_188500_() * 0.5);
                double px = mob.m_20185_() + Math.cos(angle) * radius;
                double pz = mob.m_20189_() + Math.sin(angle) * radius;
                server.m_8767_(ParticleTypes.f_123762_, px, y, pz, 1, 0, 0, 0, 0.11);
            }
        }

        // Only a Player resolved from the damage source's m_7639_ earns the shard and moves the
        // chain on; any other cause goes to the else branch.
        if (event.getSource().m_7639_() instanceof Player player) {
            // Drop an omen shard for the player kill
            mob.m_20000_(Moditems.OMEN_SHARD.get(), SHARDS_PER_DROP);

            // With TOTAL_CHAIN_LENGTH 4, hosts at stages 0, 1 and 2 pass the chain on. A stage-2
            // host hands stage 3 to the next monster, and a stage-3 host ends the chain here.
            if (stage < (TOTAL_CHAIN_LENGTH - 1)) {
                // Summon support mobs
                spawnSupportMobs(level, mob);

                // Pass the chain to the nearest unmarked monster
                double searchRadius = 18.0;
                // The filter skips the dying host itself, monsters failing m_6084_, and monsters
                // already marked, so a chain never jumps onto a current host.
                List<Monster> nearby = level.m_6443_(
                        Monster.class,
                        mob.m_20191_().m_82400_(searchRadius),
                        entity -> entity.m_6084_()
                                && entity != mob
                                && !entity.getPersistentData().m_128471_(OMEN_CHAIN)
                );
                if (!nearby.isEmpty()) {
                // Chooses the candidate with the smallest m_20280_ value to the dead host; ties go
                // to whichever the stream meets first.
                Monster next = nearby.stream()
                        .min(Comparator.comparingDouble(e -> e.m_20280_(mob)))
                        .orElse(null);
                        if (next != null) {
                            next.getPersistentData().m_128379_(OMEN_CHAIN, true);
                            // The new host gets stage + 1, so the stage check above counts this
                            // handoff against the limit.
                            next.getPersistentData().m_128405_(OMEN_CHAIN_STAGE, stage + 1);
                            next.getPersistentData().m_128362_(OMEN_CHAIN_PLAYER, player.m_20148_());

                            if (level instanceof ServerLevel srv) {
                                // Radial burst at the new host
                                for (int i = 0; i < 20; ++i) {
                                    // Spreads the 20 particles evenly, one every 18 degrees, with
                                    // a horizontal speed of 0.7 to 1.0 times 0.18, that is 0.126
                                    // to 0.18.
                                    double angle = 2 * Math.PI * i / 20.0;
                                    double rad = 0.7 + level.f_46441_.m_188500_() * 0.3;
                                    double xSpd = Math.cos(angle) * rad * 0.18;
                                    double zSpd = Math.sin(angle) * rad * 0.18;
                                    srv.m_8767_(ParticleTypes.f_123810_,
                                            next.m_20185_(),
                                            next.m_20186_() + next.m_20206_() * 0.7,
                                            next.m_20189_(),
                                            1,
                                            xSpd,
                                            0.08 * (level.f_46441_.m_188500_() - 0.5),
                                            zSpd,
                                            0.05
                                    );
                                }
                            }
                            // Sound at the new host
                            level.m_5594_(null, next.m_20183_(), SoundEvents.f_215779_, SoundSource.HOSTILE, 1.5F, 1.65F);
                        }
                    }
                }

            // Clean up
            clearChain(mob);
        } else {
            // A kill without a player only strips the mark, with no shard, support mobs or
            // handoff.
            clearChain(mob);
        }
    }

    /**
     * Removes all three keys, so the tick and death handlers no longer treat this entity as a
     * host, then calls m_146915_(false).
     */
    private static void clearChain(LivingEntity mob) {
        mob.getPersistentData().m_128473_(OMEN_CHAIN);
        mob.getPersistentData().m_128473_(OMEN_CHAIN_STAGE);
        mob.getPersistentData().m_128473_(OMEN_CHAIN_PLAYER);
        mob.m_146915_(false);
    }

    private static void spawnSupportMobs(Level level, LivingEntity host) {
        if (!(level instanceof ServerLevel serverLevel)) return;
        EntityType<?>[] options = new EntityType<?>[]{
                EntityType.f_20501_,
                EntityType.f_20524_,
                EntityType.f_20479_,
                EntityType.f_20531_
        };
        // Each step picks uniformly from the four types; a created entity that is not a Monster,
        // or a null, is skipped, so fewer than two may appear.
        int spawnCount = 2;
        for (int i = 0; i < spawnCount; ++i) {
            EntityType<?> type = options[level.f_46441_.m_188503_(options.length)];
            Entity entity = type.m_20615_(level);
            if (entity instanceof Monster) {
                Monster newMob = (Monster) entity;
                // Offsets fall in [-2, 2) blocks on both horizontal axes, with a random yaw of 0
                // to 360.
                double dx = (level.f_46441_.m_188500_() - 0.5) * 4.0;
                double dz = (level.f_46441_.m_188500_() - 0.5) * 4.0;
                newMob.m_7678_(
                        host.m_20185_() + dx,
                        host.m_20186_() + 0.5,
                        host.m_20189_() + dz,
                        level.f_46441_.m_188501_() * 360f, 0.0f
                );
                // Runs m_6518_ with MobSpawnType.EVENT before the health limit below, so the 20
                // cap is applied after whatever it sets.
                newMob.m_6518_(serverLevel, level.m_6436_(newMob.m_20183_()), MobSpawnType.EVENT, null, null);
                // A mob whose m_21233_ is above 20 gets the f_22276_ attribute base and m_21153_
                // both set to 20; if the attribute is missing, neither is changed.
                if (newMob.m_21233_() > 20.0F) {
                    AttributeInstance attribute = newMob.m_21051_(Attributes.f_22276_);
                    if (attribute != null) {
                        attribute.m_22100_(20.0);
                        newMob.m_21153_(20.0F);
                    }
                }
                // The mob is handed to the level only after its position, spawn setup and health
                // limit are all in place.
                serverLevel.m_7967_(newMob);
            }
        }
    }
}
