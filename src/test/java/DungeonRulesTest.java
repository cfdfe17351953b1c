/*
 * Checks the game's core rules directly on its classes rather than through menus. These are the
 * high-score table's order and persistence, seeded level generation, the save format, sliding past
 * wall corners, stamina, spells against walls and where chasing enemies can step. It extends Phone
 * so the MIDlet is running, and uses the hall, placeHero, enemy and step helpers to build a walled
 * room and paint frames. Positions are in 64ths of a tile, so one pixel is two units and a tile is
 * 32 pixels.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;

import org.junit.Test;

/** The rules the jobs rest on. */
public class DungeonRulesTest extends Phone {

    @Test
    public void highScoresStayInOrderTiesGoLastAndTwentyAreKept() throws Exception {
        // The MIDlet is started before the record is touched through ResourceCache; a missing
        // record throws IOException, which is ignored so the table starts empty.
        start();
        try {
            ResourceCache.deleteRecord(HighScores.RECORD_NAME);
        } catch (IOException e) {
        }
        HighScores table = new HighScores();
        assertEquals(0, table.addEntry("first", (byte) 0, (byte) 1, 50));
        assertEquals(0, table.addEntry("best", (byte) 0, (byte) 1, 80));
        // addEntry returns the rank: "best" at 80 pushed "first" to rank 1, and the tie at 50 goes
        // after it, to rank 2.
        assertEquals(2, table.addEntry("tie", (byte) 0, (byte) 1, 50));
        for (int score = 60; score < 90; score++)
            table.addEntry("p" + score, (byte) 0, (byte) 1, score);
        // After 33 entries, a score below all twenty kept gives rank 20, one past the end, so it
        // is not kept.
        assertEquals(20, table.addEntry("last", (byte) 0, (byte) 1, 1));

        // A fresh table reads the stored record back, so order and cut must survive a reload; both
        // 50s fell off because 31 scores are 60 or more.
        HighScores stored = new HighScores();
        assertEquals(20, stored.count);
        assertEquals(89, stored.scores[0]);
        for (int i = 1; i < stored.count; i++)
            assertTrue(stored.scores[i - 1] >= stored.scores[i]);
        assertFalse(Arrays.asList(stored.names).contains("first"));
    }

    /**
     * Counts cells equal to tile; the bytes are compared as signed ints, so tile must be passed as
     * the signed byte value.
     */
    private static int count(byte[][] tiles, int tile) {
        int found = 0;
        for (byte[] column : tiles)
            for (byte value : column)
                if (value == tile)
                    found++;
        return found;
    }

    @Test
    public void theSameSeedGivesTheSameLevelWithOneExitAndTheBossAtTheBottom() throws Exception {
        // Same depth 3 and seed 1234 with no stream, so both levels are generated; tiles, start
        // and enemies must match one for one.
        DungeonLevel level = new DungeonLevel(null, (byte) 3, 1234L, null);
        DungeonLevel again = new DungeonLevel(null, (byte) 3, 1234L, null);
        assertTrue(Arrays.deepEquals(level.tiles, again.tiles));
        assertEquals(level.startX, again.startX);
        assertEquals(level.startY, again.startY);
        assertEquals(level.enemies.size(), again.enemies.size());
        for (int i = 0; i < level.enemies.size(); i++) {
            Enemy enemy = (Enemy) level.enemies.elementAt(i);
            Enemy twin = (Enemy) again.enemies.elementAt(i);
            assertEquals(enemy.type, twin.type);
            assertEquals(enemy.posX, twin.posX);
            assertEquals(enemy.posY, twin.posY);
        }
        assertFalse(Arrays.deepEquals(level.tiles, new DungeonLevel(null, (byte) 3, 99L, null).tiles));
        // Subtraction binds tighter than |, so 128 | 25 - 256 is 128 | -231, which is -103, the
        // byte value of tile 25 with the 128 bit set; depth 3 holds exactly one.
        assertEquals(1, count(level.tiles, 128 | 25 - 256));

        // At depth 19 no such tile exists and the first enemy is the special type.
        DungeonLevel bottom = new DungeonLevel(null, (byte) 19, 1234L, null);
        assertEquals(0, count(bottom.tiles, 128 | 25 - 256));
        assertEquals(Enemy.SPECIAL_TYPE, ((Enemy) bottom.enemies.elementAt(0)).type);
    }

    @Test
    public void theSaveRecordRebuildsMaxHpAndRefusesAForeignLevel() throws Exception {
        Player hero = new Player(null);
        hero.saveName = "Rec";
        hero.level = 4;
        hero.hp = 9;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        hero.save(new DataOutputStream(bytes));
        Player back = new Player(null, new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
        // maxHp is rebuilt from the saved level, 20 + 4 × 7 = 48, while hp comes back as 9 instead
        // of being refilled.
        assertEquals(20 + 4 * 7, back.maxHp);
        assertEquals(9, back.hp);

        bytes = new ByteArrayOutputStream();
        // A record holding only a long lacks the tag the level loader checks, so loading must
        // throw IOException.
        new DataOutputStream(bytes).writeLong(42L);
        try {
            new DungeonLevel(null, (byte) 0, -1L, new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
            fail("a record without the level tag loads");
        } catch (IOException expected) {
        }
    }

    @Test
    public void cornersClippedWithinTheSlackSlideAroundAndOthersBlock() {
        Game game = hall();
        Player hero = game.player;
        // A wall directly above the hero's tile, while tile 25 above the right part stays floor.
        game.level.tiles[24][23] = 1;
        hero.direction = Mover.DIR_UP;

        // The hero is 20 pixels into tile 24, so 12 of its 32 pixels overlap the wall column; that
        // is within the slack, so it slides right, snapped to tile 25, and moveAndCollide reports
        // no block.
        hero.posX = (24 * 32 + 20) << 1;
        hero.posY = 24 << 6;
        assertFalse(hero.moveAndCollide());
        assertEquals(25 << 6, hero.posX);

        // At 19 pixels the overlap is 13, past the slack: the move is blocked, returns true, and
        // applyPending leaves the position unchanged.
        hero.posX = (24 * 32 + 19) << 1;
        hero.posY = 24 << 6;
        assertTrue(hero.moveAndCollide());
        hero.applyPending();
        assertEquals((24 * 32 + 19) << 1, hero.posX);
        assertEquals(24 << 6, hero.posY);

        // With both tiles above walled there is nowhere to slide, so even the 20-pixel offset
        // blocks.
        game.level.tiles[25][23] = 1;
        hero.posX = (24 * 32 + 20) << 1;
        assertTrue(hero.moveAndCollide());
    }

    @Test
    public void staminaTakesFromEachHitButNeverHeals() {
        Player hero = hall().player;
        // Stamina 3 absorbs all of a 2-point hit, and hp stays at its starting 20 rather than
        // rising; a 5-point hit costs 5 - 3 = 2, leaving 18.
        hero.stamina = 3;
        hero.takeDamage((byte) 0, 2);
        assertEquals(20, hero.hp);
        hero.takeDamage((byte) 0, 5);
        assertEquals(18, hero.hp);
    }

    @Test
    public void spellsStopAtWalls() {
        Game game = hall();
        game.level.tiles[26][24] = 1;
        Enemy behind = enemy(game, 0, 27, 24);
        Player hero = game.player;
        // The spell starts at the centre pixel of tile 24 heading right toward the wall at column
        // 26; the enemy waits behind it at 27.
        hero.spell = new Projectile(hero, 24 * 32 + 16, 24 * 32 + 16, Projectile.DIR_RIGHT, (byte) 12, (byte) 4, 50);
        for (int i = 0; i < 20 && hero.spell != null; i++)
            hero.spell.move();
        assertEquals(null, hero.spell);
        // The enemy keeps its 2 hit points, so the spell never passed the wall.
        assertEquals(2, behind.hitPoints);
    }

    @Test
    public void chasingEnemiesKeepToTheFloorBesideWallsAndUnexploredRooms() {
        Game game = hall();
        byte[][] tiles = game.level.tiles;
        // Walls at columns 23 and 25 leave column 24 as a one-tile corridor from row 21 to 27.
        for (int y = 21; y < 28; y++) {
            tiles[23][y] = 1;
            tiles[25][y] = 1;
        }
        placeHero(game, 24, 31, Mover.DIR_RIGHT);
        Enemy enemy = enemy(game, 3, 24, 25);
        for (int frame = 0; frame < 30; frame++) {
            step();
            // The tile under the enemy's centre, ((posX >> 1) + 16) >> 5 since + binds before >>,
            // must be plain floor on every frame of the chase.
            assertEquals(game.level.floorType, tiles[(enemy.posX >> 1) + 16 >> 5][(enemy.posY >> 1) + 16 >> 5]);
        }

        game = hall();
        for (int y = 21; y < 28; y++)
            game.level.tiles[25][y] = (byte) (128 | game.level.floorType);
        placeHero(game, 22, 24, Mover.DIR_RIGHT);
        enemy(game, 3, 26, 24);
        steps(10);
    }
}
