// Stand-in for Minecraft 1.20.1 (net.minecraft): only the members this mod uses.
package net.minecraft.core.particles;


public class ParticleTypes {
    public static final SimpleParticleType f_123744_ = register("flame");
    public static final SimpleParticleType f_123745_ = register("soul_fire_flame");
    public static final SimpleParticleType f_123746_ = register("soul");
    public static final SimpleParticleType f_123748_ = register("happy_villager");
    public static final SimpleParticleType f_123755_ = register("large_smoke");
    public static final SimpleParticleType f_123756_ = register("lava");
    public static final SimpleParticleType f_123759_ = register("poof");
    public static final SimpleParticleType f_123760_ = register("portal");
    public static final SimpleParticleType f_123762_ = register("smoke");
    public static final SimpleParticleType f_123767_ = register("totem_of_undying");
    public static final SimpleParticleType f_123771_ = register("witch");
    public static final SimpleParticleType f_123784_ = register("crimson_spore");
    public static final SimpleParticleType f_123785_ = register("warped_spore");
    public static final SimpleParticleType f_123789_ = register("reverse_portal");
    public static final ParticleType<BlockParticleOption> f_123794_ = new ParticleType<>();
    public static final SimpleParticleType f_123797_ = register("crit");
    public static final SimpleParticleType f_123798_ = register("damage_indicator");
    public static final SimpleParticleType f_123799_ = register("dragon_breath");
    public static final SimpleParticleType f_123808_ = register("enchanted_hit");
    public static final SimpleParticleType f_123809_ = register("enchant");
    public static final SimpleParticleType f_123810_ = register("end_rod");
    public static final SimpleParticleType f_123815_ = register("firework");
    public static final SimpleParticleType f_175821_ = register("snowflake");
    public static final SimpleParticleType f_175827_ = register("glow");
    public static final SimpleParticleType f_175833_ = register("spore_blossom_air");
    public static final SimpleParticleType f_235898_ = register("sculk_soul");
    public static final SimpleParticleType f_235900_ = register("sculk_charge_pop");

    private static SimpleParticleType register(String id) {
        // The id is ignored and nothing is registered in this stub, whereas the game's
        // ParticleTypes registers each type under its id in the particle type registry.
        return new SimpleParticleType();
    }
}
