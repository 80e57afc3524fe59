import javax.microedition.lcdui.Image;

/**
 * The picture behind a battle, chosen by map id while loading, and the loot of the last battle.
 */
public class BattleBackground {
    /**
     * Null until a battle picture is loaded; MenuScreen.render then draws only the black fill.
     */
    static Image image;
    static RecordData[] enemies;
}
