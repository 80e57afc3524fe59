/*
 * Exercises CombatFormulas and KeyedTable through JUnit, building each Camera and Monster field by
 * field inside the test that uses it, so no test depends on another. Random rolls are repeated
 * hundreds or thousands of times and checked against bounds, so each test expects every draw to
 * land in range. Fixed results such as stats, group power and level-ups are checked against exact
 * values.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** J18 combat rules and J19 the keyed table, on the program's own fighters. */
public class FormulasTest {
    /**
     * Only level and power are set; every other stat keeps its default, which the group power and
     * advantage cases rely on.
     */
    static Monster monster(int level, int power) {
        Monster m = new Monster();
        m.level = (byte) level;
        m.power = (short) power;
        return m;
    }

    @Test
    public void hitAndEvadeFollowTheirChances() {
        Camera a = new Camera();
        Monster b = new Monster();
        a.agility = b.agility = 10;
        int evaded = 0;
        // A hitChance of 99 is expected to hit every time and -1 to miss every time. Evasion is
        // counted across the same 2000 passes.
        for (int i = 0; i < 2000; i++) {
            a.hitChance = 99;
            assertTrue(CombatFormulas.rollHit(a));
            a.hitChance = -1;
            assertFalse(CombatFormulas.rollHit(a));
            // At 4 % the expected count over 2000 rolls is about 80. The 20 to 160 window leaves
            // wide room for chance.
            evaded += CombatFormulas.rollEvade(a, b) ? 1 : 0;
        }
        // Equal agility leaves rolls 96 to 99: a 4 % chance.
        assertTrue(evaded > 20 && evaded < 160);
        // With b's agility at 0, none of the 200 tries is expected to evade.
        b.agility = 0;
        for (int i = 0; i < 200; i++) {
            assertFalse(CombatFormulas.rollEvade(a, b));
        }
    }

    @Test
    public void attackAndDefenceScaleByClassBonusAndModifiers() {
        Camera c = new Camera();
        c.attack = 50;
        c.magicAttack = 50;
        c.defense = 30;
        c.magicDefense = 30;
        c.element = 1;
        c.skillLevel = 2;
        c.attackBonus = 20;
        c.defenseBonus = 10;
        // The same base of 50 gives 72 physical but 60 magic under element 1. Moving to element 3
        // raises magic to 72, so the element decides which stat takes the larger class bonus.
        assertEquals(72, CombatFormulas.calcPhysicalAttack(c));
        assertEquals(60, CombatFormulas.calcMagicAttack(c));
        assertEquals(39, CombatFormulas.calcPhysicalDefense(c));
        assertEquals(33, CombatFormulas.calcMagicDefense(c));
        c.element = 3;
        assertEquals(72, CombatFormulas.calcMagicAttack(c));
        c.element = 5;
        assertEquals(39, CombatFormulas.calcMagicDefense(c));
    }

    @Test
    public void damageWeighsElementCriticalGuardAndVariance() {
        Camera a = new Camera();
        Monster t = new Monster();
        a.attack = 110;
        t.defense = 10;
        for (int i = 0; i < 300; i++) {
            // Attack 110 against defence 10 gives a base of 100. Each range is that base scaled
            // and then varied by ±10 %: plain 90 to 110, guard halves it, and a critical or strong
            // element multiplies it by 1.5.
            int plain = CombatFormulas.calcPhysicalDamage(a, t, false);
            assertTrue(plain >= 90 && plain <= 110);
            t.guarded = true;
            int guarded = CombatFormulas.calcPhysicalDamage(a, t, false);
            assertTrue(guarded >= 45 && guarded <= 55);
            // guarded is cleared before the critical call so that the critical range is not halved
            // as well.
            t.guarded = false;
            int critical = CombatFormulas.calcPhysicalDamage(a, t, true);
            assertTrue(critical >= 135 && critical <= 165);
            // Fire (4) on metal (1) is strong, wood (2) on metal is weak.
            a.element = 4;
            t.element = 1;
            int strong = CombatFormulas.calcPhysicalDamage(a, t, false);
            assertTrue(strong >= 135 && strong <= 165);
            a.element = 2;
            t.element = 1;
            int weak = CombatFormulas.calcPhysicalDamage(a, t, false);
            // Weak is 0.6 of the base, which gives 54 to 66.
            assertTrue(weak >= 54 && weak <= 66);
            // Both elements go back to 0 here, so the next pass's plain hit again runs without an
            // element.
            a.element = t.element = 0;
            // A bonus of 100 on top of the base 100 gives 200 ±10 %. Magic attack 60 plus a bonus
            // of 40 gives 100 ±10 %.
            int bonus = CombatFormulas.calcPhysicalDamageWithBonus(a, t, 100, false);
            assertTrue(bonus >= 180 && bonus <= 220);
            a.magicAttack = 60;
            int magic = CombatFormulas.calcMagicDamageWithBonus(a, t, 40, false);
            assertTrue(magic >= 90 && magic <= 110);
        }
        t.defense = 500;
        // Defence 500 outweighs even a critical hit, and damage is expected to floor at 1.
        assertEquals(1, CombatFormulas.calcPhysicalDamage(a, t, true));
        for (int i = 0; i < 100; i++) {
            int heal = CombatFormulas.calcHealAmount(a, 5);
            // The heal is expected to be the base of 5 plus 600 ±10 %.
            assertTrue(heal >= 5 + 540 && heal <= 5 + 660);
        }
    }

    @Test
    public void groupPowerIsScaledByLevelAndClamped() {
        Camera leader = new Camera();
        leader.level = 10;
        // Each level a monster stands above the leader adds 15 % of its power, so two levels turn
        // 100 into 130. The result is capped at 150 and drops to 10 far below the leader. Two
        // monsters sum (10 + 150 = 160), and a tiny or empty group floors at 1.
        assertEquals(100, CombatFormulas.calcGroupPower(new Combatant[] {monster(10, 100)}, leader));
        assertEquals(130, CombatFormulas.calcGroupPower(new Combatant[] {monster(12, 100)}, leader));
        assertEquals(150, CombatFormulas.calcGroupPower(new Combatant[] {monster(20, 100)}, leader));
        assertEquals(10, CombatFormulas.calcGroupPower(new Combatant[] {monster(1, 100)}, leader));
        assertEquals(160, CombatFormulas.calcGroupPower(new Combatant[] {monster(1, 100), monster(20, 100)}, leader));
        assertEquals(1, CombatFormulas.calcGroupPower(new Combatant[] {monster(1, 5)}, leader));
        assertEquals(1, CombatFormulas.calcGroupPower(new Combatant[0], leader));
    }

    @Test
    public void levelUpSpendsExperienceAndCarriesTheRest() {
        Camera hero = new Camera();
        // The 50 and 140 thresholds are both paid, so the call reports two levels and 5 carries
        // over. The next threshold becomes 160, while level itself is left at 1.
        hero.exp = 50 + 140 + 5;
        assertEquals(2, CombatFormulas.applyLevelUp(hero));
        assertEquals(5, hero.exp);
        assertEquals(160, hero.expNext);
        assertEquals(1, hero.level);
        Monster other = new Monster();
        other.level = 2;
        other.exp = 149;
        assertEquals(0, CombatFormulas.applyLevelUp(other));
        assertEquals(150, other.expNext);
        other.exp = 150;
        assertEquals(1, CombatFormulas.applyLevelUp(other));
        assertEquals(0, other.exp);
    }

    @Test
    public void advantageFollowsTheTopLivingLevelsAndLuckAddsAPointPerFifty() {
        Camera[] party = {new Camera(), new Camera()};
        Monster[] enemies = {monster(11, 1)};
        party[0].level = 51;
        party[1].level = 1;
        for (int i = 0; i < 200; i++) {
            // The living level 51 outranks the level 11 enemy every time. Once that member is
            // dead, only level 1 remains and advantage is never expected.
            assertTrue(CombatFormulas.rollAdvantage(party, enemies));
        }
        party[0].alive = false;
        for (int i = 0; i < 200; i++) {
            assertFalse(CombatFormulas.rollAdvantage(party, enemies));
        }
        party[0].mp = 149;
        // An mp of 149 holds two full 50s, so 10 becomes 12.
        assertEquals(12, CombatFormulas.applyLuckBonus((short) 10, party[0]));
    }

    @Test
    public void keyedTableKeepsFindsFillsAndGrowsRows() {
        KeyedTable table = new KeyedTable();
        assertEquals(-1, table.indexOf((short) 3));
        // A row reads key, primary, primary flag, secondary, secondary flag. With true, put merges
        // into an existing row that has the same key.
        table.put(new short[] {3, 30, 1, -2, -1}, true);
        assertEquals(1, table.rows.length);
        table.put(new short[] {3, 99, 9, 31, 2}, true);
        assertEquals(1, table.size);
        assertEquals(30, table.getPrimary());
        assertEquals(31, table.getSecondary());
        assertEquals(2, table.getSecondaryFlag());
        // Once set, the secondary is not replaced by put.
        table.put(new short[] {3, 0, 0, 77, 7}, true);
        assertEquals(31, table.getSecondary());
        // Passing false appends a second row with the same key, and indexOf is expected to return
        // the first one.
        table.put(new short[] {3, 0, 0, 77, 7}, false);
        assertEquals(2, table.rows.length);
        assertEquals(0, table.indexOf((short) 3));
        table.setPrimary((short) 5, (short) 50, (byte) 4);
        assertEquals(2, table.indexOf((short) 5));
        assertEquals(-2, table.rows[2][3]);
        table.setSecondary((short) 5, (short) 51, (byte) 6);
        assertArrayEquals(new short[] {5, 50, 4, 51, 6}, table.rows[2]);
        table.setSecondary((short) 8, (short) 80, (byte) 1);
        assertArrayEquals(new short[] {8, -1, -1, 80, 1}, table.rows[3]);
        table.setPrimary((short) 3, (short) 33, (byte) 3);
        assertEquals(33, table.rows[0][1]);
        // putRow is expected to leave currentRow on the row it wrote, and the getters read from
        // that row.
        table.putRow((short) 9, (short) 90, (byte) 0, (short) -2, (byte) 0, true);
        assertEquals(4, table.currentRow);
        assertEquals(90, table.getPrimary());
        assertEquals(0, table.getPrimaryFlag());
        assertEquals(5, table.rows.length);
        assertEquals(-1, table.indexOf((short) 4));
    }
}
