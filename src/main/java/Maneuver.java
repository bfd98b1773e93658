/**
 * Maneuver class
 * One trick of the ride. The 18 tricks are created once, with the class, and compared by identity.
 * Index i (the order of the constants) gives the label text 570360320 + i, the crowd's request
 * text 570360340 + i and the skater sequence i + 2.
 */
final class Maneuver
{

	/**
	 * Dodges along the far lip (A, B) and along the near lip (C, D), state 9.
	 */
	static final Maneuver	DODGE_A	= new Maneuver( 0 );

	/**
	 * The number passed to the constructor is the index, and it drives every table below; it must
	 * match the position in ALL.
	 */
	static final Maneuver	DODGE_B	= new Maneuver( 1 );

	/**
	 * Flips from the far wall (A, B) and from the near wall (C, D), state 15.
	 */
	static final Maneuver	JUMP_A	= new Maneuver( 2 );

	static final Maneuver	JUMP_B	= new Maneuver( 3 );

	/**
	 * Air tricks over the far lip, state 8.
	 */
	static final Maneuver	SLIDE_A	= new Maneuver( 4 );

	static final Maneuver	SLIDE_B	= new Maneuver( 5 );

	/**
	 * The six boost picker tricks (state 13), played in state 8.
	 */
	static final Maneuver	STANDARD	= new Maneuver( 6 );

	static final Maneuver	TURBO	= new Maneuver( 7 );

	static final Maneuver	HEAVY	= new Maneuver( 8 );

	static final Maneuver	LIGHT	= new Maneuver( 9 );

	static final Maneuver	SPORT	= new Maneuver( 10 );

	static final Maneuver	CLASSIC	= new Maneuver( 11 );

	/**
	 * These follow the picker tricks in index order, so every table lists them after the picker
	 * entries.
	 */
	static final Maneuver	DODGE_C	= new Maneuver( 12 );

	static final Maneuver	DODGE_D	= new Maneuver( 13 );

	static final Maneuver	JUMP_C	= new Maneuver( 14 );

	static final Maneuver	JUMP_D	= new Maneuver( 15 );

	/**
	 * Air tricks over the near lip, state 8.
	 */
	static final Maneuver	SPIN_A	= new Maneuver( 16 );

	static final Maneuver	SPIN_B	= new Maneuver( 17 );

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

	/**
	 * Java runs static initializers in the order they are written. ALL comes after the constants,
	 * so it holds them and not nulls.
	 */
	private static final Maneuver[]	ALL	= { DODGE_A, DODGE_B, JUMP_A, JUMP_B, SLIDE_A, SLIDE_B, STANDARD, TURBO, HEAVY, LIGHT, SPORT, CLASSIC, DODGE_C, DODGE_D, JUMP_C, JUMP_D, SPIN_A, SPIN_B };

	private String				label;

	private String				name;

	private Maneuver( int index )
	{
		this.index = index;
	}

	/**
	 * Reads the 18 tricks' texts in the current language.
	 */
	static void initAll()
	{
		// Position i in ALL is used as the text offset, so ALL must stay in index order. Run this
		// again after the language changes.
		for ( int i = 0; i < ALL.length; ++i )
		{
			ALL[ i ].label = Resources.getText( 570360320 + i );
			ALL[ i ].name = Resources.getText( 570360340 + i );
		}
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
		// Example: JUMP_A, index 2, uses sequence 4.
		return index + 2;
	}

	/**
	 * Short text shown at the skater and in the picker.
	 */
	String getLabel()
	{
		// Null until initAll has run.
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
