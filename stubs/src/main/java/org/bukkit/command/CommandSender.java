// Stand-in for the server API (no registry here serves it): who sends a command. It keeps and prints,
// one line each behind its name in brackets, all it is sent.
package org.bukkit.command;

import java.util.ArrayList;
import java.util.List;

public class CommandSender {
    private final String name;
    private final boolean op;
    /** Every line this sender was sent, in order. */
    public final List<String> received = new ArrayList<>();

    public CommandSender(String name, boolean op) {
        this.name = name;
        this.op = op;
    }

    public String getName() {
        return name;
    }

    /** Operators, and the console, hold every permission; the others none. */
    public boolean hasPermission(String permission) {
        return op;
    }

    public void sendMessage(String message) {
        receive("chat: " + message);
    }

    public void receive(String line) {
        received.add(line);
        System.out.println("[" + name + "] " + line);
    }
}
