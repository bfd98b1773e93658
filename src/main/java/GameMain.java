/*
 * Holds the MIDlet's global runtime: it reads application-descriptor properties into static
 * settings, sizes a back buffer for the canvas, and runs the frame loop on a game thread. Each
 * unpaused frame ticks the object registry, keys and MenuFlow with the elapsed milliseconds,
 * renders into the back image and asks the canvas to repaint. paintBuffer copies that image,
 * scaled up by two, to any other Graphics it is given. pause and resume stop and restart the game
 * thread. midlet must be set before any property read, and readAppProperties must run before
 * initCanvas and readDemoSettings, since they use the double-buffer flag and wapType.
 */
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameMain
{
	public static final boolean[]			featureFlags			= new boolean[ 3 ];

	public static GameCanvas				canvas					= null;

	public static thawk11					midlet					= null;

	private static int						idleThreshold			= 0;
	public static Thread[]					threads					= new Thread[ 4 ];

	/**
	 * Set by each unpaused loop pass and cleared by paintBuffer, so direct painting without a back
	 * buffer skips passes that drew nothing new.
	 */
	private static boolean					frameReady				= true;

	/**
	 * True until resume starts a game thread; while it is set the loop only sleeps.
	 */
	private static boolean					paused					= true;

	/**
	 * Set by every pause call and cleared at the top of each loop pass; while set, paintBuffer
	 * draws the overlay over the menu.
	 */
	private static boolean					stalled					= false;

	public static Display					display					= null;
	public static int						bufferHeight;
	public static int						bufferWidth;
	public static int						halfBufferHeight;
	public static int						halfBufferWidth;
	private static boolean					doubleBuffered;
	private static Image					backImage				= null;
	private static Graphics					backGraphics			= null;

	public static String					exitUrl					= null;
	private static long						lastTickTime;
	private static long						frameTime;
	private static long						totalTime;
	public static int						frameCounter;
	public static boolean					releaseAllKeys;

	public static int						yieldMode				= 0;
	public static Thread					gameThread;
	private static Thread					runningThread;
	public static String					demoUrl;
	public static String					demoUpgradePrompt;
	public static String					demoUnavailableText;
	public static String					demoInfoText;
	public static String					demoPlayExpText;
	public static String					demoTimeExpText;
	public static int						demoPlayLimit;
	public static int						demoPlaysLeft;
	public static int						demoTimeLimit;
	public static int						demoTimeUsed;
	public static int						demoGameLimit;
	public static String					wapType;
	public static String					upsellUrl;

	public static boolean					cheatsEnabled;

	public static boolean					fullScreenEnabled		= true;

	public static boolean					ignoreNotify			= true;

	/**
	 * Pixels added to the canvas height by setBufferSize, read from the descriptor in initCanvas.
	 */
	private static int						variance;

	public static String					appVersion;

	public static boolean					overlayPending			= true;

	/**
	 * 0 only while a run is being played; the demo clock runs then.
	 */
	public static int						pauseLevel				= 1;

	public static boolean					vibraUnavailable;

	/**
	 * Work arrays for copyImageQuadrant, sized by setBufferSize to one quarter of the buffer and
	 * to the full buffer.
	 */
	private static int[]					halfPixels;
	private static int[]					fullPixels;

	public static GameCanvas initCanvas()
	{
		canvas = new GameCanvas();

		display = Display.getDisplay( midlet );

		// read canvas variance from application descriptor
		variance = Integer.parseInt( getPropertyOrDefault( "Glu-Canvas-Variance", "0" ) );

		setBufferSize( canvas.getWidth(), canvas.getHeight() );

		return canvas;
	}

	public static void collectGarbage()
	{
		System.gc();
	}

	public static void readAppProperties( boolean flag )
	{
		appVersion = getPropertyOrDefault( "MIDlet-Version", "1.0.0" );

		Resources.setLocale( getPropertyOrDefault( "Glu-Locale", null ) );

		// The soft and back key codes default to -6, -7 and -11 when the descriptor leaves them
		// out.
		KeyHandler.keyLeft = Integer.parseInt( getPropertyOrDefault( "Glu-Left-Key-Code", String.valueOf( -6 ) ) );
		KeyHandler.keyRight = Integer.parseInt( getPropertyOrDefault( "Glu-Right-Key-Code", String.valueOf( -7 ) ) );
		KeyHandler.keyBack = Integer.parseInt( getPropertyOrDefault( "Glu-Back-Key-Code", String.valueOf( -11 ) ) );

		KeyHandler.initLayout( ConfigParser.parseBoolean( getPropertyOrDefault( "Glu-Softkey-Reverse", null ) ) );

		ignoreNotify = ConfigParser.parseBoolean( getPropertyOrDefault( "Glu-Ignore-Notify", null ) );

		wapType = getPropertyOrDefault( "Glu-Wap-Type", "0" );
		// "push" is mapped to "2" so that the parseInt below and the one in readDemoSettings get a
		// number.
		if ( wapType.equals( "push" ) )
			wapType = "2";

		if ( Integer.parseInt( wapType ) == 2 )
		{
			featureFlags[ 0 ] = !( wapType == "0" ) && ConfigParser.parseBoolean( getPropertyOrDefault( "Glu-Upsell-Enabled", null ) );
			if ( featureFlags[ 0 ] )
				upsellUrl = getPropertyOrDefault( "Glu-Upsell-URL", null );
		}

		doubleBuffered = ConfigParser.parseBoolean( getPropertyOrDefault( "Glu-Use-Double-Buffer", null ) );
		doubleBuffered = true;

		cheatsEnabled = ConfigParser.parseBoolean( getPropertyOrDefault( "Glu-Cheats-Enable", null ) );

		Resources.testLocalisation = ConfigParser.parseBoolean( getPropertyOrDefault( "Glu-Test-Localisation", null ) );

		idleThreshold = Integer.parseInt( getPropertyOrDefault( "Glu-Idle-Threshold", "0" ) );

		releaseAllKeys = ConfigParser.parseBoolean( getPropertyOrDefault( "Glu-Release-All-Keys", null ) );

		String keys;
		// The list is split on single spaces; entries are converted to ints only when their count
		// is even, and any conversion failure is caught and printed.
		if ( ( keys = getPropertyOrDefault( "Glu-Key-Trans", null ) ) != null && !keys.equals( "" ) )
		{
			try
			{
				int pos = 0;

				Vector vector = new Vector();
				int start = 0;
				while ( ( pos = keys.indexOf( 32, start ) ) != -1 )
				{
					vector.addElement( keys.substring( start, pos ) );
					start = pos + 1;
				}
				vector.addElement( keys.substring( start ) );

				String as[] = new String[ vector.size() ];
				vector.copyInto( as );

				if ( ( as.length & 1 ) == 0 )
				{
					int[] keyCodes = new int[ as.length ];

					for ( int i = 0; i < keyCodes.length; i++ )
						keyCodes[ i ] = Integer.parseInt( as[ i ] );
				}
			}
			catch ( Exception e )
			{
				e.printStackTrace();
				System.out.println("Exception");
			}
		}
	}

	public static void refreshDemoPlays()
	{
		if ( featureFlags[ 2 ] )
		{
			// A stored count takes precedence; with no record 3 the count starts at the configured
			// limit.
			if ( Storage.exists( 3 ) )
				demoPlaysLeft = Storage.read( 3, 1 )[ 0 ];
			else
				demoPlaysLeft = demoPlayLimit;
		}
	}

	public static void setBufferSize( int w, int h )
	{
		// The back image is replaced only when the new size is larger in either dimension, so
		// shrinking keeps the old image, and it is created only if doubleBuffered is already set.
		// The pixel arrays are reallocated on every call: for 176x208, halfPixels holds 88 * 104 =
		// 9152 ints and fullPixels holds 36608.
		h += variance;

		if ( doubleBuffered )
		{
			boolean createImage = false;
			if ( backImage == null )
				createImage = true;
			else if ( h > bufferHeight || w > bufferWidth )
			{
				createImage = true;

				// free old image
				backImage = null;
			}

			if ( createImage )
			{
				backImage = Image.createImage( w, h );
				backGraphics = backImage.getGraphics();
			}
		}

		bufferWidth = w;
		halfBufferWidth = w >>> 1;

		bufferHeight = h;
		halfBufferHeight = h >>> 1;

		halfPixels = new int[ ( bufferWidth / 2 ) * ( bufferHeight / 2 ) ];

		fullPixels = new int[ bufferWidth * bufferHeight ];
	}

	public static void runLoop()
	{
		Thread thread = Thread.currentThread();

		// Only one thread runs the loop at a time: a new thread waits, holding the canvas lock,
		// until the previous one clears runningThread, and it returns early if it stops being
		// gameThread in the meantime.
		synchronized ( canvas )
		{
			while ( runningThread != null )
			{
				if ( gameThread != thread )
					return;

				Delay.sleep( 30L );
			}

			runningThread = thread;
		}

		do
		{
			if ( ++frameCounter > 99 )
				frameCounter = 0;

			stalled = false;

			long cur = System.currentTimeMillis();
			// Busy-waits so that passes are at least 10 ms apart.
			for ( ; cur - lastTickTime < 10L; cur = System.currentTimeMillis() )
				;

			long delta = cur - lastTickTime;
			lastTickTime = cur;

			// A gap longer than the idle threshold counts as a stall: pause(false) keeps the
			// thread running but requests the overlay.
			if ( idleThreshold > 0 && delta > idleThreshold )
				pause( false );

			// A gap over one second reuses the previous frame time instead of a large step; resume
			// seeds frameTime with 1000 for that case.
			if ( delta > 1000L )
				delta = frameTime;
			frameTime = delta;

			if ( paused )
			{
				Delay.sleep( 30L );
			}
			else
			{
				ObjectRegistry.tick();

				KeyHandler.updateFrame();

				MenuFlow.updateState( (int)delta );

				// Clearing gameThread ends the loop after this pass, because the while condition
				// then fails and runningThread is released.
				if ( MenuFlow.state == 40 )
				{
					gameThread = null;

					if ( exitUrl != null )
					{
						Sound.release();
						GameCanvas.openUrl( midlet, exitUrl );
					}
					else
					{
						Sound.release();
						midlet.notifyDestroyed();
					}
				}
			}

			if ( !paused )
			{
				// The scene is rendered into the back image here on the game thread;
				// serviceRepaints blocks until the queued repaint has been handled.
				frameReady = true;

				if ( doubleBuffered && backGraphics != null )
					paintBuffer( backGraphics );
				canvas.repaint();
				canvas.serviceRepaints();
			}

			long sleepTime = 30L;

			if ( yieldMode == 0 )
				sleepTime = Math.max( 0L - delta, 30L );

			totalTime += delta;

			if ( sleepTime > 0L )
				Delay.sleep( sleepTime );
		}
		while ( gameThread == runningThread );

		runningThread = null;
	}

	public static void paintBuffer( Graphics g )
	{
		try
		{
			// Any Graphics other than the back buffer's gets the back image as four quadrants,
			// each scaled up by two; the quadrant at (w/2, 0) lands at x = w, so the target covers
			// twice the buffer size.
			if ( doubleBuffered && g != backGraphics )
			{
				copyImageQuadrant( g, backImage, 0, 0, bufferWidth / 2, bufferHeight / 2, 0, 0, bufferWidth, bufferHeight );
				copyImageQuadrant( g, backImage, bufferWidth / 2, 0, bufferWidth / 2, bufferHeight / 2, bufferWidth, 0, bufferWidth, bufferHeight );
				copyImageQuadrant( g, backImage, 0, bufferHeight / 2, bufferWidth / 2, bufferHeight / 2, 0, bufferHeight, bufferWidth, bufferHeight );
				copyImageQuadrant( g, backImage, bufferWidth / 2, bufferHeight / 2, bufferWidth / 2, bufferHeight / 2, bufferWidth, bufferHeight, bufferWidth, bufferHeight );
			}
			else
			{
				if ( !frameReady )
					return;

				// The overlay is drawn once before the menu after a pause, and on top of the menu
				// again on each paint while stalled.
				if ( overlayPending )
				{
					Overlay.prepare( g );
					Overlay.draw( g, 0 );
					overlayPending = false;
				}

				MenuFlow.paint( g );
				KeyHandler.paintKeys( g );

				if ( stalled )
				{
					Overlay.prepare( g );
					Overlay.draw( g, 0 );
				}

				g.setClip( 0, 0, bufferWidth, bufferHeight );
			}

			frameReady = false;
		}
		catch ( Exception e )
		{
			e.printStackTrace();
			System.out.println("Exception");
		}
	}

	// draws a quadrant of the image scaled up by two
	private static void copyImageQuadrant( Graphics g, Image image, int qx, int qy, int qw, int qh,
			int dx, int dy, int dw, int dh )
	{
		image.getRGB( halfPixels, 0, qw, qx, qy, qw, qh );

		int p = 0;
		int p2 = 0;

		try
		{
			// Each source pixel is written twice across, in this row and the next. After a row, p2
			// has moved 2 * qw, which is dw for an even width, and the extra dw skips the row
			// already filled. For qw = 88 and dw = 176, row 0 fills 0..175 and 176..351, and row 1
			// starts at 352.
			for ( int j = 0; j < qh; ++j, p2 += dw )
			{
				for ( int i = 0; i < qw; ++i )
				{
					fullPixels[ p2 ] = halfPixels[ p ];
					fullPixels[ dw + ( p2++ ) ] = halfPixels[ p ];

					fullPixels[ p2 ] = halfPixels[ p ];
					fullPixels[ dw + ( p2++ ) ] = halfPixels[ p ];
					p++;
				}
			}
		}
		catch ( Exception e )
		{
			e.printStackTrace();
			System.out.println("Exception");
		}

		g.drawRGB( fullPixels, 0, dw, dx, dy, dw, dh, false );
	}

	protected static void pause( boolean flag )
	{
		// pause(true) also stops the game thread and releases sound, while pause(false) only
		// clears keys and requests the overlay; if already paused, only stalled is set.
		if ( !paused )
		{
			if ( flag )
			{
				gameThread = null;
				paused = true;
				Resources.resourcesPaused = true;
				Sound.release();
			}
			Renderer.dirty = true;

			KeyHandler.clearPressed();

			overlayPending = true;

			MenuScreen.drawEnabled = true;
		}
		stalled = true;
	}

	protected static void resume()
	{
		MenuScreen.drawEnabled = true;
		if ( paused )
		{
			paused = false;
			Resources.resourcesPaused = false;
			// Resetting lastTickTime makes the first delta of the new thread measure from now
			// rather than from before the pause.
			lastTickTime = System.currentTimeMillis();
			frameTime = 1000L;
			gameThread = new Thread( canvas );
			gameThread.start();
		}
	}

	private static String getPropertyOrDefault( String key, String value )
	{
		// A missing property falls back to the given default, which may be null; a present one is
		// trimmed.
		String val = midlet.getAppProperty( key );
		if ( val == null )
			val = value;
		else
			val = val.trim();

		return val;
	}

	public static void startMidletThread()
	{
		threads[ 0 ] = new Thread( midlet );
		threads[ 0 ].start();
	}

	public static void readDemoSettings()
	{
		ConfigParser.parseBoolean( getPropertyOrDefault( "Glu-Platform-Debug", null ) );

		// Demo settings are read only for wap type 2, and parseInt here needs the wapType set by
		// readAppProperties.
		if ( Integer.parseInt( wapType ) == 2 )
		{
			featureFlags[ 2 ] = ConfigParser.parseBoolean( getPropertyOrDefault( "Glu-Demo-Enabled", null ) );
			if ( featureFlags[ 2 ] )
			{
				demoUrl = getPropertyOrDefault( "Glu-Demo-URL", null );

				MenuFlow.textSlots[ 3 ] = getPropertyOrDefault( "Glu-Demo-Menu", Resources.getText( 570360290 ) );

				demoPlayLimit = Integer.parseInt( getPropertyOrDefault( "Glu-Demo-Play-Limit", "0" ) );

				demoTimeLimit = Integer.parseInt( getPropertyOrDefault( "Glu-Demo-Time-Limit", "0" ) );
				// Scaled by 1000, so a property of 60 becomes 60000.
				demoTimeLimit *= 1000;

				demoGameLimit = Integer.parseInt( getPropertyOrDefault( "Glu-Demo-Game-Limit", "0" ) );

				demoInfoText = getPropertyOrDefault( "Glu-Demo-Info-Text", Resources.getText( 570360090 ) );
				demoPlayExpText = getPropertyOrDefault( "Glu-Demo-Play-Exp", Resources.getText( 570360255 ) );
				demoTimeExpText = getPropertyOrDefault( "Glu-Demo-Time-Exp-Prompt", Resources.getText( 570360281 ) );
				demoUpgradePrompt = getPropertyOrDefault( "Glu-Demo-Upgrade-Prompt", Resources.getText( 570360254 ) );
				demoUnavailableText = getPropertyOrDefault( "Glu-Demo-Unavailable-Text", Resources.getText( 570360244 ) );
			}
		}
		// Called even without demo mode, where it leaves demoPlaysLeft unchanged.
		refreshDemoPlays();
	}
}
