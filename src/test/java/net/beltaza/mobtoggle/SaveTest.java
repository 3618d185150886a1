/*
 * Saving the players' choices: the periodic save, a failed write owed again in full, and the
 * save on stop that a new start reads back.
 */
package net.beltaza.mobtoggle;

import static net.beltaza.mobtoggle.Harness.assertHas;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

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
}
