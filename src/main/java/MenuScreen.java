import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class MenuScreen {
	private static int[][] iconTable = new int[][] { new int[] { 570360220, 570360164, 570360109, 570360269 }, new int[] { 570360195, 570360248, 570360094, 570360217 }, new int[] { 570360118, 570360171, 570360224, 570360188 } };

	public static final int[][] stringIdPairs = { new int[] { 570360201, 570360132, 570360136, 570360158, 570360099, 570360106, 570360240, 570360202 }, new int[] { 570360122, 570360241, 570360190, 570360191, 570360139, 570360135, 570360087, 570360082 }, new int[] { 570360263, 570360108, 570360101, 570360177, 570360156, 570360229, 570360219, 570360285 } };

	private static int[] menuIds = new int[] { 570360239, 570360279, 570360119 };

	public static final int[] hintIds = new int[] { 570360214, 570360173, 570360121 };

	private static int[] singleIds = new int[] { 570360111 };

	private static int[] listIds = new int[] { 570360247, 570360153, 570360216 };

	private static int[] rowIds = new int[] { 570360097, 570360150, 570360193 };

	public static BitmapFont defaultFont;

	private static BitmapFont headerFont;

	private static BitmapFont listFont;

	private static BitmapFont bodyFont;

	private static BitmapFont selectedFont;

	private static String[] itemLabels;

	private static int selectedIndex = 0;

	private static int state;

	private static Sprite titleBanner;

	private static Sprite footerBar;

	private static Sprite cursor;

	private static Sprite scrollTrack;

	private static Sprite leftArrow;

	private static Sprite rightArrow;

	private static Sprite upArrow;

	private static Sprite downArrow;

	private static Sprite selectMarker;

	private static Sprite unselectMarker;

	private static int lineHeight;

	private static int contentWidth;

	private static int trackStart;

	private static int trackHeight;

	private static int trackStep;

	private static int trackEnd;

	public static int optionStyle;

	private static int lastState = Integer.MIN_VALUE;

	public static Vector menuItems = new Vector();

	private static SpriteSheet message;

	private static Object[] items;

	public static int[] itemIndexMap;

	private static int autoScrollDelay;

	public static int mode;

	public static int progress;

	private static int tickCounter;

	private static char[] titleText;

	private static char[] bodyText;

	private static int progressWidth;

	private static int areaX;

	private static int areaY;

	private static int areaWidth;

	private static int areaHeight;

	private static int areaFlags;

	public static boolean ready;

	private static int[] layoutResult = new int[2];

	public static int selection = 0;

	private static char[][] textLayout;

	private static int visibleLines;

	private static int totalHeight;

	private static int scrollOffset;

	private static int hintTimer;

	public static boolean drawEnabled = true;

	private static boolean firstLayout = true;

	private static final int[] REPEAT_DELAYS = new int[] { 4096, 16384, 16384, 2048, 65536, 262144, 2048, 32768, 524288, 524288 };

	private static int repeatIndex = 0;

	private static String cachedLabel = null;

	private static boolean wrapped = false;

	public static void setMode(int m) {
		ready = false;
		mode = m;
		if (firstLayout) {
			areaX = 0;
			areaY = 0;
			areaWidth = GameMain.bufferWidth;
			areaHeight = GameMain.bufferHeight;
			areaFlags = 0;
		} else {
			firstLayout = true;
		}
		message = null;
		items = null;
		textLayout = null;
		progress = 0;
		setTexts(null, null);
		itemLabels = null;
		if (mode != 2 || state != -12 && state != -13 && state != -14) {
			state = 0;
		}
		selection = 0;
	}

	public static void showOptions(int newState, String[] options, int mask, String title, String description) {
		setMode(1);
		if (newState != -8) {
			selectedIndex = 0;
		}
		if (options != null) {
			int count = Math.min(options.length, 32);
			int matched = 0;
			for (int i = 0; i < count; i++) {
				int bit = Bits.masks[i];
				if ((mask & bit) == bit) {
					matched++;
				}
			}
			Object[] labels = new Object[matched];
			int[] indices = new int[matched];
			int idx = 0;
			for (int i = 0; i < count; i++) {
				int bit = Bits.masks[i];
				if ((mask & bit) == bit) {
					labels[idx] = options[i];
					indices[idx++] = i;
				}
			}
			items = labels;
			itemIndexMap = indices;
		} else {
			itemIndexMap = null;
		}
		selection = 0;
		setTexts(title, description);
		state = newState;
		layoutContent();
	}

	private static void setTexts(String title, String description) {
		titleText = null;
		bodyText = null;
		if (title != null) {
			titleText = title.toCharArray();
		}
		if (description != null) {
			bodyText = description.toCharArray();
		}
	}

	public static void showMessage(String body, String title) {
		setMode(2);
		items = new String[] { body };
		setTexts(title, null);
		layoutContent();
	}

	public static void setState(int newState) {
		state = newState;
	}

	public static void showIdText(int textId, String title) {
		setMode(7);
		setTexts(title, null);
		layoutContent();
		progressWidth = 4 * GameMain.bufferWidth / 5;
		String text = Resources.getText(textId);
		textLayout = defaultFont.layout(text, progressWidth);
	}

	public static void showIntro() {
		tickCounter = 0;
		setTexts(Resources.getText(570360179), null);
	}

	public static void showStatus(String status) {
		setMode(3);
		autoScrollDelay = 0;
		setTexts(status, null);
		layoutContent();
	}

	public static void showCustom(SpriteSheet sheet) {
		setMode(4);
		message = sheet;
		autoScrollDelay = 3000;
		layoutContent();
	}

	private static boolean isMenuState() {
		boolean gated = state == -11 || state == -10 || state == -9 || state == -8 || state == -2 || state == -12 
				|| state == -5 || state == -3 || state == -13 || state == -14;
		return gated && MenuFlow.state != 35;
	}

	private static void layoutContent() {
		String brandingExtra = null;
		switch (mode) {
			case 1:
				if (!isMenuState()) {
					StringBuffer sb = new StringBuffer(200);
					for (int i = 0; i < items.length; i++) {
						sb.append('\u000b').append(items[i]).append('\n');
					}
					brandingExtra = sb.toString();
				}
				break;
			case 2:
				brandingExtra = (String) items[0];
				if (isMenuState()) {
					textLayout = bodyFont.layout(brandingExtra, contentWidth);
					brandingExtra = null;
				}
				break;
			case 3:
				layoutFrame(areaWidth, areaHeight);
				break;
			case 4:
				layoutFrame(message.getFrameWidth(), message.getFrameHeight());
				break;
		}
		if (brandingExtra != null) {
			layoutText(brandingExtra);
		}
		ready = true;
	}

	private static void layoutText(String text) {
		BitmapFont font = mode == 2 ? bodyFont : defaultFont;
		if (text != null) {
			textLayout = font.layout(text, areaWidth - 4 - 4);
			visibleLines = Math.min(textLayout[1].length, (areaHeight - 4) / font.getLineHeight());
			totalHeight = textLayout[1].length * font.getLineHeight();
			scrollOffset = 0;
			int w = 0;
			if ((areaFlags & 64) != 0) {
				for (int i = 0; i < textLayout[3].length; i++) {
					w = Math.max(textLayout[3][i], w);
				}
			} else {
				w = areaWidth;
			}
			layoutFrame(w + 4 + 4, visibleLines * font.getLineHeight() + 4);
		}
	}

	public static void syncSelection() {
		if (ProgressStore.forceSync) {
			ProgressStore.forceSync = false;
			setSelection(selection = RacingCanvas.stage);
		}
	}

	public static void advanceFocus() {
		if (ProgressStore.forceSync) {
			int track = RacingCanvas.stage;
			int row = selectedIndex = RacingCanvas.mode;
			if (RacingCanvas.mode * 4 + RacingCanvas.stage < 11) {
				byte cell = ProgressStore.getCell(row, track);
				if (cell == 1 || cell == 2) {
					track++;
					if (track == 4) {
						row = selectedIndex = row + 1;
						track = 0;
					}
				}
			}
			RacingCanvas.stage = track;
		}
	}

	private static void updateItemText(int index) {
		int labelId = -1;
		int detailId = -1;
		byte cellVal = 0;
		switch (state) {
			case -10:
				labelId = rowIds[index];
				selection = 0;
				break;
			case -9:
				labelId = singleIds[0];
				cellVal = ProgressStore.getCell(index, 0);
				if (cellVal == 0) {
					KeyHandler.setLabels(2);
				} else {
					KeyHandler.setLabels(3);
				}
				break;
			case -8:
				labelId = stringIdPairs[selectedIndex][index << 1];
				detailId = stringIdPairs[selectedIndex][(index << 1) + 1];
				cellVal = ProgressStore.getCell(selectedIndex, index);
				if (cellVal == 0) {
					KeyHandler.setLabels(2);
				} else {
					KeyHandler.setLabels(3);
				}
				break;
		}
		if (labelId != -1) {
			StringBuffer sb = null;
			if (state == -8) {
				if (cellVal == 0) {
					sb = new StringBuffer(Resources.getText(570360165));
				} else if (cellVal == 3) {
					sb = new StringBuffer(Resources.getText(570360256));
					sb.append(' ');
					sb.append(Resources.getText(labelId));
					String detail = Resources.getText(detailId);
					if (!detail.equals("")) {
						sb.append('\n');
						sb.append(Resources.getText(570360284));
						sb.append(' ');
						sb.append(detail);
					}
				} else {
					sb = new StringBuffer(Resources.getText(570360256));
					String star = Resources.getText(detailId);
					if (!star.equals("")) {
						sb.append('\n');
						sb.append(Resources.getText(570360284));
						if (cellVal == 1) {
							sb.append(' ');
							sb.append(star);
						}
					}
				}
			} else if (state == -9) {
				if (cellVal == 0) {
					sb = new StringBuffer(Resources.getText(570360165));
				} else {
					sb = new StringBuffer(Resources.getText(labelId));
				}
			} else {
				sb = new StringBuffer(Resources.getText(labelId));
			}
			textLayout = bodyFont.layout(sb.toString(), contentWidth);
		}
	}

	private static void scrollSelection(int direction) {
		if (itemLabels != null) {
			selectedIndex = (direction + itemLabels.length) % itemLabels.length;
			switch (state) {
				case -11:
				case -10:
					updateItemText(selectedIndex);
					break;
			}
		}
	}

	public static void setSelection(int index) {
		if (mode == 1 || state == -12) {
			if (items != null && state != -12) {
				selection = (index + items.length) % items.length;
				updateItemText(selection);
				if (totalHeight > areaHeight - 4) {
					int h = defaultFont.getLineHeight();
					int rem = scrollOffset % h;
					int first = scrollOffset / h + (rem > 0 ? 1 : 0);
					int last = first + (visibleLines - ((h - rem) % h > (areaHeight - 4) % h ? 2 : 1));
					if (selection < first) {
						scrollOffset = selection * h;
					} else if (selection > last) {
						scrollOffset = (selection + 1) * h - (areaHeight - 4);
					}
				}
			} else {
				char[] links;
				if (textLayout != null && (links = textLayout[2]) != null) {
					if (index >= 0 && index < links.length) {
						selection = index;
					}
				}
			}
		}
	}

	public static void update(int elapsed) {
		if (ready) {
			switch (MenuFlow.state) {
				case 28:
					if (ObjectRegistry.pointerX > GameMain.bufferWidth - 20 && ObjectRegistry.pointerY < 20 && GameMain.cheatsEnabled) {
						Renderer.unlockAll = true;
						System.out.println("yyyyyyy");
					}
					if (KeyHandler.heldKeys != 0) {
						if (KeyHandler.isHeld(REPEAT_DELAYS[repeatIndex])) {
							if (++repeatIndex >= REPEAT_DELAYS.length) {
								repeatIndex = 0;
								if (!GameMain.featureFlags[2]) {
									Renderer.unlockAll = true;
									Sound.play(184549799, false);
								}
							}
						} else {
							repeatIndex = KeyHandler.isHeld(REPEAT_DELAYS[0]) ? 1 : 0;
						}
					}
					break;
				default:
					repeatIndex = 0;
					break;
			}
			titleBanner.advance(elapsed);
			footerBar.advance(elapsed);
			tickCounter += elapsed;
			boolean tapped = KeyHandler.isHeld(16) || ObjectRegistry.pointerReleased;
			boolean confirmPressed = KeyHandler.isHeld(256);
			boolean cancelPressed = KeyHandler.isHeld(128);
			boolean prevPressed = KeyHandler.isHeld(64);
			boolean nextPressed = KeyHandler.isHeld(32);
			if (MenuFlow.upHeld) {
				prevPressed = true;
			}
			if (MenuFlow.downHeld) {
				nextPressed = true;
			}
			if (MenuFlow.confirmPressed) {
				confirmPressed = true;
			}
			if (MenuFlow.cancelPressed) {
				cancelPressed = true;
			}
			if (KeyHandler.isPressed(384)) {
				if (confirmPressed || cancelPressed) {
					hintTimer = 500;
				} else if ((hintTimer -= elapsed) <= 0) {
					if (KeyHandler.isPressed(256)) {
						confirmPressed = true;
					} else if (KeyHandler.isPressed(128)) {
						cancelPressed = true;
					}
					hintTimer = 150;
				}
			}
			int ax = areaX;
			int aw = areaWidth;
			int ay = areaY;
			switch (mode) {
				case 1:
					cursor.advance(elapsed);
					leftArrow.advance(elapsed);
					rightArrow.advance(elapsed);
					upArrow.advance(elapsed);
					downArrow.advance(elapsed);
					selectMarker.advance(elapsed);
					unselectMarker.advance(elapsed);
					if (confirmPressed) {
						setSelection(selection - 1);
					} else if (cancelPressed) {
						setSelection(selection + 1);
					}
					if (prevPressed) {
						scrollSelection(selectedIndex - 1);
					} else if (nextPressed) {
						scrollSelection(selectedIndex + 1);
					}
					if (!confirmPressed && !cancelPressed && !prevPressed && !nextPressed) {
						if (!ObjectRegistry.pointerPressed && !ObjectRegistry.pointerReleased) {
							break;
						}
						int h = defaultFont.getLineHeight();
						int rem = scrollOffset % h;
						int first = scrollOffset / h + (rem > 0 ? 1 : 0);
						int last = first + (visibleLines - ((h - rem) % h > (areaHeight - 4) % h ? 2 : 1));
						if (totalHeight > areaHeight) {
							aw >>= 1;
							ax += aw >> 1;
						}
						ay += 2;
						if (ObjectRegistry.pointerPressed && MenuFlow.state != 18) {
							int y = ay + rem;
							for (int i = first; i <= last; i++) {
								if (ObjectRegistry.pointerX >= ax && ObjectRegistry.pointerX < ax + aw && ObjectRegistry.pointerY >= y && ObjectRegistry.pointerY < y + h) {
									if (i != selection) {
										setSelection(i);
									} else {
										MenuFlow.refreshRequested = true;
									}
									return;
								}
								y += h;
							}
						}
						break;
					}
					return;
				case 2:
					break;
				case 4:
					if (!Timers.isRunning()) {
						Timers.start(0, autoScrollDelay);
						return;
					}
					if (Timers.tick(0, elapsed) || tapped) {
						mode = 6;
					}
					return;
				default:
					return;
			}
			if (state == -12 || state == -11) {
				upArrow.advance(elapsed);
				downArrow.advance(elapsed);
				if (confirmPressed) {
					setSelection(selection - 1);
				} else if (cancelPressed) {
					setSelection(selection + 1);
				}
			}
			if (state == -13) {
				selectMarker.advance(elapsed);
				unselectMarker.advance(elapsed);
			}
		}
	}

	private static int drawTitle(Graphics g, int y) {
		headerFont.drawString(g, titleText, GameMain.bufferWidth / 2, y);
		return lineHeight + y;
	}

	public static String refreshItems() {
		if (state == -6) {
			cursor.setSequence(11, true);
		} else {
			cursor.setSequence(0, true);
		}
		StringBuffer sb = null;
		switch (state) {
			case -11:
				sb = new StringBuffer();
				sb.append(Resources.getText(570360194));
				sb.append('\n');
				sb.append('\f');
				sb.append(ProgressStore.getProgressText());
				sb.append('\n');
				sb.append(Resources.getText(570360149));
				sb.append('\n');
				sb.append('\f');
				sb.append(ProgressStore.getSummary());
				int[] stats = new int[3];
				ProgressStore.loadStats(stats);
				sb.append('\n');
				sb.append(Resources.getText(570360102));
				sb.append('\n');
				sb.append('\f');
				sb.append(stats[1]);
				sb.append('\n');
				sb.append(Resources.getText(570360266));
				sb.append('\n');
				sb.append('\f');
				sb.append(stats[0]);
				sb.append('\n');
				sb.append(Resources.getText(570360276));
				sb.append('\n');
				sb.append('\f');
				int val = stats[2];
				int decimal = val % 1000 / 100;
				sb.append(val / 1000).append('.').append(decimal);
				textLayout = bodyFont.layout(sb.toString(), contentWidth);
				break;
			case -10:
				String[] labels = new String[listIds.length];
				for (int i = 0; i < listIds.length; i++) {
					labels[i] = Resources.getText(listIds[i]);
				}
				itemLabels = labels;
				updateItemText(0);
				break;
			case -9:
				updateItemText(0);
				break;
			case -8:
				String[] labels2 = new String[menuIds.length];
				for (int i = 0; i < menuIds.length; i++) {
					labels2[i] = Resources.getText(menuIds[i]);
				}
				itemLabels = labels2;
				updateItemText(0);
				break;
		}
		return null;
	}

	private static int drawSelectedItem(Graphics g, int y, BitmapFont font) {
		drawRowBackground(g, y, true);
		String label = itemLabels[selectedIndex];
		int textW = headerFont.measure(label.toCharArray());
		int cursorW = headerFont.measure(' ');
		int l = (GameMain.bufferWidth - textW) / 2 - cursorW;
		int r = (GameMain.bufferWidth + textW) / 2 + cursorW;
		font.drawString(g, label, GameMain.bufferWidth / 2, y, 17);
		leftArrow.draw(g, l, y + lineHeight / 2);
		if (ObjectRegistry.pointerPressed && ObjectRegistry.pointerX <= l && ObjectRegistry.pointerY >= y && ObjectRegistry.pointerY <= y + lineHeight) {
			MenuFlow.upHeld = true;
			System.out.println("Left detected");
		}
		rightArrow.draw(g, r, y + lineHeight / 2);
		if (ObjectRegistry.pointerPressed && ObjectRegistry.pointerX >= r && ObjectRegistry.pointerY >= y && ObjectRegistry.pointerY <= y + lineHeight) {
			MenuFlow.downHeld = true;
		}
		return y + lineHeight;
	}

	private static void drawWrappedText(Graphics g, int x, int y, int width, int align, boolean scrollable) {
		char[] text = textLayout[0];
		char[] lineStarts = textLayout[1];
		char[] lineLengths = textLayout[2];
		int numLines = lineStarts.length;
		int fontHeight = bodyFont.getLineHeight();
		int totalHeight = numLines * fontHeight;
		int maxY = GameMain.bufferHeight - 50;
		int available = maxY - y;
		boolean needsScroll = false;
		boolean showUp = false;
		boolean showDown = false;
		byte cellStatus = 0;
		int selectW = 0;
		int deselectW = 0;
		String selectStr = null;
		String deselectStr = null;
		if (state == -13 || state == -8) {
			selectStr = Resources.getText(570360256);
			deselectStr = Resources.getText(570360284);
			if (state == -8) {
				cellStatus = ProgressStore.getCell(selectedIndex, selection);
				selectW = bodyFont.measure(selectStr.toCharArray());
				deselectW = bodyFont.measure(deselectStr.toCharArray());
			}
		}
		if (scrollable && available < totalHeight) {
			needsScroll = true;
		}
		int currentX = x;
		if ((align & 1) != 0) {
			currentX = GameMain.bufferWidth / 2;
		}
		int scrollOffset = 0;
		if (needsScroll) {
			scrollOffset = selection;
			int maxOffset = numLines - 1 - (maxY - y) / fontHeight + 2;
			if (scrollOffset > maxOffset) {
				scrollOffset = maxOffset;
			}
			selection = scrollOffset;
			if (scrollOffset < maxOffset) {
				showDown = true;
			}
			if (scrollOffset > 0) {
				showUp = true;
			}
		}
		if (needsScroll) {
			y += 5;
			if (showUp) {
				upArrow.draw(g, GameMain.bufferWidth / 2, y);
			}
			if (ObjectRegistry.pointerPressed && ObjectRegistry.pointerY <= y) {
				MenuFlow.confirmPressed = true;
			}
		}
		for (int i = scrollOffset; i < numLines; i++) {
			int startChar = lineStarts[i];
			char firstChar = text[startChar];
			int charCount = lineLengths[i];
			int drawX = currentX;
			int drawAlign = align;
			if (firstChar == '\u000b') {
				drawX = GameMain.bufferWidth / 2;
				startChar++;
				charCount--;
				drawAlign = 1;
			} else if (firstChar == '\f') {
				startChar++;
				charCount--;
				drawX = x + width;
				drawAlign = 8;
			}
			if (state == -13 || state == -8) {
				String lineText = new String(text, startChar, charCount);
				if (lineText.equals(selectStr)) {
					if (state == -13) {
						if (optionStyle == 1 || optionStyle == 2) {
							selectMarker.draw(g, x + width - 10, y + fontHeight / 2);
						} else {
							unselectMarker.draw(g, x + width - 10, y + fontHeight / 2);
						}
					} else if (cellStatus == 1 || cellStatus == 2) {
						selectMarker.draw(g, x + selectW + 10, y + fontHeight / 2);
					}
				} else if (lineText.equals(deselectStr)) {
					if (state == -13) {
						if (optionStyle == 2) {
							selectMarker.draw(g, x + width - 10, y + fontHeight / 2);
						} else {
							unselectMarker.draw(g, x + width - 10, y + fontHeight / 2);
						}
					} else if (cellStatus == 2) {
						selectMarker.draw(g, x + deselectW + 10, y + fontHeight / 2);
					}
				}
			}
			bodyFont.drawChars(g, text, startChar, charCount, drawX, y, x, y, width, fontHeight, drawAlign | 16);
			y += fontHeight;
			if (needsScroll && y > maxY - fontHeight) {
				break;
			}
		}
		if (needsScroll) {
			if (showDown) {
				downArrow.draw(g, GameMain.bufferWidth / 2, y);
			}
			if (ObjectRegistry.pointerPressed && ObjectRegistry.pointerY >= y) {
				MenuFlow.cancelPressed = true;
			}
		}
	}

	private static void drawTextBlock(Graphics g, int x, int y, int width, int height) {
		BitmapFont font = mode == 2 ? bodyFont : defaultFont;
		if (textLayout == null) {
			return;
		}
		if (totalHeight > height) {
			int scroll = 0;
			int h = Math.max(10, (height << 10) / totalHeight * height >> 10);
			scroll = (scrollOffset << 10) / (totalHeight - height) * (height - h) >> 10;
			g.fillRect(x + width - 4 + 1, y + scroll, 3, h);
		} else {
			x += 2;
		}
		int lineH = font.getLineHeight();
		int rem = scrollOffset % lineH;
		int currentY = y - rem;
		int first = scrollOffset / lineH;
		int last = first + visibleLines + (rem > 0 ? 1 : 0);
		if (textLayout[1].length > visibleLines && (lineH - rem) % lineH < height % lineH) {
			last++;
		}
		for (int i = first; i < last; i++) {
			boolean visible = true;
			int prefixLen = 0;
			int drawX = x;
			int alignment = 20;
			char[] chars = textLayout[0];
			char[] lineStarts = textLayout[1];
			char[] lineLengths = textLayout[2];
			// Leading control characters: 0x03 blinks the line, 0x0B centres it, form feed right-aligns it
			while (true) {
				boolean breakLoop = false;
				switch (chars[lineStarts[i] + prefixLen]) {
					case '\u0003':
						visible = tickCounter % 500 < 250;
						break;
					case '\u000b':
						alignment = 17;
						drawX = x + (width >> 1) - (width % 2 << 1);
						break;
					case '\f':
						alignment = 24;
						drawX = drawX + areaWidth - 4 - 4;
						break;
					default:
						breakLoop = true;
						break;
				}
				if (breakLoop) {
					break;
				}
				prefixLen++;
			}
			if (visible) {
				font.drawChars(g, chars, lineStarts[i] + prefixLen, lineLengths[i] - prefixLen, drawX, currentY, x, y, width, height, alignment);
			}
			currentY += lineH;
		}
	}

	private static int drawOptionList(Graphics g, int startY, boolean fixedBottom, boolean cacheItems) {
		BitmapFont font = cacheItems ? null : listFont;
		int count = items.length;
		int cx = GameMain.bufferWidth / 2;
		if (state != lastState) {
			menuItems.setSize(0);
		}
		int i = 0;
		for (i = 0; i < count; i++) {
			if (!fixedBottom || i != 0) {
				drawRowBackground(g, startY, i % 2 == 0);
			}
			if (state != lastState) {
				TouchArea item = TouchArea.create(0, startY, GameMain.bufferWidth, lineHeight);
				menuItems.addElement(item);
			}
			if (i == selection) {
				cursor.draw(g, cx, startY + lineHeight / 2);
			}
			if (cacheItems) {
				switch (state) {
					case -9:
						byte cell = ProgressStore.getCell(i, 0);
						if (cell == 0) {
							font = selectedFont;
						} else {
							font = listFont;
						}
						break;
					case -8:
						cell = ProgressStore.getCell(selectedIndex, i);
						if (cell == 0) {
							font = selectedFont;
						} else {
							font = listFont;
						}
						break;
				}
			}
			if (GameMain.featureFlags[0] && state == -2) {
				if (GameMain.featureFlags[2]) {
					if (i != 3) {
						font.drawString(g, (String) items[i], cx, startY, 17);
					} else if (GameMain.frameCounter % 20 < 10) {
						font.drawString(g, (String) items[i], cx, startY, 17);
					}
				} else if (i != 2) {
					font.drawString(g, (String) items[i], cx, startY, 17);
				} else if (GameMain.frameCounter % 20 < 10) {
					font.drawString(g, (String) items[i], cx, startY, 17);
				}
			} else {
				font.drawString(g, (String) items[i], cx, startY, 17);
			}
			startY += lineHeight;
		}
		if (state != lastState) {
			lastState = state;
		}
		if (fixedBottom) {
			int rowY = startY;
			while (rowY < GameMain.bufferHeight) {
				drawRowBackground(g, rowY, i % 2 == 0);
				rowY += lineHeight;
				i++;
			}
		} else {
			drawFrame(g, startY, i % 2 == 0);
		}
		return startY;
	}

	public static void paint(Graphics g) {
		if (ready) {
			if (!drawEnabled) {
				Delay.sleep(85L);
				return;
			}
			switch (mode) {
				case 1:
					Renderer.render(g);
				case 2:
					if (!isMenuState()) {
						break;
					}
					if (MenuFlow.state != 31 && MenuFlow.state != 101 && MenuFlow.state != 103 && MenuFlow.state != 106) {
						Overlay.draw(g, 0);
					}
					if (state != -3 && state != -13 && state != -14) {
						titleBanner.draw(g, GameMain.bufferWidth / 2, 0);
					}
					int startY = 0;
					if (state == -2 || state == -9 || state == -5 || state == -13 || state == -14) {
						startY = GameMain.bufferHeight - 221;
					} else if (state == -3) {
						startY = GameMain.bufferHeight - lineHeight * (items.length + 3);
					} else {
						startY = GameMain.bufferHeight - 221;
					}
					int totalWidth = 152;
					int startX = (GameMain.bufferWidth - totalWidth) / 2;
					scrollTrack.setIndex(8);
					scrollTrack.draw(g, startX, startY);
					int endX = startX + totalWidth;
					int x = startX + trackStart;
					scrollTrack.setIndex(9);
					int limit = endX - trackEnd - trackStep;
					while (x <= limit) {
						scrollTrack.draw(g, x, startY);
						x += trackStep;
					}
					if (x != limit + trackStep) {
						int lastX = limit - trackEnd + trackStep;
						scrollTrack.draw(g, lastX, startY);
					}
					scrollTrack.setIndex(7);
					scrollTrack.draw(g, endX - trackEnd, startY);
					startY += trackHeight - lineHeight;
					int fontH = bodyFont.getLineHeight();
					switch (state) {
						case -14:
							startY = drawTitle(g, startY);
							startY = drawRowBackground(g, startY, false);
							drawFrame(g, startY, true);
							drawWrappedText(g, (GameMain.bufferWidth - contentWidth) / 2, startY, contentWidth, 4, false);
							break;
						case -13:
							startY = drawTitle(g, startY);
							startY = drawRowBackground(g, startY, false);
							drawFrame(g, startY, true);
							drawWrappedText(g, (GameMain.bufferWidth - contentWidth) / 2, startY, contentWidth, 4, false);
							break;
						case -12:
							startY = drawTitle(g, startY);
							drawFrame(g, startY, false);
							drawWrappedText(g, (GameMain.bufferWidth - contentWidth) / 2, startY + fontH, contentWidth, 1, true);
							break;
						case -11:
							startY = drawTitle(g, startY);
							drawFrame(g, startY, false);
							drawWrappedText(g, (GameMain.bufferWidth - contentWidth) / 2, startY + fontH, contentWidth, 4, true);
							break;
						case -10:
							startY = drawTitle(g, startY);
							startY = drawRowBackground(g, startY, false);
							startY = drawSelectedItem(g, startY, listFont);
							startY = drawRowBackground(g, startY, true);
							drawFrame(g, startY, true);
							drawWrappedText(g, (GameMain.bufferWidth - contentWidth) / 2, startY, contentWidth, 1, true);
							break;
						case -9:
							startY = drawTitle(g, startY);
							startY = drawRowBackground(g, startY, false);
							startY = drawOptionList(g, startY, false, true);
							startY += fontH;
							drawWrappedText(g, (GameMain.bufferWidth - contentWidth) / 2, startY, contentWidth, 4, false);
							break;
						case -8:
							startY = drawTitle(g, startY);
							startY = drawRowBackground(g, startY, false);
							startY -= 5;
							if (ProgressStore.getCell(selectedIndex, 0) == 0) {
								startY = drawSelectedItem(g, startY, selectedFont);
							} else {
								startY = drawSelectedItem(g, startY, listFont);
							}
							startY = drawOptionList(g, startY, false, true);
							startY += fontH;
							startY -= 12;
							drawWrappedText(g, (GameMain.bufferWidth - contentWidth) / 2, startY, contentWidth, 4, false);
							break;
						case -5:
							startY = drawTitle(g, startY);
							startY = drawRowBackground(g, startY, false);
							drawRowBackground(g, startY, true);
							startY = drawOptionList(g, startY, true, false);
							break;
						case -3:
							startY = drawOptionList(g, startY, true, false);
							break;
						case -2:
							startY = drawOptionList(g, startY, true, false);
							if (GameMain.featureFlags[2]) {
								if (cachedLabel == null) {
									cachedLabel = Resources.getText(570360205);
								}
								if (GameMain.frameCounter % 20 < 10) {
									if (GameMain.bufferHeight > 250) {
										bodyFont.drawString(g, cachedLabel, GameMain.bufferWidth >> 1, GameMain.bufferHeight - 60, 17);
									} else {
										bodyFont.drawString(g, cachedLabel, GameMain.bufferWidth >> 1, GameMain.bufferHeight - 20, 17);
									}
								}
							}
							break;
					}
					if (state != -3 && state != -13 && state != -14 && MenuFlow.state != 19) {
						footerBar.draw(g, GameMain.bufferWidth / 2, GameMain.bufferHeight);
					}
					return;
				case 7:
					Overlay.draw(g, 0);
					int fillX = (GameMain.bufferWidth - progressWidth) / 2;
					int fillW = fillX + progress * progressWidth / 100;
					Overlay.prepare(g);
					Overlay.drawBackground(g);
					int h = bodyFont.getLineHeight();
					int linesHeight = textLayout[1].length * h;
					int barY = GameMain.bufferHeight / 2;
					g.setColor(16777215);
					g.drawRoundRect(fillX - 5, barY, progressWidth + 10, linesHeight + h + 10, 10, 10);
					int innerY = barY + 2;
					g.setColor(16777215);
					g.fillRect(fillX, innerY, progressWidth, 10);
					drawWrappedText(g, fillX, barY + 5 + h, progressWidth, 1, false);
					int textY = barY + (linesHeight + 10 + h);
					if (progress != 100 || tickCounter % 2000 < 1000) {
						bodyFont.drawString(g, titleText, GameMain.bufferWidth / 2, textY + 5);
					}
					g.setClip(0, 0, fillW, GameMain.bufferHeight);
					g.setColor(16776960);
					g.fillRect(fillX, innerY, progressWidth, 10);
					Overlay.finish(g);
					return;
			}
			int ax = areaX;
			int ay = areaY;
			int aw = areaWidth;
			int ah = areaHeight;
			if (mode != 3) {
				Overlay.draw(g, 0);
			}
			int y = ay;
			if (titleText != null || bodyText != null) {
				int lh = defaultFont.getLineHeight() + 2;
				int center = ax + (aw >> 1);
				if (bodyText != null) {
					y -= lh;
					if (MenuFlow.returnState == 38) {
						bodyFont.drawString(g, bodyText, center, y);
					} else if (defaultFont.measure(bodyText) > GameMain.bufferWidth) {
						StringBuffer sb = new StringBuffer();
						sb.append(bodyText);
						String[] lines = ConfigParser.wrap(sb.toString(), 10);
						defaultFont.drawString(g, lines[0], center, y, 17);
						defaultFont.drawString(g, lines[1], center, y + defaultFont.getLineHeight(), 17);
						wrapped = true;
					} else {
						defaultFont.drawString(g, bodyText, center, y);
					}
				}
				if (titleText != null) {
					if (MenuFlow.returnState == 38) {
						bodyFont.drawString(g, titleText, center, y - lh);
					} else {
						defaultFont.drawString(g, titleText, center, y - lh);
					}
				}
			}
			if (mode != 4 && mode != 3) {
				ay += 2;
				ah -= 4;
				ax += 2;
				aw -= 4;
			}
			if (wrapped) {
				ay += defaultFont.getLineHeight();
			}
			switch (mode) {
				case 1:
					int scrollY = ay + selection * defaultFont.getLineHeight() - scrollOffset + defaultFont.getLineHeight() / 2;
					cursor.draw(g, GameMain.bufferWidth / 2, scrollY);
				case 2:
					drawTextBlock(g, ax, ay, aw, ah);
					break;
				case 3:
					g.setColor(0);
					g.fillRect(ax, ay, aw - 1, ah - 1);
					g.setColor(15906560);
					g.drawRect(ax, ay, aw - 1, ah - 1);
					if (progress <= 100) {
						g.fillRect(ax + 2, ay + 2, (aw - 4) * progress / 100, ah - 4);
					}
					drawEnabled = true;
					break;
				case 4:
					message.drawFrame(g, ax, ay);
					break;
			}
			wrapped = false;
		}
	}

	private static void drawFrame(Graphics g, int y, boolean dark) {
		int totalWidth = 152;
		int startX = (GameMain.bufferWidth - totalWidth) / 2;
		int endX = startX + totalWidth;
		g.setColor(dark ? 9149982 : 10597676);
		g.fillRect(startX, y, totalWidth, GameMain.bufferHeight - y);
		int first = 0;
		int last = 0;
		if (dark) {
			first = 3;
			last = 5;
		} else {
			first = 4;
			last = 6;
		}
		while (y < GameMain.bufferHeight) {
			scrollTrack.setIndex(first);
			scrollTrack.draw(g, startX, y);
			scrollTrack.setIndex(last);
			scrollTrack.draw(g, endX, y);
			y += lineHeight;
		}
	}

	private static int drawRowBackground(Graphics g, int y, boolean pressed) {
		int totalWidth = 152;
		int startX = (GameMain.bufferWidth - totalWidth) / 2;
		int endX = startX + totalWidth;
		g.setColor(pressed ? 9149982 : 10597676);
		g.fillRect(startX, y, totalWidth, lineHeight);
		int startFrame = 0;
		int endFrame = 0;
		if (pressed) {
			startFrame = 3;
			endFrame = 5;
		} else {
			startFrame = 4;
			endFrame = 6;
		}
		scrollTrack.setIndex(startFrame);
		scrollTrack.draw(g, startX, y);
		scrollTrack.setIndex(endFrame);
		scrollTrack.draw(g, endX, y);
		return y + lineHeight;
	}

	public static void setArea(int x, int y, int w, int h, int flags) {
		ready = false;
		areaX = x;
		areaY = y;
		areaWidth = w;
		areaHeight = h;
		areaFlags = flags;
		computeSpan(areaX, areaWidth, GameMain.bufferWidth, (areaFlags & 16) != 0, (areaFlags & 2) != 0, (areaFlags & 256) != 0, (areaFlags & 64) != 0);
		areaX = layoutResult[0];
		areaWidth = layoutResult[1];
		computeSpan(areaY, areaHeight, GameMain.bufferHeight, (areaFlags & 32) != 0, (areaFlags & 8) != 0, (areaFlags & 512) != 0, (areaFlags & 128) != 0);
		areaY = layoutResult[0];
		areaHeight = layoutResult[1];
		firstLayout = false;
	}

	private static void layoutFrame(int w, int h) {
		computeSpanFixed(areaX, areaWidth, w, (areaFlags & 16) != 0, (areaFlags & 2) != 0, (areaFlags & 64) != 0);
		areaX = layoutResult[0];
		areaWidth = layoutResult[1];
		computeSpanFixed(areaY, areaHeight, h, (areaFlags & 32) != 0, (areaFlags & 8) != 0, (areaFlags & 128) != 0);
		areaY = layoutResult[0];
		areaHeight = layoutResult[1];
		areaFlags = 0;
	}

	private static void computeSpan(int pos, int size, int screenSize, boolean center, boolean end, boolean forceFull, boolean measureLines) {
		int effectiveSize = size;
		if (forceFull || measureLines) {
			if (center) {
				effectiveSize = screenSize;
			} else if (end) {
				effectiveSize = pos;
			} else {
				effectiveSize = screenSize - pos;
			}
		}
		int effectivePos = pos;
		if (center) {
			effectivePos -= effectiveSize >> 1;
		} else if (end) {
			effectivePos -= effectiveSize;
		}
		layoutResult[0] = effectivePos;
		layoutResult[1] = effectiveSize;
	}

	private static void computeSpanFixed(int pos, int size, int screenSize, boolean center, boolean end, boolean forceFull) {
		int effectivePos = pos;
		int effectiveSize = size;
		if (forceFull) {
			if (center) {
				effectivePos += size - screenSize >> 1;
			} else if (end) {
				effectivePos = size - screenSize;
			}
			effectiveSize = screenSize;
		}
		layoutResult[0] = effectivePos;
		layoutResult[1] = effectiveSize;
	}

	public static final void setFonts(BitmapFont header, BitmapFont body, BitmapFont selected) {
		headerFont = header;
		listFont = header;
		bodyFont = body;
		selectedFont = selected;
	}

	public static final void resetViewport() {
		ObjectRegistry.moveTo(0, 0);
	}

	public static final void init() {
		ObjectRegistry.moveTo(0, 0);
		leftArrow = new Sprite(0, 0);
		leftArrow.setSequence(1, true);
		rightArrow = new Sprite(0, 0);
		rightArrow.setSequence(1, true, 2);
		upArrow = new Sprite(0, 0);
		upArrow.setSequence(10, true);
		downArrow = new Sprite(0, 0);
		downArrow.setSequence(10, true, 1);
		titleBanner = new Sprite(0, 0);
		titleBanner.setSequence(14, true);
		footerBar = new Sprite(0, 0);
		footerBar.setSequence(2, true);
		cursor = new Sprite(0, 0);
		selectMarker = new Sprite(0, 0);
		selectMarker.setSequence(12, true);
		unselectMarker = new Sprite(0, 0);
		unselectMarker.setSequence(13, true);
		scrollTrack = new Sprite(0, 0);
		scrollTrack.setIndex(3);
		scrollTrack.rebuild();
		lineHeight = Sprite.sizes[5];
		contentWidth = 152 - 2 * (Sprite.sizes[4] + 3);
		scrollTrack.setIndex(8);
		scrollTrack.rebuild();
		trackStart = Sprite.sizes[4];
		trackHeight = Sprite.sizes[5];
		scrollTrack.setIndex(9);
		scrollTrack.rebuild();
		trackStep = Sprite.sizes[4];
		scrollTrack.setIndex(7);
		scrollTrack.rebuild();
		trackEnd = Sprite.sizes[4];
	}

	public static final int[] getIconIds() {
		return iconTable[selectedIndex];
	}
}
