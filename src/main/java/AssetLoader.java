import java.io.InputStream;
import java.util.Vector;

/**
 * The table of loaded sprite banks. Bank N comes from the text file /r/bankN.txt, whose lines
 * are "frame w h ax ay rgb" (rgb in hex, or - for an invisible frame) and "seq f:ms f:ms ...";
 * both are numbered from 0 in order of appearance, and # starts a comment line.
 */
final class AssetLoader
{
	/**
	 * Per bank: its frames, each {width, height, hotspot x, hotspot y, rgb or -1}. Null while the
	 * bank is not loaded.
	 */
	static int[][][] frames = new int[ 16 ][][];
	/**
	 * Per bank: its sequences, each {frame, ms, frame, ms, ...}.
	 */
	static int[][][] sequences = new int[ 16 ][][];

	/**
	 * Reads a bank once. A missing file or a read or parse error still stores the bank, with
	 * whatever lines were parsed before it.
	 */
	static void load( int bank, int variant )
	{
		// A loaded bank is never read again. unload clears this slot so that the next load reads
		// the file again.
		if ( frames[ bank ] != null )
			return;

		Vector frameList = new Vector();
		Vector sequenceList = new Vector();
		try
		{
			// With no file, both lists stay empty. The bank is then stored as loaded with no
			// frames and no sequences, and it is not tried again.
			InputStream in = AssetLoader.class.getResourceAsStream( "/r/bank" + bank + ".txt" );
			if ( in == null )
			{
				System.out.println( "AssetLoader.load(): no bank " + bank );
			}
			else
			{
				StringBuffer line = new StringBuffer();
				int c;
				do
				{
					c = in.read();
					// The last line needs no trailing newline, because end of stream parses
					// whatever is buffered.
					if ( c == '\n' || c == -1 )
					{
						parseLine( line.toString().trim(), frameList, sequenceList );
						line.setLength( 0 );
					}
					else if ( c != '\r' )
					{
						// Each byte becomes one char, so only single-byte text reads as written.
						line.append( (char) c );
					}
				}
				while ( c != -1 );
				in.close();
			}
		}
		catch ( Exception e )
		{
			// A bad number or a short line ends parsing here. The bank is still stored with the
			// lines parsed before it.
			e.printStackTrace();
			System.out.println( "Exception" );
		}

		int[][] bankSequences = new int[ sequenceList.size() ][];
		sequenceList.copyInto( bankSequences );
		sequences[ bank ] = bankSequences;
		int[][] bankFrames = new int[ frameList.size() ][];
		frameList.copyInto( bankFrames );
		frames[ bank ] = bankFrames;
	}

	/**
	 * Drops a loaded bank; the variant is always 0. Sprites made before keep their own copy.
	 */
	static void unload( int bank, int variant )
	{
		frames[ bank ] = null;
		sequences[ bank ] = null;
	}

	private static void parseLine( String line, Vector frameList, Vector sequenceList )
	{
		// Blank and # lines are skipped, so frames and sequences are numbered only among their own
		// lines.
		if ( line.length() == 0 || line.charAt( 0 ) == '#' )
			return;

		Vector words = new Vector();
		int start = 0;
		int length = line.length();
		// i == length acts as a final separator so the last word is kept. A run of spaces or tabs
		// yields no empty words.
		for ( int i = 0; i <= length; i++ )
		{
			if ( i == length || line.charAt( i ) == ' ' || line.charAt( i ) == '\t' )
			{
				if ( i > start )
					words.addElement( line.substring( start, i ) );
				start = i + 1;
			}
		}

		int count = words.size();
		// Any first word other than "frame" is read as a sequence line.
		if ( words.elementAt( 0 ).equals( "frame" ) )
		{
			int[] frame = new int[ 5 ];
			for ( int i = 0; i < 4; i++ )
				frame[ i ] = Integer.parseInt( (String) words.elementAt( i + 1 ) );
			String rgb = (String) words.elementAt( 5 );
			// A hex rgb such as ff0000 gives 0xFF0000.
			frame[ 4 ] = rgb.equals( "-" ) ? -1 : Integer.parseInt( rgb, 16 );
			frameList.addElement( frame );
		}
		else
		{
			// A "seq" line: each word after the first is frame:ms.
			int[] sequence = new int[ ( count - 1 ) * 2 ];
			// Every word must hold a colon. A seq line with no pairs gives an empty sequence.
			for ( int i = 1; i < count; i++ )
			{
				String pair = (String) words.elementAt( i );
				int colon = pair.indexOf( ':' );
				sequence[ ( i - 1 ) * 2 ] = Integer.parseInt( pair.substring( 0, colon ) );
				sequence[ ( i - 1 ) * 2 + 1 ] = Integer.parseInt( pair.substring( colon + 1 ) );
			}
			sequenceList.addElement( sequence );
		}
	}
}
