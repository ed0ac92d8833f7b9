// Stand-in for Minecraft 1.20.1 (net.minecraft): only the members this mod uses.
package net.minecraft.world.item.alchemy;

import java.util.HashMap;
import java.util.Map;
import javax.annotation.Nullable;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;

public class Potions {
    private static final Map<String, Potion> BY_NAME = new HashMap<>();
    public static final Potion f_43581_ = register("strong_healing", new MobEffectInstance(MobEffects.HEAL, 1, 1));

    private static Potion register(String id, MobEffectInstance... effects) {
        Potion potion = new Potion(id, effects);
        BY_NAME.put("minecraft:" + id, potion);
        return potion;
    }

    /** The potion by its id ("minecraft:strong_healing"), if it is one of these. */
    @Nullable
    public static Potion byName(String id) {
        return BY_NAME.get(id);
    }
}
