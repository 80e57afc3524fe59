/**
 * One record of mission.bin, read by GameCanvas.loadMissions.
 */
public class MissionData {
    /**
     * GameState uses a mission id as its index into the missions array, so records must lie in id
     * order.
     */
    short index;
    short id;
    short key;
    byte type;
    byte subType;
    byte flag;
    byte stepCount;
    short[][] steps;
    short reward;
    short gold;
    byte level;
    short exp;
    byte speed;
    byte category;
    byte camp;
    byte monsterCount;
    short[][] monsters;
    short[][] enemies;
    byte itemCount;
    short[][] items;
    byte eventCount;
    short[][] events;
    /** 1 once the mission is taken (GameState.addOwned). */
    byte status;
    /** 1 once the mission is done. */
    byte completed;
    /** Picture of the mission's stage in GameView.titleImages, -1 for none. */
    byte imageIndex = -1;
    /** Paragraphs of the mission's description, laid out through GameView.setTextLine. */
    short[][] flavor;
}
