/**
 * Device facts read at start.
 */
final class Platform
{
	/**
	 * Display.vibrate(0) stops any vibration and returns false when the device has no vibrator the
	 * game can control.
	 */
	static void init()
	{
		// GameMain.display must be set before this runs.
		GameMain.vibraUnavailable = !GameMain.display.vibrate( 0 );
	}
}
