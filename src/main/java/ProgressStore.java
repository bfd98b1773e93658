/*
 * Keeps game progress and statistics in two storage records and drives the staged start of a race
 * session. Progress is twelve byte cells, indexed col*4+row, loaded by loadProgress and rewritten
 * in full by setCell; statistics are three ints that mergeStats reads, combines and writes back.
 * createInstance makes a session, and loadNextChunk steps its loading until it starts the game;
 * advance and paint then run it, and releaseInstance ends it.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

final class ProgressStore {
	/**
	 * Null until loadProgress or resetProgress runs; until then the counters report zero and
	 * setCell does nothing.
	 */
	private static byte[] cells;             
	public static boolean forceSync = false;
	private RacingCanvas loader = null;
	private static ProgressStore instance = null;
	public static int loadResult = 0;
	private static int loadIndex = 0;

	private ProgressStore() {
		loader = new RacingCanvas();
	}

	 
	public static boolean isComplete() {
		if (cells != null)  {
			int totalCount = cells.length;
			for (int i = 0; i < totalCount; i++) {
				if (cells[i] != 2) {
					return false;
				}
			}
			return true;
		}
		return false;
		
	}

	 
	public static String getSummary() {
		StringBuffer sb = new StringBuffer();
		if (cells != null) {
			int totalCount = cells.length;
			int completedCount = 0;
			for (int i = 0; i < totalCount; i++) {
				// Counts only cells equal to 2, while getProgressText also counts cells equal to
				// 1.
				if (cells[i] == 2) {
					completedCount++;
				}
			}
			sb.append(completedCount);
			sb.append(' ');
			sb.append(Resources.getText(570360162));
			sb.append(' ');
			sb.append(totalCount);

		}
		else {
			sb.append(0);
			sb.append(' ');
			sb.append(Resources.getText(570360162));
			sb.append(' ');
			sb.append(0);
		}
		return sb.toString();
	}

	 
	public static void loadStats(int[] result)  {
		result[0] = 0;
		result[1] = 0;
		result[2] = 0;
		if (Storage.exists(2)) {
			try {
				byte[] statsData = Storage.read(2, 1);
				DataInputStream dis = new DataInputStream(new ByteArrayInputStream(statsData));
				result[0] = dis.readInt();
				result[1] = dis.readInt();
				result[2] = dis.readInt();
				dis.close();
			}
			catch (Throwable t) {
				t.printStackTrace();
				System.out.println("Exception");
			}
		}
		
	}

	 
	public static String getProgressText() {
		StringBuffer sb = new StringBuffer();
		if (cells != null) {
			int totalCount = cells.length;
			int visibleCount = 0;
			for (int i = 0; i < totalCount; i++) {
				if (cells[i] == 1 || cells[i] == 2) {
					visibleCount++;
				}
			}
			sb.append(visibleCount);
			sb.append(' ');
			sb.append(Resources.getText(570360162));
			sb.append(' ');
			sb.append(totalCount);

		}
		else {
			sb.append(0);
			sb.append(' ');
			sb.append(Resources.getText(570360162));
			sb.append(' ');
			sb.append(0);
		}
		return sb.toString();
	}

	 
	/**
	 * Best is the maximum, ends add up, and the score keeps the larger value, which is also stored
	 * in Tricks.bestHeight.
	 */
	public static void mergeStats(int newBest, int additionalEnds, int lastScore) {
		int site = 2;
		
		int existingBest = 0;
		int existingEnds = 0;
		int existingScore = 0;
		
		boolean recordExists = Storage.exists(site);
		if (recordExists) {
			try {
				
				byte[] statsData = Storage.read(site, 1);
				
				DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(statsData));
				
				existingBest = dataInputStream.readInt();
				existingEnds = dataInputStream.readInt();
				existingScore = dataInputStream.readInt();
				dataInputStream.close();
			}
			catch (Throwable e) {
				e.printStackTrace();
				System.out.println("Exception");
			}
		}
		
		// mergeStats(0, 0, 0) keeps the stored values and just rewrites them, filling
		// Tricks.bestHeight from the record; a failed read merges with zeros.
		int bestValue = Math.max(newBest, existingBest);
		int endsValue = existingEnds + additionalEnds;
		
		Tricks.bestHeight = Math.max(existingScore, lastScore);
		
		writeStats(bestValue, endsValue, Tricks.bestHeight);
	}

	 
	private static void writeStats(int bestValue, int endsValue, int scoreValue) {
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream(8);
			DataOutputStream dataOutputStream = new DataOutputStream(baos);
			
			dataOutputStream.writeInt(bestValue);
			dataOutputStream.writeInt(endsValue);
			dataOutputStream.writeInt(scoreValue);
			
			dataOutputStream.flush();
			baos.flush();
			
			// Pad the record to 128 bytes
			int padding = 128 - baos.size();
			
			while (padding-- > 0) {
				baos.write(0);
			}
			baos.flush();
			
			byte[] statsData = baos.toByteArray();
			
			Storage.write(2, 1, statsData);
			baos.close();
		}
		catch (IOException ex) {
			ex.printStackTrace();
			System.out.println("Exception");
		}
		
	}

	 
	public static void setCell(int col, int row, byte value) {
		if (cells == null) {
			return;
		}
		// E.g. col 2, row 1 gives index 9.
		int index = (col << 2) + row;
		
		// A cell at 2 is never changed, and a following cell still at 0 becomes 3, even across a
		// column boundary.
		if (cells[index] != 2) {
			cells[index] = value;
		}
		
		int nextIndex = index + 1;
		if (nextIndex < cells.length && cells[nextIndex] == 0) {
			cells[nextIndex] = 3;
		}
		
		// With featureFlags[2] set, the change stays in memory only.
		if (!GameMain.featureFlags[2]) {
			try {
				
				ByteArrayOutputStream baos = new ByteArrayOutputStream(128);
				
				DataOutputStream dataOutputStream = new DataOutputStream(baos);
				
				for (index = 0; index < 12; index++) {
					dataOutputStream.writeByte(cells[index]);
				}
				dataOutputStream.flush();
				baos.flush();
				
				int padding = 128 - baos.size();
				while (padding-- > 0) {
					baos.write(0);
				}
				baos.flush();
				
				byte[] recordData = baos.toByteArray();
				Storage.write(1, 1, recordData);
				baos.close();
			}
			catch (IOException e) {
				e.printStackTrace();
				System.out.println("Exception");
			}
		}
	}

	 
	public static byte getCell(int col, int row) {
		// Column 0, rows 0 and 1 read as 3 while 0 or before loading; elsewhere unlockAll turns 0
		// into 3.
		if (col == 0 && row <= 1) {
			byte value = 3;
			if (cells != null && (value = cells[(col << 2) + row]) == 0) {
				value = 3;
			}
			return value;
		}
		if (cells != null) {
			byte value = cells[(col << 2) + row];
			if (Renderer.unlockAll && value == 0) {
				return 3;
			}
			return value;
		}
		else {
			return 0;
		}
	}

	 
	public static void resetProgress() {
		
		
		Storage.delete(1);
		Storage.delete(2);
		cells = new byte[12];
		Renderer.unlockAll = false;
	}

	 
	public static void loadProgress() {
		cells = new byte[12];
		
		boolean record = Storage.exists(1);
		if (record) {
			try {
				byte[] recordData = Storage.read(1, 1);
				DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(recordData));
				for (int i = 0; i < 12; i++) {
					cells[i] = dataInputStream.readByte();
				}
				dataInputStream.close();
			}
			catch (IOException ex) {
				ex.printStackTrace();
				System.out.println("Exception");
				
				Storage.delete(1);
			}
		}
	}

	 
	public static void createInstance() {
		if (instance != null) {
			releaseInstance();
			instance = null;
		}
		instance = new ProgressStore();
		
		loadIndex = 0;
	}

	 
	public static int loadNextChunk() {
		// loadSteps holds bank and variant pairs, one pair per call; with four pairs the calls
		// return 25, 50, 75 and 100, and the fourth also starts the game.
		int complexityCount = RacingCanvas.loadSteps.length / 2;
		// Once all steps are done, further calls return 100 without starting the game again.
		if (complexityCount == loadIndex) {
			return 100;
		}
		int bank = RacingCanvas.loadSteps[loadIndex << 1];
		int variant = RacingCanvas.loadSteps[(loadIndex << 1) + 1];
		try {
			AssetLoader.load(bank, variant);
			loadIndex++;
		}
		catch (OutOfMemoryError e) {
			e.printStackTrace();
			System.out.println("Exception");
			
			RacingCanvas.releaseAll();
			ProgressStore.createInstance();
			System.gc();
			Thread.yield();
		}
		System.gc();
		Thread.yield();
		
		if (loadIndex == complexityCount) {
			instance.loader.startGame();
			ProgressStore.mergeStats(0, 0, 0);
			
		}
		return loadIndex * 100 / complexityCount;
	}

	 
	public static void releaseInstance() {
		if (instance != null) {
			if (instance.loader != null) {
				instance.loader.endSession();
				instance.loader = null;
			}
			instance = null;
		}
		
	}

	 
	public static int getCurrentValue() {
		// Requires a live session; after releaseInstance the instance is null.
		return instance.loader.challenge.evaluate(instance.loader.stats);
	}

	 
	public static int advance(int frames) {
		// Frames are capped at 150 and run in steps of 50; e.g. 120 runs 50, 50, then 20.
		if (frames > 150) {
			frames = 150;
		}
		loadResult = 0;
		
		try {
			while (frames > 50) {
				instance.loader.update(50);
				frames -= 50;
				// Held keys are cleared after the first step, so they act on only one step.
				KeyHandler.heldKeys = 0;
				Thread.yield();
				// loadResult is reset above and may be set to 103 during an update, which stops
				// the remaining steps.
				if (loadResult == 103) {
					return loadResult;
				}
			}
			if (frames > 0) {
				instance.loader.update(frames);
			}
		}
		catch (Throwable t) {

			t.printStackTrace();
			System.out.println("Exception");
		}
		
		return loadResult;
	}

	 
	public static void paint(Graphics g) {
		try {
			instance.loader.paint(g);
		}
		catch (Throwable t) {

			t.printStackTrace();
			System.out.println("Exception");
		}
		
	}
}
