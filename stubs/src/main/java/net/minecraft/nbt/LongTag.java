// Stand-in for Minecraft 1.20.1 (net.minecraft): only the members this mod uses.
package net.minecraft.nbt;

public class LongTag extends NumericTag {
    private LongTag(long value) {
        super(value, 4);
    }

    public static LongTag m_128882_(long value) {
        return new LongTag(value);
    }
}
