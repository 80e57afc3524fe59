public class CombatFormulas {

    // Rows are looked up per stat (0 attack and defense, 2 magic attack,
    // 3 critical, 4 magic defense), columns by element.
    static final byte[][] classBonusTable = {
        {0, 1, 0, 0, 0, 0},
        {0, 0, 1, 0, 0, 0},
        {0, 0, 0, 1, 0, 0},
        {0, 0, 0, 0, 1, 0},
        {0, 0, 0, 0, 0, 1}
    };

    // --- matchupTable ---
    // 6x6 element effectiveness matrix (10 = neutral = 100%).
    // Indexed by [defenderElement][attackerElement].
    // Values: 6=weak(60%), 10=neutral(100%), 15=strong(150%).
    static final byte[][] matchupTable = {
        {10, 10, 10, 10, 10, 10},  // [0]
        {10, 10,  6, 10, 15, 10},  // [1]
        {10, 15, 10, 10, 10,  6},  // [2]
        {10, 10, 10, 10,  6, 15},  // [3]
        {10,  6, 10, 15, 10, 10},  // [4]
        {10, 10, 15,  6, 10, 10}   // [5]
    };

    // --- rollHit ---
    // Rolls a hit check for the attacker.
    // Returns true when a random 0-99 roll is within the attacker's hit chance.
    public static boolean rollHit(Combatant c) {
        return GameCanvas.random(0, 99) <= c.hitChance;
    }

    // --- rollEvade ---
    // Rolls an evasion check for the defender.
    // Higher defender agility reduces effective hit chance.
    public static boolean rollEvade(Combatant attacker, Combatant target) {
        // The threshold is 35 plus the attacker's share of combined agility scaled to 120, so
        // equal agility gives 95 and a 5% evade chance. Two zero agilities divide by zero.
        int threshold = (attacker.agility * 120 / (attacker.agility + target.agility)) + 35;
        return GameCanvas.random(0, 99) > threshold;
    }

    // --- calcPhysicalAttack ---
    // Scales raw attack by the class bonus table and the aggregate attack modifier.
    public static int calcPhysicalAttack(Combatant c) {
        int classBonus = classBonusTable[0][c.element] * c.skillLevel;
        // The class bonus is 0 or 1 times skillLevel added to a base of 10, then attackBonus is
        // applied as a percentage; attack 50, bonus 1 at skill 2, attackBonus 20 gives 50 x 12 x
        // 120 / 1000 = 72.
        return c.attack * (10 + classBonus) * (100 + c.attackBonus) / 1000;
    }

    // --- calcMagicAttack ---
    // Same as calcPhysicalAttack but uses the magic-attack row (index 2).
    public static int calcMagicAttack(Combatant c) {
        int classBonus = classBonusTable[2][c.element] * c.skillLevel;
        return c.magicAttack * (10 + classBonus) * (100 + c.attackBonus) / 1000;
    }

    // --- calcPhysicalDefense ---
    // Scales raw defense by the class bonus table (row 0).
    public static int calcPhysicalDefense(Combatant c) {
        int classBonus = classBonusTable[0][c.element] * c.skillLevel;
        return c.defense * (10 + classBonus) * (100 + c.defenseBonus) / 1000;
    }

    // --- calcMagicDefense ---
    // Same as calcPhysicalDefense but uses the magic-defense row (index 4).
    public static int calcMagicDefense(Combatant c) {
        int classBonus = classBonusTable[4][c.element] * c.skillLevel;
        return c.magicDefense * (10 + classBonus) * (100 + c.defenseBonus) / 1000;
    }

    // --- calcPhysicalDamage ---
    // Computes final physical damage applied to a target.
    // Uses element matchup, a critical bonus (row 3 of the class bonus table),
    // and a small random variance roll (90-110%).
    public static int calcPhysicalDamage(Combatant attacker, Combatant target, boolean critical) {
        int base = calcPhysicalAttack(attacker) - calcPhysicalDefense(target);
        int elementMod = matchupTable[target.element][attacker.element];
        // A normal hit uses 20; a critical uses at least 30, so crits deal at least 1.5x.
        int critMod = critical ? 3 * (10 + classBonusTable[3][attacker.element] * attacker.skillLevel) : 20;
        int guardMod = target.guarded ? 1 : 2;
        int variance = 90 + GameCanvas.random(0, 20);  // 90-110% variance
        // The divisor 40000 cancels neutral element 10, normal crit 20, unguarded 2 and 100%
        // variance, giving base x 1; guarding halves it. The result is never below 1, even when
        // defense exceeds attack.
        return Math.max(1, base * elementMod * critMod * guardMod * variance / 40000);
    }

    // --- calcMagicDamageWithBonus ---
    // Same as calcPhysicalDamage but uses magicAttack and magicDefense,
    // with an additive ability bonus passed in as a parameter.
    public static int calcMagicDamageWithBonus(Combatant attacker, Combatant target, int abilityBonus, boolean critical) {
        int base = abilityBonus + calcMagicAttack(attacker) - calcMagicDefense(target);
        int elementMod = matchupTable[target.element][attacker.element];
        int critMod = critical ? 3 * (10 + classBonusTable[3][attacker.element] * attacker.skillLevel) : 20;
        int guardMod = target.guarded ? 1 : 2;
        int variance = 90 + GameCanvas.random(0, 20);
        return Math.max(1, base * elementMod * critMod * guardMod * variance / 40000);
    }

    // --- calcPhysicalDamageWithBonus ---
    // Same as calcMagicDamageWithBonus with physical stats and an ability bonus.
    public static int calcPhysicalDamageWithBonus(Combatant attacker, Combatant target, int abilityBonus, boolean critical) {
        int base = abilityBonus + calcPhysicalAttack(attacker) - calcPhysicalDefense(target);
        int elementMod = matchupTable[target.element][attacker.element];
        int critMod = critical ? 3 * (10 + classBonusTable[3][attacker.element] * attacker.skillLevel) : 20;
        int guardMod = target.guarded ? 1 : 2;
        int variance = 90 + GameCanvas.random(0, 20);
        return Math.max(1, base * elementMod * critMod * guardMod * variance / 40000);
    }

    // --- calcHealAmount ---
    // Adds the caster's scaled magic attack, with a random 90-110% variance,
    // to the base power.
    public static int calcHealAmount(Combatant c, int basePower) {
        // Heals scale calcMagicAttack by ten times the variance percentage, so magic attack 8 adds
        // 72 to 88.
        return basePower + 10 * calcMagicAttack(c) * (90 + GameCanvas.random(0, 20)) / 100;
    }

    // --- calcGroupPower ---
    // Sums the power of every enemy after scaling each by the level
    // difference relative to the leader.  The result is clamped between 1/10
    // and 1.5x of the enemy's base power.
    public static int calcGroupPower(Combatant[] enemies, Combatant leader) {
        int totalExp = 0;
        int i = 0;
        while (i < enemies.length) {
            // Each level of difference changes power by 15%, then it is clamped to 10%-150% of the
            // enemy's power; the total is never below 1.
            int scaled = ((Monster) enemies[i]).power * (100 + 15 * (enemies[i].level - leader.level)) / 100;
            totalExp += Math.max(((Monster) enemies[i]).power / 10,
                    Math.min(((Monster) enemies[i]).power * 150 / 100, scaled));
            i++;
        }
        return Math.max(totalExp, 1);
    }

    // --- applyLevelUp ---
    // Spends the accumulated experience on level-ups and returns how many
    // levels were gained; the overflow is carried into the next level.
    // The level field itself is not changed here.
    public static int applyLevelUp(Combatant c) {
        int levelsGained = 0;
        int level = c.level;
        int expNeeded;
        while (true) {
            // The loop recomputes expNext for each level crossed, subtracting it from exp until
            // the remainder is below the next requirement; expNext is left at that requirement.
            if (level == 1) {
                expNeeded = 50;
                c.expNext = expNeeded;
            } else {
                expNeeded = (c.side == 0) ? 100 : 110;
                c.expNext = expNeeded + 20 * level;
            }
            if (c.exp < c.expNext) break;
            levelsGained++;
            level++;
            c.exp -= c.expNext;
        }
        return levelsGained;
    }

    // --- rollAdvantage ---
    // Rolls whether the first group gets the advantage.
    // A higher top level of the living members of the first group over the
    // second raises the roll threshold.
    public static boolean rollAdvantage(Combatant[] party, Combatant[] enemies) {
        int roll = GameCanvas.random(1, 100);
        int maxPartyLevel = 0;
        int maxEnemyLevel = 0;
        int i = 0;
        while (i < party.length) {
            if (party[i].alive) maxPartyLevel = Math.max(maxPartyLevel, party[i].level);
            i++;
        }
        i = 0;
        while (i < enemies.length) {
            if (enemies[i].alive) maxEnemyLevel = Math.max(maxEnemyLevel, enemies[i].level);
            i++;
        }
        // The chance is 20% plus 2% per level the party's top living level is ahead; a gap of -10
        // or less makes it impossible, +40 or more makes it certain.
        return roll <= 2 * (maxPartyLevel - maxEnemyLevel) + 20;
    }

    // --- applyLuckBonus ---
    // Adds a luck-based bonus (luck / 50) to the base value.
    public static int applyLuckBonus(short baseValue, Combatant c) {
        // Integer division: each full 50 luck adds one point.
        return baseValue + c.mp / 50;
    }
}
