/*
 * Saving the players' choices: the periodic save, a failed write owed again in full, and the
 * save on stop that a new start reads back, and not overwritten by an older queued write.
 */
package net.beltaza.mobtoggle;

import static net.beltaza.mobtoggle.Harness.assertHas;

import java.io.File;
import java.nio.file.Files;
import java.util.UUID;
import java.util.concurrent.Callable;

import net.beltaza.mobtoggle.lib.storage.Storage;
import net.beltaza.mobtoggle.lib.storage.StorageFactory;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SaveTest {

    /** The periodic save writes on its own thread. */
    static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 100 && !done.call(); i++) Thread.sleep(50);
        if (!done.call()) throw new AssertionError("timed out");
    }

    @Test
    void choicesAreSavedPeriodicallyAndSurviveARestart(@TempDir File dir) throws Exception {
        Harness h = new Harness(dir);
        h.write("lang/EN/settings.yml", "data:\n  save-interval-seconds: 1\n");
        h.start(true).run("join Alex 0 64 0", "as Alex mobtoggle visible", "tick 20");
        waitFor(() -> h.read("data.yml").contains("visible: 'false'"));

        File data = new File(h.data, "data.yml");
        Files.delete(data.toPath());
        data.mkdir();
        h.run("as Alex mobtoggle visible", "tick 20");
        waitFor(() -> h.log().contains("Could not save the mob switches"));
        // Nothing changed since the failed write, yet the next save writes it.
        Files.delete(data.toPath());
        h.run("tick 20");
        waitFor(() -> h.read("data.yml").contains("visible: 'true'"));

        h.run("as Alex mobtoggle visible");
        h.stop();
        assertHas(h.start(true).run("join Alex 0 64 0", "as Alex mobtoggle status"), "Visible mobs: off");
        h.stop();
    }

    @Test
    void anOlderQueuedWriteDoesNotOverwriteTheSaveOnStop(@TempDir File dir) throws Exception {
        Harness h = new Harness(dir).start(true);
        Plugin plugin = Bukkit.getPluginManager().getPlugin("SKMobToggle");
        YamlConfiguration section = new YamlConfiguration();
        section.set("file", "queued.yml");
        Storage storage = StorageFactory.baue(plugin, section);
        MobToggleStore store = new MobToggleStore(plugin, storage);
        UUID alex = UUID.randomUUID();
        Thread stop = new Thread(store::shutdown);
        // Holding the storage's lock keeps the queued write waiting until the stop is under way.
        synchronized (storage) {
            store.set(alex, "visible", false);
            store.save(false, false);
            store.set(alex, "visible", true);
            waitFor(() -> Thread.getAllStackTraces().keySet().stream()
                    .anyMatch(t -> t.getName().equals("SKMobToggle-Save") && t.getState() == Thread.State.BLOCKED));
            stop.start();
            waitFor(() -> stop.getState() == Thread.State.BLOCKED || stop.getState() == Thread.State.TIMED_WAITING);
        }
        stop.join();
        assertHas(h.read("queued.yml"), "visible: 'true'");
        h.stop();
    }
}
