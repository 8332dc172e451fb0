import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet. startApp creates the screens once and starts the loop that repaints the current one
 * about every 50 ms, chosen by screenState.current: 0 the menu, 1 the ride, 3 the upload screen.
 */
public final class DareDevil240 extends MIDlet implements Runnable
{
	Display display;
	GameFont font;
	ScoreStore scoreStore;
	ScreenState screenState;
	GameCanvas gameCanvas;
	NameForm nameForm;
	UploadScreen uploadScreen;
	MenuCanvas menuCanvas;
	private boolean running;

	protected void startApp()
	{
		if (menuCanvas != null)
		{
			return;
		}

		display = Display.getDisplay(this);
		font = new GameFont();
		scoreStore = new ScoreStore();
		screenState = new ScreenState();
		gameCanvas = new GameCanvas(this);
		nameForm = new NameForm(this);
		uploadScreen = new UploadScreen(this);
		menuCanvas = new MenuCanvas(this);
		menuCanvas.setFullScreenMode(true);
		display.setCurrent(menuCanvas);
		running = true;
		new Thread(this).start();
	}

	protected void pauseApp()
	{}

	protected void destroyApp(boolean unconditional)
	{
		running = false;
	}

	public void run()
	{
		while (running)
		{
			switch (screenState.current)
			{
				case 0:
					menuCanvas.repaint();
					break;
				case 1:
					gameCanvas.tick();
					gameCanvas.repaint();
					break;
				case 3:
					uploadScreen.repaint();
					break;
			}

			try
			{
				Thread.sleep(50);
			}
			catch (InterruptedException e)
			{}
		}
	}
}
