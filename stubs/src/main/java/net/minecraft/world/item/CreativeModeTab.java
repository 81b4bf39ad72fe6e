// Plain stand-in for net.minecraft.world.item.CreativeModeTab, written for this project.
package net.minecraft.world.item;

import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.world.level.ItemLike;

/**
 * Unlike Minecraft's, nothing reads the title, icon or generator back, so a tab's items are never
 * built here.
 */
public class CreativeModeTab {
    private final Component title;
    private final Supplier<ItemStack> icon;
    private final DisplayItemsGenerator generator;

    CreativeModeTab(Component title, Supplier<ItemStack> icon, DisplayItemsGenerator generator) {
        this.title = title;
        this.icon = icon;
        this.generator = generator;
    }

    /** builder */
    public static Builder m_257815_() {
        return new Builder();
    }

    public static Builder builder() {
        return m_257815_();
    }

    public static class Builder {
        private Component title;
        private Supplier<ItemStack> icon = () -> ItemStack.f_41583_;
        private DisplayItemsGenerator generator = (params, out) -> { };

        /** title */
        public Builder m_257941_(Component title) {
            this.title = title;
            return this;
        }

        /** icon */
        public Builder m_257737_(Supplier<ItemStack> icon) {
            this.icon = icon;
            return this;
        }

        /** displayItems */
        public Builder m_257501_(DisplayItemsGenerator generator) {
            this.generator = generator;
            return this;
        }

        /** build */
        public CreativeModeTab m_257652_() {
            return new CreativeModeTab(title, icon, generator);
        }
    }

    public interface DisplayItemsGenerator {
        void m_257865_(ItemDisplayParameters params, Output out);
    }

    public static class ItemDisplayParameters {
    }

    public interface Output {
        /** accept(ItemStack) */
        void m_246342_(ItemStack stack);

        /** accept(ItemLike) */
        default void m_246326_(ItemLike item) {
            // Minecraft's also marks such a stack for both the parent and search tabs.
            m_246342_(new ItemStack(item));
        }
    }
}
