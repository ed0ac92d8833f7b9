// Stand-in for Forge 47 (net.minecraftforge): only the members this mod uses.
package net.minecraftforge.common.data;

/** Handed to providers for checking that referenced files exist; this stand-in checks nothing. */
public class ExistingFileHelper {
    public ExistingFileHelper() {
    }
}
