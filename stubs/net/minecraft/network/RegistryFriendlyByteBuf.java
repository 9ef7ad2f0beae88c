/* Stand-in for Minecraft's RegistryFriendlyByteBuf: the network buffer a stream codec writes. */
package net.minecraft.network;

public class RegistryFriendlyByteBuf {}
