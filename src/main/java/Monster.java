/**
 * Drives one enemy: it builds its stats from a property entry scaled by level and difficulty, runs
 * its per-update behaviour, takes damage, grants experience and creates loot drops. update works
 * as a state machine. State 0 wanders near the spawn point until the player is in sight. State 1
 * cycles through approach, melee and skill casting via attackPhase. State 3, entered from
 * knockback, waits out the cooldown. takeDamage sets hp to 0 on death, which sends update into its
 * dead branch, where a timer revives the monster at its spawn point. chooseAttack reads the
 * player's bonus table to pick an effect on this monster, or a heal for the player, that update
 * then applies.
 */
public final class Monster extends MovingActor {

    public AiEntry type;
    public PropertyEntry info;
    public int typeId, level;
    /**
     * takeDamage sets this to 2 on a critical hit, otherwise to 1 or 0 depending on whether the
     * player is armed, and back to -1 on death.
     */
    public int pose = -1;
    /**
     * state is 0 (wander), 1 (engage) or 3 (knocked back). attackPhase is -1 (approach), 0 (melee)
     * or 1 (skill). cooldown counts down updates in which the monster pauses.
     */
    private int state, attackPhase, cooldown;
    private Skill skill;
    private Projectile projectile;
    private int skillIndex;
    /**
     * Raised by 10 for each skill cast, and by 20 more when the cast came from the melee upgrade
     * roll. It is subtracted from aggression in that roll, so repeated skills grow less likely;
     * choosing plain melee resets it.
     */
    private int comboCount;
    int targetIndex;
    /**
     * Last wander direction. It is also the direction checked with canMove before a respawn.
     */
    private int moveDir;
    public int critChance;
    boolean critical;
    int pathCounter;
    /**
     * respawnTimer is the number of updates to wait while dead; it is 750 at creation and after
     * each respawn.
     */
    private int respawnTimer, moveDist;
    private boolean attacking;

    public Monster(Engine engine, int typeId, int id, int x, int y, int level) {
        super(engine, GameData.propertyEntries[typeId].kind, id, x, y, 0, -1);
        this.state = 0;
        this.attackPhase = -1;
        this.critChance = 0;
        this.cooldown = 4;
        this.typeId = typeId;
        this.skill = null;
        this.projectile = null;
        this.attacking = false;
        this.comboCount = 0;
        this.skillIndex = -1;
        this.moveDir = 0;
        this.critical = false;
        this.pathCounter = 0;
        this.respawnTimer = 750;
        this.targetIndex = -1;
        this.level = level;
        // Loads the shared AI and property tables on first use; the stats below read both.
        if (GameData.aiEntries == null) {
            GameData.loadAiEntries();
        }
        if (GameData.propertyEntries == null) {
            GameData.loadProperties();
        }
        this.info = GameData.propertyEntries[this.typeId];
        this.maxHp = this.info.baseHp;
        this.maxMp = this.info.baseMp;
        this.baseAttack = this.info.baseAttack;
        this.baseDefense = this.info.baseDefense;
        this.baseMagic = this.info.baseMagic;
        this.baseMagicDefense = this.info.baseMagicDefense;
        // 按等级逐级提升属性
        for (int i = 0; i < this.level; i++) {
            // Growth compounds with integer truncation at each level. For example, baseHp 100 at
            // level 2 goes 100*107/100 = 107, then 107*107/100 = 114.
            this.maxHp = this.maxHp * 107 / 100;
            this.maxMp = this.maxMp * 107 / 100;
            this.baseAttack = this.baseAttack * 106 / 100;
            this.baseDefense = this.baseDefense * 105 / 100;
            this.baseMagic = this.baseMagic * 106 / 100;
            this.baseMagicDefense = this.baseMagicDefense * 105 / 100;
        }
        // Difficulty 1 is the baseline. Other values add a fifth of each stat per step, so
        // difficulty 2 turns 114 hp into 114 + 22*2 = 158, and difficulty 0 adds nothing.
        if (Game.difficulty != 1) {
            this.maxHp += this.maxHp / 5 * Game.difficulty;
            this.maxMp += this.maxMp / 5 * Game.difficulty;
            this.baseAttack += this.baseAttack / 5 * Game.difficulty;
            this.baseDefense += this.baseDefense / 5 * Game.difficulty;
            this.baseMagic += this.baseMagic / 5 * Game.difficulty;
            this.baseMagicDefense += this.baseMagicDefense / 5 * Game.difficulty;
        }
        // hp and mp start full only after all scaling is done.
        this.hp = this.maxHp;
        this.mp = this.maxMp;
        this.type = GameData.aiEntries[this.info.aiIndex];
        this.flying = this.type.flying;
    }

    public final void chooseAttack() {
        // Four fixed orderings of the bonus indices 0 to 5. One is picked at random, so the index
        // rolled first, which wins if it hits, varies between calls.
        int[][] attackTables = new int[4][];
        int[] table0 = new int[6];
        table0[0] = 5;
        table0[1] = 4;
        table0[2] = 3;
        table0[4] = 1;
        table0[5] = 2;
        attackTables[0] = table0;
        int[] table1 = new int[6];
        table1[1] = 1;
        table1[2] = 2;
        table1[3] = 3;
        table1[4] = 4;
        table1[5] = 5;
        attackTables[1] = table1;
        int[] table2 = new int[6];
        table2[0] = 3;
        table2[1] = 2;
        table2[3] = 1;
        table2[4] = 5;
        table2[5] = 4;
        attackTables[2] = table2;
        int[] table3 = new int[6];
        table3[0] = 2;
        table3[1] = 1;
        table3[2] = 4;
        table3[3] = 5;
        table3[4] = 3;
        attackTables[3] = table3;
        int[] chosen = attackTables[ArrayParser.randomInt(4)];
        int prevAttack = this.attackType;
        this.attackType = -1;
        for (int i = 0; i < 6; i++) {
            // Each index gets its own roll against the chance in bonuses[i][0]. The first hit
            // takes power and interval from columns 1 and 2 and stops the loop.
            if (ArrayParser.randomInt(100) < this.engine.player.bonuses[chosen[i]][0]) {
                this.attackType = chosen[i];
                this.attackPower = this.engine.player.bonuses[chosen[i]][1];
                this.attackInterval = this.engine.player.bonuses[chosen[i]][2];
                break;
            }
        }
        // Types 4 and 5 restore the player's hp or mp by attackPower, capped at the maximum; for
        // example, hp 90 of 100 with power 30 ends at 100.
        if (this.attackType == 4) {
            // HP
            this.engine.player.hp += this.attackPower;
            if (this.engine.player.hp > this.engine.player.maxHp) {
                this.engine.player.hp = this.engine.player.maxHp;
            }
        } else if (this.attackType == 5) {
            // MP
            this.engine.player.mp += this.attackPower;
            if (this.engine.player.mp > this.engine.player.maxMp) {
                this.engine.player.mp = this.engine.player.maxMp;
            }
        }
        // If no roll hits, the previous attack type stays in effect.
        if (this.attackType == -1) {
            this.attackType = prevAttack;
        }
    }

    public final void dropLoot() {
        // Item rows are read as kind, value and rate, and the rate doubles while option0Saved is
        // set. A drop also needs a separate randomInt(10) roll of 6, 7 or 8. The first row that
        // passes wins, so at most one item drops here.
        for (int i = 0; i < this.info.itemTable.length; i++) {
            int dropRate = SmsOrder.option0Saved ? this.info.itemTable[i][2] << 1 : this.info.itemTable[i][2];
            int randVal = ArrayParser.randomInt(10);
            if (dropRate > ArrayParser.randomInt(100) && randVal > 5 && randVal < 9) {
                // Drops are placed on the 16-px grid, so posX 37 becomes 32.
                Drop materialDropItem = new Drop(0, this.posX / 16 << 4, this.posY / 16 << 4);
                materialDropItem.kind = this.info.itemTable[i][0];
                materialDropItem.value = this.info.itemTable[i][1];
                this.engine.addDrop(materialDropItem);
                break;
            }
        }
        // Engine spawn entries are matched on this monster's typeId and read as kind, value and
        // rate at indexes 1 to 3. They give at most one more drop.
        int size = this.engine.spawns.size();
        for (int i = 0; i < size; i++) {
            int[] spawn = (int[]) this.engine.spawns.elementAt(i);
            if (spawn[0] == this.typeId
                    && (SmsOrder.option0Saved ? spawn[3] << 1 : spawn[3]) > ArrayParser.randomInt(100)) {
                Drop spawnDrop = new Drop(0, this.posX / 16 << 4, this.posY / 16 << 4);
                spawnDrop.kind = spawn[1];
                spawnDrop.value = spawn[2];
                this.engine.addDrop(spawnDrop);
                break;
            }
        }
        // Every monster except aiType 99 drops currency worth level*3 plus randomInt(level*4). The
        // amount doubles while option0Active is set, then rises by bonuses[6][1] percent. For
        // example, level 5 with a roll of 5 and a bonus of 50 gives (15+5)*150/100 = 30.
        if (this.type.aiType != 99) {
            Drop currencyDrop = new Drop(1, this.posX / 16 << 4, this.posY / 16 << 4);
            currencyDrop.kind = this.level * 3 + ArrayParser.randomInt(this.level << 2);
            if (SmsOrder.option0Active) {
                currencyDrop.kind <<= 1;
            }
            if (this.engine.player.bonuses[6][1] > 0) {
                currencyDrop.kind = currencyDrop.kind * (100 + this.engine.player.bonuses[6][1]) / 100;
            }
            this.engine.addDrop(currencyDrop);
        }
    }

    public final int takeDamage(int attackPower, boolean physical) {
        // A dead monster ignores hits and reports 0 damage.
        if (this.hp == 0) {
            return 0;
        }
        int levelDiff = 0;
        // The counter ends at max(0, monster level - player level).
        if (this.level - this.engine.player.level > 0) {
            for (int i = 0; i < this.level - this.engine.player.level; i++) {
                levelDiff++;
            }
        }
        int finalDamage;
        if (physical) {
            // Power rises by the combat bonus percent, then drops by half of defense plus the
            // level gap. For example, power 40 with bonus 25 against defense 10 and a gap of 2
            // gives 50 - 6 = 44.
            int bonusPower = attackPower * (100 + this.engine.combat.attackBonus) / 100;
            finalDamage = bonusPower - (this.baseDefense + levelDiff) / 2;
        } else {
            int bonusPower = attackPower * (100 + this.engine.combat.magicBonus) / 100;
            finalDamage = bonusPower - (this.baseMagicDefense + levelDiff) / 2;
        }
        // A critical roll adds a third, so 44 becomes 58, and sets critical, which also forces
        // pose 2.
        if (ArrayParser.randomInt(100) < this.engine.player.critChance) {
            finalDamage += finalDamage / 3;
            this.critical = true;
        } else {
            this.critical = false;
        }
        this.pose = this.engine.player.armed ? 1 : 0;
        if (this.critical) {
            this.pose = 2;
        }
        this.critChance = 0;
        // Subtracting playerLevel*5/2 and then adding randomInt(playerLevel*5) spreads damage
        // around its value. At player level 4 the shift is -10 plus randomInt(20).
        finalDamage = finalDamage - this.engine.player.level * 5 / 2;
        finalDamage += ArrayParser.randomInt(this.engine.player.level * 5);
        // Non-positive damage leaves hp untouched, although critical and pose have already been
        // updated.
        if (finalDamage <= 0) {
            return 0;
        }
        this.hp -= finalDamage;
        if (this.hp <= 0) {
            // Monsters with aiType below 10 start action 4, aimed along the player's direction.
            // update lets that action finish before the respawn countdown begins.
            if (this.type.aiType < 10) {
                this.setAction(this.engine.player.direction % 4, 4, 1);
                this.alive = true;
            }
            this.hp = 0;
            this.pose = -1;
            this.state = 0;
            Player player = this.engine.player;
            // 按等级差计算经验值
            int diff = this.level - this.engine.player.level;
            // Base experience is 5 + 2*(level-1), so a level 6 monster gives 15.
            int exp = 5 + (this.level - 1 << 1);
            // Because diff/5 and diff/10 truncate, the multiplier is 1 for gaps from -5 to 9 and 2
            // once the monster is 10 or more levels above. Below -5, nothing is earned.
            if (diff < -5) {
                exp = 0;
            } else {
                if (diff > -5 && diff <= 0) {
                    exp *= 1 + diff / 5;
                } else if (diff > 0) {
                    if (diff > 10) {
                        diff = 10;
                    }
                    exp *= 1 + diff / 10;
                }
                // Players at level 10 or below, option0Bought and the bonuses[7][1] percent each
                // raise the result. For example, a level 15 monster against a level 3 player gives
                // 33*2 = 66, which doubles to 132.
                if (this.engine.player.level <= 10) {
                    exp <<= 1;
                }
                if (SmsOrder.option0Bought) {
                    exp <<= 1;
                }
                if (this.engine.player.bonuses[7][1] != 0) {
                    exp = exp * (100 + this.engine.player.bonuses[7][1]) / 100;
                }
            }
            player.gainExp(exp);
        }
        // The returned damage is the full amount dealt, not capped at the hp that was left.
        return finalDamage;
    }

    public final void update() {
        // While Player.skillTimer is above 60, kinds 1 and 16 halve only on a call that finds
        // player.shielded false, and that call sets the flag. Kind 17 halves on every call, and
        // all other kinds drop to 0 hp.
        if (Player.skillTimer > 60) {
            if (this.info.kind == 1 || this.info.kind == 16) {
                if (!this.engine.player.shielded) {
                    this.hp /= 2;
                }
                this.engine.player.shielded = true;
            } else if (this.info.kind == 17) {
                this.hp /= 2;
            } else {
                this.hp = 0;
            }
        }
        // During action 4 the monster only animates. It goes past this block only when it is dead
        // and isAnimState(1) holds.
        if (this.isAction(4)) {
            if (this.moveMode == 1) {
                int dir = this.direction % 4;
                if (this.type.aiType >= 0) {
                    // A single 4-pixel slide when canMove returns 0.
                    if (this.engine.canMove(this, dir) == 0) {
                        switch (dir) {
                            case 0:
                                this.posY -= 4;
                                break;
                            case 1:
                                this.posY += 4;
                                break;
                            case 2:
                                this.posX -= 4;
                                break;
                            case 3:
                                this.posX += 4;
                                break;
                        }
                    }
                }
            }
            this.animate();
            if (this.hp != 0 || !this.isAnimState(1)) {
                return;
            }
        }
        // A dead monster waits out respawnTimer. It then revives at its spawn point on a frame
        // divisible by 4, once canMove toward moveDir returns 0 at its current position.
        if (this.hp <= 0) {
            // 倒计时结束后在出生点复活
            if (this.respawnTimer > 0) {
                this.respawnTimer--;
                return;
            }
            if (this.respawnTimer == 0 && Engine.instance.frame % 4 == 0 && this.engine.canMove(this, this.moveDir) == 0) {
                this.hp = this.maxHp;
                this.respawnTimer = 750;
                this.targetIndex = 0;
                this.alive = false;
                this.active = true;
                this.posX = this.spawnX;
                this.posY = this.spawnY;
            }
            return;
        }
        // Monsters with aiType 99 only animate; they never wander or attack.
        if (this.type.aiType == 99) {
            this.animate();
            return;
        }
        // moveDist is reset on every call, so the type 3 slow halves it only for the current call.
        this.moveDist = this.info.moveSpeed;
        // Types 0 and 1 deal power/2 plus randomInt(power) on calls where attackInterval is a
        // multiple of 25, and only when hp stays above 0, so they never kill. Type 2 holds action
        // 0 and skips all AI.
        if (this.attackType != -1) {
            switch (this.attackType) {
                case 0:
                case 1:
                    if (this.attackInterval % 25 == 0) {
                        int randDamage = this.attackPower / 2 + ArrayParser.randomInt(this.attackPower);
                        if (this.hp > randDamage) {
                            this.hp -= randDamage;
                            this.recordHit(randDamage);
                        }
                    }
                    break;
                case 2:
                    if (!this.isAction(0)) {
                        this.setAction(this.direction % 4, 0, -1);
                    }
                    return;
                case 3:
                    this.moveDist /= 2;
                    break;
            }
        }
        // Monsters farther from the player than the screen height skip both AI and animation.
        if (!this.isInRange(Engine.instance.height)) {
            return;
        }
        if (this.state == 0) {
            if (!this.type.rooted && !this.type.flying) {
                // 随机游走
                if (Engine.ticks % 5 == 0
                        && ArrayParser.randomInt(100) - this.type.aggression <= 30) {
                    // On every fifth tick, a new direction is picked when randomInt(100) minus
                    // aggression is 30 or less, so higher aggression turns more often.
                    this.moveDir = ArrayParser.randomInt(4);
                    this.setAction(this.moveDir, 1, -1);
                }
                // 超出出生点附近的范围时停下
                if (this.posY > this.spawnY + this.type.sightRange / 2
                        && this.moveDir == 1
                        || this.posY < this.spawnY - this.type.sightRange / 2
                        && this.moveDir == 0
                        || this.posX > this.spawnX + this.type.sightRange / 2
                        && this.moveDir == 3
                        || this.posX < this.spawnX - this.type.sightRange / 2
                        && this.moveDir == 2) {
                    // The leash is half of sightRange around the spawn point, and it blocks only
                    // steps that lead further out.
                    this.stopMoving();
                }
                if (!this.stepBy(this.moveDist, true)) {
                    this.stopMoving();
                }
            } else {
                this.stopMoving();
            }
            // Seeing a living player within sightRange switches the monster to engage.
            if (this.isInRange(this.type.sightRange) && this.type.canAttack && this.engine.player.hp > 0) {
                this.state = 1;
            }
            this.animate();
            return;
        }
        if (this.state == 1) {
            // Non-casters always use the melee phase.
            if (!this.type.canCast) {
                this.attackPhase = 0;
            } else {
                boolean approachOnly = false;
                // If the target moves out of attackRange during melee, the monster goes back to
                // approach.
                if (!this.isInRange(this.type.attackRange) && this.attackPhase == 0) {
                    this.attackPhase = -1;
                }
                // Once an approach has arrived (attacking is true), in-range monsters other than
                // aiType 11 and 5 choose melee. Melee is upgraded to a skill with a chance of
                // aggression minus comboCount. All other cases go straight to a skill with
                // approachOnly set, and a coin flip can cancel that back to a new approach.
                if (this.attackPhase == -1 && this.attacking) {
                    if (this.isInRange(this.type.attackRange) && this.type.aiType != 11 && this.type.aiType != 5) {
                        this.alive = false;
                        this.attackPhase = 0;
                        if (ArrayParser.randomInt(100) < this.type.aggression - this.comboCount) {
                            this.attackPhase = 1;
                            approachOnly = false;
                            this.comboCount += 20;
                        }
                        if (this.attackPhase == 0) {
                            this.comboCount = 0;
                        }
                    } else {
                        this.attackPhase = 1;
                        approachOnly = true;
                    }
                    if (this.attackPhase == 1) {
                        if (approachOnly && ArrayParser.randomInt(2) == 0) {
                            this.attackPhase = -1;
                            this.attacking = false;
                        } else {
                            this.comboCount += 10;
                            int length = this.info.skillTable.length;
                            // Above half hp, the last skill entry is left out unless it is the
                            // only one. With three entries at full hp, the index is randomInt(50)
                            // % 2.
                            if (this.hp << 1 > this.maxHp && length > 1) {
                                length--;
                            }
                            this.skillIndex = ArrayParser.randomInt(50) % length;
                            int[] skillEntry = this.info.skillTable[this.skillIndex];
                            this.skill = SkillTable.find(skillEntry[0]);
                            // The projectile is built and registered now, but launched only when
                            // phase 1 starts its cast action.
                            this.projectile = new Projectile(this.engine, this.skill.kind, this.skill.effect, -1);
                            this.projectile.power = skillEntry[1];
                            ProjectileList.add(this.projectile);
                        }
                    }
                }
            }
            // A 4-update pause can start, but only when cooldown is spent and isAnimState(0)
            // holds.
            if (this.cooldown <= 0 && ArrayParser.randomInt(100) - this.type.aggression > 60) {
                if (this.isAnimState(0)) {
                    this.cooldown = 4;
                }
            }
            if (this.cooldown > 0) {
                this.cooldown--;
                this.stopMoving();
            } else {
                switch (this.attackPhase) {
                    case -1:
                        // Ground melee monsters close to within 8 px, aiType 14 closes to
                        // attackRange, and all others aim for 20 px of a point 40 px above the
                        // player. Reaching the target sets attacking for the next call.
                        if (!this.type.flying && !this.type.canCast) {
                            if (this.tryAdvance(8, 0, 0)) {
                                this.attacking = true;
                            }
                            break;
                        } else if (this.type.aiType == 14) {
                            if (this.tryAdvance(this.type.attackRange, 0, 0)) {
                                this.attacking = true;
                            }
                            break;
                        } else {
                            if (this.tryAdvance(20, 0, -40)) {
                                this.attacking = true;
                            }
                            break;
                        }
                    case 0:
                        // Melee triggers within twice attackRange and only from isAnimState(0). A
                        // dead player sends non-rooted monsters back to wandering.
                        if (this.tryAdvance(this.type.attackRange << 1, 0, 0)) {
                            if (this.isAnimState(0)) {
                                if (this.engine.player.hp <= 0 && !this.type.rooted) {
                                    this.state = 0;
                                    break;
                                } else {
                                    int dir = this.directionTo(this.engine.player.posX, this.engine.player.posY, true);
                                    this.setAction(dir, 2, 1);
                                    break;
                                }
                            }
                        }
                        // When the one-shot action 2 finishes, the monster returns to approach.
                        if (this.isAnimState(1) && this.isAction(2)) {
                            this.attackPhase = -1;
                        }
                        break;
                    case 1:
                        // A cast starts only from isAnimState(0), outside actions 3 and 4, and
                        // when busy is false. A finished cast action returns the monster to
                        // approach with a 25-update cooldown.
                        if (!this.isAnimState(0) || this.isAction(3) || this.isAction(4) || this.busy) {
                            if (this.isAnimState(1) && (this.isAction(3) || this.isAction(4))) {
                                this.attackPhase = -1;
                                this.cooldown = 25;
                                this.busy = false;
                                break;
                            }
                            if (!this.isAction(3) && !this.isAction(4) && this.type.aiType != 13) {
                                if (this.busy) {
                                    this.setAction(this.directionTo(this.engine.player.posX, this.engine.player.posY, true), 4, 1);
                                    this.cooldown = 25;
                                    this.busy = false;
                                }
                                if (this.cooldown == 0) {
                                    this.state = 1;
                                }
                            }
                            break;
                        } else {
                            // Skill 0 uses action 3 and other skills use action 4. busy marks the
                            // cast as launched.
                            if (this.skillIndex == 0) {
                                this.setAction(this.directionTo(this.engine.player.posX, this.engine.player.posY, true), 3, 1);
                            } else {
                                this.setAction(this.directionTo(this.engine.player.posX, this.engine.player.posY, true), 4, 1);
                            }
                            this.engine.combat.launch(this.projectile, this);
                            this.busy = true;
                            break;
                        }
                }
            }
            this.animate();
            return;
        }
        // The hold lasts whatever cooldown was left at knockback, so a cooldown already at 0 ends
        // it on the next call. Re-engaging sets cooldown to 4, and the decrement below immediately
        // makes it 3.
        if (this.state == 3) {
            if (this.cooldown == 0) {
                this.state = 1;
                this.cooldown = 4;
            }
            this.cooldown--;
        }
    }

    public final void knockback(int dir, int distance) {
        // Monsters with aiType below 0 ignore knockback. Others are shoved 4 px when canMove
        // returns 0, then stopped and put in state 3.
        if (this.type.aiType < 0) {
            return;
        }
        if (this.engine.canMove(this, dir) == 0) {
            switch (dir) {
                case 0:
                    this.posY -= 4;
                    break;
                case 1:
                    this.posY += 4;
                    break;
                case 2:
                    this.posX -= 4;
                    break;
                case 3:
                    this.posX += 4;
            }
        }
        this.stopMoving();
        this.state = 3;
    }

    // 已在范围内时返回 true，否则向玩家靠近
    private boolean tryAdvance(int range, int playerXOffset, int playerYOffset) {
        if (ArrayParser.withinRange(this.posX, this.posY, this.engine.player.posX, this.engine.player.posY + playerYOffset, range)) {
            return true;
        }
        // Rooted monsters never move and report false until the player comes within range.
        if (!this.type.rooted) {
            // Facing is chosen with directionTo set to true. For ground units, it falls back to
            // the false variant when the true direction is blocked.
            if (this.isAnimState(0)) {
                this.setAction(this.directionTo(this.engine.player.posX, this.engine.player.posY + playerYOffset, true), 1, -1);
                if (this.engine.canMove(this, this.direction % 4) != 0 && !this.type.flying) {
                    this.setAction(this.directionTo(this.engine.player.posX, this.engine.player.posY + playerYOffset, false), 1, -1);
                }
            }
            // When within 4 px on either axis, facing the false variant, and the true variant is
            // open, the monster turns to the true variant.
            if (Math.abs(this.posX - this.engine.player.posX) <= 4 || Math.abs(this.posY - this.engine.player.posY - playerYOffset) <= 4) {
                if (this.direction % 4 == this.directionTo(this.engine.player.posX, this.engine.player.posY + playerYOffset, false)
                        && this.engine.canMove(this, this.directionTo(this.engine.player.posX, this.engine.player.posY + playerYOffset, true)) == 0) {
                    this.setAction(this.directionTo(
                            this.engine.player.posX, this.engine.player.posY + playerYOffset, true), 1, -1);
                }
            }
            // It steps but still returns false, so arrival is reported only on a later call;
            // ground units stop at blocked tiles.
            this.stepBy(this.moveDist, !this.type.flying);
            return false;
        }
        return false;
    }

    private boolean isInRange(int r) {
        // Checks distance to the player's actual position, without the vertical offset that
        // tryAdvance can use.
        return ArrayParser.withinRange(this.posX, this.posY, this.engine.player.posX, this.engine.player.posY, r);
    }
}
