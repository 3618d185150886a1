/*
 * Keeps each player's on/off choice per switch in memory and persists those choices through
 * Storage under one namespace. set changes a value and marks the player dirty. save copies the
 * dirty players, or every player, into plain string maps on the calling thread, then writes that
 * copy either at once or on one background thread. A failed write sets a flag that turns the next
 * save into a full one. load replaces memory with what storage holds; shutdown lets queued writes
 * drain, then saves everything on the calling thread and closes storage.
 */
package net.beltaza.mobtoggle;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

import net.beltaza.mobtoggle.lib.storage.Storage;

import org.bukkit.plugin.Plugin;

/**
 * Which switches are off - written down off the main thread.
 */
public final class MobToggleStore {

    /**
     * Namespace passed to every storage read, write and delete, so all players live under one
     * group of keys.
     */
    private static final String NS = "switches";

    private final Plugin plugin;
    private final Storage storage;

    /**
     * The inner maps are concurrent as well, because save iterates them while set may still be
     * adding values.
     */
    private final Map<UUID, Map<String, Boolean>> byPlayer = new ConcurrentHashMap<>();
    /**
     * Players changed since the last snapshot; save(false, ...) writes only these.
     */
    private final Set<UUID> dirty = ConcurrentHashMap.newKeySet();
    /**
     * A single thread runs queued writes one after another, in the order save submitted them, so a
     * newer snapshot is never overtaken by an older one.
     */
    private final ExecutorService writer =
            Executors.newSingleThreadExecutor(r -> new Thread(r, "SKMobToggle-Save"));
    /** A write that could not finish is owed again, even by a save that thought there was nothing to do. */
    private volatile boolean writeFailed;

    public MobToggleStore(Plugin plugin, Storage storage) {
        this.plugin = plugin;
        this.storage = storage;
    }

    public int size() {
        return byPlayer.size();
    }

    /** The player's own decision, or {@code fallback} when they never made one. */
    public boolean state(UUID id, String key, boolean fallback) {
        // Both a player with no map and a missing key give the fallback: state(id, "visible",
        // true) for a new player returns true.
        Map<String, Boolean> mine = byPlayer.get(id);
        if (mine == null) return fallback;
        Boolean value = mine.get(key);
        return value == null ? fallback : value;
    }

    public void set(UUID id, String key, boolean on) {
        // computeIfAbsent creates the player's map at most once even under concurrent calls;
        // marking dirty after the put lets the next save see the value.
        byPlayer.computeIfAbsent(id, ignored -> new ConcurrentHashMap<>()).put(key, on);
        dirty.add(id);
    }

    public void load() {
        // Clearing dirty too stops ids changed before the reload from being written again from
        // freshly loaded data.
        byPlayer.clear();
        dirty.clear();
        int broken = 0;

        for (Map.Entry<String, Map<String, String>> entry : storage.readAll(NS).entrySet()) {
            UUID id;
            try {
                // A key that is not a UUID is counted and skipped; load never deletes anything
                // from storage.
                id = UUID.fromString(entry.getKey());
            } catch (IllegalArgumentException notAnId) {
                // Not ours to read - and not ours to delete.
                broken++;
                continue;
            }
            Map<String, Boolean> mine = new ConcurrentHashMap<>();
            for (Map.Entry<String, String> s : entry.getValue().entrySet()) {
                // Boolean.parseBoolean yields true only for "true" in any case; every other stored
                // text reads as false.
                mine.put(s.getKey(), Boolean.parseBoolean(s.getValue()));
            }
            // Players whose stored map is empty are not kept, so size() counts only players with
            // at least one stored switch.
            if (!mine.isEmpty()) byPlayer.put(id, mine);
        }

        plugin.getLogger().info("Loaded switches for " + byPlayer.size() + " players"
                + (broken > 0 ? " (" + broken + " unreadable entries skipped)" : "") + ".");
    }

    /**
     * @param all every player
     * @param now true to finish on this thread, as during shutdown
     */
    public void save(boolean all, boolean now) {
        // A write that failed is owed again.
        if (writeFailed) all = true;
        // An incremental save with no changes and no failed write owed does nothing and queues
        // nothing.
        if (!all && dirty.isEmpty()) return;

        Map<String, Map<String, String>> snapshot = new LinkedHashMap<>();
        List<String> removed = new ArrayList<>();

        // The copy is built here, on the calling thread, so the write step only ever reads its own
        // maps and never the live ones.
        for (Map.Entry<UUID, Map<String, Boolean>> entry : byPlayer.entrySet()) {
            // The mark comes off before the copy, so a set that lands after it marks the player
            // again for the next save.
            if (!dirty.remove(entry.getKey()) && !all) continue;
            String id = entry.getKey().toString();
            // A player whose map is empty is deleted from storage instead of written as an empty
            // entry.
            if (entry.getValue().isEmpty()) {
                removed.add(id);
                continue;
            }
            Map<String, String> mine = new LinkedHashMap<>();
            entry.getValue().forEach((key, on) -> mine.put(key, String.valueOf(on)));
            snapshot.put(id, mine);
        }
        // A write that later fails is made up for through writeFailed, not through dirty.

        Runnable write = () -> write(snapshot, removed);
        // With now set, the write runs on the caller's thread and has finished when save returns.
        if (now) write.run();
        else writer.execute(write);
    }

    private void write(Map<String, Map<String, String>> snapshot, List<String> removed) {
        try {
            // Writes first, then deletes, then one flush; an exception at any step skips the rest
            // and the reset of writeFailed.
            snapshot.forEach((id, values) -> storage.write(NS, id, values));
            removed.forEach(id -> storage.delete(NS, id));
            storage.flush();
            // Only now: a failure anywhere above leaves this set, so the next save writes every player again.
            writeFailed = false;
        } catch (RuntimeException broken) {
            // The next save call becomes a full save because of this flag.
            writeFailed = true;
            plugin.getLogger().log(Level.SEVERE, "Could not save the mob switches - will retry on the next save", broken);
        }
    }

    public void shutdown() {
        // No new writes are accepted after this, but writes already queued still run.
        writer.shutdown();
        try {
            // Let queued writes finish before the full save and the close.
            if (!writer.awaitTermination(10, TimeUnit.SECONDS)) {
                // After the 10 second wait the full save and the close go ahead anyway, even if a
                // queued write is still running.
                plugin.getLogger().warning("Saving the mob switches did not finish within 10s.");
            }
        } catch (InterruptedException interrupted) {
            // Restores the interrupt flag so the caller can still see it.
            Thread.currentThread().interrupt();
        }
        // The full save runs on this thread after the queued ones, so no older snapshot can
        // overwrite it.
        save(true, true);
        storage.close();
    }
}
