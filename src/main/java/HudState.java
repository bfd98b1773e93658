/**
 * What the run tells the HUD each tick (Hud.hudState). RacingCanvas writes every field; Hud reads
 * them.
 */
final class HudState
{
	/**
	 * The trick the skater has just started, or null between tricks. A new one brings up a prompt.
	 */
	Maneuver	queued;
	/**
	 * True from a bail until the skater stands at the start again: no prompts then.
	 */
	boolean		locked;
	/**
	 * True while the skater is above the top of the ramp (state 11): no prompts then.
	 */
	boolean		paused;
	/**
	 * Whether the road marker can score, so its arrow shows.
	 */
	boolean		arrowVisible;
	/**
	 * The road marker on screen.
	 */
	int			markerX;
	/**
	 * Screen pixels, as Hud draws them.
	 */
	int			markerY;
	/**
	 * The skater on screen; prompts are drawn above it.
	 */
	int			anchorX;
	/**
	 * Prompts are placed 50 px above this and then clamped to the screen.
	 */
	int			anchorY;
}
