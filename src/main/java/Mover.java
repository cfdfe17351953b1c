/**
 * Mover — tile movement and wall collision shared by the player and enemies.
 *
 * <p>Its fields hold the state common to any moving character; subclasses
 * react to the tiles under the leading corners through {@link #checkTiles}.
 *
 * NOTE ON COORDINATES: positions are stored at twice the pixel scale
 * ({@code left = posX >> 1}); tiles are 32 pixels wide.
 */
public abstract class Mover implements Constants
{

    // facing direction, reused by player and enemies alike
    public static final byte DIR_UP = 0;
    public static final byte DIR_RIGHT = 1;
    public static final byte DIR_DOWN = 2;
    public static final byte DIR_LEFT = 3;
    public static final byte DIR_NONE = 4;


    // common body state — subclass-specific fields stay with the subclasses
    public Game world;
    public int posX;
    public int posY;
    public byte speed;
    public byte direction;
    /**
     * The value -1 in both coordinates means no pending move; applyPending commits only when both
     * differ from -1.
     */
    public int pendingX = -1;
    public int pendingY = -1;
    public int left;
    public int top;
    public int right;
    public int bottom;
    public int slack;
    public int hurtTimer;
    public int lastDamage;
    public Projectile spell;


    public Mover(Game game)
    {
        world = game;
        direction = DIR_DOWN;
        hurtTimer = 0;
        lastDamage = 0;
    }


    /**
     * Drive the character one step forward, resolve solid-tile collisions
     * (nudging around corners where it only clips one side) and let the
     * subclass react to the tiles touched. Returns {@code true} if blocked.
     */
    public boolean moveAndCollide()
    {
        // Movement happens before the collision test, so posX/posY already hold the tentative new
        // position when corners are computed.
        stepForward();

        computeCorners();


        // locate the tiles under two opposite corners, in tile (32-px) steps
        int leftTileX = left >> TILE_SHIFT;
        int leftTileY = top >> TILE_SHIFT;
        int rightTileX = right >> TILE_SHIFT;
        int rightTileY = bottom >> TILE_SHIFT;

        // Tile indices come from pixel positions shifted by 5, so a pixel at 100 falls in tile 3
        // (100 >> 5).
        byte leftTile = world.level.tiles[leftTileX][leftTileY];
        byte rightTile = world.level.tiles[rightTileX][rightTileY];

        //... tiles with the high bit set count as tile 0
        if ((leftTile & 128) != 0)
            leftTile = 0;
        if ((rightTile & 128) != 0)
            rightTile = 0;


        // a corner tile is solid (blocking) if it carries the blocking flag
        boolean leftIsSolid = (DungeonLevel.TILE_FLAGS[leftTile] & DungeonLevel.FLAG_BLOCKED) != 0;
        boolean rightIsSolid = (DungeonLevel.TILE_FLAGS[rightTile] & DungeonLevel.FLAG_BLOCKED) != 0;

        boolean blocked = false;

        if (direction == DIR_UP || direction == DIR_DOWN) {
            //... hitting horizontal wall

            if (leftIsSolid && !rightIsSolid) {
                //... left corner clips the wall: nudge right if close enough
                if (rightTileX * TILE_SIZE - left <= slack) {
                    // Positions are doubled pixels, so tile N snaps to posX = N * 64; tile 3 gives
                    // posX 192, pixel 96.
                    posX = rightTileX * (TILE_SIZE * 2);

                } else
                    blocked = true;

            } else if (!leftIsSolid && rightIsSolid) {
                //... right corner clips the wall: nudge left if close enough
                if (right - rightTileX * TILE_SIZE <= slack)
                    posX = leftTileX * (TILE_SIZE * 2);
                else
                    blocked = true;

            } else if (leftIsSolid && rightIsSolid) {
                // Both corners solid means no nudge is possible in either direction.
                blocked = true;

            }

        } else {
            //... hitting vertical wall

            if (leftIsSolid && !rightIsSolid) {
                //... top corner clips the wall: nudge down if close enough
                if (rightTileY * TILE_SIZE - top <= slack)
                    posY = rightTileY * (TILE_SIZE * 2);
                else
                    blocked = true;

            } else if (!leftIsSolid && rightIsSolid) {
                //... bottom corner clips the wall: nudge up if close enough
                if (bottom - rightTileY * TILE_SIZE <= slack)
                    posY = leftTileY * (TILE_SIZE * 2);
                else
                    blocked = true;

            } else if (leftIsSolid && rightIsSolid) {
                blocked = true;

            }
        }


        if (blocked) {
            //... blocked by a wall: remember the position flush against it

            if (direction == DIR_UP) {
                // The pending position puts the body flush against the tile beyond the wall, in
                // doubled units.
                pendingX = posX;
                pendingY = (leftTileY + 1) * (TILE_SIZE * 2);

            } else if (direction == DIR_RIGHT) {
                pendingX = ((leftTileX - 1) * (TILE_SIZE * 2)) + 2 - 1;
                pendingY = posY;

            } else if (direction == DIR_DOWN) {
                pendingX = posX;
                pendingY = ((leftTileY - 1) * (TILE_SIZE * 2)) + 2 - 1;

            } else if (direction == DIR_LEFT) {
                pendingX = (leftTileX + 1) * (TILE_SIZE * 2);
                pendingY = posY;

            }

        } else {
            // A free move cancels any earlier pending position.
            pendingX = -1;
            pendingY = -1;

        }


        // The hook runs after the blocked/pending decision and whether or not the move was
        // blocked.
        checkTiles(leftTileX, leftTileY, leftTile,
                   rightTileX, rightTileY, rightTile);

        return blocked;
    }


    /** Step forward by Mover.speed. */
    public void stepForward()
    {
        switch (direction) {
            case DIR_UP:    posY -= speed; break;
            case DIR_RIGHT: posX += speed; break;
            case DIR_DOWN:  posY += speed; break;
            case DIR_LEFT:  posX -= speed; break;
        }
    }


    /** Compute the leading edge of the 32px body in the facing direction. */
    public void computeCorners()
    {
        // Halving converts the doubled stored position to pixels; posX 130 gives left 65.
        left = posX >> 1;       //... pixel position
        top = posY >> 1;
        right = left;
        bottom = top;


        switch (direction) {
            case DIR_UP:
                // 32 - 1 makes the far corner the last pixel of the 32-pixel body, still inside
                // it, e.g. left 65 to right 96.
                right = (posX >> 1) + 32 - 1;
                top = posY >> 1;
                bottom = top;
                break;

            case DIR_RIGHT:
                left = ((posX >> 1) + 32) - 1;
                right = left;
                bottom = (posY >> 1) + 32 - 1;
                break;

            case DIR_DOWN:
                right = (posX >> 1) + 32 - 1;
                top = ((posY >> 1) + 32) - 1;
                bottom = top;
                break;

            case DIR_LEFT:
                left = posX >> 1;
                right = left;
                bottom = (posY >> 1) + 32 - 1;
                break;

        }
    }


    /** Commit a pending (un-stuck) move, if any. */
    public void applyPending()
    {
        // Both coordinates must be set; a single -1 leaves the position unchanged.
        if (pendingX != -1 && pendingY != -1) {
            posX = pendingX;
            posY = pendingY;

            pendingX = -1;
            pendingY = -1;
        }
    }


    /**
     * Hook: called after each move with the tiles under the two leading
     * corners. The default is a no-op.
     */
    public void checkTiles(int leftTileX, int leftTileY, byte leftTile,
                           int rightTileX, int rightTileY, byte rightTile)
    {
    }

}
