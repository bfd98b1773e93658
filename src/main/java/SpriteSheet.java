/*
 * Wraps one MIDP Image and draws it whole, transformed or by region, with its size and flags
 * packed into a single int. Width takes the low 12 bits, height the next 12 and flags the top 8.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SpriteSheet {
	 
	
	public Image image;
	int packedSize;

	 
	public final int getFrameWidth() {
		return packedSize & 0xFFF;
	}

	 
	public final int getFrameHeight() {
		return (packedSize & 0xFFF000) >>> 12;
	}

	 
	private void setSize(int width, int height) {
		// E.g. 120 by 48 packs as 120 | 48<<12; each field holds values up to 4095.
		packedSize = width | (height << 12);
	}

	 
	private void markFlag(int bit) {
		packedSize |= 1 << (bit + 24);
	}

	 
	public final boolean hasFlags() {
		return (packedSize & 0xFF000000) != 0;
	}

	protected SpriteSheet() {
	}

	 
	protected SpriteSheet(byte[] imageData) {
		loadImage(imageData, 0);
	}

	 
	protected SpriteSheet(SpriteSheet source, int unused, int width, int frameHeight) {
		setSize(width, frameHeight);
		markFlag(0);
		int[] data = new int[width * frameHeight];
		// Copies the top-left width by frameHeight pixels of the source, using the new width as
		// the scan length.
		source.image.getRGB(data, 0, getFrameWidth(), 0, 0, width, frameHeight);
		image = Image.createRGBImage(data, width, frameHeight, true);
	}

	 

	public final void loadImage(byte[] imageData, int bitIndex) {
		// Only the first call decodes an image; later calls just add their flag bit.
		if (image == null) {
			image = Image.createImage(imageData, 0, imageData.length);
			setSize(image.getWidth(), image.getHeight());
		}
		markFlag(bitIndex);
	}

	 
	public final boolean isMissing() {
		return image == null;
	}

	 
	public final void drawFrame(Graphics g, int x, int y) {
		drawTransformed(g, x, y, 0);
	}

	 
	public final void drawTransformed(Graphics g, int x, int y, int transformIndex) {
		if (transformIndex != 0) {
			g.drawRegion(image, 0, 0, getFrameWidth(), getFrameHeight(), transformIndex, x, y, Graphics.LEFT | Graphics.TOP);
		}
		else {
			g.drawImage(image, x, y, Graphics.LEFT | Graphics.TOP);
		}
	}

	 
	public final void drawRegionAt(Graphics g, int srcX, int srcWidth, int srcHeight, int dstX, int dstY) {
		g.drawRegion(image, srcX, 0, srcWidth, srcHeight, 0, dstX, dstY, Graphics.LEFT | Graphics.TOP);
	}
}
