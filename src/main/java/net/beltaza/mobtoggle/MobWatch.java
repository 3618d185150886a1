/*
 * A repeating timer schedules, for every online player, a sweep on that player's own thread. A
 * sweep records the player's position as a blocker while their SPAWNING switch is off. While their
 * VISIBLE switch is off, it hides nearby entities that the rules accept and tracks each one per
 * player, so that those entities can be shown again once VISIBLE is back on. blocks uses the
 * recorded positions to decide whether a location lies within the radius of any blocker, or
 * anywhere in the same world in server-wide mode. Both maps are concurrent because sweeps for
 * different players may run on different threads.
 */
package net.beltaza.mobtoggle;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.beltaza.mobtoggle.lib.platform.Scheduler;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;

/**
 * Hides the mobs around a player who turned visibility off, and remembers where players stand who turned
 * spawning off.
 */
public final class MobWatch {

    /**
     * Only the world's UID and the coordinates are kept, not a Location, so no World object is
     * held.
     */
    private record Spot(UUID world, double x, double y, double z) {}

    private final MobTogglePlugin plugin;

    /**
     * Player id to their position at their last sweep, present only while their spawning switch is
     * off.
     */
    private final Map<UUID, Spot> blockers = new ConcurrentHashMap<>();
    /**
     * Player id to the ids of the entities this class hid from that player, so exactly those can
     * be shown again.
     */
    private final Map<UUID, Set<UUID>> hidden = new ConcurrentHashMap<>();

    private Scheduler.Task task;
    /**
     * Time in milliseconds of the last logged look-around failure; volatile because sweeps may run
     * on different threads.
     */
    private volatile long letzteKlage;

    public MobWatch(MobTogglePlugin plugin) {
        this.plugin = plugin;
    }

    public void start(long ticks) {
        // Cancelling first means that calling start twice never leaves two timers running.
        stopTask();
        // The first round runs after one interval, and then one runs every interval.
        task = Scheduler.timer(plugin, this::runde, ticks, ticks);
    }

    /** The value is captured when a task starts, so changing it means starting over. */
    public void restart(long ticks) {
        start(ticks);
    }

    public void stop() {
        stopTask();
        // Clearing blockers makes blocks return false until the next start, and the hidden sets
        // are forgotten.
        blockers.clear();
        hidden.clear();
    }

    private void stopTask() {
        if (task != null) {
            task.cancel();
            task = null;
        }
    }

    private void runde() {
        for (Player player : Bukkit.getOnlinePlayers()) {
            // The sweep is only scheduled here, because sweep must run on the player's own thread.
            Scheduler.atEntity(plugin, player, () -> sweep(player));
        }
    }

    /** Schedules a sweep on the player's own thread instead of waiting for the next round. */
    public void sweepSoon(Player player) {
        Scheduler.atEntity(plugin, player, () -> sweep(player));
    }

    /** Call only from the player's own thread. */
    public void sweep(Player player) {
        // The player may have left between scheduling and running.
        if (!player.isOnline()) return;

        UUID id = player.getUniqueId();

        if (plugin.on(Switch.SPAWNING, player)) {
            // With spawning back on, the player stops blocking at once.
            blockers.remove(id);
        } else {
            Location now = player.getLocation();
            World world = now.getWorld();
            if (world != null) {
                // The position is refreshed only on each sweep, so it can be up to one interval
                // old.
                blockers.put(id, new Spot(world.getUID(), now.getX(), now.getY(), now.getZ()));
            }
        }

        boolean hide = !plugin.on(Switch.VISIBLE, player);
        Set<UUID> mine = hidden.get(id);

        // Visibility is on and nothing is hidden, so there is nothing to undo.
        if (!hide && (mine == null || mine.isEmpty())) {
            hidden.remove(id);
            return;
        }
        // Reaching here with no set means hide is true, so the set is created on demand.
        if (mine == null) mine = hidden.computeIfAbsent(id, ignored -> ConcurrentHashMap.newKeySet());

        double reach = plugin.radius();
        List<Entity> around;
        try {
            // Searches a box reaching out reach blocks in each direction: radius 32 gives a
            // 64-block cube around the player.
            around = player.getNearbyEntities(reach, reach, reach);
        } catch (RuntimeException broken) {
            // The failure is logged no more than once a minute, and the blocker position recorded
            // above is kept.
            klage(broken);
            return;
        }

        for (Entity entity : around) {
            UUID mob = entity.getUniqueId();

            if (hide) {
                // add returns false for an entity already hidden, so hideEntity is called once per
                // entity.
                if (plugin.rules().affectsSicht(entity) && mine.add(mob)) {
                    player.hideEntity(plugin, entity);
                }
            } else if (mine.remove(mob)) {
                player.showEntity(plugin, entity);
            }
        }

        // The set is dropped once everything in it has been shown.
        if (!hide && mine.isEmpty()) hidden.remove(id);
    }

    /** Logs a failed look-around at most once a minute. */
    private void klage(RuntimeException broken) {
        long now = System.currentTimeMillis();
        // A failure 30 seconds after the last warning is silent; one 61 seconds after it is
        // logged.
        if (now - letzteKlage < 60_000L) return;
        letzteKlage = now;
        plugin.getLogger().warning(
                "Could not look around a player - lower `radius` in settings.yml if this keeps happening: " + broken);
    }

    public boolean idle() {
        return blockers.isEmpty();
    }

    /** Is anyone nearby who switched spawning off - if not, not a single mob needs to be cancelled. */
    public boolean blocks(Location at) {
        // Quick answer when nobody has spawning off, without reading the location.
        if (blockers.isEmpty()) return false;
        World world = at.getWorld();
        if (world == null) return false;

        UUID id = world.getUID();
        double reach = plugin.radius();
        double max = reach * reach;

        for (Spot spot : blockers.values()) {
            if (!spot.world().equals(id)) continue;
            // In server-wide mode, any blocker in the same world is enough and distance is
            // ignored.
            if (plugin.serverWide()) return true;

            double dx = spot.x() - at.getX();
            double dy = spot.y() - at.getY();
            double dz = spot.z() - at.getZ();
            // Compares squared distance with the squared radius: with radius 10, an offset of (6,
            // 0, 8) gives 100 <= 100, so the location is blocked. The test is a sphere, while the
            // sweep searches a cube.
            if (dx * dx + dy * dy + dz * dz <= max) return true;
        }
        return false;
    }

    public void forget(UUID id) {
        blockers.remove(id);
        hidden.remove(id);
    }

    /** For when a mob no longer exists, so its id does not hang around in every sweep. */
    public void forgetEntity(UUID mob) {
        if (hidden.isEmpty()) return;
        // A mob can be hidden from several players, so it is removed from every player's set.
        for (Set<UUID> mine : hidden.values()) mine.remove(mob);
    }

    public int hiddenCount(UUID id) {
        Set<UUID> mine = hidden.get(id);
        return mine == null ? 0 : mine.size();
    }

    public int blockerCount() {
        return blockers.size();
    }
}
