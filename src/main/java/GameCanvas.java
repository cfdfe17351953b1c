/*
 * Runs the whole game screen on a full-screen canvas as a state machine. A thread started in the
 * constructor asks for a repaint about every 100 ms. paint then switches on `state` to draw the
 * timed intro, title and splash images, the play field with its HUD, the overview map, the
 * game-over summary, the high-score table or the end text. On play frames paint also advances the
 * session. setState is the one way states change: it resets the per-state frame counter that paint
 * uses to load resources on a state's first frames and to time its screens. Key handlers turn
 * presses into state changes, player moves or score-list paging. The camera (scrollX, scrollY),
 * blinkPhase and animTick are shared between drawing and input.
 */
import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class GameCanvas extends FullCanvas implements Runnable, Constants, AppConstants
{
    public static final boolean DEBUG = false;
    public static final int ITEM_SLOTS = 4;
    public static final int BOARD_OFFSET = -8;
    public static final int VIEW_WIDTH = 192;
    public static final int VIEW_HEIGHT = 160;
    public static final int COLOR_WHITE = 16777215;
    public static final int SLOT_NONE = 0;
    public static final int FLAG_NONE = 0;
    public static final int HUD_BAR_TOP = 160;
    public static final int ICON_X_LEFT = 20;
    public static final int ICON_ROW_TOP = 164;
    public static final int ICON_X_MIDDLE = 65;
    public static final int STAT_ROW_TOP = 164;
    public static final int ICON_X_SIDE = 20;
    public static final int BUTTON_ROW_BOTTOM = 182;
    public static final int ICON_X_CENTER = 65;
    public static final int BUTTON_ROW_ALT = 182;
    public static final int HUD_MID_COLUMN = 65;
    public static final int FOOTER_ROW = 194;
    public static final int FOOTER_X_LEFT = 20;
    public static final int FOOTER_ROW_ALT = 194;
    public static final int ICON_X_RIGHT = 114;
    public static final int ICON_ROW_MID = 164;
    public static final int TEXT_OFFSET = 10;
    public static final int DIALOG_CODE_A = 12;
    public static final int SPRITE_STEP = 1;
    public static final int PROGRESS_SCALE = 30;
    public static final int TEXT_MARGIN = 10;
    public static final int SCORE_ROW_Y = 155;
    public static final int SCORE_ROW_Y2 = 183;
    public static final int FOOTER_BOTTOM = 195;
    public static final int STATE_NONE = 0;
    public static final int STATE_INTRO = 1;
    public static final int STATE_TITLE = 2;
    public static final int STATE_SPLASH = 3;
    public static final int STATE_HOME = 4;
    public static final int STATE_GAME = 5;
    public static final int STATE_MAP = 6;
    public static final int STATE_GAME_OVER = 7;
    public static final int STATE_SCORES = 8;
    public static final int STATE_END = 9;
    /**
     * Map colour for each tile type, indexed by the tile byte with its high bit masked off. An
     * entry of -1 is replaced by the flashing bgColor, and entries equal to MAP_CLEAR_COLOR are
     * not painted at all.
     */
    private static final int[] PALETTE = {
        16777215, 0, 0, 0, 0, 0, 16777215, 16777215, 0, 0, 
        0, 0, 0, 16777215, 16777215, 16777215, 16777215, 16777215, 16777215, 14737408, 
        14737408, 16777215, 16777215, 16777215, 16777215, -1, 14737408, 14737408, 14737408, 14737408, 
        14737408, 14737408, 14737408, 14737408
    };
    /**
     * Map cells whose colour is this value are skipped, so the background image shows through;
     * tiles with their high bit set also get this value.
     */
    private static final int MAP_CLEAR_COLOR = 0xFFFFFF;
    /**
     * Colour of the blinking player marker on the map; blinkColor alternates between this and
     * COLOR_WHITE on each map frame.
     */
    private static final int BLINK_BLUE = 0xFF;
    /**
     * Alternates with COLOR_WHITE in bgColor, so palette entries of -1 flash on the map.
     */
    private static final int DARK_FLASH = 0x20FF20;
    private static final int RED_MARK = 0xFF0000;
    public static final int LIST_START = 0;
    public static final int NAME_Y = 54;
    public static final int INFO_Y_TOP = 89;
    public static final int INFO_Y_BOTTOM = 124;
    public static final int DETAIL_Y = 159;
    public static final int NAME_X = 55;
    public static final int INFO_X = 35;
    public static final int INFO_X_ALT = 35;
    public static final int AVATAR_Y = 38;
    public static final int LIST_ROW_Y_START = 66;
    public static final int LIST_ROW_HEIGHT = 34;
    public static final int RANK_X = 14;
    public static final int LIST_NAME_X = 18;
    public static final int LIST_VALUE_Y = 89;
    public static final int LIST_VALUE_X = 144;
    public static final int LIST_COUNT_X = 174;
    public static final int LIST_PAGE_SIZE = 5;
    public static final int LIST_FONT_SIZE = 20;
    public MainMenu menu;
    /**
     * Current game session, read and advanced by the STATE_GAME frames; it is also cleared here
     * after a save.
     */
    public Game session;
    public Callback feedback;
    /**
     * Text of the centred overlay box; messageTicks counts down once per painted frame and the box
     * shows while it is above zero.
     */
    public String message;
    public int messageTicks;
    public Font font;
    public int fontHeight;
    private Graphics graphics;
    public int gameAction;
    public int lastKey;
    /**
     * Pixel widths of digit images 0 to 9 from resource file 8, filled on the second play frame
     * after leaving the home state and used by drawNumber.
     */
    public int[] digitWidths;
    public int screenWidth;
    public int screenHeight;
    public Thread thread;
    /**
     * Set by run just before each repaint and cleared by paint, so only frames the loop requests
     * advance the game.
     */
    public boolean framePending;
    public int state;
    public int prevState;
    /**
     * Frames painted in the current state: setState sets it to -1 and paint increments it first,
     * so the first painted frame sees 0.
     */
    public long stateTicks;
    public long frameCount;
    /**
     * Animation frame selector toggling between 0 and 1; animTick counts frames toward each
     * toggle.
     */
    public int blinkPhase;
    public int animTick;
    /**
     * Camera origin in 32-pixel tiles; updateCamera clamps scrollX to 0..42 and scrollY to 0..43.
     */
    public int scrollY;
    public int scrollX;
    public long startTime = System.currentTimeMillis();
    public int bgColor = 0;
    public int blinkColor = 0;
    /**
     * Top-left corner of the 144-pixel overview map (48 tiles at 3 pixels each), centred on the
     * screen.
     */
    public int mapOriginX;
    public int mapOriginY;
    /**
     * Values shown on the game-over screen and stored in the score table; killerType indexes the
     * enemy stats and name strings.
     */
    public String playerName;
    public byte killerType;
    public byte levelReached;
    public int score;
    public boolean victory;
    public HighScores scores;
    /**
     * First score-table row shown; always a multiple of 5, because the table is paged five rows at
     * a time.
     */
    public int listTop = LIST_START;
    /**
     * Index of the newly added score entry, which blinks in the table; -1 means no entry is
     * highlighted.
     */
    public int selectedIndex = -1 - LIST_START;

    /**
     * Sets up fonts, digit storage and the map origin, then enters the title state and starts the
     * frame thread. Example: a 176-pixel-wide screen gives mapOriginX = (176 - 144) >> 1 = 16.
     */
    public GameCanvas(final MainMenu menu)
    {
        this.menu = menu;
        this.feedback = new FeedbackPlayer(this.menu.optionsList);
        this.digitWidths = new int[10];
        this.screenWidth = this.getWidth();
        this.screenHeight = this.getHeight();
        this.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        this.fontHeight = this.font.getHeight();
        this.mapOriginX = this.screenWidth - 144 >> 1;
        this.mapOriginY = this.screenHeight - 144 >> 1;
        // state is set to STATE_NONE first so setState records it as prevState and therefore calls
        // Midlet.setScreen to show this canvas. The intro state is skipped.
        this.state = STATE_NONE;
        this.setState(STATE_TITLE);
        this.thread = new Thread(this);
        // The thread is started last, so run never sees a half-built canvas.
        this.thread.start();
    }

    @Override
    public void run() {
        // Starts at -1 so the first completed frame makes it 0. The loop keeps going while the
        // thread field is non-null.
        this.frameCount = -1L;
        while (this.thread != null) {
            final long n = System.currentTimeMillis();
            // In the home state no frames are painted, so the game, the counters and the message
            // countdown all pause there.
            if (this.state != STATE_HOME) {
            	try {
                this.framePending = true;
                this.repaint();
                this.serviceRepaints();
            	} catch (Throwable t) {
                	t.printStackTrace();
            	}
            }
            // Yields until 100 ms have passed since this frame started, which caps the rate at
            // about 10 frames a second. A frame that takes longer than that is followed at once by
            // the next.
            do {
                Thread.yield();
            } while (System.currentTimeMillis() < n + 100L);
            ++this.frameCount;
        }
    }

    /**
     * Records the old state in prevState and resets the per-state counters, so the next paint runs
     * the new state's first-frame setup. Entering home unloads cache slots 0 to 12 and rebuilds
     * the menu. Leaving home, or the initial none state, puts this canvas back on the screen.
     * Later frames use prevState == STATE_HOME to tell a fresh entry from a return from the map.
     */
    public void setState(final int state) {
        this.prevState = this.state;
        this.state = state;
        this.stateTicks = -1L;
        this.animTick = 0;
        this.blinkPhase = 0;
        if (state == STATE_HOME) {
        	ResourceCache.unloadRange(0, 12);
            this.menu.rebuildMenu();
        } else if (this.prevState == STATE_HOME || this.prevState == STATE_NONE) {
            Midlet.setScreen(this);
        }
    }

    @Override
    public void paint(final Graphics graphics) {
        // Only the frames the game loop asks for are painted, because state changes and loading are
        // done inside paint.
        if (!this.framePending) {
            return;
        }
        this.framePending = false;
        // After this increment, stateTicks is 0 on the first frame of a state, which is where each
        // state loads its resources.
        ++this.stateTicks;
        this.graphics = graphics;
        switch (this.state) {
            case STATE_INTRO: {
                if (this.stateTicks == 0L) {
                    ResourceCache.loadResourceFile(0);
                }
                // Centres image 0 of file 0. After more than 15 frames (about 1.6 s) the title
                // state follows, unless a key press has already moved on.
                ResourceCache.drawImage(0, 0, graphics, this.screenWidth - ResourceCache.getImageWidth(0, 0) >> 1, this.screenHeight - ResourceCache.getImageHeight(0, 0) >> 1);
                if (this.stateTicks > 15L) {
                    this.setState(STATE_TITLE);
                    break;
                }
                break;
            }
            case STATE_TITLE: {
                if (this.stateTicks == 0L) {
                    // The intro's file is unloaded before the title's file is loaded, so both are
                    // never held at once.
                    ResourceCache.unloadSlot(0);
                    ResourceCache.loadResourceFile(1);
                }
                ResourceCache.drawImage(1, 0, graphics, this.screenWidth - ResourceCache.getImageWidth(1, 0) >> 1, this.screenHeight - ResourceCache.getImageHeight(1, 0) >> 1);
                // The title shows for 21 frames and the splash for 31 before each moves on by
                // itself.
                if (this.stateTicks > 20L) {
                    this.setState(STATE_SPLASH);
                    break;
                }
                break;
            }
            case STATE_SPLASH: {
                if (this.stateTicks == 0L) {
                    // Frees the slots that the title and other screens may have left loaded before
                    // the splash image is loaded.
                    ResourceCache.unloadSlot(1);
                    ResourceCache.unloadSlot(5);
                    ResourceCache.unloadSlot(12);
                    ResourceCache.unloadSlot(4);
                    ResourceCache.loadResourceFile(2);
                }
                ResourceCache.drawImage(2, 0, graphics, 0, 0);
                if (this.stateTicks > 30L) {
                    this.setState(STATE_HOME);
                    break;
                }
                break;
            }
            case STATE_GAME: {
                // On the first frame after leaving home, either the session is saved behind dialog
                // 13 and control returns home with the session dropped, or dialog 12 is drawn and
                // nothing else happens. The loading on the next frame then runs while that dialog
                // is still on screen.
                if (this.stateTicks == 0L && this.prevState == STATE_HOME) {
                    if (this.session.saving) {
                        this.drawDialog(graphics, 13);
                        this.session.saveGame();
                        this.session = null;
                        this.menu.session = null;
                        this.setState(STATE_HOME);
                        break;
                    }
                    this.drawDialog(graphics, 12);
                    break;
                }
                else {
                    // Resources are loaded only when the game is entered from home; coming back
                    // from the map keeps prevState as STATE_MAP, so nothing is reloaded.
                    if (this.stateTicks == 1L && this.prevState == STATE_HOME) {
                        ResourceCache.loadResourceFile(8);
                        ResourceCache.loadResourceFile(9);
                        ResourceCache.loadResourceFile(10);
                        ResourceCache.loadResourceFile(7);
                        ResourceCache.loadResourceFile(5);
                        for (int i = 0; i < 10; ++i) {
                            this.digitWidths[i] = ResourceCache.getImageWidth(8, i);
                        }
                    }
                    // Game logic is advanced before drawing: level change, player walk and swing,
                    // then enemy updates.
                    if (this.session.levelWon) {
                        this.session.nextLevel();
                    }
                    this.session.player.walk();
                    this.session.player.updateSwing();
                    this.session.level.updateEnemies();
                    // Draws a 6 by 5 grid of 32-pixel tiles starting at the camera tile. x starts
                    // at -8, so the 192-pixel-wide grid is shifted 8 pixels left. Each tile is a
                    // 32-pixel column of one strip image, chosen by clipping to the cell and
                    // shifting the strip left by index times 32. Example: tile 3 in the cell at x
                    // = 24 draws the strip at 24 - 96 = -72, and the clip leaves only column 3
                    // visible.
                    int n2 = -8;
                    int n3 = 0;
                    for (int j = 0; j < 5; ++j) {
                        for (int k = 0; k < 6; ++k) {
                            int n4 = 0;
                            int layered = 0;
                            final byte b = this.session.level.tiles[this.scrollX + k][this.scrollY + j];
                            int n5;
                            // A byte with its high bit set is negative, so this test catches it
                            // and draws strip column 0 instead of the tile.
                            if ((b & 0xFFFFFF80) != 0x0) {
                                n5 = 0;
                            }
                            else {
                                // Animated tiles use the next strip column while blinkPhase is 1.
                                if ((DungeonLevel.TILE_FLAGS[b] & DungeonLevel.FLAG_ANIMATED) != 0x0 && this.blinkPhase == 1) {
                                    n4 = 1;
                                }
                                // layered tiles draw the level's floor first and the tile itself on top
                                if ((DungeonLevel.TILE_FLAGS[b] & DungeonLevel.FLAG_LAYERED) != 0x0) {
                                    layered = 1;
                                    n5 = this.session.level.floorType;
                                }
                                else {
                                    n5 = b;
                                    if (n4 != 0) {
                                        ++n5;
                                    }
                                }
                            }
                            graphics.setClip(n2, n3, 32, 32);
                            ResourceCache.drawImage(10, 0, graphics, n2 - (n5 << 5), n3);
                            if (layered != 0) {
                                // The top layer takes the same animation step as a plain tile
                                // would.
                                int n6 = b;
                                if (n4 != 0) {
                                    ++n6;
                                }
                                ResourceCache.drawImage(10, 0, graphics, n2 - (n6 << 5), n3);
                            }
                            n2 += 32;
                        }
                        n2 = -8;
                        n3 += 32;
                    }
                    // blinkPhase flips every 2 play frames, about every 200 ms.
                    ++this.animTick;
                    if (this.animTick >= 2) {
                        this.animTick = 0;
                        this.blinkPhase = 1 - this.blinkPhase;
                    }
                    final Vector enemies = this.session.level.enemies;
                    // World pixel x shown at screen x 0: camera tiles times 32 plus the 8-pixel
                    // grid shift. Example: scrollX 2 gives 72, so an enemy with posX 200 (100
                    // pixels, since positions are stored doubled) is drawn at screen x 28.
                    final int n7 = (this.scrollX << 5) - -8;
                    final int n8 = this.scrollY << 5;
                    for (int l = 0; l < enemies.size(); ++l) {
                        final Enemy enemy = (Enemy)enemies.elementAt(l);
                        // Enemies in state 3 are never drawn, and those in state 4 only while
                        // hurtTimer is positive. Their damage number is still handled below for
                        // every enemy.
                        if (enemy.state != 3) {
                            if (enemy.state != 4 || enemy.hurtTimer > 0) {
                                final int n9 = enemy.posX >> 1;
                                final int n10 = enemy.posY >> 1;
                                // Only sprites overlapping the 192 by 160 view are drawn; the
                                // 32-pixel margin on the left and top keeps partly visible
                                // sprites.
                                if (n9 >= n7 - 32 && n9 < n7 + 192 && n10 >= n8 - 32 && n10 < n8 + 160) {
                                    graphics.setClip(n9 - n7, n10 - n8, 32, 32);
                                    if (enemy.facingRight) {
                                        // Right-facing frames are the strip mirrored, so the
                                        // column is counted from 22 instead of from the type's
                                        // base column.
                                        ResourceCache.drawImageDirect(12, 0, graphics, n9 - n7 - (22 - Enemy.STATS_TABLE[enemy.type][9] << 5), n10 - n8 - (enemy.state << 5));
                                    }
                                    else {
                                        // The strip column comes from column 9 of the type's stats
                                        // row, and the row from the enemy state, so each state has
                                        // its own 32-pixel row.
                                        ResourceCache.drawImage(12, 0, graphics, n9 - n7 - (Enemy.STATS_TABLE[enemy.type][9] << 5), n10 - n8 - (enemy.state << 5));
                                    }
                                }
                            }
                        }
                        this.drawDamageNumber(graphics, enemy);
                    }
                    final Player player = this.session.player;
                    final int n11 = player.posX >> 1;
                    final int n12 = player.posY >> 1;
                    // Stances below 3 use 32-pixel frames from image 0. Higher stances use
                    // 64-pixel frames from image 1, centred by moving 16 pixels up and left, with
                    // the row counted from stance 3.
                    if (player.stance < 3) {
                        graphics.setClip(n11 - n7, n12 - n8, 32, 32);
                        ResourceCache.drawImage(11, 0, graphics, n11 - n7 - (player.direction << 5), n12 - n8 - (player.stance << 5));
                    }
                    else {
                        graphics.setClip(n11 - n7 - 16, n12 - n8 - 16, 64, 64);
                        ResourceCache.drawImage(11, 1, graphics, n11 - n7 - 16 - (player.direction << 6), n12 - n8 - 16 - (player.stance - 3 << 6));
                    }
                    // The clip is reset so the damage number, projectile and HUD are not cut to
                    // the last sprite cell.
                    graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
                    this.drawDamageNumber(graphics, player);
                    if (player.spell != null) {
                        this.drawProjectile(player.spell, graphics);
                    }
                    // The HUD image sits under the 160-pixel play view. Health is scaled to 0..20
                    // before the bar, so it is drawn as a share of maxHp; for example hp 15 of 30
                    // gives 10, a 15-pixel bar.
                    ResourceCache.drawImage(7, 0, graphics, 0, HUD_BAR_TOP);
                    this.drawBar(graphics, 32, STAT_ROW_TOP + 1, this.session.player.hp * 20 / this.session.player.maxHp, 7);
                    this.drawBar(graphics, 32, BUTTON_ROW_BOTTOM + 1, this.session.player.weaponLevel, 9);
                    // Each item icon and its bar appear only while the player holds some of that
                    // item.
                    if (this.session.player.scrolls > 0) {
                        ResourceCache.drawImage(7, 1, graphics, 65, STAT_ROW_TOP);
                        this.drawBar(graphics, 77, STAT_ROW_TOP + 1, this.session.player.scrolls, 8);
                    }
                    if (this.session.player.armorLevel > 0) {
                        ResourceCache.drawImage(7, 2, graphics, 65, BUTTON_ROW_BOTTOM);
                        this.drawBar(graphics, 77, BUTTON_ROW_BOTTOM + 1, this.session.player.armorLevel, 9);
                    }
                    if (this.session.player.bombs > 0) {
                        ResourceCache.drawImage(7, 3, graphics, 65, FOOTER_ROW);
                        this.drawBar(graphics, 77, FOOTER_ROW + 1, this.session.player.bombs, 9);
                    }
                    if (this.session.player.stamina > 0) {
                        ResourceCache.drawImage(7, 4, graphics, 20, FOOTER_ROW_ALT);
                        this.drawBar(graphics, 32, FOOTER_ROW_ALT + 1, this.session.player.stamina, 9);
                    }
                    // Speed is shown only above 8, as (speed - 8) doubled; for example speed 11
                    // gives 6, a 9-pixel bar.
                    if (this.session.player.speed > 8) {
                        ResourceCache.drawImage(7, 5, graphics, 114, ICON_ROW_MID);
                        this.drawBar(graphics, 126, ICON_ROW_MID + 1, this.session.player.speed - 8 << 1, 10);
                    }
                    int n13;
                    int n14;
                    // mode picks which HUD slot gets the bevel frame: 0 is (20, 182), 1 is (65,
                    // 182), and any other value is (65, 164). The frame is dark on the top and
                    // left and light on the bottom and right.
                    if (this.session.player.mode == 0) {
                        n13 = 20;
                        n14 = BUTTON_ROW_ALT;
                    }
                    else if (this.session.player.mode == 1) {
                        n13 = 65;
                        n14 = BUTTON_ROW_ALT;
                    }
                    else {
                        n13 = 65;
                        n14 = ICON_ROW_TOP;
                    }
                    graphics.setColor(4473924);
                    graphics.drawLine(n13 - 1, n14 - 1, n13 + 10, n14 - 1);
                    graphics.drawLine(n13 - 1, n14 - 1, n13 - 1, n14 + 10);
                    graphics.setColor(15790320);
                    graphics.drawLine(n13, n14 + 10, n13 + 10, n14 + 10);
                    graphics.drawLine(n13 + 10, n14, n13 + 10, n14 + 10);
                    // The level is shown plus one and the gold below it, both right-aligned at x
                    // 155.
                    this.drawNumber(graphics, this.session.player.level + 1, 155, SCORE_ROW_Y2);
                    this.drawNumber(graphics, this.session.player.gold, 155, FOOTER_BOTTOM);
                    // After drawing, the pending player changes are applied, dead enemies are
                    // removed and the remaining enemies move, so this frame's picture shows
                    // positions from before the move.
                    this.session.player.applyPending();
                    this.session.level.removeDeadEnemies();
                    this.session.level.moveEnemies();
                    break;
                }
            }
            case STATE_MAP: {
                // Draws the whole 48 by 48 level at 3 pixels a tile over background file 5. tiles
                // is indexed [x][y]. The game is not advanced while the map is open.
                ResourceCache.drawImage(5, 0, graphics, 0, 0);
                for (int n15 = 0; n15 < 48; ++n15) {
                    for (int n16 = 0; n16 < 48; ++n16) {
                        final byte b2 = this.session.level.tiles[n16][n15];
                        final boolean b3 = (b2 & 0xFFFFFF80) != 0x0;
                        // Strips the high bit to get the palette index; tiles with that bit set
                        // are treated as clear and left unpainted.
                        final byte b4 = (byte)(b2 & 0xFFFFFF7F);
                        int n17;
                        if (b3) {
                            n17 = MAP_CLEAR_COLOR;
                        }
                        else {
                            n17 = GameCanvas.PALETTE[b4];
                        }
                        if (n17 == -1) {
                            n17 = this.bgColor;
                        }
                        if (n17 != MAP_CLEAR_COLOR) {
                            graphics.setColor(n17);
                            graphics.fillRect(this.mapOriginX + n16 * 3, this.mapOriginY + n15 * 3, 3, 3);
                        }
                    }
                }
                // Enemies not in state 3 or 4 show as red cells, but only on tiles without the
                // high bit. posX >> 6 converts the doubled position to a tile (divide by 2, then
                // by 32).
                for (int n18 = 0; n18 < this.session.level.enemies.size(); ++n18) {
                    final Enemy enemy2 = (Enemy)this.session.level.enemies.elementAt(n18);
                    if (enemy2.state != 3) {
                        if (enemy2.state != 4) {
                            final int n19 = enemy2.posX >> 6;
                            final int n20 = enemy2.posY >> 6;
                            if ((this.session.level.tiles[n19][n20] & 0xFFFFFF80) == 0x0) {
                                graphics.setColor(RED_MARK);
                                graphics.fillRect(this.mapOriginX + n19 * 3, this.mapOriginY + n20 * 3, 3, 3);
                            }
                        }
                    }
                }
                if (this.blinkColor == BLINK_BLUE) {
                    graphics.setColor(BLINK_BLUE);
                    // Adding 16 before dividing by 32 picks the tile under the sprite's centre
                    // rather than its corner.
                    graphics.fillRect(this.mapOriginX + ((this.session.player.posX >> 1) + 16 >> 5) * 3, this.mapOriginY + ((this.session.player.posY >> 1) + 16 >> 5) * 3, 3, 3);
                }
                // blinkColor flips every map frame, and bgColor flips only on frames where
                // blinkColor turns blue, so palette -1 cells flash at half the marker's rate.
                if (this.blinkColor == BLINK_BLUE) {
                    this.blinkColor = COLOR_WHITE;
                    break;
                }
                this.blinkColor = BLINK_BLUE;
                if (this.bgColor == DARK_FLASH) {
                    this.bgColor = COLOR_WHITE;
                    break;
                }
                this.bgColor = DARK_FLASH;
                break;
            }
            case STATE_GAME_OVER: {
                if (this.stateTicks == 0L) {
                    // Frees the play-screen slots 7 to 11 and loads file 3, whose frame 0 or 1 is
                    // the avatar for defeat or victory.
                    ResourceCache.unloadRange(7, 11);
                    ResourceCache.loadResourceFile(3);
                }
                ResourceCache.drawImage(5, 0, graphics, 0, 0);
                int n21 = 0;
                if (this.victory) {
                    n21 = 1;
                }
                ResourceCache.drawImage(3, n21, graphics, 35, AVATAR_Y);
                graphics.setColor(0);
                graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
                graphics.drawString(this.playerName, 55, NAME_Y, 20 | 16);
                final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
                graphics.setFont(font);
                String s;
                if (this.victory) {
                    s = ResourceCache.getString(146);
                }
                else {
                    // Defeat lines show string 142 followed by the level reached, then string 143
                    // followed by the killer's name, which is string 93 plus killerType.
                    s = ResourceCache.getString(142) + this.levelReached;
                }
                graphics.drawString(s, 35, INFO_Y_TOP, 20 | 16);
                String s2;
                if (this.victory) {
                    s2 = ResourceCache.getString(147);
                }
                else {
                    s2 = ResourceCache.getString(143) + ResourceCache.getString(93 + this.killerType);
                }
                final int stringWidth = font.stringWidth(s2);
                graphics.drawString(s2, 35, INFO_Y_BOTTOM, 20 | 16);
                // A 32-pixel clip shows one frame of the killer's sprite 5 pixels to the right of
                // the second line's text. The row follows blinkPhase, so the two frames alternate
                // every 3 frames.
                graphics.setClip(35 + stringWidth + 5, INFO_Y_TOP + 3, 32, 32);
                ResourceCache.drawImage(12, 0, graphics, 35 + stringWidth + 5 - (Enemy.STATS_TABLE[this.killerType][9] << 5), INFO_Y_TOP + 3 - (this.blinkPhase << 5));
                graphics.setClip(0, 0, this.getWidth(), this.getHeight());
                // The score is drawn between strings 144 and 145, left and top anchored.
                graphics.drawString(ResourceCache.getString(144) + this.score + ResourceCache.getString(145), 35, DETAIL_Y, 20 | 16);
                ++this.animTick;
                if (this.animTick >= 3) {
                    this.animTick = 0;
                    this.blinkPhase = 1 - this.blinkPhase;
                    break;
                }
                break;
            }
            case STATE_SCORES: {
                if (this.stateTicks == 0L) {
                    // As in the game state, the first frame only shows dialog 12, and the loading
                    // follows on the next frame behind it.
                    this.drawDialog(graphics, 12);
                    break;
                }
                if (this.stateTicks == 1L) {
                    // Coming from home, the extra files are loaded and no entry is highlighted.
                    // Coming from game over, selectedIndex holds the new entry's rank.
                    if (this.prevState == STATE_HOME) {
                        ResourceCache.loadResourceFile(3);
                        ResourceCache.loadResourceFile(10);
                        ResourceCache.loadResourceFile(5);
                        this.selectedIndex = -1 - LIST_START;
                    }
                    // Pages to the five-row page holding the selected entry. Example: index 7
                    // gives 7 / 5 * 5 = 5; index -1 gives 0, because Java integer division
                    // truncates toward zero.
                    this.listTop = this.selectedIndex / 5 * 5;
                    ResourceCache.loadResourceFile(4);
                }
                ResourceCache.drawImage(5, 0, graphics, 0, 0);
                ResourceCache.drawImage(4, 0, graphics, 0, 0);
                graphics.setColor(0);
                graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
                // At most five rows are drawn, 34 pixels apart from y 66, stopping at the number
                // of stored entries.
                final int min = Math.min(this.scores.count, this.listTop + 5);
                int n22 = LIST_ROW_Y_START;
                for (int n23 = this.listTop; n23 < min; ++n23) {
                    // Anchor 8|32 is right and bottom, so ranks right-align at x 14; numbers at x
                    // 144 and 174 align the same way.
                    graphics.drawString((n23 + 1) + ".", 14, n22 - 1, 8 | 32);
                    // The highlighted entry's name is hidden while blinkPhase is 0, so it blinks.
                    if (this.selectedIndex != n23 || this.blinkPhase == 1) {
                        graphics.drawString(this.scores.names[n23], 18, n22 - 1, 20 | 16);
                    }
                    final byte b5 = this.scores.killers[n23];
                    // A negative killer means a victory, drawn with the victory mark.
                    if (b5 >= 0) {
                        graphics.setClip(89, n22 - 32 + 4, 32, 32);
                        ResourceCache.drawImage(12, 0, graphics, 89 - (Enemy.STATS_TABLE[b5][9] << 5), n22 - (this.blinkPhase << 5) - 32 + 4);
                        graphics.setClip(0, 0, this.getWidth(), this.getHeight());
                    }
                    else {
                        // The victory mark is frame 1 of file 3, the same frame as the victory
                        // avatar on the game-over screen.
                        ResourceCache.drawImage(3, 1, graphics, 97, n22 - 18);
                    }
                    graphics.drawString(String.valueOf(this.scores.levels[n23]), 144, n22 - 1, 8 | 32);
                    graphics.drawString(String.valueOf(this.scores.scores[n23]), 174, n22 - 1, 8 | 32);
                    n22 += 34;
                }
                ++this.animTick;
                if (this.animTick >= 3) {
                    this.animTick = 0;
                    this.blinkPhase = 1 - this.blinkPhase;
                    break;
                }
                break;
            }
            case STATE_END: {
                if (this.stateTicks == 0L) {
                    // Frees slots 7 to 12, then draws three centred lines for 21 frames before
                    // returning home.
                    ResourceCache.unloadRange(7, 12);
                }
                ResourceCache.drawImage(5, 0, graphics, 0, 0);
                graphics.drawString(ResourceCache.getString(148), this.screenWidth >> 1, 80, 1 | 16);
                graphics.drawString(ResourceCache.getString(149), this.screenWidth >> 1, 95, 1 | 16);
                graphics.drawString(ResourceCache.getString(150), this.screenWidth >> 1, 110, 1 | 16);
                if (this.stateTicks > 20L) {
                    this.setState(STATE_HOME);
                    break;
                }
                break;
            }
        }
        // The message overlay is drawn over every state: a white box with a black outline, centred
        // on the screen. It counts down one per painted frame, so messageTicks is roughly tenths
        // of a second.
        if (this.messageTicks > 0) {
            final int stringWidth2 = this.font.stringWidth(this.message);
            final int n24 = this.screenWidth - stringWidth2 >> 1;
            final int n25 = this.screenHeight - this.fontHeight >> 1;
            graphics.setColor(COLOR_WHITE);
            graphics.fillRect(n24 - 2, n25 - 2, stringWidth2 + 3, this.fontHeight + 2);
            graphics.setColor(0);
            graphics.drawRect(n24 - 3, n25 - 3, stringWidth2 + 4, this.fontHeight + 3);
            graphics.setFont(this.font);
            graphics.drawString(this.message, n24, n25, 20);
            --this.messageTicks;
        }
    }

    /**
     * While hurtTimer is positive, draws a damage badge centred on the mover's 32-pixel cell and
     * its number inside it, then decrements the timer. This draw is therefore what counts the hurt
     * time down, and enemies in state 4 stay visible until it reaches 0. Frame 2 is used for
     * values up to 9 and frame 3 for larger ones, with the number's right edge placed 9 or 13
     * pixels inside the badge's right side.
     */
    private void drawDamageNumber(final Graphics graphics, final Mover mover) {
        if (mover.hurtTimer > 0) {
            int n;
            int n2;
            if (mover.lastDamage <= 9) {
                n = 2;
                n2 = -9;
            }
            else {
                n = 3;
                n2 = -13;
            }
            final int imageWidth = ResourceCache.getImageWidth(9, n);
            // Same screen mapping as the sprites: halve the stored position, subtract the camera
            // and apply the 8-pixel grid shift.
            final int n3 = (mover.posX >> 1) + (32 - imageWidth >> 1) - (this.scrollX << 5) + 1 - 8;
            final int n4 = (mover.posY >> 1) + (32 - ResourceCache.getImageHeight(9, n) >> 1) - (this.scrollY << 5);
            ResourceCache.drawImage(9, n, graphics, n3, n4);
            this.drawNumber(graphics, mover.lastDamage, n3 + imageWidth + n2, n4 + 8);
            --mover.hurtTimer;
        }
    }

    /**
     * Projectile positions are used as pixels without halving, unlike movers. Attack type 4 is
     * drawn as an 11-pixel black line from the position toward its direction: 0 is down, 1 left, 2
     * up, 3 right. Other types alternate frames 0 and 1 of image 9 every 2 painted frames, centred
     * using frame 0's size.
     */
    private void drawProjectile(final Projectile projectile, final Graphics graphics) {
        final int clipX = projectile.posX - (this.scrollX << 5);
        final int clipY = projectile.posY - (this.scrollY << 5);
        int toX = -1;
        int toY = -1;
        if (projectile.attackType == 4) {
            switch (projectile.direction) {
                case 0: {
                    toX = clipX;
                    toY = clipY + 12 - 1;
                    break;
                }
                case 1: {
                    toX = clipX - 12 + 1;
                    toY = clipY;
                    break;
                }
                case 2: {
                    toX = clipX;
                    toY = clipY - 12 + 1;
                    break;
                }
                case 3: {
                    toX = clipX + 12 - 1;
                    toY = clipY;
                    break;
                }
            }
            graphics.setColor(0);
            graphics.drawLine(clipX - 8, clipY, toX - 8, toY);
        }
        else {
            ResourceCache.drawImage(9, projectile.frame, graphics, clipX - 8 - (ResourceCache.getImageWidth(9, 0) >> 1), clipY - (ResourceCache.getImageHeight(9, 0) >> 1));
            --projectile.frameTicks;
            if (projectile.frameTicks <= 0) {
                projectile.frame = 1 - projectile.frame;
                projectile.frameTicks = 2;
            }
        }
    }

    /**
     * Shows a value from 0 to 20 as a fill up to 30 pixels wide by clipping the fill frame to
     * value * 30 / 20, then draws outline frame 6 one pixel up and left. Example: value 9 clips to
     * 13 pixels, since integer division drops the half.
     */
    private final void drawBar(final Graphics graphics, final int x, final int y, final int value, final int fill) {
        graphics.setClip(x, y, value * PROGRESS_SCALE / 20, 10);
        ResourceCache.drawImage(7, fill, graphics, x, y);
        graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
        ResourceCache.drawImage(7, 6, graphics, x - 1, y - 1);
    }

    /**
     * Clears the screen to black and centres the dialog image with string n 11 pixels below its
     * top edge. File 6 is loaded and unloaded within the call, so the image never stays in the
     * cache.
     */
    private final void drawDialog(final Graphics graphics, final int n) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
        ResourceCache.loadResourceFile(6);
        final int n2 = this.screenWidth - ResourceCache.getImageWidth(6, 0) >> 1;
        final int n3 = this.screenHeight - ResourceCache.getImageHeight(6, 0) >> 1;
        ResourceCache.drawImage(6, 0, graphics, n2, n3);
        graphics.setFont(this.font);
        graphics.drawString(ResourceCache.getString(n), this.screenWidth >> 1, n3 + 10 + 1, 17);
        ResourceCache.unloadSlot(6);
    }

    @Override
    protected void keyPressed(final int n) {
        // During play a press of the key already held is ignored until keyReleased clears lastKey.
        // The check applies only when prevState is not home, which in practice means after
        // returning from the map.
        if (this.lastKey == n && this.state == STATE_GAME && this.prevState != STATE_HOME) {
            return;
        }
        this.lastKey = n;
        this.gameAction = this.getGameAction(n);
        switch (this.state) {
            case STATE_INTRO: {
                this.setState(STATE_TITLE);
                break;
            }
            case STATE_TITLE: {
                this.setState(STATE_SPLASH);
                break;
            }
            case STATE_SPLASH: {
                this.setState(STATE_HOME);
                break;
            }
            case STATE_GAME: {
                // The two soft-key codes return to the home menu. KEY_NUM1 and KEY_NUM7 are
                // checked before game actions, so those keys never act as directions or fire.
                if (n == -6 || n == -7) {
                    this.setState(STATE_HOME);
                    break;
                }
                if (n == KEY_NUM1) {
                    this.setState(STATE_MAP);
                    break;
                }
                if (n == KEY_NUM7) {
                    this.session.player.cycleMode();
                    break;
                }
                if (this.gameAction == LEFT) {
                    this.session.player.startWalking(Mover.DIR_LEFT);
                    break;
                }
                if (this.gameAction == RIGHT) {
                    this.session.player.startWalking(Mover.DIR_RIGHT);
                    break;
                }
                if (this.gameAction == UP) {
                    this.session.player.startWalking(Mover.DIR_UP);
                    break;
                }
                if (this.gameAction == DOWN) {
                    this.session.player.startWalking(Mover.DIR_DOWN);
                    break;
                }
                if (this.gameAction == FIRE) {
                    this.session.player.act();
                    break;
                }
                break;
            }
            case STATE_MAP: {
                this.setState(STATE_GAME);
                break;
            }
            case STATE_GAME_OVER: {
                // Game over ignores keys for the first 30 frames, about 3 seconds, so a held key
                // cannot skip it.
                if (this.stateTicks > 30L) {
                    // A victory is stored with killer -1, which the score table draws as the
                    // victory mark.
                    byte killerType = this.killerType;
                    if (this.victory) {
                        killerType = -1;
                    }
                    try {
                        // Reading the table may throw IOException, which just returns home.
                        // addEntry returns the new entry's rank; ranks below 20 open the table on
                        // that entry's page.
                        this.scores = new HighScores();
                        this.selectedIndex = this.scores.addEntry(this.playerName, killerType, this.levelReached, this.score);
                        if (this.selectedIndex < 20) {
                            this.setState(STATE_SCORES);
                            break;
                        }
                        this.setState(STATE_HOME);
                        break;
                    }
                    catch (IOException ex) {
                        this.setState(STATE_HOME);
                        return;
                    }
                }
                break;
            }
            case STATE_SCORES: {
                // Codes -2 and KEY_NUM8 page forward, undone when the new top is past the last
                // entry. Example: with 12 entries, top 10 becomes 15, which is not below 12, so it
                // goes back to 10. Codes -1 and KEY_NUM2 page back, stopping at 0. Any other key
                // leaves: to the splash after a game over, otherwise home.
                if (n == -2 || n == KEY_NUM8) {
                    this.listTop += 5;
                    if (this.listTop >= this.scores.count) {
                        this.listTop -= 5;
                        break;
                    }
                    break;
                }
                else if (n == -1 || n == KEY_NUM2) {
                    this.listTop -= 5;
                    if (this.listTop < LIST_START) {
                        this.listTop = LIST_START;
                        break;
                    }
                    break;
                }
                else if (this.prevState == STATE_GAME_OVER) {
                    this.setState(STATE_SPLASH);
                    break;
                }
                else {
                    this.setState(STATE_HOME);
                    break;
                }
            }
            case STATE_END: {
                this.setState(STATE_HOME);
                break;
            }
        }
    }

    @Override
    protected void keyReleased(final int n) {
        if (this.state == STATE_GAME) {
            final int gameAction = this.getGameAction(n);
            // Only the four directions end the walk on release; lastKey is cleared for any key,
            // allowing the next press again.
            if (gameAction == LEFT || gameAction == RIGHT || gameAction == UP || gameAction == DOWN) {
                this.session.player.stopWalking();
            }
        }
        // Cleared on every release, so the next press of any key passes the repeat filter in
        // keyPressed.
        this.gameAction = 0;
        this.lastKey = 0;
    }

    /**
     * Repeat events do nothing; movement uses only the press and release pair.
     */
    @Override
    protected void keyRepeated(final int n) {
    }

    /**
     * ticks is the number of painted frames the message stays up.
     */
    public void showMessage(final String message, final int messageTicks) {
        this.message = message;
        this.messageTicks = messageTicks;
    }

    /**
     * Moves the camera in whole tiles when the player comes within 30 pixels of a view edge, then
     * clamps it to the map. The edge test uses the camera origin without the 8-pixel grid shift.
     * Example: posY 640 is pixel 320 in tile 10; with scrollY 0, 320 + 32 > 130, so scrollY
     * becomes 10 - 2 = 8.
     */
    public void updateCamera() {
        final int n = this.session.player.posX >> 1;
        final int n2 = this.session.player.posY >> 1;
        final int n3 = n - (this.scrollX << 5);
        final int n4 = n2 - (this.scrollY << 5);
        if (n4 <= 30) {
            // Both vertical cases put the player's tile 2 rows below the top. Horizontally, the
            // left-edge case puts it 3 columns in and the right-edge case 2 columns in.
            this.scrollY = (n2 >> 5) - 5 + 1 + 2;
        }
        else if (n4 + 32 > VIEW_HEIGHT - 30) {
            this.scrollY = (n2 >> 5) - 2;
        }
        if (n3 <= 30) {
            this.scrollX = (n >> 5) - 6 + 1 + 2;
        }
        if (n3 + 32 > VIEW_WIDTH - 30) {
            this.scrollX = (n >> 5) - 2;
        }
        if (this.scrollX < 0) {
            this.scrollX = 0;
        }
        // 42 + 6 columns and 43 + 5 rows both reach 48, so the tile loop in paint never reads past
        // a 48-tile level.
        if (this.scrollX > 42) {
            this.scrollX = 42;
        }
        if (this.scrollY < 0) {
            this.scrollY = 0;
        }
        if (this.scrollY > 43) {
            this.scrollY = 43;
        }
    }

    // digits are drawn right to left, n2 being the right edge
    private final void drawNumber(final Graphics graphics, final int n, int n2, final int n3) {
        int n4 = n;
        // A do-while, so zero still draws one "0" digit. Example: 305 draws 5, then 0, then 3,
        // each to the left of the last with a 1-pixel gap.
        do {
            final int n5 = n4 % 10;
            final int n6 = this.digitWidths[n5];
            ResourceCache.drawImage(8, n5, graphics, n2 - n6 + 1, n3);
            n2 -= n6 + 1;
        } while ((n4 /= 10) > 0);
    }
}
