/* Stand-in for Minecraft's BlockPos: the whole-block position of a point. */
package net.minecraft.core;

import net.minecraft.world.phys.Vec3;

public record BlockPos(int getX, int getY, int getZ) {

    public static BlockPos containing(double x, double y, double z) {
        return new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }

    public static BlockPos containing(Vec3 pos) {
        return containing(pos.x, pos.y, pos.z);
    }

    public BlockPos offset(int dx, int dy, int dz) {
        return new BlockPos(getX + dx, getY + dy, getZ + dz);
    }

    public BlockPos below() {
        return offset(0, -1, 0);
    }
}
