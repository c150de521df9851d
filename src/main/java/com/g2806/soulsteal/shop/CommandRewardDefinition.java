/*
 * Carries a command reward's text, console flag and display name, tagged COMMAND.
 */
package com.g2806.soulsteal.shop;

public record CommandRewardDefinition(
        String command,
        boolean runAsConsole,
        String displayName
) implements RewardDefinition {
    @Override
    public RewardType type() {
        return RewardType.COMMAND;
    }
}
