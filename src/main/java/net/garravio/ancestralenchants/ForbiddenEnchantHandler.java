/*
 * Applies a debuff aura from carried horn items to nearby monsters, and records a linger deadline
 * when a horn holder's monster is hurt from full health. countHorns totals the horn stacks, and
 * both event handlers use that total to pick the strength and length of the effects. The hurt
 * handler writes a game-time deadline into the monster's persistent data, and the tick handler
 * reads or removes it, so the two share state only through that tag. Full-health monsters get the
 * aura while they are in range, and damaged ones keep only whatever linger time is left.
 */
package net.garravio.ancestralenchants;

import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "ancestralenchants", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class ForbiddenEnchantHandler {

    private static final String TAG_PLAYER_CURSE_ACTIVE_TICKS = "SingedHornsCurseTicks";
    /**
     * Key of a long game-time deadline kept on each monster; onMonsterDamaged writes it and
     * onPlayerTick reads or removes it.
     */
    private static final String TAG_HORNS_DEBUFF_LINGER_UNTIL = "SingedHornsDebuffLingerTime";

    /**
     * Sums stack sizes rather than counting stacks, so a single stack of 5 counts as 5; the
     * offhand stack is added on top of the iterated list, and the result is 0 when no horns are
     * held.
     */
    public static int countHorns(Player player) {
        int count = 0;
        Item hornItem = Moditems.FORBIDDEN_KEY.get();
        for (ItemStack stackInInventory : player.m_150109_().f_35974_) {
            if (stackInInventory.m_150930_(hornItem)) {
                count += stackInInventory.m_41613_();
            }
        }
        ItemStack offhandStack = player.m_21206_();
        if (offhandStack.m_150930_(hornItem)) {
            count += offhandStack.m_41613_();
        }
        return count;
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Runs once per tick in the END phase and only for ServerPlayer instances, so effects and
        // tags are handled in one place.
        if (event.phase != TickEvent.Phase.END || event.player.m_9236_().m_5776_() || !(event.player instanceof ServerPlayer player)) {
            return;
        }

        int hornCount = countHorns(player);
        long currentTime = player.m_9236_().m_46467_();

        // Players without horns return before any entity search is done.
        if (hornCount == 0) {
            return;
        }

        // Only refresh the aura every fourth tick
        if (currentTime % 4 != 0)
            return;

        // The box grows by AURA_RADIUS on each side of the player's block position, and the filter
        // keeps only monsters that pass both checks.
        AABB boundingBox = new AABB(player.m_20183_()).m_82400_(ForbiddenKeyItem.AURA_RADIUS);
        List<Monster> nearbyMonsters = player.m_9236_().m_6443_(Monster.class, boundingBox,
                monsterEntity -> monsterEntity.m_6084_() && !monsterEntity.m_7306_(player));

        for (Monster monster : nearbyMonsters) {
            CompoundTag monsterData = monster.getPersistentData();
            long lingerUntilTime = monsterData.m_128454_(TAG_HORNS_DEBUFF_LINGER_UNTIL);

            final boolean isAtFullHealth = monster.m_21223_() >= monster.m_21233_();
            final int normalSlownessAmplifier = 0;
            boolean applyNormalSlowness = true;
            // With 2 horns there is no weakness; 3 to 9 give amplifier 0, and 10 or more give
            // amplifier 1.
            boolean applyWeakness = hornCount >= ForbiddenKeyItem.WEAKNESS_THRESHOLD_HORNS;
            int weaknessAmplifier = hornCount >= ForbiddenKeyItem.WEAKNESS_II_THRESHOLD_HORNS ? 1 : 0;

            // The aura is re-applied every 4 ticks with 40 ticks of duration, so it stays unbroken
            // while the monster is in range and runs out after it leaves.
            final int normalEffectDuration = 40;

            if (isAtFullHealth) {
                monster.m_7292_(new MobEffectInstance(MobEffects.f_19597_, normalEffectDuration, normalSlownessAmplifier, false, true, true));
                if (applyWeakness) {
                    monster.m_7292_(new MobEffectInstance(MobEffects.f_19613_, normalEffectDuration, weaknessAmplifier, false, true, true));
                }
                // Reaching full health again clears the deadline, so an old linger cannot apply
                // after the next hit.
                if (lingerUntilTime > 0) {
                    monsterData.m_128473_(TAG_HORNS_DEBUFF_LINGER_UNTIL);
                }
            } else {
                if (hornCount > 1) {
                    if (lingerUntilTime > currentTime) {
                        // For example, a deadline of 1060 at time 1000 gives 60 ticks. The effect
                        // is re-applied with a shrinking duration, so it ends at the deadline.
                        int remainingLingerTicks = (int) (lingerUntilTime - currentTime);
                        monster.m_7292_(new MobEffectInstance(MobEffects.f_19597_, remainingLingerTicks, normalSlownessAmplifier, false, false, true));
                        if (applyWeakness) {
                            final int WEAKNESS_LINGER_BASE_HORNS = ForbiddenKeyItem.WEAKNESS_THRESHOLD_HORNS;
                            // With 5 horns and a base of 3, the effective count is 3, giving 60
                            // ticks; this is capped so weakness never outlasts the slowness.
                            int effectiveHornsForWeaknessLinger = Math.max(0, hornCount - (WEAKNESS_LINGER_BASE_HORNS - 1));
                            if (effectiveHornsForWeaknessLinger > 0) {
                                int weaknessLingerTicks = effectiveHornsForWeaknessLinger * ForbiddenKeyItem.LINGER_DURATION_PER_EXTRA_HORN_TICKS;
                                weaknessLingerTicks = Math.min(remainingLingerTicks, weaknessLingerTicks);
                                if (weaknessLingerTicks > 0) {
                                    monster.m_7292_(new MobEffectInstance(MobEffects.f_19613_, weaknessLingerTicks, weaknessAmplifier, false, false, true));
                                }
                            }
                        }
                    } else {
                        // An expired deadline is removed, and the monster gets no effects from
                        // this player.
                        monsterData.m_128473_(TAG_HORNS_DEBUFF_LINGER_UNTIL);
                    }
                } else {
                    monsterData.m_128473_(TAG_HORNS_DEBUFF_LINGER_UNTIL);
                }
            }
        }
    }

    @SubscribeEvent
    public static void onMonsterDamaged(LivingHurtEvent event) {
        // Only monsters on the side where the level check is false are processed.
        if (event.getEntity().m_9236_().m_5776_() || !(event.getEntity() instanceof Monster monster)) {
            return;
        }

        Player relevantPlayer = null;
        // A horn-holding attacker is preferred; otherwise the first player found within the radius
        // of the monster's box who holds horns is used.
        if (event.getSource().m_7639_() instanceof Player sourcePlayer && countHorns(sourcePlayer) > 0) {
            relevantPlayer = sourcePlayer;
        } else {
            AABB checkBounds = monster.m_20191_().m_82400_(ForbiddenKeyItem.AURA_RADIUS);
            List<Player> nearbyPlayers = monster.m_9236_().m_6443_(Player.class, checkBounds,
                    candidate -> countHorns(candidate) > 0);
            if (!nearbyPlayers.isEmpty()) {
                relevantPlayer = nearbyPlayers.get(0);
            }
        }

        if (relevantPlayer == null) {
            return;
        }

        int hornCount = countHorns(relevantPlayer);

        if (hornCount <= 1) { // Linger only applies if more than 1 horn. 0 handled, 1 effectively clears.
            return;
        }

        float healthBeforeDamage = monster.m_21223_();
        float maxHealth = monster.m_21233_();
        boolean wasAtFullHealth = healthBeforeDamage >= maxHealth;

        if (wasAtFullHealth) {
            long currentTime = monster.m_9236_().m_46467_();
            // For 4 horns at time 1000, this gives 1000 + 3 × 20 = 1060. The deadline is only set
            // from full health, so later hits never extend it.
            int lingerSeconds = Math.max(0, hornCount - 1);
            long lingerEndTime = currentTime + (lingerSeconds * ForbiddenKeyItem.LINGER_DURATION_PER_EXTRA_HORN_TICKS);
            monster.getPersistentData().m_128356_(TAG_HORNS_DEBUFF_LINGER_UNTIL, lingerEndTime);
        }
    }

}
