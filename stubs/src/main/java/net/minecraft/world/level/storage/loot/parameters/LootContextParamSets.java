// Stand-in for Minecraft 1.20.1 (net.minecraft): only the members this mod uses.
package net.minecraft.world.level.storage.loot.parameters;

public class LootContextParamSets {
    public static final LootContextParamSet f_81411_ = new LootContextParamSet("chest");
    public static final LootContextParamSet f_81415_ = new LootContextParamSet("entity");
    public static final LootContextParamSet f_81421_ = new LootContextParamSet("block");
}
