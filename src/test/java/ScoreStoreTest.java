/*
 * Saves rides through the confirm screen, then checks the top five's order and truncation, and
 * that a new ScoreStore reads the same table and unlock back from RMS.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class ScoreStoreTest
{
	private final DareDevil240 midlet = Emulator.midlet();
	private final MenuCanvas menu = midlet.menuCanvas;

	@Test
	public void savedRidesShowInTheTopFiveInTheirPlace()
	{
		// From an empty table the 300 ride goes first, then the 500 ride moves it down to second.
		midlet.scoreStore.names = new String[] {"", "", "", "", ""};
		midlet.scoreStore.scores = new int[5];
		Emulator.saveRide(300, "Ali", true);
		// FIRE leaves the upload screen for the main menu before the next save.
		Emulator.key(Emulator.FIRE);
		Emulator.saveRide(500, "Vali", false);
		assertArrayEquals(new String[] {"Vali", "Ali", "", "", ""}, midlet.scoreStore.names);
		assertArrayEquals(new int[] {500, 300, 0, 0, 0}, midlet.scoreStore.scores);
		assertTrue("the name column", Emulator.text(Emulator.shot(13), 100, 144, 140, 156));
		Emulator.key(Emulator.FIRE);
		assertEquals(2, menu.screen);

		midlet.scoreStore.names = new String[] {"A", "B", "C", "D", "E"};
		midlet.scoreStore.scores = new int[] {900, 800, 700, 600, 400};
		// 450 beats only the last 400 and replaces it; 399 beats no score and is dropped.
		Emulator.saveRide(450, "F", false);
		Emulator.saveRide(399, "G", false);
		assertArrayEquals(new String[] {"A", "B", "C", "D", "F"}, midlet.scoreStore.names);
		assertArrayEquals(new int[] {900, 800, 700, 600, 450}, midlet.scoreStore.scores);
	}

	@Test
	public void theTableAndTheUnlockOutlastARestart()
	{
		Emulator.saveRide(120, "Olim", false);
		midlet.gameCanvas.score = 520;
		menu.screen = 32;
		Emulator.key(Emulator.FIRE);
		assertEquals(29, menu.screen);
		// A new ScoreStore reads the record again, as a restarted MIDlet would.
		ScoreStore afresh = new ScoreStore();
		assertEquals(1, afresh.unlocked);
		assertArrayEquals(midlet.scoreStore.names, afresh.names);
		assertArrayEquals(midlet.scoreStore.scores, afresh.scores);
	}
}
