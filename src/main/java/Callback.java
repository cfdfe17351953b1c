/**
 * Callback — a receiver for two kinds of integer notifications.
 */
public interface Callback
{

    // callback modes
    static final int MODE_NONE = 0;
    /**
     * MODE_ALL shares the value 0 with MODE_NONE, so receivers cannot tell them apart.
     */
    static final int MODE_ALL = MODE_NONE;
    static final int MODE_TICK = 1;


    /** Notification with the given group. */
    void onSelect(int group);


    /** Notification with the given index. */
    void onUpdate(int index);

}
