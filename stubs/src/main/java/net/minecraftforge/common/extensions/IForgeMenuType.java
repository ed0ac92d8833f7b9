// Stand-in for Forge 47 (net.minecraftforge): only the members this mod uses.
package net.minecraftforge.common.extensions;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraftforge.network.IContainerFactory;

public interface IForgeMenuType<T> {
    static <T extends AbstractContainerMenu> MenuType<T> create(IContainerFactory<T> factory) {
        return new ForgeMenuType<>(factory);
    }

    /** A menu type whose client side menu is built from the data the server sent. */
    class ForgeMenuType<T extends AbstractContainerMenu> extends MenuType<T> {
        private final IContainerFactory<T> factory;

        ForgeMenuType(IContainerFactory<T> factory) {
            super(factory);
            this.factory = factory;
        }

        public T create(int windowId, Inventory inv, FriendlyByteBuf data) {
            return factory.create(windowId, inv, data);
        }
    }
}
