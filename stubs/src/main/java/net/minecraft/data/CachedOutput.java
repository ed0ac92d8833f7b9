// Stand-in for Minecraft 1.20.1 (net.minecraft): only the members this mod uses.
package net.minecraft.data;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

/** Where providers put their files: here it simply writes them, making the folders. */
public interface CachedOutput {
    CachedOutput NO_CACHE = (path, data) -> {
        Path parent = path.getParent();
        if (parent != null) {
            Files.createDirectories(parent);
        }
        Files.write(path, data);
    };

    /**
     * Takes no hash here; Minecraft's writeIfNeeded also takes the data's hash.
     */
    void writeIfNeeded(Path path, byte[] data) throws IOException;
}
