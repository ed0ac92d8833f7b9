// Stand-in for Minecraft 1.20.1 (net.minecraft): only the members this mod uses.
package net.minecraft.world.item.crafting;

import java.util.List;
import net.minecraft.world.Container;

public class RecipeManager {
    public <C extends Container,T extends Recipe<C>> List<T> m_44013_(RecipeType<T> p0) {
        return null;
    }
}
