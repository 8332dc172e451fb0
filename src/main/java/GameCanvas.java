import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The ride, one tick a frame for a fixed time. 6 or RIGHT drives, 4 or LEFT brakes and backs, 5 or
 * FIRE held adds speed; a crest taken fast enough throws the bike up. Each press of 1, 2, 3, 5, 7, 8
 * or 9 in the air is a trick of 5 ticks, whose points count when the bike lands, so no one jump
 * scores 500. The right soft key pauses.
 */
final class GameCanvas extends Canvas
{
	/** About a minute at the MIDlet's 50 ms a tick. */
	static final int RIDE_TICKS = 1200;
	static final int TRICK_POINTS = 20;
	private static final double GRAVITY = 0.5;
	private static final int BIKE_X = 70;
	/** The stock colour of bike.png, then entry 4 of MenuCanvas's three palettes. */
	private static final int[] BIKE_COLOURS = {0xE02020, 0xCACA, 0xFFFFFF, 0x06FF06};
	private DareDevil240 midlet;
	int score;
	int elapsed;
	boolean paused;
	boolean finished;
	private int hillHeight;
	private int bikeColour;
	/** Position along the track and height on screen, in px, and their speeds in px a tick. */
	private double x, y, speedX, speedY;
	private boolean inAir;
	private int tricks;
	private int trickTicks;
	private boolean drive, brake, boost;

	GameCanvas(DareDevil240 midlet)
	{
		this.midlet = midlet;
		setFullScreenMode(true);
	}

	/** A new ride: practice (start option 0) has lower hills than "O'yin". */
	void reset()
	{
		hillHeight = (midlet.menuCanvas.startOption == 0) ? 60 : 100;
		bikeColour = BIKE_COLOURS[midlet.menuCanvas.bikeIndex];
		x = 0;
		y = ground(0);
		speedX = 0;
		speedY = 0;
		inAir = false;
		score = 0;
		tricks = 0;
		elapsed = 0;
		finished = false;
		drive = brake = boost = false;
	}

	/** The screen y of the ground at track position px: troughs at y 250, a crest every 283 px. */
	private double ground(double px)
	{
		return 250 - hillHeight * (1 - Math.cos(px / 45)) / 2;
	}

	void tick()
	{
		if (++elapsed >= RIDE_TICKS)
		{
			finished = true;
			midlet.menuCanvas.mainMenu[0] = "Boshidan";
			midlet.menuCanvas.screen = 32;
			midlet.screenState.current = 0;
			midlet.display.setCurrent(midlet.menuCanvas);
			return;
		}

		if (trickTicks > 0)
		{
			trickTicks--;
		}

		if (!inAir)
		{
			// Keys, friction, and the slope pulling downhill.
			speedX += (drive ? 0.15 : 0) + (boost ? 0.15 : 0) - (brake ? 0.3 : 0) - speedX * 0.025 + (ground(x + 1) - ground(x)) * 0.1;
			speedX = Math.max(-3, Math.min(9, speedX));
			double next = ground(x + speedX);

			// The bike leaves the ground where the ground falls away faster than it would fall.
			if (next <= y + speedY + GRAVITY)
			{
				x += speedX;
				speedY = next - y;
				y = next;
				return;
			}
			inAir = true;
		}

		x += speedX;
		speedY += GRAVITY;
		y += speedY;

		double floor = ground(x);
		if (y >= floor)
		{
			speedY = floor - ground(x - speedX);
			y = floor;
			inAir = false;
			score += tricks * TRICK_POINTS;
			tricks = 0;
		}
	}

	protected void paint(Graphics g)
	{
		g.setColor(0x87CEEB);
		g.fillRect(0, 0, 240, 320);
		g.setColor(0x7A5A2A);
		for (int i = 0; i < 240; i += 4)
		{
			int top = (int)ground(x - BIKE_X + i);
			g.fillRect(i, top, 4, 320 - top);
		}

		int bottom = (int)y;
		g.setColor(0x202020);
		g.fillArc(BIKE_X - 20, bottom - 14, 14, 14, 0, 360);
		g.fillArc(BIKE_X + 6, bottom - 14, 14, 14, 0, 360);
		g.setColor(bikeColour);
		g.fillRect(BIKE_X - 13, bottom - 18, 26, 6);
		// The rider stands up on the pegs during a trick.
		int rider = bottom - ((trickTicks > 0) ? 40 : 32);
		g.setColor(0x303030);
		g.fillArc(BIKE_X - 4, rider, 9, 9, 0, 360);
		g.drawLine(BIKE_X, rider + 9, BIKE_X - 4, bottom - 18);

		midlet.font.setStyle(4);
		midlet.font.drawString(g, "Achko: " + score, 5, 5, Graphics.TOP | Graphics.LEFT);
		midlet.font.drawString(g, "Vaqt: " + (RIDE_TICKS - elapsed) / 20, 235, 5, Graphics.TOP | Graphics.RIGHT);
		midlet.font.drawString(g, "Pauza", 217, 285, Graphics.TOP | Graphics.RIGHT);
	}

	protected void keyPressed(int key)
	{
		if (key == -7)
		{
			paused = true;
			midlet.menuCanvas.mainMenu[0] = "Davomidan";
			midlet.menuCanvas.selectedItem = 0;
			midlet.menuCanvas.screen = 3;
			midlet.screenState.current = 0;
			midlet.display.setCurrent(midlet.menuCanvas);
			return;
		}

		if (inAir && trickTicks == 0 && key >= KEY_NUM1 && key <= KEY_NUM9 && key != KEY_NUM4 && key != KEY_NUM6)
		{
			tricks++;
			trickTicks = 5;
		}

		holdKey(key, true);
	}

	protected void keyReleased(int key)
	{
		holdKey(key, false);
	}

	private void holdKey(int key, boolean down)
	{
		int action = getGameAction(key);

		if (key == KEY_NUM6 || action == RIGHT)
		{
			drive = down;
		}
		else if (key == KEY_NUM4 || action == LEFT)
		{
			brake = down;
		}
		else if (key == KEY_NUM5 || action == FIRE)
		{
			boost = down;
		}
	}
}
