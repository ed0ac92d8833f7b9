// Stand-in for Forge 47 (net.minecraftforge): only the members this mod uses.
package net.minecraftforge.api.distmarker;

public enum Dist { CLIENT, DEDICATED_SERVER }
