// Stand-in for Minecraft 1.20.1 (net.minecraft): only the members this mod uses.
package net.minecraft.world.item.alchemy;


public class Potions {
    public static final Potion f_43581_ = register("strong_healing");

    private static Potion register(String id) {
        return new Potion(id);
    }
}
