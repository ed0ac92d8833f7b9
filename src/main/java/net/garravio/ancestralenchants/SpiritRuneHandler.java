/*
 * Turns qualifying enemy kills by a player who carries a spirit rune into a temporary allied mob,
 * then keeps that ally aimed at enemies until it expires. onLivingDeath filters the kill and
 * checks the summon cap, reviveAsSpiritAlly spawns and tags a random mob from SPIRIT_POOL at the
 * victim's spot, and onSummonTick runs on tagged mobs to clear friendly targets, emit particles,
 * pick fresh enemies and end the summon. The two persistent-data keys are the only shared state:
 * the boolean flag marks a spirit and the UUID names its owner, and the other handlers find
 * spirits by reading them back.
 */
package net.garravio.ancestralenchants;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingExperienceDropEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(bus = Mod.EventBusSubscriber.Bus.FORGE)
public class SpiritRuneHandler {


    /**
     * Written together in reviveAsSpiritAlly; the flag alone is enough for the drop and experience
     * handlers, while the tick and ownership logic needs both keys present.
     */
    public static final String TAG_SPIRIT_SUMMON = "ancestralenchants:spirit_summon";
    public static final String TAG_SPIRIT_OWNER = "ancestralenchants:spirit_owner";

    /**
     * Used to grow the summon's bounding box on each side, so the search covers a box reaching 16
     * out along every axis, corners included, not a sphere of radius 16.
     */
    private static final double AGGRO_RADIUS = 16.0D;
    /**
     * Compared against the mob's f_19797_ counter in onSummonTick; once that counter reaches 300
     * the summon ends.
     */
    private static final int SUMMON_LIFETIME_TICKS = 300;

    /**
     * One of these five types is drawn at random for each revival, whatever type the victim was.
     */
    private static final EntityType<?>[] SPIRIT_POOL = new EntityType<?>[] {
            EntityType.f_20479_,
            EntityType.f_20524_,
            EntityType.f_20501_,
            EntityType.f_20566_,
            EntityType.f_20531_
    };

    @SubscribeEvent
    public static void onLivingDeath(LivingDeathEvent event) {
        LivingEntity victim = event.getEntity();
        if (victim.m_9236_().m_5776_()) {
            return;
        }

        // Only kills whose damage source reports a Player pass; that player both supplies the rune
        // and becomes the spirit's owner.
        if (!(event.getSource().m_7639_() instanceof Player player)) {
            return;
        }

        // The victim must be a Mob and an Enemy; victimMob is passed on only so the spawn can take
        // its position and facing.
        if (!(victim instanceof Mob victimMob)) {
            return;
        }

        if (!(victim instanceof Enemy)) {
            return;
        }

        // The same four exclusions appear again in canSummonFrom and reviveAsSpiritAlly, so a
        // change to the list must be made in all three places.
        if (victim instanceof WitherBoss) {
            return;
        }

        if (victim instanceof EnderDragon) {
            return;
        }

        if (victim.m_6095_() == EntityType.f_20496_) {
            return;
        }

        if (victim.m_6095_() == EntityType.f_20565_) {
            return;
        }

        if (!SpiritRuneItem.canSummonFrom(victim)) {
            return;
        }

        // The cap comes from the single largest rune stack, not the total: stacks of 3 and 2 give
        // 3 + 2 * 2 = 7, not the 11 that one stack of 5 would give.
        ItemStack runeStack = getLargestSpiritRuneStack(player);
        if (runeStack.m_41619_()) {
            return;
        }

        int maxSummons = SpiritRuneItem.getMaxSummons(runeStack);
        // Only spirits inside a box reaching 64 out from the player are counted. Example: a stack
        // of 2 allows 5; with 5 counted the kill spawns nothing, with 4 it spawns a fifth.
        int currentSummons = countActiveSummons(player);
        if (currentSummons >= maxSummons) {
            return;
        }

        reviveAsSpiritAlly(player, victimMob);
    }


    /**
     * Runs for every living entity on each tick, but untagged mobs leave after the flag and
     * owner-key checks.
     */
    @SubscribeEvent
    public static void onSummonTick(LivingEvent.LivingTickEvent event) {
        LivingEntity entity = event.getEntity();

        if (entity.m_9236_().m_5776_()) {
            return;
        }

        if (!(entity instanceof Mob mob)) {
            return;
        }

        var data = mob.getPersistentData();
        if (!data.m_128471_(TAG_SPIRIT_SUMMON)) {
            return;
        }

        if (!data.m_128403_(TAG_SPIRIT_OWNER)) {
            return;
        }

        // The owner is looked up by UUID in the summon's own level only; if not found there, or
        // failing the check below, the summon ends through the same call used at expiry.
        Player owner = entity.m_9236_().m_46003_(data.m_128342_(TAG_SPIRIT_OWNER));
        if (owner == null || !owner.m_6084_()) {
            mob.m_146870_();
            return;
        }

        // Drop any aggression toward the owner or the owner's other spirits
        if (mob.m_5448_() == owner || isAlliedSpirit(mob.m_5448_(), owner)) {
            mob.m_6710_(null);
        }

        if (mob.m_21188_() == owner || isAlliedSpirit(mob.m_21188_(), owner)) {
            mob.m_6703_(null);
        }

        if (mob.m_21214_() == owner || isAlliedSpirit(mob.m_21214_(), owner)) {
            mob.m_21335_(null);
        }

        // Particles go out only when the counter is a multiple of 20 and the level is a
        // ServerLevel; over a 300 lifetime that is 0, 20, ..., 280, fifteen bursts, plus one at
        // 300 because this runs before the expiry check.
        if (mob.f_19797_ % 20 == 0 && entity.m_9236_() instanceof ServerLevel serverLevel) {
            serverLevel.m_8767_(
                    ParticleTypes.f_123746_,
                    mob.m_20185_(),
                    mob.m_20186_() + 0.8D,
                    mob.m_20189_(),
                    6,
                    0.25D,
                    0.35D,
                    0.25D,
                    0.02D
            );

            serverLevel.m_8767_(
                    ParticleTypes.f_123745_,
                    mob.m_20185_(),
                    mob.m_20186_() + 0.9D,
                    mob.m_20189_(),
                    3,
                    0.2D,
                    0.3D,
                    0.2D,
                    0.01D
            );
        }

        // Expiry follows the target clearing and particles, so the final tick still does those but
        // never picks a new target.
        if (mob.f_19797_ >= SUMMON_LIFETIME_TICKS) {
            mob.m_146870_();
            return;
        }

        // A new enemy is sought only when there is no target or it fails the alive check; a live
        // target is kept even if another enemy is closer.
        if (mob.m_5448_() == null || !mob.m_5448_().m_6084_()) {
            Mob newTarget = findNearbyEnemyTarget(mob, owner);
            if (newTarget != null) {
                mob.m_6710_(newTarget);
            }
        }
    }

    /**
     * Clears the drop list of any mob with the spirit flag, whoever killed it; the owner key is
     * not consulted.
     */
    @SubscribeEvent
    public static void onSpiritDrops(LivingDropsEvent event) {
        if (!(event.getEntity() instanceof Mob mob)) {
            return;
        }

        var data = mob.getPersistentData();
        if (!data.m_128471_(TAG_SPIRIT_SUMMON)) {
            return;
        }

        event.getDrops().clear();
    }

    /**
     * Same flag check as onSpiritDrops, setting the experience to 0 so killing spirits yields
     * none.
     */
    @SubscribeEvent
    public static void onSpiritXpDrop(LivingExperienceDropEvent event) {
        if (!(event.getEntity() instanceof Mob mob)) {
            return;
        }

        var data = mob.getPersistentData();
        if (!data.m_128471_(TAG_SPIRIT_SUMMON)) {
            return;
        }

        event.setDroppedExperience(0);
    }

    /**
     * Spawns a fresh mob rather than restoring deadMob, which only lends its position and its two
     * rotation angles.
     */
    private static void reviveAsSpiritAlly(Player owner, Mob deadMob) {
        if (deadMob instanceof WitherBoss) {
            return;
        }

        if (deadMob instanceof EnderDragon) {
            return;
        }

        if (deadMob.m_6095_() == EntityType.f_20496_) {
            return;
        }

        if (deadMob.m_6095_() == EntityType.f_20565_) {
            return;
        }

        if (!SpiritRuneItem.canSummonFrom(deadMob)) {
            return;
        }

        Level level = owner.m_9236_();

        // Nothing is spawned when the drawn pool entry does not produce a Mob.
        Mob revived = createRandomSpiritMob(level);
        if (revived == null) {
            return;
        }

        revived.m_7678_(
                deadMob.m_20185_(),
                deadMob.m_20186_(),
                deadMob.m_20189_(),
                deadMob.m_146908_(),
                deadMob.m_146909_()
        );

        // The flag and owner UUID are written before level.m_7967_ hands the mob to the level, so
        // they are present when the tick handler first sees it.
        var data = revived.getPersistentData();
        data.m_128379_(TAG_SPIRIT_SUMMON, true);
        data.m_128362_(TAG_SPIRIT_OWNER, owner.m_20148_());

        // The name reads "Spirit " followed by an aqua-formatted copy of the mob's own name.
        revived.m_6593_(
                Component.m_237113_("Spirit ")
                        .m_7220_(revived.m_7755_().m_6881_().m_130940_(ChatFormatting.AQUA))
        );
        revived.m_20340_(true);
        revived.m_21530_();

        AttributeInstance maxHealth = revived.m_21051_(Attributes.f_22276_);
        if (maxHealth != null) {
            // 75% of the value with a floor of 8: 20 becomes 15, while 8 would become 6 and is
            // raised to 8; health is then set to the new maximum so the spirit starts full.
            maxHealth.m_22100_(Math.max(8.0D, maxHealth.m_22115_() * 0.75D));
            revived.m_21153_(revived.m_21233_());
        }

        AttributeInstance attackDamage = revived.m_21051_(Attributes.f_22281_);
        if (attackDamage != null) {
            // 85% with a floor of 2: 3 becomes 2.55, while 2 would become 1.7 and is raised back
            // to 2.
            attackDamage.m_22100_(Math.max(2.0D, attackDamage.m_22115_() * 0.85D));
        }

        // The same three aggression references are cleared again on each tick in onSummonTick.
        revived.m_6710_(null);
        revived.m_6703_(null);
        revived.m_21335_(null);

        // Each of the three effects lasts 20 * 60 * 3 = 3600 ticks at amplifier 0.
        revived.m_7292_(new MobEffectInstance(MobEffects.f_19596_, 20 * 60 * 3, 0, false, false, true));
        revived.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 20 * 60 * 3, 0, false, false, true));
        revived.m_7292_(new MobEffectInstance(MobEffects.f_19607_, 20 * 60 * 3, 0, false, false, true));

        level.m_7967_(revived);

        // Uses the same search as onSummonTick; if nothing qualifies now, the tick handler keeps
        // retrying while the target is empty.
        Mob target = findNearbyEnemyTarget(revived, owner);
        if (target != null) {
            revived.m_6710_(target);
        }

        // Spawn burst uses the same two particle types as the tick handler with 25 and 16
        // particles instead of 6 and 3, then a sound at the spirit's position.
        if (level instanceof ServerLevel serverLevel) {
            serverLevel.m_8767_(
                    ParticleTypes.f_123746_,
                    revived.m_20185_(),
                    revived.m_20186_() + 0.8D,
                    revived.m_20189_(),
                    25,
                    0.3D,
                    0.45D,
                    0.3D,
                    0.03D
            );

            serverLevel.m_8767_(
                    ParticleTypes.f_123745_,
                    revived.m_20185_(),
                    revived.m_20186_() + 0.9D,
                    revived.m_20189_(),
                    16,
                    0.25D,
                    0.35D,
                    0.25D,
                    0.015D
            );

            serverLevel.m_5594_(
                    null,
                    revived.m_20183_(),
                    SoundEvents.f_12404_,
                    SoundSource.PLAYERS,
                    0.8F,
                    1.15F
            );
        }
    }

    private static Mob createRandomSpiritMob(Level level) {
        // The index is drawn below SPIRIT_POOL.length from the level's random source, giving each
        // of the five types the same chance.
        EntityType<?> type = SPIRIT_POOL[level.f_46441_.m_188503_(SPIRIT_POOL.length)];
        Entity created = type.m_20615_(level);

        if (created instanceof Mob mob) {
            return mob;
        }

        return null;
    }

    /**
     * For each equipment slot where from holds a non-empty stack, writes m_41777_ of that stack
     * into the same slot of to; slots empty on from leave to's slot as it was.
     */
    private static void copyEquipment(Mob from, Mob to) {
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack stack = from.m_6844_(slot);
            if (!stack.m_41619_()) {
                to.m_8061_(slot, stack.m_41777_());
            }
        }
    }

    /**
     * Returns the first match in the order the level lists them, not the nearest, or null when
     * none pass. Spirits of other players are not filtered out, only those of this owner.
     */
    private static Mob findNearbyEnemyTarget(Mob summon, Player owner) {
        List<Mob> nearby = summon.m_9236_().m_6443_(
                Mob.class,
                summon.m_20191_().m_82400_(AGGRO_RADIUS),
                candidate ->
                        candidate != null
                                && candidate.m_6084_()
                                && candidate != summon
                                && candidate instanceof Enemy
                                && !isAlliedSpirit(candidate, owner)
        );

        for (Mob mob : nearby) {
            return mob;
        }

        return null;
    }

    /**
     * True only when the flag is set, a UUID is stored under the owner key and it equals the
     * owner's UUID; a flagged mob without the UUID matches no owner.
     */
    private static boolean isOwnedSpiritOf(Mob mob, Player owner) {
        var data = mob.getPersistentData();
        return data.m_128471_(TAG_SPIRIT_SUMMON)
                && data.m_128403_(TAG_SPIRIT_OWNER)
                && owner.m_20148_().equals(data.m_128342_(TAG_SPIRIT_OWNER));
    }

    /**
     * Accepts any Entity, including null from an empty target slot, since instanceof is false for
     * null and the result is then false.
     */
    private static boolean isAlliedSpirit(Entity entity, Player owner) {
        return entity instanceof Mob mob && isOwnedSpiritOf(mob, owner);
    }

    /**
     * Counts this player's spirits inside the player's box grown by 64, however close they are to
     * expiry.
     */
    private static int countActiveSummons(Player player) {
        List<Mob> summons = player.m_9236_().m_6443_(
                Mob.class,
                player.m_20191_().m_82400_(64.0D),
                mob -> isOwnedSpiritOf(mob, player)
        );

        return summons.size();
    }

    /**
     * Scans two inventory lists in turn and keeps the rune stack with the highest count; ties keep
     * the earlier stack because the comparison is strict. With no rune the empty stack comes back
     * and onLivingDeath stops.
     */
    private static ItemStack getLargestSpiritRuneStack(Player player) {
        ItemStack best = ItemStack.f_41583_;

        for (ItemStack stack : player.m_150109_().f_35974_) {
            if (stack.m_41720_() instanceof SpiritRuneItem) {
                if (best.m_41619_() || stack.m_41613_() > best.m_41613_()) {
                    best = stack;
                }
            }
        }

        for (ItemStack stack : player.m_150109_().f_35976_) {
            if (stack.m_41720_() instanceof SpiritRuneItem) {
                if (best.m_41619_() || stack.m_41613_() > best.m_41613_()) {
                    best = stack;
                }
            }
        }

        return best;
    }
}
