/*
 * Tests register three test structures once, add starts for them in chosen levels with place, and
 * give a player the rune. They drive the rune through use, sneak-use, crafting, ticks and
 * teleports, then read the results from the rune stack's tag, chat and the player's position and
 * level. Binding happens on later server ticks, so tickUntilBound polls for the structure id key.
 * said is also imported by the ledger and bundle tests.
 */
package net.garravio.ancestralenchants;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraftforge.fml.loading.ModLoader;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.ForgeRegistry;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The Portal Rune binds to a big structure its dimension can hold, carries the player there and back. */
class PortalRuneItemTest {
    static Structure keep;
    static Structure tower;
    static Structure hut;

    @BeforeAll
    static void load() {
        ModLoader.load();
        // These are looked up or registered after mods load, so every test uses the same three
        // instances.
        keep = structure("rune_keep");
        tower = structure("rune_tower");
        hut = structure("rune_hut");
    }

    static Structure structure(String path) {
        ForgeRegistry<Structure> registry = (ForgeRegistry<Structure>) ForgeRegistries.STRUCTURES;
        ResourceLocation id = new ResourceLocation("ancestralenchants_test", path);
        Structure found = registry.getValue(id);
        // Each structure has a biome of its own, so a level can hold just the structures placed in it.
        Holder<Biome> biome = new Holder.Reference<>(ResourceKey.m_135785_(ResourceKey.m_135788_(new ResourceLocation("worldgen/biome")),
                new ResourceLocation("ancestralenchants_test", path + "_biome")), new Biome());
        // Registers only when the lookup finds nothing, so a second call with the same path
        // returns the existing instance.
        return found != null ? found : registry.register(id, new Structure(HolderSet.m_205809_(biome)));
    }

    /** Places a start whose box spans the given size from (x, 60, z), with a stone floor under the center column at y 64. */
    static BlockPos place(ServerLevel level, Structure structure, int x, int z, int size) {
        structure.m_226559_().forEach(level.m_7726_().m_8481_().m_62218_().m_207840_()::add);
        BoundingBox box = new BoundingBox(x, 60, z, x + size, 80, z + size);
        level.m_215010_().addStart(new StructureStart(structure, box));
        // For place(level, keep, 200, 0, 40), the box spans x 200 to 240, y 60 to 80 and z 0 to
        // 40, and its center is (220, 70, 20). Stone goes at (220, 64, 20) and the landing
        // returned is (220, 65, 20).
        BlockPos center = box.getCenter();
        level.setBlock(new BlockPos(center.m_123341_(), 64, center.m_123343_()), Blocks.STONE.m_49966_());
        return new BlockPos(center.m_123341_(), 65, center.m_123343_());
    }

    static ServerPlayer playerWithRune(MinecraftServer server) {
        ServerPlayer player = server.m_6846_().placeNewPlayer(UUID.randomUUID());
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Moditems.PORTAL_RUNE.get()));
        return player;
    }

    static CompoundTag tag(ServerPlayer player) {
        return player.m_21205_().m_41784_();
    }

    static void tickUntilBound(MinecraftServer server, ServerPlayer player) {
        // Stops as soon as the id key exists. After 210 ticks it gives up, and the caller's next
        // assertion reports the failure.
        for (int i = 0; i < 210 && !tag(player).m_128441_("portal_rune_structure_id"); i++) {
            server.tickServer();
        }
    }

    static boolean said(ServerPlayer player, String text) {
        // Whole-line equality, so a message must match the text in full; the reroll test uses
        // startsWith where the name varies.
        return player.messages.stream().anyMatch(m -> m.getString().equals(text));
    }

    static void tick(MinecraftServer server, int ticks) {
        for (int i = 0; i < ticks; i++) {
            server.tickServer();
        }
    }

    @Test
    void attunesOverPlayerTicksThenCarriesThePlayerThereAndDroppingBringsThemBack() {
        MinecraftServer server = new MinecraftServer(3L);
        ServerLevel overworld = server.m_129783_();
        BlockPos landing = place(overworld, keep, 200, 0, 40);
        Zombie zombie = EntityType.f_20501_.m_20615_(overworld);
        // The zombie stands 3 blocks east of the landing, so it is near the arrival point when its
        // effect is checked.
        zombie.m_6034_(landing.m_123341_() + 3, landing.m_123342_(), landing.m_123343_());
        overworld.m_7967_(zombie);
        ServerPlayer player = playerWithRune(server);

        player.useItem(InteractionHand.MAIN_HAND);
        assertTrue(said(player, "The rune begins searching for a structure..."));
        tickUntilBound(server, player);
        assertEquals("ancestralenchants_test:rune_keep", tag(player).m_128461_("portal_rune_structure_id"));
        assertTrue(said(player, "The rune attunes to Rune Keep"));

        player.useItem(InteractionHand.MAIN_HAND);
        // The player lands at the block center, landing x + 0.5, and at the landing's y.
        assertEquals(landing.m_123341_() + 0.5, player.m_20185_());
        assertEquals(landing.m_123342_(), player.m_20186_());
        assertTrue(tag(player).m_128471_("portal_rune_is_primed"));
        // The depletion time is set 3600 ticks after the game time of the arrival.
        assertEquals(overworld.m_46467_() + 3600, tag(player).m_128454_("portal_rune_depletion_game_time"));
        assertTrue(zombie.hasEffect(MobEffects.f_19619_));
        assertTrue(said(player, "The rune carries you to Rune Keep"));

        player.drop(true);
        // Dropping the rune returns the player to the spawn point, read here as 0.5 and 64.0, and
        // empties the hand.
        assertEquals(0.5, player.m_20185_());
        assertEquals(64.0, player.m_20186_());
        assertTrue(player.m_21205_().m_41619_());
    }

    @Test
    void refuelRestartsTheTimerAndExpiryReturnsAcrossDimensionsUsingTheRuneUp() {
        MinecraftServer server = new MinecraftServer(4L);
        ServerLevel nether = server.m_129880_(Level.f_46429_);
        BlockPos landing = place(nether, keep, 100, 100, 40);
        ServerPlayer player = playerWithRune(server);
        // Moved into the nether before the first use, the player binds to the keep placed there at
        // (100, 100).
        player.m_8999_(nether, 0.5, 70, 0.5, 0, 0);

        player.useItem(InteractionHand.MAIN_HAND);
        assertTrue(said(player, "The rune attunes to Rune Keep"));
        // The player uses the rune again from the overworld, after 30 ticks, and is carried to the
        // nether keep across dimensions.
        player.m_8999_(server.m_129783_(), 10.5, 64, 10.5, 0, 0);
        tick(server, 30);
        player.useItem(InteractionHand.MAIN_HAND);
        assertEquals(nether, player.m_284548_());
        assertEquals(landing.m_123341_() + 0.5, player.m_20185_());

        // Set to 3 and read as 1 after the use, so a refuel costs 2. The timer restarts at the
        // current nether time plus 3600.
        player.f_36078_ = 3;
        tick(server, 200);
        player.useItem(InteractionHand.MAIN_HAND);
        assertEquals(1, player.f_36078_);
        long depletion = nether.m_46467_() + 3600;
        assertEquals(depletion, tag(player).m_128454_("portal_rune_depletion_game_time"));

        // Ticks until one tick before depletion, when the player is still in the nether. The next
        // tick sends them to the overworld spot they left from, x 10.5, and the rune is used up.
        while (nether.m_46467_() < depletion - 1) {
            server.tickServer();
        }
        assertEquals(nether, player.m_284548_());
        server.tickServer();
        assertEquals(server.m_129783_(), player.m_284548_());
        assertEquals(10.5, player.m_20185_());
        assertTrue(player.m_21205_().m_41619_());
    }

    @Test
    void sneakUseRerollsToAnotherStructureForTwoLevels() {
        MinecraftServer server = new MinecraftServer(5L);
        ServerLevel overworld = server.m_129783_();
        place(overworld, keep, 200, 0, 40);
        place(overworld, tower, -240, 0, 40);
        ServerPlayer player = playerWithRune(server);
        player.useItem(InteractionHand.MAIN_HAND);
        tickUntilBound(server, player);
        String first = tag(player).m_128461_("portal_rune_structure_id");

        // Set to 2 and read as 0 after the sneak-use, so a reroll costs 2.
        player.f_36078_ = 2;
        player.setShiftKeyDown(true);
        player.useItem(InteractionHand.MAIN_HAND);
        assertEquals(0, player.f_36078_);
        assertTrue(said(player, "The rune begins searching for a new structure..."));
        tickUntilBound(server, player);
        String second = tag(player).m_128461_("portal_rune_structure_id");
        assertFalse(second.isEmpty());
        // Only keep and tower are placed in the overworld, so a different id means the rune moved
        // to the other one.
        assertNotEquals(first, second);
        assertTrue(player.messages.stream().anyMatch(m -> m.getString().startsWith("The rune shifts into ")));
    }

    @Test
    void craftingStartsAttunementWhichBindsInTheCraftOutsideTheOverworld() {
        MinecraftServer server = new MinecraftServer(6L);
        ServerLevel nether = server.m_129880_(Level.f_46429_);
        place(nether, tower, 50, 50, 40);
        ServerPlayer player = server.m_6846_().placeNewPlayer(UUID.randomUUID());
        player.m_8999_(nether, 0.5, 70, 0.5, 0, 0);

        // Crafting in the nether binds at once, during the craft and with no ticks in between. The
        // tower is the only structure placed there.
        player.takeCraftedItem(new ItemStack(Moditems.PORTAL_RUNE.get()));
        assertEquals(1, player.m_150109_().m_18947_(Moditems.PORTAL_RUNE.get()));
        assertTrue(said(player, "The rune attunes to Rune Tower"));
    }

    @Test
    void refusalsSayWhy() {
        MinecraftServer server = new MinecraftServer(7L);
        ServerLevel overworld = server.m_129783_();
        ServerLevel nether = server.m_129880_(Level.f_46429_);
        place(overworld, keep, 200, 0, 40);
        place(nether, hut, 40, 40, 20);
        ServerPlayer player = playerWithRune(server);

        // Cooling down: the second click does nothing.
        player.useItem(InteractionHand.MAIN_HAND);
        int before = player.messages.size();
        // The second click comes in the same tick, inside the cooldown, and adds no message at
        // all.
        player.useItem(InteractionHand.MAIN_HAND);
        assertEquals(before, player.messages.size());
        // Still searching once the cooldown is over.
        tick(server, 21);
        player.useItem(InteractionHand.MAIN_HAND);
        assertTrue(said(player, "The rune is already searching..."));
        tickUntilBound(server, player);

        // A bound rune out of range of its structure.
        player.m_6021_(5000, 64, 5000);
        tick(server, 200);
        player.useItem(InteractionHand.MAIN_HAND);
        assertTrue(said(player, "No reachable instance of that structure was found."));
        assertFalse(tag(player).m_128471_("portal_rune_is_primed"));

        // Too little XP to repool, then to refuel a primed rune.
        player.setShiftKeyDown(true);
        tick(server, 200);
        // This player's field was never raised, so the 2-level repool is refused.
        player.useItem(InteractionHand.MAIN_HAND);
        assertTrue(said(player, "You need 2 XP levels to repool this rune."));
        player.setShiftKeyDown(false);
        // Back near spawn the keep is reachable, so the first use primes the rune. The second use,
        // 200 ticks later, is a refuel and is refused for lack of XP.
        player.m_6021_(0.5, 64, 0.5);
        player.useItem(InteractionHand.MAIN_HAND);
        tick(server, 200);
        player.useItem(InteractionHand.MAIN_HAND);
        assertTrue(said(player, "Not enough XP to refuel the rune!"));

        // Only a small structure in the nether: nothing to bind.
        ServerPlayer other = playerWithRune(server);
        other.m_8999_(nether, 0.5, 70, 0.5, 0, 0);
        // place gave the hut size 20, against 40 for the other placements; the failure message
        // comes at once, and the id key is never written.
        other.useItem(InteractionHand.MAIN_HAND);
        assertTrue(said(other, "The rune failed to find any structures."));
        assertFalse(tag(other).m_128441_("portal_rune_structure_id"));
    }
}
