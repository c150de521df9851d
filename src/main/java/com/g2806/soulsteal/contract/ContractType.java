/*
 * Contract categories, parsed from each entry's type key.
 */
package com.g2806.soulsteal.contract;

public enum ContractType {
    MINING,
    HUNTING
}
