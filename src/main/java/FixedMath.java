/**
 * Integer trigonometry and square roots built on small lookup tables that are created on first use
 * and shared by all callers. sinFixed folds any angle into a quarter turn before reading its
 * table. atanFixed clamps a ratio to ±1024 and scales it to a table index. sqrtFixed runs Newton's
 * method, and powerOfTwo shifts a 1 left.
 */
public class FixedMath {
	private static byte[] sinTable;             
	private static int[] atanTable;             

	 
	public static final int sinFixed(int angle) {
		// Drops the 10 low bits so the folding below works in whole units where 360 is a full
		// turn; the sign is taken off here and put back at the end.
		angle >>= 10; 
		boolean negative = false;
		boolean negativeResult = false;
		if (angle < 0) {
			angle = -angle;
			negative = true;
		}
		for (; angle >= 360; angle -= 360);
		if (angle > 180) {
			angle = 360 - angle;
			negativeResult = true;
		}
		if (angle > 90 && angle <= 180) {
			angle = 180 - angle;
		}
		int value;
		if (angle < 90) {
			if (sinTable == null) {
				sinTable = new byte[] { 0, 4, 8, 13, 17, 22, 26, 31, 35, 40, 44, 48, 53, 57, 61, 66, 70, 74, 79, 83, 87, 91, 95, 100, 104, 108, 112, 116, 120, 124, (byte) 128,
						(byte) 131, (byte) 135, (byte) 139, (byte) 143, (byte) 146, (byte) 150, (byte) 154, (byte) 157, (byte) 161, (byte) 164, (byte) 167, (byte) 171, (byte) 174, (byte) 177, (byte) 181,
						(byte) 184, (byte) 187, (byte) 190, (byte) 193, (byte) 196, (byte) 198, (byte) 201, (byte) 204, (byte) 207, (byte) 209, (byte) 212, (byte) 214, (byte) 217, (byte) 219, (byte) 221,
						(byte) 223, (byte) 226, (byte) 228, (byte) 230, (byte) 232, (byte) 233, (byte) 235, (byte) 237, (byte) 238, (byte) 240, (byte) 242, (byte) 243, (byte) 244, (byte) 246, (byte) 247,
						(byte) 248, (byte) 249, (byte) 250, (byte) 251, (byte) 252, (byte) 252, (byte) 253, (byte) 254, (byte) 254, (byte) 255, (byte) 255, (byte) 255, (byte) 255, (byte) 255, (byte) 255

				};
			}
			value = sinTable[angle];
			// Entries above 127 are stored as negative bytes, so adding 256 reads them back
			// unsigned.
			if (value < 0) {
				value += 256;
			}
		}
		else {
			// Only exactly 90 reaches here, since the table is read for 0..89; e.g. 270<<10 folds
			// to 90 with negativeResult set and returns -256<<2 = -1024.
			value = 256;
		}
		if (negativeResult) {
			value = -value;
		}
		if (negative) {
			value = -value;
		}
		return value << 2;

		
	}

	 
	public static final int atanFixed(int ratio) {
		boolean negative = false;
		if (ratio < -1024) {
			ratio = -1024;
		}
		else if (ratio > 1024) {
			ratio = 1024;
		}
		
		if (ratio < 0) {
			ratio = -ratio;
			negative = true;
		}
		if (atanTable == null) {
			atanTable = new int[] { 0, 1, 2, 3, 4, 5, 6, 8, 9, 10, 11, 12, 13, 15, 16, 17, 18, 19, 21, 22, 23, 24, 26, 27, 28, 30, 31, 32, 34, 35, 36, 38, 39, 41, 42, 44, 46, 47, 49, 51, 53, 55, 57,
					59, 61, 64, 66, 70, 73, 78, 90

			};
		}
		// Scales 0..1024 onto indices 0..length-1; with 51 entries, ratio 512 gives 512*50>>10 =
		// 25 and 1024 gives the last index.
		int value = ratio * (atanTable.length - 1) >> 10;
		value = atanTable[value];
		if (negative) {
			value = -value;
		}
		return value;
	}

	 
	public static final int sqrtFixed(int value) {
		if (value < 0) {
			return 65535; 
		}
		if (value == 0) {
			return 0;
		}
		// Newton iteration on value * 4, halved at the end
		int square = value << 2;
		int estimate = square;
		while (true) {
			// Stops when the estimate no longer decreases; e.g. value 9 gives 36, then estimates
			// 18, 10, 6, 6, and 6>>>1 returns 3.
			int nextValue = (estimate + square / estimate) / 2;
			if (estimate <= nextValue) {
				return nextValue >>> 1;
			}
			estimate = nextValue;
		}
	}

	 
	/**
	 * Returns 2 to the power of exponent.
	 */
	public static int powerOfTwo(int value, int exponent) {
		int result = 1;
		for (int i = 0; i < exponent; i++) {
			result <<= 1;
		}
		return result;
	}
}
