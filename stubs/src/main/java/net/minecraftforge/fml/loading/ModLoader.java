// Stand-in for Forge 47 (net.minecraftforge): only the members this mod uses.
// The loader: does at start what Forge does, for the one mod on the classpath.
package net.minecraftforge.fml.loading;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.ForgeRegistry;
import net.minecraftforge.registries.RegisterEvent;

public final class ModLoader {
    /** The vanilla content the game bootstraps before any mod loads. */
    private static final List<String> BOOTSTRAP = List.of("net.minecraft.world.level.block.Blocks", "net.minecraft.world.item.Items",
            "net.minecraft.world.entity.EntityType", "net.minecraft.world.item.enchantment.Enchantments",
            "net.minecraft.world.effect.MobEffects", "net.minecraft.world.level.block.entity.BlockEntityType");
    private static ModLoader loaded;

    public final String modId;
    public final Object mod;
    public final IEventBus modEventBus;
    public final List<Class<?>> subscribers = new ArrayList<>();

    private ModLoader(String modId, Object mod, IEventBus modEventBus) {
        this.modId = modId;
        this.mod = mod;
        this.modEventBus = modEventBus;
    }

    /**
     * Loads the mod once per process: reads META-INF/mods.toml, constructs the @Mod class with its mod
     * bus, registers the @Mod.EventBusSubscriber classes on their buses (client ones too), fires the
     * registry events, then client setup.
     */
    public static synchronized ModLoader load() {
        if (loaded != null) {
            return loaded;
        }
        try {
            for (String name : BOOTSTRAP) {
                Class.forName(name);
            }
            String modId = readModId();
            List<Class<?>> classes = modClasses();
            Class<?> modClass = classes.stream().filter(c -> c.isAnnotationPresent(Mod.class) && c.getAnnotation(Mod.class).value().equals(modId))
                    .findFirst().orElseThrow(() -> new IllegalStateException("No @Mod(\"" + modId + "\") class on the classpath"));
            IEventBus modBus = new EventBus();
            FMLJavaModLoadingContext.set(new FMLJavaModLoadingContext(modBus));
            ModLoader loader = new ModLoader(modId, modClass.getConstructor().newInstance(), modBus);
            for (Class<?> c : classes) {
                Mod.EventBusSubscriber sub = c.getAnnotation(Mod.EventBusSubscriber.class);
                // The annotation's Dist list is never read here; Forge skips a subscriber whose
                // list lacks the running side.
                if (sub != null && (sub.modid().isEmpty() || sub.modid().equals(modId))) {
                    (sub.bus() == Mod.EventBusSubscriber.Bus.MOD ? modBus : MinecraftForge.EVENT_BUS).register(c);
                    loader.subscribers.add(c);
                }
            }
            for (ForgeRegistry<?> registry : ForgeRegistries.ALL) {
                modBus.post(new RegisterEvent(registry));
            }
            // Forge fires FMLCommonSetupEvent before client setup; here client setup comes
            // straight after the registry events, with no common setup.
            modBus.post(new FMLClientSetupEvent());
            loaded = loader;
            return loader;
        } catch (ReflectiveOperationException | IOException | URISyntaxException e) {
            throw new IllegalStateException("Cannot load the mod", e instanceof InvocationTargetException ite ? ite.getCause() : e);
        }
    }

    private static String readModId() throws IOException {
        try (InputStream in = ModLoader.class.getClassLoader().getResourceAsStream("META-INF/mods.toml")) {
            if (in == null) {
                throw new IllegalStateException("No META-INF/mods.toml on the classpath");
            }
            // Only the first modId line counts, matched by pattern rather than parsed as TOML;
            // Forge reads every [[mods]] entry.
            Matcher m = Pattern.compile("(?m)^\\s*modId\\s*=\\s*\"([^\"]+)\"").matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            if (!m.find()) {
                throw new IllegalStateException("mods.toml names no modId");
            }
            return m.group(1);
        }
    }

    /** The classes in the class folders beside mods.toml, the stand-in's own packages left out. */
    private static List<Class<?>> modClasses() throws IOException, URISyntaxException, ClassNotFoundException {
        List<Class<?>> classes = new ArrayList<>();
        for (URL url : Collections.list(ModLoader.class.getClassLoader().getResources("META-INF/mods.toml"))) {
            // Jars are passed over, so only class folders are scanned; Forge scans mod jars too.
            if (!"file".equals(url.getProtocol())) {
                continue;
            }
            Path root = new File(url.toURI()).toPath().getParent().getParent();
            List<String> names;
            try (Stream<Path> files = Files.walk(root)) {
                names = files.map(p -> root.relativize(p).toString().replace(File.separatorChar, '/'))
                        .filter(n -> n.endsWith(".class") && !n.startsWith("net/minecraft/") && !n.startsWith("net/minecraftforge/") && !n.startsWith("com/mojang/"))
                        .map(n -> n.substring(0, n.length() - ".class".length()).replace('/', '.'))
                        .sorted().toList();
            }
            for (String name : names) {
                classes.add(Class.forName(name, false, ModLoader.class.getClassLoader()));
            }
        }
        return classes;
    }
}
