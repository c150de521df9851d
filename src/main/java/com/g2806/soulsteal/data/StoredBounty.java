/*
 * Immutable record of one bounty as stored in JSON, with UUIDs kept as strings and times as epoch
 * milliseconds; the accessor methods parse those strings and throw IllegalArgumentException if one
 * is malformed.
 */
package com.g2806.soulsteal.data;

import java.util.UUID;

public record StoredBounty(
    String id,
    String placerUuid,
    String placerName,
    String targetUuid,
    String targetName,
    long soulValue,
    long createdAtEpochMillis,
    long expiresAtEpochMillis
) {
    public UUID idAsUuid() {
        return UUID.fromString(this.id);
    }

    public UUID placerUuidAsUuid() {
        return UUID.fromString(this.placerUuid);
    }

    public UUID targetUuidAsUuid() {
        return UUID.fromString(this.targetUuid);
    }
}
