import javax.microedition.rms.RecordStore;

/**
 * MIDP record stores by number; store n is named "s" + n. Record numbers start at 1.
 */
final class Storage
{
	private static String name( int store )
	{
		return "s" + store;
	}

	static boolean exists( int store )
	{
		// MIDP returns null rather than an empty array when the suite has no stores.
		String[] names = RecordStore.listRecordStores();
		if ( names != null )
		{
			for ( int i = 0; i < names.length; i++ )
			{
				if ( names[ i ].equals( name( store ) ) )
					return true;
			}
		}
		return false;
	}

	/**
	 * null when the store or the record does not exist.
	 */
	static byte[] read( int store, int rec )
	{
		if ( !exists( store ) )
			return null;

		byte[] data = null;
		try
		{
			RecordStore rs = RecordStore.openRecordStore( name( store ), false );
			// Record ids are handed out upward from 1, so a rec at or past the next id was never
			// written, and data stays null.
			if ( rec < rs.getNextRecordID() )
				data = rs.getRecord( rec );
			rs.closeRecordStore();
		}
		catch ( Exception e )
		{
			e.printStackTrace();
			System.out.println("Exception");
		}
		return data;
	}

	/**
	 * Creates the store and adds records up to rec as needed (empty ones before it), otherwise
	 * replaces the record.
	 */
	static void write( int store, int rec, byte[] data )
	{
		try
		{
			RecordStore rs = RecordStore.openRecordStore( name( store ), true );
			// Empty records pad the store so the new record gets exactly id rec. Writing rec 3 to
			// a new store adds 1 and 2 empty, then 3.
			while ( rs.getNextRecordID() < rec )
				rs.addRecord( null, 0, 0 );

			if ( rs.getNextRecordID() == rec )
				rs.addRecord( data, 0, data.length );
			else
				rs.setRecord( rec, data, 0, data.length );
			rs.closeRecordStore();
		}
		catch ( Exception e )
		{
			e.printStackTrace();
			System.out.println("Exception");
		}
	}

	static void delete( int store )
	{
		if ( !exists( store ) )
			return;

		try
		{
			// The exists check keeps a missing store from throwing here.
			RecordStore.deleteRecordStore( name( store ) );
		}
		catch ( Exception e )
		{
			e.printStackTrace();
			System.out.println("Exception");
		}
	}

	/**
	 * Store 0 keeps the settings: record 1 holds the chosen language.
	 */
	static void save( int store )
	{
		if ( store == 0 )
			write( 0, 1, new byte[] { (byte)Resources.languageIndex } );
	}
}
