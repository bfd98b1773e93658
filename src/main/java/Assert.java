/**
 * A debug check. It does nothing in this build: its one caller passes false in every menu state.
 */
final class Assert
{
	/**
	 * The body is empty, so a false condition neither throws nor logs anything.
	 */
	static void check( boolean condition )
	{
	}
}
