/*
 * Runs the game's menus as a state machine keyed on the screen field, in which paint draws the
 * current screen and keyPressed changes selections or moves to another screen. Some paint cases
 * draw nothing and only switch screen, stop the music or hand the display to the game canvas, name
 * form or upload screen, so a transition can take effect during painting. The constructor loads
 * every image before it creates and realizes the MIDI player and its volume control. A star press
 * on the help screen downloads a score table over HTTP, splits it on "~~" into the scores array,
 * and switches to the screen that lists it. The screen, selectedItem, scrollY, scrollIndex,
 * soundState and volumeLevel fields carry state between paint, keyPressed and advanceScreen.
 */
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * Screen numbers used: 0 splash, 1000 sound prompt, 1 intro, 2 main menu, 3 pause menu, 10 to 16
 * the main-menu items, 20 to 23 the pause items, 100 bike select, 19 start option, 30 and 31
 * loading, 32 scorecard, 29 submit prompt, 28 downloaded scores, 60 after the name form.
 */
public final class MenuCanvas extends Canvas
{
	private DareDevil240 midlet;
	/**
	 * advanceScreen maps main-menu item i to screen 10 + i and pause item i to screen 20 + i, so
	 * the order of both menu arrays must match the paint cases.
	 */
	int screen;
	/**
	 * Grows by 5 on each splash paint, so it reaches exactly 100 after 20 paints and the equality
	 * test fires.
	 */
	private int loadProgress;
	int selectedItem;
	/**
	 * 0 means sound on and 1 means sound off; the starting value 3 is neither, so until the sound
	 * prompt is answered the toggle on screen 12 takes its else branch.
	 */
	int soundState = 3;
	/**
	 * First downloaded row shown on screen 28; key handling keeps it between 0 and scores.length -
	 * 5.
	 */
	private int scrollIndex;
	private int scoreCount;
	/**
	 * 0 or 1 on screen 19; DOWN can only set 1 once scoreStore.unlocked is 1.
	 */
	int startOption;
	/**
	 * Ranges over 0 to 3 with wrap-around: 0 is the plain bike image and 1 to 3 are the recoloured
	 * variants.
	 */
	int bikeIndex;
	/**
	 * Pixel offset of the scrolling text screens; advanceScreen sets it to 0 on entry from the
	 * main menu, and screens 10 and 11 add 1 per paint.
	 */
	private int scrollY;
	Player player;
	private VolumeControl volumeControl;
	private String[] scores;
	/**
	 * Holds the raw response text; parseHighScores cuts entries off its front until no "~~" is
	 * left.
	 */
	private String downloadedData;
	private Image introImage;
	private Image menuBackground;
	private Image splashLogo;
	private Image bikeStock;
	private Image arrowRight;
	private Image arrowLeft;
	private Image bikeColorA;
	private Image bikeColorB;
	private Image bikeColorC;
	private Image lockIcon;
	private Image scorecardTitle;
	private Image buttonImage;
	private Image selectBackground;
	private Image soundIcon;
	private Image volumeLow;
	private Image volumeHigh;
	private Image selectBikeTitle;
	/**
	 * Indexed by digit value, so scoreDigits[d] draws the digit d on the scorecard.
	 */
	private Image[] scoreDigits = new Image[10];
	
	/**
	 * Index 2 is rewritten by the sound toggles and index 0 by the new-game case, and the volume
	 * bar on screen 2 is tied to position 2.
	 */
	String[] mainMenu = {"O'yin", "Yordam", "Ovoz bor", "Achkolar", "Dunyo achkosi", "O'yin haqida", "Chiqish"};

	private String[] pauseMenu = {"Davomidan", "Yangi o'yin", "Bosh menyu", "Chiqish"};

	private String[] helpText = {"Bu yerda siz", "Dunyo achkosini bilib,", "olishingiz mumkin.", ""};
	private String[] confirmText = {"Siz hozirgi natijangizni", "dunyo achkosiga onlayn", "holatda qo'shishni", "xohlaysizmi?", "", "", ""};
	private String[] aboutText = {"Bu o'yinni versiyasi", "1.0.2", "By Author", "http://mobilegames.example", "", "", "", ""};

	private String[] instructionsText = {"Bu o'yinda poyga o'ynamaysiz", "faqat achko to'playsiz.", 
             "Buning uchun tepaliklardan", "sakrab achko yig'ishingiz",
             "kerak bo'ladi.Achko yig'ish", "uchun sakraganda 1,2,3,",
             "5,7,8,9 raqamlarini bosishingiz", "talab etiladi.Marhamat",
             "o'zingiz o'ynab ko'ring.",
             "Miriqib o'ynang.Sizga", "omad tilaymiz."};
            
	
	private String[] controlsText = {"Bu o'yinni o'ynash uchun", "quyidagi tugmalarni", 
             "<4> chapga <6> o'ngga", "tezlik uchun <5>",
             "tugmasi bosib turiladi.", "Bu o'yinda poyga", "o'ynalmaydi.Faqat",
             "achko to'playsiz.To'plash", "tepalikdan sakrash kerak.",
             " Keyin 1,2,3,5,6,7,8 va 9", "tugmalarini bosishingiz",
             "talab etiladi."};

	/**
	 * Runs from 0 to 5; the player level is volumeLevel * 20, giving 0 to 100, and the on-screen
	 * bar is 5 * volumeLevel pixels wide.
	 */
	private int volumeLevel;
       
        
	/**
	 * The player is realized here but not started; starting and stopping happen in the paint
	 * cases.
	 */
	public MenuCanvas(DareDevil240 midlet)
	{
             volumeLevel = 5;
		this.midlet = midlet;
		loadImages();
		try
		{
			player = Manager.createPlayer(getClass().getResourceAsStream("/sound/intro.mid"), "audio/midi");
			player.realize();
			volumeControl = (VolumeControl)player.getControl("VolumeControl");
			// 5 * 20 sets the starting level to 100, the top of the range.
			volumeControl.setLevel(volumeLevel * 20);
		}
		catch (IOException e)
		{
			System.out.println(e + "");
		}
		catch (MediaException error)
		{
			error.printStackTrace();
		}
	}

	/**
	 * Reads the whole PNG into a buffer sized by available() and filled by one read, rewrites its
	 * palette with PaletteRemapper and decodes the result; it returns null when the resource is
	 * missing or any step throws.
	 */
	private Image loadImage(String path, int[] palette)
	{
		InputStream pngStream;
		Image image = null;

		try
		{
			pngStream = getClass().getResourceAsStream(path);

			if (pngStream != null)
			{
				int length = pngStream.available();
				byte pngData[] = new byte[length];
				pngStream.read(pngData);
				pngStream.close();
				byte[] pngRemapped = PaletteRemapper.remap(pngData, palette);
				image = Image.createImage(pngRemapped, 0, length);
			}
			else
			{
				System.out.print("null");
			}
		}
		catch (Exception x)
		{}

		return image;
	}

	/**
	 * All loads share one try block, so if one image throws, every image after it in this list
	 * stays null.
	 */
	private void loadImages()
	{
		try
		{
			selectBikeTitle = Image.createImage("/txt_selectbike.png");
			volumeLow = Image.createImage("/vol0.png");
			volumeHigh = Image.createImage("/vol1.png");
			soundIcon = Image.createImage("/sound.png");

			splashLogo = Image.createImage("/fuguLogo.png");

			selectBackground = Image.createImage("/select_bg.png");
			introImage = Image.createImage("/intro.png");
			menuBackground = Image.createImage("/menu.png");
			Image.createImage("/pess.png");
			bikeStock = Image.createImage("/bike.png");
			arrowRight = Image.createImage("/right.png");
			arrowLeft = Image.createImage("/left.png");

			// The bike variants differ only in palette entries 4 and 10
			int[] bikeColorAPalette = {
				0xffffff,0x23221B,0x464949,0,0xCACA,0x333333,0xDAE2E5,
				0,0x666666,0x827F10,0xCACA,0,0x423D19,0xA0A4A4,0x828688,0x767878
			};

			// The three coloured bikes come from the same bike.png with different palettes, so
			// only the recoloured entries change between them.
			bikeColorA = loadImage("/bike.png", bikeColorAPalette);

			int[] bikeColorBPalette = {
				0xffffff,0x23221B,0x464949,0,0xffffff,0x333333,0xDAE2E5,
				0,0x666666,0x827F10,0xffffff,0,0x423D19,0xA0A4A4,0x828688,0x767878
			};

			bikeColorB = loadImage("/bike.png", bikeColorBPalette);

			int[] bikeColorCPalette = {
				0xffffff,0x23221B,0x464949,0,0x06FF06,0x333333,0xDAE2E5,
				0,0x666666,0x827F10,0x06FF06,0,0x423D19,0xA0A4A4,0x828688,0x767878
			};

			bikeColorC = loadImage("/bike.png", bikeColorCPalette);

			Image.createImage("/qual0.png");
			Image.createImage("/qual1.png");

			lockIcon = Image.createImage("/lock.png");

			// Loads b0.png to b9.png into slots 0 to 9 so the slot index equals the digit.
			for (int i = 0; i < scoreDigits.length; i++)
			{
				scoreDigits[i] = Image.createImage("/scorecard/b" + i + ".png");
			}

			scorecardTitle = Image.createImage("/scorecard/txt_scorecard.png");

			buttonImage = Image.createImage("/btn.png");

			// Asks for a collection once the loading garbage, such as the raw PNG buffers, is no
			// longer needed.
			System.gc();
		}
		catch (Exception x)
		{}
	}

	/**
	 * Each line is centred on x 120, 14 px below the line before it.
	 */
	private void drawTextLines(Graphics g, String[] lines, int x, int y, int lineHeight)
	{
		for (int i = 0; i < lines.length; i++)
		{
			midlet.font.setStyle(0);
			midlet.font.drawString(g, lines[i], 120, 120 + (i * 14), Graphics.TOP | Graphics.HCENTER);
		}
	}

	/**
	 * Item i is drawn at y 120 + 25i; the selected one uses style 0 over the button image set 2 px
	 * higher, the rest use style 1. With selected 2 the button sits at y 168 and its text at 170.
	 */
	private void drawMenu(Graphics g, String[] menu, int selected, int y)
	{
		for (int i = 0; i < menu.length; i++)
		{
			if (i == selected)
			{
				g.drawImage(buttonImage, 17, 120 + (selected * 25) - 2, Graphics.TOP | Graphics.LEFT);
				midlet.font.setStyle(0);
				midlet.font.drawString(g, menu[i], 120, 120 + (i * 25), Graphics.TOP | Graphics.HCENTER);
			}
			else
			{
				midlet.font.setStyle(1);
				midlet.font.drawString(g, menu[i], 120, 120 + (i * 25), Graphics.TOP | Graphics.HCENTER);
			}
		}
	}

	/**
	 * Painting also advances state: some cases only set screen or call into the midlet, and the
	 * new state is drawn on a later paint.
	 */
	public final void paint(Graphics g)
	{
		switch (screen)
		{
			case 0:
				g.setColor(0xFFFFFF);
				g.fillRect(0, 0, 240, 320);
				loadProgress += 5;
				g.drawImage(splashLogo, 120, 150, Graphics.VCENTER | Graphics.HCENTER);
				g.setColor(0xFF0000);
				g.fillRect(70, 280, 100, 8);
				g.setColor(0x000000);
				// The black bar grows over the fixed 100 px red one, one 5 px step per paint.
				g.fillRect(70, 280, loadProgress, 8);
				if (loadProgress == 100)
				{
					screen = 1000;
					loadProgress = 0;
				}
				break;

			case 1:
				g.drawImage(introImage, 0, 0, Graphics.TOP | Graphics.LEFT);
				break;

			case 2:
				g.drawImage(menuBackground, 0, 0, Graphics.TOP | Graphics.LEFT);
				drawMenu(g, mainMenu, selectedItem, 120);
				// The volume slider shows only while sound is on and the sound item, index 2, is
				// selected.
				if (soundState == 0 && selectedItem == 2)
				{
					g.drawImage(volumeLow, 160, 123 + (selectedItem * 25), Graphics.TOP | Graphics.LEFT);
					// The clip width 5 * volumeLevel shows that much of the full bar over the
					// empty one; at level 3 it is 15 px, starting at y 123 + 50 + 1 = 174.
					g.setClip(169, 123 + (selectedItem * 25) + 1, 5 * volumeLevel, 15);
					g.drawImage(volumeHigh, 169, 123 + (selectedItem * 25) + 1, Graphics.TOP | Graphics.LEFT);
					g.setClip(0, 0, 320, 320);
				}
				break;

			case 3:
				g.drawImage(menuBackground, 0, 0, Graphics.TOP | Graphics.LEFT);
				drawMenu(g, pauseMenu, selectedItem, 120);
				break;

			case 10:
			{
				// The instructions show only while the first menu label is one of these two
				// strings; otherwise this screen goes straight to bike select.
				if (mainMenu[0].equals("O'yin") || mainMenu[0].equals("Boshidan"))
				{
					g.drawImage(menuBackground, 0, 0, Graphics.TOP | Graphics.LEFT);

					// The clip keeps the scrolling lines inside the panel from x 22 to 222 and y
					// 105 to 285.
					g.setClip(22, 105, 200, 180);

					for (int i = 0; i < instructionsText.length; i++)
					{
						midlet.font.setStyle(0);
						midlet.font.drawString(g, instructionsText[i], 120, 120 - scrollY + (i * 14), Graphics.TOP | Graphics.HCENTER);
					}

					g.setClip(0, 0, 240, 320);
				}
				else
				{
					screen = 100;
				}

				// With 11 lines the text wraps once scrollY passes 154; at -180 the first line is
				// at y 300, below the clip, so the text scrolls back in from the bottom.
				scrollY++;

				if (scrollY > instructionsText.length * 14)
				{
					scrollY = -180;
				}
			}
			break;

			case 11:
			{
				g.drawImage(menuBackground, 0, 0, Graphics.TOP | Graphics.LEFT);

				g.setClip(22, 105, 200, 180);

				for (int i = 0; i < controlsText.length; i++)
				{
					midlet.font.setStyle(0);
					midlet.font.drawString(g, controlsText[i], 120, 120 - scrollY + (i * 14), Graphics.TOP | Graphics.HCENTER);
				}

				g.setClip(0, 0, 240, 320);

				midlet.font.setStyle(4);
				midlet.font.drawString(g, "Menyu", 23, 285, Graphics.TOP | Graphics.LEFT);

				scrollY++;

				// The 12 control lines wrap once scrollY passes 168.
				if (scrollY > controlsText.length * 14)
				{
					scrollY = -180;
				}
			}
			break;

			case 12:
			{
				// Screen 12 is an action rather than a view: it flips music and label between on
				// and off and returns to the main menu. Errors from the player are ignored so the
				// state still flips.
				if (soundState == 0)
				{
					try
					{
						player.stop();
					}
					catch (Exception x)
					{}

					soundState = 1;
					mainMenu[2] = "Ovoz yo'q";
				}
				else
				{
					try
					{
						player.start();
					}
					catch (Exception x)
					{}

					soundState = 0;
					mainMenu[2] = "Ovoz bor";
				}

				screen = 2;

				repaint();

				break;
			}

			case 13:
			{
				g.drawImage(menuBackground, 0, 0, Graphics.TOP | Graphics.LEFT);

				// Row 0 of each array is the column heading, and rows 1 to 5 come from the five
				// stored scores.
				String[] ranks = {"Top 5 talik", "1", "2", "3", "4", "5"};
				String[] names = {"Ism", midlet.scoreStore.names[0], midlet.scoreStore.names[1], midlet.scoreStore.names[2], midlet.scoreStore.names[3], midlet.scoreStore.names[4]};
				String[] scores = {"Achko", midlet.scoreStore.scores[0] + "", midlet.scoreStore.scores[1] + "", midlet.scoreStore.scores[2] + "", midlet.scoreStore.scores[3] + "", midlet.scoreStore.scores[4] + ""};

				for (int i = 0; i < names.length; i++)
				{
					midlet.font.setStyle(0);
					midlet.font.drawString(g, ranks[i], 47, 117 + (i * 25), Graphics.TOP | Graphics.HCENTER);
					midlet.font.drawString(g, names[i], 120, 117 + (i * 25), Graphics.TOP | Graphics.HCENTER);
					midlet.font.drawString(g, scores[i], 180, 117 + (i * 25), Graphics.TOP | Graphics.HCENTER);
					g.setColor(0xFF0000);
					// A red rule sits 18 px under each row's text.
					g.drawLine(23, 135 + (i * 25), 210, 135 + (i * 25));
				}

				midlet.font.setStyle(4);
				midlet.font.drawString(g, "Menyu", 23, 285, Graphics.TOP | Graphics.LEFT);

				break;
			}

			case 14:
				g.drawImage(menuBackground, 0, 0, Graphics.TOP | Graphics.LEFT);
				drawTextLines(g, helpText, 120, 120, 14);
				midlet.font.setStyle(4);
				midlet.font.drawString(g, "Orqa(#)", 190, 280, Graphics.TOP | Graphics.HCENTER);
				midlet.font.drawString(g, "Davom etish(*)", 60, 280, Graphics.TOP | Graphics.HCENTER);
				break;

			case 15:
				g.drawImage(menuBackground, 0, 0, Graphics.TOP | Graphics.LEFT);

				g.setClip(22, 105, 200, 180);

				// This screen never changes scrollY, so the text stays at the offset advanceScreen
				// set on entry, which is 0.
				for (int i = 0; i < aboutText.length; i++)
				{
					midlet.font.setStyle(0);
					midlet.font.drawString(g, aboutText[i], 120, 120 - scrollY + (i * 14), Graphics.TOP | Graphics.HCENTER);
				}

				g.setClip(0, 0, 240, 320);

				midlet.font.setStyle(4);
				midlet.font.drawString(g, "Menyu", 23, 285, Graphics.TOP | Graphics.LEFT);

				break;

			// Exit stops the music before telling the midlet to destroy itself.
			case 16:
			{
				try
				{
					player.stop();
				}
				catch (Exception x)
				{}

				midlet.destroyApp(false);
				midlet.notifyDestroyed();

				break;
			}

			case 19:
				g.drawImage(menuBackground, 0, 0, Graphics.TOP | Graphics.LEFT);

				// The button image at y 118 or 150 marks which of the two options is selected.
				if (startOption == 0)
				{
					g.drawImage(buttonImage, 17, 118, Graphics.TOP | Graphics.LEFT);
					midlet.font.setStyle(0);
					midlet.font.drawString(g, "Tayyorlanish", 120, 120, Graphics.TOP | Graphics.HCENTER);
					midlet.font.setStyle(1);
					midlet.font.drawString(g, "O'yin", 120, 152, Graphics.TOP | Graphics.HCENTER);
				}
				else
				{
					g.drawImage(buttonImage, 17, 150, Graphics.TOP | Graphics.LEFT);
					midlet.font.setStyle(1);
					midlet.font.drawString(g, "Tayyorlanish", 120, 120, Graphics.TOP | Graphics.HCENTER);
					midlet.font.setStyle(0);
					midlet.font.drawString(g, "O'yin", 120, 152, Graphics.TOP | Graphics.HCENTER);
				}

				// The lock stays on the second option until scoreStore.unlocked becomes 1, which
				// advanceScreen sets for scores of 500 or more.
				if (midlet.scoreStore.unlocked == 0)
				{
					g.drawImage(lockIcon, 186, 155, Graphics.TOP | Graphics.LEFT);
				}

				break;

			case 20:
				// The resume item goes through screen 100, which returns to the paused game.
				screen = 100;
				break;

			case 21:
				// New game clears the pause flag, restores the first label and shows the
				// instructions before bike select.
				midlet.gameCanvas.paused = false;
				mainMenu[0] = "O'yin";
				screen = 10;
				break;

			case 22:
				// Main menu resets the selection so the pause menu index does not carry over.
				selectedItem = 0;
				screen = 2;
				break;

			case 23:
				screen = 16;
				break;

			case 28:
			{
				g.drawImage(menuBackground, 0, 0, Graphics.TOP | Graphics.LEFT);
				midlet.font.setStyle(4);
				midlet.font.drawString(g, "DUNYO ACHKOSI", 120, 117, Graphics.TOP | Graphics.HCENTER);

				// Draws at most five rows and stops early at the end of the table.
				for (int i = 0; i < 5 && i + scrollIndex < scores.length; i++)
				{
					g.setColor(0xFF0000);
					g.drawLine(23, 160 + (i * 25), 210, 160 + (i * 25));
					midlet.font.setStyle(0);
					// Reads scores[scrollIndex] through scores[scrollIndex + 4], as far as the
					// downloaded table goes.
					midlet.font.drawString(g, scores[i + scrollIndex], 120, 142 + (i * 25), Graphics.TOP | Graphics.HCENTER);
				}

				// The "{" and "}" glyphs mark that more rows lie above or below; with fewer than
				// six entries scores.length - 5 is at most 0, so no down marker appears.
				if (scrollIndex > 0)
				{
					midlet.font.drawString(g, "{", 120, 280, Graphics.TOP | Graphics.HCENTER);
				}

				if (scrollIndex < scores.length - 5)
				{
					midlet.font.drawString(g, "}", 120, 294, Graphics.TOP | Graphics.HCENTER);
				}

				midlet.font.setStyle(4);
				midlet.font.drawString(g, "Menyu", 23, 285, Graphics.TOP | Graphics.LEFT);

				break;
			}

			case 29:
				g.drawImage(menuBackground, 0, 0, Graphics.TOP | Graphics.LEFT);
				// The answers to this prompt are handled in keyPressed: star opens the name form,
				// pound saves locally.
				drawTextLines(g, confirmText, 120, 120, 14);
				midlet.font.setStyle(4);
				midlet.font.drawString(g, "Yo'q(#)", 190, 280, Graphics.TOP | Graphics.RIGHT);
				midlet.font.drawString(g, "Ha(*)", 50, 280, Graphics.TOP | Graphics.LEFT);
				break;

			case 30:
			{
				// Draws the wait message, then moves to 31 so the game starts on the next paint,
				// after the message has been shown.
				try
				{
					player.stop();
				}
				catch (Exception x)
				{}

				g.setColor(0x000000);
				g.drawRect(0, 0, 240, 320);

				midlet.font.setStyle(4);
				midlet.font.drawString(g, "Kutib turing...", 120, 280, Graphics.TOP | Graphics.HCENTER);

				screen = 31;
			}
			break;

			case 31:
			{
				// The game is reset and unpaused before the display switches to it.
				midlet.gameCanvas.reset();
				midlet.gameCanvas.elapsed = 0;
				midlet.screenState.current = 1;
				midlet.gameCanvas.paused = false;
				midlet.display.setCurrent(midlet.gameCanvas);
			}
			break;

			case 32:
				g.drawImage(menuBackground, 0, 0, Graphics.TOP | Graphics.LEFT);
				g.drawImage(scorecardTitle, 120, 129, Graphics.TOP | Graphics.HCENTER);
				// Each digit is drawn as an image 26 px apart and centred on x 120; 472 gives "4"
				// at 94, "7" at 120 and "2" at 146. Scores below 0 or above 9999 draw no digits.
				if (midlet.gameCanvas.score >= 0 && midlet.gameCanvas.score < 10)
				{
					g.drawImage(scoreDigits[midlet.gameCanvas.score], 120, 163, Graphics.TOP | Graphics.HCENTER);
				}
				else
				{
					if (midlet.gameCanvas.score >= 10 && midlet.gameCanvas.score < 100)
					{
						String digits = midlet.gameCanvas.score + "";

						g.drawImage(scoreDigits[Integer.parseInt(digits.substring(0, 1))], 107, 163,
						Graphics.TOP | Graphics.HCENTER);

						g.drawImage(scoreDigits[Integer.parseInt(digits.substring(1))], 133, 163,
						Graphics.TOP | Graphics.HCENTER);
					}
					else
					{
						if (midlet.gameCanvas.score >= 100 && midlet.gameCanvas.score < 1000)
						{
							String digits = midlet.gameCanvas.score + "";

							g.drawImage(scoreDigits[Integer.parseInt(digits.substring(0, 1))], 94, 163,
							Graphics.TOP | Graphics.HCENTER);

							g.drawImage(scoreDigits[Integer.parseInt(digits.substring(1, 2))], 120, 163,
							Graphics.TOP | Graphics.HCENTER);

							g.drawImage(scoreDigits[Integer.parseInt(digits.substring(2))], 146, 163,
							Graphics.TOP | Graphics.HCENTER);
						}
						else
						{
							if (midlet.gameCanvas.score >= 1000 && midlet.gameCanvas.score < 10000)
							{
								String digits = midlet.gameCanvas.score + "";

								g.drawImage(scoreDigits[Integer.parseInt(digits.substring(0, 1))], 81, 163,
								Graphics.TOP | Graphics.HCENTER);

								g.drawImage(scoreDigits[Integer.parseInt(digits.substring(1, 2))], 107, 163,
								Graphics.TOP | Graphics.HCENTER);

								g.drawImage(scoreDigits[Integer.parseInt(digits.substring(2, 3))], 133, 163,
								Graphics.TOP | Graphics.HCENTER);

								g.drawImage(scoreDigits[Integer.parseInt(digits.substring(3))], 159, 163,
								Graphics.TOP | Graphics.HCENTER);
							}
						}
					}
				}

				break;

			case 60:
				// Builds the stored entry as the name, "::", the score and a fixed field, each
				// joined by "::", and saves it before any upload.
				midlet.nameForm.readInput();
				midlet.scoreStore.entry = midlet.nameForm.playerName + "::" + midlet.nameForm.playerScore + "::India::";
				midlet.scoreStore.save();
				if (midlet.nameForm.submitOnline)
				{
					midlet.screenState.current = 3;
					// With online submission the upload screen takes over the display, and the
					// local check below is skipped.
					midlet.uploadScreen.prepare(midlet.nameForm.details, midlet.nameForm.playerName);
					midlet.display.setCurrent(midlet.uploadScreen);
					break;
				}
				// Returns to the menu; when a stored top-5 score is below the current one, it
				// first sets unlocked and saves that.
				if (midlet.scoreStore.scores[0] >= midlet.gameCanvas.score
				&& midlet.scoreStore.scores[1] >= midlet.gameCanvas.score
				&& midlet.scoreStore.scores[2] >= midlet.gameCanvas.score
				&& midlet.scoreStore.scores[3] >= midlet.gameCanvas.score
				&& midlet.scoreStore.scores[4] >= midlet.gameCanvas.score)
				{
					screen = 2;
					break;
				}
				midlet.scoreStore.unlocked = 1;
				midlet.scoreStore.save();
				screen = 2;
				break;

			case 100:
			{
				// Reached from the pause menu with paused set, it returns to the game; otherwise
				// it shows bike select.
				if (midlet.gameCanvas.paused)
				{
					try
					{
						player.stop();
					}
					catch (Exception x)
					{}

					midlet.gameCanvas.paused = false;
                                        midlet.gameCanvas.finished = false;
					midlet.screenState.current = 1;
					midlet.display.setCurrent(midlet.gameCanvas);
				}
				else
				{
					g.drawImage(selectBackground, 0, 0, Graphics.TOP | Graphics.LEFT);
					g.drawImage(selectBikeTitle, 120, 277, Graphics.TOP | Graphics.HCENTER);

					switch (bikeIndex)
					{
						case 0:
							g.drawImage(bikeStock, 120, 220, Graphics.TOP | Graphics.HCENTER);
							break;
						case 1:
							g.drawImage(bikeColorA, 120, 220, Graphics.TOP | Graphics.HCENTER);
							break;
						case 2:
							g.drawImage(bikeColorB, 120, 220, Graphics.TOP | Graphics.HCENTER);
							break;
						case 3:
							g.drawImage(bikeColorC, 120, 220, Graphics.TOP | Graphics.HCENTER);
							break;
					}

					midlet.font.setStyle(4);
					g.drawImage(arrowRight, 163, 235, Graphics.TOP | Graphics.LEFT);
					g.drawImage(arrowLeft, 63, 235, Graphics.TOP | Graphics.LEFT);
				}
				break;
			}

			case 1000:
				g.setColor(0xFFFFFF);
				g.fillRect(0, 0, 240, 320);
				g.drawImage(soundIcon, 120, 160, Graphics.VCENTER | Graphics.HCENTER);
				midlet.font.setStyle(3);
				// The two soft-key labels sit at opposite screen edges.
				midlet.font.drawString(g, "Ha(*)", 20, 285, Graphics.TOP | Graphics.LEFT);
				midlet.font.drawString(g, "Yo'q(#)", 220, 285, Graphics.TOP | Graphics.RIGHT);
				break;
		}
	}

	public final void keyPressed(int keyCode)
	{
		try
		{
			// Game actions are tried first so that arrow keys and the digit keys both work.
			final int action = getGameAction(keyCode);

			// The digit keys 2, 4, 5, 6 and 8 have no game action on some phones; their own codes
			// stand beside the game actions below.
			switch ((action != 0) ? action : keyCode)
			{
				case Canvas.UP:
				case Canvas.KEY_NUM2:
					if (screen == 2)
                                        {
						// Wraps from the first item to the last: with selected 0, 0 + (7 - 1)
						// gives 6.
						selectedItem = (selectedItem > 0) ? selectedItem - 1 : selectedItem + (mainMenu.length - 1);
                                        }
					else if (screen == 3)
                                        {
						selectedItem = (selectedItem > 0) ? selectedItem - 1 : selectedItem + (pauseMenu.length - 1);
                                        }
					else if (screen == 19 && startOption == 1)
                                        {
						startOption = 0;
                                        }
					else if (screen == 28 && scrollIndex > 0)
                                        {
						scrollIndex--;
                                        }
					break;

				case Canvas.LEFT:
				case Canvas.KEY_NUM4:	
                                        if (screen == 100)
                                        {
                                            // Bike selection wraps both ways over 0 to 3.
                                            if (bikeIndex == 0)
                                            {
                                                bikeIndex = 3;
                                            }
                                            else
                                            {
                                                bikeIndex--;
                                            }
                                        }
					else if (screen == 2 && soundState == 0 && selectedItem == 2)
                                        {
                                             // Lowers the volume one step at a time and stops at
                                             // 0.
                                             if (volumeLevel >= 1)
                                             {
                                                volumeLevel--;
                                                volumeControl.setLevel(volumeLevel * 20);
                                             }
                                        }
					break;

				case Canvas.RIGHT:
                                case Canvas.KEY_NUM6:
                                        if (screen == 100)
                                        {
                                            if (bikeIndex == 3)
                                            {
                                                bikeIndex = 0;
                                            }
                                            else
                                            {
                                                bikeIndex++;
                                            }
                                        }
					else if (screen == 2 && soundState == 0 && selectedItem == 2)
                                        {
                                             // Raises the volume one step at a time and stops at
                                             // 5, level 100.
                                             if (volumeLevel <= 4)
                                             {
                                                volumeLevel++;
                                                volumeControl.setLevel(volumeLevel * 20);
                                             }
                                        }
					break;

				case Canvas.DOWN:
                                case Canvas.KEY_NUM8:
                                        if (screen == 2)
                                        {
                                            // Wraps from the last item back to 0.
                                            selectedItem = (selectedItem < mainMenu.length - 1) ? selectedItem + 1 : 0;
                                        }
					else if (screen == 3)
                                        {
						selectedItem = (selectedItem < pauseMenu.length - 1) ? selectedItem + 1 : 0;
                                        }
					else if (screen == 19 && startOption == 0 && midlet.scoreStore.unlocked == 1)
                                        {
						startOption = 1;
                                        }
					else if (screen == 28 && scrollIndex < scores.length - 5)
                                        {
						scrollIndex++;
                                        }
					break;

				case Canvas.FIRE:
                                case Canvas.KEY_NUM5:
					advanceScreen();
					break;

				default:

					// -7 is the right soft key, -6 the left one
					if ((keyCode == -7 || keyCode == Canvas.KEY_POUND))
					{
						// Pound on the sound prompt turns sound off and goes to the intro,
						// mirroring what advanceScreen does for a yes.
						if (screen == 1000)
						{
							soundState = 1;
							screen = 1;
							mainMenu[2] = "Ovoz yo'q";							
						}
						else if (screen == 14)
						{
							screen = 2;
						}
						else if (screen == 29)
						{
							// Declining online submission still saves locally; when the score
							// beats any stored top-5 score, submitOnline is cleared before
							// readInput.
							if (midlet.scoreStore.scores[0] < midlet.gameCanvas.score
							|| midlet.scoreStore.scores[1] < midlet.gameCanvas.score
							|| midlet.scoreStore.scores[2] < midlet.gameCanvas.score
							|| midlet.scoreStore.scores[3] < midlet.gameCanvas.score
							|| midlet.scoreStore.scores[4] < midlet.gameCanvas.score)
							{
								midlet.nameForm.submitOnline = false;
							}
							midlet.nameForm.readInput();
							midlet.scoreStore.entry = midlet.nameForm.playerName + "::" + midlet.nameForm.playerScore + "::India::";
							midlet.scoreStore.save();
							screen = 2;
						}
					}
					else if ((keyCode == -6 || keyCode == Canvas.KEY_STAR))
					{
						if (screen == 14)
						{
							// Star on the help screen fetches the world table, and parseHighScores
							// then switches to screen 28.
							downloadScores();
						}
						else if (screen == 29)
						{
							midlet.nameForm.submitOnline = true;
							midlet.display.setCurrent(midlet.nameForm);
						}
						else
						{
							// On other screens star acts like fire.
							advanceScreen();
						}
					}
					break;
			}
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * Reads up to the declared length, or to the end of the stream when getLength returns -1,
	 * appending each byte as a char with no charset decoding. Any failure returns to the main
	 * menu, and the stream and connection are closed in finally either way.
	 */
	private void downloadScores()
	{
		HttpConnection connection = null;
		InputStream inputStream = null;

		try
		{
			downloadedData = "";
			scrollIndex = 0;

			String url = "http://www.scores.example/backend/globalhighscore1.asp?game=DirtBikeAfrica";

			connection = (HttpConnection)Connector.open(url);

			inputStream = connection.openInputStream();
			int contentLength = (int)connection.getLength();
			// The response code is requested but not checked, so an error page would still be
			// parsed.
			connection.getResponseCode();

			if (contentLength > 0)
			{
				int b;
				for (int i = 0; i < contentLength && (b = inputStream.read()) != -1; i++)
				{
					downloadedData += (char)b;
				}
			}
			else
			{
				int ch;
				while ((ch = inputStream.read()) != -1)
				{
					downloadedData += (char)ch;
				}
			}

			parseHighScores();
		}
		catch (Exception e)
		{
			screen = 2;
			e.printStackTrace();
		}
		finally
		{
			try
			{
				if (inputStream != null)
				{
					inputStream.close();
				}
				if (connection != null)
				{
					connection.close();
				}
			}
			catch (IOException e)
			{}
		}
	}

	/**
	 * Expects entries ending in "~~" followed by '{' and the count. For "a~~b~~c~~{3" the count is
	 * 3, three entries are cut, and screen 28 is set once numSubs reaches 2. If the count cannot
	 * be parsed, the stack trace is printed and the screen does not change.
	 */
	private void parseHighScores()
	{
		try
		{
			scoreCount = Integer.parseInt(downloadedData.substring(downloadedData.indexOf('{') + 1, downloadedData.length()));
			// If there are more "~~" pieces than the count, numSubs stops at scoreCount - 1,
			// keeping writes in bounds, and later pieces overwrite the last slot.
			scores = new String[Math.min(scoreCount, countSeparators(downloadedData) + 1)];

			int numSubs = 0;

			while (downloadedData.indexOf("~~") != -1)
			{			
				scores[numSubs] = downloadedData.substring(0, downloadedData.indexOf("~~"));
				downloadedData = downloadedData.substring(downloadedData.indexOf("~~") + 2);

				if (numSubs < scoreCount - 1)
				{
					numSubs++;

					if (numSubs == scoreCount - 1)
					{
						screen = 28;
						midlet.display.setCurrent(midlet.menuCanvas);
					}
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Counts non-overlapping "~~" by stepping 2 past each match, so "~~~~" counts 2 and "~~~"
	 * counts 1.
	 */
	private static int countSeparators(String data)
	{
		int count = 0;
		int index = data.indexOf("~~");
		while (index != -1)
		{
			count++;
			index = data.indexOf("~~", index + 2);
		}
		return count;
	}

	/**
	 * Runs for fire, 5, and star on the screens keyPressed does not handle itself; screens with no
	 * case here ignore the key.
	 */
	private void advanceScreen()
	{
		switch (screen)
		{
			case 1:
				screen = 2;
				break;
			case 2:
				// Main-menu item i opens screen 10 + i, so item 3 shows the top five and item 6
				// exits; the scroll offset is reset for the text screens.
				screen = 10 + selectedItem;
				scrollY = 0;
				break;
			case 3:
				screen = 20 + selectedItem;
				break;
			case 10:
				screen = 100;
				break;
			case 11:
				screen = 2;
				break;
			case 13:
				screen = 2;
				break;
			case 15:
				screen = 2;
				break;
			case 19:
				screen = 30;
				break;
			case 28:
				screen = 2;
				break;
			case 32:
			{
				// A score of 500 or more unlocks the second start option before the submit prompt.
				if (midlet.gameCanvas.score >= 500)
				{
					midlet.scoreStore.unlocked = 1;
					midlet.scoreStore.save();
				}
				screen = 29;
			}
			break;
			case 100:
			{
				screen = 19;
			}
			break;
			case 1000:
			{
				soundState = 0;
				screen = 1;
				mainMenu[2] = "Ovoz bor";
			}
		}
	}

}
