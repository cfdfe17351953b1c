/*
 * Lets the player toggle sound and vibration in a multiple-choice list, stored as a two-byte
 * record under "options" with one byte per option and 1 meaning on. The constructor loads the
 * record, or defaults to sound off and vibration on, then ticks the items to match; the save
 * command writes the ticks back and returns to the menu. FeedbackPlayer reads the same bytes
 * through isOptionOn.
 */
import java.io.IOException;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

public class OptionsList extends List implements CommandListener, AppConstants {
  private static final String OPTIONS_KEY= "options";
  public static final int SOUND_INDEX= 0;
  public static final int VIBRATION_INDEX= 1;
  private static final int OPTION_COUNT= 2;
  /**
   * Order must match SOUND_INDEX and VIBRATION_INDEX, because list positions double as byte
   * indices.
   */
  private static final String[] OPTION_LABELS= {
    ResourceCache.getString(STR_SOUND),
    ResourceCache.getString(STR_VIBRATION)
  };
  private MainMenu parentMenu;
  private byte[] settings;
  private Command saveCommand;
  
  public OptionsList(MainMenu parentMenu) {
    super(ResourceCache.getString(STR_OPTIONS), Choice.MULTIPLE, OPTION_LABELS, null);
    saveCommand= new Command(ResourceCache.getString(STR_OPTIONS_COMMAND), Command.BACK, 1);
    this.parentMenu= parentMenu;
    try {
      settings= ResourceCache.readRecord(OPTIONS_KEY);
    } catch (IOException ignored) {}
    if (settings == null) {
      settings= new byte[OPTION_COUNT];
      settings[SOUND_INDEX]= 0;
      settings[VIBRATION_INDEX]= 1;
    }
    setSelectedIndex(0, settings[SOUND_INDEX] == 1);
    setSelectedIndex(1, settings[VIBRATION_INDEX] == 1);
    addCommand(saveCommand);
    setCommandListener(this);
  }
  
  public void commandAction(Command c, Displayable d) {
    if (c == saveCommand) {
      if (settings == null) settings= new byte[OPTION_COUNT];
      if (isSelected(SOUND_INDEX))
        settings[SOUND_INDEX]= 1;
      else
        settings[SOUND_INDEX]= 0;
      if (isSelected(VIBRATION_INDEX))
        settings[VIBRATION_INDEX]= 1;
      else
        settings[VIBRATION_INDEX]= 0;
      try {
        ResourceCache.writeRecord(OPTIONS_KEY, settings);
      } catch (IOException ignored) {}
      Midlet.setScreen(parentMenu);
    }
  }
  
  public boolean isOptionOn(int option) {
    // Any byte other than 1 counts as off.
    if (settings == null) return false;
    else return (settings[option] == 1);
  }
  
}
