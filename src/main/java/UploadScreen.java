/*
 * prepare() stores the query and name, sets state to 0 and starts run() on a new thread, which
 * makes one HTTP GET. run() sets state to 1 on a 200 answer, or to 2 on any other code or any
 * exception. paint() reads that state each time the MIDlet loop repaints, and keyPressed() leaves
 * for the main menu only once state is no longer 0.
 */
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Sends a score to the world table on its own thread and tells whether it was sent; * or FIRE then
 * goes back to the main menu.
 */
final class UploadScreen extends Canvas implements Runnable
{
	private DareDevil240 midlet;
	private String details;
	private String name;
	/** 0 sending, 1 sent, 2 failed. */
	private int state;

	UploadScreen(DareDevil240 midlet)
	{
		this.midlet = midlet;
		setFullScreenMode(true);
	}

	void prepare(String details, String name)
	{
		this.details = details;
		this.name = name;
		state = 0;
		new Thread(this).start();
	}

	public void run()
	{
		try
		{
			// details follows the fixed game parameter, so it must already be encoded as NameForm
			// builds it, name=...&score=....
			HttpConnection connection = (HttpConnection)Connector.open("http://www.scores.example/backend/submithighscore1.asp?game=DirtBikeAfrica&" + details);
			int code = connection.getResponseCode();
			connection.close();
			state = (code == HttpConnection.HTTP_OK) ? 1 : 2;
		}
		catch (Exception e)
		{
			state = 2;
		}
	}

	protected void paint(Graphics g)
	{
		g.setColor(0x1E2A44);
		g.fillRect(0, 0, 240, 320);
		midlet.font.setStyle(0);

		if (state == 0)
		{
			midlet.font.drawString(g, "Yuborilmoqda...", 120, 150, Graphics.TOP | Graphics.HCENTER);
		}
		else
		{
			midlet.font.drawString(g, name, 120, 134, Graphics.TOP | Graphics.HCENTER);
			midlet.font.drawString(g, (state == 1) ? "achkosi yuborildi" : "achkosini yuborib bo'lmadi", 120, 150, Graphics.TOP | Graphics.HCENTER);
			midlet.font.setStyle(4);
			midlet.font.drawString(g, "Menyu(*)", 23, 285, Graphics.TOP | Graphics.LEFT);
		}
	}

	protected void keyPressed(int key)
	{
		if (state != 0 && (key == -6 || key == KEY_STAR || getGameAction(key) == FIRE))
		{
			midlet.menuCanvas.screen = 2;
			// With current at 0, the MIDlet loop repaints the menu instead of this screen.
			midlet.screenState.current = 0;
			midlet.display.setCurrent(midlet.menuCanvas);
		}
	}
}
