/**
 * Obstacle class
 * Something on or over the ramp that the skater can touch: a hazard (hit code 0) or a nitro
 * pickup (hit code 2). RacingCanvas moves it, runs its modes, tests the hits and draws it; an
 * obstacle that was never configured has no sprite and is skipped.
 * Modes: 0 waiting to be hit (idle loop), 1 hit animation (once), 2 hidden for limit ms.
 */
final class Obstacle
{

	/**
	 * Track length over which moving obstacles wrap around.
	 */
	static int	wrapLength;

	/**
	 * Side offset, elevation and track position, in the skater's units.
	 */
	int			offsetX;

	int			elevation;

	int			trackPos;

	/**
	 * Bank 7 sprite; null until configure.
	 */
	Sprite		sprite;

	/**
	 * Track units per 1024 ms; the sign also picks the facing.
	 */
	int			speed;

	int			mode;

	/**
	 * Time spent in mode 2, and how long that mode lasts.
	 */
	int			timer;

	int			limit;

	/**
	 * What a hit does (0 hazard, 2 pickup), and the code of the last hit taken.
	 */
	int			hitCode;

	/**
	 * -1 until the first hit.
	 */
	int			lastHitCode	= -1;

	/**
	 * Bank 7 looks: sequence look * 2 loops while waiting, look * 2 + 1 is the hit animation.
	 */
	private int	look;

	/**
	 * Gives the obstacle its sprite and starts it waiting in mode 0. look selects the sequences
	 * (1 hazard, 2 pickup), speed is 0 for a still one, and limit is the time it stays hidden
	 * after a hit.
	 */
	void configure( int hitCode, int look, int speed, int limit )
	{
		this.hitCode = hitCode;
		this.look = look;
		this.speed = speed;
		this.limit = limit;

		// Each call makes a new sprite, so configure can run again to reuse the obstacle.
		sprite = new Sprite( 7, 0 );

		setState( 0 );
	}

	/**
	 * Enters a mode: 0 loops the idle sequence, 1 plays the hit animation once, 2 starts the
	 * hidden wait. Modes 1 and 2 follow a hit, so they record its code.
	 */
	void setState( int mode )
	{
		this.mode = mode;
		// The timer restarts on every mode change, so mode 2 measures from its own start.
		timer = 0;

		switch ( mode )
		{
		case 0:
			// Example: look 2 loops sequence 4 and plays sequence 5 when hit.
			sprite.setSequence( look << 1, true );
			break;

		case 1:
			sprite.setSequence( ( look << 1 ) + 1, false );
			lastHitCode = hitCode;
			break;

		case 2:
			// Entering mode 2 directly still records the hit code, even though no animation plays.
			// Any other mode only sets mode and timer.
			lastHitCode = hitCode;
			break;
		}
	}
}
