/*
 * Stand-in for Cobblemon's world spawn pool (Cobblemon is not to be had here): the spawn details
 * are read from a plain text file, the path in the system property cobblemon.spawnPool, by
 * default stubs/spawn_pool.txt. One detail a line, fields split by '|':
 *   species [form] | bucket | spawnable position type | biomes (ns:path, or #ns:path for a tag)
 */
package com.cobblemon.mod.common.api.spawning;

import com.cobblemon.mod.common.api.spawning.detail.SpawnDetail;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

public class CobblemonSpawnPools {
    public static final SpawnPool WORLD_SPAWN_POOL =
            new SpawnPool(Path.of(System.getProperty("cobblemon.spawnPool", "stubs/spawn_pool.txt")));

    public static class SpawnPool {
        private final List<SpawnDetail> details = new ArrayList<>();

        SpawnPool(Path file) {
            try {
                for (String line : Files.readAllLines(file)) {
                    if (!line.isBlank() && !line.startsWith("#")) details.add(SpawnDetail.parse(line));
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }

        public List<SpawnDetail> getDetails() { return details; }
    }
}
