import javax.microedition.lcdui.Graphics;

/**
 * The layer under the menus, and flags shared with other screens.
 */
final class Renderer
{
	/**
	 * Set on pause: the screen was covered and the next render repaints the whole layer.
	 */
	static boolean	dirty;

	/**
	 * Set by the About screen's unlock; ProgressStore.getCell then opens every cell.
	 */
	static boolean	unlockAll;

	/**
	 * The layer under a list. Only the in-game menu (state 31) has no backdrop over it, and it
	 * shows the paused run.
	 */
	static void render( Graphics g )
	{
		if ( MenuFlow.state == 31 )
			ProgressStore.paint( g );
		// Cleared on every render, whatever the menu state.
		dirty = false;
	}

	static void resetClip( Graphics g )
	{
		g.setClip( 0, 0, GameMain.bufferWidth, GameMain.bufferHeight );
	}
}
