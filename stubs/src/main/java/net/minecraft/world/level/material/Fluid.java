// Stand-in for Minecraft 1.20.1 (net.minecraft): only the members this mod uses.
package net.minecraft.world.level.material;

import java.util.Set;
import net.minecraft.tags.TagKey;

/** A fluid with the fluid tags it belongs to. */
public record Fluid(Set<TagKey<Fluid>> tags) {
}
