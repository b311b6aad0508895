/**
 * Combat settings (percent bonuses to the player's attacks) and the launching of projectiles.
 */
public final class Combat {
    public int attackBonus = 0;
    public int magicBonus = 0;

    // Places p at its owner, aims it at the player and sets it flying.
    public void launch(Projectile p, MovingActor owner) {
        Player player = owner.engine.player;
        p.posX = owner.posX;
        p.posY = owner.posY;
        p.setAction(p.directionTo(player.posX, player.posY, true), 1, -1);
        p.remaining = p.length;
        p.flying = true;
        ProjectileList.add(p);
    }
}
