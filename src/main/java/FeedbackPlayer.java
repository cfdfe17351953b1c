/*
 * Plays a tone or vibrates the display only when the matching option in the shared OptionsList is
 * on, checking it on every call so a changed setting applies at once.
 */
import com.nokia.mid.sound.Sound;

public class FeedbackPlayer implements Callback {
  private OptionsList options;
  
  public FeedbackPlayer(OptionsList options) {
    this.options= options;
  }
  
  public void playSound(int sound) {
    if (!options.isOptionOn(OptionsList.SOUND_INDEX)) return;
    // Only sound 0 has a tone; any other id plays nothing.
    switch (sound) {
      case 0:
        playTone(60, 300);
        break;
    }
  }
  
  private void playTone(int frequency, int duration) {
    Sound sound= new Sound(frequency, duration);
    // Plays the tone once.
    sound.play(1);
  }
  
  public void vibrate(int kind) {
    if (!options.isOptionOn(OptionsList.VIBRATION_INDEX)) return;
    try {
      switch (kind) {
        case VIBRATE_HIT:
          // a short vibration for a hit
          Midlet.display.vibrate(200);
          break;
        case VIBRATE_DEATH:
          // a longer one for death
          Midlet.display.vibrate(800);
          break;
        default:
          break;
      }
    } catch (IllegalStateException ignored) {}
  }
  
}
