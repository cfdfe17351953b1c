/**
 * Constants — numeric values shared by the game classes: tile and sprite
 * sizes, map dimensions, spawn offsets and generator parameters.
 *
 * Tiles are 32 pixels wide ({@code 1 << TILE_SHIFT}); characters are 32x32.
 */
public interface Constants {

    /**
     * The tag that opens a saved level.
     */
    static final long MAGIC_NUMBER = 6768034L;

    static final byte MAX_HEALTH = 5;

    public static final byte FORCE_TILE = 6;


    //... tile map side length (cells along one edge)
    public static final byte MAP_DIM = 48;
    public static final byte MAP_CELLS_PER_ROW = MAP_DIM;
    /**
     * The map is 48 by 48, so 2304 cells.
     */
    public static final int MAP_AREA = MAP_CELLS_PER_ROW * MAP_CELLS_PER_ROW;


    public static final byte[] LEVEL_SPAWN_TABLE = {6, 8, 10, 12, 14, 16, 18,
            20, 22, 24, 26, 28, 30, 32, 34, 36, 38, 40, 42, 44};


    //... tile edge length (pixels) = 1 << 5
    static final byte TILE_SHIFT = 5;
    /**
     * Every tile conversion in the game uses >> TILE_SHIFT, so this value and TILE_SIZE must
     * change together.
     */
    public static final byte TILE_SIZE = 1 << TILE_SHIFT;

    //... sprite edge length (pixels)
    public static final byte SPRITE_SIZE = 32;

    public static final byte HITBOX_INSET = 12;


    //... projectile spawn offsets by facing: up, right, down, left
    public static final byte[] SPAWN_OFFSET_X = {15, 39, 15, -8};
    public static final byte[] SPAWN_OFFSET_Y = {-4, 6, 24, 6};

    //... player hitbox corner inset (px)
    static final byte PLAYER_INSET = 12;
    static final byte BODY_INSET = 12;
    public static final byte HALF_SHIFT = 2;

    public static final byte COORD_SHIFT = 2;


    public static final int MAX_INVENTORY = 8;
    static final int MAX_GOLD = 100;


    public static final byte UPGRADE_LEVEL_A = 2;
    public static final byte SPELL_CAST_ID = 3;
    public static final byte SPELL_HEAL_ID = 4;
    public static final byte SPELL_SHIELD_ID = 2;
    public static final byte SPELL_BOLT_ID = 4;
    public static final byte SPELL_FIRE_ID = 5;
    public static final byte SPELL_COST = 15;
    public static final byte SHOP_PRICE = 20;
    public static final byte SHOP_RESTOCK = 30;
    public static final byte SHOP_LIMIT = 30;


    public static final byte ITEM_TYPE_COUNT = 3;
    public static final byte ACTION_NONE = 1;
    public static final byte ACTION_ATTACK = 2;

    public static final byte ACTION_DEFEND = 2;
    public static final byte ENEMY_SPAWN_CHANCE = 30;
    public static final byte ENEMY_KIND_COUNT = 2;


    public static final byte BLOCK_TILE_RADIUS = 12;

    //... room geometry
    public static final byte ROOM_MIN = 8;
    public static final byte ROOM_SIZE = 12;
    public static final byte ROOM_PADDING = 12;
    public static final byte ROOM_MARGIN = 16;

    //... corridor geometry
    public static final byte CORRIDOR_WIDTH = 12;
    public static final byte CORRIDOR_MIN = 8;
    public static final byte CORRIDOR_MAX = 15;
}
