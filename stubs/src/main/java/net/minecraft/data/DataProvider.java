// Stand-in for Minecraft 1.20.1 (net.minecraft): only the members this mod uses.
package net.minecraft.data;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

/** One data generation job: run writes its files through the output given. */
public interface DataProvider {
    /** Keys as the game writes them: "type", then "parent", then the rest in natural order. */
    Comparator<String> KEY_COMPARATOR = Comparator.comparingInt(DataProvider::keyRank).thenComparing(Comparator.naturalOrder());

    CompletableFuture<?> run(CachedOutput output);

    String getName();

    /** Writes the JSON pretty-printed (two-space indent, keys in a stable order) to the path. */
    static CompletableFuture<?> saveStable(CachedOutput output, JsonElement json, Path path) {
        Gson gson = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();
        byte[] data = (gson.toJson(sorted(json)) + "\n").getBytes(StandardCharsets.UTF_8);
        // Writes at once on the calling thread; Minecraft's saveStable writes on a background
        // executor.
        try {
            output.writeIfNeeded(path, data);
            return CompletableFuture.completedFuture(null);
        } catch (IOException e) {
            return CompletableFuture.failedFuture(new UncheckedIOException("Failed to save file to " + path, e));
        }
    }

    private static int keyRank(String key) {
        return "type".equals(key) ? 0 : "parent".equals(key) ? 1 : 2;
    }

    private static JsonElement sorted(JsonElement json) {
        if (json.isJsonObject()) {
            List<Map.Entry<String, JsonElement>> entries = new ArrayList<>(json.getAsJsonObject().entrySet());
            entries.sort(Map.Entry.comparingByKey(KEY_COMPARATOR));
            JsonObject out = new JsonObject();
            for (Map.Entry<String, JsonElement> entry : entries) {
                out.add(entry.getKey(), sorted(entry.getValue()));
            }
            return out;
        }
        if (json.isJsonArray()) {
            JsonArray out = new JsonArray();
            for (JsonElement element : json.getAsJsonArray()) {
                out.add(sorted(element));
            }
            return out;
        }
        return json;
    }
}
