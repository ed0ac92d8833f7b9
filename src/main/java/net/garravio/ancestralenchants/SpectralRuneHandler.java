/*
 * Runs a per-player, server-side rune cycle stored in persistent data under three keys: an
 * active-until game tick, a cooldown-until game tick and a flag marking whether the "ready" cue
 * has played. With neither timestamp pending the player is primed; a mob hit while primed opens an
 * active window, and any mob hit while active or primed strikes back. Projectile shooters are
 * damaged and pulled in, while melee attackers are knocked back. The end-of-tick handler moves
 * active to cooldown and cooldown back to primed. The cooldown length shrinks with the number of
 * runes counted by countLeashes, and both helpers are also used by the client tooltip.
 */
package net.garravio.ancestralenchants;

import java.util.Random;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "ancestralenchants", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class SpectralRuneHandler {

    /**
     * Absolute game time at which the active window ends; a value of 0 or less is treated as
     * unset.
     */
    private static final String TAG_LEASH_ACTIVE_UNTIL = "BindingLeashActiveUntil";
    /**
     * Absolute game time at which the cooldown ends; a value of 0 or less is treated as unset.
     */
    private static final String TAG_LEASH_COOLDOWN_UNTIL = "BindingLeashCooldownUntil";
    /**
     * Keeps the ready cue to one play for each return to the primed state.
     */
    private static final String TAG_LEASH_PRIMED_SOUND_PLAYED = "BindingLeashPrimedSoundPlayed";
    private static final Random RANDOM = new Random();

    /**
     * Whole stack sizes are added, so a stack of 3 runes counts as 3; the comment-named inventory
     * and offhand lists are summed.
     */
    public static int countLeashes(Player player) {
        int count = 0;
        Item leashItem = Moditems.SPECTRAL_RUNE.get();

        for (ItemStack stackInInventory : player.m_150109_().f_35974_) {
            if (stackInInventory.m_150930_(leashItem)) {
                count += stackInInventory.m_41613_();
            }
        }
        for (ItemStack stackInOffhand : player.m_150109_().f_35976_) {
            if (stackInOffhand.m_150930_(leashItem)) {
                count += stackInOffhand.m_41613_();
            }
        }
        return count;
    }

    /**
     * Worked values: 1 rune gives 160 ticks; 3 runes give 160 - 2 * 20 = 120; 9 or more reach the
     * floor of 0; a count of 0 or less returns the base of 160.
     */
    public static int calculateCooldownTicks(int leashCount) {
        if (leashCount <= 0) {
            return SpectralRuneItem.BASE_COOLDOWN_TICKS;
        }
        int effectiveExtraLeashes = Math.max(0, leashCount - 1);
        int reduction = effectiveExtraLeashes * SpectralRuneItem.COOLDOWN_REDUCTION_PER_EXTRA_LEASH_TICKS;
        return Math.max(0, SpectralRuneItem.BASE_COOLDOWN_TICKS - reduction);
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Only the end phase runs, and the level's m_5776_ check skips the rest; the ServerPlayer
        // test below also limits this to server players.
        if (event.phase != TickEvent.Phase.END || event.player.m_9236_().m_5776_()) {
            return;
        }

        if (event.player instanceof ServerPlayer player) {
            CompoundTag playerData = player.getPersistentData();
            long currentTime = player.m_9236_().m_46467_();

            int leashCount = countLeashes(player);

            // Carrying no runes wipes all three keys, so picking one up later starts primed and
            // replays the ready cue.
            if (leashCount == 0) {
                playerData.m_128473_(TAG_LEASH_ACTIVE_UNTIL);
                playerData.m_128473_(TAG_LEASH_COOLDOWN_UNTIL);
                playerData.m_128473_(TAG_LEASH_PRIMED_SOUND_PLAYED);
                return;
            }

            long activeUntil = playerData.m_128454_(TAG_LEASH_ACTIVE_UNTIL);
            long cooldownUntil = playerData.m_128454_(TAG_LEASH_COOLDOWN_UNTIL);

            // The active check comes first, so at most one state change happens per tick; an
            // expired window is cleared before any cooldown is written.
            if (activeUntil > 0 && currentTime >= activeUntil) {
                playerData.m_128473_(TAG_LEASH_ACTIVE_UNTIL);

                int currentCooldown = calculateCooldownTicks(leashCount);
                // With 9 or more runes the cooldown is 0, so the key is removed and the primed
                // branch plays the cue on the next tick.
                if (currentCooldown > 0) {
                    playerData.m_128356_(TAG_LEASH_COOLDOWN_UNTIL, currentTime + currentCooldown);
                    playerData.m_128379_(TAG_LEASH_PRIMED_SOUND_PLAYED, false);
                } else {
                    playerData.m_128473_(TAG_LEASH_COOLDOWN_UNTIL);
                    playerData.m_128379_(TAG_LEASH_PRIMED_SOUND_PLAYED, false);
                }

                if (player.m_9236_() instanceof ServerLevel serverLevel) {
                    serverLevel.m_8767_(ParticleTypes.f_123762_,
                            player.m_20185_(), player.m_20186_() + player.m_20206_() * 0.5, player.m_20189_(),
                            20, 0.3, 0.3, 0.3, 0.02);
                    serverLevel.m_5594_(null, player.m_20183_(), SoundEvents.f_12347_, SoundSource.PLAYERS, 0.8F, 1.0F);
                }
            } else if (cooldownUntil > 0 && currentTime >= cooldownUntil) {
                playerData.m_128473_(TAG_LEASH_COOLDOWN_UNTIL);
                // Because the flag is reset to false just before it is tested, the ready cue
                // always plays in this branch when the level is a ServerLevel.
                playerData.m_128379_(TAG_LEASH_PRIMED_SOUND_PLAYED, false);

                if (player.m_9236_() instanceof ServerLevel serverLevel) {
                    if (!playerData.m_128471_(TAG_LEASH_PRIMED_SOUND_PLAYED)) {
                        serverLevel.m_8767_(ParticleTypes.f_123809_,
                                player.m_20185_(), player.m_20186_() + player.m_20206_() * 0.5, player.m_20189_(),
                                10, 0.2, 0.2, 0.2, 0.01);
                        serverLevel.m_5594_(null, player.m_20183_(), SoundEvents.f_11739_, SoundSource.PLAYERS, 0.5F, 1.5F);
                        playerData.m_128379_(TAG_LEASH_PRIMED_SOUND_PLAYED, true);
                    }
                }
            } else if (activeUntil <= 0 && cooldownUntil <= 0) { // Primed state, ensure sound plays if player picks up the item
                if (!playerData.m_128471_(TAG_LEASH_PRIMED_SOUND_PLAYED) && player.m_9236_() instanceof ServerLevel serverLevel) {
                    serverLevel.m_8767_(ParticleTypes.f_123809_,
                            player.m_20185_(), player.m_20186_() + player.m_20206_() * 0.5, player.m_20189_(),
                            10, 0.2, 0.2, 0.2, 0.01);
                    serverLevel.m_5594_(null, player.m_20183_(), SoundEvents.f_11739_, SoundSource.PLAYERS, 0.5F, 1.5F);
                    playerData.m_128379_(TAG_LEASH_PRIMED_SOUND_PLAYED, true);
                }
            }
        }
    }

    @SubscribeEvent
    public static void onPlayerHurt(LivingHurtEvent event) {
        // The same side check as the tick handler; all state lives in server-side persistent data.
        if (event.getEntity().m_9236_().m_5776_()) return;

        if (event.getEntity() instanceof ServerPlayer player) {
            int leashCount = countLeashes(player);
            if (leashCount == 0) {
                return;
            }

            CompoundTag playerData = player.getPersistentData();
            long currentTime = player.m_9236_().m_46467_();
            long activeUntil = playerData.m_128454_(TAG_LEASH_ACTIVE_UNTIL);
            long cooldownUntil = playerData.m_128454_(TAG_LEASH_COOLDOWN_UNTIL);

            // A timestamp that has passed but is not yet cleared by the tick handler still counts
            // as done, so a hit can land in the gap before the next tick.
            boolean isPrimed = (activeUntil <= 0 || currentTime >= activeUntil)
                    && (cooldownUntil <= 0 || currentTime >= cooldownUntil);
            boolean isActive = (activeUntil > 0 && currentTime < activeUntil);

            // During cooldown the hit gets no response; the event itself is never changed, so the
            // damage always applies.
            if (cooldownUntil > 0 && currentTime < cooldownUntil) {
                return;
            }

            DamageSource source = event.getSource();
            Entity causingEntity = source.m_7639_(); // Who caused the damage (e.g. arrow's owner)
            Entity directEntityFromSource = source.m_7640_(); // Who directly did the damage (e.g. the arrow itself)

            // The attacker is resolved in order: the causing entity, then the owner of a direct
            // projectile, then a living direct entity; the player is never chosen as its own
            // attacker.
            LivingEntity responsibleAttacker = null;

            // 1. Prioritize the causing entity if it's a living entity (e.g., player punching)
            if (causingEntity instanceof LivingEntity && causingEntity != player) {
                responsibleAttacker = (LivingEntity) causingEntity;
            }
            // 2. If no living attacker found yet, check if the direct source was a projectile.
            //    If so, get its shooter.
            if (responsibleAttacker == null && directEntityFromSource instanceof Projectile) {
                Entity owner = ((Projectile) directEntityFromSource).m_19749_(); // Projectile.getOwner()
                if (owner instanceof LivingEntity && owner != player) {
                    responsibleAttacker = (LivingEntity) owner;
                }
            }
            // 3. As a fallback, if directEntity is a living entity (less common for most mob attacks but possible)
            if (responsibleAttacker == null && directEntityFromSource instanceof LivingEntity && directEntityFromSource != player) {
                responsibleAttacker = (LivingEntity) directEntityFromSource;
            }

            // Players, other non-mob living entities and a null result all stop here, so only mobs
            // trigger the rune.
            if (!(responsibleAttacker instanceof Mob)) {
                return;
            }

            Mob attackerMob = (Mob) responsibleAttacker;

            // With cooldown ruled out above, exactly one of the two flags is true here, so this
            // branch is always taken.
            if (isPrimed || isActive) {
                if (isPrimed) {
                    // Only a primed hit opens the window, 200 ticks from now; later hits while it
                    // is active respond without extending it.
                    playerData.m_128356_(TAG_LEASH_ACTIVE_UNTIL, currentTime + SpectralRuneItem.ACTIVE_DURATION_TICKS);
                    playerData.m_128473_(TAG_LEASH_COOLDOWN_UNTIL);
                    playerData.m_128379_(TAG_LEASH_PRIMED_SOUND_PLAYED, false);

                    if (player.m_9236_() instanceof ServerLevel serverLevel) {
                        serverLevel.m_8767_(ParticleTypes.f_123762_,
                                player.m_20185_(), player.m_20186_() + 1.0, player.m_20189_(),
                                1, 0, 0, 0, 0);
                        serverLevel.m_5594_(null, player.m_20183_(), SoundEvents.f_215774_, SoundSource.PLAYERS, 1.0F, 0.8F);
                    }
                }

                // The damage tag chooses between the pull response and the push response.
                boolean isProjectileAttack = source.m_269533_(DamageTypeTags.f_268524_); // Checks IS_PROJECTILE

                if (player.m_9236_() instanceof ServerLevel serverLevel) {
                    // Damage tagged as projectile but with no Projectile as its direct entity
                    // matches neither branch and gets no response.
                    if (isProjectileAttack && directEntityFromSource instanceof Projectile) {
                        // The damage source is built with the player as both entities, so the 4.0
                        // damage is credited to the player.
                        attackerMob.m_6469_(player.m_269291_().m_269104_(player, player), SpectralRuneItem.PROJECTILE_MOB_DAMAGE);

                        double minDistance = 3.5;
                        double minDistanceSqr = minDistance * minDistance;

                        // Squared distances avoid a square root; mobs within 3.5 blocks (12.25
                        // squared) take damage but are not pulled.
                        if (attackerMob.m_20280_(player) > minDistanceSqr) {
                            Vec3 playerPos = player.m_20182_();
                            Vec3 mobPos = attackerMob.m_20182_();
                            Vec3 pullDirection = playerPos.m_82546_(mobPos).m_82541_(); // Normalized direction
                            // The unit vector toward the player is scaled by 1.5 on each axis,
                            // with 0.3 added vertically to lift the mob over the ground.
                            attackerMob.m_5997_(pullDirection.f_82479_ * SpectralRuneItem.PULL_STRENGTH,
                                    pullDirection.f_82480_ * SpectralRuneItem.PULL_STRENGTH + 0.3,
                                    pullDirection.f_82481_ * SpectralRuneItem.PULL_STRENGTH);
                            attackerMob.f_19864_ = true;
                        }
                        Vec3 mobPos = attackerMob.m_20182_();
                        serverLevel.m_8767_(ParticleTypes.f_123789_, mobPos.f_82479_, mobPos.f_82480_ + attackerMob.m_20206_() * 0.5, mobPos.f_82481_, 20, 0.3, 0.3, 0.3, 0.1);
                        serverLevel.m_6263_(null, mobPos.f_82479_, mobPos.f_82480_, mobPos.f_82481_,
                                SoundEvents.f_11852_, SoundSource.HOSTILE, 1.0F, 1.5F);
                    } else if (!isProjectileAttack) {
                        // Only the horizontal x and z of the normalized attacker-to-player vector
                        // go to m_147240_, together with a strength of 1.2.
                        Vec3 attackerToPlayer = player.m_20182_().m_82546_(attackerMob.m_20182_()).m_82541_();
                        attackerMob.m_147240_(SpectralRuneItem.PUSH_STRENGTH, attackerToPlayer.f_82479_, attackerToPlayer.f_82481_);
                        attackerMob.f_19864_ = true;

                        serverLevel.m_8767_(ParticleTypes.f_123762_, attackerMob.m_20185_(), attackerMob.m_20186_() + attackerMob.m_20206_() * 0.5, attackerMob.m_20189_(),
                                20, 0.4, 0.4, 0.4, 0.05);
                        serverLevel.m_6263_(null, attackerMob.m_20185_(), attackerMob.m_20186_(), attackerMob.m_20189_(),
                                SoundEvents.f_12314_, SoundSource.HOSTILE, 1.0F, 0.8F);
                    }
                }
            }
        }
    }
}
