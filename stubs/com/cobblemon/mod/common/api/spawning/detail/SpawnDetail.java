/* Stand-in for Cobblemon's SpawnDetail: one line of the spawn pool file. */
package com.cobblemon.mod.common.api.spawning.detail;

import com.cobblemon.mod.common.api.pokemon.PokemonProperties;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

public class SpawnDetail {
    private final PokemonProperties pokemon;
    private final Named bucket;
    private final Named spawnablePositionType;
    private final List<Condition> conditions;
    private final List<Object> validBiomes = new ArrayList<>();

    private SpawnDetail(PokemonProperties pokemon, Named bucket, Named positionType, List<String> biomes) {
        this.pokemon = pokemon;
        this.bucket = bucket;
        this.spawnablePositionType = positionType;
        this.conditions = List.of(new Condition(biomes));
        for (String biome : biomes) {
            validBiomes.add(biome.startsWith("#")
                    ? TagKey.create(Registries.BIOME, ResourceLocation.parse(biome.substring(1)))
                    : ResourceLocation.parse(biome));
        }
    }

    /** "species [form] | bucket | position type | biome, biome ..." */
    public static SpawnDetail parse(String line) {
        String[] fields = line.split("\\|");
        if (fields.length != 4) throw new IllegalArgumentException("Spawn detail needs 4 fields: " + line);
        String[] pokemon = fields[0].trim().split("\\s+", 2);
        List<String> biomes = new ArrayList<>();
        for (String biome : fields[3].split(",")) biomes.add(biome.trim());
        return new SpawnDetail(new PokemonProperties(pokemon[0], pokemon.length > 1 ? pokemon[1] : null),
                new Named(fields[1].trim()), new Named(fields[2].trim()), biomes);
    }

    public PokemonProperties getPokemon() { return pokemon; }
    public Named getBucket() { return bucket; }
    public Named getSpawnablePositionType() { return spawnablePositionType; }
    public List<Condition> getConditions() { return conditions; }
    /** A ResourceLocation for a biome id, a TagKey for a tag. */
    public List<Object> getValidBiomes() { return validBiomes; }

    /** A bucket or a spawnable position type. */
    public record Named(String getName) {}

    /** A spawn condition: the biome entries as written. */
    public record Condition(List<String> getBiomes) {}
}
