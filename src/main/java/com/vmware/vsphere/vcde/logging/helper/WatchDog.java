package com.vmware.vsphere.vcde.logging.helper;

/**
 * A background thread which periodically checks for changes
 */
abstract class WatchDog extends Thread {
    /** Sleep interval between successive evaluations in milliseconds **/
    private final long delay;
    /** Flag keeping the thread running */
    private final boolean running;
    /** Flag indicating if the execution of the watch was paused or not */
    private boolean paused;

    public WatchDog(final String threadName, final long delay) {
        super(threadName);
        this.delay = delay;
        paused = false;
        running = true;
    }

    /**
     * Synchronized so that a setPaused call from another thread is seen by the run loop.
     */
    synchronized public final boolean isPaused() {
        if (paused) {
            return true;
        }
        return false;
    }

    synchronized public final void setPaused(boolean paused) {
        this.paused = paused;
    }

    @Override
    public void run() {
        // running is final and true, so the loop ends only when an unchecked exception escapes
        // checkAndReload, which also ends the thread.
        while (running) {
            // A pause only skips checks. A change made while paused is still picked up after
            // resume, because timestamps are compared.
            if (!isPaused()) {
                checkAndReload();
            }
            try {
                // Interrupts are swallowed, so they cannot stop the thread.
                Thread.sleep(delay);
            } catch (final InterruptedException ignore) {/* Do nothing */}
        }
    }

    /**
     * Checks the watched file if changed then reloads it
     */
    public abstract void checkAndReload();
}
