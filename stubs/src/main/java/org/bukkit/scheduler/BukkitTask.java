// Stand-in for the server API (no registry here serves it): a scheduled task.
package org.bukkit.scheduler;

public interface BukkitTask {
    void cancel();
}
