/*
 * Turns key and touch input into per-frame bitmasks for the game. onKey records cheat digits, maps
 * each pressed key to a mask through mapKey and adds it to both the pressed set and a pending set,
 * while left/right soft keys go through dispatchCommand instead. updateFrame runs once a frame: it
 * moves the pending set into heldKeys and clears it, then queues soft key masks for touches
 * released over the corner icons. initLayout must run first, since it loads the icon sheet and
 * creates the commands; setLabels chooses which icons exist and paintKeys draws them, swapped left
 * for right when mirrored.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;

public final class KeyHandler {
	 
	/**
	 * Holds the keys queued before the last updateFrame; each bit stays set for one frame only.
	 */
	public static int heldKeys;            
	/**
	 * Set on key press and cleared entirely on any key release, not per key.
	 */
	public static int pressedKeys;            
	private static int pendingKeys;
	public static int keyLeft;
	public static int keyRight;
	public static int keyBack;
	private static boolean mirrored;             
	private static Command plusCommand;
	private static Command minusCommand;
	private static final char[] blankLabel = { ' ' };
	private static char[] leftLabel;        
	private static char[] rightLabel;       
	public static int iconCount;
	public static char[] menuLabel;
	public static char[] backLabel;
	public static char[] okLabel;           
	private static SpriteSheet keyIcons;
	private static int leftSlot;                 
	private static int rightSlot;                
	private static int plusPriority;
	private static int minusPriority;
	private static int iconWidth = 0;
	/**
	 * Holds recent digit, star and hash presses at four bits each, with the newest in the lowest
	 * bits.
	 */
	private static int keySequence;             
	public static boolean cheatTriggered;

	 
	public static void initLayout(boolean bMirrored) {
		mirrored = bMirrored;
		if (mirrored) {
			plusPriority = 2;
			minusPriority = 1;
		}
		else {
			plusPriority = 1;
			minusPriority = 2;
		}
		
		keyIcons = new SpriteSheet(ResourceLoader.loadResource(33554710));
		iconCount = keyIcons.getFrameHeight();
		
		okLabel = "OK".toCharArray();
		
		plusCommand = new Command("+", Command.SCREEN, plusPriority);
		minusCommand = new Command("-", Command.SCREEN, minusPriority);
	}

	 
	public static void updateFrame() {
		// Check the typed key sequence against the cheat code
		boolean cheat = (keySequence & 0x0FFFFFFF) == 178354490;
		if (cheat) {
			keySequence = -1;
		}
		if (cheat) {
			System.out.println("dddddd");
			cheatTriggered = true;
		}
		heldKeys = pendingKeys;           
		pendingKeys = 0;           
		// Masks queued here land in pendingKeys after the transfer above, so they appear in
		// heldKeys on the next call; pointerReleased is latched by ObjectRegistry.tick.
		if (ObjectRegistry.pointerReleased) {
			// A touch released over a soft key icon queues that soft key
			int queuedKeys = 0;
			boolean hasLeftSoftKey = leftSlot != -1;
			boolean hasRightSoftKey = rightSlot != -1;
			if (mirrored) {
				boolean temp = hasLeftSoftKey;
				hasLeftSoftKey = hasRightSoftKey;
				hasRightSoftKey = temp;
			}
			final int screenHeight = GameMain.bufferHeight;
			final int iconWidth = keyIcons.getFrameWidth() / 3;
			if (hasLeftSoftKey && ObjectRegistry.pointerX <= iconWidth && ObjectRegistry.pointerY >= screenHeight - iconWidth) {
				// Unmirrored, the left corner queues the same mask as the plus command and the
				// right corner the same as the back key; mirroring swaps them.
				queuedKeys = mirrored ? 10485760 : 20971520;
			}
			if (hasRightSoftKey && ObjectRegistry.pointerX >= GameMain.bufferWidth - iconWidth && ObjectRegistry.pointerY >= screenHeight - iconWidth) {
				queuedKeys = mirrored ? 20971520 : 10485760;
			}
			if (queuedKeys != 0) {
				queueAction(queuedKeys);
			}
		}
	}

	 
	public static void onKey(int keyCode, boolean bPressed) {
		// A touch in the top-right corner sets the cheat flag
		if (ObjectRegistry.pointerX > GameMain.bufferWidth - 20 && ObjectRegistry.pointerY < 20 && GameMain.cheatsEnabled) {
			System.out.println("cccccccccc");
			cheatTriggered = true;
		}
		int keyCodeTemp = keyCode;
		if (bPressed) {
			// Cheat code
			if ((keyCodeTemp >= '0') && (keyCodeTemp <= '9')) {
				keyCodeTemp -= '0';
				keySequence = (keySequence << 4) | keyCodeTemp;
			}
			else if (keyCodeTemp >= '*') {
				keyCodeTemp = 10;
				keySequence = (keySequence << 4) | keyCodeTemp;
			}
			else if (keyCodeTemp >= '#') {
				keyCodeTemp = 11;
				keySequence = (keySequence << 4) | keyCodeTemp;
			}
		}
		
		int pressedMask = mapKey(keyCode);
		if (bPressed) {
			// Left/right keys trigger the soft key commands
			keyCodeTemp = keyCode;
			boolean isUpDown = false;
			int leftRightMode = 1;
			int upDownMode = -1;
			if (mirrored) {
				upDownMode = 1;
				leftRightMode = -1;
			}
			// Key codes match with either sign; unmirrored, keyLeft gives +1 and keyRight -1, and
			// mirroring swaps them.
			if (keyCodeTemp == keyLeft || keyCodeTemp == -keyLeft) {
				isUpDown = true;
				keyCodeTemp = leftRightMode;
			}
			else if (keyCodeTemp == keyRight || keyCodeTemp == -keyRight) {
				isUpDown = true;
				keyCodeTemp = upDownMode;
			}
			// Handle left/right menu keys
			
			if (isUpDown) {
				Command command = plusCommand;
				if (keyCodeTemp == -1) {
					command = minusCommand;
				}
				char[] label = leftLabel;
				if (keyCodeTemp == -1) {
					label = rightLabel;
				}
				// +1 uses the plus command and needs a non-blank left label, -1 uses the minus
				// command and a non-blank right label; either way the key adds nothing to
				// pressedKeys.
				if (label != blankLabel) {
					KeyHandler.dispatchCommand(command);
				}
				return;
			}
			if (keyCode == keyBack) {
				queueAction(10485760);
				return;
			}
			
			addPressed(pressedMask);
			queueAction(pressedMask);
		}
		else {
			
			pressedKeys = 0;        
		}
	}

	 
	private static int mapKey(int keyCode) {
		if ('0' == keyCode) {
			return 1048576;
		}
		if ('1' == keyCode) {
			return 524288;
		}
		// '2' returns 262400, which holds the 256 bit that UP maps to, so isPressed(256) is true
		// for it as well; '4', '6', '8' and '5' likewise include the LEFT, RIGHT, DOWN and FIRE
		// masks.
		if ('2' == keyCode) {
			return 262400;
		}
		if ('3' == keyCode) {
			return 131072;
		}
		if ('4' == keyCode) {
			return 65600;
		}
		if ('5' == keyCode) {
			return 16810000;
		}
		if ('6' == keyCode) {
			return 16416;
		}
		if ('7' == keyCode) {
			return 8192;
		}
		if ('8' == keyCode) {
			return 4224;
		}
		if ('9' == keyCode) {
			return 2048;
		}
		if ('#' == keyCode) {
			return 1024;
		}
		if ('*' == keyCode) {
			return 512;
		}
		// Other keys are mapped through their game action
		int gameCode = 0;
		try {
			gameCode = GameMain.canvas.getGameAction(keyCode);
		}
		catch (Exception e) {
			e.printStackTrace();
			System.out.println("Exception");
		}
		// Cases follow the MIDP Canvas game actions (UP 1, LEFT 2, RIGHT 5, DOWN 6, FIRE 8, GAME_A
		// to GAME_D 9 to 12); a failed lookup leaves 0 and falls to the default mask.
		switch (gameCode) {
			case 1:
				return 256;
			case 6:
				return 128;
			case 8:
				return 16777232;
			case 5:
				return 32;
			case 2:
				return 64;
			case 9:
				return 8;
			case 12:
				return 1;
			case 11:
				return 2;
			case 10:
				return 4;
			default:
				return 33554432;
		}

		
	}

	 
	public static boolean isPressed(int keyMask) {
		return (pressedKeys & keyMask) != 0;
	}

	 
	public static boolean isHeld(int keyMask) {
		return (heldKeys & keyMask) != 0;
	}

	 
	public static void queueAction(int keyMask) {
		pendingKeys |= keyMask;
	}

	 
	public static void addPressed(int keyMask) {
		// Only these two exact values are skipped; masks that merely contain their bits are still
		// added.
		if (keyMask == 4194304 || keyMask == 2097152) {
			return;
		}
		pressedKeys |= keyMask;
	}

	 
	public static void clearPressed() {
		pressedKeys = 0;
	}

	 
	/**
	 * Drops the given bits from the held, pressed and pending keys.
	 */
	public static void clear(int keyMask) {
		heldKeys &= ~keyMask;
		pressedKeys &= ~keyMask;
		pendingKeys &= ~keyMask;
	}

	 
	public static void dispatchCommand(Command command) {
		if (command == null) {
			return;
		}
		int priority = command.getPriority();
		// The commands take their priorities from these same fields, so the plus command always
		// queues one mask and the minus command the other, mirrored or not.
		if (priority == plusPriority) {
			queueAction(20971520);
		}
		else if (priority == minusPriority) {
			queueAction(10485760);
		}
	}

	 
	public static void setLabels(int bitMask) {
		// Bit 1 alone gives OK and bit 4 alone gives the menu label; both or neither leave no left
		// key, and slot -1 hides its icon and disables its touch area.
		switch (bitMask & (1 | 4)) {
			case 1:
				leftLabel = okLabel;
				leftSlot = 0;
				break;
			case 4:
				leftLabel = menuLabel;
				leftSlot = 0;
				break;
			default:
				leftLabel = blankLabel;
				leftSlot = -1;
				break;
		}
		switch (bitMask & (2 | 8)) {
			case 2:
				rightLabel = backLabel;
				rightSlot = 1;
				break;
			case 8:
				rightLabel = backLabel;
				rightSlot = 2;
				break;
			default:
				rightLabel = blankLabel;
				rightSlot = -1;
				break;
		}
		// Until this first runs, iconWidth is 0 and paintKeys draws nothing.
		iconWidth = keyIcons.getFrameHeight();
	}

	 
	public static void paintKeys(Graphics g) {
		if (iconWidth <= 0) {
			return;
		}
		Renderer.resetClip(g);
		// The sheet holds three icon columns and the slot index picks one; e.g. slot 2 starts at
		// two thirds of the sheet width.
		int slot = keyIcons.getFrameWidth() / 3;
		int slotIndex;
		int positionX;
		positionX = 0;
		slotIndex = mirrored ? rightSlot : leftSlot;
		if (slotIndex != -1) {
			keyIcons.drawRegionAt(g, slotIndex * slot, slot, iconWidth, positionX, GameMain.bufferHeight - iconWidth);
		}
		positionX = GameMain.bufferWidth - slot;
		slotIndex = mirrored ? leftSlot : rightSlot;
		if (slotIndex != -1) {
			keyIcons.drawRegionAt(g, slotIndex * slot, slot, iconWidth, positionX, GameMain.bufferHeight - iconWidth);
		}
	}
}
