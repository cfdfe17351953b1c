/*
 * Runs the top-level menu: it builds the choices from localized strings, and one commandAction
 * serves the list, the help and greeting forms and the name box. Choices are matched by their
 * displayed text, so every label must come from ResourceCache.getString for the comparisons to
 * line up. A new game goes list, then TextBox for the name, then greeting Form, and only leaving
 * the greeting creates the Game. The options list and game canvas are created here and shared with
 * the screens that use them.
 */
import java.io.IOException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

public class MainMenu extends List implements CommandListener, AppConstants {
  private static final String LAST_NAME_KEY= "lastname";
  /**
   * Shared by the help form, greeting form and name box; commandAction tells them apart by the
   * displayable, not by the command.
   */
  private static final Command backCommand= new Command(
    ResourceCache.getString(STR_BACK), Command.CANCEL, 1);
  private Midlet midlet;
  public GameCanvas gameView;
  public Game session;
  public OptionsList optionsList;
  private Form helpForm, nameForm;
  public String playerName;
  
  public MainMenu(Midlet midlet) {
    super(ResourceCache.getString(STR_TITLE), IMPLICIT);
    this.midlet= midlet;
    optionsList= new OptionsList(this);
    setCommandListener(this);
    gameView= new GameCanvas(this);
  }
  
  public void rebuildMenu() {
    // Deletes from the end so the indices of the remaining items stay valid during removal.
    for (int i= size() - 1; i >= 0; i--) delete(i);
    // With no running or a finished game, Continue appears only when a save exists; during a game
    // Resume and Save replace New Game and Exit.
    if (session == null || session.gameOver) {
      if (Game.hasSave())
        append(ResourceCache.getString(STR_CONTINUE), null);
      append(ResourceCache.getString(STR_NEW_GAME), null);
      append(ResourceCache.getString(STR_HIGH_SCORES), null);
      append(ResourceCache.getString(STR_OPTIONS), null);
      append(ResourceCache.getString(STR_HELP), null);
      append(ResourceCache.getString(STR_EXIT), null);
    } else {
      append(ResourceCache.getString(STR_RESUME), null);
      append(ResourceCache.getString(STR_HIGH_SCORES), null);
      append(ResourceCache.getString(STR_OPTIONS), null);
      append(ResourceCache.getString(STR_HELP), null);
      append(ResourceCache.getString(STR_SAVE), null);
    }
    Midlet.setScreen(this);
  }
  
  public void commandAction(Command c, Displayable d) {
    // Any command on the name box, back included, takes the typed text as the player's name.
    if (d instanceof TextBox) {
      playerName= ((TextBox) d).getString();
      nameForm= new Form(ResourceCache.getString(STR_TITLE));
      nameForm.append(
        ResourceCache.getString(STR_GREETING_PREFIX)
        + playerName
        + ResourceCache.getString(STR_GREETING_SUFFIX));
      nameForm.addCommand(backCommand);
      nameForm.setCommandListener(this);
      Midlet.setScreen(nameForm);
      try {
        // Stores the name so the next New Game pre-fills it; a failed write is ignored.
        ResourceCache.writeRecord(LAST_NAME_KEY, playerName.getBytes());
      } catch (IOException e) {}
      return;
    }
    if (d == helpForm)
      rebuildMenu();
    else if (d == nameForm) {
      // Leaving the greeting starts a game with the entered name.
      session= new Game(this, playerName);
    } else {
      List l= (List) d;
      String s= l.getString(l.getSelectedIndex());
      if (s.equals(ResourceCache.getString(STR_CONTINUE))) {
        Midlet.setScreen(gameView);
        session = new Game(this, null);
      } else if (s.equals(ResourceCache.getString(STR_NEW_GAME))) {
        String oldName= "";
        try {
          // Any failure, including a missing record, leaves the pre-fill empty.
          oldName= new String(ResourceCache.readRecord(LAST_NAME_KEY));
        } catch (Exception e) {}
        // Names are capped at 8 characters.
        TextBox t= new TextBox(ResourceCache.getString(STR_NAME_PROMPT), oldName, 8,
          TextField.ANY);
        t.addCommand(backCommand);
        t.setCommandListener(this);
        Midlet.setScreen(t);
      } else if (s.equals(ResourceCache.getString(STR_HELP))) {
        helpForm = new Form(ResourceCache.getString(STR_HELP));
        helpForm.append(ResourceCache.getString(STR_HELP_TEXT));
        helpForm.addCommand(backCommand);
        helpForm.setCommandListener(this);
        Midlet.setScreen(helpForm);
      } else if (s.equals(ResourceCache.getString(STR_HIGH_SCORES))) {
        try {
          gameView.scores= new HighScores();
          gameView.selectedIndex= -1;
          gameView.setState(GameCanvas.STATE_SCORES);
        } catch (IOException e) {}
      } else if (s.equals(ResourceCache.getString(STR_OPTIONS)))
        Midlet.setScreen(optionsList);
      else if (s.equals(ResourceCache.getString(STR_EXIT))) {
        gameView.thread= null;
        midlet.notifyDestroyed();
      } else if (s.equals(ResourceCache.getString(STR_RESUME))) {
        gameView.setState(GameCanvas.STATE_GAME);
      } else if (s.equals(ResourceCache.getString(STR_SAVE))) {
        // Save only sets the session's saving flag and switches back to the game state.
        session.saving= true;
        gameView.setState(GameCanvas.STATE_GAME);
      }
    }
  }
    
}
