/**
 * Maneuver class
 * One trick of the ride. The 18 tricks are created once by initAll and compared by identity.
 * Index i (the order of the constants) gives the label text 570360320 + i, the crowd's request
 * text 570360340 + i and the skater sequence i + 2.
 */
final class Maneuver
{

	/**
	 * Dodges along the far lip (A, B) and along the near lip (C, D), state 9.
	 */
	static Maneuver	DODGE_A;

	static Maneuver	DODGE_B;

	/**
	 * Flips from the far wall (A, B) and from the near wall (C, D), state 15.
	 */
	static Maneuver	JUMP_A;

	static Maneuver	JUMP_B;

	/**
	 * Air tricks over the far lip, state 8.
	 */
	static Maneuver	SLIDE_A;

	static Maneuver	SLIDE_B;

	/**
	 * The six boost picker tricks (state 13), played in state 8.
	 */
	static Maneuver	STANDARD;

	static Maneuver	TURBO;

	static Maneuver	HEAVY;

	static Maneuver	LIGHT;

	static Maneuver	SPORT;

	static Maneuver	CLASSIC;

	static Maneuver	DODGE_C;

	static Maneuver	DODGE_D;

	static Maneuver	JUMP_C;

	static Maneuver	JUMP_D;

	/**
	 * Air tricks over the near lip, state 8.
	 */
	static Maneuver	SPIN_A;

	static Maneuver	SPIN_B;

	/**
	 * Kind per index: 1 dodge, 2 flip, 3 slide or spin (counted in stats counter 5), 4 picker
	 * trick (plays its own sound when it starts).
	 */
	private static final int[]	KINDS		= { 1, 1, 2, 2, 3, 3, 4, 4, 4, 4, 4, 4, 1, 1, 2, 2, 3, 3 };

	/**
	 * Base score per index. Air tricks are multiplied by the combo; dodges score it as is. A flip
	 * scores what the flip game gives instead.
	 */
	private static final int[]	SCORES		= { 50, 50, 100, 100, 100, 100, 150, 200, 250, 175, 225, 300, 75, 75, 125, 125, 125, 125 };

	/**
	 * Nitro (a height, 1024 = 1.0) gained per index when the trick is scored.
	 */
	private static final int[]	NITRO_GAINS	= { 512, 512, 768, 768, 1024, 1024, 1536, 2560, 2048, 1536, 2048, 1792, 512, 512, 768, 768, 1024, 1024 };

	private final int			index;

	private final String		label;

	private final String		name;

	private Maneuver( int index )
	{
		this.index = index;
		label = Resources.getText( 570360320 + index );
		name = Resources.getText( 570360340 + index );
	}

	/**
	 * Creates the 18 tricks, reading their texts in the current language.
	 */
	static void initAll()
	{
		DODGE_A = new Maneuver( 0 );
		DODGE_B = new Maneuver( 1 );
		JUMP_A = new Maneuver( 2 );
		JUMP_B = new Maneuver( 3 );
		SLIDE_A = new Maneuver( 4 );
		SLIDE_B = new Maneuver( 5 );
		STANDARD = new Maneuver( 6 );
		TURBO = new Maneuver( 7 );
		HEAVY = new Maneuver( 8 );
		LIGHT = new Maneuver( 9 );
		SPORT = new Maneuver( 10 );
		CLASSIC = new Maneuver( 11 );
		DODGE_C = new Maneuver( 12 );
		DODGE_D = new Maneuver( 13 );
		JUMP_C = new Maneuver( 14 );
		JUMP_D = new Maneuver( 15 );
		SPIN_A = new Maneuver( 16 );
		SPIN_B = new Maneuver( 17 );
	}

	int getKind()
	{
		return KINDS[ index ];
	}

	int getScore()
	{
		return SCORES[ index ];
	}

	int getNitroGain()
	{
		return NITRO_GAINS[ index ];
	}

	/**
	 * The skater sequence of the trick (banks 2 and 3), 2 to 19.
	 */
	int getFrame()
	{
		return index + 2;
	}

	/**
	 * Short text shown at the skater and in the picker.
	 */
	String getLabel()
	{
		return label;
	}

	/**
	 * The crowd's request for the trick.
	 */
	String getName()
	{
		return name;
	}
}
