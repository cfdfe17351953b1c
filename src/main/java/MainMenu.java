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
  private static final Command backCommand= new Command(
    ResourceCache.getString(10), Command.CANCEL, 1);
  private Midlet midlet;
  public GameCanvas gameView;
  public Game session;
  public OptionsList optionsList;
  private Form helpForm, nameForm;
  public String playerName;
  
  public MainMenu(Midlet midlet) {
    super(ResourceCache.getString(0), IMPLICIT);
    this.midlet= midlet;
    optionsList= new OptionsList(this);
    setCommandListener(this);
    gameView= new GameCanvas(this);
  }
  
  /**
   * Rows are deleted from the end so each index stays valid while the list shrinks.
   */
  public void rebuildMenu() {
    for (int i= size() - 1; i >= 0; i--) delete(i);
    // With no running game, Continue appears only when a save exists; a running game gets Resume
    // and Save instead of Continue, New game and Exit.
    if (session == null || session.gameOver) {
      if (Game.hasSave())
        append(ResourceCache.getString(1), null);
      append(ResourceCache.getString(3), null);
      append(ResourceCache.getString(8), null);
      append(ResourceCache.getString(7), null);
      append(ResourceCache.getString(6), null);
      append(ResourceCache.getString(5), null);
    } else {
      append(ResourceCache.getString(2), null);
      append(ResourceCache.getString(8), null);
      append(ResourceCache.getString(7), null);
      append(ResourceCache.getString(6), null);
      append(ResourceCache.getString(4), null);
    }
    Midlet.setScreen(this);
  }
  
  public void commandAction(Command c, Displayable d) {
    // Only the name prompt is a TextBox, so any command on it, Back included, takes the typed text
    // as the name and stores it.
    if (d instanceof TextBox) {
      playerName= ((TextBox) d).getString();
      nameForm= new Form(ResourceCache.getString(0));
      nameForm.append(
        ResourceCache.getString(17)
        + playerName
        + ResourceCache.getString(18));
      nameForm.addCommand(backCommand);
      nameForm.setCommandListener(this);
      Midlet.setScreen(nameForm);
      try {
        ResourceCache.writeRecord(LAST_NAME_KEY, playerName.getBytes());
      } catch (IOException e) {}
      return;
    }
    if (d == helpForm)
      rebuildMenu();
    else if (d == nameForm) {
      // The game starts only from the greeting form; a new Game is created and the screen change
      // is left to it.
      session= new Game(this, playerName);
    } else {
      // Every other screen reaching here is this menu, and the choice is matched by its label
      // text, so each label string must differ from the others.
      List l= (List) d;
      String s= l.getString(l.getSelectedIndex());
      if (s.equals(ResourceCache.getString(1))) {
        // A null name makes Game load the stored save rather than start fresh.
        Midlet.setScreen(gameView);
        session = new Game(this, null);
      } else if (s.equals(ResourceCache.getString(3))) {
        String oldName= "";
        try {
          // With no stored name the read fails and the prompt starts empty; names are capped at 8
          // characters.
          oldName= new String(ResourceCache.readRecord(LAST_NAME_KEY));
        } catch (Exception e) {}
        TextBox t= new TextBox(ResourceCache.getString(19), oldName, 8,
          TextField.ANY);
        t.addCommand(backCommand);
        t.setCommandListener(this);
        Midlet.setScreen(t);
      } else if (s.equals(ResourceCache.getString(6))) {
        helpForm = new Form(ResourceCache.getString(6));
        helpForm.append(ResourceCache.getString(16));
        helpForm.addCommand(backCommand);
        helpForm.setCommandListener(this);
        Midlet.setScreen(helpForm);
      } else if (s.equals(ResourceCache.getString(8))) {
        try {
          // Building HighScores can throw, and then the score screen is not shown.
          gameView.scores= new HighScores();
          gameView.selectedIndex= -1;
          gameView.setState(GameCanvas.STATE_SCORES);
        } catch (IOException e) {}
      } else if (s.equals(ResourceCache.getString(7)))
        Midlet.setScreen(optionsList);
      else if (s.equals(ResourceCache.getString(5))) {
        // Clearing the thread reference comes before notifyDestroyed so the canvas loop can see it
        // and stop.
        gameView.thread= null;
        midlet.notifyDestroyed();
      } else if (s.equals(ResourceCache.getString(2))) {
        gameView.setState(GameCanvas.STATE_GAME);
      } else if (s.equals(ResourceCache.getString(4))) {
        // The flag is set before the state change so state 5 saves the game.
        session.saving= true;
        gameView.setState(GameCanvas.STATE_GAME);
      }
    }
  }
    
}
