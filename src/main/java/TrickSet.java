/**
 * TrickSet class
 * The tricks the crowd accepts for its current request; unused slots stay null.
 */
final class TrickSet
{
	/**
	 * Any of the four may be null; each is read on its own.
	 */
	Maneuver	first;

	Maneuver	second;

	Maneuver	third;

	Maneuver	fourth;
}
