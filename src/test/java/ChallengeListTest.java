import static org.junit.Assert.*;

import org.junit.Test;

/** Job 5: the stage list of a level row; left/right changes the row; a locked stage does not start, an open one does. */
public class ChallengeListTest
{
	@Test
	public void rowsLockedStagesAndAnOpenOneStarts() throws Exception
	{
		MicroEmu.APP_PROPS.clear();
		Driver.toMainMenu(false);
		Driver.choose(570360196);
		Driver.untilState(19);
		assertEquals(570360220, Driver.selectedId()); // row 0, stage 0
		Driver.key(Driver.RIGHT);
		assertEquals(570360195, Driver.selectedId()); // row 1, stage 0: locked on a fresh start
		Driver.key(Driver.FIRE);
		// A few frames give a stage start the time to leave state 19.
		Driver.ticks(5);
		assertEquals(19, MenuFlow.state);
		// The mode follows the row cursor even though nothing started.
		assertEquals(1, RacingCanvas.mode);
		Driver.key(Driver.LEFT);
		Driver.key(Driver.DOWN);
		Driver.key(Driver.DOWN);
		assertEquals(570360109, Driver.selectedId()); // row 0, stage 2: locked
		Driver.key(Driver.FIRE);
		Driver.ticks(5);
		assertEquals(19, MenuFlow.state);
		// A locked stage still moves mode and stage but leaves the state at 19.
		assertEquals(0, RacingCanvas.mode);
		assertEquals(2, RacingCanvas.stage);
		Driver.key(Driver.UP); // row 0, stage 1: open
		Driver.key(Driver.FIRE);
		Driver.play();
		assertEquals(1, RacingCanvas.stage);
		// A stage run is never a free ride.
		assertFalse(RacingCanvas.freeRide);
	}
}
