import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Game — the gameplay coordinator that sits alongside {@link DungeonLevel}.
 *
 * <p>It holds the single {@link Player} and the live level, generates each
 * level, saves and loads the game in the record store, advances levels and
 * ends the game.
 */
public class Game implements AppConstants, Constants
{

    private static final String SAVE_SLOT_NAME = "savegame";


    public MainMenu menu;

    public DungeonLevel level;   //... the live tile level
    public Player player;        //... the single player


    public boolean saving = false;
    public boolean levelWon = false;
    public boolean gameOver = false;


    /**
     * Create the coordinator. With a non-null {@code newPlayerName} a fresh run
     * starts; otherwise the saved game is resumed.
     */
    public Game(MainMenu menu, String newPlayerName)
    {
        this.menu = menu;
        // The view must know this session before loading, since loading updates the camera through
        // it.
        this.menu.gameView.session = this;
        try {
            if (newPlayerName == null) {
                loadGame();

            } else {
                startNewGame(newPlayerName);
            }
            // An IOException skips this call; a failed load ends this session and goes back home.
            switchToGame();

        } catch (IOException ioe) {
            gameOver = true;
            menu.gameView.setState(GameCanvas.STATE_HOME);
        }
    }


    /**
     * Begin a brand new game for {@code name}: create the hero, generate the
     * first dungeon level and update the camera.
     */
    public void startNewGame(String name)
    {
        player = new Player(this);
        player.saveName = name;
        generateLevel();
        menu.gameView.updateCamera();
    }


    /** Restore a saved game (player, then the level) from the record store. */
    public void loadGame() throws IOException
    {
        // A missing record gives null data here, so callers check hasSave first.
        byte[] data = ResourceCache.readRecord(SAVE_SLOT_NAME);
        ByteArrayInputStream buffer = new ByteArrayInputStream(data);
        DataInputStream in = new DataInputStream(buffer);

        player = new Player(this, in);
        // The level is read from the same stream right after the player, matching the save order.
        level = new DungeonLevel(this, player.level, -1L, in);

        levelWon = false;

        menu.gameView.updateCamera();
    }


    /** Persist the hero and current level. */
    public void saveGame()
    {
        // Write errors are swallowed, so a failed save leaves the previous record.
        saving = false;

        try {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(buffer);

            player.save(out);   //... stats, position, facing
            level.save(out);

            ResourceCache.writeRecord(SAVE_SLOT_NAME, buffer.toByteArray());
        } catch (IOException ioe) {
        }
    }


    /** True if a saved game exists. */
    public static boolean hasSave()
    {
        byte[] data = null;
        try {
            data = ResourceCache.readRecord(SAVE_SLOT_NAME);

        } catch (IOException ioe) {
        }

        return data != null;
    }


    /** Switch the game view to state 5, the state in which the game is saved on exit. */
    public void switchToGame()
    {
        menu.gameView.setState(GameCanvas.STATE_GAME);
    }


    /**
     * Advance to the next dungeon level: raise the hero's level and hp cap,
     * heal fully, generate the next level, and announce it.
     */
    public void nextLevel()
    {
        levelWon = false;

        player.level++;                            //... one level deeper
        player.maxHp += Player.HP_PER_LEVEL;       //... tougher
        // Advancing fully heals the hero, keeping maxHp equal to 20 + level * 7 as the loader
        // rebuilds it.
        player.hp = player.maxHp;


        generateLevel();
        menu.gameView.updateCamera();
        menu.gameView.showMessage(ResourceCache.getString(141) + (player.level + 1), 15);
    }


    /**
     * Finish the run: discard the save, hand the final stats to the game view
     * and switch it to state 7.
     */
    public void endGame(byte killerType, boolean victory)
    {
        try {
            // The save is deleted first, so a finished run cannot be resumed.
            ResourceCache.deleteRecord(SAVE_SLOT_NAME);
        } catch (IOException ioe) {
        }

        // game stopped
        gameOver = true;

        menu.gameView.playerName = player.saveName;
        menu.gameView.levelReached = (byte) (player.level + 1);
        menu.gameView.score = player.gold;
        menu.gameView.killerType = killerType;
        menu.gameView.victory = victory;
        menu.gameView.setState(GameCanvas.STATE_GAME_OVER);
    }


    //... (re)generate the live level at the player's depth, seat the player on the
    //    start room, and clear the won-flag
    private void generateLevel()
    {
        try {
            level = null;
            level = new DungeonLevel(this, player.level, System.currentTimeMillis(), null);
            // Tile to doubled-pixel units: shift by 6 equals tile * 32 * 2; tile 3 gives 192.
            player.posX = level.startX << 6;  //... start tile, in the
            player.posY = level.startY << 6;  //    player's position units
            // The start room is unlocked so the hero does not begin inside a locked area.
            level.unlockRoom(level.startX, level.startY);
            levelWon = false;

        } catch (IOException ioe) {
        }
    }

}
