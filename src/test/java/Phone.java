import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.Device;
import org.microemu.device.DeviceFactory;

/**
 * Test helper: the real Midlet, started once in this JVM by MicroEmulator headless. Its game loop
 * is stopped as Exit stops it, and the tests paint the frames the loop would ask for.
 */
public class Phone {
    static Midlet midlet;
    static MainMenu menu;
    static GameCanvas view;
    static Graphics screen;
    static Command ok;
    /** The frames the game loop had painted on MicroEmulator's own thread when it was stopped. */
    static long loopFrames;
    /** The lengths of the vibrations that reached the device. */
    static final List<Integer> vibrations = new ArrayList<Integer>();

    static synchronized void start() {
        if (midlet != null)
            return;
        // The system class loader makes the MIDlet's classes the tests' own, so the cast and the
        // static fields below reach the running game.
        Headless.main(new String[] {"--appclassloader", "system", "Midlet"});
        midlet = (Midlet) MIDletBridge.getCurrentMIDlet();
        menu = midlet.menu;
        view = menu.gameView;
        // Waits up to a second for the loop's second frame, proof it runs on MicroEmulator's
        // thread.
        for (int i = 0; i < 50 && view.stateTicks < 2; i++)
            pause(20);
        loopFrames = view.stateTicks + 1;
        // Clearing thread ends the loop as Exit does; the pause gives it time to notice, so only
        // the tests paint from here.
        view.thread = null;
        pause(300);
        // Frames are painted off screen at the 176 by 208 screen size.
        screen = Image.createImage(176, 208).getGraphics();
        ok = new Command("OK", Command.OK, 1);
        final Device device = DeviceFactory.getDevice();
        // Every device call passes through; vibrate lengths are recorded on the way.
        DeviceFactory.setDevice((Device) Proxy.newProxyInstance(Device.class.getClassLoader(),
                new Class[] {Device.class}, new InvocationHandler() {
                    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                        if (method.getName().equals("vibrate"))
                            vibrations.add((Integer) args[0]);
                        return method.invoke(device, args);
                    }
                }));
    }

    static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /** One frame of the game loop. */
    static void step() {
        // framePending is set first, as the loop would, before paint.
        view.framePending = true;
        view.paint(screen);
    }

    static void steps(int frames) {
        for (int i = 0; i < frames; i++)
            step();
    }

    static void stepUntil(int state) {
        // At most 200 frames, then the state must have been reached.
        for (int i = 0; i < 200 && view.state != state; i++)
            step();
        assertEquals(state, view.state);
    }

    /** What the display shows, once its pending change has been made. */
    static Displayable shown(Class<?> kind) {
        // Display changes land later, so this polls for up to two seconds, 100 times 20 ms.
        for (int i = 0; i < 100; i++) {
            Displayable current = Midlet.display.getCurrent();
            if (kind.isInstance(current))
                return current;
            pause(20);
        }
        fail("the display does not show a " + kind.getSimpleName() + " but " + Midlet.display.getCurrent());
        return null;
    }

    static String text(int id) {
        return ResourceCache.getString(id);
    }

    static List<String> rows() {
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < menu.size(); i++)
            rows.add(menu.getString(i));
        return rows;
    }

    /** Picks a main-menu row by its label, as a user selects it. */
    static void choose(int label) {
        int row = rows().indexOf(text(label));
        if (row < 0)
            fail("no menu row " + text(label) + " in " + rows());
        // Selects the row, then sends SELECT_COMMAND as the List does on a user's pick.
        menu.setSelectedIndex(row, true);
        menu.commandAction(javax.microedition.lcdui.List.SELECT_COMMAND, menu);
    }

    static void press(int keyCode) {
        view.keyPressed(keyCode);
    }

    static void release(int keyCode) {
        view.keyReleased(keyCode);
    }

    static void key(int keyCode) {
        press(keyCode);
        release(keyCode);
    }

    static int action(int gameAction) {
        return view.getKeyCode(gameAction);
    }

    /** Back to the main menu, the way the game's own states get there; a running game is saved. */
    static void home() {
        if (view.state != GameCanvas.STATE_HOME)
            view.setState(GameCanvas.STATE_HOME);
        if (menu.session != null && !menu.session.gameOver) {
            // Label 4 saves the running game and leaves the menu without a session.
            choose(4);
            step();
        }
    }

    /** New game from the main menu: the name prompt, the greeting, then the board's first frame. */
    static Game newGame(String name) {
        start();
        home();
        choose(3);
        TextBox prompt = (TextBox) shown(TextBox.class);
        prompt.setString(name);
        menu.commandAction(ok, prompt);
        menu.commandAction(ok, shown(javax.microedition.lcdui.Form.class));
        shown(GameCanvas.class);
        steps(2);
        return menu.session;
    }

    /**
     * A new game whose hero stands at tile (24, 24), facing right, in a walled 9 by 9 hall of the
     * level's floor with no enemies.
     */
    static Game hall() {
        Game game = newGame("Tester");
        byte[][] tiles = game.level.tiles;
        for (int x = 0; x < 48; x++)
            for (int y = 0; y < 48; y++) {
                // Floor runs 21 to 27; 20 and 28 are walls; all else is tile 0.
                boolean inside = x >= 20 && x <= 28 && y >= 20 && y <= 28;
                boolean wall = x == 20 || x == 28 || y == 20 || y == 28;
                tiles[x][y] = inside ? (wall ? 1 : game.level.floorType) : 0;
            }
        game.level.enemies.removeAllElements();
        placeHero(game, 24, 24, Mover.DIR_RIGHT);
        return game;
    }

    static void placeHero(Game game, int tileX, int tileY, byte direction) {
        game.player.posX = tileX << 6;
        game.player.posY = tileY << 6;
        game.player.direction = direction;
        game.player.stance = Player.STANCE_IDLE;
        // The camera follows the moved hero before the next frame.
        view.updateCamera();
    }

    static Enemy enemy(Game game, int type, int tileX, int tileY) {
        Enemy enemy = new Enemy(game, (byte) type, tileX << 6, tileY << 6);
        // State 0 is awake; 3 is the sleeping state sleeper() looks for.
        enemy.state = 0;
        game.level.enemies.addElement(enemy);
        return enemy;
    }

    /** Holds a direction for some frames, then lets go. */
    static void walk(int gameAction, int frames) {
        press(action(gameAction));
        steps(frames);
        release(action(gameAction));
    }
}
