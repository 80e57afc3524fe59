/**
 * One record of skillGroup.bin: up to five effect rows of skill id, power and a spare value.
 */
public class SkillGroup {
    short id;
    byte type;
    byte subType;
    /** Number of effect rows in use. */
    byte rank;
    short[][] levels;
    /** Sp that using the group costs. */
    short price;
    byte targetType;
    byte range;
    short duration;
    byte flags;
}
