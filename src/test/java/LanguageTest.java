import static org.junit.Assert.*;

import org.junit.Test;

/** Job 2: the first start shows the language list; the choice is kept in record store 0 and the next start skips the list. */
public class LanguageTest
{
	@Test
	public void firstStartListsLanguagesAndTheNextStartSkipsTheList() throws Exception
	{
		MicroEmu.APP_PROPS.clear();
		Driver.start(false);
		Driver.untilState(4);
		assertSame(Resources.languageItems, Driver.menuData()[0]);
		assertEquals("English", ((Object[]) Driver.field(MenuScreen.class, "items"))[0]);
		assertFalse(Storage.exists(0));
		Driver.key(Driver.FIRE);
		// FIRE on the first item stores its index 0 as a one-byte record.
		assertArrayEquals(new byte[] { 0 }, Storage.read(0, 1));

		// The next start with the same record stores, from the static state a new JVM has.
		MenuFlow.state = 2;
		Resources.languageIndex = -1;
		Driver.start(true);
		Driver.until("init done", () -> MenuFlow.state > 3);
		// State 5 and not 4: the stored language skips the list.
		assertEquals(5, MenuFlow.state);
		assertEquals(0, Resources.languageIndex);
		Driver.untilState(32);
	}
}
