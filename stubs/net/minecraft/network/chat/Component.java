/* Stand-in for Minecraft's Component: chat text with a style and appended siblings. */
package net.minecraft.network.chat;

import java.util.List;

public interface Component {
    /** The plain text, siblings included. */
    String getString();

    Style getStyle();

    List<Component> getSiblings();

    static MutableComponent literal(String text) {
        return new MutableComponent(text);
    }
}
