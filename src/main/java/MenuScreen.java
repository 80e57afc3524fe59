/**
 * The battle view (mode 2): the background, the party and the monsters that LoadingScene loaded
 * for it. Return leaves for the map view.
 */
public class MenuScreen extends GameView
{
    /** The monsters of the battle; their monsterId picks the record in monster.bin. */
    Monster[] units = new Monster[0];
    /** The party members in the battle. */
    Camera[] sprites = new Camera[0];

    public MenuScreen()
    {
        mode = 2;
    }

    public void setGame(GameCanvas gamecanvas)
    {
        game = gamecanvas;
    }

    public void render()
    {
        fillRectAt(0, 0, 0, 320, 240, 0);
        // Without a background, only the black fill is behind the fighters.
        if (BattleBackground.image != null)
        {
            drawClippedImage(BattleBackground.image, 0, 0, 320, 240, 0, 0);
        }
        for (int i = 0; i < units.length; i++)
        {
            // Monsters stand in a column at x 80, 50 px apart from y 70; from the fifth on (y 270)
            // they are below the 240 px screen.
            Resources.loader.drawFrame(80, 70 + i * 50, 320, 240, units[i].spriteId, 0, false);
        }
        for (int i = 0; i < sprites.length; i++)
        {
            // Party members mirror the monsters at x 240, drawn with frame 3.
            Resources.loader.drawFrame(240, 70 + i * 50, 320, 240, sprites[i].spriteId, 3, false);
        }
    }

    public void update()
    {
    }

    public void handleKey(int key)
    {
        // Only key -6 leaves the battle, handing this view and the mission set to the overlay.
        if (key == -6)
        {
            game.overlay.enter(this, game.missionSet, (byte) 0);
        }
    }

    public void handleKeyRelease(int key)
    {
    }

    public void onKey(byte prevState, byte newState)
    {
    }

    public void onTick(int i)
    {
    }

    public void onPointer(int i)
    {
    }

    public void onShow()
    {
    }
}
