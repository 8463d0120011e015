// Stand-in for the server API (no registry here serves it): a task for the stand-in server's ticks.
package org.bukkit.scheduler;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

public abstract class BukkitRunnable implements Runnable, BukkitTask {
    private long nextTick;
    private long period;
    private boolean cancelled;

    public BukkitTask runTaskLater(JavaPlugin plugin, long delay) {
        return runTaskTimer(plugin, delay, -1);
    }

    /** Runs after delay ticks, never inside this call (0 is the next tick), then every period ticks. */
    public BukkitTask runTaskTimer(JavaPlugin plugin, long delay, long period) {
        this.period = period;
        nextTick = Bukkit.getServer().getCurrentTick() + Math.max(delay, 1);
        Bukkit.getServer().schedule(this);
        return this;
    }

    @Override
    public void cancel() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    /** Called by the stand-in server on every tick: runs the task when its tick has come. */
    public void tick(long currentTick) {
        if (cancelled || currentTick < nextTick) return;
        if (period < 0) cancelled = true;
        else nextTick = currentTick + Math.max(period, 1);
        run();
    }
}
