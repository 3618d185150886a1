/*
 * Lists the per-player switches, each with a lowercase id. byId maps text back to a switch,
 * ignoring case, and Setup pairs whether a switch is enabled with its state for players who never
 * chose.
 */
package net.beltaza.mobtoggle;

import java.util.Locale;

/**
 * The behaviours a player can switch off.
 */
public enum Switch {

    /** May new mobs spawn around me? */
    SPAWNING("spawning"),

    /** Do I see the mobs that already exist around me? */
    VISIBLE("visible");

    private final String id;

    Switch(String id) {
        this.id = id;
    }

    /** The lowercase id of this switch. */
    public String id() {
        return id;
    }

    /** {@code null} for an unknown id; case is ignored. */
    public static Switch byId(String id) {
        if (id == null) return null;
        // Locale.ROOT keeps lowercasing the same on every server locale, so "VISIBLE" always
        // matches "visible".
        String lower = id.toLowerCase(Locale.ROOT);
        for (Switch candidate : values()) {
            if (candidate.id.equals(lower)) return candidate;
        }
        // Null input and unknown ids both give null, so callers must check for it.
        return null;
    }

    /**
     * How one switch is set up: whether it is enabled at all, and its state for players who never chose.
     */
    public record Setup(boolean enabled, boolean defaultOn) {}
}
