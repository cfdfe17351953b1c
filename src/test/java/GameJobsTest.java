/*
 * Runs each user-visible job end to end on the one running MIDlet, through Phone's helpers that
 * press keys, pick menu rows and paint frames. NAME_ASCENDING makes job01 to job14 run in that
 * order. Order matters because the MIDlet, menu, canvas and the savegame and highscores records
 * are static and shared between jobs, and job14 exits the MIDlet. Most jobs begin with hall() or
 * newGame(), which go home first and so save and close any game the previous job left running.
 * Texts are compared by string id through text(), so the checks hold in any locale.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Arrays;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextBox;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/** One test a job, through the running MIDlet; Exit comes last. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameJobsTest extends Phone {

    /**
     * Deleting the save makes New game head the menu; a missing record throws, which is ignored.
     */
    private static void forgetSave() {
        try {
            ResourceCache.deleteRecord("savegame");
        } catch (Exception e) {
        }
    }

    @Test
    public void job01StartPassesTitleAndSplashToTheMenu() {
        start();
        // Frames counted before Phone stopped the loop show that the game loop ran by itself.
        assertTrue(loopFrames > 0);
        home();
        forgetSave();
        // The title state, forced after forgetSave, must hold for 20 frames and have its image
        // loaded.
        view.setState(GameCanvas.STATE_TITLE);
        steps(20);
        assertEquals(GameCanvas.STATE_TITLE, view.state);
        assertTrue(ResourceCache.getImageWidth(1, 0) > 0);
        stepUntil(GameCanvas.STATE_SPLASH);
        step();
        // The splash image matches the 176-pixel width of the test screen.
        assertEquals(176, ResourceCache.getImageWidth(2, 0));
        stepUntil(GameCanvas.STATE_HOME);
        assertSame(menu, shown(MainMenu.class));
        // With no save the rows are New game, high scores, options, help and exit, the ids later
        // jobs pass to choose.
        assertEquals(Arrays.asList(text(3), text(8), text(7), text(6), text(5)), rows());
    }

    @Test
    public void job02NewGameOffersTheLastNameGreetsAndStartsLevelOne() {
        newGame("Ada");
        // home() saves and closes Ada's game, so the next New game prompt is prefilled with her
        // name.
        home();
        choose(3);
        TextBox prompt = (TextBox) shown(TextBox.class);
        assertEquals("Ada", prompt.getString());
        prompt.setString("Bo");
        menu.commandAction(ok, prompt);
        Form greeting = (Form) shown(Form.class);
        // The greeting wraps the typed name between strings 17 and 18.
        assertEquals(text(17) + "Bo" + text(18), ((StringItem) greeting.get(0)).getText());
        menu.commandAction(ok, greeting);
        assertSame(view, shown(GameCanvas.class));
        steps(2);
        Game game = menu.session;
        assertEquals(GameCanvas.STATE_GAME, view.state);
        assertEquals("Bo", game.player.saveName);
        assertEquals(0, game.player.level);
        // The hero stands on the start tile in 64ths of a tile, and the start room is uncovered
        // since its 128 bit is clear.
        assertEquals(game.level.startX << 6, game.player.posX);
        assertEquals(game.level.startY << 6, game.player.posY);
        assertEquals(0, game.level.tiles[game.level.startX][game.level.startY] & 128);
    }

    @Test
    public void job03HeroWalksStopsAtWallsAndUncoversRooms() {
        Game game = hall();
        // Two frames move the hero 16 units, 8 pixels, from tile 24.
        walk(Canvas.RIGHT, 2);
        assertEquals((24 << 6) + 16, game.player.posX);
        // Forty more frames end at pixel 27 × 32, the last floor tile before the wall at 28; five
        // more change nothing.
        walk(Canvas.RIGHT, 40);
        assertEquals(27 * 32, game.player.posX >> 1);
        walk(Canvas.RIGHT, 5);
        assertEquals(27 * 32, game.player.posX >> 1);

        game = gameWithASleeper("Tester");
        Enemy sleeper = sleeper(game);
        int x = sleeper.posX >> 6;
        int y = sleeper.posY >> 6;
        assertTrue((game.level.tiles[x][y] & 128) != 0);
        // Two floor tiles to the sleeper's left give the hero a place to stand and step from.
        game.level.tiles[x - 1][y] = game.level.floorType;
        game.level.tiles[x - 2][y] = game.level.floorType;
        placeHero(game, x - 2, y, Mover.DIR_RIGHT);
        walk(Canvas.RIGHT, 1);
        // One step uncovers the room, wakes the sleeper and shows the message for its type, string
        // 93 plus the type.
        assertEquals(0, game.level.tiles[x][y] & 128);
        assertTrue(sleeper.state != 3);
        assertEquals(text(93 + sleeper.type), view.message);
    }

    /** A sleeping enemy at least three tiles from the left edge, or null. */
    private static Enemy sleeper(Game game) {
        for (int i = 0; i < game.level.enemies.size(); i++) {
            Enemy enemy = (Enemy) game.level.enemies.elementAt(i);
            // State 3 marks a sleeper; a tile x of 3 or more lets job03 clear two tiles to its
            // left.
            if (enemy.state == 3 && enemy.posX >> 6 >= 3)
                return enemy;
        }
        return null;
    }

    private static Game gameWithASleeper(String name) {
        Game game = newGame(name);
        // Up to 20 more new games, each saving the last through home(), until one has a sleeper;
        // after that the last game is returned as it is.
        for (int i = 0; i < 20 && sleeper(game) == null; i++)
            game = newGame(name);
        return game;
    }

    private static void pickUp(Game game, int tile) {
        // Resetting the hero to (24, 24) facing right on each call makes one frame of walking step
        // onto the item placed at (25, 24).
        placeHero(game, 24, 24, Mover.DIR_RIGHT);
        game.level.tiles[25][24] = (byte) tile;
        walk(Canvas.RIGHT, 1);
    }

    @Test
    public void job04ItemsChangeTheHeroAndClearTheirTile() {
        Game game = hall();
        Player hero = game.player;
        byte floor = game.level.floorType;
        // Item tiles 26 to 33 each change one stat, some by a random amount within the checked
        // range, and leave floor behind.
        pickUp(game, 26);
        assertTrue(hero.gold >= 2 && hero.gold <= 5);
        assertEquals(floor, game.level.tiles[25][24]);
        hero.hp = 3;
        pickUp(game, 27);
        assertTrue(hero.hp > 3);
        assertEquals(text(20), view.message);
        pickUp(game, 28);
        assertTrue(hero.scrolls >= 1 && hero.scrolls <= 4);
        pickUp(game, 29);
        assertEquals(2, hero.weaponLevel);
        assertEquals(text(23), view.message);
        pickUp(game, 30);
        assertEquals(1, hero.armorLevel);
        pickUp(game, 31);
        assertTrue(hero.bombs >= 4 && hero.bombs <= 8);
        pickUp(game, 32);
        assertEquals(1, hero.stamina);
        pickUp(game, 33);
        assertEquals(9, hero.speed);
        assertEquals(floor, game.level.tiles[25][24]);

        hero.hp = hero.maxHp;
        pickUp(game, 27);
        // At full health tile 27 is refused: it stays on the map and string 85 is shown.
        assertEquals(27, game.level.tiles[25][24]);
        assertEquals(text(85), view.message);
    }

    @Test
    public void job05ActionKeyOpensDoorsTakesTheExitAndHeals() {
        Game game = hall();
        int fire = action(Canvas.FIRE);
        game.level.tiles[25][24] = 6;
        key(fire);
        // The action key works on the tile ahead: 6 turns into 7, and 8 shows string 140 and
        // becomes 6.
        assertEquals(7, game.level.tiles[25][24]);
        game.level.tiles[25][24] = 8;
        key(fire);
        assertEquals(text(140), view.message);
        assertEquals(6, game.level.tiles[25][24]);

        game.level.tiles[25][24] = game.level.floorType;
        // With floor ahead, the key works on the tile underfoot: 19 restores one hit point, 5 to
        // 6.
        game.level.tiles[24][24] = 19;
        game.player.hp = 5;
        key(fire);
        assertEquals(6, game.player.hp);
        assertEquals(text(92), view.message);

        game.level.tiles[24][24] = 25;
        // Tile 25 underfoot takes the hero down after one frame: level 1, hp filled to 20 + 1 × 7
        // = 27, and string 141 followed by 2.
        key(fire);
        step();
        assertEquals(1, game.player.level);
        assertEquals(27, game.player.hp);
        assertEquals(text(141) + 2, view.message);
    }

    /** Fires at the enemy and paints frames until the hit lands; gives the damage done. */
    private static int hit(Enemy enemy) {
        // 100 hit points keep the enemy alive so the damage can be read off; frames stop early
        // once hp drops or the hurt timer starts.
        enemy.hitPoints = 100;
        key(action(Canvas.FIRE));
        for (int i = 0; i < 10 && enemy.hitPoints == 100 && enemy.hurtTimer == 0; i++)
            step();
        assertEquals(100 - enemy.hitPoints, enemy.lastDamage);
        return enemy.lastDamage;
    }

    @Test
    public void job06WeaponsHurtByResistanceAndTheLastBossEndsTheGame() {
        Game game = hall();
        Player hero = game.player;
        hero.weaponLevel = 5;
        int damage = hit(enemy(game, 1, 25, 24));
        // Weapon 5 against type 1 lands 4 to 9, which is the range 5 to 10 less 1.
        assertTrue(damage >= 5 - 1 && damage <= 10 - 1);

        // Key 55 is the 7 key, which cycles the attack mode; with no bombs or scrolls it lands on
        // the sword.
        key(55);
        assertEquals(Player.MODE_SWORD, hero.mode);
        hero.armorLevel = 10;
        hero.bombs = 3;
        key(55);
        assertEquals(Player.MODE_BOMBS, hero.mode);
        assertEquals(text(134), view.message);
        game.level.enemies.removeAllElements();
        // A bomb reaches type 15 two tiles ahead for 8 to 18 and uses one of the three bombs.
        damage = hit(enemy(game, 15, 27, 24));
        assertTrue(damage >= 10 - 2 && damage <= 20 - 2);
        assertEquals(2, hero.bombs);

        hero.level = 9;
        hero.scrolls = 2;
        // Level 9 with scrolls selects scroll mode; a cast into the empty hall keeps its animation
        // frame at 0 or 1 until the spell is gone.
        key(55);
        assertEquals(Player.MODE_SCROLLS, hero.mode);
        game.level.enemies.removeAllElements();
        key(action(Canvas.FIRE));
        Projectile spell = hero.spell;
        for (int i = 0; i < 20 && hero.spell == spell; i++, step())
            assertTrue(spell.frame == 0 || spell.frame == 1);
        // The second cast hits type 17 for 3 to 13 and uses the last scroll, so the 7 key falls
        // back to the sword.
        damage = hit(enemy(game, 17, 26, 24));
        assertTrue(damage >= 10 - 7 && damage <= 20 - 7);
        assertEquals(0, hero.scrolls);
        key(55);
        assertEquals(Player.MODE_SWORD, hero.mode);

        game.level.enemies.removeAllElements();
        Enemy immune = enemy(game, 20, 25, 24);
        key(action(Canvas.FIRE));
        steps(6);
        // Type 20 takes no sword damage: its 14 hit points stay and string 139 shows.
        assertEquals(14, immune.hitPoints);
        assertEquals(text(139), view.message);

        game.level.enemies.removeAllElements();
        Enemy weak = enemy(game, 0, 25, 24);
        key(action(Canvas.FIRE));
        steps(8);
        // Type 0 dies to one sword hit: state 4, out of the list, and its tile now holds an item
        // of 26 or above.
        assertEquals(4, weak.state);
        assertFalse(game.level.enemies.contains(weak));
        assertTrue(game.level.tiles[25][24] >= 26);

        // The save made here must be gone once the type 40 boss falls, since that win ends the
        // game in victory.
        game.saveGame();
        hero.weaponLevel = 20;
        Enemy boss = enemy(game, 40, 25, 24);
        boss.hitPoints = 1;
        key(action(Canvas.FIRE));
        steps(2);
        assertEquals(GameCanvas.STATE_GAME_OVER, view.state);
        assertTrue(view.victory);
        assertTrue(game.gameOver);
        assertFalse(Game.hasSave());
    }

    @Test
    public void job07EnemiesHitBackAndDeathEndsTheGame() {
        Game game = hall();
        game.player.gold = 42;
        Enemy enemy = enemy(game, 5, 25, 24);
        // Mode 3 makes the adjacent enemy attack on the next frame; hp falls from 20 by exactly
        // lastDamage.
        enemy.mode = 3;
        step();
        assertTrue(game.player.hp < 20);
        assertEquals(20 - game.player.lastDamage, game.player.hp);

        game.saveGame();
        game.player.hp = 1;
        // A zero cooldown lets it strike again at once, killing the hero at 1 hp.
        enemy.attackCooldown = 0;
        step();
        assertEquals(GameCanvas.STATE_GAME_OVER, view.state);
        assertFalse(view.victory);
        assertEquals(5, view.killerType);
        // The game-over screen keeps the killer type, the gold as score and the name, and the save
        // is deleted, so New game heads the menu again.
        assertEquals(42, view.score);
        assertEquals("Tester", view.playerName);
        assertFalse(Game.hasSave());
        home();
        assertEquals(text(3), rows().get(0));
    }

    @Test
    public void job08MapViewAndBack() {
        hall();
        // Key 49, the 1 key, opens the map, and fire returns to play.
        key(49);
        assertEquals(GameCanvas.STATE_MAP, view.state);
        steps(2);
        key(action(Canvas.FIRE));
        assertEquals(GameCanvas.STATE_GAME, view.state);
    }

    @Test
    public void job09SaveThenContinueRestoresTheGame() {
        Game game = gameWithASleeper("Saver");
        game.player.gold = 77;
        // Moving off the tile grid checks that posX is restored exactly; gold, the woken enemy's
        // hp and a placed item are changed too.
        game.player.posX += 8;
        Enemy woken = sleeper(game);
        // The sleeper's room is unlocked; after the reload that enemy must be out of state 3 and
        // still at 1 hp.
        game.level.unlockRoom(woken.posX >> 6, woken.posY >> 6);
        woken.hitPoints = 1;
        game.level.tiles[game.level.startX][game.level.startY] = 26;
        // Key code -6 during play returns to the home state.
        press(-6);
        release(-6);
        assertEquals(GameCanvas.STATE_HOME, view.state);
        // Snapshot of the tiles taken before the menu closes the game.
        byte[][] tiles = new byte[48][];
        for (int x = 0; x < 48; x++)
            tiles[x] = game.level.tiles[x].clone();
        // Row 4 closes the session; with a save stored the menu now starts with row 1, which loads
        // it.
        choose(4);
        step();
        assertNull(menu.session);
        assertEquals(text(1), rows().get(0));

        choose(1);
        Game loaded = menu.session;
        assertNotSame(game, loaded);
        assertEquals("Saver", loaded.player.saveName);
        assertEquals(77, loaded.player.gold);
        assertEquals(game.player.posX, loaded.player.posX);
        assertTrue(Arrays.deepEquals(tiles, loaded.level.tiles));
        assertEquals(game.level.enemies.size(), loaded.level.enemies.size());
        // Enemies keep their order, so the woken one is found at the same index.
        Enemy back = (Enemy) loaded.level.enemies.elementAt(game.level.enemies.indexOf(woken));
        assertEquals(1, back.hitPoints);
        assertEquals(woken.posX, back.posX);
        assertTrue(back.state != 3);
        steps(2);
        assertEquals(GameCanvas.STATE_GAME, view.state);
        assertSame(view, shown(GameCanvas.class));
    }

    @Test
    public void job10LeavingDuringPlaySavesTheGame() throws Exception {
        Game game = newGame("Leaver");
        // Pausing and resuming keep the same menu and the running game.
        midlet.pauseApp();
        midlet.startApp();
        assertSame(menu, midlet.menu);
        assertSame(game, midlet.menu.session);
        // The save is deleted first, so the record read back can only come from destroyApp; it
        // starts with the name as UTF.
        forgetSave();
        midlet.destroyApp(true);
        DataInputStream record = new DataInputStream(new ByteArrayInputStream(ResourceCache.readRecord("savegame")));
        assertEquals("Leaver", record.readUTF());

        home();
        // With the game already closed by home(), destroying the app writes no save.
        forgetSave();
        midlet.destroyApp(true);
        assertFalse(Game.hasSave());
    }

    @Test
    public void job11GameOverEntersTheHighScoresAtItsRank() throws Exception {
        start();
        try {
            ResourceCache.deleteRecord("highscores");
        } catch (Exception e) {
        }
        HighScores table = new HighScores();
        // Six scores, 100 down to 50 in steps of ten.
        for (int score = 100; score >= 50; score -= 10)
            table.addEntry("P" + score, (byte) 1, (byte) 1, score);
        Game game = hall();
        game.player.gold = 75;
        game.player.hp = 1;
        enemy(game, 5, 25, 24).mode = 3;
        step();
        assertEquals(GameCanvas.STATE_GAME_OVER, view.state);
        // Fire is ignored at first; after 32 more frames it opens the table.
        key(action(Canvas.FIRE));
        assertEquals(GameCanvas.STATE_GAME_OVER, view.state);
        steps(32);
        key(action(Canvas.FIRE));
        assertEquals(GameCanvas.STATE_SCORES, view.state);
        // 75 ranks after 100, 90 and 80, at index 3, and the stored table grows to 7.
        assertEquals(3, view.selectedIndex);
        steps(2);
        assertEquals("Tester", view.scores.names[3]);
        assertEquals(7, new HighScores().count);
        key(action(Canvas.FIRE));
        assertEquals(GameCanvas.STATE_SPLASH, view.state);

        home();
        choose(8);
        steps(2);
        assertEquals(0, view.listTop);
        // Key 56, the 8 key, scrolls the list to top 5 and no further with 7 entries; key 50, the
        // 2 key, scrolls back.
        key(56);
        assertEquals(5, view.listTop);
        key(56);
        assertEquals(5, view.listTop);
        key(50);
        assertEquals(0, view.listTop);
        key(action(Canvas.FIRE));
        assertEquals(GameCanvas.STATE_HOME, view.state);
    }

    private static void setOptions(boolean sound, boolean vibration) throws Exception {
        home();
        choose(7);
        OptionsList options = (OptionsList) shown(OptionsList.class);
        options.setSelectedIndex(OptionsList.SOUND_INDEX, sound);
        options.setSelectedIndex(OptionsList.VIBRATION_INDEX, vibration);
        // The save command is private, so reflection fetches it to submit the form.
        java.lang.reflect.Field save = OptionsList.class.getDeclaredField("saveCommand");
        save.setAccessible(true);
        options.commandAction((Command) save.get(options), options);
        assertSame(menu, shown(MainMenu.class));
    }

    /** A sword hit on an enemy, then the hero hit and killed by one. */
    private static void fight() {
        Game game = hall();
        Enemy target = enemy(game, 0, 25, 24);
        // A long cooldown stops the target hitting back before the sword lands.
        target.attackCooldown = 100;
        hit(target);
        game.level.enemies.removeAllElements();
        game.player.hp = 1;
        enemy(game, 5, 25, 24).mode = 3;
        step();
        assertEquals(GameCanvas.STATE_GAME_OVER, view.state);
    }

    @Test
    public void job12OptionsAreStoredAndRuleTheFeedback() throws Exception {
        setOptions(true, false);
        // A new OptionsList reads the stored choices, showing they persist.
        OptionsList restarted = new OptionsList(menu);
        assertTrue(restarted.isSelected(OptionsList.SOUND_INDEX));
        assertFalse(restarted.isSelected(OptionsList.VIBRATION_INDEX));
        vibrations.clear();
        int tones = ToneCounter.tones;
        fight();
        // With sound on, playTone asks ToneCounter's mixer for lines; with vibration off, nothing
        // reaches the device proxy.
        assertTrue(ToneCounter.tones > tones);
        assertTrue(vibrations.isEmpty());

        setOptions(false, true);
        tones = ToneCounter.tones;
        fight();
        assertEquals(tones, ToneCounter.tones);
        // Sound off plays no tone, and vibration on sends 200 then 800 to the device during the
        // fight.
        assertEquals(Arrays.asList(200, 800), vibrations);
    }

    @Test
    public void job13GermanLocaleTakesTheGermanStrings() {
        start();
        // The locale is set, the strings reloaded and the menu rebuilt; the finally block restores
        // English so later checks of text ids still match.
        System.setProperty("microedition.locale", "de-DE");
        try {
            ResourceCache.loadStrings();
            home();
            menu.rebuildMenu();
            assertTrue(rows().contains("Neues Spiel"));
        } finally {
            System.clearProperty("microedition.locale");
            ResourceCache.loadStrings();
            menu.rebuildMenu();
        }
        assertEquals("New game", text(3));
    }

    @Test
    public void job14HelpThenExit() {
        start();
        home();
        choose(6);
        Form help = (Form) shown(Form.class);
        assertEquals(text(16), ((StringItem) help.get(0)).getText());
        menu.commandAction(ok, help);
        assertSame(menu, shown(MainMenu.class));

        choose(5);
        // Exit clears the canvas thread and the emulator no longer has this MIDlet current, which
        // is why this job runs last.
        assertNull(view.thread);
        assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
    }
}
