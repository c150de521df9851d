/*
 * Builds styled text pieces: title and label each apply a fixed pair of formattings, value applies
 * one formatting chosen by the caller, and labeledValue joins a label, a space and a value into
 * one chain.
 */
package com.g2806.soulsteal.util;

import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_5250;

public final class HudTexts {
    private HudTexts() {
    }

    public static class_5250 title(String text) {
        return class_2561.method_43470(text).method_27695(class_124.field_1062, class_124.field_1067);
    }

    public static class_5250 label(String text) {
        return class_2561.method_43470(text).method_27695(class_124.field_1075, class_124.field_1067);
    }

    public static class_5250 value(String text, class_124 formatting) {
        return class_2561.method_43470(text).method_27692(formatting);
    }

    /**
     * Each part keeps its own style, so ("Souls", "3", f) reads "Souls 3" with only "3" in f.
     */
    public static class_5250 labeledValue(String label, String value, class_124 valueFormatting) {
        return label(label).method_10852(class_2561.method_43470(" ")).method_10852(value(value, valueFormatting));
    }

    public static class_5250 separator() {
        return class_2561.method_43470(" ").method_27692(class_124.field_1080);
    }
}
