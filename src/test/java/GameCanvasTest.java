/*
 * Drives GameCanvas inside the shared emulated MIDlet. Each test starts a ride from the main menu
 * by keys, then either calls tick() itself or lets the MIDlet loop run it. The tests check trick
 * scoring in the air, the hand-over to the scorecard at time-out, and the pause menu's three
 * choices.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.Test;

public class GameCanvasTest
{
	private final DareDevil240 midlet = Emulator.midlet();
	private final MenuCanvas menu = midlet.menuCanvas;
	private final GameCanvas game = midlet.gameCanvas;

	/** From the main menu's first item through instructions, bike and start option to the ride. */
	private void startRide()
	{
		menu.screen = 2;
		menu.selectedItem = 0;
		menu.bikeIndex = 0;
		// The LEFT on the bike screen moves off bike 0; the first test expects the bike drawn in
		// 0x06FF06, the last of BIKE_COLOURS.
		Emulator.key(Emulator.FIRE, Emulator.FIRE, Emulator.LEFT, Emulator.FIRE, Emulator.FIRE);
		awaitRide();
	}

	/** Waits for the ride to be shown and driven by the MIDlet's loop. */
	private void awaitRide()
	{
		Emulator.until(() -> midlet.screenState.current == 1 && midlet.display.getCurrent() == game);
	}

	@Test
	public void aRideLandsJumpsAndScoresTheirTricks()
	{
		startRide();
		// The loop has no case 2, so it stops ticking and repainting the ride, and the test's own
		// tick() calls are the only ones.
		midlet.screenState.current = 2;
		Image frame = Image.createImage(240, 320);
		game.paint(frame.getGraphics());
		// At the start y is ground(0) = 250, so the body fills rows 232 to 237 from x 57 to 82,
		// and (70, 235) falls on it.
		assertEquals("the bike in the colour chosen", 0x06FF06, Emulator.colour(frame, 70, 235));
		game.keyPressed(Canvas.KEY_NUM7);
		for (int i = 0; i < 20; i++)
		{
			game.tick();
		}
		assertEquals("no trick on the ground", 0, game.score);

		// RIGHT and FIRE are pressed and never released, so drive and boost stay held for the rest
		// of the ride.
		game.keyPressed(-4);
		game.keyPressed(-5);
		int jumps = 0;
		// Stops one tick short of RIDE_TICKS, so tick() never hands the screen back to the menu. A
		// trick needs trickTicks at 0, so pressing 7 every tick gives one trick per 5 ticks, and
		// 500 in one jump would take 25 tricks, 125 ticks in the air.
		while (game.elapsed < GameCanvas.RIDE_TICKS - 1)
		{
			int before = game.score;
			game.tick();
			game.keyPressed(Canvas.KEY_NUM7);
			if (game.score > before)
			{
				jumps++;
				assertTrue("not in one jump", game.score - before < 500);
			}
		}
		assertTrue(jumps > 5);
		assertTrue("a good ride passes 500", game.score >= 500);
		assertEquals(0, game.score % GameCanvas.TRICK_POINTS);
	}

	@Test
	public void theTimeOutHandsOverToTheScorecard() throws Exception
	{
		startRide();
		game.score = 507;
		// The MIDlet loop's next three ticks reach RIDE_TICKS and switch to scorecard screen 32.
		game.elapsed = GameCanvas.RIDE_TICKS - 3;
		Emulator.until(() -> menu.screen == 32 && midlet.screenState.current == 0 && midlet.display.getCurrent() == menu);
		assertTrue(game.finished);
		assertEquals("Boshidan", menu.mainMenu[0]);
		int[] card = Emulator.shot(32);
		for (int i = 0; i < 3; i++)
		{
			Image digit = Image.createImage("/scorecard/b" + "507".charAt(i) + ".png");
			assertEquals(Emulator.colour(digit, 0, 0), card[170 * 240 + 94 + i * 26] & 0xFFFFFF);
		}
		Emulator.key(Emulator.FIRE);
		assertEquals(29, menu.screen);
		assertEquals(1, midlet.scoreStore.unlocked);
	}

	@Test
	public void thePauseMenuContinuesRestartsOrLeavesTheRide()
	{
		startRide();
		game.score = 40;
		Emulator.key(-7);
		assertEquals(3, menu.screen);
		assertEquals("Davomidan", menu.mainMenu[0]);
		Emulator.key(Emulator.FIRE);
		awaitRide();
		assertEquals(40, game.score);

		// The pause menu's third item goes to the main menu, whose first item, still "Davomidan",
		// continues the same ride with its score.
		Emulator.key(-7, Emulator.DOWN, Emulator.DOWN, Emulator.FIRE);
		Emulator.until(() -> menu.screen == 2);
		Emulator.key(Emulator.FIRE);
		awaitRide();
		assertEquals(40, game.score);

		// The second item restarts: the menu opens the instructions and its first item reverts to
		// "O'yin".
		Emulator.key(-7, Emulator.DOWN, Emulator.FIRE);
		Emulator.pause(300);
		assertEquals("instructions first", 10, menu.screen);
		assertEquals("O'yin", menu.mainMenu[0]);
		assertFalse(game.paused);
	}
}
