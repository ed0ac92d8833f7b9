/*
 * Checks which deaths yield the mod's Quest Book and the shard item. Each test builds a seeded
 * server world with one player and passes mobs to dropsOfDeath, which places a mob, kills it with
 * damage credited to the player and reads the items lying in the level. Item entities are removed
 * after each read, so every mob in a loop is judged only by its own drops. The first test expects
 * both items from each of three bosses, one of them a zombie subclass that adds only a boss-bar
 * field. The second expects no shard from a key-spawned wither, a nightmare-tagged wither or a
 * plain zombie.
 */
package net.garravio.ancestralenchants;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.UUID;
import java.util.stream.StreamSupport;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.BossEvent;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.SpawnerBlockEntity;
import net.minecraftforge.fml.loading.ModLoader;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Bosses drop a Quest Book and an echo shard when they die; the mod's own Lucent and nightmare mobs do not. */
class QuestBookItemTest {
    @BeforeAll
    static void load() {
        // Runs once before any test, so registry-backed items such as Moditems.QUEST_BOOK can be
        // resolved with get().
        ModLoader.load();
    }

    /** Another mod's boss: a zombie-like mob whose class holds its boss bar in a field named bossEvent. */
    static class OtherModBoss extends Zombie {
        /**
         * Apart from this field the class adds nothing to Zombie, so if it passes the boss
         * assertion, the field is the only thing that sets it apart.
         */
        final ServerBossEvent bossEvent = new ServerBossEvent(Component.m_237113_("Boss"), BossEvent.BossBarColor.PINK, BossEvent.BossBarOverlay.PROGRESS);

        OtherModBoss(Level level) {
            super(EntityType.f_20501_, level);
        }
    }

    /**
     * Every mob lands at the same spot, and 100000 damage from a source built from the player
     * makes sure the death is a kill by that player.
     */
    private static List<Item> dropsOfDeath(ServerLevel level, ServerPlayer player, LivingEntity mob) {
        mob.m_6034_(0.5D, 64.0D, 4.5D);
        level.m_7967_(mob);
        mob.m_6469_(level.damageSources().m_269075_(player), 100000.0F);
        // The drop list is collected before any entity is removed, so it holds this death's items
        // plus any item entity left from earlier.
        List<Item> drops = StreamSupport.stream(level.m_8583_().spliterator(), false).filter(e -> e instanceof ItemEntity)
                .map(e -> ((ItemEntity) e).m_32055_().m_41720_()).toList();
        // Discarding only item entities keeps the next call from counting these drops again; the
        // dead mob and other entities stay in the level.
        level.m_8583_().forEach(e -> {
            if (e instanceof ItemEntity) {
                e.m_146870_();
            }
        });
        return drops;
    }

    @Test
    void bossesDropAQuestBookAndAnEchoShard() {
        MinecraftServer server = new MinecraftServer(6L);
        ServerLevel level = server.m_129783_();
        ServerPlayer player = server.m_6846_().placeNewPlayer(UUID.randomUUID());
        // The vanilla types and OtherModBoss run through the same helper, so both ways of being a
        // boss are held to the same assertion.
        for (LivingEntity boss : List.of(EntityType.f_20496_.m_20615_(level), EntityType.f_20565_.m_20615_(level), new OtherModBoss(level))) {
            List<Item> drops = dropsOfDeath(level, player, boss);
            // The failure message carries the mob and its drops, showing which boss missed which
            // item.
            assertTrue(drops.contains(Moditems.QUEST_BOOK.get()) && drops.contains(Items.f_220224_), boss + " " + drops);
        }
    }

    @Test
    void lucentNightmareAndPlainMobsDropNone() {
        MinecraftServer server = new MinecraftServer(7L);
        ServerLevel level = server.m_129783_();
        ServerPlayer player = server.m_6846_().placeNewPlayer(UUID.randomUUID());
        BlockPos spawnerPos = new BlockPos(0, 64, 8);
        // The spawner is set to the wither type, and using the Lucent key on it is what produces
        // the Lucent wither; the first WitherBoss found afterwards is taken to be that one.
        level.setBlock(spawnerPos, Blocks.SPAWNER.m_49966_());
        ((SpawnerBlockEntity) level.m_7702_(spawnerPos)).setEntityId(EntityType.f_20496_);
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Moditems.LUCENT_KEY.get()));
        player.useItemOn(InteractionHand.MAIN_HAND, spawnerPos);
        WitherBoss lucent = (WitherBoss) StreamSupport.stream(level.m_8583_().spliterator(), false)
                .filter(e -> e instanceof WitherBoss).findFirst().orElseThrow();
        WitherBoss nightmare = null;
        // Withers are spawned until one carries the nightmare tag, up to 3000 tries; untagged ones
        // are discarded at once so the level does not fill up. If none is tagged, nightmare stays
        // null and List.of below throws NullPointerException.
        for (int i = 0; i < 3000 && nightmare == null; i++) {
            WitherBoss wither = EntityType.f_20496_.m_20615_(level);
            level.m_7967_(wither);
            if (wither.getPersistentData().m_128471_(NightmareClass.TAG_NIGHTMARE)) {
                nightmare = wither;
            } else {
                wither.m_146870_();
            }
        }
        // The plain zombie is the control case; only the shard is checked for these mobs, not the
        // Quest Book.
        for (LivingEntity mob : List.of(lucent, nightmare, EntityType.f_20501_.m_20615_(level))) {
            assertFalse(dropsOfDeath(level, player, mob).contains(Items.f_220224_), mob.toString());
        }
    }
}
