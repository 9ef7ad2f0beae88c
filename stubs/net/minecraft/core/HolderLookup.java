/* Stand-in for Minecraft's HolderLookup: Provider is what registries a save may look up. */
package net.minecraft.core;

public interface HolderLookup {
    interface Provider {}
}
