/**
 * A touch rectangle in back-buffer coordinates.
 */
final class TouchArea
{
	/**
	 * Set by ObjectRegistry.tick while the pointer is down on this area.
	 */
	boolean	active;

	/**
	 * 0 = key area: keyMask counts as pressed while the area is touched.
	 */
	int		type;

	int		keyMask;

	private int	x;
	private int	y;
	private int	width;
	private int	height;

	static TouchArea create( int x, int y, int w, int h )
	{
		TouchArea area = new TouchArea();
		area.x = x;
		area.y = y;
		area.width = w;
		area.height = h;
		return area;
	}

	static boolean contains( TouchArea area, int x, int y )
	{
		// Half-open: x 10 with width 20 covers 10 to 29, and 30 misses.
		return x >= area.x && x < area.x + area.width && y >= area.y && y < area.y + area.height;
	}

	/**
	 * event 0 = pressed, 1 = released. A press on a key area queues its key like a key press.
	 */
	static void trigger( TouchArea area, int event )
	{
		// Releases, and any type other than 0, queue nothing.
		if ( area.type == 0 && event == 0 )
			KeyHandler.queueAction( area.keyMask );
	}
}
