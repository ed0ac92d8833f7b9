// Stand-in for Minecraft 1.20.1 (net.minecraft): only the members this mod uses.
package net.minecraft.locale;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;

/** The en_us translations of every namespace on the classpath (assets/NAMESPACE/lang/en_us.json). */
public class Language {
    private static Language instance;
    private final Map<String, String> translations = new HashMap<>();

    public static synchronized Language getInstance() {
        if (instance == null) {
            instance = new Language();
            for (Resource lang : new ResourceManager("assets").m_214159_("lang", id -> id.m_135815_().equals("lang/en_us.json")).values()) {
                try (Reader reader = new InputStreamReader(lang.m_215507_(), StandardCharsets.UTF_8)) {
                    for (Map.Entry<String, JsonElement> e : JsonParser.parseReader(reader).getAsJsonObject().entrySet()) {
                        // Each value is stored exactly as read, while the game's loader also
                        // rewrites %d and %f style format codes to %s.
                        instance.translations.put(e.getKey(), e.getValue().getAsString());
                    }
                } catch (IOException e) {
                    throw new IllegalStateException("Cannot read the language files", e);
                }
            }
        }
        return instance;
    }

    public String getOrDefault(String key) {
        return translations.getOrDefault(key, key);
    }
}
