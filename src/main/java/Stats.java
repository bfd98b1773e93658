/**
 * CrowdTeaser increments counts14[9] on kudos and counts5[2] on jeers.
 */
final class Stats
{
	int[]	counts5	= new int[ 5 ];
	int[]	counts14= new int[ 14 ];
	boolean	flag	= false;

	Stats()
	{
		for ( int i = 0; i < 14; ++i )
			counts14[ i ] = 0;

		for ( int i = 0; i < 5; ++i )
			counts5[ i ] = 0;
	}
}
