// Stand-in for Forge 47 (net.minecraftforge): only the members this mod uses.
// The start command: loads the mod, runs the integrated server a few seconds with one player, prints
// what was registered; with the argument "data" it runs data generation instead.
package net.minecraftforge.fml.loading;

import java.nio.file.Path;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.RegistryAccess;
import net.minecraft.data.DataGenerator;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.common.data.ExistingFileHelper;
import net.minecraftforge.data.event.GatherDataEvent;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.ForgeRegistry;

public final class Launcher {
    private static final int TICKS = 100;

    public static void main(String[] args) throws Exception {
        ModLoader mod = ModLoader.load();
        if (args.length > 0 && args[0].equals("data")) {
            Path out = Path.of(args.length > 1 ? args[1] : "src/generated/resources");
            runData(mod, out);
            System.out.println("Data generated into " + out.toAbsolutePath());
            return;
        }
        MinecraftServer server = new MinecraftServer(0L);
        ServerPlayer player = server.m_6846_().placeNewPlayer(UUID.nameUUIDFromBytes("Player".getBytes()));
        for (int i = 0; i < TICKS; i++) {
            server.tickServer();
        }
        System.out.println("Loaded mod " + mod.modId + " (" + mod.mod.getClass().getName() + "), " + mod.subscribers.size() + " event subscriber classes");
        for (ForgeRegistry<?> registry : ForgeRegistries.ALL) {
            printRegistry(registry, mod.modId);
        }
        System.out.println("Ran " + server.m_129921_() + " server ticks; player " + player.m_20148_() + " in " + player.m_9236_().m_46472_().m_135782_()
                + " holds " + player.m_150109_().f_35974_.stream().filter(s -> !s.m_41619_()).map(Object::toString).toList());
        player.messages.forEach(m -> System.out.println("[chat] " + m.getString()));
        server.stop();
    }

    /** Fires GatherDataEvent on the mod bus, as Forge's data run does, and writes what the providers made. */
    public static void runData(ModLoader mod, Path out) throws Exception {
        DataGenerator generator = new DataGenerator(out);
        CompletableFuture<HolderLookup.Provider> lookup = CompletableFuture.completedFuture(RegistryAccess.BUILTIN);
        mod.modEventBus.post(new GatherDataEvent(generator, new ExistingFileHelper(), lookup, true, true));
        generator.run();
    }

    private static <T> void printRegistry(ForgeRegistry<T> registry, String modId) {
        var ids = registry.m_214010_().stream().map(k -> k.m_135782_()).filter(id -> id.m_135827_().equals(modId)).map(Object::toString).toList();
        if (!ids.isEmpty()) {
            System.out.println(registry.getRegistryKey().m_135782_() + " (" + ids.size() + "): " + String.join(", ", ids));
        }
    }
}
