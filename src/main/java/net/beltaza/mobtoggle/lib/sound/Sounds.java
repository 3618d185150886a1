/*
 * Plays the short sound cues a plugin configures under sounds.<cue> (sound, volume, pitch). The
 * section is read once when the object is built; a reload builds a new one. A missing section or
 * cue plays nothing, so a server owner can silence a cue by deleting it.
 */
package net.beltaza.mobtoggle.lib.sound;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;

/**
 * The sound cues of one plugin.
 */
public final class Sounds {

    /** One configured sound. */
    private record Cue(String sound, float volume, float pitch) {}

    private final Map<String, Cue> cues = new HashMap<>();

    public Sounds(ConfigurationSection section) {
        if (section == null) return;
        for (String name : section.getKeys(false)) {
            ConfigurationSection entry = section.getConfigurationSection(name);
            // Ein Eintrag ohne Sound bleibt stumm.
            if (entry == null || entry.getString("sound", "").isBlank()) continue;
            cues.put(name, new Cue(entry.getString("sound").trim(),
                    (float) entry.getDouble("volume", 1.0), (float) entry.getDouble("pitch", 1.0)));
        }
    }

    /** Plays the cue at the player; an unknown cue is silent. */
    public void play(Player player, String cue) {
        Cue sound = cues.get(cue);
        if (sound != null) {
            player.playSound(player.getLocation(), sound.sound(), sound.volume(), sound.pitch());
        }
    }
}
