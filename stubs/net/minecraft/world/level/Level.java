/* Stand-in for Minecraft's Level: a world, on the client or on the server. */
package net.minecraft.world.level;

import net.minecraft.world.entity.Entity;

public abstract class Level {
    public final boolean isClientSide;

    protected Level(boolean isClientSide) {
        this.isClientSide = isClientSide;
    }

    public abstract boolean addFreshEntity(Entity entity);
}
