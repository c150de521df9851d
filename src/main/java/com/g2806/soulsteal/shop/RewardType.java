package com.g2806.soulsteal.shop;

/**
 * Values are matched through valueOf against the config "type" string, which
 * YamlConfigHelper.requiredType trims and upper-cases first.
 */
public enum RewardType {
    ITEM,
    PERMISSION,
    EFFECT,
    COMMAND,
    RANK
}
