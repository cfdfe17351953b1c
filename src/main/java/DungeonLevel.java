/*
 * Builds one 48 by 48 dungeon floor from a seed and keeps its tiles, rooms and enemies. The
 * constructor seeds the shared static random and calls generate(), which grows rooms outward from
 * a central one, writes hidden doors, and fills rooms with objects and enemies. When a save stream
 * is given, load() then replays it over that layout. save() writes the seed plus only what differs
 * from a fresh generation: enemies, changed tiles and unlocked rooms. Bit 128 of a tile marks it
 * as hidden; unlockRoom() clears it room by room, and the enemy methods drive the Enemy list.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;
import java.util.Vector;

public class DungeonLevel implements Constants, AppConstants {
    public static final byte TILE_KIND_0 = 0;
    public static final byte TILE_KIND_1 = 1;
    public static final byte TILE_KIND_2 = 2;
    public static final byte TILE_KIND_3 = 3;
    public static final byte TILE_KIND_4 = 4;
    public static final byte TILE_KIND_6 = 6;
    public static final byte TILE_KIND_7 = 7;
    public static final byte TILE_KIND_8 = 8;
    public static final byte TILE_KIND_9 = 9;
    public static final byte TILE_KIND_11 = 11;
    public static final byte TILE_KIND_13 = 13;
    public static final byte TILE_KIND_17 = 17;
    public static final byte TILE_KIND_18 = 18;
    public static final byte TILE_KIND_19 = 19;
    public static final byte TILE_KIND_21 = 21;
    public static final byte TILE_KIND_22 = 22;
    public static final byte TILE_KIND_23 = 23;
    public static final byte TILE_KIND_24 = 24;
    public static final byte TILE_KIND_25 = 25;
    public static final byte TILE_KIND_26 = 26;
    public static final byte TILE_KIND_27 = 27;
    public static final byte TILE_KIND_28 = 28;
    public static final byte TILE_KIND_29 = 29;
    public static final byte TILE_KIND_30 = 30;
    public static final byte TILE_KIND_31 = 31;
    public static final byte TILE_KIND_32 = 32;
    public static final byte TILE_KIND_33 = 33;

    /**
     * Bit 7 of a tile byte, which makes the byte read as negative; the code masks with -129 (every
     * bit but 128) to get the bare kind and tests & 128 for the hidden state.
     */
    public static final int FLAG_MARK = 128;
    /**
     * Bits of TILE_FLAGS entries; Projectile tests FLAG_BLOCKED to decide whether a shot stops on
     * a tile.
     */
    public static final byte FLAG_BLOCKED = 1;
    public static final byte FLAG_ITEM = 2;
    public static final byte FLAG_4 = 4;
    public static final byte FLAG_8 = 8;
    public static final byte FLAG_LAYERED = 16;
    public static final byte FLAG_ANIMATED = 32;

    /**
     * Indexed by bare tile kind 0..33; for example the floor kinds 13..16 carry 0, kind 0 carries
     * FLAG_BLOCKED, and the object kinds 26..33 each carry 18, which is FLAG_LAYERED | FLAG_ITEM.
     */
    public static final byte[] TILE_FLAGS;
    /**
     * Each row is {minW, minH, maxW, maxH, door style, door length, enemy percent, object repeat
     * percent}; a door length of -1 opens the whole shared side of the parent room.
     */
    public static final byte[][] ROOM_TEMPLATES;
    public static final byte ENEMY_LIMIT = 20;
    /**
     * One entry per level, 20 in all, so level must stay within 0..19 wherever it indexes this
     * table.
     */
    public static final byte[] DOOR_CHANCES;
    /**
     * Cumulative thresholds over a 1..100 roll for object kinds 26..33, in that order.
     */
    public static final byte[] ITEM_CHANCES;
    /**
     * Pairs of {kind, cumulative threshold}: WALL_CHANCES is rolled over 0..99, FLOOR_CHANCES over
     * 0..999.
     */
    public static final int[][] WALL_CHANCES;
    public static final int[][] FLOOR_CHANCES;
    public Game game;
    private long seed;
    private byte level;
    /**
     * Indexed tiles[x][y]; each byte is a kind 0..127 plus the hidden bit 128.
     */
    public byte[][] tiles;
    public Vector enemies = new Vector();
    /**
     * Each entry is byte[5] {x, y, width, height, has enemy} for the interior; walls lie one tile
     * outside it. Rooms are only appended, so the index addRoom returns stays valid.
     */
    private Vector rooms;
    public byte startX;
    public byte startY;
    /**
     * 13 plus the low two bits of level, so always 13..16; level 6 gives 13 + 2 = 15.
     */
    public byte floorType;
    /**
     * Shared by every level; each constructor replaces it, so building any DungeonLevel resets the
     * sequence randomInt draws from.
     */
    public static Random random;

    /**
     * With a stream, the magic number is checked and the seed is taken from the stream instead of
     * the argument, so the saved layout is regenerated exactly. generate() must run before load(),
     * because load() patches tiles and unlocks rooms that exist only after generation, and it
     * replaces the generated enemy list.
     */
    public DungeonLevel(Game game, byte level, long seed, DataInputStream stream) throws IOException {
        this.rooms = new Vector();
        this.game = game;
        this.level = level;
        this.seed = seed;
        this.floorType = (byte)(TILE_KIND_13 + (this.level & 3));
        if (stream != null) {
            if (stream.readLong() != MAGIC_NUMBER) {
                throw new IOException();
            }
            this.seed = stream.readLong();
        }

        random = new Random(this.seed);
        this.generate();
        if (stream != null) {
            this.load(stream);
        }

    }

    /**
     * Reads what follows magic and seed: an enemy count and enemies, then (x, y, tile) triples
     * written straight into tiles, then (x, y) pairs each passed to unlockRoom. Unlocking after
     * the tile patches clears the hidden bit again on rooms that had been opened.
     */
    public void load(DataInputStream stream) throws IOException {
        this.enemies = new Vector();
        int count = stream.readInt();

        int i;
        for(i = 0; i < count; ++i) {
            Enemy enemy = new Enemy(this.game, stream);
            this.enemies.addElement(enemy);
        }

        count = stream.readInt();

        int j;
        byte x;
        byte y;
        byte tile;
        for(j = 0; j < count; ++j) {
            x = stream.readByte();
            y = stream.readByte();
            tile = stream.readByte();
            this.tiles[x][y] = tile;
        }

        count = stream.readInt();

        for(j = 0; j < count; ++j) {
            x = stream.readByte();
            y = stream.readByte();
            this.unlockRoom(x, y);
        }

    }

    /**
     * Layout: magic, seed, enemy count and enemies, change count and (x, y, tile) triples,
     * unlocked count and (x, y) pairs; the constructor reads magic and seed, and load() reads the
     * rest in the same order.
     */
    public void save(DataOutputStream stream) throws IOException {
        stream.writeLong(MAGIC_NUMBER);
        stream.writeLong(this.seed);
        stream.writeInt(this.enemies.size());

        int i;
        for(i = 0; i < this.enemies.size(); ++i) {
            Enemy enemy = (Enemy)this.enemies.elementAt(i);
            enemy.save(stream);
        }

        // Only tiles that differ from a freshly generated level are stored
        Vector changes = new Vector();
        // Building this comparison level reseeds the static random, so after save() randomInt
        // continues from the end of this seed's generation, not from where it was.
        DungeonLevel original = new DungeonLevel(this.game, this.level, this.seed, null);

        for(byte y = 0; y < 48; ++y) {
            for(byte x = 0; x < 48; ++x) {
                // The hidden bit is ignored in the comparison, since unlocking is restored from
                // the room list, but the full byte is stored.
                byte originalTile = (byte)(original.tiles[x][y] & -129);
                byte currentTile = (byte)(this.tiles[x][y] & -129);
                if (originalTile != currentTile) {
                    changes.addElement(x);
                    changes.addElement(y);
                    changes.addElement(this.tiles[x][y]);
                }
            }
        }

        // Each change adds three Byte elements, so the size divided by 3 is the triple count.
        stream.writeInt(changes.size() / 3);

        for(i = 0; i < changes.size(); ++i) {
            byte value = (Byte)changes.elementAt(i);
            stream.writeByte(value);
        }

        // A room counts as unlocked when its top-left interior tile has the hidden bit clear;
        // load() passes that same tile to unlockRoom, which finds the same room again.
        int unlockedCount = 0;
        byte[][] unlocked = new byte[this.rooms.size()][2];

        byte[] room;
        for(i = 0; i < this.rooms.size(); ++i) {
            room = (byte[])this.rooms.elementAt(i);
            if ((this.tiles[room[0]][room[1]] & 128) == 0) {
                unlocked[unlockedCount][0] = room[0];
                unlocked[unlockedCount][1] = room[1];
                ++unlockedCount;
            }
        }

        stream.writeInt(unlockedCount);

        for(i = 0; i < unlockedCount; ++i) {
            stream.writeByte(unlocked[i][0]);
            stream.writeByte(unlocked[i][1]);
        }

    }

    /**
     * Lays out the first room at the centre, then makes LEVEL_SPAWN_TABLE[level] attempts to
     * attach a templated room to a random existing one; an attempt that does not fit adds nothing.
     * It ends by choosing the start position and, below level 19, a hidden kind-25 tile in another
     * room.
     */
    private final void generate() {
        this.tiles = new byte[48][48];

        int firstW;
        int firstH;
        for(firstW = 0; firstW < 48; ++firstW) {
            for(firstH = 0; firstH < 48; ++firstH) {
                this.tiles[firstH][firstW] = 0;
            }
        }

        // Width and height are each 4..8 and centred on 24; width 7 gives x = 24 - 3 = 21,
        // interior columns 21..27 and walls at 20 and 28.
        firstW = randomInt(4, 8);
        firstH = randomInt(4, 8);
        this.addRoom(24 - (firstW >> 1), 24 - (firstH >> 1), firstW, firstH);

        for(int attempt = 0; attempt < LEVEL_SPAWN_TABLE[this.level]; ++attempt) {
            int templateIndex = randomInt(0, ROOM_TEMPLATES.length - 1);
            byte[] template = ROOM_TEMPLATES[templateIndex];
            int parentIndex = randomInt(0, this.rooms.size() - 1);
            byte[] parent = (byte[])this.rooms.elementAt(parentIndex);
            int roomX = 0;
            int roomY = 0;
            int checkX = 0;
            int checkY = 0;
            int doorX = 0;
            int doorY = 0;
            int checkW = 0;
            int checkH = 0;
            // 0 puts the new room above the parent, 1 to the right, 2 below, 3 to the left; the
            // door row or column is the parent's wall on that side, which also becomes the new
            // room's facing wall.
            int side = randomInt(0, 3);
            int doorLength = template[5];
            byte doorType = template[4];
            int roomW = randomInt(template[0], template[2]);
            int roomH = randomInt(template[1], template[3]);
            switch(side) {
            case 0:
                // For a parent {10, 10, 4, 4} and roomH 3: doorX is 10..13, doorY is 9 (the
                // parent's top wall), and roomY is 6, so the new room's bottom wall lands on row
                // 9.
                doorX = randomInt(parent[0], parent[0] + parent[2] - 1);
                doorY = parent[1] - 1;
                roomX = randomInt(doorX - roomW + 1, doorX);
                roomY = doorY - roomH;
                // Full-side opening: the width is clamped to the parent's width and the room is
                // slid within the parent's columns, so the door from roomX over roomW tiles stays
                // on the shared wall.
                if (doorLength == -1) {
                    roomW = randomInt(Math.min(template[0], parent[2]), Math.min(template[2], parent[2]));
                    roomX = randomInt(parent[0], parent[0] + parent[2] - roomW);
                    doorLength = roomW;
                    doorX = roomX;
                }

                // The check area covers the new room and its three outer walls but not the shared
                // wall, which is already non-zero from the parent.
                checkX = roomX - 1;
                checkY = roomY - 1;
                checkW = roomW + 2;
                checkH = roomH + 1;
                break;
            case 1:
                doorX = parent[0] + parent[2];
                doorY = randomInt(parent[1], parent[1] + parent[3] - 1);
                roomX = doorX + 1;
                roomY = randomInt(doorY - roomH + 1, doorY);
                if (doorLength == -1) {
                    roomH = randomInt(Math.min(template[1], parent[3]), Math.min(template[3], parent[3]));
                    roomY = randomInt(parent[1], parent[1] + parent[3] - roomH);
                    doorLength = roomH;
                    doorY = roomY;
                }

                checkX = roomX;
                checkY = roomY - 1;
                checkW = roomW + 1;
                checkH = roomH + 2;
                break;
            case 2:
                doorX = randomInt(parent[0], parent[0] + parent[2] - 1);
                doorY = parent[1] + parent[3];
                roomX = randomInt(doorX - roomW + 1, doorX);
                roomY = doorY + 1;
                if (doorLength == -1) {
                    roomW = randomInt(Math.min(template[0], parent[2]), Math.min(template[2], parent[2]));
                    roomX = randomInt(parent[0], parent[0] + parent[2] - roomW);
                    doorLength = roomW;
                    doorX = roomX;
                }

                checkX = roomX - 1;
                checkY = roomY;
                checkW = roomW + 2;
                checkH = roomH + 1;
                break;
            case 3:
                doorX = parent[0] - 1;
                doorY = randomInt(parent[1], parent[1] + parent[3] - 1);
                roomX = doorX - roomW;
                roomY = randomInt(doorY - roomH + 1, doorY);
                if (doorLength == -1) {
                    roomH = randomInt(Math.min(template[1], parent[3]), Math.min(template[3], parent[3]));
                    roomY = randomInt(parent[1], parent[1] + parent[3] - roomH);
                    doorLength = roomH;
                    doorY = roomY;
                }

                checkX = roomX - 1;
                checkY = roomY - 1;
                checkW = roomW + 1;
                checkH = roomH + 2;
            }

            // A spot fits only if every checked tile is inside the grid and empty apart from the
            // hidden bit, so new interiors never overlap and addRoom never writes walls outside
            // the 48 by 48 grid.
            boolean fits = true;

            int row;
            int col;
            label232:
            for(row = checkY; row < checkY + checkH; ++row) {
                for(col = checkX; col < checkX + checkW; ++col) {
                    if (col < 0 || col >= 48 || row < 0 || row >= 48 || (this.tiles[col][row] & -129) != 0) {
                        fits = false;
                        break label232;
                    }
                }
            }

            if (fits) {
                // row now holds the new room's index and col holds the door roll.
                row = this.addRoom(roomX, roomY, roomW, roomH);
                col = randomInt(0, 99);
                // A single-tile door can become kind 8, with a chance per level taken from
                // DOOR_CHANCES; otherwise door style -1 picks floor or kind 6 at even odds, 0
                // gives floor, 1 gives kind 6, and 2 gives kind 8.
                if (col < DOOR_CHANCES[this.level] && doorLength == 1) {
                    doorType = 8;
                } else {
                    switch(doorType) {
                    case -1:
                        if (randomInt(0, 99) < 50) {
                            doorType = this.floorType;
                        } else {
                            doorType = 6;
                        }
                        break;
                    case 0:
                        doorType = this.floorType;
                        break;
                    case 1:
                        doorType = 6;
                        break;
                    case 2:
                        doorType = 8;
                    }
                }

                // Door tiles overwrite the shared wall that addRoom has just written, and they
                // keep the hidden bit.
                int pos;
                switch(side) {
                case 0:
                case 2:
                    for(pos = doorX; pos < doorX + doorLength; ++pos) {
                        this.tiles[pos][doorY] = (byte)(128 | doorType);
                    }
                    break;
                case 1:
                case 3:
                    for(pos = doorY; pos < doorY + doorLength; ++pos) {
                        this.tiles[doorX][pos] = (byte)(128 | doorType);
                    }
                }

                this.populateRoom(row, templateIndex);
            }
        }

        // Pick a start room without enemies that differs from the second room
        int tries = 0;
        int otherRoom;
        boolean occupied;
        int startRoom;
        byte[] room;
        do {
            startRoom = randomInt(0, this.rooms.size() - 1);
            otherRoom = randomInt(0, this.rooms.size() - 1);
            room = (byte[])this.rooms.elementAt(startRoom);
            occupied = room[4] == 1;
            ++tries;
        } while((startRoom == otherRoom || occupied) && tries < 2 * this.rooms.size());

        // On fallback, room 0 is the central room, which generate never populates, so it never
        // holds enemies.
        if (occupied) {
            startRoom = 0;
        }
        // With a single room, (0 + 1) % 1 is 0, so the target shares the start room.
        if (startRoom == otherRoom) {
            otherRoom = (startRoom + 1) % this.rooms.size();
        }

        room = (byte[])this.rooms.elementAt(startRoom);
        this.startX = (byte)randomInt(room[0], room[0] + room[2] - 1);
        this.startY = (byte)randomInt(room[1], room[1] + room[3] - 1);
        if (this.level < 19) {
            byte[] target = (byte[])this.rooms.elementAt(otherRoom);
            int targetX = randomInt(target[0], target[0] + target[2] - 1);
            int targetY = randomInt(target[1], target[1] + target[3] - 1);
            // -103 is 128 | 25, a hidden kind-25 tile; it can overwrite an object already placed
            // there.
            this.tiles[targetX][targetY] = -103;
        }

    }

    /**
     * Writes hidden kind-1 corners (-127 is 128 | 1), random hidden walls along the edges and
     * random hidden floors inside, then records the room. Callers must leave one tile free on
     * every side inside the grid, which the fit check and the centred first room provide.
     */
    private int addRoom(int x, int y, int width, int height) {
        this.tiles[x - 1][y - 1] = -127;
        this.tiles[x - 1][y + height] = -127;
        this.tiles[x + width][y - 1] = -127;
        this.tiles[x + width][y + height] = -127;

        int i;
        int j;
        for(i = x; i < x + width; ++i) {
            this.tiles[i][y - 1] = (byte)(128 | this.pickWallType());
            this.tiles[i][y + height] = (byte)(128 | this.pickWallType());
        }

        for(i = y; i < y + height; ++i) {
            this.tiles[x - 1][i] = (byte)(128 | this.pickWallType());

            for(j = x; j < x + width; ++j) {
                this.tiles[j][i] = (byte)(128 | this.pickFloorType());
            }

            this.tiles[x + width][i] = (byte)(128 | this.pickWallType());
        }

        byte[] room = new byte[5];
        room[0] = (byte)x;
        room[1] = (byte)y;
        room[2] = (byte)width;
        room[3] = (byte)height;
        room[4] = 0;
        this.rooms.addElement(room);
        this.rooms.trimToSize();
        return this.rooms.size() - 1;
    }

    /**
     * The thresholds are cumulative over 0..999, so 88% of rolls (120 and above) give the floor
     * type; for example, 30 falls in the band below 40 and gives kind 18.
     */
    private byte pickFloorType() {
        int roll = randomInt(0, 999);

        for(int i = 0; i < FLOOR_CHANCES.length; ++i) {
            if (roll < FLOOR_CHANCES[i][1]) {
                return (byte)FLOOR_CHANCES[i][0];
            }
        }

        return this.floorType;
    }

    /**
     * Cumulative over 0..99: rolls 0..18 pick kinds 2, 3, 4, 9 or 11, so 81% give kind 1. A roll
     * of 12 passes 2 and 10 and stops under 13, giving kind 4.
     */
    private byte pickWallType() {
        int roll = randomInt(0, 99);

        for(int i = 0; i < WALL_CHANCES.length; ++i) {
            if (roll < WALL_CHANCES[i][1]) {
                return (byte)WALL_CHANCES[i][0];
            }
        }

        return 1;
    }

    /**
     * Keeps placing hidden objects while a 0..99 roll stays under template index 7; at 40 the
     * expected count is 0.4 / 0.6, about 0.67. One roll against index 6 may then add an enemy and
     * mark the room occupied for the start-room choice.
     */
    private final void populateRoom(int roomIndex, int templateIndex) {
        byte[] room = (byte[])this.rooms.elementAt(roomIndex);

        while(randomInt(0, 99) < ROOM_TEMPLATES[templateIndex][7]) {
            this.placeObject(room[0], room[1], room[2], room[3], true);
        }

        if (randomInt(0, 99) < ROOM_TEMPLATES[templateIndex][6]) {
            this.spawnEnemy(room[0], room[1], room[2], room[3]);
            ((byte[])this.rooms.elementAt(roomIndex))[4] = 1;
        }

    }

    /**
     * On level 19 the first enemy is the special type. Otherwise the kind runs from the first of
     * the 40 STATS_TABLE rows whose level column is at least level to the last row whose column is
     * at most level + 2.
     */
    private final void spawnEnemy(int x, int y, int width, int height) {
        byte kind;
        if (this.level == 19 && this.enemies.size() == 0) {
            kind = Enemy.SPECIAL_TYPE;
        } else {
            byte first = -1;
            byte last = -1;

            for(byte i = 0; i < 40; ++i) {
                if (first < 0 && Enemy.STATS_TABLE[i][0] >= this.level) {
                    first = i;
                }

                if (Enemy.STATS_TABLE[i][0] <= this.level + 2) {
                    last = i;
                }
            }

            kind = (byte)randomInt(first, last);
        }

        // Enemy positions are in 1/64-tile units, so tile 10 becomes 640.
        int posX = randomInt(x, x + width - 1) << 6;
        int posY = randomInt(y, y + height - 1) << 6;
        Enemy enemy = new Enemy(this.game, kind, posX, posY);
        this.enemies.addElement(enemy);
        this.enemies.trimToSize();
    }

    /**
     * Cumulative search: a roll of 55 passes 40 and 50 and stops at 60, giving kind 28. Because
     * the last threshold is 100, kind never passes 33. A later object can overwrite an earlier one
     * on the same tile.
     */
    public final void placeObject(int x, int y, int width, int height, boolean hidden) {
        byte roll = (byte)randomInt(1, 100);

        byte kind;
        for(kind = TILE_KIND_26; kind <= TILE_KIND_33 && roll > ITEM_CHANCES[kind - TILE_KIND_26]; ++kind) {
        }

        int tileX = randomInt(x, x + width - 1);
        int tileY = randomInt(y, y + height - 1);
        this.tiles[tileX][tileY] = kind;
        if (hidden) {
            this.tiles[tileX][tileY] = (byte)(this.tiles[tileX][tileY] | 128);
        }

    }

    /**
     * Acts only on the first room whose interior contains (x, y). Interiors never overlap, so a
     * point lies in at most one. The room's interior and its ring of walls, doors and shared walls
     * included, are revealed, and then enemies in state 3 inside are alerted.
     */
    public final void unlockRoom(int x, int y) {
        int index = 0;

        while(index < this.rooms.size()) {
            byte[] room = (byte[])this.rooms.elementAt(index);
            if (x < room[0] || x >= room[0] + room[2] || y < room[1] || y >= room[1] + room[3]) {
                ++index;
                continue;
            }

            int left = room[0] - 1;
            int right = room[0] + room[2];
            int top = room[1] - 1;
            int bottom = room[1] + room[3];

            // Clear the hidden flag on the room and its walls
            for(int row = top; row <= bottom; ++row) {
                for(int col = left; col <= right; ++col) {
                    this.tiles[col][row] = (byte)(this.tiles[col][row] & -129);
                }
            }

            for(int i = 0; i < this.enemies.size(); ++i) {
                Enemy enemy = (Enemy)this.enemies.elementAt(i);
                // Shifting by 6 turns enemy coordinates into tiles for the interior test.
                int enemyX = enemy.posX >> 6;
                int enemyY = enemy.posY >> 6;
                if (enemyX >= room[0] && enemyX < room[0] + room[2] && enemyY >= room[1] && enemyY < room[1] + room[3] && enemy.state == 3) {
                    enemy.alert();
                }
            }

            break;
        }
    }

    /**
     * Walks backwards so removing an element cannot shift an unvisited one into the current index;
     * only state-4 enemies whose hurtTimer has run out are removed.
     */
    public final void removeDeadEnemies() {
        for(int i = this.enemies.size() - 1; i >= 0; --i) {
            Enemy enemy = (Enemy)this.enemies.elementAt(i);
            if (enemy.state == 4 && enemy.hurtTimer <= 0) {
                this.enemies.removeElementAt(i);
            }
        }

    }

    public void updateEnemies() {
        for(int i = 0; i < this.enemies.size(); ++i) {
            Enemy enemy = (Enemy)this.enemies.elementAt(i);
            if (enemy.state != 3 && enemy.state != 4) {
                enemy.updateAI();
            }
        }

    }

    /**
     * A negative pending coordinate leaves the enemy where it is.
     */
    public void moveEnemies() {
        for(int i = 0; i < this.enemies.size(); ++i) {
            Enemy enemy = (Enemy)this.enemies.elementAt(i);
            if (enemy.state != 3 && enemy.state != 4 && enemy.pendingX >= 0 && enemy.pendingY >= 0) {
                enemy.applyPending();
            }
        }

    }

    /**
     * Inclusive on both ends and needs max >= min. Shifting right by 5 before Math.abs keeps the
     * value within about ±2^26, so abs never sees Integer.MIN_VALUE; randomInt(4, 8) takes a
     * remainder mod 5 and adds 4.
     */
    public static final int randomInt(int min, int max) {
        return min + Math.abs(random.nextInt() >> 5) % (max - min + 1);
    }

    static {
        TILE_FLAGS = new byte[]{1, 1, 1, 1, 33, 33, 5, 0, 1, 33, 33, 33, 33, 0, 0, 0, 0, 16, 16, 48, 48, 16, 16, 16, 16, 24, 18, 18, 18, 18, 18, 18, 18, 18};
        // Template 3 is a one-wide strip 4..8 tall with a single kind-6 door, 50% enemy and 20%
        // object chance; template 4 is the same strip laid horizontally.
        ROOM_TEMPLATES = new byte[][]{{2, 2, 3, 3, -1, 1, 90, 30}, {3, 3, 4, 4, -1, 1, 100, 40}, {5, 5, 6, 6, -1, 1, 100, 55}, {1, 4, 1, 8, 1, 1, 50, 20}, {4, 1, 8, 1, 1, 1, 50, 20}, {2, 2, 3, 3, 0, -1, 90, 30}, {3, 3, 4, 4, 0, -1, 100, 40}, {5, 5, 6, 6, 0, -1, 100, 50}};
        DOOR_CHANCES = new byte[]{0, 5, 5, 5, 10, 10, 10, 15, 15, 15, 20, 20, 20, 20, 25, 25, 25, 25, 30, 30};
        ITEM_CHANCES = new byte[]{40, 50, 60, 68, 76, 88, 96, 100};
        WALL_CHANCES = new int[][]{{2, 2}, {3, 10}, {4, 13}, {9, 16}, {11, 19}};
        FLOOR_CHANCES = new int[][]{{17, 20}, {18, 40}, {19, 42}, {21, 60}, {22, 80}, {23, 100}, {24, 120}};
    }
}
