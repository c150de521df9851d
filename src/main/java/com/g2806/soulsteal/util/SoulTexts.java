/*
 * Wraps messages in a shared "[Soul Steal] " prefix. info, success, warning and error differ only
 * in the formatting they pass to prefixed, while accent styles a bare message with no prefix.
 */
package com.g2806.soulsteal.util;

import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_5250;

public final class SoulTexts {
    private SoulTexts() {
    }

    public static class_2561 info(String message) {
        return prefixed(message, class_124.field_1080);
    }

    public static class_2561 success(String message) {
        return prefixed(message, class_124.field_1060);
    }

    public static class_2561 warning(String message) {
        return prefixed(message, class_124.field_1065);
    }

    public static class_2561 error(String message) {
        return prefixed(message, class_124.field_1061);
    }

    public static class_5250 accent(String message) {
        return class_2561.method_43470(message).method_27692(class_124.field_1075);
    }

    /**
     * The message is appended as its own styled part after the prefix, so success("Done") reads
     * "[Soul Steal] Done" with only "Done" in the success formatting.
     */
    private static class_2561 prefixed(String message, class_124 formatting) {
        return class_2561.method_43470("[Soul Steal] ").method_27692(class_124.field_1062)
                .method_10852(class_2561.method_43470(message).method_27692(formatting));
    }
}
