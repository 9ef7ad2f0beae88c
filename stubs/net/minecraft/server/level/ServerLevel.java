/*
 * Stand-in for Minecraft's ServerLevel: a flat world, solid below the ground height and air above,
 * whose biomes come from the host, with its game time, entities and saved data.
 */
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.DimensionDataStorage;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final RegistryAccess registryAccess;
    private final Function<BlockPos, Holder<Biome>> biomes;
    private final int groundHeight;
    private final DimensionDataStorage dataStorage = new DimensionDataStorage();
    private final List<Entity> entities = new ArrayList<>();
    private long gameTime;

    public ServerLevel(MinecraftServer server, RegistryAccess registryAccess,
                       Function<BlockPos, Holder<Biome>> biomes, int groundHeight) {
        super(false);
        this.server = server;
        this.registryAccess = registryAccess;
        this.biomes = biomes;
        this.groundHeight = groundHeight;
        server.addLevel(this);
    }

    public MinecraftServer getServer() { return server; }
    public RegistryAccess registryAccess() { return registryAccess; }
    public DimensionDataStorage getDataStorage() { return dataStorage; }
    public Holder<Biome> getBiome(BlockPos pos) { return biomes.apply(pos); }
    public long getGameTime() { return gameTime; }
    public List<Entity> getEntities() { return entities; }

    /** The host's side: one game tick passes. */
    public void tickTime() {
        gameTime++;
    }

    public BlockState getBlockState(BlockPos pos) {
        return pos.getY() < groundHeight ? BlockState.STONE : BlockState.AIR;
    }

    @Override
    public boolean addFreshEntity(Entity entity) {
        // Always adds and returns true here, whereas Minecraft's level refuses an entity whose
        // UUID it already holds and returns false.
        return entities.add(entity);
    }
}
