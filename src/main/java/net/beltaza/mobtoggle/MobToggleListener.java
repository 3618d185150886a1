/*
 * Ties server events to the watch. It cancels creature spawns that the spawning switch blocks, and
 * it clears watch state for entities that died and for players who quit.
 */
package net.beltaza.mobtoggle;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.player.PlayerQuitEvent;

/**
 * Cancels spawns the spawning switch blocks and tells {@link MobWatch} about
 * dead entities and players who left.
 */
public final class MobToggleListener implements Listener {

    private final MobTogglePlugin plugin;

    public MobToggleListener(MobTogglePlugin plugin) {
        this.plugin = plugin;
    }

    @EventHandler(priority = EventPriority.NORMAL, ignoreCancelled = true)
    public void onSpawn(CreatureSpawnEvent event) {
        // The spawn handler returns early when the watch reports idle or when the spawning switch
        // is off in settings.yml.
        if (plugin.watch().idle() || !plugin.switchEnabled(Switch.SPAWNING)) {
            return;
        }
        // Only spawn causes listed in mobs.yml may be cancelled.
        if (!plugin.rules().blockable(event.getSpawnReason())) {
            return;
        }
        if (!plugin.rules().affects(event.getEntity())) {
            return;
        }
        // The watch decides by location. Because ignoreCancelled is true, spawns that another
        // plugin already cancelled never reach this handler.
        if (plugin.watch().blocks(event.getLocation())) {
            event.setCancelled(true);
        }
    }

    /**
     * MONITOR with ignoreCancelled=false makes the watch forget the entity whatever other plugins
     * did with the event.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = false)
    public void onDeath(EntityDeathEvent event) {
        plugin.watch().forgetEntity(event.getEntity().getUniqueId());
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = false)
    public void onQuit(PlayerQuitEvent event) {
        plugin.watch().forget(event.getPlayer().getUniqueId());
    }
}
