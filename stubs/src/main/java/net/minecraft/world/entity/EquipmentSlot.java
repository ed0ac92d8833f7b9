// Stand-in for Minecraft 1.20.1 (net.minecraft): only the members this mod uses.
package net.minecraft.world.entity;

public enum EquipmentSlot {
    MAINHAND, OFFHAND, FEET, LEGS, CHEST, HEAD;

    public EquipmentSlot.Type m_20743_() {
        return ordinal() < 2 ? Type.HAND : Type.ARMOR;
    }

    public enum Type { HAND, ARMOR }
}
