/* Stand-in for Minecraft's Style: here only the click event of a piece of chat text. */
package net.minecraft.network.chat;

public record Style(ClickEvent getClickEvent) {
    public static final Style EMPTY = new Style(null);

    public Style withClickEvent(ClickEvent clickEvent) {
        return new Style(clickEvent);
    }
}
