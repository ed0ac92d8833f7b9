// Stand-in for Minecraft 1.20.1 (net.minecraft): only the members this mod uses.
package net.minecraft.core.particles;

import org.joml.Vector3f;

public class DustParticleOptions implements ParticleOptions {
    /**
     * Color and scale are ignored here; Minecraft stores both.
     */
    public DustParticleOptions(Vector3f color, float scale) {
    }
}
