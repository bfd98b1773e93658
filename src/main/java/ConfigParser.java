/**
 * Reads descriptor values.
 */
final class ConfigParser
{
	/**
	 * null and every value other than "true" (in any case) give false.
	 */
	static boolean parseBoolean( String value )
	{
		return value != null && value.equalsIgnoreCase( "true" );
	}

	/**
	 * Splits text in two at the space nearest its middle, looking at most slack characters to
	 * either side; with no space there the text is cut at the middle. Always two lines.
	 */
	static String[] wrap( String text, int slack )
	{
		int middle = text.length() / 2;
		int cut = middle;

		for ( int i = 0; i <= slack; i++ )
		{
			// Left is tried before right at each distance, so the earlier space wins a tie.
			if ( middle - i >= 0 && text.charAt( middle - i ) == ' ' )
			{
				cut = middle - i;
				break;
			}
			if ( middle + i < text.length() && text.charAt( middle + i ) == ' ' )
			{
				cut = middle + i;
				break;
			}
		}

		// "ab cd" has middle 2, a space, so it gives "ab" and "cd". With no space found, "abcd"
		// gives "ab" and "cd".
		return new String[] { text.substring( 0, cut ).trim(), text.substring( cut ).trim() };
	}
}
