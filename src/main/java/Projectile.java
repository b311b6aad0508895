/**
 * A monster's spell in flight. It flies `length` updates toward where it was aimed and stops on a
 * wall or on the player, whom it hurts by power less half the magic defense.
 */
public final class Projectile extends Entity {
    public int power;
    public int length;
    int remaining;

    public Projectile(Engine engine, byte kind, int effect, int owner) {
        super(engine, kind, -1, 0, 0, 0, 0, (byte) 8, 0, 0);
        this.length = effect;
    }

    public void update() {
        if (!this.flying) {
            return;
        }
        Player player = this.engine.player;
        if (this.remaining-- <= 0 || this.engine.canMove(this, this.direction % 4) != 0) {
            this.flying = false;
            return;
        }
        switch (this.direction % 4) {
            case 0:
                this.posY -= this.step;
                break;
            case 1:
                this.posY += this.step;
                break;
            case 2:
                this.posX -= this.step;
                break;
            case 3:
                this.posX += this.step;
        }
        if (ArrayParser.withinRange(this.posX, this.posY, player.posX, player.posY, 8)) {
            player.hurt(this.power - player.baseMagicDefense / 2);
            this.flying = false;
        }
        this.animate();
    }
}
