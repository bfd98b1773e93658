/**
 * Labels class
 * In-game texts read once per run: the picker's caption, the score caption and the "of" of the
 * goal counters ("3 of 10").
 */
final class Labels
{

	static String	titleLabel;

	static String	timeLabel;

	static String	ofLabel;

	static void load()
	{
		titleLabel = Resources.getText( 570360360 );
		timeLabel = Resources.getText( 570360361 );
		ofLabel = Resources.getText( 570360162 );
	}

	static void unload()
	{
		titleLabel = null;
		timeLabel = null;
		ofLabel = null;
	}
}
