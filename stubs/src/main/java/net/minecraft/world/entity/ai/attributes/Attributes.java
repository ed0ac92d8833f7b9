// Stand-in for Minecraft 1.20.1 (net.minecraft): only the members this mod uses.
package net.minecraft.world.entity.ai.attributes;


/**
 * Unlike the game's, these carry no minimum or maximum bounds.
 */
public class Attributes {
    public static final Attribute f_22276_ = register("generic.max_health", 20.0D);
    public static final Attribute f_22278_ = register("generic.knockback_resistance", 0.0D);
    public static final Attribute f_22279_ = register("generic.movement_speed", 0.7D);
    public static final Attribute f_22281_ = register("generic.attack_damage", 2.0D);

    private static Attribute register(String id, double defaultValue) {
        return new Attribute("attribute.name." + id, defaultValue);
    }
}
