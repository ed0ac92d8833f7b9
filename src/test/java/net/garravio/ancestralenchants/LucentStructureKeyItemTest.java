/*
 * Exercises the Lucent Structure Key against a spawner block placed at one fixed position. The key
 * goes into the main hand and is used on that block, and the tests then read chat messages,
 * spawned entities and boss bars. One test follows a boss from awakening, through three hits that
 * call minion waves, to its death. One repeats uses until the spawner breaks and sorts the drops
 * of bosses and minions. One checks the three refusals that leave the key in hand and spawn
 * nothing.
 */
package net.garravio.ancestralenchants;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.stream.StreamSupport;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.BossEvent;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.SpawnerBlockEntity;
import net.minecraftforge.fml.loading.ModLoader;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The Lucent Structure Key used on a spawner awakens its mob as a Lucent boss, which calls minions as it weakens. */
class LucentStructureKeyItemTest {
    /**
     * Every test places its spawner here, and useKey always targets this same position, so
     * spawner() and useKey() must agree on it.
     */
    private static final BlockPos SPAWNER = new BlockPos(3, 64, 3);

    @BeforeAll
    static void load() {
        ModLoader.load();
    }

    private static SpawnerBlockEntity spawner(ServerLevel level) {
        // Sets the block at the shared position again on each call, then reads its block entity
        // back; the cast assumes the block there holds a spawner entity.
        level.setBlock(SPAWNER, Blocks.SPAWNER.m_49966_());
        return (SpawnerBlockEntity) level.m_7702_(SPAWNER);
    }

    private static InteractionResult useKey(ServerPlayer player) {
        // A fresh single key is put in hand on each call, so a use that consumed the previous key
        // can still be followed by another.
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Moditems.LUCENT_KEY.get()));
        return player.useItemOn(InteractionHand.MAIN_HAND, SPAWNER);
    }

    private static List<Entity> entities(ServerLevel level) {
        return StreamSupport.stream(level.m_8583_().spliterator(), false).toList();
    }

    private static String lastMessage(ServerPlayer player) {
        // Reads the newest message; the list must not be empty, or the index becomes -1.
        return player.messages.get(player.messages.size() - 1).getString();
    }

    @Test
    void aKeyOnASpawnerAwakensALucentBossThatCallsMinionsAndDropsTreasure() {
        MinecraftServer server = new MinecraftServer(40L);
        ServerLevel level = server.m_129783_();
        ServerPlayer player = server.m_6846_().placeNewPlayer(UUID.randomUUID());
        spawner(level).setEntityId(EntityType.f_20501_);

        // A successful awakening answers CONSUME and uses up the only key held, leaving the main
        // hand empty.
        assertEquals(InteractionResult.CONSUME, useKey(player));
        assertTrue(player.m_21205_().m_41619_());
        assertEquals("The dungeon answers with a Lucent boss.", lastMessage(player));
        Zombie boss = (Zombie) entities(level).stream().filter(e -> e instanceof Zombie).findFirst().orElseThrow();
        assertEquals(200.0F, boss.m_21233_());
        assertEquals(200.0F, boss.m_21223_());
        // The expected values are written as a base times a multiplier, 2.0 × 1.75 = 3.5 and 0.7 ×
        // 1.1 = 0.77, and are compared to within 1e-9.
        assertEquals(2.0D * 1.75D, boss.m_21133_(Attributes.f_22281_), 1e-9);
        assertEquals(0.7D * 1.1D, boss.m_21133_(Attributes.f_22279_), 1e-9);
        assertTrue(boss.m_5446_().getString().startsWith("Lucent "));
        // The bar is looked for only after one server tick, and its colour must be blue, unlike
        // the red Nightmare bar.
        server.tickServer();
        ServerBossEvent bar = player.bossBars.iterator().next();
        assertEquals(BossEvent.BossBarColor.BLUE, bar.getColor());

        // With 200 health, hits of 70, 70 and 45 leave 130, 60 and 15. Each hit is expected to add
        // a wave of three minions, for totals of 3, 6 and 9.
        int[] minionsAfterHit = {3, 6, 9};
        float[] hits = {70.0F, 70.0F, 45.0F};
        for (int i = 0; i < hits.length; i++) {
            boss.f_19802_ = 0;
            boss.m_6469_(level.damageSources().m_269075_(player), hits[i]);
            // Minions are told apart from the boss by the minion tag in their persistent data, not
            // by type.
            long minions = entities(level).stream().filter(e -> e instanceof Mob mob && mob != boss
                    && mob.getPersistentData().m_128471_(LucentBossHandler.TAG_LUCENT_MINION)).count();
            assertEquals(minionsAfterHit[i], minions, "hit " + i);
        }
        boss.f_19802_ = 0;
        // 1000 is far above the 15 health left, so this hit kills the boss and its bar must go at
        // once.
        boss.m_6469_(level.damageSources().m_269075_(player), 1000.0F);
        assertFalse(boss.m_6084_());
        assertTrue(player.bossBars.isEmpty());
        // The game ticks a slain mob through its death animation before it is removed.
        boss.tick();
        assertTrue(player.bossBars.isEmpty(), "no bar comes back while it dies");
    }

    /** The spawner breaks in 40% of uses; the boss's drops and the minions' ores come by chance. */
    @Test
    void spawnersBreakAndTheDropsComeByChance() {
        MinecraftServer server = new MinecraftServer(41L);
        ServerLevel level = server.m_129783_();
        ServerPlayer player = server.m_6846_().placeNewPlayer(UUID.randomUUID());
        boolean broken = false;
        // Each pass sets a zombie form again and stops at the first use after which the block
        // there counts as broken. With a 40% break chance, one break in 30 tries is all but
        // certain.
        for (int i = 0; i < 30 && !broken; i++) {
            spawner(level).setEntityId(EntityType.f_20501_);
            useKey(player);
            broken = level.m_8055_(SPAWNER).m_60795_();
        }
        assertTrue(broken);

        // Every mob present is treated as a boss, since minions are only called once a boss is hit
        // below.
        List<Mob> bosses = entities(level).stream().filter(e -> e instanceof Mob).map(e -> (Mob) e).toList();
        List<Item> bossDrops = new ArrayList<>();
        List<Item> minionDrops = new ArrayList<>();
        for (Mob boss : bosses) {
            // 40% of max health, 80 for a 200-health boss, exceeds the 70 that called a wave in
            // the first test.
            boss.m_6469_(level.damageSources().m_269075_(player), boss.m_21233_() * 0.4F);
            for (Entity e : entities(level)) {
                if (e instanceof Mob minion && minion.getPersistentData().m_128471_(LucentBossHandler.TAG_LUCENT_MINION)) {
                    minionDrops.addAll(killForDrops(level, player, minion));
                }
            }
            bossDrops.addAll(killForDrops(level, player, boss));
        }
        assertFalse(minionDrops.isEmpty());
        // Every minion drop must come from this fixed set of five vanilla items; the message lists
        // what actually fell.
        assertTrue(Set.of(Items.f_42413_, Items.f_42416_, Items.f_42417_, Items.f_42451_, Items.f_42415_).containsAll(minionDrops), minionDrops.toString());
        assertFalse(bossDrops.isEmpty());
        // Boss drops must all be registered in the mod's own namespace.
        assertTrue(bossDrops.stream().allMatch(item -> ForgeRegistries.ITEMS.getKey(item).m_135827_().equals("ancestralenchants")), bossDrops.toString());
    }

    private static List<Item> killForDrops(ServerLevel level, ServerPlayer player, Mob mob) {
        // Snapshots the entities first, so only items that appear because of this kill are
        // counted.
        Set<Entity> before = new HashSet<>(entities(level));
        // 10000 damage kills any mob here outright.
        mob.m_6469_(level.damageSources().m_269075_(player), 10000.0F);
        // Besides the stone sword each holds, dropped by its drop chance of 1.
        return entities(level).stream().filter(e -> !before.contains(e) && e instanceof ItemEntity)
                .map(e -> ((ItemEntity) e).m_32055_().m_41720_()).filter(item -> item != Items.f_42425_).toList();
    }

    @Test
    void spawnersWithoutAMobFormAreRefused() {
        MinecraftServer server = new MinecraftServer(42L);
        ServerLevel level = server.m_129783_();
        ServerPlayer player = server.m_6846_().placeNewPlayer(UUID.randomUUID());

        // A spawner with no mob form set is the first refusal.
        spawner(level);
        assertEquals(InteractionResult.FAIL, useKey(player));
        assertEquals("This spawner holds no bound boss form.", lastMessage(player));

        // Builds saved spawner data whose SpawnData names an entity id from another namespace,
        // then hands it to the spawner through m_142466_.
        CompoundTag saved = new CompoundTag();
        CompoundTag spawnData = new CompoundTag();
        CompoundTag entity = new CompoundTag();
        entity.m_128359_("id", "othermod:removed_beast");
        spawnData.m_128365_("entity", entity);
        saved.m_128365_("SpawnData", spawnData);
        spawner(level).m_142466_(saved);
        assertEquals(InteractionResult.FAIL, useKey(player));
        assertEquals("That creature cannot be awakened.", lastMessage(player));

        // The third refusal: a spawner bound to f_20465_, answered with the mob-spawners message.
        spawner(level).setEntityId(EntityType.f_20465_);
        assertEquals(InteractionResult.FAIL, useKey(player));
        assertEquals("Only mob spawners can be awakened.", lastMessage(player));
        // After all three refusals the key is still in hand and no mob exists in the level.
        assertEquals(Moditems.LUCENT_KEY.get(), player.m_21205_().m_41720_());
        assertTrue(entities(level).stream().noneMatch(e -> e instanceof Mob));
    }
}
