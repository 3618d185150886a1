/*
 * mobs.yml's rules: unknown names are logged and skipped, visible-groups falls back group by
 * group, and visible-items makes dropped items hideable.
 */
package net.beltaza.mobtoggle;

import static net.beltaza.mobtoggle.Harness.assertHas;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MobRulesTest {

    @Test
    void rulesSkipUnknownNamesAndFallBackPerGroup(@TempDir File dir) throws Exception {
        Harness h = new Harness(dir);
        // visible-groups names only hostile, so animals has to fall back to its value under
        // groups. The exempt list and spawn-reasons each get one name that Bukkit does not know.
        h.write("mobs.yml", "groups:\n  hostile: true\n  animals: true\nvisible-groups:\n  hostile: false\n"
                + "visible-items: true\nexempt: [NOT_A_MOB]\nspawn-reasons: [NATURAL, NOT_A_REASON]\n");
        h.start(true);
        // Both unknown names are expected to be logged and dropped, so of the two spawn reasons
        // only NATURAL is counted.
        assertHas(h.log(), "`NOT_A_MOB` under exempt: is not an entity type",
                "`NOT_A_REASON` under spawn-reasons: is not a spawn reason", "2 mob group(s), 1 spawn reason(s)");

        String out = h.run("join Alex 0 64 0", "as Alex mobtoggle visible",
                "spawn ZOMBIE 5 64 0", "spawn COW 5 64 0", "spawn DROPPED_ITEM 5 64 0", "tick", "look Alex");
        // The zombie is seen because visible-groups sets hostile to false. The cow is hidden by
        // the fall-back to groups, where animals is true, and the dropped item is hidden through
        // visible-items.
        assertHas(out, "#1 ZOMBIE seen", "#2 COW hidden", "#3 DROPPED_ITEM hidden");
        h.stop();
    }
}
