/*
 * Effect stacking choice; parseStackMode turns unknown config text into REPLACE.
 */
package com.g2806.soulsteal.shop;

public enum StackMode {
    REPLACE,
    ADD_DURATION,
    MAX_DURATION
}
