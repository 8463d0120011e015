// Stand-in for a Paper server, which no registry here serves: it loads a plug-in jar as a server does,
// keeps the online players, ticks the scheduler and dispatches and completes commands. Its main reads
// console lines; typed commands and scheduled tasks run on one server thread.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;
import org.yaml.snakeyaml.Yaml;

public class StandInServer {
    static final int MAX_PLAYERS = 20;
    final List<Player> players = new ArrayList<>();
    public final CommandSender console = new CommandSender("Console", true);
    private final List<BukkitRunnable> tasks = new ArrayList<>();
    private long currentTick;
    private JavaPlugin plugin;

    /** Online players by name; a name ending in ":op" is an operator. */
    public StandInServer(String... playerNames) {
        for (String name : playerNames) players.add(new Player(name.replaceFirst(":op$", ""), name.endsWith(":op")));
        Bukkit.setServer(this);
    }

    /** Loads the main class that the jar's (or folder's) plugin.yml names, with the data folder folder/name. */
    public JavaPlugin load(File jar, File folder) throws Exception {
        URLClassLoader loader = new URLClassLoader(new URL[] {jar.toURI().toURL()}, getClass().getClassLoader());
        Map<String, Object> description;
        try (InputStream in = loader.findResource("plugin.yml").openStream()) {
            description = new Yaml().load(in);
        }
        plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getDeclaredConstructor().newInstance();
        plugin.init(description, new File(folder, (String) description.get("name")));
        plugin.onEnable();
        return plugin;
    }

    /** Arguments: the plug-in jar, then the online players' names (NAME:op for an operator). */
    public static void main(String[] args) throws Exception {
        System.setOut(new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8));
        StandInServer server = new StandInServer(Arrays.copyOfRange(args, 1, args.length));
        File jar = new File(args[0]).getAbsoluteFile();
        ScheduledExecutorService thread = Executors.newSingleThreadScheduledExecutor();
        thread.submit(() -> server.load(jar, jar.getParentFile())).get();
        thread.scheduleAtFixedRate(server::tick, 50, 50, TimeUnit.MILLISECONDS);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null && !line.trim().equals("stop"); ) {
            String typed = line;
            try {
                thread.submit(() -> server.console(typed)).get();
            } catch (ExecutionException e) {
                e.getCause().printStackTrace();
            }
        }
        thread.submit(server::disable).get();
        System.exit(0);
    }

    /** A console line: "[tab ][as NAME ][/]stos ...", run or completed as the console or that player. */
    void console(String line) {
        boolean tab = line.startsWith("tab ");
        if (tab) line = line.substring(4);
        CommandSender sender = console;
        if (line.startsWith("as ")) {
            String[] words = line.split(" ", 3);
            sender = Bukkit.getPlayer(words[1]);
            line = words.length > 2 ? words[2] : "";
            if (sender == null) {
                System.out.println("No online player " + words[1]);
                return;
            }
        }
        if (line.startsWith("/")) line = line.substring(1);
        if (plugin.getCommand(line.split(" ")[0]) == null) System.out.println("Unknown command: " + line);
        else if (tab) System.out.println("Completions: " + complete(sender, line));
        else dispatch(sender, line);
    }

    public void disable() {
        plugin.onDisable();
    }

    /** Runs a line of a command that the plug-in declares, such as "stos title @a Hi", as the sender. */
    public void dispatch(CommandSender sender, String line) {
        String[] words = line.trim().split(" ");
        plugin.getCommand(words[0]).execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    /** The completions for the last word of a declared command's line; a trailing space asks for the next word. */
    public List<String> complete(CommandSender sender, String line) {
        String[] words = line.split(" ", -1);
        if (words.length == 1) return List.of();
        return plugin.getCommand(words[0]).tabComplete(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    public long getCurrentTick() {
        return currentTick;
    }

    public void schedule(BukkitRunnable task) {
        tasks.add(task);
    }

    /** One tick of the 20 a second: runs the tasks whose tick has come. */
    public void tick() {
        currentTick++;
        for (BukkitRunnable task : new ArrayList<>(tasks)) {
            try {
                task.tick(currentTick);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
        tasks.removeIf(BukkitRunnable::isCancelled);
    }
}
