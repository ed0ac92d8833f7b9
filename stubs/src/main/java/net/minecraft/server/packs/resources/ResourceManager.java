// Stand-in for Minecraft 1.20.1 (net.minecraft): only the members this mod uses.
package net.minecraft.server.packs.resources;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Predicate;
import javax.annotation.Nullable;
import net.minecraft.resources.ResourceLocation;

/**
 * The server's data pack (every data/ folder on the classpath, class folders as Maven runs them), or
 * the client's assets/ folders.
 */
public class ResourceManager {
    private final String type;

    public ResourceManager() {
        this("data");
    }

    public ResourceManager(String type) {
        this.type = type;
    }

    /**
     * A missing file gives null in this stub, unlike Minecraft, which returns an empty Optional.
     */
    @Nullable
    public Resource getResource(ResourceLocation id) {
        URL url = ResourceManager.class.getClassLoader().getResource(type + "/" + id.m_135827_() + "/" + id.m_135815_());
        return url == null ? null : new Resource(url);
    }

    public Map<ResourceLocation, Resource> m_214159_(String path, Predicate<ResourceLocation> filter) {
        Map<ResourceLocation, Resource> found = new TreeMap<>();
        try {
            for (URL root : Collections.list(ResourceManager.class.getClassLoader().getResources(type))) {
                // Roots inside jars are skipped, so only files in class folders are listed, unlike
                // Minecraft, which lists from every loaded pack.
                if (!"file".equals(root.getProtocol())) {
                    continue;
                }
                File[] namespaces = new File(root.toURI()).listFiles(File::isDirectory);
                for (File ns : namespaces == null ? new File[0] : namespaces) {
                    collect(ns.getName(), new File(ns, path), path, filter, found);
                }
            }
        } catch (IOException | URISyntaxException e) {
            throw new IllegalStateException("Cannot list " + type + "/*/" + path, e);
        }
        return found;
    }

    private static void collect(String namespace, File dir, String prefix, Predicate<ResourceLocation> filter, Map<ResourceLocation, Resource> found) throws IOException {
        File[] children = dir.listFiles();
        for (File child : children == null ? new File[0] : children) {
            String path = prefix + "/" + child.getName();
            if (child.isDirectory()) {
                collect(namespace, child, path, filter, found);
            } else {
                ResourceLocation id = new ResourceLocation(namespace, path);
                if (filter.test(id)) {
                    found.put(id, new Resource(child.toURI().toURL()));
                }
            }
        }
    }
}
