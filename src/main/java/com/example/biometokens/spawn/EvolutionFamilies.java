package com.example.biometokens.spawn;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Evolution families, read once from evolution_families.txt beside this class: one family a line,
 * its first species (the one with no pre-evolution) first.
 */
public class EvolutionFamilies {

    private static Map<String, String> familyIds;

    /**
     * The first species of the given species' evolution line, e.g. "dugtrio" gives "diglett". A
     * species with no pre-evolution, or one not listed, gives itself.
     */
    public static String getFamilyId(String species) {
        return load().getOrDefault(species, species);
    }

    private static synchronized Map<String, String> load() {
        if (familyIds == null) {
            Map<String, String> ids = new HashMap<>();
            try (InputStream in = EvolutionFamilies.class.getResourceAsStream("evolution_families.txt")) {
                for (String line : new String(in.readAllBytes(), StandardCharsets.UTF_8).split("\n")) {
                    String[] family = line.trim().split("\\s+");
                    for (String species : family) ids.put(species, family[0]);
                }
            } catch (IOException e) {
                throw new IllegalStateException("[BiomeTokens] Could not read evolution families", e);
            }
            familyIds = ids;
        }
        return familyIds;
    }
}
