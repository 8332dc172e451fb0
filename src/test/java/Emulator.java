import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Starts DareDevil240 once in MicroEmulator's headless mode and presses its keys. */
final class Emulator
{
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, STAR = 42, POUND = 35;
	private static DareDevil240 midlet;

	static synchronized DareDevil240 midlet()
	{
		if (midlet == null)
		{
			Thread host = new Thread(() -> Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system",
				"--device", "org/microemu/device/large/device.xml", "DareDevil240"}));
			// No request leaves this machine: with no score server there, the port is closed.
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", "1");
			host.setDaemon(true);
			host.start();
			until(() -> MIDletBridge.getCurrentMIDlet() != null && ((DareDevil240)MIDletBridge.getCurrentMIDlet()).menuCanvas != null);
			midlet = (DareDevil240)MIDletBridge.getCurrentMIDlet();
		}
		return midlet;
	}

	/** Presses and releases a key through the emulator's event queue, and lets it be handled. */
	static void key(int... codes)
	{
		for (int code : codes)
		{
			MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().keyPressed(code);
			MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().keyReleased(code);
			pause(150);
		}
	}

	/**
	 * A ride's score through the confirm screen (29): # saves at once; * asks the name, and OK saves
	 * and sends it, until the upload screen tells how that went.
	 */
	static void saveRide(int score, String name, boolean askName)
	{
		((javax.microedition.lcdui.TextField)midlet.nameForm.get(0)).setString(name);
		midlet.gameCanvas.score = score;
		midlet.menuCanvas.screen = 29;
		key(askName ? STAR : POUND);
		if (askName)
		{
			until(() -> midlet.display.getCurrent() == midlet.nameForm);
			midlet.nameForm.commandAction(null, midlet.nameForm);
			until(() -> midlet.display.getCurrent() == midlet.uploadScreen && !Integer.valueOf(0).equals(field(midlet.uploadScreen, "state")));
		}
	}

	/** Waits up to 10 s for a condition. */
	static void until(java.util.function.BooleanSupplier condition)
	{
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++)
		{
			pause(50);
		}
		if (!condition.getAsBoolean())
		{
			throw new AssertionError("timed out");
		}
	}

	static void pause(int ms)
	{
		try
		{
			Thread.sleep(ms);
		}
		catch (InterruptedException e)
		{}
	}

	/** The menu painted in one screen into an image, as 240x320 RGB values. */
	static int[] shot(int screen)
	{
		Image image = Image.createImage(240, 320);
		midlet.menuCanvas.screen = screen;
		midlet.menuCanvas.paint(image.getGraphics());
		int[] rgb = new int[240 * 320];
		image.getRGB(rgb, 0, 240, 0, 0, 240, 320);
		return rgb;
	}

	/** One pixel of an image, as RGB. */
	static int colour(Image image, int x, int y)
	{
		int[] rgb = new int[1];
		image.getRGB(rgb, 0, 1, x, y, 1, 1);
		return rgb[0] & 0xFFFFFF;
	}

	/** Whether a band of the image holds the white of body text. */
	static boolean text(int[] rgb, int x0, int y0, int x1, int y1)
	{
		for (int y = y0; y < y1; y++)
		{
			for (int x = x0; x < x1; x++)
			{
				if ((rgb[y * 240 + x] & 0xFFFFFF) == 0xFFFFFF)
				{
					return true;
				}
			}
		}
		return false;
	}

	/** A private field of the program, read as the screen shows it. */
	static Object field(Object owner, String name)
	{
		try
		{
			java.lang.reflect.Field field = owner.getClass().getDeclaredField(name);
			field.setAccessible(true);
			return field.get(owner);
		}
		catch (ReflectiveOperationException e)
		{
			throw new AssertionError(e);
		}
	}
}
