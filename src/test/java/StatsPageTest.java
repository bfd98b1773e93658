import static org.junit.Assert.*;

import org.junit.Test;

/** Job 11: the stats page shows the stages shown and done, the stored totals and the best height. */
public class StatsPageTest
{
	@Test
	public void showsStoredProgressAndStats() throws Exception
	{
		MicroEmu.APP_PROPS.clear();
		Driver.toMainMenu(false);
		ProgressStore.setCell(0, 2, (byte) 2);
		ProgressStore.setCell(1, 1, (byte) 1);
		ProgressStore.mergeStats(1234, 7, 4560);
		// Merging keeps the larger best score and height and adds up the tricks.
		ProgressStore.mergeStats(1000, 3, 2000);
		Driver.choose(570360258);
		assertEquals(22, MenuFlow.state);
		char[][] layout = (char[][]) Driver.field(MenuScreen.class, "textLayout");
		// Tricks add up, 7 + 3 = 10. The best score keeps 1234 over 1000. Height 4560 shows as
		// 4.5, so it is cut to tenths, not rounded.
		assertEquals("Challenges cleared\n\f2 of 12\nBonus goals met\n\f1 of 12\nAir tricks landed\n\f10\n"
				+ "Best free skate score\n\f1234\nBest air height\n\f4.5", new String(layout[0]));
		Driver.key(Driver.SOFT_RIGHT);
		assertEquals(18, MenuFlow.state);
	}
}
