/**
 * Camera class
 * The view of the half-pipe. The ramp is seen in cross-section: a point is given by its side
 * offset (across the pipe; the lips are at -6656 and +6656) and its elevation (the lips are at
 * 4608, the flat bottom at 0). The eye stands at side curYaw and elevation curDepth, behind the
 * near lip (the negative side), and looks toward the far lip with its axis curAngle below the
 * horizontal. A pinhole projection with a 30 degree field, 15 degrees either side of the axis
 * over halfView pixels, turns a point into a screen row. The screen column is the position
 * along the track, scrolled by height at 27 track units per pixel.
 *
 * A ray is given as the tangent c of its angle above the axis (1024 = 45 degrees). The row r
 * pixels above the bottom edge has c = (r / halfView - 1) * tan 15, the form RacingCanvas
 * builds. Every value is fixed point with 1024 = 1.0, and angles are degrees << 10.
 */
final class Camera
{

	/**
	 * Screen height in pixels, and half of it.
	 */
	static int	viewLength;

	static int	halfView;

	/**
	 * The start point (the far lip, where a run starts) is (farDist, nearDist); its mirror
	 * (-farDist, nearDist) is the near lip, where the backdrop stands.
	 */
	static int	nearDist;

	static int	farDist;

	/**
	 * Start row of the start point, in pixels above the bottom edge. The ramp image hangs this far
	 * below the far lip.
	 */
	static int	camX;

	/**
	 * Height of the band below the near lip, in pixels above the bottom edge. The backdrop image
	 * fills it.
	 */
	static int	camY;

	/**
	 * cot 15 degrees: pixels per unit of ray tangent are halfView * slope / 1024.
	 */
	static int	slope;

	/**
	 * Pose A: the start pose (far lip on the start row, near lip on the bottom edge).
	 */
	static int	angleA;

	static int	yawA;

	static int	depthA;

	/**
	 * Pose B: the low pose solved for the near-lip band.
	 */
	static int	angleB;

	static int	yawB;

	static int	depthB;

	/**
	 * The pose in use: pitch below the horizontal, eye side offset and eye elevation.
	 */
	static int	curAngle;

	static int	curYaw;

	static int	curDepth;

	/**
	 * Track length in track units, the horizontal scroll (the track position shown at the screen
	 * centre) and the pixel margin kept beyond either end of the track.
	 */
	static int	depth;

	static int	height;

	static int	lookAhead;

	/**
	 * The eye rises so that a followed point stays at least this many pixels below the top edge.
	 */
	private static final int	TOP_MARGIN	= 80;

	/**
	 * Solves the pitch of a pose whose rays c1, c2 and c3 pass through the anchor (x, y), its
	 * mirror (-x, y) and the pit centre (0, 0). For a trial pitch, the eye is where rays c1 and c3
	 * meet (yawOf); the pitch is bisected until ray c2 also meets the mirror point. Returns the
	 * tangent of the pitch (0 to about 70 degrees).
	 */
	static int solveAngle( int c1, int c2, int c3, int x, int y )
	{
		int lo = 0;
		// 2816 / 1024 = 2.75, the tangent of about 70 degrees, is the steepest pitch tried.
		int hi = 2816;

		// lo always keeps the sign of the miss at pitch 0, so the search needs one sign change
		// between 0 and 2816.
		boolean loAbove = miss( c1, c2, c3, x, y, lo ) > 0;

		// 16 halvings of 2816 leave an interval narrower than one unit.
		for ( int i = 0; i < 16; ++i )
		{
			int mid = ( lo + hi ) >> 1;

			if ( miss( c1, c2, c3, x, y, mid ) > 0 == loAbove )
				lo = mid;
			else
				hi = mid;
		}

		return ( lo + hi ) >> 1;
	}

	/**
	 * Side offset of the eye for pitch tangent a: the point where ray c1 through the anchor (x,
	 * nearDist) meets ray c3 through the pit centre.
	 */
	static int projectY( int c1, int c3, int x, int a )
	{
		return yawOf( c1, c3, x, nearDist, a );
	}

	/**
	 * Elevation of the eye at side yaw on ray c3 through the pit centre (0, 0).
	 */
	static int projectX( int c3, int yaw, int a )
	{
		return -GameBase.mulFixed( yaw, drop( a, c3 ) );
	}

	/**
	 * The rest elevation of the eye, under the current angle and yaw: the point (side, elev) shows
	 * on the start row camX, lowered if need be so that the near lip (-farDist, nearDist) stands
	 * camY above the bottom edge and the backdrop image, camY tall, fills the band under it.
	 */
	static int depthBOf( int side, int elev )
	{
		int rest = depthAt( side, elev, rayOfRow( camX ) );

		int band = depthAt( -farDist, nearDist, rayOfRow( camY ) );

		// The smaller elevation wins. The band can only lower the rest pose, never raise it.
		return band < rest ? band : rest;
	}

	/**
	 * Follows the point (side, elev): the eye rests at depthBOf(farDist, nearDist), and a point
	 * higher than TOP_MARGIN pixels below the top edge lifts it until the point is back on that row.
	 */
	static void setTilt( int side, int elev )
	{
		int rest = depthBOf( farDist, nearDist );

		int follow = depthAt( side, elev, rayOfRow( viewLength - TOP_MARGIN ) );

		// This only raises the eye. A followed point low on the screen never pulls it below rest.
		curDepth = follow > rest ? follow : rest;
	}

	/**
	 * Screen row (from the top) of the point (side, elev) under the current pose. A point at or
	 * behind the eye is pushed far off the screen.
	 */
	static int sampleAt( int side, int elev )
	{
		int sin = FixedMath.sinFixed( curAngle );
		// 92160 is 90 << 10, so this is cos of curAngle.
		int cos = FixedMath.sinFixed( curAngle + 92160 );

		int dx = side - curYaw;
		int dd = curDepth - elev;

		// distance along the axis, and the offset above it
		int along = GameBase.mulFixed( dx, cos ) + GameBase.mulFixed( dd, sin );
		int above = GameBase.mulFixed( dx, sin ) - GameBase.mulFixed( dd, cos );

		// A clamp at 64 (1/16) keeps the divisor positive and non-zero, so points at or behind the
		// eye land far off screen.
		if ( along < 64 )
			along = 64;

		int c = GameBase.divFixed( above, along );

		// c * halfView * slope carries two factors of 1024, hence >> 20, and the long keeps it
		// from overflowing. c = 0 gives row viewLength - halfView, the middle.
		return viewLength - halfView - (int) ( ( (long) c * halfView * slope ) >> 20 );
	}

	/**
	 * Screen column of a track position: height is shown at the screen centre, 27 units a pixel.
	 */
	static int screenX( int trackPos )
	{
		// With bufferWidth 240, trackPos = height + 270 shows at 270 / 27 + 120 = column 130. The
		// division truncates toward zero.
		return ( trackPos - height ) / 27 + ( GameMain.bufferWidth >> 1 );
	}

	/**
	 * Left edge of the track-wide images: track position 0 lies lookAhead pixels inside it.
	 */
	static int position()
	{
		return screenX( 0 ) - lookAhead;
	}

	/**
	 * Tangent of the downward angle of ray c below the horizontal for pitch tangent a:
	 * tan(pitch - angle of c) = (a - c) / (1 + a * c).
	 */
	private static int drop( int a, int c )
	{
		// a = 1024 (45 degrees) and c = 0 give 1024 (45 degrees down). a = c gives 0, a horizontal
		// ray.
		return GameBase.divFixed( a - c, 1024 + GameBase.mulFixed( a, c ) );
	}

	/**
	 * Ray tangent of the row r pixels above the bottom edge.
	 */
	private static int rayOfRow( int r )
	{
		// r = halfView gives 0, the axis. r = 0, the bottom edge, gives -274, about -tan 15, when
		// slope is about 3821.
		return GameBase.mulFixed( GameBase.divFixed( r, halfView ) - 1024, GameBase.divFixed( 1024, slope ) );
	}

	/**
	 * Eye elevation, under the current angle and yaw, at which ray c passes through (side, elev).
	 */
	private static int depthAt( int side, int elev, int c )
	{
		// a is tan curAngle, rebuilt as sin / cos.
		int a = GameBase.divFixed( FixedMath.sinFixed( curAngle ), FixedMath.sinFixed( curAngle + 92160 ) );

		return elev + GameBase.mulFixed( side - curYaw, drop( a, c ) );
	}

	/**
	 * Eye side offset for pitch tangent a where ray c1 through (x, y) meets ray c3 through (0, 0).
	 */
	private static int yawOf( int c1, int c3, int x, int y, int a )
	{
		int t1 = drop( a, c1 );
		int t3 = drop( a, c3 );

		// Equal drops make the lines parallel. divFixed then returns 0, so the yaw is 0.
		return GameBase.divFixed( y + GameBase.mulFixed( x, t1 ), t1 - t3 );
	}

	/**
	 * How far the eye found for pitch tangent a misses ray c2 through (-x, y): the eye's height
	 * above y less the drop of ray c2 over the distance to -x.
	 */
	private static int miss( int c1, int c2, int c3, int x, int y, int a )
	{
		int yaw = yawOf( c1, c3, x, y, a );
		int eye = -GameBase.mulFixed( yaw, drop( a, c3 ) );

		// Zero when ray c2 passes exactly through (-x, y). The sign tells the bisection which side
		// the pitch lies on.
		return eye - y - GameBase.mulFixed( -x - yaw, drop( a, c2 ) );
	}
}
