/* Stand-in for Minecraft's MinecraftServer: here only what holds the overworld. */
package net.minecraft.server;

import net.minecraft.server.level.ServerLevel;

public class MinecraftServer {
    private ServerLevel overworld;

    /** The host's side: the level made first is the overworld. */
    public void addLevel(ServerLevel level) {
        if (overworld == null) overworld = level;
    }

    public ServerLevel overworld() { return overworld; }
}
