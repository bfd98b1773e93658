/**
 * Labels class
 * In-game texts read once per run: the picker's caption, the score caption and the "of" of the
 * goal counters ("3 of 10").
 */
final class Labels
{

	static String	boostLabel;

	static String	scoreLabel;

	static String	ofLabel;

	/**
	 * Texts come in the current language, so load runs again after a language change.
	 */
	static void load()
	{
		boostLabel = Resources.getText( 570360360 );
		scoreLabel = Resources.getText( 570360361 );
		ofLabel = Resources.getText( 570360162 );
	}

	/**
	 * After this the labels are null until load runs again.
	 */
	static void unload()
	{
		boostLabel = null;
		scoreLabel = null;
		ofLabel = null;
	}
}
