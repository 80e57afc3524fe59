/*
 * A loading screen placed between two scenes. enter records the outgoing and target scenes, may
 * rebuild map tile images when leaving a mode-2 scene for a target whose mode is not 1, loads its
 * own panel image and makes itself the current screen. Each update calls loadNextStep, which does
 * one batch of loading chosen by the target's mode until that mode's steps run out. Then update
 * resets loadStep, hands control to the target with music chosen by mode, and releases the panel
 * image. render draws a progress bar scaled by loadStep, while static image caches in other
 * classes are filled or cleared here.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class LoadingScene extends GameView
{

 
    GameView previousScene;	//切换的源Canvas
    GameView targetScene;		//切换的目的Canvas
    
    public LoadingScene()
    {
    	// Mode 3 marks the loading scene itself, which switchScene's last sound branch relies on.
    	mode=3;
    }
    
    public void setGame(GameCanvas game)
    {
       this.game=game;
    }
    
    /**
     * Number of steps already run; enter does not reset it, so it depends on update having set it
     * back to 0 when the previous load ended.
     */
    public int loadStep;
    public boolean enter(GameView previousCanvas,GameView newCanvas,byte id)
    {
	if(newCanvas==null)
	    return false;
	
	previousScene=previousCanvas;
	targetScene=newCanvas;
	
	targetScene.screenId=id;
	
	if(previousScene!=null)
	{
	    previousScene.onShow();
	    
	    //离开战斗(不去开始界面)时重建地图图块
	    if(previousScene.mode==2&&targetScene.mode!=1)
	    {
		// Map file layout as read here: a byte, a byte and a short are skipped, then a count of
		// image ids each naming /mapImg/<id>.png, then a count of tile entries, each a byte count
		// followed by that many shorts that are read and discarded.
		DataInputStream inputstream=new DataInputStream(getClass().getResourceAsStream("/map/"+(GameState.current.mapId)+".ff"));
		try
		{
		    inputstream.readByte();
		    inputstream.readByte();
		    inputstream.readShort();
		    
		    int elementNumber;
		    int imageId;
		    
		    elementNumber=inputstream.readShort();
		    AnimationSprite.images=null;
		    AnimationSprite.images=new Image[elementNumber];
		    
		    for(int i=0;i<elementNumber;i++)
		    {
			imageId=inputstream.readShort();
			AnimationSprite.images[i]=loadImage("/mapImg/"+imageId+".png");
		    }
		    
		    elementNumber=inputstream.readShort();
		    AnimationSprite.tileImages=null;
		    AnimationSprite.tileImages=new Image[elementNumber];
		    
		    for(int i=0;i<elementNumber;i++)
		    {
			byte shortCount=inputstream.readByte();
			for(int j=0;j<shortCount;j++)
			    inputstream.readShort();
			
			// Tile geometry comes from AnimationSprite.spriteTable, not from the shorts just
			// skipped; only entries drawn from the tile sheet get a cropped image, and the others
			// stay null.
			if(AnimationSprite.spriteTable[i][0]==MapRenderer.tileSheet)
			{
			    AnimationSprite.tileImages[i] = Image.createImage(AnimationSprite.spriteTable[i][3], AnimationSprite.spriteTable[i][4]);
			    // The transform in spriteTable[i][5] is used only when the entry has six or more
			    // shorts; with fewer it is drawn untransformed.
			    AnimationSprite.tileImages[i].getGraphics().drawRegion(AnimationSprite.images[AnimationSprite.spriteTable[i][0]],AnimationSprite.spriteTable[i][1],AnimationSprite.spriteTable[i][2],AnimationSprite.spriteTable[i][3],AnimationSprite.spriteTable[i][4],(shortCount<6?Sprite.TRANS_NONE:AnimationSprite.spriteTable[i][5]), 0,0 , 0);
			}
		    }
		    // Once every tile has been cropped into its own image, the full sheet is dropped from
		    // the array.
		    AnimationSprite.images[MapRenderer.tileSheet]=null;
		    inputstream.close();
		}
		catch (IOException e)
		{
		
		    // On a read error the remaining images stay as they were and enter still returns true.
		    e.printStackTrace();
		}
		
	    }			
	}
	
	// Slot 0 of panelImages holds the animated strip that drawProgress draws; update unloads the
	// same slot when loading ends.
	int[] ids={0};
        /**
         *加载
         */
        loadImages(panelImages, ids, "loading");
        
	GameCanvas.currentScreen=this;
	redrawPending=false;
	frameCounter=0;
	return true;
    }
    
    /**
     * Advances loadStep before testing it, so the first call runs step 1; returns true while a
     * step ran and false once the target mode has no step with this number.
     */
    private boolean loadNextStep()
    {	
	loadStep++;
	if (targetScene.mode==0)//主游戏
	{
	    if(loadStep==1)//加载游戏人物行走图
	    {
	    	for(int i=0;i<players.length;i++)
	    	{
	    	    // The player at savedPlayerIndex is loaded even when not recruited.
	    	    if(players[i].recruited||i==savedPlayerIndex)
	    	    {
	    		Resources.loader.addSprite("/sprite/" + players[i].imageId + ".png","/sprite/" + players[i].spriteId + ".sprite", players[i].imageId, players[i].spriteId);
	    	    }
	    	}
	    	return true;
	    }
	    else if(loadStep==2)//载入主游戏界面标志
	    {
	    	// init runs before the map-based sprite choice here and before step 3 reads npcGroup.
	    	GameState.current.init();
	    	switch(GameState.current.mapId)
	    	{
	   		case 0:
	   		case 1:
	   		case 4:
	   		case 5:
	   		case 6:
	   		case 11:
	   		case 23:
	   		case 24:
	   		    Resources.loader.addSprite("/sprite/398.png","/sprite/398.sprite",398,398);
	   		    break;
	   		default:
	   		    break;
	    	}
	    	return true;	
	    }			
	    else if (loadStep==3)//加载角色行走图
	    {
	    	if(GameState.current.npcGroup!=null)
	    	{
	    	    for(int i=0;i<GameState.current.npcGroup.npcs.length;i++)
	    	    {
	    		Resources.loader.addSprite("/sprite/" + GameState.current.npcGroup.npcs[i].imageId + ".png",
	    			"/sprite/" + GameState.current.npcGroup.npcs[i].spriteId + ".sprite",
	    			GameState.current.npcGroup.npcs[i].imageId, GameState.current.npcGroup.npcs[i].spriteId);
	    	    }
	    	}
	    	return true;
	    }			
	    else if(loadStep==4)//加载主游戏界面UI
	    {

		int[] ids={0};

		/**
		 *加载世界图的图片资源
		 */
		loadImages(images,ids,"worldUI");
		Resources.loader.addSprite("/sprite/399.png", "/sprite/399.sprite", 399, 399);//世界图
		return true;
	    }	
	}
	else if(targetScene.mode==2)//战斗
	{
	    if(loadStep==1)
	    {
	    	// Unlike the mode-1 branch there is no null check, so both arrays must already exist
	    	// from an earlier map load.
	    	for(int i=0;i<AnimationSprite.images.length;i++)
	    	{
	    	    AnimationSprite.images[i]=null;
	    	}
	    	for(int i=0;i<AnimationSprite.tileImages.length;i++)
	    	{
	    	    AnimationSprite.tileImages[i]=null;
	    	}
	    	
	    	return true;
	    }		
	    else if(loadStep==2)//加载战斗怪物
	    {
	    	loadMonsters(game.menuScreen.units);			
	    	return true;
	    }
	    else if(loadStep==3)//加载战斗行走图
	    {
	    	loadSprites();
	    	return true;
	    }
	    else if(loadStep==4)//加载战斗界面
	    {
	    	// Only slots that are still null are loaded, so images kept from an earlier battle are
	    	// reused.
	    	int[] res={0,1,2,3,4,5,6,7};
	
	    	for(int i=0;i<res.length;i++)
	    	{
	    		if(boxImages[res[i]]==null)
	    			boxImages[res[i]]=GameView.loadImage("/battel/"+res[i]+".png");
	    	}
	    	return true;
	    }
	    else if(loadStep==5)
	    {
	    	int[] res={0,1,5,7,11,16,19};
	    	//加载普通界面
	    	for(int i=0;i<res.length;i++)
	    	{
	    		if(iconImages[res[i]]==null)
	    			iconImages[res[i]]=GameView.loadImage("/normalUI/"+res[i]+".png");
	    	}
	
	    	return true;
	    }			
	    else if(loadStep==6)
	    {    	
	    	Resources.loader.addSprite("/sprite/300.png", "/sprite/300.sprite", 300, 300);
	    	loadHeads();
	    	return true;
	    	
	    }
	
	    else if(loadStep==7)//加载战斗背景
	    {
	    	// Each case checks for null first, so a background already cached from an earlier
	    	// battle is kept whatever the current map is.
	    	switch(GameState.current.mapId)
	    	{
	   		case 1:
	   		case 4:
	   		case 5:
	   		case 11:
	   		case 23:
	   		case 24:
	   		    if(BattleBackground.image==null)
	   			BattleBackground.image=GameView.loadImage("/battelBg/2.png");
	   		    break;
	   		case 2:
	   		case 3:
	   		    if(BattleBackground.image==null)
	   			BattleBackground.image=GameView.loadImage("/battelBg/3.png");
	   		    break;	
	   		case 15:
	   		case 25:
	   		case 26:
	   		case 27:
	   		    if(BattleBackground.image==null)
	   			BattleBackground.image=GameView.loadImage("/battelBg/0.png");
	   		    break;
	   		case 17:
	   		case 18:
	   		case 19:
	   		case 28:
	   		    if(BattleBackground.image==null)
	   			BattleBackground.image=GameView.loadImage("/battelBg/4.png");
	   		    break;
	   		case 20:
	   		case 21:
	   		case 22:
	   		    if(BattleBackground.image==null)
	   			BattleBackground.image=GameView.loadImage("/battelBg/5.png");
	   		    break;
	   		default:
	   		    if(BattleBackground.image==null)
	   			BattleBackground.image=GameView.loadImage("/battelBg/8.png");
	   		    break;	    		
	    	}	    	
	
	    	return true;
	    }
	}
	else if(targetScene.mode==1)//开始界面
	{
	    
	    if(loadStep==1)
	    {
	    	if(AnimationSprite.images!=null)
	    	{
	    	    for(int i=0;i<AnimationSprite.images.length;i++)
	    	    {
	    		AnimationSprite.images[i]=null;
	    	    }
	    	}
	    	if(AnimationSprite.tileImages!=null)
	    	{
	    	    for(int i=0;i<AnimationSprite.tileImages.length;i++)
	    	    {
	    		AnimationSprite.tileImages[i]=null;
	    	    }
	    	}
	    	
	    	return true;
	    }		
	    else if(loadStep==2)
	    {
	    	if(GameScreen.logoImage==null)
	    	{
	    	    GameScreen.logoImage=GameView.loadImage("/startUI/2.png");
	    	}
	    	return true;
	    }
	    else if(loadStep==3)
	    {
	    	int[] ids={1};
	    	for(int i=0;i<ids.length;i++)
	    	{
	    	    if(images[ids[i]]==null)
	    	    {
	    		images[ids[i]]=GameView.loadImage("/startUI/"+ids[i]+".png");
	    	    }
	    	}
	    	return true;
	    }
        }

	// Also reached on the first call for any target mode other than 0, 1 or 2, so such a switch
	// happens on the first update.
	return false;
    }
    
    /**
     * 加载怪物数据
     */
    private void loadMonsters(Monster[] units)
    {
	// Sorts unit indices by monsterId so the file is read strictly forward. Example with ids 2, 5,
	// 5: skip 2 records and read record 2, skip 5-2-1=2 records and read record 5, then the equal
	// id reads nothing and reuses the bytes still in data.
	int jump = 0;

	int last = 0;
	int[] index=new int[units.length];
	for(int i=0;i<units.length;i++)
	{
	    index[i]=i;
	}
	//按monsterId的大小排序(升序冒泡)
	int temp;
	for(int i=0;i<units.length-1;i++)
	{
	    for(int j=0;j<units.length-1-i;j++)
	    {
		if(units[index[j]].monsterId>units[index[j+1]].monsterId)
		{
		    temp=index[j];
		    index[j]=index[j+1];
		    index[j+1]=temp;
		}
	    }
	}	
	// The file starts with two shorts, the second being the fixed record size; records follow in
	// monsterId order.
	DataInputStream dis = new DataInputStream(getClass()
		.getResourceAsStream("/bin/monster.bin"));
	
	try
	{
	    int size;
	    dis.readShort();
	    size = dis.readShort();
	    
	    byte[] data = new byte[size];
	    
	    int index1 = 0;
	    while (index1 < index.length)
	    {
		if (index1 == 0)
		{
		    dis.skip(units[index[0]].monsterId * size);
		    dis.read(data);
		}
		else if (units[index[index1]].monsterId - last > 0)
		{
		    // 跳过后面的不需要加载的monster
		    jump = units[index[index1]].monsterId - last - 1;
		    dis.skip(jump * size);
		    // 取回对应序号的monster
		    dis.read(data);
		}	
		
		readMonster(data, units[index[index1]]);
		
		last = units[index[index1]].monsterId;
		
		index1++;
	    }
	    dis.close();
	}
	catch (IOException e)
	{
	    e.printStackTrace();
	}
	
    }
    
    /**
     * 读取怪物数据
     * 
     * @throws IOException
     */
    
    public void readMonster(byte[] data, Monster monster) throws IOException
    {
	
	// Fills the monster from one record in a fixed order: a skipped short, three shorts for image,
	// sprite and effect, three bytes, an int for hp, then shorts for the remaining stats.
	ByteArrayInputStream bais = new ByteArrayInputStream(data);
	DataInputStream dis = new DataInputStream(bais);
	
	int j;
	
	monster.typeId = monster.monsterId;
	
	dis.readShort();
	monster.imageId = dis.readShort();
	monster.spriteId = dis.readShort();
	monster.effect = dis.readShort();
	
	monster.level = dis.readByte();
	monster.kind = dis.readByte();
	monster.rank = dis.readByte();
	monster.hp=monster.maxHp=dis.readInt();
	monster.mp=monster.maxMp=dis.readShort();
	monster.attack = dis.readShort();
	monster.defense = dis.readShort();
	monster.magicAttack = dis.readShort();
	monster.magicDefense = dis.readShort();
	monster.hitChance = dis.readShort();
	monster.agility = dis.readShort();
	monster.power=dis.readShort();
	monster.money = dis.readShort();
	// Exactly 3 spawn pairs are read, while the number of drop values follows the size of the
	// monster's existing drops array.
	monster.spawnCount=3;
	monster.spawns = new short[monster.spawnCount][2];
	
	for (int i = 0; i < monster.spawns.length; i++)
	{
	    for (j = 0; j < monster.spawns[i].length; j++)
	    {
		monster.spawns[i][j] = dis.readShort();
	    }
	}
	for (int i = 0; i < monster.drops.length; i++)
	{
	    for (j = 0; j < monster.drops[i].length; j++)
	    {
		monster.drops[i][j] = dis.readShort();
	    }
	}
	dis.close();
	bais.close();
    }
	
    /**
     * 加载战斗精灵图像
     */
    public void loadSprites()
    {
	// Queues sprites for every entry of menuScreen.sprites and every battle unit, using the ids
	// readMonster filled in.
	for (int i = 0; i < game.menuScreen.sprites.length; i++)
	{
	    Resources.loader.addSprite("/sprite/"
		    + game.menuScreen.sprites[i].imageId + ".png",
			"/sprite/" + game.menuScreen.sprites[i].spriteId
			+ ".sprite", game.menuScreen.sprites[i].imageId,game.menuScreen.sprites[i].spriteId);
	}
	for (int i = 0; i < game.menuScreen.units.length; i++)
	{
	    Resources.loader.addSprite("/sprite/"
		    + game.menuScreen.units[i].imageId + ".png",
			"/sprite/" + game.menuScreen.units[i].spriteId
			+ ".sprite", game.menuScreen.units[i].imageId, game.menuScreen.units[i].spriteId);
	}
    }
    
    /**
     * 加载头像
     */
    public void loadHeads()
    {
	for (int i = 0; i < game.menuScreen.sprites.length; i++)
	{
	    //若为空则从资源中加载头像
	    if (game.menuScreen.sprites[i].portrait == null)
	    {
		// File numbers are faceId plus one, so faceId 0 loads /head/1.png.
		game.menuScreen.sprites[i].portrait = GameView.loadImage("/head/"+ (game.menuScreen.sprites[i].faceId+1) + ".png");
	    }
	}
	
	if(Monster.unknownHead==null)
	{
	    //怪物的未知头像
	    Monster.unknownHead=GameView.loadImage("/head/100.png");
	}
    }
    
    public void render()
    {
	    drawProgress();
    }
    
    public void update()
    {
	   // One loading step per update; the switch and cleanup run on the call after the last step.
	   if(!loadNextStep()){
		   loadStep=0;	
		   switchScene();
		   int ids[] ={0};
		   unloadImages(panelImages, ids);
	   }
    }
    public void onShow(){}
    public void onKey(byte prevState, byte newState){}
    public void onTick(int i){}
    public void onPointer(int i){}
    public void handleKey(int key){}
    public void handleKeyRelease(int key){}

    private void drawProgress()
    {
	fillRectAt(0,0,0,320,240,0);
	drawPanel(0,100,320,40);
	// The strip width cycles with the frame counter: 28*(frameCounter%6)/5 gives 0 at frame 0, 5
	// at frame 1 and 28 at frame 5, so widths run from 36 to 64.
	drawClippedImage(panelImages[0],107,85,36+28*(game.frameCounter%6)/5,13,0,0);
	// A 260 by 6 outline with a 258 by 4 black interior, into which the filled bar is drawn.
	fillRectAt(4654848,30,117,260,6,0);
	fillRectAt(0,30+1,117+1,258,4,0);
	if(targetScene.mode == 0)
	{
	    // Mode 0 has 4 steps, so 25 per step reaches 100% and 64 per step fills 256 of the 258
	    // pixels.
	    drawText(25*loadStep+"%",15319552,GameData.smallFont,180,102-GameData.fontHeight,0);
	    	    
	    fillRectAt(15319552,30+1,117+1,64*loadStep,4,0);
	}
	else if(targetScene.mode == 2)
	{
	    // Mode 2 has 7 steps, so the label tops out at 98% and the bar at 252 pixels.
	    drawText(14*loadStep+"%",15319552, GameData.smallFont, 180,102-GameData.fontHeight,0);	    
	    fillRectAt(15319552,30+1,117+1,36*loadStep, 4,0);
	}
	else if(targetScene.mode == 1)
	{
	    // Mode 1 has 3 steps, giving 99% and exactly 258 pixels at the end.
	    drawText(33*loadStep+"%", 15319552,GameData.smallFont, 180,102-GameData.fontHeight,0);	    	
		fillRectAt(15319552,30+1,117+1,86*loadStep, 4,0);
	}
    }
     
    private void switchScene()
    {	   	
	// If there is no target, this scene stays current and the mode-3 sound branch below runs.
	if(targetScene!=null)
	{
	    targetScene.setGame(game);
	    GameCanvas.currentScreen=targetScene;						
	    redrawPending=false;
	}
	if(soundEnabled)
	{
	    if(GameCanvas.currentScreen.mode==2)
	    {
		// Battle music restarts only when pendingTrack differs from category 0, so a track already
		// pending keeps playing.
		soundCategory=0;
		if(pendingTrack!=soundCategory)
		{
		    pendingTrack=soundCategory;
		    playSound(soundCategory, -1);
		}
	    }//战场读取默认音乐
	    else if(GameCanvas.currentScreen.mode==0)
	    {
		// The map's category is always played again, even if it matches the pending track.
		setSoundCategory(GameState.current.mapId);
		pendingTrack=soundCategory;
		playSound(soundCategory, -1);
	    }
	    else if(GameCanvas.currentScreen.mode==1)
	    {
		soundCategory=0;
		pendingTrack=soundCategory;
		playSound(soundCategory, -1);
	    }					
	    else if(GameCanvas.currentScreen.mode==3)
	    {
		// A pendingTrack of -1 means nothing to resume, so no sound is started.
		if(pendingTrack!=-1)
		{
		    soundCategory=pendingTrack;
		    playSound(soundCategory, -1);
		}
	    }
	}
    }
}
