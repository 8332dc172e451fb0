import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Text in the phone's own font, one colour and weight a style: 0 the selected item and body text,
 * 1 the other menu items, 3 labels on white, 4 titles and soft-key labels.
 */
final class GameFont
{
	private static final Font PLAIN = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
	private static final Font BOLD = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
	private int style;

	void setStyle(int style)
	{
		this.style = style;
	}

	void drawString(Graphics g, String text, int x, int y, int anchor)
	{
		switch (style)
		{
			case 1:
				g.setColor(0x9FB4D8);
				break;
			case 3:
				g.setColor(0x000000);
				break;
			case 4:
				g.setColor(0xFFD400);
				break;
			default:
				g.setColor(0xFFFFFF);
		}

		g.setFont((style == 4) ? BOLD : PLAIN);
		g.drawString(text, x, y, anchor);
	}
}
