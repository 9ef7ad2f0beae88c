/* Stand-in for Cobblemon's Pokemon: one Pokémon, not yet in the world. */
package com.cobblemon.mod.common.pokemon;

public record Pokemon(String species, String form, int level, boolean shiny) {}
