/*
 * Turns mobs.yml into a fixed rule set that decides which entities the plugin may touch. It also
 * answers per-entity questions for the spawn listener and the per-player visibility check. load
 * reads two group maps (groups: and visible-groups:, where the second falls back to the first for
 * each group), the exempt entity types and the cancellable spawn reasons, and it logs and skips
 * names the server does not know. affects and affectsSicht both go through trifftZu, which applies
 * the exemptions and then looks up the group that group() assigns. The count methods report sizes
 * for log output.
 */
package net.beltaza.mobtoggle;

import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Ambient;
import org.bukkit.entity.Animals;
import org.bukkit.entity.Enemy;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.entity.Mob;
import org.bukkit.entity.NPC;
import org.bukkit.entity.WaterMob;
import org.bukkit.event.entity.CreatureSpawnEvent;

/**
 * mobs.yml: which mobs this plugin is allowed to hide, by the server's own
 * mob grouping.
 *
 * <p>Every mob is sorted into a group by the interface it implements, so no
 * mob lists are maintained. {@code hostile: true} means "every
 * {@code Enemy} on the server".</p>
 */
public final class MobRules {

    /**
     * Keyed by the names in GROUPS; TRUE means the plugin may hide or block mobs of that group.
     */
    private final Map<String, Boolean> groups;
    /**
     * Entity types that are never affected, whatever their group; when item visibility is on, this
     * set also covers dropped items.
     */
    private final Set<EntityType> exempt;
    /**
     * Spawn causes the spawning switch may cancel; when this set is empty, blockable is always
     * false.
     */
    private final Set<CreatureSpawnEvent.SpawnReason> reasons;

    /** "visible-groups:" - groups whose visibility is switched per player. */
    private final Map<String, Boolean> sichtGruppen;
    /** "visible-items:" - droppede Items ebenfalls unsichtbar. */
    private final boolean sichtItems;

    private MobRules(Map<String, Boolean> groups, Set<EntityType> exempt,
                     Set<CreatureSpawnEvent.SpawnReason> reasons,
                     Map<String, Boolean> sichtGruppen, boolean sichtItems) {
        this.groups = groups;
        this.exempt = exempt;
        this.reasons = reasons;
        this.sichtGruppen = sichtGruppen;
        this.sichtItems = sichtItems;
    }

    /** The groups mobs.yml may switch. */
    static final String[] GROUPS =
            {"hostile", "animals", "water", "ambient", "villagers", "other"};

    /**
     * Never returns null: each problem falls back to a default or is logged and skipped, so a
     * broken file still yields usable rules.
     */
    public static MobRules load(YamlConfiguration yaml, Logger logger) {
        Map<String, Boolean> groups = new LinkedHashMap<>();
        ConfigurationSection section = yaml.getConfigurationSection("groups");
        for (String group : GROUPS) {
            // A group the file does not set is on only for hostile.
            boolean def = "hostile".equals(group);
            // For example, a file with no groups: section gives hostile=true and every other group
            // false.
            groups.put(group, section == null ? def : section.getBoolean(group, def));
        }

        Map<String, Boolean> sichtGruppen = new LinkedHashMap<>();
        ConfigurationSection vis = yaml.getConfigurationSection("visible-groups");
        for (String group : GROUPS) {
            // A group missing under visible-groups: copies its groups: value, so animals=true in
            // groups: also makes animals switchable for visibility.
            sichtGruppen.put(group, vis == null ? groups.get(group)
                    : vis.getBoolean(group, groups.get(group)));
        }
        // Fehlt "visible-items:", bleiben Items sichtbar.
        boolean sichtItems = yaml.getBoolean("visible-items", false);

        Set<EntityType> exempt = EnumSet.noneOf(EntityType.class);
        // getStringList yields an empty list when the key is absent, so a missing exempt: means
        // nothing is exempt.
        for (String entry : yaml.getStringList("exempt")) {
            if (entry == null || entry.isBlank()) {
                continue;
            }
            try {
                // Trimming and upper-casing lets " zombie " match the enum constant ZOMBIE.
                exempt.add(EntityType.valueOf(entry.trim().toUpperCase(Locale.ROOT)));
            } catch (IllegalArgumentException unknown) {
                logger.warning("mobs.yml: `" + entry + "` under exempt: is not an"
                        + " entity type this Minecraft version knows - the entry is ignored.");
            }
        }

        Set<CreatureSpawnEvent.SpawnReason> reasons = EnumSet.noneOf(CreatureSpawnEvent.SpawnReason.class);
        for (String entry : yaml.getStringList("spawn-reasons")) {
            if (entry == null || entry.isBlank()) {
                continue;
            }
            try {
                reasons.add(CreatureSpawnEvent.SpawnReason.valueOf(entry.trim().toUpperCase(Locale.ROOT)));
            } catch (IllegalArgumentException unknown) {
                logger.warning("mobs.yml: `" + entry + "` under spawn-reasons: is not a"
                        + " spawn reason this Minecraft version knows - the entry is ignored.");
            }
        }

        if (reasons.isEmpty()) {
            logger.warning("mobs.yml lists no usable spawn-reasons - the spawning switch"
                    + " cannot cancel anything. Delete the file and restart to get the shipped"
                    + " list back.");
        }

        // The group maps become unmodifiable copies, so this object does not change after load.
        return new MobRules(Map.copyOf(groups), exempt, reasons, Map.copyOf(sichtGruppen), sichtItems);
    }

    /** True when the spawning switch can cancel this spawn cause. */
    public boolean blockable(CreatureSpawnEvent.SpawnReason reason) {
        return reasons.contains(reason);
    }

    /** True when this entity is one the plugin may hide at all. */
    public boolean affects(Entity entity) {
        return trifftZu(entity, groups, false);
    }

    /** Was die Sichtbarkeit je Spieler steuert: "visible-groups:"/"visible-items:". */
    public boolean affectsSicht(Entity entity) {
        return trifftZu(entity, sichtGruppen, sichtItems);
    }

    /**
     * Dropped items are checked first and need only to be non-exempt. Any other entity must be a
     * Mob, must not be exempt and must have its group mapped to TRUE. A missing key yields null,
     * which counts as false.
     */
    private boolean trifftZu(Entity entity, Map<String, Boolean> treffer, boolean items) {
        if (items && entity instanceof Item) {
            return !exempt.contains(entity.getType());
        }
        if (!(entity instanceof Mob)) {
            return false;
        }
        if (exempt.contains(entity.getType())) {
            return false;
        }
        return Boolean.TRUE.equals(treffer.get(group(entity)));
    }

    /** The group an entity is switched by - the server's own definition. */
    public String group(Entity entity) {
        // The checks run in order and the first match wins, so an entity that implements both
        // Enemy and Animals is reported as hostile.
        if (entity instanceof Enemy) {
            return "hostile";
        }
        if (entity instanceof NPC) {
            return "villagers";
        }
        if (entity instanceof Animals) {
            return "animals";
        }
        if (entity instanceof WaterMob) {
            return "water";
        }
        if (entity instanceof Ambient) {
            return "ambient";
        }
        return "other";
    }

    /**
     * Counts the groups: map only, not visible-groups:.
     */
    public int activeGroups() {
        int count = 0;
        for (Boolean on : groups.values()) {
            if (Boolean.TRUE.equals(on)) {
                count++;
            }
        }
        return count;
    }

    public int exemptCount() {
        return exempt.size();
    }

    public int reasonCount() {
        return reasons.size();
    }
}
