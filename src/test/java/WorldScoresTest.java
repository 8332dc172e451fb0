import static org.junit.Assert.*;

import java.net.ServerSocket;
import java.net.Socket;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The world table through the score server stand-in (stubs/), reached as the game's HTTP proxy. */
public class WorldScoresTest
{
	private static Process server;
	private static int port;
	private final DareDevil240 midlet = Emulator.midlet();
	private final MenuCanvas menu = midlet.menuCanvas;

	@BeforeClass
	public static void startServer() throws Exception
	{
		Emulator.midlet();
		try (ServerSocket free = new ServerSocket(0))
		{
			port = free.getLocalPort();
		}
		server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/ScoreServer.java", "" + port, "stubs/scores.txt").inheritIO().start();
		Emulator.until(() ->
		{
			try (Socket socket = new Socket("127.0.0.1", port))
			{
				return true;
			}
			catch (Exception e)
			{
				return false;
			}
		});
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + port);
	}

	@AfterClass
	public static void stopServer()
	{
		server.destroy();
	}

	private String[] download()
	{
		menu.screen = 14;
		Emulator.key(Emulator.STAR);
		return (String[])Emulator.field(menu, "scores");
	}

	@Test
	public void theDownloadListsTheTableAndScrolls()
	{
		String[] scores = download();
		assertEquals(28, menu.screen);
		assertEquals(10, scores.length);
		assertEquals("Aziz 1480", scores[0]);
		Emulator.key(Emulator.DOWN, Emulator.DOWN, Emulator.DOWN, Emulator.DOWN, Emulator.DOWN, Emulator.DOWN, Emulator.UP);
		assertEquals(4, Emulator.field(menu, "scrollIndex"));
		Emulator.key(Emulator.FIRE);
		assertEquals(2, menu.screen);
		menu.screen = 14;
		Emulator.key(Emulator.POUND);
		assertEquals(2, menu.screen);
	}

	@Test
	public void aSentScoreAppearsInTheNextDownload()
	{
		Emulator.saveRide(1000, "Zafar Ali", true);
		assertEquals("Zafar Ali", midlet.scoreStore.names[0]);
		assertEquals(1, Emulator.field(midlet.uploadScreen, "state"));
		Emulator.key(Emulator.FIRE);
		assertEquals(2, menu.screen);
		Emulator.until(() -> midlet.display.getCurrent() == menu);
		assertEquals("Zafar Ali 1000", download()[3]);
	}

	@Test
	public void noServerGivesTheMainMenuBack()
	{
		System.setProperty("http.proxyPort", "1");
		try
		{
			download();
			assertEquals(2, menu.screen);
			Emulator.saveRide(2000, "Umid", true);
			assertEquals(2, Emulator.field(midlet.uploadScreen, "state"));
		}
		finally
		{
			System.setProperty("http.proxyPort", "" + port);
		}
	}
}
