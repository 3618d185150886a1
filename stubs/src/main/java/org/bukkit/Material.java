/* Stand-in for the Paper server API: only the materials the plug-in uses. */
package org.bukkit;

import java.util.Locale;

public enum Material {
    AIR, ZOMBIE_HEAD, ENDER_EYE, BARRIER, GRAY_STAINED_GLASS_PANE;

    public boolean isAir() { return this == AIR; }

    public static Material matchMaterial(String name) {
        String key = name.trim().toUpperCase(Locale.ROOT);
        if (key.startsWith("MINECRAFT:")) key = key.substring(10);
        try {
            return valueOf(key.replaceAll("[ -]", "_"));
        } catch (IllegalArgumentException unknown) {
            return null;
        }
    }
}
