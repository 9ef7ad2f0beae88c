/* Stand-in for Cobblemon's PokemonProperties: what a Pokémon to be made will be. */
package com.cobblemon.mod.common.api.pokemon;

import com.cobblemon.mod.common.pokemon.Pokemon;

public class PokemonProperties {
    private final String species;
    private final String form;
    private Integer level;
    private Boolean shiny;

    public PokemonProperties(String species, String form) {
        this.species = species;
        this.form = form;
    }

    public String getSpecies() { return species; }
    public String getForm() { return form; }

    public PokemonProperties copy() {
        PokemonProperties copy = new PokemonProperties(species, form);
        copy.level = level;
        copy.shiny = shiny;
        return copy;
    }

    /** Level 1 and not shiny unless set. */
    public Pokemon create() {
        return new Pokemon(species, form, level == null ? 1 : level, shiny != null && shiny);
    }
}
