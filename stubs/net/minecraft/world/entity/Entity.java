/* Stand-in for Minecraft's Entity: position, facing, id and NeoForge's persistent data. */
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;

public class Entity {
    private final Level level;
    private final UUID uuid;
    private final CompoundTag persistentData = new CompoundTag();
    private double x, y, z;
    private float yRot;

    public Entity(Level level) {
        this(level, UUID.randomUUID());
    }

    protected Entity(Level level, UUID uuid) {
        this.level = level;
        this.uuid = uuid;
    }

    public Level level() { return level; }
    public UUID getUUID() { return uuid; }
    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public float getYRot() { return yRot; }
    public CompoundTag getPersistentData() { return persistentData; }

    public BlockPos blockPosition() {
        return BlockPos.containing(x, y, z);
    }

    /**
     * The xRot pitch is dropped here, whereas Minecraft's Entity stores it.
     */
    public void moveTo(double x, double y, double z, float yRot, float xRot) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.yRot = yRot;
    }

    @Override
    public String toString() {
        return String.format("%s at (%.1f, %.1f, %.1f)", getClass().getSimpleName(), x, y, z);
    }
}
