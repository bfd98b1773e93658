/**
 * CrowdTeaser increments counters[9] on kudos and totals[2] on jeers.
 */
final class Stats
{
	int[]	totals	= new int[ 5 ];
	int[]	counters= new int[ 14 ];
	boolean	flag	= false;

	Stats()
	{
		for ( int i = 0; i < 14; ++i )
			counters[ i ] = 0;

		for ( int i = 0; i < 5; ++i )
			totals[ i ] = 0;
	}
}
