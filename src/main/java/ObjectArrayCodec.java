/**
 * Runs one of three menu actions chosen by methodIdHandler and keeps the menu state in Object
 * arrays. Action 0 builds a six-slot state array and opens an option menu with its selection
 * restored, 1 sets the menu area, and 3 saves the selected item back into the state. Any exception
 * is printed, and the passed-in array is returned.
 */
public final class ObjectArrayCodec {
	private static int[] headerSizes;
	
	static {
		headerSizes = new int[] {
				4,
				0 
		};
	}

	 
	public static Object[] dispatchCall(int objectId, int methodIdHandler, Object[] objectIds, Object[] functionHandlerArgs)
	{
		try {
			switch (methodIdHandler) {
				case 0: { 
					Object[] newHandlerArgs = new Object[2 + headerSizes[0]];
					System.arraycopy(objectIds, 0, newHandlerArgs, 0, 2);
					// Slots 0 and 1 come from the input and its third element goes to slot 5; slot
					// 1 must be an int[] of at least four entries.
					newHandlerArgs[5] = objectIds[2];
					
					int[] trackIds = (int[]) newHandlerArgs[1];
					String[] trackParameter = null;
					String[] trackPaths = null;
					if (trackIds[2] < 0) {
						trackParameter = (String[]) MenuFlow.resolveMenuText(0, 0, newHandlerArgs);
						trackPaths = (String[]) MenuFlow.resolveMenuText(0, 1, newHandlerArgs);
					}
					newHandlerArgs[3] = trackParameter;
					newHandlerArgs[4] = trackPaths;
					MenuScreen.showOptions(trackIds[2], trackParameter, trackIds[1], trackPaths != null ? trackPaths[0] : null, trackPaths != null ? trackPaths[1]
							: null);
					
					MenuScreen.refreshItems();
					int activeTrackIndex = 0;
					if (MenuScreen.itemIndexMap != null) {
						// Finds the item whose index matches trackIds[3]; if none does, the loop
						// ends at the array length.
						for (activeTrackIndex = 0; activeTrackIndex < MenuScreen.itemIndexMap.length && trackIds[3] != MenuScreen.itemIndexMap[activeTrackIndex]; activeTrackIndex++)
							;
					}
					MenuScreen.setSelection(activeTrackIndex);
					return newHandlerArgs;
				}
				case 1: 
					if (functionHandlerArgs != null) {
						functionHandlerArgs[2] = objectIds[0];
					}
					int colorIds[];
					MenuScreen.setArea((colorIds = (int[]) objectIds[0])[0], colorIds[1], colorIds[2], colorIds[3], colorIds[4]);
					break;
				case 3: 
					int[] trackIds = (int[]) functionHandlerArgs[1];
					if (functionHandlerArgs[0] != null) {
						trackIds[3] = MenuScreen.itemIndexMap[MenuScreen.selection]; 
					}
					break;
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			System.out.println("Exception");
		}
		return functionHandlerArgs;
	}
}
