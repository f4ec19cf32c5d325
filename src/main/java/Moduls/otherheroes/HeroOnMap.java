package Moduls.otherheroes;

import Base.Game;
import Base.GameSimpleObjectHighlight;
import Base.GameWalkPathElement;

import Engine.Mystery;

import Moduls.StrategAnimGroup;
import Moduls.StrategGraphic;
import Moduls.Tile;
import Moduls.TileMap;
import Moduls.chat.ChatMessage;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * Another player's hero on the current map. The stream layout is in HeroesOnMapManager. Its walk is
 * replayed from the 50 ms position samples the server relays, one sample per 50 ms of local time.
 */
public class HeroOnMap
{
	public int id;
	public String name;
	public String clan;
	public int level;
	public int partyId = -1;
	public boolean availAtack;
	public StrategGraphic strategGraphic;

	public int cx = -1;
	public int cy = -1;
	public byte watchDirection;
	public byte animationState = StrategAnimGroup.ANIMATION_STATE_STAY;
	public long animationTime;

	public int petB = -1;
	public int petH = -1;
	public int petX = -1;
	public int petY = -1;
	public int petDirect;

	/** 0 none, 1 fighting a mob and joinable, other values fighting. */
	public int swords;
	public int fightingWithMobInd = -1;
	public int fightingAtackMobBushInd;
	public int fightingAtackMobBushBaseX;
	public int fightingAtackMobBushBaseY;
	public int fightingAtackMobBushLatency;
	public long visibleSinceTime = Mystery.currentTimeMillis;

	/** Rebuilt by Game every frame: 2 compassed quest target, 4 party member in fast-fight range. */
	public int addHighlighFlags;
	public ChatMessage headMessage;

	/** Position samples (GameWalkPathElement) not yet replayed. */
	private Vector path = new Vector();
	private int pathAccumTime;

	HeroOnMap(DataInputStream dis) throws IOException
	{
		id = dis.readInt();
		name = dis.readUTF();
		clan = dis.readUTF();
		level = dis.readInt();
		partyId = dis.readInt();
		availAtack = dis.readBoolean();
		strategGraphic = new StrategGraphic(dis);
		petB = dis.readInt();
		petH = dis.readInt();
		swords = dis.readByte();
		fightingWithMobInd = dis.readInt();
		fightingAtackMobBushInd = dis.readInt();
		fightingAtackMobBushBaseX = dis.readInt();
		fightingAtackMobBushBaseY = dis.readInt();
		fightingAtackMobBushLatency = dis.readInt();
		cx = dis.readShort();
		cy = dis.readShort();
		watchDirection = dis.readByte();
		int n = dis.readShort();
		for (int i = 0; i < n; i++)
			path.addElement(new GameWalkPathElement(dis.readShort(), dis.readShort(), dis.readByte()));
	}

	/**
	 * Takes the newly loaded state of the same hero and keeps the local walk, pet and chat state.
	 * The server position is taken only when no samples are waiting, so a replay is not cut short.
	 */
	void update(HeroOnMap from)
	{
		name = from.name;
		clan = from.clan;
		level = from.level;
		partyId = from.partyId;
		availAtack = from.availAtack;
		strategGraphic = from.strategGraphic;
		if (petB != from.petB || petH != from.petH)
			petX = petY = -1;
		petB = from.petB;
		petH = from.petH;
		swords = from.swords;
		fightingWithMobInd = from.fightingWithMobInd;
		fightingAtackMobBushInd = from.fightingAtackMobBushInd;
		fightingAtackMobBushBaseX = from.fightingAtackMobBushBaseX;
		fightingAtackMobBushBaseY = from.fightingAtackMobBushBaseY;
		fightingAtackMobBushLatency = from.fightingAtackMobBushLatency;
		if (path.size() == 0)
		{
			cx = from.cx;
			cy = from.cy;
			watchDirection = from.watchDirection;
		}
		for (int i = 0; i < from.path.size(); i++)
			path.addElement(from.path.elementAt(i));
	}

	/**
	 * Replays one sample per 50 ms. The hero walks while a replayed sample moves it, and stands otherwise;
	 * animationTime restarts when the state changes.
	 */
	public void iterate(int deltaTime)
	{
		byte state = StrategAnimGroup.ANIMATION_STATE_STAY;
		if (path.size() > 0)
		{
			pathAccumTime += deltaTime;
			while (pathAccumTime >= Game.MY_PATH_WALK_DELTA && path.size() > 0)
			{
				pathAccumTime -= Game.MY_PATH_WALK_DELTA;
				GameWalkPathElement el = (GameWalkPathElement) path.elementAt(0);
				path.removeElementAt(0);
				if (el.x != cx || el.y != cy)
					state = StrategAnimGroup.ANIMATION_STATE_WALK;
				cx = el.x;
				cy = el.y;
				watchDirection = el.watchDirection;
			}
			// A sample still waiting keeps the walk going between samples.
			if (path.size() > 0 && animationState == StrategAnimGroup.ANIMATION_STATE_WALK)
				state = StrategAnimGroup.ANIMATION_STATE_WALK;
		}
		else
			pathAccumTime = 0;
		if (state != animationState)
		{
			animationState = state;
			animationTime = 0;
		}
		else
			animationTime += deltaTime;
	}

	/**
	 * type 0 selected (yellow), 1 aggressive target (red), 2 peaceful target (green).
	 */
	public GameSimpleObjectHighlight createGameSimpleObjectHighlight(int type, TileMap map)
	{
		int[] p = strategGraphic.getBasePaddingsNoAura(watchDirection);
		int t = type == 1 ? GameSimpleObjectHighlight.TYPE_RED : (type == 2 ? GameSimpleObjectHighlight.TYPE_GREEN : GameSimpleObjectHighlight.TYPE_YELLOW);
		return new GameSimpleObjectHighlight((short) cx, (short) cy, (short) (map.heightPx + Tile.height), p[0] - 2, p[1] - 2, p[3] - 2, p[2] - 2, t);
	}
}
