import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Hashtable;

/**
 * Loads the resource data by id: texts from r/texts.txt, int arrays from r/arrays.txt and raw
 * files (images, sounds) from r/<decimal id>.
 */
public final class Resources
{
	/**
	 * The chosen language, -1 until one is chosen. Kept in record 1 of record store 0.
	 */
	public static int				languageIndex		= -1;

	/**
	 * Ids column of the language picker; only its length matters.
	 */
	public static int[]				languageItems		= { 0 };

	/**
	 * languageItems, languageNames, languageResources and languageCodes are parallel: same length,
	 * same order.
	 */
	public static String[]			languageNames		= { "English" };

	/**
	 * The resource id of each language. Loading one through load(int) makes it the chosen
	 * language.
	 */
	public static int[]				languageResources	= { 570359808 };

	/**
	 * Parts of merged resources. No merged ids are used, so it is empty.
	 */
	public static int[]				resourceTable		= new int[0];

	/**
	 * Items loaded so far by load(int[]).
	 */
	public static int				loadProgress;

	public static boolean			loading;

	/**
	 * While true, load(int[]) waits before its next item.
	 */
	public static boolean			resourcesPaused;

	public static boolean			testLocalisation;

	private static final String[]	languageCodes		= { "en" };

	private static Hashtable		texts;

	private static Hashtable		arrays;

	/**
	 * Bytes kept by load(int[]) until release(int).
	 */
	private static Hashtable		cache				= new Hashtable();

	/**
	 * Reads back the language chosen in an earlier session (-1 when there is none).
	 */
	public static void init()
	{
		languageIndex = -1;
		byte[] data = Storage.read( 0, 1 );
		// Only the first byte is read, so the stored index must fit in a byte.
		if ( data != null && data.length > 0 )
			languageIndex = data[ 0 ];
	}

	/**
	 * A locale that names a known language chooses it. Null changes nothing.
	 */
	public static void setLocale( String locale )
	{
		if ( locale == null )
			return;

		// Lower-cased, so "EN-us" matches "en".
		locale = locale.toLowerCase();
		for ( int i = 0; i < languageCodes.length; ++i )
		{
			// There is no break, so the last matching code wins.
			if ( locale.startsWith( languageCodes[ i ] ) )
				languageIndex = i;
		}
	}

	/**
	 * Never null: an unknown id (0 and 32767 included) gives "".
	 */
	public static String getText( int id )
	{
		if ( texts == null )
			texts = readTable( "texts.txt", false );

		String text = (String) texts.get( new Integer( id ) );
		return text == null ? "" : text;
	}

	/**
	 * Never null: an unknown id gives an empty array.
	 */
	public static int[] getIntArray( int id )
	{
		if ( arrays == null )
			arrays = readTable( "arrays.txt", true );

		int[] values = (int[]) arrays.get( new Integer( id ) );
		// A found array is the table's own, so writing into it changes later reads. The empty
		// array is new each call.
		return values == null ? new int[0] : values;
	}

	/**
	 * The raw bytes of resource id (null if absent). A language resource id makes that language
	 * the chosen one, remembers it and reloads the texts; it has no raw file.
	 */
	public static byte[] load( int id )
	{
		// Language ids are handled before the cache or the files are checked, so they are never
		// cached.
		for ( int i = 0; i < languageResources.length; ++i )
		{
			if ( languageResources[ i ] == id )
			{
				languageIndex = i;
				// The choice is saved before the texts reload.
				Storage.save( 0 );
				texts = readTable( "texts.txt", false );
				return null;
			}
		}

		Integer key = new Integer( id );
		byte[] data = (byte[]) cache.get( key );
		if ( data != null )
			return data;

		return readFile( "/r/" + id );
	}

	/**
	 * Loads and keeps each resource of the group, counting every item in loadProgress.
	 */
	public static void load( int[] ids )
	{
		for ( int i = 0; i < ids.length; ++i )
		{
			// Sleeps in 50 ms steps, blocking the calling thread while resourcesPaused is set.
			while ( resourcesPaused )
			{
				try
				{
					Thread.sleep( 50 );
				}
				catch ( Exception e )
				{
					e.printStackTrace();
					System.out.println("Exception");
				}
			}

			byte[] data = load( ids[ i ] );
			// A missing resource still counts in loadProgress but is not kept, so a later load
			// reads the file again.
			if ( data != null )
				cache.put( new Integer( ids[ i ] ), data );
			// Only grows here; nothing in this class resets it.
			++loadProgress;
		}
	}

	/**
	 * Drops the bytes kept for id.
	 */
	public static void release( int id )
	{
		cache.remove( new Integer( id ) );
	}

	private static byte[] readFile( String name )
	{
		InputStream in = null;
		try
		{
			in = Resources.class.getResourceAsStream( name );
			if ( in == null )
				return null;

			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int count;
			// read returns -1 at the end of the stream.
			while ( ( count = in.read( buffer ) ) > 0 )
				out.write( buffer, 0, count );

			return out.toByteArray();
		}
		catch ( Exception e )
		{
			e.printStackTrace();
			System.out.println("Exception");
			return null;
		}
		finally
		{
			try
			{
				if ( in != null )
					in.close();
			}
			catch ( Exception e )
			{
				e.printStackTrace();
				System.out.println("Exception");
			}
		}
	}

	/**
	 * Reads lines "<decimal id>=<value>" from r/<name>. Texts turn "\n" into a newline; arrays
	 * are comma-separated ints (none after '=' gives an empty array). Lines without '=' or
	 * starting with '#' are skipped.
	 */
	private static Hashtable readTable( String name, boolean intArrays )
	{
		Hashtable table = new Hashtable();
		byte[] data = readFile( "/r/" + name );
		if ( data == null )
			return table;

		String content;
		try
		{
			content = new String( data, "UTF-8" );
		}
		catch ( Exception e )
		{
			e.printStackTrace();
			System.out.println("Exception");
			return table;
		}

		int start = 0;
		int length = content.length();
		while ( start < length )
		{
			int end = content.indexOf( '\n', start );
			if ( end == -1 )
				end = length;

			String line = content.substring( start, end );
			start = end + 1;

			// Strips the \r of CRLF line ends.
			if ( line.endsWith( "\r" ) )
				line = line.substring( 0, line.length() - 1 );

			int separator = line.indexOf( '=' );
			// A separator at 0 ("=x") is skipped too. separator > 0 means the line has a first
			// character, so charAt(0) is always in range.
			if ( separator <= 0 || line.charAt( 0 ) == '#' )
				continue;

			// A key that is not a number throws NumberFormatException, which this method does not
			// catch. A repeated id replaces the earlier value.
			Integer key = new Integer( Integer.parseInt( line.substring( 0, separator ).trim() ) );
			// Not trimmed, so texts keep their leading and trailing spaces.
			String value = line.substring( separator + 1 );
			if ( intArrays )
				table.put( key, parseInts( value ) );
			else
				table.put( key, unescape( value ) );
		}
		return table;
	}

	private static int[] parseInts( String value )
	{
		value = value.trim();
		if ( value.length() == 0 )
			return new int[0];

		// One piece more than the commas: "1,2,3" gives 3. An empty piece, as in "1,,2" or "1,2,",
		// makes parseInt throw.
		int count = 1;
		for ( int i = 0; i < value.length(); ++i )
		{
			if ( value.charAt( i ) == ',' )
				++count;
		}

		int[] values = new int[count];
		int start = 0;
		for ( int i = 0; i < count; ++i )
		{
			int end = value.indexOf( ',', start );
			if ( end == -1 )
				end = value.length();

			values[ i ] = Integer.parseInt( value.substring( start, end ).trim() );
			start = end + 1;
		}
		return values;
	}

	private static String unescape( String value )
	{
		// Strings with no escape are returned as they are.
		if ( value.indexOf( "\\n" ) == -1 )
			return value;

		StringBuffer sb = new StringBuffer( value.length() );
		for ( int i = 0; i < value.length(); ++i )
		{
			char c = value.charAt( i );
			// Only a backslash followed by n is replaced; any other backslash is kept. Example:
			// a\nb becomes "a", a newline, then "b".
			if ( c == '\\' && i + 1 < value.length() && value.charAt( i + 1 ) == 'n' )
			{
				sb.append( '\n' );
				++i;
			}
			else
				sb.append( c );
		}
		return sb.toString();
	}
}
