package com.g2806.soulsteal.shop;

/**
 * Values are matched exactly against the config "type" string through valueOf.
 */
public enum RewardType {
    ITEM,
    PERMISSION,
    EFFECT,
    COMMAND,
    RANK
}
