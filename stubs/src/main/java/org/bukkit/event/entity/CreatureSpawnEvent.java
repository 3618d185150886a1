/* Stand-in for the Paper server API: only the spawn reasons the plug-in uses. */
package org.bukkit.event.entity;

import org.bukkit.Location;
import org.bukkit.entity.LivingEntity;
import org.bukkit.event.*;

public class CreatureSpawnEvent extends Event implements Cancellable {
    private final LivingEntity entity;
    private final SpawnReason reason;
    private boolean cancelled;

    public CreatureSpawnEvent(LivingEntity spawnee, SpawnReason spawnReason) {
        entity = spawnee;
        reason = spawnReason;
    }

    public LivingEntity getEntity() { return entity; }
    public Location getLocation() { return entity.getLocation(); }
    public SpawnReason getSpawnReason() { return reason; }
    public boolean isCancelled() { return cancelled; }
    public void setCancelled(boolean cancel) { cancelled = cancel; }

    public enum SpawnReason {
        NATURAL, REINFORCEMENTS, PATROL, SPAWNER_EGG, CUSTOM
    }
}
