/** Which screen the MIDlet's loop drives: 0 the menu, 1 the ride, 3 the upload screen. */
final class ScreenState
{
	int current;
}
