/**
 * GameBase class
 * Shared helpers of the game canvas: the random generator and the 10-bit fixed-point
 * arithmetic (1024 = 1.0) used by every formula of the ride.
 */
class GameBase
{

	/**
	 * State of the 48-bit linear congruential generator. Only the low 48 bits are used.
	 */
	static long	seed;

	/**
	 * Steps the generator (the multiplier and addend of java.util.Random) and returns a value in
	 * 0..n-1 taken from the top 31 of the 48 bits. n must be positive.
	 */
	static int randomBelow( int n )
	{
		// This is the step of java.util.Random.next. The mask keeps the state at 48 bits.
		seed = ( seed * 0x5DEECE66DL + 0xBL ) & 0xFFFFFFFFFFFFL;

		// The top 31 of the 48 bits are taken, since the low bits of this generator cycle quickly.
		int bits = (int) ( seed >>> 17 );

		// bits is in 0..2^31-1, so bits * n / 2^31 is in 0..n-1.
		return (int) ( ( (long) bits * n ) >> 31 );
	}

	/**
	 * Fixed-point product: a * b / 1024. The long intermediate keeps squares of speeds from
	 * overflowing.
	 */
	static int mulFixed( int a, int b )
	{
		// >> 10 rounds toward negative infinity, so mulFixed(-1, 512) is -1, not 0.
		return (int) ( ( (long) a * b ) >> 10 );
	}

	/**
	 * Fixed-point quotient: a * 1024 / b, so divFixed(1024, 2048) is 512 (0.5). A zero divisor gives 0.
	 */
	static int divFixed( int a, int b )
	{
		if ( b == 0 )
			return 0;

		// The long shift keeps a * 1024 from overflowing. The quotient truncates toward zero.
		return (int) ( ( (long) a << 10 ) / b );
	}
}
