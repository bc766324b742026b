package net.selvovex.screenpranks;

/**
 * Tells the sound and vibration loops of BackgroundService whether the service still runs.
 */
public class BackgroundServiceNotifier {

    private static final BackgroundServiceNotifier instance = new BackgroundServiceNotifier();

    /**
     * Volatile, because the vibration threads read it.
     */
    private volatile boolean isActive;

    public static BackgroundServiceNotifier getInstance() {
        return instance;
    }

    public boolean isActive() {
        return isActive;
    }

    public void setIsActive(boolean isActive) {
        this.isActive = isActive;
    }
}
