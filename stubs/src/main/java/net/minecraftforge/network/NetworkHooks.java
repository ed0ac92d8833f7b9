// Stand-in for Forge 47 (net.minecraftforge): only the members this mod uses.
package net.minecraftforge.network;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraftforge.common.extensions.IForgeMenuType;

public class NetworkHooks {
    private static int nextContainerId;

    /**
     * The server opens the provider's menu for the player; the client (the same process here) builds
     * its own menu from the menu type with the position written for it, and opens the screen bound to it.
     */
    public static void openScreen(ServerPlayer player, MenuProvider provider, BlockPos pos) {
        int id = ++nextContainerId;
        AbstractContainerMenu menu = provider.m_7208_(id, player.m_150109_(), player);
        if (menu == null) {
            return;
        }
        // Forge first closes any open menu and posts PlayerContainerEvent.Open; neither happens
        // here.
        player.f_36096_ = menu;
        if (menu.getType() instanceof IForgeMenuType.ForgeMenuType<?> type) {
            AbstractContainerMenu clientMenu = type.create(id, player.m_150109_(), new FriendlyByteBuf().m_130064_(pos));
            Minecraft.m_91087_().setScreen(MenuScreens.create(clientMenu, player.m_150109_(), provider.m_5446_()));
        }
    }
}
