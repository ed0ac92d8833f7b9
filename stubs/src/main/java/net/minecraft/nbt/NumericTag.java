// Stand-in for Minecraft 1.20.1 (net.minecraft): only the members this mod uses.
package net.minecraft.nbt;

public abstract class NumericTag implements Tag {
    protected final Number value;
    private final byte id;

    protected NumericTag(Number value, int id) {
        this.value = value;
        this.id = (byte) id;
    }

    public long m_7046_() {
        return value.longValue();
    }

    public Number getAsNumber() {
        return value;
    }

    @Override
    public byte getId() {
        return id;
    }

    @Override
    public Tag copy() {
        return this;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof NumericTag n && n.id == id && n.value.equals(value);
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }

    @Override
    public String toString() {
        // Prints the bare number, while the game's tags print SNBT with a type suffix such as 5b
        // or 3L.
        return String.valueOf(value);
    }

    static final class Of extends NumericTag {
        Of(Number value, int id) {
            super(value, id);
        }
    }
}
