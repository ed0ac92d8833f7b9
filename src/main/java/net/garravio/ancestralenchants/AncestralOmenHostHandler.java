/*
 * Server-side Forge event handlers that turn some newly spawned Overworld or Nether monsters into
 * omen hosts, decorate them with particles while they live, and stretch their death into several
 * stages. All state lives in three keys of each entity's persistent data: a host flag, a revive
 * counter and a fourth-phase flag. onMobJoinWorld sets the flag and zeroes the counter, and
 * onOmenHostTick reads both flags to draw particles. onOmenHostDeath cancels the first three
 * deaths, raising the counter and spawning a same-type mob nearby each time; the third sets the
 * fourth-phase flag, and the next death clears all three keys and drops two key items.
 */
package net.garravio.ancestralenchants;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber
public class AncestralOmenHostHandler {

    /**
     * Persistent-data key of the host flag, written on join and checked by the tick and death
     * handlers before they do anything.
     */
    private static final String OMEN_HOST = "ancestral_omen_host";
    /**
     * Key of the count of cancelled deaths: 0 on join, raised by one per cancelled death, so it
     * never goes past 3.
     */
    private static final String OMEN_REVIVES = "ancestral_omen_revives";
    /**
     * Key of the flag set when the counter reaches 3; it adds the extra particles and lets the
     * next death be the final one.
     */
    private static final String OMEN_4TH_PHASE = "ancestral_omen_4th_phase";

    @SubscribeEvent
    public static void onMobJoinWorld(EntityJoinLevelEvent event) {
        // Only Monster instances can become hosts; the pattern binding gives the typed mob written
        // to below.
        if (!(event.getEntity() instanceof Monster mob)) return;

        Level level = mob.m_9236_();
        if (level.f_46443_) return;
        // A monster loaded again with its chunk had its roll when it first joined.
        if (event.loadedFromDisk()) return;

        // Only Overworld / Nether mobs can become hosts, not End
        if (!level.m_46472_().equals(Level.f_46428_) &&
                !level.m_46472_().equals(Level.f_46429_)) {
            return;
        }

        // 1 in 475 chance
        if (level.f_46441_.m_188503_(475) == 0) {
            // Both keys are written together, so the death handler starts counting from zero.
            mob.getPersistentData().m_128379_(OMEN_HOST, true);
            mob.getPersistentData().m_128405_(OMEN_REVIVES, 0);
            // The effect lasts 5000 ticks (250 seconds at 20 ticks per second) at amplifier 0 with
            // its last two flags off, and nothing here renews it.
            mob.m_7292_(new MobEffectInstance(MobEffects.f_19607_, 5000, 0, false, false));
        }
    }

    /**
     * Particle spiral + smoke effects for Omen Hosts.
     */
    @SubscribeEvent
    public static void onOmenHostTick(LivingEvent.LivingTickEvent event) {
        LivingEntity entity = event.getEntity();
        Level level = entity.m_9236_();

        // This handler runs for every living entity on every tick, so the flag check comes first
        // to leave non-hosts untouched.
        if (!entity.getPersistentData().m_128471_(OMEN_HOST)) return;

        // Particles are only sent through the server level; on the client, the method stops after
        // the flag read.
        if (level instanceof ServerLevel server) {

            boolean isFourthPhase = entity.getPersistentData().m_128471_(OMEN_4TH_PHASE);

            // --- Spiral Smoke ---
            int ringCount = 3;                         // number of spirals around mob
            double baseY = entity.m_20186_() + 0.05;       // start near ground
            double height = entity.m_20206_() * 1.2; // how tall spiral goes
            double spiralRadius = entity.m_20205_() * 1.55; // horizontal radius
            double loopsPerSecond = 0.6;               // how many full turns per second
            // 20 / 0.6 gives about 33.33 ticks per full turn.
            double ticksPerLoop = 20.0 / loopsPerSecond;

            long tick = entity.m_9236_().m_46467_();

            for (int i = 0; i < ringCount; i++) {
                // The three rings start 120 degrees apart (2π·i/3).
                double baseAngle = (2 * Math.PI * i) / ringCount;
                // Every ring uses the same time phase, so all three turn together; at tick 50, 50
                // % 33.33 = 16.67, which is half a turn, or π added to each base angle.
                double timeAngle = 2 * Math.PI * ((tick % ticksPerLoop) / ticksPerLoop);
                double angle = baseAngle + timeAngle;

                // Height reuses the same phase, so each point climbs from baseY to baseY + height
                // over one turn and then jumps back to the bottom.
                double yProgress = (tick % ticksPerLoop) / ticksPerLoop;
                double py = baseY + yProgress * height;

                double px = entity.m_20185_() + Math.cos(angle) * spiralRadius;
                double pz = entity.m_20189_() + Math.sin(angle) * spiralRadius;

                server.m_8767_(
                        ParticleTypes.f_123746_,
                        px, py, pz,
                        1,
                        0, 0.01, 0,
                        0.001
                );
            }

            // --- Large Smoke Particles ---
            int largeSmokeCount = 1 + level.f_46441_.m_188503_(2);
            double smokeY = entity.m_20186_() + 0.45;

            for (int i = 0; i < largeSmokeCount; i++) {
                double angle = level.f_46441_.m_188500_() * Math.PI * 2;
                double rad = entity.m_20205_() * (0.2 + 0.32 * level.f_46441_.m_188500_());

                double px = entity.m_20185_() + Math.cos(angle) * rad;
                double pz = entity.m_20189_() + Math.sin(angle) * rad;

                server.m_8767_(
                        ParticleTypes.f_123755_,
                        px, smokeY, pz,
                        1,
                        0, 0.002, 0,
                        0.03
                );
            }

            // --- Fourth Phase Particles ---
            if (isFourthPhase) {
                int fourthwarpedcount = 3 + level.f_46441_.m_188503_(5);
                for (int i = 0; i < fourthwarpedcount; i++) {
                    // Each particle is placed around the mob by centred offsets (value − 0.5) on x
                    // and z and scaled over the mob's height on y.
                    server.m_8767_(
                            ParticleTypes.f_123785_,
                            entity.m_20185_() + (level.f_46441_.m_188500_() - 0.5), entity.m_20186_() + level.f_46441_.m_188500_() * entity.m_20206_(), entity.m_20189_() + (level.f_46441_.m_188500_() - 0.5),
                            1,
                            (level.f_46441_.m_188500_() - 0.5) * 0.18, (level.f_46441_.m_188500_() - 0.5) * 0.08, (level.f_46441_.m_188500_() - 0.5) * 0.18,
                            0.04D
                    );
                }
            }
        }
    }

    /**
     * Death logic
     */
    @SubscribeEvent
    public static void onOmenHostDeath(LivingDeathEvent event) {
        LivingEntity entity = event.getEntity();
        Level level = entity.m_9236_();



        if (level.f_46443_) return; // client cannot spawn mobs, lightning, or particles

        // Deaths of non-host entities pass through unchanged.
        if (!entity.getPersistentData().m_128471_(OMEN_HOST)) return;

        int revives = entity.getPersistentData().m_128451_(OMEN_REVIVES);
        boolean isFourthPhase = entity.getPersistentData().m_128471_(OMEN_4TH_PHASE);

        // Cancelling the death event keeps the host alive while the count is 0, 1 or 2, so it
        // survives three deaths in total.
        if (revives < 3) {
            event.setCanceled(true);
            // Restore full max health
            entity.m_21153_(entity.m_21233_());


            // Phase effects
            level.m_5594_(null, entity.m_20183_(), SoundEvents.f_11868_, SoundSource.HOSTILE, 2f, 1.0f);
             // Particle burst
            for (int i = 0; i < 16; i++) {
                ((ServerLevel) level).m_8767_(
                        ParticleTypes.f_123755_,
                        entity.m_20185_() + (level.f_46441_.m_188500_() - 0.5) * 1.5,
                        entity.m_20186_() + 0.5 + level.f_46441_.m_188500_() * 0.5,
                        entity.m_20189_() + (level.f_46441_.m_188500_() - 0.5) * 1.5,
                        1,
                        (level.f_46441_.m_188500_() - 0.5) * 0.25, (level.f_46441_.m_188500_() - 0.2) * 0.11, (level.f_46441_.m_188500_() - 0.5) * 0.25,
                        0.2D
                );
            }

            // The clone's block is offset from the host's block on x and z, with y left unchanged.
            BlockPos spawn = entity.m_20183_().m_7918_(Mth.m_216271_(level.f_46441_, -2, 2), 0, Mth.m_216271_(level.f_46441_, -2, 2));
            // Spawn a fresh mob of the same type near the Omen Host
            EntityType<?> type = entity.m_6095_();

            // The cast relies on the host's own type producing a LivingEntity, as the host itself
            // is one.
            LivingEntity clone = (LivingEntity) type.m_20615_(level);
            // If creation returns null, the clone, lightning and clone particles are all skipped,
            // but the revive still counts below.
            if (clone != null) {

                // copy heading / rotation
                clone.m_20035_(spawn, entity.m_146908_(), entity.m_146909_());

                // The clone starts with no host data, but joining the level gives it the same roll
                // as any new monster in onMobJoinWorld.
                level.m_7967_(clone);

                // Spawn a single lightning bolt near the clone
                LightningBolt lightning = EntityType.f_20465_.m_20615_(level);
                if (lightning != null) {
                    lightning.m_7678_(spawn.m_123341_() + 0.5, spawn.m_123342_(), spawn.m_123343_() + 0.5, 0, 0);
                    lightning.m_20874_(true); // only visual, no damage
                    level.m_7967_(lightning);
                }

                // Spawn particles at the clone's position for extra flair
                for (int i = 0; i < 12; i++) {
                    ((ServerLevel) level).m_8767_(
                            ParticleTypes.f_235898_,
                            spawn.m_123341_() + 0.5,
                            spawn.m_123342_() + 0.5,
                            spawn.m_123343_() + 0.5,
                            1,
                            level.f_46441_.m_188500_() - 0.5, level.f_46441_.m_188500_(), level.f_46441_.m_188500_() - 0.5,
                            0.1D
                    );
                }

                for (int i = 0; i < 10; i++) {
                    ((ServerLevel) level).m_8767_(
                            ParticleTypes.f_123767_,
                            spawn.m_123341_() + 0.5,
                            spawn.m_123342_() + 0.5,
                            spawn.m_123343_() + 0.5,
                            1,
                            level.f_46441_.m_188500_() - 0.5, level.f_46441_.m_188500_(), level.f_46441_.m_188500_() - 0.5,
                            0.03D
                    );
                }

            }

            // The counter is stored after the effects while revives keeps its old value for the
            // check below: the death seen with revives at 2 stores 3 and starts the fourth phase.
            entity.getPersistentData().m_128405_(OMEN_REVIVES, revives + 1);

            // On third revive, enter 4th phase
            if (revives + 1 == 3) {
                entity.getPersistentData().m_128379_(OMEN_4TH_PHASE, true);

                // Double MAX health as well (permanent until death)
                if (entity instanceof Mob mob) {
                    // Max health becomes twice its current value, e.g. 20 becomes 40; this branch
                    // runs only on the third revive, so the doubling happens once.
                    mob.m_21051_(Attributes.f_22276_).m_22100_(mob.m_21233_() * 2F);
                }
                // Heal to double max health
                entity.m_21153_(entity.m_21233_());

            }

        } else if (isFourthPhase) {
            // Final death - drop key items
            entity.getPersistentData().m_128473_(OMEN_HOST);
            entity.getPersistentData().m_128473_(OMEN_REVIVES);
            entity.getPersistentData().m_128473_(OMEN_4TH_PHASE);

            level.m_5594_(null, entity.m_20183_(), SoundEvents.f_11860_, SoundSource.HOSTILE, 1f, 2.0f);

            // Unlike the branch above, the event is not cancelled here, so these two drops come
            // alongside the normal death.
            entity.m_20000_(Moditems.FORBIDDEN_KEY.get(), 1);
            entity.m_20000_(Moditems.LUCENT_KEY.get(), 1);
            System.out.println("Dropping Forbidden Key for mob: " + entity);
        }
    }

}
