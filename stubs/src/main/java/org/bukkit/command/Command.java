// Stand-in for the server API (no registry here serves it): a command that a plug-in declares in its
// plugin.yml, handed to its executor and completer as a server does.
package org.bukkit.command;

import java.util.List;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class Command {
    private final String usage;
    private CommandExecutor executor;
    private TabCompleter completer;

    /** The owner, a plug-in, is the executor and completer until others are set. */
    public <T extends CommandExecutor & TabCompleter> Command(String usage, T owner) {
        this.usage = usage;
        this.executor = owner;
        this.completer = owner;
    }

    public void setExecutor(CommandExecutor executor) {
        this.executor = executor;
    }

    public void setTabCompleter(TabCompleter completer) {
        this.completer = completer;
    }

    /** When the executor returns false, the sender also gets the usage, with its label for <command>. */
    public boolean execute(CommandSender sender, String label, String[] args) {
        if (executor.onCommand(sender, this, label, args)) return true;
        if (usage != null) {
            for (String line : usage.replace("<command>", label).split("\n")) sender.sendMessage(line);
        }
        return false;
    }

    /** When the completer returns null, the online players' names that start with the last word. */
    public List<String> tabComplete(CommandSender sender, String alias, String[] args) {
        List<String> completions = completer.onTabComplete(sender, this, alias, args);
        if (completions != null) return completions;
        String last = args[args.length - 1].toLowerCase();
        return Bukkit.getOnlinePlayers().stream().map(Player::getName)
                .filter(name -> name.toLowerCase().startsWith(last)).collect(Collectors.toList());
    }
}
