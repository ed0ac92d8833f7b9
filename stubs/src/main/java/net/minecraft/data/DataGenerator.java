// Stand-in for Minecraft 1.20.1 (net.minecraft): only the members this mod uses.
package net.minecraft.data;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Holds the providers added for a run and runs the ones whose flag was true, in the order added. */
public class DataGenerator {
    private final PackOutput packOutput;
    private final Map<String, DataProvider> providersToRun = new LinkedHashMap<>();
    private final List<Path> written = new ArrayList<>();

    public DataGenerator(PackOutput packOutput) {
        this.packOutput = packOutput;
    }

    public DataGenerator(Path outputFolder) {
        this(new PackOutput(outputFolder));
    }

    public PackOutput getPackOutput() {
        return packOutput;
    }

    public <T extends DataProvider> T addProvider(boolean run, T provider) {
        if (run) {
            String name = provider.getName();
            if (providersToRun.containsKey(name)) {
                throw new IllegalStateException("Duplicate provider: " + name);
            }
            providersToRun.put(name, provider);
        }
        return provider;
    }

    /** Runs every added provider in turn; a failing provider stops the run with its error. */
    public void run() {
        // Every file is written, with no hash cache, unlike Minecraft, which skips unchanged
        // files.
        CachedOutput output = (path, data) -> {
            CachedOutput.NO_CACHE.writeIfNeeded(path, data);
            synchronized (written) {
                written.add(path);
            }
        };
        for (DataProvider provider : providersToRun.values()) {
            provider.run(output).join();
        }
    }

}
