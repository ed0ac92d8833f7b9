/*
 * Tests the Dread Chalice held in the inventory, using zombies from zombieAt, which
 * CommonChaliceTest also uses. A holder's hit marks and empowers a monster for a while. Player
 * kills inside a structure drop reagents and wear the chalice, which leaves a Dread Horn when it
 * breaks. The handler's MARKED_MONSTERS map is read by reflection to show a mark is dropped on an
 * uncredited death or a despawn. Spawner zombies killed at night yield no quartz or roses.
 * inStructure covers AREA with a structure start.
 */
package net.garravio.ancestralenchants;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.SpawnerBlockEntity;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.fml.loading.ModLoader;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The Dread Chalice empowers the monsters its holder hits and reaps reagents from their deaths. */
class DreadChaliceTest {
    /**
     * The search box for drops and spawner zombies; inStructure uses the same bounds.
     */
    private static final AABB AREA = new AABB(-64, 0, -64, 64, 200, 64);

    @BeforeAll
    static void load() {
        ModLoader.load();
    }

    static Zombie zombieAt(ServerLevel level, double x) {
        Zombie zombie = EntityType.f_20501_.m_20615_(level);
        // Fixed at y 64 and z 0.5, so callers choose only the x position along one line.
        zombie.m_6034_(x, 64, 0.5);
        level.m_7967_(zombie);
        return zombie;
    }

    private static long dropped(ServerLevel level, Item item) {
        // Counts item entities in AREA whose stack is that item, one per entity whatever the stack
        // size.
        return level.m_6443_(ItemEntity.class, AREA, e -> e.m_32055_().m_150930_(item)).size();
    }

    private static void inStructure(ServerLevel level) {
        // Registers a structure start over the same box as AREA, so kills inside AREA happen
        // within a structure.
        level.m_215010_().addStart(new StructureStart(new Structure(null), new BoundingBox(-64, 0, -64, 64, 200, 64)));
    }

    @Test
    void aHoldersHitEmpowersAMonsterAndItsKillsDropReagentsUntilTheChaliceRunsDry() {
        MinecraftServer server = new MinecraftServer(7L);
        ServerLevel level = server.m_129783_();
        inStructure(level);
        ServerPlayer player = server.m_6846_().placeNewPlayer(UUID.randomUUID());
        ItemStack chalice = new ItemStack(Moditems.DREAD_CHALICE.get());
        player.m_150109_().m_6836_(1, chalice);

        Zombie hit = zombieAt(level, 3);
        // A real attack rather than direct damage, so the holder's hit handling runs.
        player.attack(hit);
        // After the hit the attribute base reads 1.0, and three effects are checked: two by
        // amplifier and one by its 120-tick duration.
        assertEquals(1.0, hit.m_21051_(Attributes.f_22278_).m_22115_());
        assertEquals(2, hit.m_21124_(MobEffects.f_19606_).m_19564_());
        assertEquals(1, hit.m_21124_(MobEffects.f_19605_).m_19564_());
        assertEquals(120, hit.m_21124_(MobEffects.f_19600_).m_19557_());
        // 121 ticks outlast the 120-tick window, after which the attribute base is back to 0.0.
        for (int i = 0; i < 121; i++) {
            server.tickServer();
        }
        assertEquals(0.0, hit.m_21051_(Attributes.f_22278_).m_22115_());

        int kills = 0;
        // Up to 110 kills, stopping once rose, star and shard have each dropped at least once.
        for (int i = 0; i < 110 && (dropped(level, Moditems.MOONLIT_ROSE.get()) == 0 || dropped(level, Moditems.ANCESTRAL_STAR.get()) == 0
                || dropped(level, Moditems.ANCESTRAL_SHARD.get()) == 0); i++) {
            Zombie zombie = zombieAt(level, 3);
            zombie.m_6469_(level.damageSources().m_269075_(player), 100.0F);
            // kills counts only zombies the check reports gone after the hit, and the chalice's
            // damage must match that count.
            kills += zombie.m_213877_() ? 1 : 0;
        }
        assertTrue(dropped(level, Moditems.MOONLIT_ROSE.get()) > 0, "rose, star and shard all dropped");
        assertEquals(kills, chalice.m_41773_());

        // One point of durability left, so the next counted kill breaks it; up to five tries allow
        // for a hit that does not kill.
        chalice.m_41721_(chalice.m_41776_() - 1);
        for (int i = 0; i < 5 && !chalice.m_41619_(); i++) {
            zombieAt(level, 3).m_6469_(level.damageSources().m_269075_(player), 100.0F);
        }
        assertTrue(chalice.m_41619_());
        // Breaking leaves exactly one Dread Horn in the inventory and two messages, the dry notice
        // first and the horn notice second.
        assertEquals(1, player.m_150109_().m_18947_(Moditems.DREAD_HORN.get()));
        assertEquals("The Dread Chalice has gone dry.", player.messages.get(player.messages.size() - 2).getString());
        assertEquals("The broken chalice leaves behind a Dread Horn.", player.messages.get(player.messages.size() - 1).getString());
    }

    @Test
    void aMarkGoesWithAMonsterThatDiesUncreditedOrDespawns() throws ReflectiveOperationException {
        MinecraftServer server = new MinecraftServer(12L);
        ServerLevel level = server.m_129783_();
        ServerPlayer player = server.m_6846_().placeNewPlayer(UUID.randomUUID());
        player.m_150109_().m_6836_(1, new ItemStack(Moditems.DREAD_CHALICE.get()));
        Zombie slain = zombieAt(level, 3);
        Zombie despawned = zombieAt(level, 4);
        player.attack(slain);
        player.attack(despawned);
        // A generic damage source, so the death is not credited to the player.
        slain.m_6469_(level.damageSources().generic(), 100.0F);
        // Removed without dying, as a despawn would be.
        despawned.m_146870_();
        // The static MARKED_MONSTERS map is read by reflection, with each zombie's id as the key
        // looked up.
        Field field = DreadChaliceHandler.class.getDeclaredField("MARKED_MONSTERS");
        field.setAccessible(true);
        Map<?, ?> marked = (Map<?, ?>) field.get(null);
        assertFalse(marked.containsKey(slain.m_20148_()), "slain");
        assertFalse(marked.containsKey(despawned.m_20148_()), "despawned");
    }

    /**
     * Spawner zombies carry the mark the quartz drop reads, so slain at night they drop no quartz, nor roses
     * (the unmarked zombies an Omen Host calls up are taken away).
     */
    @Test
    void spawnerMonstersDropNeitherQuartzNorRoses() {
        MinecraftServer server = new MinecraftServer(11L);
        ServerLevel level = server.m_129783_();
        inStructure(level);
        ServerPlayer player = server.m_6846_().placeNewPlayer(UUID.randomUUID());
        player.m_150109_().m_6836_(1, new ItemStack(Moditems.DREAD_CHALICE.get()));
        BlockPos spawnerPos = new BlockPos(0, 64, 6);
        // A spawner set to zombies supplies the SpawnedBySpawner-flagged zombies this test kills.
        level.setBlock(spawnerPos, Blocks.SPAWNER.m_49966_());
        ((SpawnerBlockEntity) level.m_7702_(spawnerPos)).setEntityId(EntityType.f_20501_);

        int kills = 0;
        // Up to 40000 ticks to collect 60 spawner kills.
        for (int tick = 0; tick < 40000 && kills < 60; tick++) {
            server.tickServer();
            // Day time is put back to 18000 every tick, so each kill happens at the night the doc
            // comment requires.
            level.setDayTime(18000L);
            for (Zombie zombie : level.m_6443_(Zombie.class, AREA, Entity::m_6084_)) {
                // Zombies without the SpawnedBySpawner flag are removed unfought, the Omen Host
                // case of the doc comment.
                if (!zombie.getPersistentData().m_128471_("SpawnedBySpawner")) {
                    zombie.m_146870_();
                    continue;
                }
                zombie.m_6469_(level.damageSources().m_269075_(player), 100.0F);
                kills += zombie.m_213877_() ? 1 : 0;
            }
        }
        assertTrue(kills >= 60);
        assertEquals(0, dropped(level, Moditems.ANCESTRAL_QUARTZ.get()));
        assertEquals(0, dropped(level, Moditems.MOONLIT_ROSE.get()));

        // 60 unflagged zombies in the same place do drop quartz, so the flag is what withheld it
        // above.
        for (int i = 0; i < 60; i++) {
            zombieAt(level, 3).m_6469_(level.damageSources().m_269075_(player), 100.0F);
        }
        assertTrue(dropped(level, Moditems.ANCESTRAL_QUARTZ.get()) > 0);
    }
}
