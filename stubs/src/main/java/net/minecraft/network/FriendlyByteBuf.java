// Stand-in for Minecraft 1.20.1 (net.minecraft): only the members this mod uses.
package net.minecraft.network;

import java.util.ArrayDeque;
import java.util.Deque;
import net.minecraft.core.BlockPos;

/** What the server writes for the client to read, in order (only block positions are used here). */
public class FriendlyByteBuf {
    /**
     * Values are queued as objects, not encoded as bytes.
     */
    private final Deque<Object> values = new ArrayDeque<>();

    public FriendlyByteBuf m_130064_(BlockPos pos) {
        values.add(pos.m_7949_());
        return this;
    }

    public BlockPos m_130135_() {
        return (BlockPos) values.remove();
    }
}
