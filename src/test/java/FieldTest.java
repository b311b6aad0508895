/*
 * Runs a fresh field for each test and checks movement, combat, monster AI, loot, status effects,
 * revival and death. The static purchase flags and the difficulty are reset first, because they
 * carry over between tests. Many tests put a single monster at a tile, shifting tile coordinates
 * left by 4 to get pixels.
 */
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

public class FieldTest extends EmulatorTestBase {
    static final int FIRE = -5, BACK = -7;
    Engine engine;
    Player player;

    @Before
    public void newGame() {
        SmsOrder.option0Bought = SmsOrder.option0Active = SmsOrder.option0Saved = false;
        SmsOrder.selectedOption = -1;
        Game.difficulty = 1;
        this.engine = startField();
        this.player = this.engine.player;
    }

    // Only this monster on the field, of the given type and level at tile (x, y).
    Monster alone(int type, int level, int x, int y) {
        Monster m = new Monster(this.engine, type, 1, x << 4, y << 4, level);
        this.engine.monsters = new Monster[] { m };
        return m;
    }

    void placePlayer(int x, int y, int facing) {
        this.player.posX = x;
        this.player.posY = y;
        this.player.direction = facing;
    }

    @Test
    public void fightingAMonsterKillsItGivesExpAndLootThatCanBePickedUp() {
        Monster m = this.engine.monsters[0];
        // At most 60 rounds. Each round puts the player one tile to the monster's left, facing
        // right (3), strikes, then lets three updates pass.
        for (int i = 0; i < 60 && m.hp > 0; i++) {
            placePlayer(m.posX - 16, m.posY, 3);
            press(FIRE);
            step(3);
        }
        assertEquals(0, m.hp);
        assertTrue(this.player.exp > 0);
        step(8);
        assertFalse("gone after its death animation", m.active);
        // The loop ends only once standing on each drop for one update has removed it.
        while (!this.engine.drops.isEmpty()) {
            Drop drop = (Drop) this.engine.drops.lastElement();
            placePlayer(drop.x, drop.y, 1);
            step(1);
        }
        assertTrue("the currency drop was picked up", this.player.gold > 0);
    }

    // Holds a key down for that many updates, then lets it go.
    static void hold(int keyCode, int updates) {
        // Unlike press, the key stays down for every update, so the move repeats on each one.
        canvas.keyPressed(keyCode);
        step(updates);
        canvas.keyReleased(keyCode);
        step(1);
    }

    @Test
    public void heldKeysWalkUntilAWallAndTheViewFollows() throws Exception {
        this.engine.monsters = new Monster[0];
        // Each walking update moves the player 4 pixels. For example, 10 updates with key 56 take
        // y from 16 to 56, so the step after release adds nothing.
        hold(-1, 20);
        assertEquals(16, this.player.posY);
        hold(56, 10);
        assertEquals(16 + 4 * 10, this.player.posY);
        hold(-2, 5);
        assertEquals(16 + 4 * 15, this.player.posY);
        hold(50, 3);
        assertEquals(16 + 4 * 12, this.player.posY);
        hold(-3, 20);
        assertEquals(16, this.player.posX);
        assertTrue(this.player.isAction(0));
        hold(54, 30);
        assertEquals(16 + 4 * 30, this.player.posX);
        assertTrue(getInt(this.engine, "viewX") > 0);
    }

    @Test
    public void monstersScaleWithLevelAndDifficulty() {
        Monster m = alone(0, 2, 5, 5);
        assertEquals(68, m.maxHp);
        // 12*106 is 1272, and integer division by 100 gives 12. Doing this twice still leaves 12.
        assertEquals(12 * 106 / 100 * 106 / 100, m.baseAttack);
        Game.difficulty = 2;
        m = alone(0, 2, 5, 5);
        // At difficulty 2 the expected HP is 68 + 13*2 = 94, and the monster starts at full HP.
        assertEquals(68 + 68 / 5 * 2, m.maxHp);
        assertEquals(m.maxHp, m.hp);
    }

    @Test
    public void damageUsesDefenseCritAndTheLevelSpread() {
        Monster m = alone(1, 1, 5, 5);
        this.player.critChance = 0;
        // With no crit, the physical base is 40 less half the defense less 2. Magic uses half the
        // magic defense instead. Both add a spread under 5.
        int physical = m.takeDamage(40, true);
        int base = 40 - m.baseDefense / 2 - 5 / 2;
        assertTrue(physical >= base && physical < base + 5);
        m.hp = m.maxHp;
        int magic = m.takeDamage(40, false);
        base = 40 - m.baseMagicDefense / 2 - 2;
        assertTrue(magic >= base && magic < base + 5);
        assertFalse(m.critical);
        this.player.critChance = 100;
        m.hp = m.maxHp;
        int crit = m.takeDamage(30, true);
        // A sure crit adds a third of the base damage, and the hit sets pose 2.
        assertTrue(crit >= 30 - m.baseDefense / 2 + (30 - m.baseDefense / 2) / 3 - 2);
        assertEquals(2, m.pose);
        m.hp = 0;
        assertEquals(0, m.takeDamage(40, true));
    }

    @Test
    public void expDependsOnTheLevelGapAndTheDoubleBonus() {
        Monster m = alone(0, 1, 5, 5);
        m.takeDamage(500, true);
        assertEquals("5 doubled at player level 10 or below", 10, this.player.exp);
        SmsOrder.option0Bought = true;
        m = alone(0, 1, 5, 5);
        // The doubled gain lifts exp past the 20 that level 1 needs, so levelUp runs and refills
        // HP.
        m.takeDamage(500, true);
        assertEquals("10 more doubled levels the player up", 2, this.player.level);
        assertEquals(this.player.maxHp, this.player.hp);
        // Direct levelUp calls leave exp unchanged, so the total after the next kill can be
        // compared with it.
        while (this.player.level < 8) {
            this.player.levelUp();
        }
        int exp = this.player.exp;
        m = alone(0, 1, 5, 5);
        m.takeDamage(900, true);
        assertEquals("no exp from a monster more than 5 levels below", exp, this.player.exp);
    }

    @Test
    public void lootDoublesWithTheDoubleBonus() {
        Monster m = alone(0, 1, 5, 5);
        // With the item table empty and a single spawn row, each loot list holds the currency drop
        // last and at most one extra drop.
        m.info.itemTable = new int[0][];
        this.engine.spawns.removeAllElements();
        this.engine.spawns.addElement(new int[] { 0, 7, 1, 50 });
        int extra = 0;
        for (int i = 0; i < 100; i++) {
            this.engine.drops.removeAllElements();
            m.dropLoot();
            Drop currency = (Drop) this.engine.drops.lastElement();
            assertTrue(currency.type == 1 && currency.kind >= 3 && currency.kind < 7);
            extra += this.engine.drops.size() - 1;
        }
        assertTrue(extra > 0 && extra < 100);
        // With both flags set, the extra drop always appears. The currency kind 3..6 doubles to an
        // even value from 6 to 12.
        SmsOrder.option0Saved = SmsOrder.option0Active = true;
        for (int i = 0; i < 50; i++) {
            this.engine.drops.removeAllElements();
            m.dropLoot();
            assertEquals(2, this.engine.drops.size());
            assertEquals(7, ((Drop) this.engine.drops.firstElement()).kind);
            int gold = ((Drop) this.engine.drops.lastElement()).kind;
            assertTrue(gold % 2 == 0 && gold >= 6 && gold < 14);
        }
    }

    @Test
    public void aMonsterWandersNearItsSpawnThenChasesAndHitsThePlayer() {
        Monster m = alone(0, 1, 15, 12);
        placePlayer(5 << 4, 3 << 4, 1);
        boolean facedRight = false;
        for (int i = 0; i < 300; i++) {
            step(1);
            // While the player is far away, the monster never strays more than 44 pixels from its
            // spawn on either axis.
            assertTrue(Math.abs(m.posX - m.spawnX) <= 44 && Math.abs(m.posY - m.spawnY) <= 44);
            facedRight |= m.direction % 4 == 3;
        }
        assertTrue("it wanders right too", facedRight);
        assertTrue(m.posX != m.spawnX || m.posY != m.spawnY);
        placePlayer(m.posX + 64, m.posY, 2);
        int gap = 64;
        // The loop stops at the first hit. The player then has lost the attack less half of 10
        // defense.
        for (int i = 0; i < 200 && this.player.hp == this.player.maxHp; i++) {
            step(1);
            gap = Math.min(gap, Math.abs(m.posX - this.player.posX));
        }
        assertTrue(gap <= 24);
        assertEquals(this.player.maxHp - (m.baseAttack - this.player.baseDefense / 2), this.player.hp);
    }

    @Test
    public void aBlockedChaseTakesTheSecondDirection() {
        Monster m = alone(0, 1, 9, 10);
        placePlayer(12 << 4, 9 << 4, 1);
        // The chase toward (12,9) goes up rather than right, so the monster rises without passing
        // its spawn column.
        step(12);
        assertTrue(m.posX <= 9 << 4);
        assertTrue(m.posY < 10 << 4);
    }

    @Test
    public void aCasterLaunchesASkillThatHurtsThePlayer() {
        alone(1, 1, 14, 12);
        // The projectile hurts by its power less half the magic defense. With the expected power
        // 22 and 10 magic defense, that is 22 - 5 = 17.
        int spellDamage = 22 - this.player.baseMagicDefense / 2;
        boolean hitBySpell = false;
        for (int i = 0; i < 600 && !hitBySpell; i++) {
            placePlayer(14 << 4, 15 << 4, 0);
            this.player.hp = this.player.maxHp;
            // A hit counts only if a projectile was already flying before the step and the HP loss
            // is exactly the spell damage.
            boolean flying = !ProjectileList.items.isEmpty() && ((Projectile) ProjectileList.items.firstElement()).flying;
            step(1);
            hitBySpell = flying && this.player.maxHp - this.player.hp == spellDamage;
        }
        assertTrue(hitBySpell);
        assertTrue(ProjectileList.items.isEmpty());
    }

    @Test
    public void knockbackPushesUnlessAWallIsThere() {
        Monster m = alone(0, 1, 9, 8);
        // The push is 4 pixels in the given direction, here left (2). It does not happen when the
        // next tile is a wall.
        m.knockback(2, 1);
        assertEquals((9 << 4) - 4, m.posX);
        m.posX = 9 << 4;
        m.knockback(3, 1);
        assertEquals("tile 10 is wall", 9 << 4, m.posX);
    }

    @Test
    public void statusEffectsHurtEvery25UpdatesAndRunOut() {
        Monster m = alone(0, 3, 20, 20);
        placePlayer(3 << 4, 3 << 4, 1);
        this.player.bonuses[0] = new int[] { 100, 10, 60 };
        // Percent 100 always picks effect 0. Its 60-update duration allows two or three hits, each
        // between 5 and 14, after which attackType returns to -1.
        m.chooseAttack();
        assertEquals(0, m.attackType);
        int hp = m.hp;
        step(60);
        assertEquals(-1, m.attackType);
        assertTrue(m.recentHits[0] >= 5 && m.recentHits[0] < 15 && m.recentHits[1] >= 5);
        assertEquals(hp - m.recentHits[0] - m.recentHits[1] - Math.max(0, m.recentHits[2]), m.hp);
        this.player.bonuses[0] = new int[3];
        // Slot 4 heals instead: 50 HP plus the 30 power gives 80.
        this.player.bonuses[4] = new int[] { 100, 30, 1 };
        this.player.hp = 50;
        m.chooseAttack();
        assertEquals(80, this.player.hp);
    }

    @Test
    public void aKilledMonsterComesBackAtItsSpawn750UpdatesLater() {
        Monster m = alone(0, 1, 20, 20);
        m.posX += 16;
        placePlayer(3 << 4, 3 << 4, 3);
        m.takeDamage(900, true);
        step(10);
        assertFalse(m.active);
        // Ten updates finish the death animation. After 750 more, the monster is back at full HP
        // on its spawn, even though it was moved off it.
        step(750);
        assertTrue(m.active);
        assertEquals(m.maxHp, m.hp);
        assertEquals(m.spawnX, m.posX);
    }

    @Test
    public void theUltimateHalvesOrKillsMonstersByKind() {
        Monster melee = alone(0, 1, 20, 20);
        Monster caster = new Monster(this.engine, 1, 2, 20 << 4, 16 << 4, 1);
        this.engine.monsters = new Monster[] { melee, caster };
        // Key 52 then key 51 triggers the ultimate, which spends all MP and sets skillTimer to
        // 100.
        press(52);
        press(51);
        assertEquals(100, Player.skillTimer);
        assertEquals(0, this.player.mp);
        assertEquals(melee.maxHp / 2, melee.hp);
        assertEquals(0, caster.hp);
    }

    @Test
    public void gameDataReadsTheOptionalFields() {
        AiEntry melee = GameData.aiEntries[0];
        assertTrue(melee.canAttack && !melee.canCast && !melee.flying && !melee.rooted);
        assertEquals(12, melee.attackRange);
        assertTrue(GameData.aiEntries[1].canCast);
        PropertyEntry first = GameData.propertyEntries[0];
        // Fields missing from a data block stay null or false.
        assertNull(first.skillTable);
        assertEquals(4, first.aiAttacks.length);
        assertFalse(first.relive);
        assertEquals(2, first.itemTable.length);
        PropertyEntry second = GameData.propertyEntries[1];
        assertTrue(second.relive);
        assertNull(second.aiAttacks);
        assertEquals(30, second.skillTable[1][1]);
        assertEquals(2, second.kind);
        assertEquals(1, second.aiIndex);
    }

    @Test
    public void deathOffersTheFreeReviveAndBackEndsTheGameUnsaved() throws Exception {
        this.engine.monsters = new Monster[0];
        this.player.hp = 0;
        step(1);
        // Zero HP opens offer 8. Fire accepts it, refilling HP and clearing the offer.
        assertEquals(8, SmsOrder.selectedOption);
        press(FIRE);
        assertEquals(this.player.maxHp, this.player.hp);
        assertEquals(-1, SmsOrder.selectedOption);
        press(FIRE);
        int slot = this.engine.slot;
        this.player.hp = 0;
        step(1);
        // Dying again and pressing back returns to the menu, leaves the save slot empty and keeps
        // HP at zero.
        press(BACK);
        assertSame(MenuScreen.getInstance(canvas), get(canvas, "screen"));
        assertNull(Engine.readSlot(slot));
        assertEquals(0, this.player.hp);
    }
}
