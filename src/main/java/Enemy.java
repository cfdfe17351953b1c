/*
 * Models one dungeon enemy whose speed, hit points, damage, attack interval and behaviour come
 * from its STATS_TABLE row, chosen by type. Each tick, updateAI picks a direction: random
 * wandering in mode 0, or chasing the player in mode 3. It then limits how often that direction
 * may change, steers around obstacles with a probe-and-sidestep path state, moves through the
 * inherited Mover collision, and attacks when the player is close. takeDamage applies resistances
 * from the same row and switches the enemy to chasing; on death it drops an item and may end the
 * game. save and the stream constructor write and read the same six fields in the same order.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class Enemy extends Mover
    implements AppConstants, Constants
{

    /**
     * Index of the final STATS_TABLE row; takeDamage ends the game when an enemy of this type
     * dies.
     */
    public static final byte SPECIAL_TYPE = 40;

    public static final byte SPECIAL_TYPE_ALT = 40;

    public static final byte ANIM_0 = 0;

    public static final byte ANIM_1 = 1;

    public static final byte ANIM_2 = 2;

    public static final byte ANIM_3 = 3;

    public static final byte ANIM_4 = 4;

    public static final byte ANIM_5 = 5;

    public static final byte ANIM_6 = 6;

    public static final byte ANIM_7 = 7;

    public static final byte ANIM_8 = 8;

    public static final byte ANIM_9 = 9;

    public static final byte DIR_0 = 0;

    public static final byte DIR_1 = 1;

    public static final byte DIR_2 = 2;

    public static final byte DIR_3 = 3;

    /**
     * One row per enemy type, rows 0 to 40. Columns read here: 1 starting hit points, 2 base
     * damage, 6 speed, 7 base attack interval, 8 behaviour (1 starts chasing when the player comes
     * within 64, 2 toggles at random, 3 starts in chase mode). takeDamage also reads the column
     * numbered by the damage type as a resistance, where -1 means immune.
     */
    public static final byte STATS_TABLE[][] = {
        {1, 2, 1, 0, 0, 0, 4, 12, 0, 1}, {1, 2, 1, 1, 0, 0, 4, 12, 0, 5}, {2, 2, 2, 0, 0, 0, 5, 8, 1, 2}, {2, 2, 1, 0, 0, 0, 7, 6, 3, 0}, {3, 4, 2, 0, 0, 0, 7, 5, 3, 12}, {3, 4, 3, 1, 0, 0, 3, 15, 1, 11}, {4, 6, 2, 1, 0, 0, 5, 10, 0, 5}, {4, 
        20, 6, 0, 0, 0, 2, 20, 2, 8}, {5, 8, 4, 1, 1, 0, 5, 15, 1, 7}, {5, 6, 3, 0, 0, 0, 10, 5, 3, 12}, {6, 12, 5, 0, 7, 0, 6, 14, 3, 15}, {6, 22, 3, 0, 0, 5, 12, 6, 3, 0}, {7, 24, 6, 0, 0, 0, 12, 8, 0, 16}, {7, 18, 7, 0, 0, 0, 6, 
        8, 1, 2}, {8, 35, 12, 0, 0, 0, 2, 20, 2, 8}, {8, 20, 7, 2, 2, 0, 5, 12, 3, 7}, {9, 25, 8, 0, 0, 0, 10, 8, 1, 3}, {9, 12, 10, 5, 0, 7, 4, 12, 3, 14}, {10, 25, 9, 3, 0, 0, 8, 10, 3, 6}, {10, 30, 12, 0, 8, 0, 3, 20, 3, 4}, 
        {11, 14, 5, -1, -1, 0, 10, 10, 2, 9}, {11, 22, 8, 1, 10, 10, 12, 10, 1, 1}, {12, 28, 12, 6, 0, 0, 6, 12, 3, 6}, {12, 45, 13, 0, 12, 0, 3, 15, 3, 4}, {13, 22, 7, -1, -1, 0, 8, 10, 2, 20}, {13, 45, 13, 3, 3, -1, 8, 14, 
        0, 10}, {14, 28, 11, 8, 0, 10, 5, 16, 3, 17}, {14, 35, 14, 8, 0, 0, 5, 14, 3, 6}, {15, 16, 15, -1, -1, 0, 6, 16, 0, 13}, {15, 32, 10, 1, 1, 0, 12, 10, 3, 3}, {16, 35, 9, -1, -1, 0, 10, 12, 3, 20}, {16, 25, 12, 6, 6, 0, 16, 
        5, 3, 18}, {17, 18, 15, 5, -1, 15, 8, 8, 3, 15}, {17, 40, 11, -1, -1, 0, 16, 15, 2, 9}, {18, 22, 14, 0, 0, -1, 4, 15, 2, 21}, {18, 24, 18, -1, -1, 0, 8, 14, 0, 13}, {19, 38, 16, 16, 16, 16, 
        10, 14, 1, 22}, {19, 60, 16, 12, 12, -1, 6, 12, 0, 10}, {20, 40, 17, 14, 14, 14, 6, 20, 3, 18}, {20, 40, 18, 17, 17, 17, 10, 10, 1, 22}, {20, 100, 20, 18, 18, 18, 8, 5, 1, 19}
    };

    public static final byte MODE_0 = 0;

    public static final byte MODE_1 = 1;

    public static final byte MODE_2 = 2;

    public static final byte MODE_3 = 3;

    public static final byte MODE_4 = 4;

    public byte type;

    /**
     * Reduced by the effective damage of each hit; zero or less means dead.
     */
    public byte hitPoints;

    /**
     * Values used: 0 and 1 alternate every two ticks, 2 marks an attack, 3 is the starting value,
     * 4 is set on death.
     */
    public byte state;

    /**
     * 0 wanders at random and never attacks; 3 chases the player and may attack. Only these two
     * values are assigned here.
     */
    public byte mode;

    /**
     * Ticks until state flips; reset to 2 each time it runs out, or set to 4 after an attack.
     */
    public int timer;

    /**
     * Ticks before the enemy may change direction again, refilled to 24 / speed on each change.
     */
    public int moveCooldown;

    /**
     * Ticks before attacks and behaviour changes are checked again; refilled when an attack
     * happens.
     */
    public int attackCooldown;

    /**
     * Sidestep direction used while pathDirection is set, always perpendicular to it; -1 when no
     * obstacle is being avoided.
     */
    public byte turnDirection;

    /**
     * Direction that was blocked and is probed each tick until it is clear; -1 means no obstacle
     * is being avoided.
     */
    public byte pathDirection;

    /**
     * Changes only on horizontal moves (direction 1 or 3), so vertical movement keeps the last
     * facing.
     */
    public boolean facingRight;

    /**
     * Starts in mode 3 only for behaviour 3; behaviour 1 and 2 enemies start wandering. Cooldowns
     * start at zero, so the first tick may both turn and attack.
     */
    public Enemy(Game game, byte typeId, int startX, int startY)
    {
        super(game);
        type = typeId;
        posX = startX;
        posY = startY;
        state = 3;
        speed = STATS_TABLE[type][6];
        hitPoints = STATS_TABLE[type][1];
        turnDirection = -1;
        pathDirection = -1;
        slack = 8;
        moveCooldown = 0;
        attackCooldown = 0;
        if(STATS_TABLE[type][8] == 3)
            mode = 3;
        else
            mode = 0;
    }

    /**
     * Reads the fields in exactly the order save writes them. Speed is taken again from the table,
     * while path state and cooldowns are not stored and restart as in a fresh enemy.
     */
    public Enemy(Game game, DataInputStream dataInputStream)
        throws IOException
    {
        super(game);
        type = dataInputStream.readByte();
        state = dataInputStream.readByte();
        mode = dataInputStream.readByte();
        hitPoints = dataInputStream.readByte();
        posX = dataInputStream.readShort();
        posY = dataInputStream.readShort();
        speed = STATS_TABLE[type][6];
        turnDirection = -1;
        pathDirection = -1;
        slack = 8;
        moveCooldown = 0;
        attackCooldown = 0;
    }

    /**
     * Positions are written as 16-bit shorts, so they must fit that range to load back unchanged.
     */
    public void save(DataOutputStream dataOutputStream)
        throws IOException
    {
        dataOutputStream.writeByte(type);
        dataOutputStream.writeByte(state);
        dataOutputStream.writeByte(mode);
        dataOutputStream.writeByte(hitPoints);
        dataOutputStream.writeShort(posX);
        dataOutputStream.writeShort(posY);
    }

    /**
     * Shows the message string at index 93 + type, giving each type its own entry; nothing is
     * shown when no game view exists. Then restarts the state cycle at 0 with two ticks on the
     * timer.
     */
    public void alert()
    {
        if(world.menu.gameView != null)
            world.menu.gameView.showMessage(ResourceCache.getString(93 + type), 8);
        state = 0;
        timer = 2;
    }

    /**
     * damageType selects the resistance column in this type's row. Example: a hit of 5 against
     * resistance 2 removes 3 hit points; against resistance 8 the damage is clamped to 0, but the
     * enemy still switches to chase mode and the hurt timer still starts.
     */
    public void takeDamage(int incomingDamage, byte damageType)
    {
        byte resistance = STATS_TABLE[type][damageType];
        // Immune: only the message is shown, and mode, hit points and hurt state stay untouched.
        if(resistance == -1)
        {
            world.menu.gameView.showMessage(ResourceCache.getString(139), 8);
            return;
        }
        int effectiveDamage = incomingDamage - resistance;
        if(effectiveDamage < 0)
            effectiveDamage = 0;
        hitPoints -= effectiveDamage;
        mode = 3;
        lastDamage = effectiveDamage;
        hurtTimer = 5;
        // The hit sound plays only when some damage got through.
        if(effectiveDamage > 0)
            world.menu.gameView.feedback.playSound(0);
        if(hitPoints <= 0)
        {
            state = 4;
            // Converts the position to the nearest tile by halving it, adding half a tile and
            // dividing by 32; e.g. posX 100 gives 50, then 66, then tile 2.
            int tileX = posX >> 1;
            tileX += 16;
            tileX >>= 5;
            int tileY = posY >> 1;
            tileY += 16;
            tileY >>= 5;
            byte mapTiles[][] = world.level.tiles;
            byte floorTile = world.level.floorType;
            // Drops an item on at most one plain floor tile, checking centre, right, left, below,
            // above. Tiles at the map edge require tileX±1 to stay in bounds.
            if(mapTiles[tileX][tileY] == floorTile)
                world.level.placeObject(tileX, tileY, 1, 1, false);
            else
            if(mapTiles[tileX + 1][tileY] == floorTile)
                world.level.placeObject(tileX + 1, tileY, 1, 1, false);
            else
            if(mapTiles[tileX - 1][tileY] == floorTile)
                world.level.placeObject(tileX - 1, tileY, 1, 1, false);
            else
            if(mapTiles[tileX][tileY + 1] == floorTile)
                world.level.placeObject(tileX, tileY + 1, 1, 1, false);
            else
            if(mapTiles[tileX][tileY - 1] == floorTile)
                world.level.placeObject(tileX, tileY - 1, 1, 1, false);
            // Defeating SPECIAL_TYPE ends the game.
            if(type == SPECIAL_TYPE)
                world.endGame(type, true);
        }
    }

    /**
     * Runs once per tick. The player offsets are halved after the subtraction, because the shift
     * binds more loosely than minus. Directions follow the chase logic below: 0 lowers y, 1 raises
     * x, 2 raises y, 3 lowers x, and 4 or more means stand still.
     */
    public void updateAI()
    {
        int playerDeltaX = world.player.posX - posX >> 1;
        int playerDeltaY = world.player.posY - posY >> 1;
        int distX = Math.abs(playerDeltaX);
        int distY = Math.abs(playerDeltaY);
        byte oldDirection = direction;
        switch(mode)
        {
        case 0:
            // Any value of 4 or more skips the movement block below, so a wandering enemy stands
            // still for most picks.
            direction = (byte)DungeonLevel.randomInt(0, 11);
            break;

        case 3:
            // Within 32 on both axes, the enemy first lines up on the axis with the smaller
            // distance, allowing one unit of slack. It then holds exactly 32 units off along the
            // other axis, where direction 4 stops it. Example: a player 10 units to the left and
            // level gives delta -10, so the enemy moves with direction 1 until the delta reaches
            // -32.
            if(distX <= 32 && distY <= 32)
            {
                if(distX >= distY)
                {
                    if(playerDeltaY > 1)
                        direction = 2;
                    else
                    if(playerDeltaY < -1)
                        direction = 0;
                    else
                    if(playerDeltaX > 32 || playerDeltaX < 0 && playerDeltaX > -32)
                        direction = 1;
                    else
                    if(playerDeltaX == 32 || playerDeltaX == -32)
                        direction = 4;
                    else
                        direction = 3;
                } else
                if(playerDeltaX > 1)
                    direction = 1;
                else
                if(playerDeltaX < -1)
                    direction = 3;
                else
                if(playerDeltaY > 32 || playerDeltaY < 0 && playerDeltaY > -32)
                    direction = 2;
                else
                if(playerDeltaY == 32 || playerDeltaY == -32)
                    direction = 4;
                else
                    direction = 0;
            } else
            if(distX >= distY)
            {
                // Far away, it heads toward the player along the axis with the larger distance;
                // e.g. delta (80, 10) gives direction 1.
                if(playerDeltaX >= 32 || playerDeltaX < 0 && playerDeltaX >= -32)
                    direction = 1;
                else
                    direction = 3;
            } else
            if(playerDeltaY >= 32 || playerDeltaY < 0 && playerDeltaY >= -32)
                direction = 2;
            else
                direction = 0;
            break;

        default:
            break;
        }
        if(moveCooldown > 0)
            moveCooldown--;
        // The requested direction only sticks once moveCooldown has reached zero; otherwise the
        // old direction is restored. Example: speed 4 gives a wait of 6 ticks between turns, and
        // speed 0 can never turn.
        if(direction != oldDirection)
            if(moveCooldown <= 0 && speed > 0)
            {
                moveCooldown = (byte)(24 / speed);
            } else
            {
                direction = oldDirection;
            }
        // while following a path around an obstacle, probe whether the way is clear again
        if(pathDirection >= 0 && direction < 4)
        {
            // Saved so the chosen direction can be restored if the probe finds the way clear.
            byte previousDirection = direction;
            direction = pathDirection;
            // Tentatively steps in the blocked direction, then recomputes the bounding-box corners
            // to see where that step lands.
            stepForward();
            computeCorners();
            int leftTile = left >> 5;
            int topTile = top >> 5;
            int rightTile = right >> 5;
            int bottomTile = bottom >> 5;
            byte tileType = world.level.tiles[leftTile][topTile];
            // hidden tiles count as tile 0, as they do in Mover.moveAndCollide
            if((tileType & 128) != 0)
                tileType = 0;
            boolean tileBlocked = (DungeonLevel.TILE_FLAGS[tileType] & DungeonLevel.FLAG_BLOCKED) != 0;
            // Avoidance ends when the probed box fits inside a single unblocked tile, or whenever
            // the player is within 32 on both axes. Testing only the top-left tile's flags is
            // enough because the box must lie within that one tile.
            if(leftTile == rightTile && topTile == bottomTile && !tileBlocked || Math.abs(playerDeltaX) <= 32 && Math.abs(playerDeltaY) <= 32)
            {
                pathDirection = -1;
                turnDirection = -1;
                direction = previousDirection;
            } else
            {
                // Adding 2 modulo 4 gives the opposite direction (0 and 2, 1 and 3). Stepping that
                // way backs out of the probe before the move continues along the sidestep
                // direction.
                direction += 2;
                if(direction > 3)
                    direction -= 4;
                stepForward();
                direction = turnDirection;
            }
        }
        if(direction < 4)
        {
            boolean blocked = moveAndCollide();
            if(direction == 3)
                facingRight = false;
            else
            if(direction == 1)
                facingRight = true;
            // The first collision while chasing starts obstacle avoidance: the blocked direction
            // is remembered, and the sidestep goes toward the player's side. Example: blocked
            // going direction 0 with the player to the right (delta X of 0 or more) gives
            // turnDirection 1.
            if(mode == 3 && blocked && pathDirection < 0)
            {
                pathDirection = direction;
                if(direction == 0 || direction == 2)
                    if(playerDeltaX >= 0)
                        turnDirection = 1;
                    else
                        turnDirection = 3;
                else
                if(playerDeltaY >= 0)
                    turnDirection = 2;
                else
                    turnDirection = 0;
            } else
            if(blocked && pathDirection >= 0)
            {
                // Blocked while sidestepping: the sidestep is reversed and the turn cooldown
                // cleared, so the new direction takes effect at once.
                turnDirection += 2;
                if(turnDirection > 3)
                    turnDirection -= 4;
                moveCooldown = 0;
            }
        }
        if(attackCooldown > 0)
        {
            attackCooldown--;
        } else
        {
            // The range is a cross shape: up to 32 along one axis while within 16 on the other.
            // Wandering enemies never attack.
            if(mode != 0 && (distX <= 32 && distY <= 16 || distY <= 32 && distX <= 16))
            {
                state = 2;
                timer = 4;
                // The base interval from column 7 plus a random extra of up to the same amount, so
                // base 12 gives roughly 12 to 24 ticks.
                attackCooldown = STATS_TABLE[type][7];
                attackCooldown += DungeonLevel.randomInt(0, attackCooldown);
                byte baseDamage = STATS_TABLE[type][2];
                // Damage is drawn between the base and twice the base, and the enemy's type is
                // passed to the player along with it.
                int actualDamage = DungeonLevel.randomInt(baseDamage, 2 * baseDamage);
                world.player.takeDamage(type, actualDamage);
            }
            // Behaviour 1 switches to chase mode once the player is within 64 on both axes.
            if(STATS_TABLE[type][8] == 1 && mode == 0 && distX <= 64 && distY <= 64)
                mode = 3;
            // Behaviour 2 flips between wandering and chasing whenever randomInt(0, 99) returns
            // less than 10.
            if(STATS_TABLE[type][8] == 2 && DungeonLevel.randomInt(0, 99) < 10)
                if(mode == 0)
                    mode = 3;
                else
                    mode = 0;
        }
        // Any other state, including 2 after an attack and the starting 3, becomes 1 when the
        // timer runs out; 0 and 1 then alternate every two ticks.
        timer--;
        if(timer <= 0)
        {
            timer = 2;
            if(state == 0)
                state = 1;
            else
                state = 0;
        }
    }

}
