// Stand-in for Minecraft 1.20.1 (net.minecraft): only the members this mod uses.
package net.minecraft.nbt;

public interface Tag {
    byte getId();

    Tag copy();
}
