/* Stand-in for Minecraft's DataFixTypes: which upgrade old saved data gets (none here). */
package net.minecraft.util.datafix;

public enum DataFixTypes {}
