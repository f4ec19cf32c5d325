/*
 * Writes hero lists in the 1400001 reply layout, loads them with loadHeroes and then applyHeroes
 * into the shared HeroesOnMapManager.instance, and checks the resulting heroes. The class setup
 * installs one opaque 20x40 sprite as the only animation group, which each hero uses through item
 * slot 1. The tap test lays the heroes into a DrawOrderList by hand, puts that list into a Game
 * through reflection, and asks getSelectionsUnderCoord for hits. The walk test sends a second
 * reply for a hero already shown and steps it through its walk samples in 50 ms iterations.
 */
package Moduls.otherheroes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import Base.Com;
import Base.Game;

import Moduls.DrawOrderElementOtherStrateg;
import Moduls.DrawOrderList;
import Moduls.StrategAnimGroup;
import Moduls.StrategAnimSprite;
import Moduls.StrategGraphic;
import Moduls.TileMap;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The other heroes as the 1400001 poll reply brings them, and a tap on the world screen finding one.
 */
public class HeroesOnMapManagerTest {

	private static final HeroesOnMapManager manager = HeroesOnMapManager.instance;

	@BeforeClass
	public static void oneOpaqueHeroSprite() {
		// Item sprite 0: a fully opaque 20x40 frame anchored at its bottom centre.
		StrategAnimSprite sprite = new StrategAnimSprite();
		sprite.image = Image.createImage(20, 40);
		for (int x = 0; x < 20; x++)
			for (int y = 0; y < 40; y++)
				sprite.image.getNativeImage().setRGB(x, y, 0xFF000000);
		sprite.numFrames = 1;
		sprite.animTime = 100;
		sprite.baseX = 10;
		sprite.baseY = 40;
		sprite.frameWidth = 20;
		sprite.frameHeight = 40;
		StrategAnimGroup group = new StrategAnimGroup();
		// The same sprite fills all three animation entries, so standing and walking draw the same
		// frame.
		group.animations = new StrategAnimSprite[] { sprite, sprite, sprite };
		StrategAnimGroup.strategAnimGroups = new StrategAnimGroup[] { group };
	}

	@Test
	public void pollReplyHeroesAreFoundByTap() throws Exception {
		manager.loadHeroes(reply(5, new int[][] { { 11, 100, 100 }, { 22, 300, 100 } }, 0));
		manager.applyHeroes();
		assertEquals(5, manager.forMapInd);
		HeroOnMap second = (HeroOnMap) manager.heroes.elementAt(1);
		assertEquals("h22", second.name);
		assertEquals(300, second.cx);

		Com.currentGameMap = new TileMap();
		// The current map gets index 5, the map the heroes were loaded for.
		Com.currentGameMap.serverIndex = 5;
		Game game = new Game();
		DrawOrderList drawn = new DrawOrderList();
		for (int i = 0; i < manager.heroes.size(); i++) {
			HeroOnMap hero = (HeroOnMap) manager.heroes.elementAt(i);
			// Each element carries the hero's index in manager.heroes and sorts by the hero's cy.
			drawn.addAndSortFromEnd(DrawOrderElementOtherStrateg.getInstance((short) hero.cx, (short) hero.cy, (short) hero.cy, i));
		}
		// drawOrderList cannot be reached from here, so it is set through reflection with access
		// forced on.
		Field list = Game.class.getDeclaredField("drawOrderList");
		list.setAccessible(true);
		list.set(game, drawn);

		// With base (10, 40), the frame of hero 22 at (300, 100) spans x 290..310 and y 60..100,
		// so (302, 80) hits it. x 200 falls between 110 and 290, which misses both heroes.
		assertEquals(22, game.getSelectionsUnderCoord(302, 80).selectedOtherStrategId);
		assertSame(second, game.getSelectionsUnderCoord(302, 80).selectedOtherStrategObj);
		assertEquals(-1, game.getSelectionsUnderCoord(200, 80).selectedOtherStrategId);
	}

	@Test
	public void nextReplyKeepsTheShownHeroAndReplaysItsWalk() throws Exception {
		manager.loadHeroes(reply(6, new int[][] { { 11, 100, 100 } }, 0));
		manager.applyHeroes();
		HeroOnMap hero = (HeroOnMap) manager.heroes.elementAt(0);

		// Two 50 ms samples; the position field of the second reply is the stand before them.
		manager.loadHeroes(reply(6, new int[][] { { 11, 100, 100 } }, 2));
		// Between load and apply, the manager holds the loaded list and reports that it is not
		// free for another load.
		assertEquals(false, manager.isFreeForLoad());
		manager.applyHeroes();
		assertSame(hero, manager.heroes.elementAt(0));
		hero.iterate(50);
		// One 50 ms step reaches the first sample, x 100 + 1.
		assertEquals(101, hero.cx);
		assertEquals(StrategAnimGroup.ANIMATION_STATE_WALK, hero.animationState);
		hero.iterate(50);
		hero.iterate(50);
		// After three steps both samples are behind: the hero ends on the second sample, x 102,
		// and stands.
		assertEquals(102, hero.cx);
		assertEquals(StrategAnimGroup.ANIMATION_STATE_STAY, hero.animationState);
	}

	/**
	 * The hero list of a 1400001 reply; each hero {id, x, y} walks right one pixel per sample.
	 */
	private static DataInputStream reply(int mapInd, int[][] heroes, int samples) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream d = new DataOutputStream(bytes);
		d.writeShort(mapInd);
		d.writeShort(heroes.length);
		for (int i = 0; i < heroes.length; i++) {
			d.writeInt(heroes[i][0]);
			d.writeUTF("h" + heroes[i][0]);
			d.writeUTF("");
			d.writeInt(7);
			d.writeInt(-1);
			d.writeBoolean(true);
			d.writeByte(-1);
			for (int slot = 0; slot < StrategGraphic.ITEMS_SPRITES_SLOTS_COUNT; slot++)
				d.writeShort(slot == 1 ? 0 : -1);
			d.writeInt(-1);
			d.writeInt(-1);
			d.writeByte(0);
			d.writeInt(-1);
			for (int k = 0; k < 4; k++)
				d.writeInt(0);
			d.writeShort(heroes[i][1]);
			d.writeShort(heroes[i][2]);
			d.writeByte(0);
			d.writeShort(samples);
			// Sample s moves the hero to x + s on the same row.
			for (int s = 1; s <= samples; s++) {
				d.writeShort(heroes[i][1] + s);
				d.writeShort(heroes[i][2]);
				d.writeByte(0);
			}
		}
		return new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
	}
}
