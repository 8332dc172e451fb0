/*
 * Runs stubs/ScoreServer.java as a separate Java process and points the emulated game's HTTP proxy
 * at it, so the game's download and upload requests reach that server. download() opens the
 * world-table screen and reads the private scores array once the screen changes. Tests switch the
 * proxy port to another server or to a closed port, then set it back in finally blocks.
 */
import static org.junit.Assert.*;

import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The world table through the score server stand-in (stubs/), reached as the game's HTTP proxy. */
public class WorldScoresTest
{
	private static final List<Process> servers = new ArrayList<>();
	private static int port;
	private final DareDevil240 midlet = Emulator.midlet();
	private final MenuCanvas menu = midlet.menuCanvas;

	@BeforeClass
	public static void startServer() throws Exception
	{
		// The emulator must start first, because its first start sets http.proxyPort to 1 and
		// would overwrite the port chosen here.
		Emulator.midlet();
		port = serve("stubs/scores.txt");
	}

	/** Starts the stand-in on a free port with a table, and sends the game's requests there. */
	private static int serve(String table) throws Exception
	{
		int port;
		// Binds port 0 to learn a free port, then releases it for the server process.
		try (ServerSocket free = new ServerSocket(0))
		{
			port = free.getLocalPort();
		}
		servers.add(new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/ScoreServer.java", "" + port, table).inheritIO().start());
		// Polls until the new process accepts a connection, for up to Emulator.until's 10 s.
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
		System.setProperty("http.proxyPort", "" + port);
		return port;
	}

	@AfterClass
	public static void stopServers()
	{
		// Every server started, including those a test adds, is stopped only here.
		servers.forEach(Process::destroy);
	}

	private String[] download()
	{
		menu.screen = 14;
		Emulator.key(Emulator.STAR);
		// Screen 14 changes to 28 on a good download and back to main menu 2 on a failure.
		Emulator.until(() -> menu.screen != 14);
		return (String[])Emulator.field(menu, "scores");
	}

	@Test
	public void theDownloadListsTheTableAndScrolls()
	{
		String[] scores = download();
		assertEquals(28, menu.screen);
		assertEquals(10, scores.length);
		assertEquals("Aziz 1480", scores[0]);
		// The expected 4 means six DOWNs stopped at 5 in the 10-row table, and UP moved back one.
		Emulator.key(Emulator.DOWN, Emulator.DOWN, Emulator.DOWN, Emulator.DOWN, Emulator.DOWN, Emulator.DOWN, Emulator.UP);
		assertEquals(4, Emulator.field(menu, "scrollIndex"));
		Emulator.key(Emulator.FIRE);
		assertEquals(2, menu.screen);
		menu.screen = 14;
		Emulator.key(Emulator.POUND);
		assertEquals(2, menu.screen);
	}

	@Test
	public void aShortTableShowsAsFarAsItGoes() throws Exception
	{
		Path table = Files.createTempFile("scores", ".txt");
		Files.write(table, "Ali 30\nVali 20\nOlim 10\n".getBytes());
		// Scrolls the long table first, so the 0 checked later shows that the position starts over
		// with the new table.
		download();
		Emulator.key(Emulator.DOWN, Emulator.DOWN);
		try
		{
			serve(table.toString());
			assertEquals(3, download().length);
			Emulator.key(Emulator.DOWN);
			assertEquals(0, Emulator.field(menu, "scrollIndex"));
			// The band from y 192 to 204 holds the third and last row.
			assertTrue("the last row", Emulator.text(Emulator.shot(28), 100, 192, 140, 204));
		}
		finally
		{
			System.setProperty("http.proxyPort", "" + port);
		}
	}

	@Test
	public void aSentScoreAppearsInTheNextDownload()
	{
		// The space and é go out as %20 and %e9, which the server decodes as ISO-8859-1, so the
		// name comes back unchanged; the 1000 ride is expected fourth, below three higher rows.
		Emulator.saveRide(1000, "René Zafar", true);
		assertEquals("René Zafar", midlet.scoreStore.names[0]);
		assertEquals(1, Emulator.field(midlet.uploadScreen, "state"));
		Emulator.key(Emulator.FIRE);
		assertEquals(2, menu.screen);
		Emulator.until(() -> midlet.display.getCurrent() == menu);
		assertEquals("René Zafar 1000", download()[3]);
	}

	@Test
	public void noServerGivesTheMainMenuBack()
	{
		// Nothing listens on port 1, so both the download and the upload fail.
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
