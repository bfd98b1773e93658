import static org.junit.Assert.*;

import org.junit.Test;

/** Job 1: the MIDlet starts in its host, reads its descriptor and reaches the first real screen. */
public class StartTest
{
	@Test
	public void startsThroughPlaceholderToLanguageList() throws Exception
	{
		// This version is the one appVersion must read back once state 4 is reached.
		MicroEmu.APP_PROPS.put("MIDlet-Version", "2.5.1");
		Driver.start(false);
		assertSame(Driver.midlet, GameMain.midlet);
		assertEquals(2, MenuFlow.state);
		Driver.tick(30);
		assertEquals(3, MenuFlow.state);
		Driver.untilState(4);
		assertEquals("2.5.1", GameMain.appVersion);
		assertEquals(240, GameMain.bufferWidth);
		assertEquals(-1, Driver.field(MenuScreen.class, "state"));
		Driver.key(Driver.FIRE);
		Driver.untilState(32);
	}
}
