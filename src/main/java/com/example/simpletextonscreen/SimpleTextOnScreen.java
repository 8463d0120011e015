/*
 * Adds an /stos command that shows text to selected players as a title, subtitle, action bar or
 * boss bar, either once, as a per-second countdown, or repeated at an interval. onCommand checks
 * the permission and hands off to one handler per subcommand; each handler resolves targets
 * through parsePlayers, fills per-player placeholders, translates & color codes and sends.
 * Countdown and repeat runs are scheduled Bukkit tasks stored under timer_<uuid> and repeat_<uuid>
 * keys in two maps that start, stop, list and the tasks themselves keep in step, so a player has
 * at most one of each kind. Boss bars are tracked per player UUID and removed by a delayed task,
 * by /stos bossbar remove, or on disable. Display timings come from config.yml and feedback text
 * from lang.yml, both loaded in onEnable.
 */
package com.example.simpletextonscreen;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Statistic;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SimpleTextOnScreen extends JavaPlugin implements TabCompleter {

    /**
     * Messages from lang.yml, read once in onEnable; getLang falls back to a visible notice for
     * keys that are absent.
     */
    private FileConfiguration langConfig;
    /**
     * Title timings in ticks (20 per second) passed to sendTitle; the defaults 10/70/20 give half
     * a second of fade in, 3.5 seconds on screen and one second of fade out.
     */
    private int titleFadeIn, titleStay, titleFadeOut;
    /**
     * Same timings for subtitle-only displays, read from the subtitle section of config.yml.
     */
    private int subtitleFadeIn, subtitleStay, subtitleFadeOut;
    /**
     * Running countdown and repeat tasks keyed by timer_<uuid> or repeat_<uuid>; starting a task
     * for an existing key cancels the old one first, so each player has at most one task of each
     * kind.
     */
    private final Map<String, BukkitTask> activeTasks = new HashMap<>();
    /**
     * Progress snapshots under the same keys as activeTasks, updated by the running tasks and read
     * only by /stos list; cancelTask and each task's end step remove both entries together.
     */
    private final Map<String, TaskInfo> taskInfoMap = new HashMap<>();
    /**
     * One boss bar per player UUID; showBossBar replaces an existing bar instead of stacking a
     * second one.
     */
    private final Map<UUID, BossBar> activeBossBars = new HashMap<>();

    // Класс для хранения информации о задачах (для /stos list)
    private static class TaskInfo {
        String type;           // "timer" или "repeat"
        long remainingTime;    // для таймера - оставшееся время, для повторения - оставшиеся повторения
        long interval;         // для повторения - интервал
        String message;
        String displayType;    // "actionbar", "title", "subtitle"
        /**
         * Remaining starts at the full amount, total seconds for a timer or total repetitions for
         * a repeat, and the running task overwrites it as it counts down.
         */
        TaskInfo(String type, long remaining, long interval, String message, String displayType) {
            this.type = type;
            this.remainingTime = remaining;
            this.interval = interval;
            this.message = message;
            this.displayType = displayType;
        }
    }

    @Override
    public void onEnable() {
        // Copies the bundled config.yml only when it is absent, so edits on disk are kept;
        // lang.yml gets the same treatment by hand below.
        saveDefaultConfig();
        File langFile = new File(getDataFolder(), "lang.yml");
        if (!langFile.exists()) {
            saveResource("lang.yml", false);
        }
        langConfig = YamlConfiguration.loadConfiguration(langFile);
        // Re-reads config.yml from disk so the values below reflect the file, with the literals
        // used only for missing keys.
        reloadConfig();
        FileConfiguration cfg = getConfig();
        titleFadeIn = cfg.getInt("title.fade-in", 10);
        titleStay = cfg.getInt("title.stay", 70);
        titleFadeOut = cfg.getInt("title.fade-out", 20);
        subtitleFadeIn = cfg.getInt("subtitle.fade-in", 10);
        subtitleStay = cfg.getInt("subtitle.stay", 70);
        subtitleFadeOut = cfg.getInt("subtitle.fade-out", 20);
        getLogger().info("SimpleTextOnScreen v1.0.5 включён! Поддерживаются встроенные плейсхолдеры.");
        // Throws at startup if the stos command is not declared in plugin.yml, instead of failing
        // later on first use.
        Objects.requireNonNull(getCommand("stos")).setExecutor(this);
        Objects.requireNonNull(getCommand("stos")).setTabCompleter(this);
    }

    @Override
    public void onDisable() {
        // Удаляем все активные боссбары
        for (BossBar bar : activeBossBars.values()) {
            // Detaching every viewer makes the bars vanish for players still online when the
            // plugin is disabled or reloaded.
            bar.removeAll();
        }
        activeBossBars.clear();
    }

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command cmd, @NotNull String label, String[] args) {
        // Permission is checked before anything else, so senders without stos.use get no hint
        // about the arguments.
        if (!sender.hasPermission("stos.use")) {
            sendMessage(sender, getLang("no-permission"));
            return true;
        }
        if (args.length == 0) {
            sendMessage(sender, getLang("invalid-args"));
            return true;
        }
        // Lowercasing makes subcommands case-insensitive, so TITLE and Title both reach
        // handleTitle; unknown words fall through to invalid-type.
        String subCmd = args[0].toLowerCase();
        switch (subCmd) {
            case "title":   return handleTitle(sender, args);
            case "subtitle":return handleSubtitle(sender, args);
            case "actionbar":return handleActionBar(sender, args);
            case "timer":   return handleTimer(sender, args);
            case "repeat":  return handleRepeat(sender, args);
            case "stop":    return handleStop(sender, args);
            case "list":    return handleList(sender, args);
            case "bossbar": return handleBossBar(sender, args);
            default:
                sendMessage(sender, getLang("invalid-type"));
                return true;
        }
    }

    // ---------------- ПЛЕЙСХОЛДЕРЫ (встроенные, Bukkit API) ----------------
    private String replacePlaceholders(Player player, String text) {
        // A null player or text is returned unchanged; otherwise each token is replaced for this
        // specific player, so in a multi-player send every target sees its own name, health and so
        // on.
        if (player == null || text == null) return text;
        String result = text;
        result = result.replace("%player_name%", player.getName());
        result = result.replace("%player_displayname%", player.getDisplayName());
        result = result.replace("%world%", player.getWorld().getName());
        // Formatted with one decimal in the default locale, so 19.5 health shows as 19.5 or 19,5
        // depending on the server locale.
        result = result.replace("%health%", String.format("%.1f", player.getHealth()));
        result = result.replace("%max_health%", String.valueOf(player.getMaxHealth()));
        result = result.replace("%food%", String.valueOf(player.getFoodLevel()));
        // getExp is progress toward the next level as a fraction from 0 to 1, not a point total;
        // %total_xp% covers the total.
        result = result.replace("%xp%", String.valueOf(player.getExp()));
        result = result.replace("%level%", String.valueOf(player.getLevel()));
        result = result.replace("%total_xp%", String.valueOf(player.getTotalExperience()));
        result = result.replace("%gamemode%", player.getGameMode().toString().toLowerCase());
        // These two values are server-wide and the same for every target.
        result = result.replace("%online%", String.valueOf(Bukkit.getOnlinePlayers().size()));
        result = result.replace("%max_players%", String.valueOf(Bukkit.getMaxPlayers()));
        // Пример статистики (можно расширять)
        result = result.replace("%statistic%", String.valueOf(player.getStatistic(Statistic.PLAYER_KILLS)));
        return result;
    }

    // ---------------- /stos bossbar ----------------
    private boolean handleBossBar(CommandSender sender, String[] args) {
        // Returning false for too few arguments lets Bukkit print the usage text from plugin.yml
        // in addition to the invalid-args message.
        if (args.length < 2) {
            sendMessage(sender, getLang("invalid-args"));
            return false;
        }
        // Two forms share this subcommand: bossbar remove <selector> clears bars, and anything
        // else is read as bossbar <selector> <message...> [seconds].
        if (args[1].equalsIgnoreCase("remove")) {
            if (args.length < 3) {
                sendMessage(sender, getLang("invalid-args"));
                return false;
            }
            String selector = args[2];
            List<Player> players = parsePlayers(sender, selector);
            if (players.isEmpty()) {
                sendMessage(sender, getLang("invalid-selector").replace("%target%", selector));
                return true;
            }
            int count = 0;
            for (Player p : players) {
                // Only players that actually had a bar are counted, so count can be lower than the
                // number of matched players.
                BossBar bar = activeBossBars.remove(p.getUniqueId());
                if (bar != null) {
                    bar.removeAll();
                    count++;
                }
            }
            sendMessage(sender, getLang("bossbar-removed").replace("%count%", String.valueOf(count)));
            return true;
        } else {
            if (args.length < 3) {
                sendMessage(sender, getLang("invalid-args"));
                return false;
            }
            String selector = args[1];
            List<Player> players = parsePlayers(sender, selector);
            if (players.isEmpty()) {
                sendMessage(sender, getLang("invalid-selector").replace("%target%", selector));
                return true;
            }
            String messageRaw = String.join(" ", Arrays.copyOfRange(args, 2, args.length));
            // If the last word parses as a whole number it becomes the duration and is dropped
            // from the text: 'Hello world 10' gives 10 seconds and 'Hello world', 'Hello world'
            // keeps every word with the 5 second default, and a bare '7' gives 7 seconds with an
            // empty message.
            long durationSeconds = 5;
            String[] parts = messageRaw.split(" ");
            if (parts.length > 0) {
                try {
                    durationSeconds = Long.parseLong(parts[parts.length - 1]);
                    messageRaw = String.join(" ", Arrays.copyOf(parts, parts.length - 1));
                } catch (NumberFormatException ignored) {}
            }
            // A trailing zero or negative number such as -3 is still parsed as a duration, so it
            // is rejected here rather than shown as text.
            if (durationSeconds <= 0) {
                sendMessage(sender, getLang("bossbar-invalid-duration"));
                return true;
            }
            for (Player p : players) {
                // Placeholders are filled before color translation, so & codes inside substituted
                // values such as display names also become colors.
                String parsed = replacePlaceholders(p, messageRaw);
                String colored = ChatColor.translateAlternateColorCodes('&', parsed);
                showBossBar(p, colored, durationSeconds);
            }
            sendMessage(sender, getLang("bossbar-created")
                    .replace("%count%", String.valueOf(players.size()))
                    .replace("%duration%", String.valueOf(durationSeconds)));
            return true;
        }
    }

    private void showBossBar(Player player, String message, long durationSeconds) {
        // Removing the old bar first keeps one bar per player; the old bar's pending removal task
        // later finds a different bar in the map and leaves the new one alone.
        BossBar old = activeBossBars.remove(player.getUniqueId());
        if (old != null) old.removeAll();
        // Bars are always purple and solid; only the text and the lifetime vary.
        BossBar bossBar = Bukkit.createBossBar(message, BarColor.PURPLE, BarStyle.SOLID);
        bossBar.addPlayer(player);
        bossBar.setVisible(true);
        activeBossBars.put(player.getUniqueId(), bossBar);
        // Fires once after durationSeconds * 20 ticks, so 5 seconds is 100 ticks.
        new BukkitRunnable() {
            @Override
            public void run() {
                BossBar bar = activeBossBars.get(player.getUniqueId());
                // Only remove the bar this task was scheduled for, not a newer one
                if (bar == bossBar && bar.getPlayers().contains(player)) {
                    bar.removePlayer(player);
                    if (bar.getPlayers().isEmpty()) bar.removeAll();
                    activeBossBars.remove(player.getUniqueId());
                }
            }
        }.runTaskLater(this, durationSeconds * 20L);
    }

    // ---------------- /stos title ----------------
    private boolean handleTitle(CommandSender sender, String[] args) {
        // The selector is args[1] and every later word is joined with single spaces; with no words
        // after the selector an empty title is sent.
        if (args.length < 2) { sendMessage(sender, getLang("invalid-args")); return false; }
        List<Player> players = parsePlayers(sender, args[1]);
        if (players.isEmpty()) { sendMessage(sender, getLang("invalid-selector").replace("%target%", args[1])); return true; }
        String message = String.join(" ", Arrays.copyOfRange(args, 2, args.length));
        for (Player p : players) {
            String parsed = replacePlaceholders(p, message);
            String colored = ChatColor.translateAlternateColorCodes('&', parsed);
            // An empty subtitle is passed so only the title line shows, with the title timings
            // from config.
            p.sendTitle(colored, "", titleFadeIn, titleStay, titleFadeOut);
        }
        sendMessage(sender, getLang("success").replace("%count%", String.valueOf(players.size())));
        return true;
    }

    // ---------------- /stos subtitle ----------------
    private boolean handleSubtitle(CommandSender sender, String[] args) {
        if (args.length < 2) { sendMessage(sender, getLang("invalid-args")); return false; }
        List<Player> players = parsePlayers(sender, args[1]);
        if (players.isEmpty()) { sendMessage(sender, getLang("invalid-selector").replace("%target%", args[1])); return true; }
        String message = String.join(" ", Arrays.copyOfRange(args, 2, args.length));
        for (Player p : players) {
            String parsed = replacePlaceholders(p, message);
            String colored = ChatColor.translateAlternateColorCodes('&', parsed);
            // Mirrors handleTitle: an empty title with the message as subtitle, using the subtitle
            // timings.
            p.sendTitle("", colored, subtitleFadeIn, subtitleStay, subtitleFadeOut);
        }
        sendMessage(sender, getLang("success").replace("%count%", String.valueOf(players.size())));
        return true;
    }

    // ---------------- /stos actionbar ----------------
    private boolean handleActionBar(CommandSender sender, String[] args) {
        if (args.length < 2) { sendMessage(sender, getLang("invalid-args")); return false; }
        List<Player> players = parsePlayers(sender, args[1]);
        if (players.isEmpty()) { sendMessage(sender, getLang("invalid-selector").replace("%target%", args[1])); return true; }
        String message = String.join(" ", Arrays.copyOfRange(args, 2, args.length));
        for (Player p : players) {
            String parsed = replacePlaceholders(p, message);
            String colored = ChatColor.translateAlternateColorCodes('&', parsed);
            p.sendActionBar(colored);
        }
        sendMessage(sender, getLang("success").replace("%count%", String.valueOf(players.size())));
        return true;
    }

    // ---------------- /stos timer ----------------
    private boolean handleTimer(CommandSender sender, String[] args) {
        // The shortest form is timer <selector> <time>, so three arguments are needed in every
        // case; the check below raises the minimum by one when a display type is given.
        if (args.length < 3) {
            sendMessage(sender, getLang("invalid-args"));
            return false;
        }
        String displayType = "actionbar";
        int offset = 1;
        String possibleType = args[1].toLowerCase();
        // A second word naming a display type shifts every later argument by one: 'timer title @a
        // 1m' uses offset 2, while 'timer @a 1m' uses offset 1 with the action bar default. A
        // player literally named title, subtitle or actionbar is therefore read as a type.
        if (possibleType.equals("actionbar") || possibleType.equals("title") || possibleType.equals("subtitle")) {
            displayType = possibleType;
            offset = 2;
        }
        if (args.length < offset + 2) {
            sendMessage(sender, getLang("invalid-args"));
            return false;
        }
        String selector = args[offset];
        List<Player> players = parsePlayers(sender, selector);
        if (players.isEmpty()) {
            sendMessage(sender, getLang("invalid-selector").replace("%target%", selector));
            return true;
        }
        String timeArg = args[offset + 1];
        // -1 is the parse failure marker, and zero totals are mapped to -1 as well, so a started
        // timer always begins above zero.
        long seconds = parseTimeToSeconds(timeArg);
        if (seconds == -1) {
            sendMessage(sender, getLang("invalid-time"));
            return true;
        }
        // With no message words the default text shows the countdown through %time%; a custom
        // message without %time% is sent unchanged every second.
        String customMessage = (args.length > offset + 2) ? String.join(" ", Arrays.copyOfRange(args, offset + 2, args.length)) : "&eТаймер: %time%";
        // Formatted once for the sender's confirmation; each player's task formats its own
        // remaining time.
        String formattedTime = formatTime(seconds);
        for (Player p : players) {
            startTimer(p, seconds, customMessage, displayType);
        }
        sendMessage(sender, getLang("timer-start")
                .replace("%time_formatted%", formattedTime)
                .replace("%display_type%", displayType));
        return true;
    }

    private void startTimer(Player player, long totalSeconds, String messageTemplate, String displayType) {
        // Key shared with handleStop and handleList; cancelling first replaces any countdown this
        // player already had.
        String taskId = "timer_" + player.getUniqueId();
        cancelTask(taskId);
        TaskInfo info = new TaskInfo("timer", totalSeconds, 0, messageTemplate, displayType);
        // Runs at once and then every 20 ticks, showing the remaining seconds down to 1 and ending
        // on the next run: 3 seconds shows 3, 2, 1 at ticks 0, 20 and 40 and cancels at tick 60.
        BukkitTask task = new BukkitRunnable() {
            long remaining = totalSeconds;
            @Override
            public void run() {
                // Also ends early when the player is offline; both map entries are removed so stop
                // and list no longer see the task.
                if (remaining <= 0 || !player.isOnline()) {
                    cancel();
                    activeTasks.remove(taskId);
                    taskInfoMap.remove(taskId);
                    return;
                }
                String timeStr = formatTime(remaining);
                String msg = messageTemplate.replace("%time%", timeStr);
                String parsed = replacePlaceholders(player, msg);
                String colored = ChatColor.translateAlternateColorCodes('&', parsed);
                sendToPlayer(player, colored, displayType);
                TaskInfo info = taskInfoMap.get(taskId);
                // The snapshot is set before the decrement, so /stos list reports the value
                // currently on screen; the null check covers an entry already removed by
                // cancelTask.
                if (info != null) info.remainingTime = remaining;
                remaining--;
            }
        }.runTaskTimer(this, 0L, 20L);
        // Stored after scheduling; the runnable looks its info up by key rather than holding the
        // local object.
        activeTasks.put(taskId, task);
        taskInfoMap.put(taskId, info);
    }

    // ---------------- /stos repeat ----------------
    private boolean handleRepeat(CommandSender sender, String[] args) {
        // The shortest form is repeat <selector> <interval> <times>; the message may be empty when
        // no words follow the count.
        if (args.length < 4) {
            sendMessage(sender, getLang("invalid-args"));
            return false;
        }
        String displayType = "actionbar";
        int offset = 1;
        String possibleType = args[1].toLowerCase();
        if (possibleType.equals("actionbar") || possibleType.equals("title") || possibleType.equals("subtitle")) {
            displayType = possibleType;
            offset = 2;
        }
        if (args.length < offset + 3) {
            sendMessage(sender, getLang("invalid-args"));
            return false;
        }
        String selector = args[offset];
        List<Player> players = parsePlayers(sender, selector);
        if (players.isEmpty()) {
            sendMessage(sender, getLang("invalid-selector").replace("%target%", selector));
            return true;
        }
        String intervalArg = args[offset + 1];
        long intervalSeconds = parseTimeToSeconds(intervalArg);
        if (intervalSeconds == -1) {
            sendMessage(sender, getLang("invalid-time"));
            return true;
        }
        int times;
        try {
            // Zero and negative counts are sent down the same error path as non-numbers.
            times = Integer.parseInt(args[offset + 2]);
            if (times <= 0) throw new NumberFormatException();
        } catch (NumberFormatException e) {
            sendMessage(sender, "&cКоличество повторений должно быть положительным целым числом.");
            return true;
        }
        String message = String.join(" ", Arrays.copyOfRange(args, offset + 3, args.length));
        String formattedInterval = formatTime(intervalSeconds);
        for (Player p : players) {
            startRepeating(p, intervalSeconds, times, message, displayType);
        }
        sendMessage(sender, getLang("repeat-start")
                .replace("%times%", String.valueOf(times))
                .replace("%interval_formatted%", formattedInterval)
                .replace("%display_type%", displayType));
        return true;
    }

    private void startRepeating(Player player, long intervalSeconds, int times, String message, String displayType) {
        // Same key scheme as timers with a repeat_ prefix, so one player can have a timer and a
        // repeat running at the same time.
        String taskId = "repeat_" + player.getUniqueId();
        cancelTask(taskId);
        TaskInfo info = new TaskInfo("repeat", times, intervalSeconds, message, displayType);
        // Sends at once and then every intervalSeconds * 20 ticks: interval 5s with times 3 sends
        // at ticks 0, 100 and 200 and cancels at tick 300.
        BukkitTask task = new BukkitRunnable() {
            int count = 0;
            @Override
            public void run() {
                if (count >= times || !player.isOnline()) {
                    cancel();
                    activeTasks.remove(taskId);
                    taskInfoMap.remove(taskId);
                    return;
                }
                // Placeholders are refilled on every send, so values such as %health% are current
                // at each repetition.
                String parsed = replacePlaceholders(player, message);
                String colored = ChatColor.translateAlternateColorCodes('&', parsed);
                sendToPlayer(player, colored, displayType);
                count++;
                TaskInfo info = taskInfoMap.get(taskId);
                // After the last of three sends the snapshot reads 0 until the next run removes
                // the entry.
                if (info != null) info.remainingTime = times - count;
            }
        }.runTaskTimer(this, 0L, intervalSeconds * 20L);
        activeTasks.put(taskId, task);
        taskInfoMap.put(taskId, info);
    }

    /**
     * Anything other than title or subtitle falls to the action bar; the handlers only ever pass
     * these three names.
     */
    private void sendToPlayer(Player player, String message, String displayType) {
        switch (displayType) {
            case "title":
                player.sendTitle(message, "", titleFadeIn, titleStay, titleFadeOut);
                break;
            case "subtitle":
                player.sendTitle("", message, subtitleFadeIn, subtitleStay, subtitleFadeOut);
                break;
            default:
                player.sendActionBar(message);
                break;
        }
    }

    // ---------------- /stos stop ----------------
    private boolean handleStop(CommandSender sender, String[] args) {
        // The form is stop <selector> [timer|repeat|all]; with no type both kinds are stopped.
        if (args.length < 2) { sendMessage(sender, getLang("invalid-args")); return false; }
        String selector = args[1];
        List<Player> players = parsePlayers(sender, selector);
        if (players.isEmpty()) { sendMessage(sender, getLang("invalid-selector").replace("%target%", selector)); return true; }
        String targetType = "all";
        if (args.length >= 3) {
            targetType = args[2].toLowerCase();
            if (!targetType.equals("timer") && !targetType.equals("repeat") && !targetType.equals("all")) {
                sendMessage(sender, "&cНеверный тип остановки. Используйте: timer, repeat, all.");
                return true;
            }
        }
        // Counts cancelled tasks, not players: one player with both a timer and a repeat under all
        // adds 2.
        int count = 0;
        for (Player p : players) {
            UUID uuid = p.getUniqueId();
            if (targetType.equals("timer") || targetType.equals("all")) {
                String timerId = "timer_" + uuid;
                // The containsKey check keeps players without that kind of task out of the count.
                if (activeTasks.containsKey(timerId)) { cancelTask(timerId); count++; }
            }
            if (targetType.equals("repeat") || targetType.equals("all")) {
                String repeatId = "repeat_" + uuid;
                if (activeTasks.containsKey(repeatId)) { cancelTask(repeatId); count++; }
            }
        }
        String msgKey = targetType.equals("timer") ? "timer-stopped" :
                (targetType.equals("repeat") ? "repeat-stopped" : "all-stopped");
        sendMessage(sender, getLang(msgKey).replace("%count%", String.valueOf(count)));
        return true;
    }

    // ---------------- /stos list ----------------
    private boolean handleList(CommandSender sender, String[] args) {
        Player targetPlayer = null;
        if (args.length >= 2) {
            // Looks up an online player by name only; selectors such as @p are not accepted here.
            targetPlayer = Bukkit.getPlayer(args[1]);
            if (targetPlayer == null) {
                sendMessage(sender, "&cИгрок не найден.");
                return true;
            }
        } else {
            if (!(sender instanceof Player)) {
                sendMessage(sender, "&cУкажите игрока для просмотра задач.");
                return true;
            }
            targetPlayer = (Player) sender;
        }
        // Each list holds at most one entry, because there is only one key per player and kind.
        UUID uuid = targetPlayer.getUniqueId();
        List<String> timerInfo = new ArrayList<>();
        List<String> repeatInfo = new ArrayList<>();
        TaskInfo timerTask = taskInfoMap.get("timer_" + uuid);
        if (timerTask != null) {
            timerInfo.add(getLang("list-timer").replace("%time%", formatTime(timerTask.remainingTime)));
        }
        TaskInfo repeatTask = taskInfoMap.get("repeat_" + uuid);
        if (repeatTask != null) {
            repeatInfo.add(getLang("list-repeat")
                    .replace("%times%", String.valueOf(repeatTask.remainingTime))
                    .replace("%interval%", formatTime(repeatTask.interval)));
        }
        if (timerInfo.isEmpty() && repeatInfo.isEmpty()) {
            sendMessage(sender, getLang("no-tasks").replace("%player%", targetPlayer.getName()));
        } else {
            sendMessage(sender, getLang("list-header").replace("%player%", targetPlayer.getName()));
            timerInfo.forEach(msg -> sendMessage(sender, msg));
            repeatInfo.forEach(msg -> sendMessage(sender, msg));
        }
        return true;
    }

    // ---------------- ВСПОМОГАТЕЛЬНЫЕ МЕТОДЫ ----------------
    private void cancelTask(String taskId) {
        // Missing keys are ignored, so callers may cancel before starting; both maps are cleared
        // together to keep them in step.
        BukkitTask task = activeTasks.remove(taskId);
        if (task != null) task.cancel();
        taskInfoMap.remove(taskId);
    }

    /**
     * Accepts either a plain number of seconds or unit groups using s, m, h, d written back to
     * back: '1h30m' is 3600 + 1800 = 5400, and '90' is 90.
     */
    private long parseTimeToSeconds(String timeStr) {
        if (timeStr == null || timeStr.isEmpty()) return -1;
        timeStr = timeStr.trim().toLowerCase();
        Pattern pattern = Pattern.compile("(\\d+)([smhd])");
        Matcher matcher = pattern.matcher(timeStr);
        long total = 0;
        int lastEnd = 0;
        while (matcher.find()) {
            // Each group must start exactly where the previous one ended, so text before or
            // between groups, as in 'a5s' or '1h 30m', fails.
            if (matcher.start() != lastEnd) return -1;
            long value = Long.parseLong(matcher.group(1));
            String unit = matcher.group(2);
            switch (unit) {
                case "s": total += value; break;
                case "m": total += value * 60; break;
                case "h": total += value * 3600; break;
                case "d": total += value * 86400; break;
            }
            lastEnd = matcher.end();
        }
        // No group matched at all, so the whole string must be a plain number: '90' passes and
        // '5x' returns -1.
        if (lastEnd == 0) {
            try { total = Long.parseLong(timeStr); } catch (NumberFormatException e) { return -1; }
        } else if (lastEnd < timeStr.length()) {
            return -1;
        }
        // Zero totals such as '0s' count as invalid, which callers rely on to reject empty
        // durations.
        return total > 0 ? total : -1;
    }

    /**
     * Splits seconds into days, hours, minutes and seconds and prints only nonzero parts with
     * Russian unit letters: 3725 gives '1ч 2м 5с', 3600 gives '1ч', and 0 gives '0с' because
     * seconds are forced when nothing else was written.
     */
    private String formatTime(long totalSeconds) {
        long days = totalSeconds / 86400;
        long hours = (totalSeconds % 86400) / 3600;
        long minutes = (totalSeconds % 3600) / 60;
        long seconds = totalSeconds % 60;
        StringBuilder sb = new StringBuilder();
        if (days > 0) sb.append(days).append("д ");
        if (hours > 0) sb.append(hours).append("ч ");
        if (minutes > 0) sb.append(minutes).append("м ");
        if (seconds > 0 || sb.length() == 0) sb.append(seconds).append("с");
        // Trimming drops the trailing space left when the last printed part is not seconds.
        return sb.toString().trim();
    }

    @Nullable
    @Override
    public List<String> onTabComplete(@NotNull CommandSender sender, @NotNull Command cmd, @NotNull String alias, String[] args) {
        // Suggestions depend on the subcommand in args[0] and on how many words have been typed so
        // far.
        if (args.length == 1) {
            return filter(Arrays.asList("title", "subtitle", "actionbar", "timer", "repeat", "stop", "list", "bossbar"), args[0]);
        }
        String sub = args[0].toLowerCase();
        if ((sub.equals("title") || sub.equals("subtitle") || sub.equals("actionbar")) && args.length == 2) {
            return tabCompletePlayers(sender, args[1]);
        }
        if (sub.equals("timer") || sub.equals("repeat")) {
            // Positions here assume a display type was given: word 3 is the target, word 4 the
            // time, and word 5 the count for repeat.
            if (args.length == 2) return filter(Arrays.asList("actionbar", "title", "subtitle"), args[1]);
            if (args.length == 3) return tabCompletePlayers(sender, args[2]);
            if (args.length == 4) return filter(Arrays.asList("30s", "5m", "2h", "1d", "1h30m"), args[3]);
            if (sub.equals("repeat") && args.length == 5) return filter(Arrays.asList("3", "5", "10"), args[4]);
        }
        if (sub.equals("stop")) {
            if (args.length == 2) return tabCompletePlayers(sender, args[1]);
            if (args.length == 3) return filter(Arrays.asList("timer", "repeat", "all"), args[2]);
        }
        if (sub.equals("list") && args.length == 2) {
            // Returning null lets the server fall back to its default completion, which offers
            // online player names.
            return null;
        }
        if (sub.equals("bossbar")) {
            if (args.length == 2) {
                List<String> options = filter(Arrays.asList("remove"), args[1]);
                // Mixes the remove keyword with player selectors, since both forms take their
                // second word here.
                options.addAll(tabCompletePlayers(sender, args[1]));
                return options;
            }
            if (args.length == 3 && args[1].equalsIgnoreCase("remove")) return tabCompletePlayers(sender, args[2]);
        }
        // Other positions, such as message text, get no suggestions.
        return Collections.emptyList();
    }

    private List<String> tabCompletePlayers(CommandSender sender, String prefix) {
        // Offers the fixed selectors plus the sender's own name; other players' names are not
        // listed.
        List<String> suggestions = new ArrayList<>(Arrays.asList("@a", "@p", "@r", "@s"));
        if (sender instanceof Player) suggestions.add(((Player) sender).getName());
        return filter(suggestions, prefix);
    }

    private List<String> filter(List<String> list, String prefix) {
        // Case-insensitive prefix match; an empty prefix keeps every entry.
        return list.stream().filter(s -> s.toLowerCase().startsWith(prefix.toLowerCase())).collect(Collectors.toList());
    }

    private String getLang(String key) {
        // Absent keys yield a red notice naming the key instead of null, so callers can chain
        // replace on the result.
        String raw = langConfig.getString(key, "&cMissing translation: " + key);
        return ChatColor.translateAlternateColorCodes('&', raw);
    }

    private void sendMessage(CommandSender sender, String message) {
        // Translates & codes for literal messages; text from getLang is already translated, and &
        // sequences inside values substituted into it are translated here as well.
        sender.sendMessage(ChatColor.translateAlternateColorCodes('&', message));
    }

    private List<Player> parsePlayers(CommandSender sender, String target) {
        // @s is resolved here: a player sender gets itself, while the console gets an empty list,
        // which callers report as invalid-selector.
        if (target.equalsIgnoreCase("@s")) {
            if (sender instanceof Player) return Collections.singletonList((Player) sender);
            return Collections.emptyList();
        }
        if (target.startsWith("@")) {
            try {
                // Other selectors go to the server's selector parser; non-player entities from
                // selectors such as @e are dropped, and a malformed selector raises
                // IllegalArgumentException, which is caught below and treated as no match.
                List<Entity> entities = Bukkit.selectEntities(sender, target);
                return entities.stream()
                        .filter(e -> e instanceof Player)
                        .map(e -> (Player) e)
                        .collect(Collectors.toList());
            } catch (IllegalArgumentException e) {
                return Collections.emptyList();
            }
        } else {
            // Plain names are looked up among online players, so offline or unknown names give an
            // empty list.
            Player p = Bukkit.getPlayer(target);
            return p != null ? Collections.singletonList(p) : Collections.emptyList();
        }
    }
}
