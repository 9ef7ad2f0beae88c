/* Stand-in for Minecraft's CommandSourceStack: who runs a command, where, with what permission. */
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

public class CommandSourceStack {
    private final ServerLevel level;
    private final ServerPlayer player;
    private final int permissionLevel;
    /** What a source with no player (the console) is told. */
    public final List<Component> consoleOutput = new ArrayList<>();

    /** A null player is the console. */
    public CommandSourceStack(ServerLevel level, ServerPlayer player, int permissionLevel) {
        this.level = level;
        this.player = player;
        this.permissionLevel = permissionLevel;
    }

    public ServerLevel getLevel() { return level; }

    public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
        if (player == null) throw new CommandSyntaxException("A player is required to run this command here");
        return player;
    }

    public boolean hasPermission(int level) {
        return permissionLevel >= level;
    }

    public void sendFailure(Component message) {
        if (player != null) player.sendSystemMessage(message);
        else consoleOutput.add(message);
    }
}
