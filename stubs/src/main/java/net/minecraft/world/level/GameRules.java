// Stand-in for Minecraft 1.20.1 (net.minecraft): only the members this mod uses.
package net.minecraft.world.level;

import java.util.HashMap;
import java.util.Map;
import javax.annotation.Nullable;
import net.minecraft.server.MinecraftServer;

public class GameRules {
    public static final GameRules.Key<GameRules.BooleanValue> f_46140_ = new Key<>("doDaylightCycle", true);
    private final Map<Key<?>, Value<?>> rules = new HashMap<>();

    public <T extends GameRules.Value<T>> T m_46170_(GameRules.Key<T> key) {
        return (T) rules.computeIfAbsent(key, k -> new BooleanValue(k.defaultValue));
    }

    public static class BooleanValue extends Value<BooleanValue> {
        private boolean value;

        BooleanValue(boolean value) {
            this.value = value;
        }

        public boolean m_46223_() {
            return value;
        }

        /**
         * The server is ignored, so no change callback runs as in the game's set.
         */
        public void m_46246_(boolean value, @Nullable MinecraftServer server) {
            this.value = value;
        }
    }

    public static class Key<T extends Value<T>> {
        private final String id;
        private final boolean defaultValue;

        Key(String id, boolean defaultValue) {
            this.id = id;
            this.defaultValue = defaultValue;
        }

        @Override
        public String toString() {
            return id;
        }
    }

    public abstract static class Value<T extends Value<T>> {
    }
}
