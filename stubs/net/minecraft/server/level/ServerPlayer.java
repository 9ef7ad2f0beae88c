/* Stand-in for Minecraft's ServerPlayer: a player on the server, with the chat it was sent. */
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    private final int permissionLevel;
    /** Every chat message sent to this player, oldest first. */
    public final List<Component> receivedMessages = new ArrayList<>();

    public ServerPlayer(ServerLevel level, UUID uuid, int permissionLevel) {
        super(level, uuid);
        this.permissionLevel = permissionLevel;
    }

    public void sendSystemMessage(Component message) {
        receivedMessages.add(message);
    }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack((ServerLevel) level(), this, permissionLevel);
    }
}
