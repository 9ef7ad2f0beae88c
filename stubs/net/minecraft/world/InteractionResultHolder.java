/* Stand-in for Minecraft's InteractionResultHolder: whether a use succeeded, and the stack. */
package net.minecraft.world;

public record InteractionResultHolder<T>(boolean consumesAction, T getObject) {
    public static <T> InteractionResultHolder<T> success(T object) {
        return new InteractionResultHolder<>(true, object);
    }

    public static <T> InteractionResultHolder<T> fail(T object) {
        return new InteractionResultHolder<>(false, object);
    }
}
