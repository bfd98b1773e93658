import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet. Its run() is the loader thread that GameMain.startMidletThread starts.
 */
public final class thawk11 extends MIDlet implements Runnable
{
	/**
	 * The first call creates the canvas and shows it; every call resumes the loop.
	 */
	protected void startApp()
	{
		GameMain.midlet = this;
		// The canvas is only null on the first start; a restart after pauseApp reuses it.
		if ( GameMain.canvas == null )
		{
			GameCanvas canvas = GameMain.initCanvas();
			GameMain.display.setCurrent( canvas );
		}
		GameMain.resume();
	}

	protected void pauseApp()
	{
		GameMain.pause( true );
	}

	protected void destroyApp( boolean unconditional )
	{
		// Frees every player; the other static state is left as it is.
		Sound.release();
	}

	public void run()
	{
		MenuFlow.loadSprites();
		// The slot is cleared once the sprites are loaded.
		GameMain.threads[ 0 ] = null;
	}
}
