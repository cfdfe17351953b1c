import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

/**
 * Midlet — the application entry point.
 *
 * <p>The MIDlet loads the string resources and then creates the main menu.
 * It forwards the J2ME lifecycle and the final save to that menu.
 */
public class Midlet extends MIDlet
{

    public static Display display;
    public MainMenu menu;


    /**
     * Strings are loaded before anything else, so every later ResourceCache.getString call made by
     * the menu and game finds them ready.
     */
    public Midlet()
    {
        ResourceCache.loadStrings();
        display = Display.getDisplay(this);
    }


    /** Also called on each resume after pauseApp, which keeps the menu and the running game. */
    public void startApp()
    {
        if (menu == null)
            menu = new MainMenu(this);
    }


    public void pauseApp()
    {
    }


    public void destroyApp(boolean unconditional)
    {
        // save the running game when the view is in state 5
        if (menu.gameView.state == GameCanvas.STATE_GAME) {
            // A game view in any other state skips the save, so quitting from a menu or after game
            // over writes nothing.
            menu.session.saveGame();
        }
    }


    //... show a displayable on the display
    public static void setScreen(Displayable displayable)
    {
        display.setCurrent(displayable);
    }

}
