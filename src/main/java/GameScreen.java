import javax.microedition.lcdui.Graphics;

/**
 * MenuFlow's states 100 and above: 100 loads a run, 101 plays it, 103 shows its result over the
 * last picture of the run. MenuFlow forwards enter, update and paint here and sets no soft-key
 * labels for these states, so each state sets its own.
 */
final class GameScreen
{
	private static final int	LOADING		= 100;

	private static final int	PLAYING		= 101;

	private static final int	RESULT		= 103;

	/**
	 * Set by MenuFlow when a dialog leads to the main menu; the next transition calls reset.
	 */
	static boolean				resetPending;

	/**
	 * Set when play goes on after the in-game menu or the veil, so that the key that resumed it
	 * does no trick. RacingCanvas clears it.
	 */
	static boolean				resumeRequested;

	/**
	 * Stack depth under the run, with the list that started it on top. Resume from the in-game
	 * menu pops this state and MenuFlow then pushes 31 again, so the depth is put back here.
	 */
	private static int			baseDepth;

	/**
	 * Text id of the result page's title: the challenge's name or the practice level's name.
	 */
	private static int			titleId;

	private static boolean		running;

	private static boolean		loaded;

	/**
	 * Free ride: no blocking popup was up after some tick, so the opening popup is gone.
	 */
	private static boolean		popupClear;

	/**
	 * Free ride: the closing popup (third bail) is up; the run stands still until a key.
	 */
	private static boolean		closing;

	static void enter( int state )
	{
		// Every state starts paused. Only PLAYING lowers pauseLevel on entry, and update lowers it
		// per tick.
		GameMain.pauseLevel = 1;
		GameMain.overlayPending = true;
		switch ( state )
		{
			case LOADING:
				// A restart comes from the dialog over the in-game menu; a new run from the list.
				if ( MenuFlow.state == 32 )
				{
					// A restart restores the first run's depth, dropping what the in-game menu and
					// dialog pushed.
					MenuFlow.stackDepth = baseDepth;
				}
				else
				{
					// Only a run started from the list records the depth and the title. A restart
					// reuses both.
					baseDepth = MenuFlow.stackDepth;
					// The list's row is the run's level, so getIconIds holds the challenge names.
					if ( RacingCanvas.freeRide )
					{
						titleId = MenuScreen.hintIds[ RacingCanvas.mode ];
					}
					else
					{
						titleId = MenuScreen.getIconIds()[ RacingCanvas.stage ];
					}
				}
				ProgressStore.createInstance();
				running = true;
				loaded = false;
				popupClear = false;
				closing = false;
				// The page shows the practice text or the stage's first goal under the bar.
				int textId = 570360111;
				if ( !RacingCanvas.freeRide )
				{
					textId = MenuScreen.stringIdPairs[ RacingCanvas.mode ][ RacingCanvas.stage << 1 ];
				}
				MenuScreen.showIdText( textId, Resources.getText( 570360218 ) );
				KeyHandler.setLabels( 0 );
				break;

			case PLAYING:
				// Back from the in-game menu: the same run goes on. A fresh run opens with the
				// summary of its goals.
				if ( MenuFlow.state == 31 )
				{
					// Resuming restores the depth and skips the goal summary, which only a fresh
					// run shows.
					MenuFlow.stackDepth = baseDepth;
				}
				else
				{
					RacingCanvas.summaryPending = true;
				}
				// The key that led here was a deliberate one, so no veil is needed for a pause
				// that came before it.
				Overlay.reset();
				resumeRequested = true;
				MenuScreen.ready = false;
				KeyHandler.setLabels( 6 );
				// The only entry that unpauses.
				GameMain.pauseLevel = 0;
				break;

			case RESULT:
				StringBuffer text = new StringBuffer();
				if ( RacingCanvas.freeRide )
				{
					// The stored best score and height, into which this ride was just merged.
					int[] stats = new int[ 3 ];
					ProgressStore.loadStats( stats );
					text.append( Resources.getText( 570360266 ) ).append( "\n\f" ).append( stats[ 0 ] );
					text.append( '\n' ).append( Resources.getText( 570360276 ) ).append( "\n\f" );
					// stats[2] is in thousandths, shown with one decimal, so 12345 shows as 12.3.
					// \f right-aligns the value on its own line.
					text.append( stats[ 2 ] / 1000 ).append( '.' ).append( stats[ 2 ] % 1000 / 100 );
					MenuScreen.setState( -14 );
				}
				else
				{
					// The two goal headings get a marker each: 1 = first goal reached, 2 = both.
					int[] goals = MenuScreen.stringIdPairs[ RacingCanvas.mode ];
					int pair = RacingCanvas.stage << 1;
					text.append( Resources.getText( 570360256 ) ).append( '\n' );
					text.append( Resources.getText( goals[ pair ] ) );
					String bonus = Resources.getText( goals[ pair + 1 ] );
					// A stage whose second text is empty gets no bonus heading.
					if ( !bonus.equals( "" ) )
					{
						text.append( "\n\n" ).append( Resources.getText( 570360284 ) );
						text.append( '\n' ).append( bonus );
					}
					MenuScreen.optionStyle = ProgressStore.getCurrentValue();
					MenuScreen.setState( -13 );
				}
				MenuScreen.showMessage( text.toString(), Resources.getText( titleId ) );
				KeyHandler.setLabels( 1 );
				break;
		}
	}

	static int update( int ms )
	{
		// A held key and a released touch both count as the key.
		boolean key = KeyHandler.heldKeys != 0 || ObjectRegistry.pointerReleased;
		switch ( MenuFlow.state )
		{
			case LOADING:
				if ( !loaded )
				{
					// One chunk per tick. Progress reaching 100 ends loading, and the next key
					// starts play.
					MenuScreen.progress = ProgressStore.loadNextChunk();
					if ( MenuScreen.progress == 100 )
					{
						loaded = true;
						MenuScreen.showIntro();
						KeyHandler.setLabels( 1 );
					}
				}
				else if ( key )
				{
					return PLAYING;
				}
				break;

			case PLAYING:
				// Paused on every path of this tick except the one that reaches
				// ProgressStore.advance.
				GameMain.pauseLevel = 1;
				if ( closing )
				{
					if ( key )
					{
						Popups.reset();
						return RESULT;
					}
					break;
				}
				// While the veil is up, and on the tick that lowers it, the run stands still.
				boolean veiled = Overlay.active;
				Overlay.update();
				if ( veiled || Overlay.active )
				{
					break;
				}
				// The in-game menu (31) is pushed above this state, whose depth baseDepth restores
				// on resume.
				if ( KeyHandler.isHeld( 4194304 | 8388608 | 2097152 ) )
				{
					MenuFlow.pushState();
					return 31;
				}
				GameMain.pauseLevel = 0;
				int next = ProgressStore.advance( ms );
				// In a free ride only the opening popup and the closing one block the game. The
				// closing one is taken here, and the key that closes it leads to the result page.
				if ( RacingCanvas.freeRide )
				{
					// popupClear needs one tick without a blocking popup, so the opening popup
					// never counts as the closing one.
					if ( !Popups.isBlocking() || !Popups.hasPending() )
					{
						popupClear = true;
					}
					else if ( popupClear )
					{
						closing = true;
					}
				}
				// The state ProgressStore asks for is passed on, even on the tick that sets
				// closing.
				return next;

			case RESULT:
				if ( key )
				{
					ProgressStore.releaseInstance();
					running = false;
					// Pops the list that started the run; its cursor moves to the next stage.
					return 1;
				}
				break;
		}
		return 0;
	}

	static void paint( Graphics g )
	{
		// LOADING paints only its page. From PLAYING on, the run's picture stays under the result
		// page.
		if ( running && MenuFlow.state != LOADING )
		{
			ProgressStore.paint( g );
		}
	}

	static void reset()
	{
		// Also clears resetPending, so one request releases the run once.
		ProgressStore.releaseInstance();
		running = false;
		resetPending = false;
	}
}
