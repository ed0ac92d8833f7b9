// Stand-in for Minecraft 1.20.1 (net.minecraft): only the members this mod uses.
package net.minecraft.world;

import net.minecraft.world.item.ItemStack;

/** Two containers read as one (a double chest): the first one's slots, then the second one's. */
public class CompoundContainer implements Container {
    private final Container first;
    private final Container second;

    public CompoundContainer(Container first, Container second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public int m_6643_() {
        return first.m_6643_() + second.m_6643_();
    }

    @Override
    public ItemStack m_8020_(int slot) {
        return slot < first.m_6643_() ? first.m_8020_(slot) : second.m_8020_(slot - first.m_6643_());
    }

    @Override
    public void m_6836_(int slot, ItemStack stack) {
        if (slot < first.m_6643_()) {
            first.m_6836_(slot, stack);
        } else {
            second.m_6836_(slot - first.m_6643_(), stack);
        }
    }

    @Override
    public int m_6893_() {
        return first.m_6893_();
    }

    @Override
    public void m_6596_() {
        first.m_6596_();
        second.m_6596_();
    }
}
