import javax.microedition.lcdui.Graphics;

/**
 * Two roles. For GameMain and MenuScreen it is the menu backdrop: prepare sets the full-buffer
 * clip, draw fills the screen, drawBackground lays the panel behind the loading box and finish
 * restores the clip. For RacingCanvas it is the veil after a pause: GameMain.pause sets
 * Renderer.dirty, update raises the veil, paint draws it, and a key lowers it and sets
 * GameScreen.resumeRequested.
 */
final class Overlay
{
	/**
	 * True while the veil is up; GameScreen does not advance the run then.
	 */
	static boolean	active;

	static void prepare( Graphics g )
	{
		g.setClip( 0, 0, GameMain.bufferWidth, GameMain.bufferHeight );
	}

	/**
	 * An opaque vertical gradient in 16 bands, from blue at the top to near black. Only layer 0
	 * is used.
	 */
	static void draw( Graphics g, int layer )
	{
		// Rounded up so that 16 bands cover the height: a height of 200 gives 13 px bands covering
		// 208 px.
		int band = ( GameMain.bufferHeight + 15 ) >> 4;
		for ( int i = 0; i < 16; i++ )
		{
			int level = 16 - i;
			// Top band: level 16 gives 0x204080. Bottom band: level 1 gives 0x020408. The channels
			// never overlap.
			g.setColor( ( level << 17 ) | ( level << 10 ) | ( level << 3 ) );
			g.fillRect( 0, i * band, GameMain.bufferWidth, band );
		}
	}

	/**
	 * MenuScreen draws the loading box 4/5 of the width wide, centred, from half the height down.
	 */
	static void drawBackground( Graphics g )
	{
		// Example: width 240 gives x 14 and a box 212 px wide; height 320 gives y 150 and a box
		// 150 px high.
		int x = GameMain.bufferWidth / 10 - 10;
		int y = ( GameMain.bufferHeight >> 1 ) - 10;
		g.setColor( 0 );
		g.fillRoundRect( x, y, GameMain.bufferWidth - 2 * x, GameMain.bufferHeight - 20 - y, 16, 16 );
	}

	static void finish( Graphics g )
	{
		g.setClip( 0, 0, GameMain.bufferWidth, GameMain.bufferHeight );
	}

	static void reset()
	{
		active = false;
		Renderer.dirty = false;
	}

	/**
	 * Raises the veil on the first call after a pause; a later key or tap lowers it.
	 */
	static void update()
	{
		// Renderer.render also clears dirty, so the veil rises only if this runs before the next
		// render.
		if ( Renderer.dirty )
		{
			Renderer.dirty = false;
			active = true;
		}
		else if ( active && ( KeyHandler.heldKeys != 0 || ObjectRegistry.pointerReleased ) )
		{
			active = false;
			GameScreen.resumeRequested = true;
		}
	}

	/**
	 * Darkens every other line of the frozen picture (MIDP has no alpha fill) and shows the
	 * "press a key" text on a band across the middle.
	 */
	static void paint( Graphics g )
	{
		if ( !active )
		{
			return;
		}
		prepare( g );
		g.setColor( 0 );
		for ( int line = 0; line < GameMain.bufferHeight; line += 2 )
		{
			g.drawLine( 0, line, GameMain.bufferWidth, line );
		}
		int h = MenuFlow.titleFont.getHeight();
		int y = ( GameMain.bufferHeight - h ) >> 1;
		g.fillRect( 0, y - 4, GameMain.bufferWidth, h + 8 );
		// 17 is Graphics.TOP | Graphics.HCENTER.
		MenuFlow.titleFont.drawString( g, Resources.getText( 570360179 ), GameMain.bufferWidth >> 1, y, 17 );
	}
}
