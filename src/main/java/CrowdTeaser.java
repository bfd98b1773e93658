/*
 * Runs a timed crowd challenge as a four-state machine driven by tick. After a wait it picks a
 * trick set and shows its name with a seconds countdown, and checkAnswer records whether a
 * reported maneuver is in that set. The next tick turns a correct answer into kudos, while running
 * out of time gives a jeer. Kudos and jeer each bump a Stats counter, play a sound and pick a
 * random line from lists loaded in init, then go back to waiting. All state is static, so init
 * must run before tick or draw.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * CrowdTeaser class
 * The crowd asks the player for tricks and answers with kudos or jeers.
 */
final class CrowdTeaser
{

	/**
	 * Current phase, one of the STATE_ constants; it changes only through setState, which also
	 * resets stateTime.
	 */
	private static int			state;

	/**
	 * The maneuvers the current ask accepts; unused slots stay null because every wait clears all
	 * four before the next ask fills them.
	 */
	private static TrickSet		tricks

								= new TrickSet();

	/**
	 * Time spent in the current state, summed from tick deltas; draw divides the remaining ask
	 * time by 1000 to show whole seconds.
	 */
	private static int			stateTime

								= 0;

	/**
	 * Number of asks since init: 0 and 1 pick from the jump and dodge groups, 2 from four slide or
	 * spin tricks, and 3 or more from ten tricks.
	 */
	private static int			tricksAsked

								= 0;

	/**
	 * Set by checkAnswer and consumed by the next ask tick, so each answer is acted on at most
	 * once.
	 */
	private static boolean		checkPending

								= false;

	private static boolean		answeredCorrectly;

	private static String		currentText;

	private static Sprite		cardSprite;

	private static int			tileWidth;

	private static int			tileHeight;

	private static Stats		counters

								= null;

	private static String[]		exclamations

								= null;

	private static String[]		questions

								= null;

	private static int			pickIndex

								= 0;

	private static int			scrollX

								= 0;

	/**
	 * Loads a string list, keeping only the strings narrower than the screen.
	 */
	private static String[] loadStrings( int id )
	{
		// Only strings narrower than the buffer are kept, so kudos and jeer lines never take the
		// scrolling path in draw.
		Vector v = new Vector();

		int[] strings = Resources.getIntArray( id );
		for ( int i = 0; i < strings.length; ++i )
		{
			String s = Resources.getText( strings[ i ] );

			if ( MenuFlow.titleFont.stringWidth( s ) < GameMain.bufferWidth )
				v.addElement( s );
		}

		String[] ret = new String[ v.size() ];
		v.copyInto( ret );
		return ret;
	}

	static void init( Stats sc )
	{
		counters = sc;

		cardSprite = new Sprite( 11, 0 );

		cardSprite.setSequence( 1, false );

		cardSprite.rebuild();

		tileWidth = Sprite.sizes[ 4 ];
		tileHeight = Sprite.sizes[ 5 ];

		tricksAsked = 0;

		// Entering the wait also clears the trick slots and any pending answer.
		setState( STATE_WAIT );

		exclamations = loadStrings( 622133507 );
		questions = loadStrings( 622133506 );

		// Kudos and jeer index these arrays with a random pick, so each needs at least one string
		// that fits.
		if ( questions.length == 0 || exclamations.length == 0 )
			throw new RuntimeException( "No suitable exclamations for crowdteaser" );
	}

	private static void setState( int newState )
	{
		state = newState;
		stateTime = 0;

		switch ( state )
		{
		case STATE_WAIT:
			tricks.first = tricks.second = tricks.third = tricks.fourth = null;
			checkPending = false;
			break;

		case STATE_ASK:
			System.out.println( "tricksAsked = " + tricksAsked );
			// The first two asks pick one of three groups: group 0 accepts any of four jumps and
			// shows a fixed text, while each dodge group accepts two and shows the first one's
			// name.
			if ( tricksAsked < 2 )
				switch ( GameBase.randomBelow( 3 ) )
				{
				case 0:
					tricks.first = Maneuver.JUMP_A;
					tricks.second = Maneuver.JUMP_B;
					tricks.third = Maneuver.JUMP_C;
					tricks.fourth = Maneuver.JUMP_D;
					currentText = Resources.getText( 570360278 );
					break;
				case 1:
					tricks.first = Maneuver.DODGE_A;
					tricks.second = Maneuver.DODGE_B;
					currentText = tricks.first.getName();
					break;
				case 2:
					tricks.first = Maneuver.DODGE_C;
					tricks.second = Maneuver.DODGE_D;
					currentText = tricks.first.getName();
					break;
				}
			else if ( tricksAsked < 3 )
			{
				switch ( GameBase.randomBelow( 4 ) )
				{
				case 0:
					tricks.first = Maneuver.SLIDE_A;
					break;
				case 1:
					tricks.first = Maneuver.SLIDE_B;
					break;
				case 2:
					tricks.first = Maneuver.SPIN_A;
					break;
				case 3:
					tricks.first = Maneuver.SPIN_B;
					break;
				}
				currentText = tricks.first.getName();
			}
			else
			{
				switch ( GameBase.randomBelow( 10 ) )
				{
				case 0:
					tricks.first = Maneuver.STANDARD;
					break;
				case 1:
					tricks.first = Maneuver.SLIDE_A;
					break;
				case 2:
					tricks.first = Maneuver.SLIDE_B;
					break;
				case 3:
					tricks.first = Maneuver.SPIN_A;
					break;
				case 4:
					tricks.first = Maneuver.TURBO;
					break;
				case 5:
					tricks.first = Maneuver.HEAVY;
					break;
				case 6:
					tricks.first = Maneuver.LIGHT;
					break;
				case 7:
					tricks.first = Maneuver.SPORT;
					break;
				case 8:
					tricks.first = Maneuver.SPIN_B;
					break;
				case 9:
					tricks.first = Maneuver.CLASSIC;
					break;
				}
				currentText = tricks.first.getName();
			}
			// Counting after the pick means the tier depends on how many asks came before this
			// one.
			++tricksAsked;
			break;

		case STATE_KUDOS:
			// pickIndex indexes questions here and exclamations in the jeer case, matching the
			// array draw reads for each state.
			pickIndex = GameBase.randomBelow( questions.length );
			++counters.counters[ 9 ];
			Sound.play( 184549780, false );
			break;

		case STATE_JEER:
			pickIndex = GameBase.randomBelow( exclamations.length );
			++counters.totals[ 2 ];
			Sound.play( 184549683, false );
			break;

		default:
			System.out.println( "CrowdTeaser.setState(): bad state" );
		}
	}

	static boolean checkAnswer( Maneuver input )
	{
		// Compared by reference against all four slots; null slots never match a non-null input.
		if ( input == tricks.first || input == tricks.second || input == tricks.third || input == tricks.fourth )
		{
			answeredCorrectly = true;
		}
		else
		{
			answeredCorrectly = false;
		}

		// set flag to let tick() know about this
		checkPending = true;

		return answeredCorrectly;
	}

	private static final int	STATE_WAIT		= 0;

	private static final int	STATE_ASK		= 1;

	private static final int	STATE_KUDOS		= 2;

	private static final int	STATE_JEER		= 3;

	private static final int	TIME_WAIT		= 3000;

	private static final int	TIME_ASK		= 25000;

	private static final int	TIME_KUDOS		= 2500;

	private static final int	TIME_JEER		= 2500;

	private static StringBuffer	textBuffer		= new StringBuffer();

	static void draw( Graphics g )
	{
		textBuffer.setLength( 0 );

		switch ( state )
		{
		case STATE_WAIT:
			break;

		case STATE_ASK:
			// Integer division counts down from 25 to 0: a stateTime of 24999 shows 0, and tick
			// switches to jeer once stateTime passes 25000, so the value never goes negative.
			textBuffer.append( currentText ).append( ':' ).append( ' ' ).append( ( TIME_ASK - stateTime ) / 1000 ); // append countdown
			break;

		case STATE_KUDOS:
			textBuffer.append( questions[ pickIndex ] );
			break;

		case STATE_JEER:
			textBuffer.append( exclamations[ pickIndex ] );
			break;

		default:
			System.out.println( "CrowdTeaser.draw(): bad state" );
		}

		if ( textBuffer.length() > 0 )
		{
			int textWidth = TextUtil.measureText( textBuffer, MenuFlow.titleFont );

			// x0 centres the text, and x1 becomes the text's right edge plus one tile. With a
			// 176-wide buffer, 100-wide text and 16-wide tiles, x0 = 38 and x1 = 16 + 276 / 2 =
			// 154.
			int x0 = ( GameMain.bufferWidth - textWidth ) / 2;
			int x1 = GameMain.bufferWidth + textWidth;

			x1 = tileWidth + x1 / 2;

			// draw card frame
			cardSprite.setSequence( 0, false ); // edge frame
			cardSprite.setFlip( 0 ); // leftmost tile
			cardSprite.draw( g, x0, GameMain.bufferHeight );

			cardSprite.setSequence( 1, false ); // tile frame
			int x = x0;
			// The do-while lays at least one tile. In the example tiles go at 38 through 150, x
			// ends at 166, and stepping back one tile puts the right edge piece over the last tile
			// at 150.
			do
			{
				// draw repeating tiles between bg edges (grows from left)
				cardSprite.draw( g, x, GameMain.bufferHeight );
				x += tileWidth;
			}
			while ( x < x1 );

			x -= tileWidth;

			cardSprite.setSequence( 0, false ); // edge frame
			cardSprite.setFlip( 2 );
			cardSprite.draw( g, x, GameMain.bufferHeight );

			// scroll text that is wider than the screen
			if ( MenuFlow.titleFont.stringWidth( textBuffer.toString() ) > GameMain.bufferWidth )
			{
				// scrollX moves the text's centre one pixel left per draw and wraps to the right
				// edge once past -50; it is shared by all texts and never reset. Only ask text,
				// with its countdown, can be wide enough to get here.
				if ( scrollX < -50 )
					scrollX = GameMain.bufferWidth;
				else
					--scrollX;

				TextUtil.drawText( textBuffer, g, MenuFlow.titleFont, scrollX, GameMain.bufferHeight - tileHeight / 2, Graphics.HCENTER
						| Graphics.VCENTER );
				return;
			}

			// draw frame text
			TextUtil.drawText( textBuffer, g, MenuFlow.titleFont, GameMain.bufferWidth / 2, GameMain.bufferHeight - tileHeight / 2,
					Graphics.HCENTER | Graphics.VCENTER );
		}

	}

	static void tick( int delta )
	{
		stateTime += delta;

		switch ( state )
		{
		case STATE_WAIT:
			if ( stateTime > TIME_WAIT )
				setState( STATE_ASK );
			break;

		case STATE_ASK:
			// The timeout is checked before any pending answer, so an answer reported in the tick
			// that passes 25000 still ends in a jeer.
			if ( stateTime > TIME_ASK )
			{
				setState( STATE_JEER );
				break;
			}
			// A wrong answer only clears the flag and stays in the ask, so the right trick can
			// still be given before the countdown ends.
			if ( checkPending )
			{
				checkPending = false;
				if ( answeredCorrectly )
				{
					setState( STATE_KUDOS );
					break;
				}
			}
			break;

		case STATE_KUDOS:
			if ( stateTime > TIME_KUDOS )
			{
				setState( STATE_WAIT );
			}
			break;

		case STATE_JEER:
			if ( stateTime > TIME_JEER )
			{
				setState( STATE_WAIT );
			}
			break;

		default:
			System.out.println( "CrowdTeaser.tick(): bad state" );
		}
	}

}
