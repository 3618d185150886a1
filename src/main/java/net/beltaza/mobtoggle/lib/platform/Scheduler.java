/*
 * Runs timers and per-entity work on Paper, Spigot and Folia alike. Folia is detected once, by its
 * regionised server class. There, timers run on the global region scheduler and entity work on the
 * entity's own scheduler, because Folia has no single main thread. Elsewhere both go through the
 * Bukkit scheduler on the main thread. Task hides which of the two handles came back.
 */
package net.beltaza.mobtoggle.lib.platform;

import io.papermc.paper.threadedregions.scheduler.ScheduledTask;

import org.bukkit.Bukkit;
import org.bukkit.entity.Entity;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitTask;

/**
 * One scheduling API for both server kinds.
 */
public final class Scheduler {

    /** Checked once: the class exists only on Folia. */
    private static final boolean FOLIA = klasseDa("io.papermc.paper.threadedregions.RegionizedServer");

    private Scheduler() {}

    /** A scheduled task that can be stopped. */
    public interface Task {
        void cancel();
    }

    public static boolean folia() {
        return FOLIA;
    }

    /** Runs {@code task} after {@code delay} ticks, then every {@code period} ticks. */
    public static Task timer(Plugin plugin, Runnable task, long delay, long period) {
        if (FOLIA) {
            // Folia refuses a first delay below one tick.
            ScheduledTask handle = Bukkit.getGlobalRegionScheduler()
                    .runAtFixedRate(plugin, ignored -> task.run(), Math.max(1L, delay), Math.max(1L, period));
            return handle::cancel;
        }
        BukkitTask handle = Bukkit.getScheduler().runTaskTimer(plugin, task, delay, period);
        return handle::cancel;
    }

    /** Runs {@code task} on the thread that owns the entity. */
    public static void atEntity(Plugin plugin, Entity entity, Runnable task) {
        if (FOLIA) {
            // Nothing to do when the entity is gone before the task runs.
            entity.getScheduler().run(plugin, ignored -> task.run(), null);
            return;
        }
        Bukkit.getScheduler().runTask(plugin, task);
    }

    private static boolean klasseDa(String name) {
        try {
            Class.forName(name);
            return true;
        } catch (ClassNotFoundException missing) {
            return false;
        }
    }
}
