/* Stand-in for Minecraft's Biome: a registry value; its id and tags live in the registry. */
package net.minecraft.world.level.biome;

public class Biome {}
