import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Player — the hero.
 *
 * <p>Moves over the tile map, attacks in melee, throws bombs or casts
 * scrolls, and carries level, gold, hp and equipment.
 *
 * <p>Save data: name, stats, position and facing.
 */
public final class Player extends Mover implements Constants, AppConstants
{

    // no item
    public static final byte NO_ITEM = 0;

    // starting stats
    public static final int BASE_GOLD = 0;
    public static final short START_HP = 20;
    public static final byte HP_PER_LEVEL = 7;
    public static final byte NO_UPGRADE = 0;
    public static final byte UPGRADE_WEAPON = 1;
    public static final byte UPGRADE_NONE_A = 0;
    public static final byte ITEM_NONE_B = 0;
    public static final byte SHOP_NONE = 0;

    // equipment caps
    public static final byte MAX_ARMOR = 8;
    public static final byte ARMOR_CAP = 20;
    public static final byte BOMB_CAP = 20;
    public static final byte MAX_WEAPON = 20;
    public static final byte WEAPON_CAP = 20;
    public static final byte WEAPON_BASE_CAP = 20;
    public static final byte LEVEL_CAP = 18;

    // action phases
    public static final byte STANCE_IDLE = 0;
    public static final byte STANCE_WALK_1 = 1;
    public static final byte STANCE_WALK_2 = 2;
    public static final byte STANCE_SWING = 3;
    public static final byte STANCE_SWING_BACK = 4;
    public static final byte STANCE_THROW = 5;

    public static final byte ACTION_MOVE = 2;
    public static final byte ACTION_TURN = 5;
    public static final byte ACTION_SWING = 2;
    public static final byte ACTION_RANGED = 5;
    public static final byte ACTION_CHARGE = 4;
    public static final byte ACTION_HEAL_AMOUNT = 8;
    public static final byte ACTION_DEFAULT = 1;
    public static final byte ACTION_RUSH = 4;

    // attack modes
    public static final byte MODE_SWORD = 0;
    public static final byte MODE_BOMBS = 1;
    public static final byte MODE_SCROLLS = 2;


    // persistent stats (saved)
    public String saveName;  //... player name
    public byte level;
    public int gold;
    public short hp;
    public short maxHp;
    public byte scrolls;
    public byte weaponLevel;
    public byte armorLevel;
    public byte bombs;
    public byte stamina;


    public byte stance;
    public byte stanceTicks;
    public byte mode;
    public boolean hitLanded;


    /** Create a fresh hero at the start of the dungeon. */
    public Player(Game game)
    {
        super(game);

        // A new hero starts at level 0 and is shown as level 1 elsewhere (level + 1).
        level = 0;
        gold = BASE_GOLD;
        maxHp = START_HP;
        hp = maxHp;
        scrolls = NO_UPGRADE;
        weaponLevel = UPGRADE_WEAPON;
        armorLevel = NO_UPGRADE;
        bombs = NO_ITEM;
        stamina = NO_UPGRADE;

        speed = 8;

        direction = DIR_RIGHT;
        stance = STANCE_IDLE;
        mode = MODE_SWORD;

        // Slack of 12 pixels lets the hero slide around a corner clipped by up to 12 pixels
        // instead of stopping.
        slack = 12;
    }


    /** Restore a hero from a saved game record. */
    public Player(Game game, DataInputStream in) throws IOException
    {
        super(game);
        // Field order must match save() exactly; a mismatch shifts every later read.
        saveName = in.readUTF();
        level = in.readByte();
        gold = in.readInt();
        hp = in.readShort();
        scrolls = in.readByte();
        weaponLevel = in.readByte();
        armorLevel = in.readByte();
        bombs = in.readByte();
        stamina = in.readByte();
        speed = in.readByte();
        posX = in.readInt();
        posY = in.readInt();
        direction = in.readByte();


        //... recompute the level-dependent hp cap
        maxHp = (short) (START_HP + (level * HP_PER_LEVEL));

        //... restart in an idle stance and the first mode
        stance = STANCE_IDLE;
        // Stance, mode and slack are not stored, so a resumed game always starts idle with the
        // sword.
        mode = MODE_SWORD;

        slack = 12;
    }


    /** Serialize the hero. */
    public final void save(DataOutputStream out) throws IOException
    {
        // Written in the same order the restoring constructor reads; saveName must be non-null for
        // writeUTF.
        out.writeUTF(saveName);
        out.writeByte(level);
        out.writeInt(gold);
        out.writeShort(hp);
        out.writeByte(scrolls);
        out.writeByte(weaponLevel);
        out.writeByte(armorLevel);
        out.writeByte(bombs);
        out.writeByte(stamina);
        out.writeByte(speed);
        out.writeInt(posX);
        out.writeInt(posY);
        out.writeByte(direction);
    }


    /**
     * Face {@code newDirection} and start moving in the
     * {@link #STANCE_WALK_1} / {@link #STANCE_WALK_2} phases.
     */
    public final void startWalking(byte newDirection)
    {
        direction = newDirection;

        stance = STANCE_WALK_1;
        stanceTicks = 2;
    }


    /** Return to the idle stance. */
    public final void stopWalking()
    {
        stance = STANCE_IDLE;
    }


    //... one movement step: move, alternate between the two phases, update the
    //    camera and unlock the room behind a flagged tile ahead.
    public final void walk()
    {
        if (stance != STANCE_WALK_1 && stance != STANCE_WALK_2 ) return;


        //... slide along the facing direction
        moveAndCollide();

        //... countdown this stance, then switch to the other phase
        stanceTicks--;
        if (stanceTicks <= 0) {
            // This toggles between 1 and 2: stance 1 gives 1 + (1 - 1 + 1) = 2, stance 2 gives 1 +
            // 0 = 1.
            stance = (byte) (1 + (1 - stance + 1));
            stanceTicks = 2;
        }

        world.menu.gameView.updateCamera();


        int tileX = -1;
        int tileY = -1;

        //... check the tile in front
        switch (direction) {
            case DIR_UP:
                tileX = posX >> 1;
                // The probe lies one tile beyond the leading edge, in pixels before the shift to
                // tiles.
                tileY = (posY >> 1) - TILE_SIZE;
                break;

            case DIR_RIGHT:
                tileX = (posX >> 1) + (TILE_SIZE * 2) - 1;
                tileY = posY >> 1;
                break;

            case DIR_DOWN:
                tileX = posX >> 1;
                tileY = (posY >> 1) + (TILE_SIZE * 2) - 1;
                break;

            case DIR_LEFT:
                tileX = (posX >> 1) - TILE_SIZE;
                tileY = posY >> 1;
                break;

            case DIR_NONE:
                break;
        }


        //... convert pixel coordinates to 32px tiles
        tileX = tileX >> TILE_SHIFT;
        tileY = tileY >> TILE_SHIFT;

        // High-bit tiles mark locked cells; the neighbor checked is the tile on the hero's side.
        if ((world.level.tiles[tileX][tileY] & 128) != 0) {
            //... flagged tile — if the tile behind it is clear, unlock the room


            int neighborX = tileX;
            int neighborY = tileY;
            if (direction == DIR_UP)
                neighborY++;
            else if (direction == DIR_RIGHT)
                neighborX--;
            else if (direction == DIR_DOWN)
                neighborY--;
            else
                neighborX++;


            // The room unlocks only when the tile toward the hero carries no blocking flag.
            if ((DungeonLevel.TILE_FLAGS[world.level.tiles[neighborX][neighborY]] & DungeonLevel.FLAG_BLOCKED) == 0)
                world.level.unlockRoom(tileX, tileY);
        }
    }


    /**
     * Pick up an item lying under a leading corner; a taken item is replaced
     * by the level's floor type.
     */
    public final void checkTiles(int leftTileX, int leftTileY, byte leftTile,
            int rightTileX, int rightTileY, byte rightTile)
    {
        // Flag bit 2 marks a pickup; the left corner wins when both corners carry one.
        boolean leftIsItem = (DungeonLevel.TILE_FLAGS[leftTile] & DungeonLevel.FLAG_ITEM) != 0;
        boolean rightIsItem = (DungeonLevel.TILE_FLAGS[rightTile] & DungeonLevel.FLAG_ITEM) != 0;

        int tileX = -1;
        int tileY = -1;
        byte tile = -1;
        if (leftIsItem) {
            tileX = leftTileX;
            tileY = leftTileY;
            tile = leftTile;

        } else if (rightIsItem) {
            tileX = rightTileX;
            tileY = rightTileY;
            tile = rightTile;

        }


        //... use the item and clear its tile if it was taken
        if (tile >= 0) {


            if (takeItem(tile))
                world.level.tiles[tileX][tileY] = world.level.floorType;
        }
    }


    //... the action key: open tiles in front, take the level exit, heal on a
    //    healing tile, or attack according to the current mode.
    public final void act()
    {
        int centerX = posX >> 1;
        int centerY = posY >> 1;

        // the two body corners that lead in the current direction
        int tileX0;
        int tileY0;

        int tileX1;
        int tileY1;

        if (direction == DIR_UP) {
            // Corners are inset by PLAYER_INSET (12) so the action only triggers when the tile
            // lies under the middle of the body's front.
            tileX0 = (centerX + PLAYER_INSET) >> TILE_SHIFT;
            tileY0 = (centerY - 1 - PLAYER_INSET) >> TILE_SHIFT;
            tileX1 = (centerX + TILE_SIZE - 1 - PLAYER_INSET) >> TILE_SHIFT;
            tileY1 = tileY0;

        } else if (direction == DIR_RIGHT) {
            tileX0 = (centerX + TILE_SIZE + PLAYER_INSET) >> TILE_SHIFT;
            tileY0 = (centerY + PLAYER_INSET) >> TILE_SHIFT;
            tileX1 = tileX0;
            tileY1 = (centerY + TILE_SIZE - 1 - PLAYER_INSET) >> TILE_SHIFT;

        } else if (direction == DIR_DOWN) {
            tileX0 = (centerX + PLAYER_INSET) >> TILE_SHIFT;
            tileY0 = (centerY + TILE_SIZE + PLAYER_INSET) >> TILE_SHIFT;
            tileX1 = (centerX + TILE_SIZE - 1 - PLAYER_INSET) >> TILE_SHIFT;
            tileY1 = tileY0;

        } else {
            tileX0 = (centerX - 1 - PLAYER_INSET) >> TILE_SHIFT;
            tileY0 = (centerY + PLAYER_INSET) >> TILE_SHIFT;
            tileX1 = tileX0;
            tileY1 = (centerY + TILE_SIZE - 1 - PLAYER_INSET) >> TILE_SHIFT;

        }


        // tile 6 under both front corners?
        if (world.level.tiles[tileX0][tileY0] == 6
                && world.level.tiles[tileX1][tileY1] == 6) {

            // turn it into tile 7
            world.level.tiles[tileX0][tileY0] = 7;
            return;


        } else if (world.level.tiles[tileX0][tileY0] == 8 && world.level.tiles[tileX1][tileY1] == 8) {

            // Tile 8 is first shown a message and turned into 6; a later action then turns 6 into
            // 7.
            world.menu.gameView.showMessage(ResourceCache.getString(140), 8);

            // turn it into tile 6
            world.level.tiles[tileX0][tileY0] = 6;
            return;

        }

        //... bounding box of the body

        tileX0 = (centerX + PLAYER_INSET) >> TILE_SHIFT;
        tileY0 = (centerY + PLAYER_INSET) >> TILE_SHIFT;
        tileX1 = (centerX + TILE_SIZE - 1 - PLAYER_INSET) >> TILE_SHIFT;
        tileY1 = (centerY + TILE_SIZE - 1 - PLAYER_INSET) >> TILE_SHIFT;


        // standing on the level exit tiles?
        if (world.level.tiles[tileX0][tileY0] == 25
                && world.level.tiles[tileX0][tileY1] == 25
                && world.level.tiles[tileX1][tileY0] == 25
                && world.level.tiles[tileX1][tileY1] == 25)
            world.levelWon = true;

        //... standing on the healing tiles?
        else if (world.level.tiles[tileX0][tileY0] == 19
                && world.level.tiles[tileX0][tileY1] == 19
                && world.level.tiles[tileX1][tileY0] == 19
                && world.level.tiles[tileX1][tileY1] == 19) {

            //... restore hp
            String message;
            if (hp < maxHp) {
                // Healing per use is 1 + level / 2; level 5 heals 3, capped at maxHp.
                hp += (1 + (level >> 1));
                if (hp > maxHp)
                    hp = maxHp;

                message = ResourceCache.getString(92);
                world.menu.gameView.showMessage(message, 8);

            } else {
                message = ResourceCache.getString(85);
                world.menu.gameView.showMessage(message, 8);
            }


        } else if (mode == MODE_SWORD) {

            // melee swing
            if (stance == STANCE_IDLE) {
                // A melee swing starts only from idle; updateSwing then runs it for 3 ticks, then
                // 3 ticks of swinging back.
                stance = STANCE_SWING;
                stanceTicks = 3;
                hitLanded = false;
            }


        } else if (mode == MODE_BOMBS && spell == null) {
            if (bombs > 0) {

                // throw a bomb
                int power = DungeonLevel.randomInt(armorLevel, armorLevel << 1);
                spell = new Projectile(this, centerX + SPAWN_OFFSET_X[direction],
                        centerY + SPAWN_OFFSET_Y[direction],
                        direction, (byte) 12, (byte) 4, power);

                bombs--;
                stance = STANCE_THROW;
                stanceTicks = 4;

            } else {
                world.menu.gameView.showMessage(ResourceCache.getString(137), 8);
            }


        } else if (mode == MODE_SCROLLS && spell == null) {
            if (scrolls > 0) {

                // cast a scroll
                int power = DungeonLevel.randomInt(level + 1, (level + 1) << 1);
                spell = new Projectile(this, centerX + 16, centerY + 16, direction,
                        (byte) 12, (byte) 5, power);
                scrolls--;

                spell.frameTicks = 2;
                spell.frame = 0;

            } else
                world.menu.gameView.showMessage(ResourceCache.getString(138), 8);

        }
    }


    /**
     * Apply a picked-up item: gold, HP potion (if hurt), scrolls, bombs, or
     * permanent weapon/armor/stamina/speed upgrades. Shows a message and
     * returns whether the item was taken.
     */
    public final boolean takeItem(byte tile)
    {
        boolean taken = false;

        int itemPoint = 0;
        String message = "(else)";

        // gold
        if (tile == 26) {

            // Gold scales with depth: level 2 gives 6 to 15.
            itemPoint = DungeonLevel.randomInt(2 * (level + 1), 5 * (level + 1));
            gold += itemPoint;
            taken = true;

            message = ResourceCache.getString(84) + itemPoint;

        } // ... health potion (only if below max)
        else if (tile == 27) {
            if (hp < maxHp) {
                hp += DungeonLevel.randomInt(2 * (level + 1), 5 * (level + 1));
                if (hp > maxHp)
                    hp = maxHp;

                taken = true;
                message = ResourceCache.getString(20);

            } else
                message = ResourceCache.getString(85);

        } // ... scrolls (max is 20)
        else if (tile == 28) {
            if (scrolls < 20) {

                itemPoint = DungeonLevel.randomInt(1, 4);
                scrolls += itemPoint;
                if (scrolls > 20) {
                    // The count is clamped at 20 and the shown amount reduced to what was really
                    // added; 18 plus 4 shows 2.
                    itemPoint -= (scrolls - 20);
                    scrolls = 20;
                }

                taken = true;
                message = itemPoint + ResourceCache.getString(21);

            } else
                message = ResourceCache.getString(86);

        } // ... weapon upgrades
        else if (tile == 29) {
            if (weaponLevel < WEAPON_CAP) {
                weaponLevel++;
                taken = true;

                // Message indices follow the new level, so weapon level 2 uses string 23.
                message = ResourceCache.getString(22 + weaponLevel - 1);

            } else
                message = ResourceCache.getString(87);

        } // ... armor upgrades
        else if (tile == 30) {
            if (armorLevel < ARMOR_CAP) {
                armorLevel++;
                taken = true;

                message = ResourceCache.getString(42 + armorLevel - 1);

            } else
                message = ResourceCache.getString(88);

        } // ... bombs (max is 20)
        else if (tile == 31) {
            if (bombs < BOMB_CAP) {

                itemPoint = DungeonLevel.randomInt(4, 8);
                bombs += itemPoint;
                if (bombs > BOMB_CAP) {
                    itemPoint -= (bombs - BOMB_CAP);
                    bombs = BOMB_CAP;
                }

                taken = true;
                message = itemPoint + ResourceCache.getString(62);

            } else
                message = ResourceCache.getString(89);

        } // ... stamina upgrades
        else if (tile == 32) {
            if (stamina < 20) {
                stamina++;
                taken = true;

                message = ResourceCache.getString(63 + stamina - 1);

            } else
                message = ResourceCache.getString(90);

        } // ... speed upgrade (max is 18)
        else if (tile == 33) {
            if (speed < 18) {
                speed++;
                taken = true;
                message = ResourceCache.getString(83);

            } else
                message = ResourceCache.getString(91);
        }


        //... display the item message
        world.menu.gameView.showMessage(message, 8);
        return taken;
    }


    /** Move the projectile and advance the melee swing; hit an enemy at the attack point. */
    public final void updateSwing()
    {
        if (spell != null)
            spell.move();

        // Only the swing, swing-back and throw phases are advanced here; the projectile moves
        // every call.
        if (stance != STANCE_SWING && stance != STANCE_SWING_BACK && stance != STANCE_THROW)
            return;

        stanceTicks--;
        if (stanceTicks <= 0) {
            // swing -> swing back
            if (stance == STANCE_SWING) {
                stance = STANCE_SWING_BACK;
                stanceTicks = 3;

                // otherwise the action is over
            } else {
                // Swing back and throw both end in idle once their ticks run out.
                stance = STANCE_IDLE;
                return;
            }
        }


        int centerX = posX >> 1;
        int centerY = posY >> 1;

        //... find out the attack point
        int attackX = 16;
        int attackY = 16;

        switch (direction) {
            case DIR_UP:
                centerX += attackX;
                centerY -= attackY;
                break;
            case DIR_RIGHT:
                centerX += (TILE_SIZE + attackX) - 1;
                centerY += attackY;
                break;
            case DIR_DOWN:
                centerX += attackX;
                centerY += (TILE_SIZE + attackY) - 1;
                break;
            case DIR_LEFT:
                centerX -= attackX;
                centerY += attackY;
                break;
        }

        // hitLanded limits one swing to one hit; other enemies at the same point in that tick can
        // still be hit.
        if (!hitLanded) {
            Enemy enemy;
            for (int i = 0; i < world.level.enemies.size(); i++) {
                enemy = (Enemy) world.level.enemies.elementAt(i);
                // Enemies in state 3 or 4 are skipped.
                if (enemy.state == 3 || enemy.state == 4)
                    continue;


                int enemyX = enemy.posX >> 1;
                int enemyY = enemy.posY >> 1;


                // The attack point must fall inside the enemy's 32x32 body in pixels.
                if (centerX >= enemyX && centerX < enemyX + TILE_SIZE
                        && centerY >= enemyY && centerY < enemyY + TILE_SIZE) {

                    // hit the enemy
                    enemy.takeDamage((byte) (weaponLevel + DungeonLevel.randomInt(
                            0, weaponLevel)), (byte) 3);
                    hitLanded = true;
                }
            }
        }
    }


    /**
     * Take damage reduced by stamina, start the hurt timer, and end the game
     * at zero hp.
     */
    public final void takeDamage(byte enemyType, int damage)
    {
        // Stamina subtracts flat from each hit, never below 0, so stamina 3 against damage 2 does
        // nothing.
        int received = damage - stamina;
        if (received < 0)
            received = 0;

        hp -= received;
        lastDamage = received;
        hurtTimer = 5;

        if (received > 0)
            world.menu.gameView.feedback.vibrate(Callback.VIBRATE_HIT);

        // hp is a short; the game ends once it reaches 0 or less.
        if (hp <= 0) {
            world.menu.gameView.feedback.vibrate(Callback.VIBRATE_DEATH);

            //... game over
            world.endGame(enemyType, false);
        }
    }


    //... switch to the next usable attack mode, showing the new mode's message
    public final void cycleMode()
    {
        // scrolls -> sword, or bombs -> sword without scrolls
        if (mode == MODE_SCROLLS || (mode == MODE_BOMBS && scrolls <= 0)) {

            mode = MODE_SWORD;
            world.menu.gameView.showMessage(ResourceCache.getString(135), 8);


        } // sword -> bombs
        else if (mode == MODE_SWORD && armorLevel > 0 && bombs > 0) {

            mode = MODE_BOMBS;
            world.menu.gameView.showMessage(ResourceCache.getString(134), 8);


        } // sword -> scrolls, or bombs -> scrolls
        else if (scrolls > 0
                && (mode == MODE_SWORD && (armorLevel <= 0 || bombs <= 0)
                || mode == MODE_BOMBS)) {

            mode = MODE_SCROLLS;
            world.menu.gameView.showMessage(ResourceCache.getString(136), 8);
        }
    }

}
