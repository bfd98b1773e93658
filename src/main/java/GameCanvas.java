import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

/**
 * The screen: it runs GameMain's loop, shows its back buffer and passes keys and touch on.
 */
final class GameCanvas extends Canvas implements Runnable, CommandListener
{
	GameCanvas()
	{
		setFullScreenMode( GameMain.fullScreenEnabled );
		setCommandListener( this );
	}

	public void run()
	{
		GameMain.runLoop();
	}

	protected void paint( Graphics g )
	{
		GameMain.paintBuffer( g );
	}

	protected void keyPressed( int keyCode )
	{
		KeyHandler.onKey( keyCode, true );
	}

	protected void keyReleased( int keyCode )
	{
		KeyHandler.onKey( keyCode, false );
	}

	/**
	 * Touch coordinates are scaled from the screen to the back buffer.
	 */
	protected void pointerPressed( int x, int y )
	{
		// Multiplying before dividing keeps precision. A 480-wide screen with a 240-wide buffer
		// maps x = 300 to 150.
		ObjectRegistry.press( x * GameMain.bufferWidth / getWidth(), y * GameMain.bufferHeight / getHeight() );
	}

	protected void pointerReleased( int x, int y )
	{
		ObjectRegistry.release( x * GameMain.bufferWidth / getWidth(), y * GameMain.bufferHeight / getHeight() );
	}

	protected void pointerDragged( int x, int y )
	{
		ObjectRegistry.moveTo( x * GameMain.bufferWidth / getWidth(), y * GameMain.bufferHeight / getHeight() );
	}

	protected void showNotify()
	{
		// While ignoreNotify is set, showing or hiding the canvas neither pauses nor resumes the
		// game.
		if ( !GameMain.ignoreNotify )
			GameMain.resume();
	}

	protected void hideNotify()
	{
		if ( !GameMain.ignoreNotify )
			GameMain.pause( true );
	}

	public void commandAction( Command c, Displayable d )
	{
		KeyHandler.dispatchCommand( c );
	}

	/**
	 * Asks the device to open url, then ends the MIDlet.
	 */
	static void openUrl( thawk11 midlet, String url )
	{
		try
		{
			midlet.platformRequest( url );
		}
		catch ( Exception e )
		{
			e.printStackTrace();
			System.out.println("Exception");
		}
		// The MIDlet ends even when the request throws.
		midlet.notifyDestroyed();
	}
}
