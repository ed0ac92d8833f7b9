/*
 * Runs the chalice's kill hunt from Forge events that share static state. A monster hurt by a
 * player who carries a chalice with durability left is marked for 120 ticks. Its knockbackResist
 * attribute is raised to at least 1.0, three effects are applied, and the prior value is saved in
 * MARKED_MONSTERS. The tick handler restores that value once the mark lapses, while the drops and
 * leave-level handlers drop the entry. Each player-credited monster kill rolls bonus items and
 * spends one durability; a dry chalice yields a Dread Horn and notifies ObjectiveLedgerHandler.
 */
package net.garravio.ancestralenchants;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.living.MobSpawnEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber
public class DreadChaliceHandler {
    /**
     * Used both for the mark's expiry time and for each effect's duration, so the mark and the
     * effects run for the same span.
     */
    private static final int BUFF_DURATION_TICKS = 120;
    /**
     * Persistent-data flag written at spawn and read by shouldDropMoonlitRose.
     */
    private static final String TAG_SPAWNER_SPAWNED = "SpawnedBySpawner";

    /**
     * expireTick is the game time the mark lasts until; oldKnockback is the value put back when it
     * lapses.
     */
    private static class MarkData {
        long expireTick;
        double oldKnockback;
    }

    /**
     * Keyed by monster UUID and kept in memory only. Entries are removed on a player-credited
     * death, when the monster is killed or discarded, or when the tick handler sees the mark has
     * expired; after a restart, knockback resistance that was raised is not reverted.
     */
    private static final Map<UUID, MarkData> MARKED_MONSTERS = new HashMap<>();

    @SubscribeEvent
    public static void onMobFinalizeSpawn(MobSpawnEvent.FinalizeSpawn event) {
        if (event.getEntity() instanceof Monster monster) {
            if (event.getSpawnType() == MobSpawnType.SPAWNER) {
                monster.getPersistentData().m_128379_(TAG_SPAWNER_SPAWNED, true);
            }
        }
    }

    @SubscribeEvent
    public static void onLivingHurt(LivingHurtEvent event) {
        if (event.getEntity().m_9236_().m_5776_()) return;

        // Check if the attacker is a player
        if (event.getSource().m_7639_() instanceof Player player) {
            LivingEntity target = event.getEntity();
            if (target == player) return; // Ignore self-damage

            // Check if the attacked entity is a monster
            if (target instanceof Monster monster) {
                ItemStack chaliceStack = findActiveChalice(player);
                if (chaliceStack.m_41619_()) return;

                // A mark is live while expireTick > gameTime: marked at 1000, it expires at 1120,
                // so hits through 1119 are ignored.
                UUID uuid = monster.m_20148_();
                long gameTime = monster.m_9236_().m_46467_();
                MarkData mark = MARKED_MONSTERS.get(uuid);

                // If already marked, ignore
                if (mark != null && mark.expireTick > gameTime) {
                    return;
                }

                // Mark the monster: knockback immunity and buffs for the mark duration
                AttributeInstance knockbackResist = monster.m_21051_(Attributes.f_22278_);
                double oldKb = 0.0;
                // A lapsed mark the tick handler has not yet cleared keeps its saved value, so the
                // forced 1.0 is never taken as the original.
                if (mark != null) {
                    oldKb = mark.oldKnockback;
                } else if (knockbackResist != null) {
                    oldKb = knockbackResist.m_22115_();
                }

                if (knockbackResist != null) {
                    // Values already at or above 1.0 are left alone; 0.0 becomes 1.0 and is set
                    // back to 0.0 when the mark lapses.
                    knockbackResist.m_22100_(oldKb);
                    if (oldKb < 1.0) {
                        knockbackResist.m_22100_(1.0); // Force knockback immunity
                    }
                }

                MarkData newMark = new MarkData();
                newMark.expireTick = gameTime + BUFF_DURATION_TICKS;
                newMark.oldKnockback = oldKb;
                MARKED_MONSTERS.put(uuid, newMark);

                // Each hit that places a mark reapplies all three effects, at amplifiers 2, 1 and
                // 2.
                monster.m_7292_(new MobEffectInstance(MobEffects.f_19606_, BUFF_DURATION_TICKS, 2, false, true, true));
                monster.m_7292_(new MobEffectInstance(MobEffects.f_19605_, BUFF_DURATION_TICKS, 1, false, true, true));
                monster.m_7292_(new MobEffectInstance(MobEffects.f_19600_, BUFF_DURATION_TICKS, 2, false, true, true));
            }
        }
    }

    @SubscribeEvent
    public static void onMobDrops(LivingDropsEvent event) {
        if (event.getEntity().m_9236_().m_5776_()) return;
        if (event.getSource().m_7639_() instanceof Player player) {
            // Remove marker if it exists
            if (event.getEntity() instanceof Monster monster) {
                // The entry is dropped on every player-credited monster death, even without a
                // chalice, and the saved knockback value is not written back.
                MARKED_MONSTERS.remove(monster.m_20148_());

                ItemStack chaliceStack = findActiveChalice(player);
                if (chaliceStack.m_41619_()) return;

                RandomSource random = player.m_217043_();
                // Separate draws: shard below 0.15, star below 0.30, and rose below 0.09 only when
                // shouldDropMoonlitRose passes, so one kill can yield all three.
                if (random.m_188501_() < 0.15f) spawnDrop(event, new ItemStack(Moditems.ANCESTRAL_SHARD.get()));
                if (random.m_188501_() < 0.30f) spawnDrop(event, new ItemStack(Moditems.ANCESTRAL_STAR.get()));
                if (shouldDropMoonlitRose(monster) && random.m_188501_() < 0.09f) {
                    spawnDrop(event, new ItemStack(Moditems.MOONLIT_ROSE.get()));
                }

                // Consume durability
                chaliceStack.m_41622_(1, player, p -> {});
                player.m_9236_().m_5594_(null, player.m_20183_(), SoundEvents.f_11874_, SoundSource.PLAYERS, 0.8f, 0.7f);
                player.m_9236_().m_5594_(null, player.m_20183_(), SoundEvents.f_11859_, SoundSource.PLAYERS, 3.5f, 1.6f);
                // Kills left are m_41776_ minus m_41773_, floored at 0; at 0 the reward fires, and
                // findActiveChalice then passes this stack over.
                int killsRemaining = Math.max(0, chaliceStack.m_41776_() - chaliceStack.m_41773_());
                if (killsRemaining == 0) {
                    ObjectiveLedgerHandler.onGoldenChaliceExhausted(player);
                    ItemStack reward = new ItemStack(Moditems.DREAD_HORN.get());
                    // The horn goes into the inventory if m_36356_ accepts it, and is otherwise
                    // passed to m_36176_.
                    if (!player.m_36356_(reward)) {
                        player.m_36176_(reward, false);
                    }
                    player.m_5661_(Component.m_237113_("The Dread Chalice has gone dry.").m_130940_(ChatFormatting.RED), true);
                    player.m_5661_(Component.m_237113_("The broken chalice leaves behind a Dread Horn.").m_130940_(ChatFormatting.DARK_PURPLE), true);
                    player.m_9236_().m_5594_(null, player.m_20183_(), SoundEvents.f_12377_.get(), SoundSource.PLAYERS, 1.0f, 1.0f);
                }
            }
        }
    }

    // A monster killed or discarded never ticks again, so its mark is dropped as it leaves.
    @SubscribeEvent
    public static void onEntityLeaveLevel(EntityLeaveLevelEvent event) {
        if (event.getLevel().m_5776_()) return;
        Entity.RemovalReason reason = event.getEntity().m_146911_();
        if (reason != null && reason.m_146965_()) MARKED_MONSTERS.remove(event.getEntity().m_20148_());
    }

    // Checks if the mark has expired
    @SubscribeEvent
    public static void onLivingTick(LivingEvent.LivingTickEvent event) {
        LivingEntity entity = event.getEntity();
        if (entity.m_9236_().m_5776_()) return;
        if (entity instanceof Monster monster) {
            UUID uuid = monster.m_20148_();
            MarkData mark = MARKED_MONSTERS.get(uuid);
            if (mark == null) return;

            long expire = mark.expireTick;
            // Restores strictly after expireTick: marked at 1000, the value comes back at 1121 or
            // later, once the monster ticks, one tick past when onLivingHurt already treats the
            // mark as lapsed.
            if (monster.m_9236_().m_46467_() > expire) {
                // Expired: revert attributes
                AttributeInstance knockbackResist = monster.m_21051_(Attributes.f_22278_);
                if (knockbackResist != null) {
                    knockbackResist.m_22100_(mark.oldKnockback);
                }
                MARKED_MONSTERS.remove(uuid);
            }
        }
    }

    /**
     * A rose needs a ServerLevel, no spawner flag, and a position for which m_215010_().m_220522_
     * returns a nonempty result.
     */
    private static boolean shouldDropMoonlitRose(Monster monster) {
        if (!(monster.m_9236_() instanceof ServerLevel serverLevel)) {
            return false;
        }
        if (monster.getPersistentData().m_128471_(TAG_SPAWNER_SPAWNED)) {
            return false;
        }
        return isInStructureArea(serverLevel, monster.m_20183_());
    }

    private static boolean isInStructureArea(ServerLevel level, BlockPos pos) {
        return !level.m_215010_().m_220522_(pos).isEmpty();
    }

    /**
     * Scans every slot by index and returns the first chalice whose m_41773_ is below m_41776_, so
     * a spent chalice is skipped for the next one.
     */
    private static ItemStack findActiveChalice(Player player) {
        for (int i = 0; i < player.m_150109_().m_6643_(); i++) {
            ItemStack stack = player.m_150109_().m_8020_(i);
            if (stack.m_41720_() instanceof DreadChaliceItem && stack.m_41773_() < stack.m_41776_()) {
                return stack;
            }
        }
        return ItemStack.f_41583_;
    }

    private static void spawnDrop(LivingDropsEvent event, ItemStack stack) {
        // Each drop lands at the dying entity's position and gets m_32060_; from onMobDrops the
        // sound check always passes, since that handler returns on m_5776_ levels.
        if (stack.m_41619_()) return;
        ItemEntity itemEntity = new ItemEntity(event.getEntity().m_9236_(),
                event.getEntity().m_20185_(), event.getEntity().m_20186_(), event.getEntity().m_20189_(), stack);
        itemEntity.m_32060_();
        event.getDrops().add(itemEntity);
        if (!event.getEntity().m_9236_().m_5776_()) {
            event.getEntity().m_9236_().m_5594_(null, event.getEntity().m_20183_(), SoundEvents.f_215740_, SoundSource.PLAYERS, 0.5f, 2.0f);
        }
    }
}
