// Stand-in for Mojang's libraries used by Minecraft 1.20.1: only the members this mod uses.
package com.mojang.blaze3d.vertex;


public class DefaultVertexFormat {
    /**
     * Null in this stub; Minecraft's field holds a real format.
     */
    public static final VertexFormat f_85815_ = null; // TODO
}
