public final class ResourceLoader
{
	public static byte[] loadResource( int id )
	{
		// if this is a merged resource, load its parts separately and combine them
		if ( ( id & 0x1F000000 ) == 0x06000000 )
		{
			int index = id & 0x00007FFF;
			if ( ( id & 0x00FF0000 ) == 0 )
			{
				// The base part comes from table entry index and the extra part from index + 2.
				// Without an extra part the base is returned alone.
				byte[] base = loadResource( Resources.resourceTable[ index ] );
				byte[] merged;
				if ( ( merged = Resources.load( Resources.resourceTable[ index + 2 ] ) ) == null )
					return base;

				return ByteUtil.merge( base, merged );
			}
		}

		return Resources.load( id );
	}
}
