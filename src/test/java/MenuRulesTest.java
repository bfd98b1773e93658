import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/** The menu stack, the yes/no dialog, the masked menu build, the key bits and the soft-key mirroring. */
public class MenuRulesTest
{
	@BeforeClass
	public static void toMainMenu() throws Exception
	{
		MicroEmu.APP_PROPS.clear();
		Driver.toMainMenu(false);
	}

	/** Frames as runLoop starts them; the key bits latched in them. */
	private static int frames(int n)
	{
		// Bits are ORed over all frames, so a key latched in any of them counts.
		int bits = 0;
		for (int i = 0; i < n; i++)
		{
			ObjectRegistry.tick();
			KeyHandler.updateFrame();
			bits |= KeyHandler.heldKeys;
		}
		// Cleared so one call's bits never show up in the next.
		KeyHandler.heldKeys = 0;
		return bits;
	}

	private static int key(int code)
	{
		// Pressed and released before the frame: the bit must be latched even though the key is up
		// by then.
		KeyHandler.onKey(code, true);
		KeyHandler.onKey(code, false);
		return frames(1);
	}

	private static int tap(int x, int y)
	{
		// The press frame's bits are dropped; only the two frames after the release are returned.
		ObjectRegistry.press(x, y);
		frames(1);
		ObjectRegistry.release(x, y);
		return frames(2);
	}

	@Test
	public void stackRestoresStateAndItemDialogAnswersMaskHidesItems() throws Exception
	{
		// Main menu mask: no trial (0), no more games (3), id 0 (8) hidden.
		assertArrayEquals(new int[] { 1, 2, 4, 5, 6, 7, 9 }, MenuScreen.itemIndexMap);
		Driver.choose(570360283); // Options, item 5: pushes 18 with it
		assertEquals(25, MenuFlow.state);
		assertEquals(1, MenuFlow.stackDepth);
		// A nonzero cell, so that the reset's effect can be seen.
		ProgressStore.setCell(1, 0, (byte) 1);
		Driver.choose(570360228); // reset: pushes 25 with its item, asks
		assertEquals(32, MenuFlow.state);
		assertEquals(2, MenuFlow.stackDepth);
		Driver.key(Driver.FIRE); // No -> defaultState 1: pops 25 and its item
		assertEquals(25, MenuFlow.state);
		assertEquals(570360228, Driver.selectedId());
		assertEquals(1, ProgressStore.getCell(1, 0));
		Driver.key(Driver.FIRE);
		Driver.key(Driver.DOWN);
		Driver.key(Driver.FIRE); // Yes -> returnState 26: reset, then back to 25
		assertEquals(25, MenuFlow.state);
		assertEquals(0, ProgressStore.getCell(1, 0));
		assertFalse(Storage.exists(1));
		Driver.key(Driver.SOFT_RIGHT); // back pops 18 with Options selected: visible row 3, item 5
		assertEquals(18, MenuFlow.state);
		assertEquals(0, MenuFlow.stackDepth);
		assertEquals(3, MenuScreen.selection);
		assertEquals(570360283, Driver.selectedId());
	}

	@Test
	public void keysMapToBitsAndSoftkeyReverseSwapsSides()
	{
		// Move bits: up 256, down 128, left 64, right 32. Select and back each set two bits.
		int move = 256 | 128 | 64 | 32, select = 16777216 | 4194304, back = 8388608 | 2097152;
		// The bottom corners, where the soft key labels sit.
		int w = GameMain.bufferWidth - 1, h = GameMain.bufferHeight - 1;
		// FIRE sets select's 16777216 plus 16.
		assertEquals(16777216 | 16, key(Driver.FIRE));
		// Only these two bits are checked, so '5' may set others too.
		assertEquals(16777216 | 16, key('5') & (16777216 | 16));
		int[][] moves = { { Driver.UP, '2', 256 }, { Driver.DOWN, '8', 128 }, { Driver.LEFT, '4', 64 }, { Driver.RIGHT, '6', 32 } };
		for (int[] m : moves)
		{
			assertEquals(m[2], key(m[0]));
			assertEquals(m[2], key(m[1]) & move);
		}
		assertEquals(select, key(Driver.SOFT_LEFT));
		assertEquals(back, key(Driver.SOFT_RIGHT));
		// Key code -11 is back as well.
		assertEquals(back, key(-11));
		assertEquals(select, tap(0, h));
		assertEquals(back, tap(w, h));
		KeyHandler.setLabels(1); // no right label: the right soft key does nothing
		assertEquals(0, key(Driver.SOFT_RIGHT));
		KeyHandler.setLabels(3);

		MicroEmu.APP_PROPS.put("Glu-Softkey-Reverse", "true");
		// The property is read only here, so it must be read again after each change.
		GameMain.readAppProperties(false);
		assertEquals(back, key(Driver.SOFT_LEFT));
		assertEquals(select, key(Driver.SOFT_RIGHT));
		assertEquals(back, tap(0, h));
		assertEquals(select, tap(w, h));
		// Cleared and read again so the later tests get the normal sides.
		MicroEmu.APP_PROPS.clear();
		GameMain.readAppProperties(false);
		assertEquals(select, key(Driver.SOFT_LEFT));
	}
}
