// Stand-in for Minecraft 1.20.1 (net.minecraft): only the members this mod uses.
package net.minecraft.world.damagesource;

import java.util.Set;
import net.minecraft.tags.TagKey;

/** A kind of damage, with the damage type tags it belongs to. */
public record DamageType(String msgId, Set<TagKey<DamageType>> tags) {
}
