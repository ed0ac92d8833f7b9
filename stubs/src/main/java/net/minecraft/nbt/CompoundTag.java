// Stand-in for Minecraft 1.20.1 (net.minecraft): only the members this mod uses.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import javax.annotation.Nullable;

public class CompoundTag implements Tag {
    private final Map<String, Tag> tags = new LinkedHashMap<>();

    private Number number(String key) {
        return tags.get(key) instanceof NumericTag n ? n.getAsNumber() : 0;
    }

    public UUID m_128342_(String key) {
        // A key that holds no UUID gives a fixed placeholder UUID in this stub, while the game's
        // getter throws.
        return tags.get(key) instanceof UuidTag u ? u.uuid : new UUID(0L, 0L);
    }

    public void m_128347_(String key, double value) {
        tags.put(key, new NumericTag.Of(value, 6));
    }

    public void m_128350_(String key, float value) {
        tags.put(key, new NumericTag.Of(value, 5));
    }

    public void m_128356_(String key, long value) {
        tags.put(key, LongTag.m_128882_(value));
    }

    public void m_128359_(String key, String value) {
        tags.put(key, StringTag.m_129297_(value));
    }

    public void m_128362_(String key, UUID value) {
        tags.put(key, new UuidTag(value));
    }

    @Nullable
    public Tag m_128365_(String key, Tag value) {
        return tags.put(key, value);
    }

    public void m_128379_(String key, boolean value) {
        tags.put(key, new NumericTag.Of((byte) (value ? 1 : 0), 1));
    }

    public boolean m_128403_(String key) {
        return tags.get(key) instanceof UuidTag;
    }

    public void m_128405_(String key, int value) {
        tags.put(key, new NumericTag.Of(value, 3));
    }

    /** Type 99 matches any number, as in the game. */
    public boolean m_128425_(String key, int type) {
        Tag tag = tags.get(key);
        return tag != null && (tag.getId() == type || type == 99 && tag instanceof NumericTag);
    }

    public Set<String> m_128431_() {
        return tags.keySet();
    }

    public ListTag m_128437_(String key, int elementType) {
        if (tags.get(key) instanceof ListTag list && (list.isEmpty() || list.getElementType() == elementType)) {
            return list;
        }
        return new ListTag();
    }

    public boolean m_128441_(String key) {
        return tags.containsKey(key);
    }

    public int m_128451_(String key) {
        return number(key).intValue();
    }

    public long m_128454_(String key) {
        return number(key).longValue();
    }

    public boolean m_128456_() {
        return tags.isEmpty();
    }

    public float m_128457_(String key) {
        return number(key).floatValue();
    }

    public double m_128459_(String key) {
        return number(key).doubleValue();
    }

    public String m_128461_(String key) {
        return tags.get(key) instanceof StringTag s ? s.getAsString() : "";
    }

    public CompoundTag m_128469_(String key) {
        return tags.get(key) instanceof CompoundTag c ? c : new CompoundTag();
    }

    public boolean m_128471_(String key) {
        return number(key).byteValue() != 0;
    }

    public void m_128473_(String key) {
        tags.remove(key);
    }

    @Nullable
    public Tag get(String key) {
        return tags.get(key);
    }

    @Override
    public byte getId() {
        return 10;
    }

    @Override
    public CompoundTag copy() {
        CompoundTag copy = new CompoundTag();
        tags.forEach((k, v) -> copy.tags.put(k, v.copy()));
        return copy;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CompoundTag c && c.tags.equals(tags);
    }

    @Override
    public int hashCode() {
        return tags.hashCode();
    }

    @Override
    public String toString() {
        // Prints the Java map form {key=value}, not the SNBT text {key:value} that the game
        // prints.
        return tags.toString();
    }

    /** A UUID, stored as the game stores it: an int array (type 11). */
    private record UuidTag(UUID uuid) implements Tag {
        @Override
        public byte getId() {
            return 11;
        }

        @Override
        public Tag copy() {
            return this;
        }
    }
}
