import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/** Asks the player's name after a ride; OK hands back to the menu at screen 60. */
final class NameForm extends Form implements CommandListener
{
	private DareDevil240 midlet;
	private TextField nameField = new TextField("Ism", "", 12, TextField.ANY);
	String playerName;
	int playerScore;
	/** The upload's query, name=...&score=... */
	String details;
	boolean submitOnline;

	NameForm(DareDevil240 midlet)
	{
		super("Dunyo achkosi");
		this.midlet = midlet;
		append(nameField);
		addCommand(new Command("OK", Command.OK, 1));
		setCommandListener(this);
	}

	void readInput()
	{
		playerName = nameField.getString();
		playerScore = midlet.gameCanvas.score;

		// The name goes into a URL: all but letters and digits are sent as %XX.
		StringBuffer name = new StringBuffer();
		for (int i = 0; i < playerName.length(); i++)
		{
			char c = playerName.charAt(i);
			if (Character.isDigit(c) || (c | 0x20) >= 'a' && (c | 0x20) <= 'z')
			{
				name.append(c);
			}
			else
			{
				name.append((c & 0xFF) < 16 ? "%0" : "%").append(Integer.toHexString(c & 0xFF));
			}
		}

		details = "name=" + name + "&score=" + playerScore;
	}

	public void commandAction(Command command, Displayable displayable)
	{
		midlet.menuCanvas.screen = 60;
		midlet.display.setCurrent(midlet.menuCanvas);
	}
}
