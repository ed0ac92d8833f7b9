// Stand-in for Minecraft 1.20.1 (net.minecraft): only the members this mod uses.
package net.minecraft.core;

public interface Position {
    double m_7094_();

    double m_7096_();

    double m_7098_();
}
