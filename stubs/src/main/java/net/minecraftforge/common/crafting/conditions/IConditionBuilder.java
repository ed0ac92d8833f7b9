// Stand-in for Forge 47 (net.minecraftforge): only the members this mod uses.
package net.minecraftforge.common.crafting.conditions;

/**
 * Empty here; Forge's interface offers default condition helpers such as modLoaded and not.
 */
public interface IConditionBuilder {
}
