/**
 * Callback — a receiver for two kinds of integer notifications.
 */
public interface Callback
{

    // vibration kinds
    static final int VIBRATE_HIT = 0;
    /**
     * MODE_ALL shares the value 0 with VIBRATE_HIT, so receivers cannot tell them apart.
     */
    static final int MODE_ALL = VIBRATE_HIT;
    static final int VIBRATE_DEATH = 1;


    /** Plays the given sound. */
    void playSound(int sound);


    /** Vibrates for the given kind of event. */
    void vibrate(int kind);

}
