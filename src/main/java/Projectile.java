/*
 * Moves a spell shot one step per move() call and ends it on walls or enemies. Positions are in
 * 1/32-tile units, so >> 5 gives the tile. A hidden tile, or one whose TILE_FLAGS entry has
 * FLAG_BLOCKED, ends the shot; otherwise any enemy not in state 3 or 4 whose one-tile box contains
 * the shot takes damage.
 */
import java.util.Vector;

/**
 * A moving spell held in owner.spell; clearing that field is how it ends.
 */
public class Projectile implements Constants {
    public static final byte DIR_UP = 0;
    public static final byte DIR_RIGHT = 1;
    public static final byte DIR_DOWN = 2;
    public static final byte DIR_LEFT = 3;
    public Mover owner;
    public int posX;
    public int posY;
    public byte direction;
    public byte speed;
    public byte attackType;
    public int damage;
    public int frame;
    public int frameTicks;

    public Projectile(Mover owner, int posX, int posY, byte direction, byte speed, byte attackType, int damage) {
        this.owner = owner;
        this.posX = posX;
        this.posY = posY;
        this.direction = direction;
        this.speed = speed;
        this.attackType = attackType;
        this.damage = damage;
    }

    public void move() {
        switch(this.direction) {
        case 0:
            this.posY -= this.speed;
            break;
        case 1:
            this.posX += this.speed;
            break;
        case 2:
            this.posY += this.speed;
            break;
        case 3:
            this.posX -= this.speed;
        }

        int tileX = this.posX >> 5;
        int tileY = this.posY >> 5;
        byte tile = this.owner.world.level.tiles[tileX][tileY];
        boolean hidden = (tile & 128) != 0;
        boolean blocked = (DungeonLevel.TILE_FLAGS[(byte)(tile & -129)] & DungeonLevel.FLAG_BLOCKED) != 0;
        if (hidden || blocked) {
            this.owner.spell = null;
            System.gc();
        } else {
            Vector enemies = this.owner.world.level.enemies;

            for(int i = 0; i < enemies.size(); ++i) {
                Enemy enemy = (Enemy)enemies.elementAt(i);
                // Enemy positions are in 1/64-tile units; halving them matches this 1/32 scale,
                // and the hit box is one tile, 32 units, on each side.
                int enemyX = enemy.posX >> 1;
                int enemyY = enemy.posY >> 1;
                // The loop keeps going after a hit, so every overlapping enemy in this step takes
                // damage.
                if (enemy.state != 3 && enemy.state != 4 && this.posX >= enemyX && this.posX < enemyX + 32 && this.posY >= enemyY && this.posY < enemyY + 32) {
                    enemy.takeDamage(this.damage, this.attackType);
                    this.owner.spell = null;
                    System.gc();
                }
            }
        }

    }
}
