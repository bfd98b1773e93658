import java.io.ByteArrayInputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * One MMAPI player per sound resource id, made from the resource's WAV bytes.
 */
final class Sound
{
	static boolean					soundOn;

	/**
	 * Only shown in the options; nothing vibrates.
	 */
	static boolean					vibraOn;

	private static final Hashtable	players	= new Hashtable();

	/**
	 * Creates and prefetches the player for id. An absent resource is skipped.
	 */
	static void preload( int id )
	{
		// A loaded id keeps its player, so repeated plays do not rebuild it.
		if ( players.get( new Integer( id ) ) != null )
			return;

		byte[] data = ResourceLoader.loadResource( id );
		if ( data == null )
			return;

		try
		{
			// On any failure the id stays out of the table, and the next play tries to load it
			// again.
			Player player = Manager.createPlayer( new ByteArrayInputStream( data ), "audio/x-wav" );
			player.realize();
			player.prefetch();
			players.put( new Integer( id ), player );
		}
		catch ( Exception e )
		{
			e.printStackTrace();
			System.out.println("Exception");
		}
	}

	/**
	 * Plays id from its start; silent while soundOn is false. A sound not loaded (or released)
	 * is loaded first.
	 */
	static void play( int id, boolean loop )
	{
		if ( !soundOn )
			return;

		preload( id );
		Player player = (Player)players.get( new Integer( id ) );
		if ( player == null )
			return;

		try
		{
			// Stopping and rewinding first restarts a sound that is still playing from its start.
			player.stop();
			player.setMediaTime( 0L );
			// Every caller plays once, the default loop count.
			if ( loop )
				player.setLoopCount( -1 );
			player.start();
		}
		catch ( Exception e )
		{
			e.printStackTrace();
			System.out.println("Exception");
		}
	}

	static void stopAll()
	{
		// Players stay loaded and prefetched; only playback stops.
		for ( Enumeration e = players.elements(); e.hasMoreElements(); )
			stop( (Player)e.nextElement() );
	}

	/**
	 * Stops and frees the player of id.
	 */
	static void unload( int id )
	{
		Player player = (Player)players.remove( new Integer( id ) );
		if ( player != null )
			close( player );
	}

	/**
	 * Stops and frees every player; play loads them again when needed.
	 */
	static void release()
	{
		for ( Enumeration e = players.elements(); e.hasMoreElements(); )
			close( (Player)e.nextElement() );
		// Cleared after closing, so a later play finds no closed player and loads a new one.
		players.clear();
	}

	private static void stop( Player player )
	{
		try
		{
			player.stop();
		}
		catch ( Exception e )
		{
			e.printStackTrace();
			System.out.println("Exception");
		}
	}

	private static void close( Player player )
	{
		try
		{
			player.stop();
			player.close();
		}
		catch ( Exception e )
		{
			e.printStackTrace();
			System.out.println("Exception");
		}
	}
}
