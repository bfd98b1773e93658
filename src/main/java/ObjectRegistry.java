/*
 * Latches pointer events and routes them to registered groups of touch areas. press, release and
 * moveTo only store a target position and flags. tick runs once a frame: it copies them into the
 * public pointer fields and hit-tests every active group, so pointerPressed and pointerReleased
 * stay true for one tick. Groups are Object arrays of TouchArea, mapped by a key object, and only
 * activated groups take part.
 */
import java.util.Hashtable;
import java.util.Vector;

public final class ObjectRegistry {
	public static int pointerX;
	public static int pointerY;
	private static int targetX;
	private static int targetY;
	public static boolean pointerPressed;    
	public static boolean pointerReleased;      
	private static boolean pendingFlag;
	private static boolean requestFlag;
	private static boolean clearFlag;
	private static boolean activeFlag;
	private static Hashtable objectMap;
	private static Vector activeList;

	static {
		objectMap = new Hashtable();
		activeList = new Vector(0, 1);
	}

	 
	public static final void press(int x, int y) {
		targetX = x;
		targetY = y;
		activeFlag = true;
		requestFlag = true;
	}

	 
	public static final void release(int x, int y) {
		targetX = x;
		targetY = y;
		activeFlag = false;
		clearFlag = true;
	}

	 
	public static final void moveTo(int x, int y) {
		targetX = x;
		targetY = y;
	}

	 
	public static final boolean register(Object ref, Object[] value) {
		// An existing key is never replaced; the return value tells whether this call added it.
		boolean added = !objectMap.containsKey(ref);
		if (added) {
			objectMap.put(ref, value);
		}
		return added;
	}

	 
	public static final void activate(Object ref) {
		Object value;
		if ((value = objectMap.get(ref)) != null && !activeList.contains(value)) {
			activeList.addElement(value);
		}
	}

	 
	public static final void deactivate(Object ref) {
		Object value;
		if ((value = objectMap.get(ref)) != null) {
			activeList.removeElement(value);
		}
	}

	 
	public static final void tick() {
		pointerPressed = requestFlag;
		pointerReleased = clearFlag;
		
		// With no new event and no movement, the areas keep their state from the last hit test.
		if (!pointerPressed && !pointerReleased && pointerX == targetX && pointerY == targetY) {
			return;
		}
		requestFlag = false;
		clearFlag = false;
		pointerX = targetX;
		pointerY = targetY;
		
		pendingFlag = activeFlag;
		
		boolean alreadyActive = false;
		
		// Both loops run backwards, so the last activated group and its last area win when areas
		// overlap.
		for (int listIndex = activeList.size() - 1; listIndex >= 0; listIndex--) {
			Object[] group = (Object[]) activeList.elementAt(listIndex);
			
			for (int groupIndex = group.length - 1; groupIndex >= 0; groupIndex--) {
				TouchArea pad = (TouchArea) group[groupIndex];
				
				// Only the first area containing the point is hit
				boolean isOverlap;
				if ((isOverlap = !alreadyActive && TouchArea.contains(pad, pointerX, pointerY))) {
					alreadyActive = true;
				}
				
				boolean shouldBeActive = isOverlap && pendingFlag;
				pad.active = shouldBeActive;
				
				// An area of type 0 mirrors its touch state into KeyHandler; leaving it while its
				// mask is pressed clears every pressed key.
				if (pad.type == 0) {
					int keyCode = pad.keyMask;
					if (shouldBeActive) {
						KeyHandler.addPressed(keyCode);
					}
					else if (KeyHandler.isPressed(keyCode)) {
						KeyHandler.clearPressed();
					}
				}
				if (pointerPressed && isOverlap) {
					TouchArea.trigger(pad, 0);
				}
				if (pointerReleased && isOverlap) {
					TouchArea.trigger(pad, 1);
				}
			}
		}
		
	}
}
