/*
 * Checks MenuCanvas through key presses on the shared emulated MIDlet and through Emulator.shot,
 * which paints one menu screen into an image. The tests cover the start prompts, main-menu
 * wrapping, the help and about screens, sound and volume, bike colours, the PNG palette rewrite
 * and exit.
 */
import static org.junit.Assert.*;

import java.util.zip.CRC32;

import javax.microedition.lcdui.Canvas;
import javax.microedition.media.Player;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/**
 * Tests run in name order because they share one MIDlet: a_ waits for the first start screen, and
 * z_ ends the MIDlet, so it must come last.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest
{
	private final DareDevil240 midlet = Emulator.midlet();
	private final MenuCanvas menu = midlet.menuCanvas;

	@Test
	public void a_startFillsSplashThenSoundPromptAndIntroLeadToMenu()
	{
		Emulator.until(() -> menu.screen == 1000);
		// # answers the sound prompt with sound off; * answers it with sound on, and FIRE then
		// reaches main menu 2.
		Emulator.key(Emulator.POUND);
		assertEquals(1, menu.screen);
		assertEquals("Ovoz yo'q", menu.mainMenu[2]);
		menu.screen = 1000;
		Emulator.key(Emulator.STAR);
		assertEquals(0, menu.soundState);
		assertEquals("Ovoz bor", menu.mainMenu[2]);
		Emulator.key(Emulator.FIRE);
		assertEquals(2, menu.screen);
	}

	@Test
	public void b_mainMenuWrapsAndOpensItsScreens()
	{
		menu.screen = 2;
		menu.selectedItem = 0;
		// UP from item 0 wraps to 6, so there are seven items; DOWN twice wraps to 0 then 1, and 8
		// moves down like DOWN, to 2.
		Emulator.key(Emulator.UP);
		assertEquals(6, menu.selectedItem);
		Emulator.key(Emulator.DOWN, Emulator.DOWN, Canvas.KEY_NUM8);
		assertEquals(2, menu.selectedItem);
		Emulator.key(Emulator.UP, Emulator.STAR);
		assertEquals(11, menu.screen);
		int[] help = Emulator.shot(11);
		// Two shots 300 ms apart differ only if the help text scrolled by itself.
		Emulator.pause(300);
		assertFalse("help scrolls", java.util.Arrays.equals(help, Emulator.shot(11)));
		Emulator.key(Emulator.FIRE);
		menu.selectedItem = 5;
		Emulator.key(Emulator.FIRE);
		assertEquals(15, menu.screen);
		assertTrue("the version line", Emulator.text(Emulator.shot(15), 100, 136, 140, 146));
		Emulator.key(Emulator.FIRE);
		assertEquals(2, menu.screen);
	}

	@Test
	public void c_soundItemStartsAndStopsThePlayerAndSetsVolume() throws Exception
	{
		menu.screen = 1000;
		Emulator.key(Emulator.STAR, Emulator.FIRE);
		menu.selectedItem = 2;
		Emulator.key(Emulator.FIRE);
		Emulator.until(() -> menu.screen == 2);
		assertEquals("Ovoz yo'q", menu.mainMenu[2]);
		Emulator.key(Emulator.FIRE);
		Emulator.until(() -> menu.screen == 2);
		assertEquals("Ovoz bor", menu.mainMenu[2]);
		assertEquals(Player.STARTED, menu.player.getState());
		// Each level widens the bar by 5 px: one RIGHT reads 25 px, six LEFTs stop at 0 and go no
		// lower, and two RIGHTs then give 10.
		Emulator.key(Emulator.RIGHT);
		assertEquals(25, volumeWidth());
		Emulator.key(Emulator.LEFT, Emulator.LEFT, Emulator.LEFT, Emulator.LEFT, Emulator.LEFT, Emulator.LEFT);
		assertEquals(0, volumeWidth());
		Emulator.key(Emulator.RIGHT, Emulator.RIGHT);
		assertEquals(10, volumeWidth());
		Emulator.key(Emulator.FIRE);
		Emulator.until(() -> menu.screen == 2);
		// Toggling sound off again stops the player, leaving it prefetched.
		assertEquals(Player.PREFETCHED, menu.player.getState());
	}

	/** The high-volume bar drawn beside the sound item, 5 px a level. */
	private int volumeWidth() throws Exception
	{
		int[] rgb = Emulator.shot(2);
		int bar = Emulator.colour(javax.microedition.lcdui.Image.createImage("/vol1.png"), 0, 0);
		int width = 0;
		// Counts pixels in row 181 from x 160 to 199 that match the first pixel of vol1.png, room
		// for eight levels.
		for (int x = 160; x < 200; x++)
		{
			width += ((rgb[181 * 240 + x] & 0xFFFFFF) == bar) ? 1 : 0;
		}
		return width;
	}

	@Test
	public void d_bikeChoiceCyclesFourColours()
	{
		menu.screen = 100;
		java.util.Set<Integer> colours = new java.util.HashSet<>();
		for (int i = 0; i < 4; i++)
		{
			colours.add(Emulator.shot(100)[230 * 240 + 120]);
			Emulator.key(Emulator.RIGHT);
		}
		// Four distinct pixels at (120, 230), and four RIGHTs bring bikeIndex back round to 0.
		assertEquals(4, colours.size());
		assertEquals(0, menu.bikeIndex);
	}

	@Test
	public void e_remappedPaletteKeepsAValidChunk()
	{
		// A minimal PNG: the 8-byte signature, then one PLTE chunk of length 6 holding two
		// entries, with a zeroed CRC in bytes 22 to 25.
		byte[] png = {(byte)0x89, 'P', 'N', 'G', 13, 10, 26, 10, 0, 0, 0, 6, 'P', 'L', 'T', 'E', 1, 2, 3, 4, 5, 6, 0, 0, 0, 0};
		byte[] out = PaletteRemapper.remap(png, new int[] {0x0A0B0C});
		CRC32 crc = new CRC32();
		// The CRC covers the chunk type and data, bytes 12 to 21. Only entry 0 changes, as the
		// palette has one colour. The stored CRC, read big-endian, must match CRC32; 0xFFL keeps
		// the top byte from making the value negative.
		crc.update(out, 12, 10);
		assertEquals(png.length, out.length);
		assertArrayEquals(new byte[] {10, 11, 12, 4, 5, 6}, java.util.Arrays.copyOfRange(out, 16, 22));
		assertEquals(crc.getValue(), ((out[22] & 0xFFL) << 24) | ((out[23] & 0xFF) << 16) | ((out[24] & 0xFF) << 8) | (out[25] & 0xFF));
	}

	@Test
	public void z_exitEndsTheMidlet()
	{
		menu.screen = 2;
		menu.selectedItem = 6;
		// Item 6 exits; the check waits until the emulator no longer reports this MIDlet as
		// current.
		Emulator.key(Emulator.FIRE);
		Emulator.until(() -> MIDletBridge.getCurrentMIDlet() != midlet);
	}
}
