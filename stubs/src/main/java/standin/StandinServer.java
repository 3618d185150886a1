/*
 * The stand-in server: runs plug-ins built against the Paper API, driven by console lines (see
 * line()). One world; players, mobs and the console are proxies over the API interfaces; tasks
 * run on `tick`. No network, nothing saved, not Folia.
 */
package standin;

import static java.nio.charset.StandardCharsets.UTF_8;

import java.io.*;
import java.lang.reflect.*;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.*;
import java.util.logging.*;

import io.papermc.paper.threadedregions.scheduler.GlobalRegionScheduler;
import me.clip.placeholderapi.PlaceholderAPI;
import me.clip.placeholderapi.expansion.PlaceholderExpansion;
import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.BaseComponent;
import org.bukkit.*;
import org.bukkit.command.*;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.*;
import org.bukkit.event.*;
import org.bukkit.event.entity.*;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.*;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.*;
import org.bukkit.plugin.java.*;
import org.bukkit.scheduler.*;

public final class StandinServer implements Server, PluginManager, BukkitScheduler {
    private static final UUID WORLD_ID = UUID.nameUUIDFromBytes("world".getBytes(UTF_8));
    private final World world = new World() {
        public UUID getUID() { return WORLD_ID; }
        public String getName() { return "world"; }
    };
    private final File runDir;
    private final PrintStream out;
    private final Map<String, JavaPlugin> plugins = new LinkedHashMap<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final List<Hook> hooks = new ArrayList<>();
    private final List<Task> tasks = new ArrayList<>();
    private final Map<String, Thing> players = new LinkedHashMap<>();
    private final Map<Integer, Thing> mobs = new TreeMap<>();
    private final Set<String> ops = new HashSet<>();
    private final Thing console = new Thing(null, "CONSOLE", null);
    private long now;
    private int spawned;

    public StandinServer(File runDir, boolean placeholderApi, PrintStream out) {
        this.runDir = runDir;
        this.out = out;
        Bukkit.setServer(this);
        if (placeholderApi) {
            start(Papi.class, new PluginDescriptionFile("PlaceholderAPI", "1.0.0", Papi.class.getName()), null);
        }
    }

    public static void main(String[] args) throws IOException {
        List<String> rest = new ArrayList<>(List.of(args));
        boolean papi = !rest.remove("--no-papi");
        StandinServer server = new StandinServer(new File(rest.isEmpty() ? "run" : rest.get(0)), papi, System.out);
        server.loadPlugins();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, UTF_8));
        for (String line; (line = in.readLine()) != null && !line.strip().equals("stop"); ) {
            server.line(line);
        }
        server.stop();
        System.exit(0);
    }

    public void loadPlugins() {
        File[] jars = new File(runDir, "plugins").listFiles((dir, name) -> name.endsWith(".jar"));
        if (jars == null) return;
        // Plug-ins start in file-name order, and each is enabled right after it loads; Paper
        // orders them by their declared dependencies and loads every plug-in before enabling any.
        Arrays.sort(jars);
        for (File jar : jars) {
            try {
                URLClassLoader loader = new URLClassLoader(new URL[] {jar.toURI().toURL()}, getClass().getClassLoader());
                load(loader, loader.findResource("plugin.yml"));
            } catch (Exception e) {
                fail("Could not load " + jar, e);
            }
        }
    }

    public Plugin loadFromClasspath() {
        ClassLoader loader = getClass().getClassLoader();
        try {
            return load(loader, loader.getResource("plugin.yml"));
        } catch (Exception e) {
            throw new IllegalStateException("No plug-in on the classpath", e);
        }
    }

    private Plugin load(ClassLoader loader, URL pluginYml) throws Exception {
        YamlConfiguration yml = new YamlConfiguration();
        try (Reader reader = new InputStreamReader(pluginYml.openStream(), UTF_8)) {
            yml.load(reader);
        }
        // A plugin.yml without name, version or main goes on with null values here, whereas Paper
        // refuses to load it.
        PluginDescriptionFile description =
                new PluginDescriptionFile(yml.getString("name"), yml.getString("version"), yml.getString("main"));
        Class<?> main = Class.forName(description.getMain(), true, loader);
        return start(main, description, yml.getConfigurationSection("commands"));
    }

    private JavaPlugin start(Class<?> main, PluginDescriptionFile description, ConfigurationSection commandList) {
        String name = description.getName();
        JavaPlugin plugin = StandinLoader.create(main, this, description, new File(runDir, "plugins/" + name), logger(name));
        plugins.put(name, plugin);
        // Only command names are read, not aliases or permissions. A later plug-in's command of
        // the same name replaces the earlier one, whereas Paper keeps both by prefixing the
        // plug-in name.
        for (String command : commandList == null ? Set.<String>of() : commandList.getKeys(false)) {
            commands.put(command.toLowerCase(Locale.ROOT), new PluginCommand(command, plugin));
        }
        out.println("Enabling " + name + " v" + description.getVersion());
        StandinLoader.setEnabled(plugin, true);
        try {
            plugin.onEnable();
        } catch (Throwable e) {
            fail("Error occurred while enabling " + name, e);
            disablePlugin(plugin);
        }
        return plugin;
    }

    private Logger logger(String name) {
        return new Logger(name, null) {
            public void log(LogRecord record) {
                out.println("[" + record.getLevel() + "] [" + name + "] " + new SimpleFormatter().formatMessage(record));
                if (record.getThrown() != null) record.getThrown().printStackTrace(out);
            }
        };
    }

    private void fail(String what, Throwable e) {
        out.println("[SEVERE] " + what);
        e.printStackTrace(out);
    }

    public void stop() {
        List<JavaPlugin> all = new ArrayList<>(plugins.values());
        Collections.reverse(all);
        all.forEach(this::disablePlugin);
    }

    /** Runs one console line; a line it cannot parse prints "?? LINE". */
    public void line(String line) {
        String[] w = line.strip().split(" +");
        try {
            switch (w[0]) {
                case "" -> { }
                case "join" -> {
                    // Joining fires no PlayerJoinEvent, unlike on Paper.
                    players.put(w[1], new Thing(EntityType.PLAYER, w[1], w.length > 2 ? at(w, 2) : new Location(world, 0, 64, 0)));
                    out.println(w[1] + " joined");
                }
                case "op" -> {
                    ops.add(w[1]);
                    out.println(w[1] + " is op");
                }
                case "as", "tab" -> command(w[1].equals("CONSOLE") ? console : player(w[1]), rest(line), w[0].equals("tab"));
                case "inv" -> inv(player(w[1]));
                case "click" -> callEvent(new InventoryClickEvent(player(w[1]).view(), Integer.parseInt(w[2])));
                case "spawn" -> spawn(w);
                case "kill" -> {
                    Thing mob = Objects.requireNonNull(mobs.get(Integer.parseInt(w[1])));
                    if (mob.self instanceof LivingEntity living) callEvent(new EntityDeathEvent(living, List.of()));
                    mobs.remove(mob.no);
                    out.println("killed #" + mob.no);
                }
                case "look" -> {
                    Thing player = player(w[1]);
                    for (Thing mob : mobs.values()) {
                        if (!near(player, mob, 128, 128, 128)) continue;
                        out.println("#" + mob.no + " " + mob.type + (player.hidden.contains(mob.self) ? " hidden" : " seen"));
                    }
                }
                case "move" -> {
                    // This move fires no PlayerMoveEvent, unlike a player's movement on Paper.
                    player(w[1]).loc = at(w, 2);
                    out.println(w[1] + " moved");
                }
                case "tick" -> tick(w.length > 1 ? Integer.parseInt(w[1]) : 1);
                case "papi" -> out.println(PlaceholderAPI.setPlaceholders((Player) player(w[1]).self, rest(line)));
                case "quit" -> {
                    Thing player = player(w[1]);
                    callEvent(new PlayerQuitEvent((Player) player.self, null));
                    player.online = false;
                    players.remove(w[1]);
                    out.println(w[1] + " left");
                }
                case "stop" -> stop();
                default -> command(console, line.strip(), false);
            }
        } catch (RuntimeException malformed) {
            out.println("?? " + line);
        }
    }

    private static String rest(String line) { return line.stripLeading().split(" +", 3)[2]; }

    private Location at(String[] w, int i) {
        return new Location(world, Double.parseDouble(w[i]), Double.parseDouble(w[i + 1]), Double.parseDouble(w[i + 2]));
    }

    private Thing player(String name) { return Objects.requireNonNull(players.get(name)); }

    /** A trailing space in a line to complete is a last, empty argument. */
    private void command(Thing sender, String text, boolean tab) {
        text = text.startsWith("/") ? text.substring(1) : text;
        String[] words = (tab ? text : text.strip()).split(" ", -1);
        PluginCommand command = commands.get(words[0].toLowerCase(Locale.ROOT));
        if (command == null) {
            out.println("Unknown command: " + words[0]);
            return;
        }
        String[] args = Arrays.copyOfRange(words, 1, words.length);
        CommandSender who = (CommandSender) sender.self;
        try {
            if (tab) out.println("completions: " + command.tabComplete(who, words[0], args));
            else command.execute(who, words[0], args);
        } catch (Throwable e) {
            fail("Unhandled exception in command " + words[0], e);
        }
    }

    private void inv(Thing player) {
        if (player.open == null) {
            out.println(player.name + " has no inventory open");
            return;
        }
        out.println("title: " + player.open.getTitle());
        Inventory top = player.open.getTopInventory();
        for (int i = 0; i < top.getSize(); i++) {
            ItemStack item = top.getItem(i);
            if (item == null || item.getType().isAir()) continue;
            ItemMeta meta = item.getItemMeta();
            StringBuilder line = new StringBuilder("slot " + i + ": " + item.getType());
            if (meta.hasDisplayName()) line.append(" \"").append(meta.getDisplayName()).append('"');
            if (meta.hasLore()) meta.getLore().forEach(lore -> line.append(" | ").append(lore));
            out.println(line);
        }
    }

    private void spawn(String[] w) {
        EntityType type = EntityType.valueOf(w[1].toUpperCase(Locale.ROOT));
        Thing mob = new Thing(type, type.name(), at(w, 2));
        if (mob.self instanceof LivingEntity living) {
            CreatureSpawnEvent event = new CreatureSpawnEvent(living, CreatureSpawnEvent.SpawnReason.valueOf(
                    w.length > 5 ? w[5].toUpperCase(Locale.ROOT) : "NATURAL"));
            callEvent(event);
            if (event.isCancelled()) {
                out.println("spawn of " + type + " cancelled");
                return;
            }
        }
        mob.no = ++spawned;
        mobs.put(mob.no, mob);
        out.println("spawned " + type + " #" + mob.no);
    }

    private static boolean near(Thing a, Thing b, double x, double y, double z) {
        Location p = a.loc;
        Location q = b.loc;
        return p.getWorld() == q.getWorld() && Math.abs(p.getX() - q.getX()) <= x
                && Math.abs(p.getY() - q.getY()) <= y && Math.abs(p.getZ() - q.getZ()) <= z;
    }

    private void tick(int count) {
        for (int i = 0; i < count; i++) {
            now++;
            for (Task task : List.copyOf(tasks)) {
                if (task.cancelled || task.next != now) continue;
                task.next += task.period;
                task.cancelled = task.period == 0;
                try {
                    task.run.run();
                } catch (Throwable e) {
                    fail("A task of " + task.plugin.getName() + " failed", e);
                }
            }
            tasks.removeIf(task -> task.cancelled);
        }
    }

    public PluginManager getPluginManager() { return this; }

    public Collection<? extends Player> getOnlinePlayers() {
        return players.values().stream().map(player -> (Player) player.self).toList();
    }

    public BukkitScheduler getScheduler() { return this; }

    /**
     * Any size is accepted here, whereas Paper throws unless the size is a multiple of 9 between 9
     * and 54.
     */
    public Inventory createInventory(InventoryHolder owner, int size, String title) {
        return new Inv(owner, size, title);
    }

    public GlobalRegionScheduler getGlobalRegionScheduler() {
        // Paper serves this scheduler even when it is not Folia; here the call always throws.
        throw new UnsupportedOperationException("The stand-in server is not Folia");
    }

    public PluginCommand getPluginCommand(String name) { return commands.get(name.toLowerCase(Locale.ROOT)); }

    public void registerEvents(Listener listener, Plugin plugin) {
        // Only public methods are scanned, so a non-public handler is never registered; Bukkit
        // also takes the listener class's own declared methods of any access.
        for (Method method : listener.getClass().getMethods()) {
            EventHandler info = method.getAnnotation(EventHandler.class);
            if (info == null || method.getParameterCount() != 1
                    || !Event.class.isAssignableFrom(method.getParameterTypes()[0])) continue;
            method.setAccessible(true);
            hooks.add(new Hook(plugin, listener, method, info));
        }
    }

    public Plugin getPlugin(String name) { return plugins.get(name); }
    public Plugin[] getPlugins() { return plugins.values().toArray(new Plugin[0]); }

    public void disablePlugin(Plugin plugin) {
        if (!plugin.isEnabled()) return;
        out.println("Disabling " + plugin.getName() + " v" + plugin.getDescription().getVersion());
        StandinLoader.setEnabled((JavaPlugin) plugin, false);
        try {
            ((JavaPlugin) plugin).onDisable();
        } catch (Throwable e) {
            fail("Error occurred while disabling " + plugin.getName(), e);
        }
        hooks.removeIf(hook -> hook.plugin == plugin);
        tasks.forEach(task -> task.cancelled |= task.plugin == plugin);
    }

    public void callEvent(Event event) {
        for (EventPriority priority : EventPriority.values()) {
            for (Hook hook : List.copyOf(hooks)) {
                if (hook.info.priority() != priority || !hook.method.getParameterTypes()[0].isInstance(event)
                        || hook.info.ignoreCancelled() && event instanceof Cancellable c && c.isCancelled()) continue;
                try {
                    hook.method.invoke(hook.listener, event);
                } catch (ReflectiveOperationException e) {
                    fail("Could not pass " + event.getClass().getSimpleName() + " to " + hook.plugin.getName(), e.getCause());
                }
            }
        }
    }

    public BukkitTask runTask(Plugin plugin, Runnable run) { return schedule(new Task(plugin, run, 0), 1); }

    public BukkitTask runTaskTimer(Plugin plugin, Runnable run, long delay, long period) {
        // A period below one becomes one, so the task repeats every tick; Bukkit runs a task with
        // a negative period only once.
        return schedule(new Task(plugin, run, Math.max(1, period)), Math.max(1, delay));
    }

    private Task schedule(Task task, long delay) {
        task.next = now + delay;
        tasks.add(task);
        return task;
    }

    /** The stand-in PlaceholderAPI plug-in: expansions by lower-case identifier. */
    public static final class Papi extends JavaPlugin {
        public final Map<String, PlaceholderExpansion> expansions = new HashMap<>();
    }

    private record Hook(Plugin plugin, Listener listener, Method method, EventHandler info) {}

    private static final class Task implements BukkitTask {
        final Plugin plugin;
        final Runnable run;
        final long period;
        long next;
        boolean cancelled;

        Task(Plugin plugin, Runnable run, long period) {
            this.plugin = plugin;
            this.run = run;
            this.period = period;
        }

        public void cancel() { cancelled = true; }
    }

    private record Inv(InventoryHolder getHolder, ItemStack[] items, String title) implements Inventory {
        Inv(InventoryHolder holder, int size, String title) {
            this(holder, new ItemStack[size], title);
        }

        public int getSize() { return items.length; }
        public ItemStack getItem(int index) { return items[index]; }
        public void setItem(int index, ItemStack item) { items[index] = item; }
        public void clear() { Arrays.fill(items, null); }
    }

    /** A player, a mob or the console, behind a proxy over the API interfaces. */
    private final class Thing implements InvocationHandler {
        final EntityType type;
        final String name;
        final UUID id;
        final Object self;
        final Set<Object> hidden = new HashSet<>();
        /**
         * This is a plain 36-slot inventory, whereas a Paper player inventory reports 41 slots,
         * counting armour and the off hand.
         */
        final Inv own = new Inv(null, 36, "Inventory");
        Location loc;
        boolean online = true;
        int no;
        InventoryView open;

        Thing(EntityType type, String name, Location loc) {
            this.type = type;
            this.name = name;
            this.loc = loc;
            id = type == EntityType.PLAYER ? UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(UTF_8)) : UUID.randomUUID();
            Class<?>[] kinds = type == null ? new Class<?>[] {CommandSender.class} : type.standinKinds();
            self = Proxy.newProxyInstance(StandinServer.class.getClassLoader(), kinds, this);
        }

        public Object invoke(Object proxy, Method method, Object[] a) {
            return switch (method.getName()) {
                case "getUniqueId" -> id;
                case "getType" -> type;
                case "getName" -> name;
                case "getLocation" -> loc;
                case "getNearbyEntities" -> nearby((double) a[0], (double) a[1], (double) a[2]);
                case "isOnline" -> online;
                // The console and ops get every node and other players get none, so permissions
                // that Bukkit grants all players by default are denied to non-ops here.
                case "hasPermission" -> type == null || ops.contains(name);
                case "canSee" -> !hidden.contains(a[0]);
                case "openInventory" -> open = view((Inventory) a[0]);
                case "getOpenInventory" -> view();
                case "spigot" -> new Player.Spigot() {
                    public void sendMessage(ChatMessageType position, BaseComponent... components) {
                        String to = position == ChatMessageType.ACTION_BAR ? "[action bar to " : "[to ";
                        out.println(to + name + "] " + BaseComponent.toLegacyText(components));
                    }
                };
                case "equals" -> proxy == a[0];
                case "hashCode" -> System.identityHashCode(proxy);
                case "toString" -> type + " " + name;
                default -> act(method.getName(), a);
            };
        }

        private Object act(String method, Object[] a) {
            switch (method) {
                case "sendMessage" -> out.println("[to " + name + "] " + a[0]);
                case "playSound" -> out.println("[sound to " + name + "] " + a[1]);
                case "hideEntity" -> hidden.add(a[1]);
                // One plug-in's showEntity undoes every plug-in's hide here, whereas Bukkit keeps
                // the entity hidden until each plug-in that hid it shows it again.
                case "showEntity" -> hidden.remove(a[1]);
                case "closeInventory" -> open = null;
                // Every API method not handled above throws here, even ones that a real server
                // would simply answer.
                default -> throw new UnsupportedOperationException(method + " is not in the stand-in server");
            }
            return null;
        }

        private List<Entity> nearby(double x, double y, double z) {
            List<Entity> found = new ArrayList<>();
            for (Thing other : mobs.values()) {
                if (near(this, other, x, y, z)) found.add((Entity) other.self);
            }
            for (Thing other : players.values()) {
                if (other != this && near(this, other, x, y, z)) found.add((Entity) other.self);
            }
            return found;
        }

        /**
         * With nothing open, each call builds a new empty 5-slot crafting view, so items put in it
         * are lost; a Bukkit player keeps one crafting inventory.
         */
        InventoryView view() { return open != null ? open : view(new Inv(null, 5, "Crafting")); }

        private InventoryView view(Inventory top) {
            HumanEntity who = (HumanEntity) self;
            return new InventoryView() {
                public Inventory getTopInventory() { return top; }
                public Inventory getBottomInventory() { return own; }
                public HumanEntity getPlayer() { return who; }
                public String getTitle() { return top instanceof Inv inv ? inv.title : ""; }
            };
        }
    }
}
