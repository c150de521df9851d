// Stand-in for the game: a plain replacement for Minecraft's class of this intermediary name (see README).
package net.minecraft;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

/**
 * CommandManager: the server's dispatcher, which holds one game command of its own,
 * say &lt;message…&gt;, besides what mods register.
 */
public final class class_2170 {
    private final CommandDispatcher<class_2168> dispatcher = new CommandDispatcher<>();

    public class_2170() {
        dispatcher.register(method_9247("say").then(method_9244("message", StringArgumentType.greedyString()).executes(context -> {
            class_2168 source = context.getSource();
            source.method_9211().method_3760().method_43514(class_2561.method_43470("[" + source.name() + "] " + StringArgumentType.getString(context, "message")), false);
            return 1;
        })));
    }

    public static LiteralArgumentBuilder<class_2168> method_9247(String literal) {
        return LiteralArgumentBuilder.literal(literal);
    }

    public static <T> RequiredArgumentBuilder<class_2168, T> method_9244(String name, ArgumentType<T> type) {
        return RequiredArgumentBuilder.argument(name, type);
    }

    public CommandDispatcher<class_2168> getDispatcher() {
        return dispatcher;
    }

    /** Runs a command line, a leading / dropped, and tells the source when it fails. */
    public void method_44252(class_2168 source, String command) {
        try {
            dispatcher.execute(command.startsWith("/") ? command.substring(1) : command, source);
        } catch (CommandSyntaxException exception) {
            // Only the message is sent; the game adds a line showing where parsing stopped.
            source.method_9213(class_2561.method_43470(exception.getMessage()).method_27692(class_124.field_1061));
        } catch (RuntimeException exception) {
            source.method_9213(class_2561.method_43470("An unexpected error occurred trying to execute that command: " + exception).method_27692(class_124.field_1061));
        }
    }

    /** RegistrationEnvironment. */
    public enum class_5364 {
        field_25419
    }
}
