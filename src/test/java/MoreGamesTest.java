import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/** Job 16: the blinking "More Games" item leads to the link prompt and, on yes, to its URL. */
public class MoreGamesTest
{
	static int[] frame(int counter)
	{
		// Set directly, so the blink phase is chosen without running the loop.
		GameMain.frameCounter = counter;
		Image img = Image.createImage(GameMain.bufferWidth, GameMain.bufferHeight);
		MenuFlow.paint(img.getGraphics());
		int[] px = new int[GameMain.bufferWidth * GameMain.bufferHeight];
		img.getRGB(px, 0, GameMain.bufferWidth, 0, 0, GameMain.bufferWidth, GameMain.bufferHeight);
		return px;
	}

	@Test
	public void blinkingItemLeadsToLinkPromptAndUrl() throws Exception
	{
		MicroEmu.APP_PROPS.clear();
		String url = "http://games.example/more";
		MicroEmu.APP_PROPS.put("Glu-Wap-Type", "2");
		MicroEmu.APP_PROPS.put("Glu-Upsell-Enabled", "true");
		MicroEmu.APP_PROPS.put("Glu-Upsell-URL", url);
		Driver.toMainMenu(false);
		// With the upsell enabled, the item is index 3 of the full list.
		assertEquals(570360091, ((int[]) Driver.menuData()[0])[3]);

		// Blinks: drawn at frame 0 of 20, gone at frame 10, and nothing else on screen changes.
		int[] on = frame(0), off = frame(10);
		// menuItems is indexed by visible row, as in rowOf.
		TouchArea item = (TouchArea) MenuScreen.menuItems.elementAt(2);
		int changed = 0;
		for (int i = 0; i < on.length; i++)
			if (on[i] != off[i])
			{
				changed++;
				// Pixel i is at x = i % width, y = i / width.
				assertTrue(TouchArea.contains(item, i % GameMain.bufferWidth, i / GameMain.bufferWidth));
			}
		// Makes sure the item is drawn in one phase and not the other, so the blink is shown at
		// all.
		assertTrue(changed > 0);

		Driver.choose(570360091);
		assertEquals(32, MenuFlow.state);
		assertEquals("More Games", MenuFlow.textSlots[1]);
		Driver.choose(570360215);
		// "Yes" ends at state 40 with the URL kept in exitUrl.
		Driver.untilState(40);
		assertEquals(url, GameMain.exitUrl);
	}
}
