// Stand-in for Minecraft 1.20.1 (net.minecraft): only the members this mod uses.
package net.minecraft.locale;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/** The en_us translations of every namespace on the classpath (assets/NAMESPACE/lang/en_us.json). */
public class Language {
    private static Language instance;
    private final Map<String, String> translations;

    private Language(Map<String, String> translations) {
        this.translations = translations;
    }

    public static synchronized Language getInstance() {
        if (instance == null) {
            Map<String, String> map = new HashMap<>();
            try {
                for (URL url : Collections.list(Language.class.getClassLoader().getResources("assets"))) {
                    if (!"file".equals(url.getProtocol())) {
                        continue;
                    }
                    java.io.File[] namespaces = new java.io.File(url.toURI()).listFiles();
                    for (java.io.File ns : namespaces == null ? new java.io.File[0] : namespaces) {
                        java.io.File lang = new java.io.File(ns, "lang/en_us.json");
                        if (lang.isFile()) {
                            try (Reader reader = new InputStreamReader(lang.toURI().toURL().openStream(), StandardCharsets.UTF_8)) {
                                JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
                                for (Map.Entry<String, JsonElement> e : json.entrySet()) {
                                    map.put(e.getKey(), e.getValue().getAsString());
                                }
                            }
                        }
                    }
                }
            } catch (IOException | java.net.URISyntaxException e) {
                throw new IllegalStateException("Cannot read the language files", e);
            }
            instance = new Language(map);
        }
        return instance;
    }

    public String getOrDefault(String key) {
        return translations.getOrDefault(key, key);
    }
}
