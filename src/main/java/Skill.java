/**
 * One record of skill.bin. Type 1 heals.
 */
public class Skill {
    short index;
    byte type;
    boolean enabled;
    short range;
    short target;
    byte element;
    short power;
    short mp;
    byte cooldown;
    byte hits;
    byte school;
    byte[] effects;
}
