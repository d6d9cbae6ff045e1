package fi.beldaza.demo;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.opengl.GLUtils;

import java.io.IOException;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * Prints text with a font asset whose glyphs are uploaded as one texture.
 */
public class ZBFFPrinter {

	// Characters 32 to 255, in a grid of 16 x 16 cells of CELL pixels.
	private static final int CELL = 32;
	private static final int COLUMNS = 16;
	private static final int FIRST = 32;
	private static final int COUNT = 224;

	private final Z z;
	private final float[] widths = new float[COUNT];
	private int texture;
	private float scaleX = 1, scaleY = 1;
	private float red = 1, green = 1, blue = 1;
	private final FloatBuffer vertexBuffer = ZInfoBoard.floats(ZInfoBoard.QUAD);
	private final FloatBuffer textureBuffer = ZInfoBoard.floats(ZInfoBoard.UPRIGHT);

	public ZBFFPrinter(Z z, GL10 gl) {
		this.z = z;
	}

	public void LoadFont(String asset, GL10 gl) throws IOException {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTypeface(Typeface.createFromAsset(z.getAssets(), asset));
		paint.setTextSize(CELL * 0.75f);
		paint.setColor(Color.WHITE);

		Bitmap bitmap = Bitmap.createBitmap(CELL * COLUMNS, CELL * COLUMNS, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		char[] glyph = new char[1];
		for (int i = 0; i < COUNT; i++) {
			glyph[0] = (char) (FIRST + i);
			widths[i] = paint.measureText(glyph, 0, 1);
			canvas.drawText(glyph, 0, 1, (i % COLUMNS) * CELL, (i / COLUMNS + 0.75f) * CELL, paint);
		}

		int[] names = new int[1];
		gl.glGenTextures(1, names, 0);
		texture = names[0];
		gl.glBindTexture(GL10.GL_TEXTURE_2D, texture);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
		bitmap.recycle();
	}

	public void SetScale(float x, float y) {
		scaleX = x;
		scaleY = y;
	}

	public void SetPolyColor(float r, float g, float b) {
		red = r;
		green = g;
		blue = b;
	}

	/**
	 * Prints text with its first cell's bottom left corner at x, y in screen pixels (y up).
	 */
	public void PrintAt(GL10 gl, String text, int x, int y) {
		ZInfoBoard.begin(gl, z);
		gl.glColor4f(red, green, blue, 1f);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, texture);
		float left = x;
		for (int c = 0; c < text.length(); c++) {
			int i = glyph(text.charAt(c));
			// The texture matrix picks the glyph's cell from the grid.
			gl.glMatrixMode(GL10.GL_TEXTURE);
			gl.glLoadIdentity();
			gl.glTranslatef((float) (i % COLUMNS) / COLUMNS, (float) (i / COLUMNS) / COLUMNS, 0);
			gl.glScalef(1f / COLUMNS, 1f / COLUMNS, 1);
			gl.glMatrixMode(GL10.GL_MODELVIEW);
			ZInfoBoard.quad(gl, vertexBuffer, textureBuffer, left, y, CELL * scaleX, CELL * scaleY);
			left += widths[i] * scaleX;
		}
		gl.glMatrixMode(GL10.GL_TEXTURE);
		gl.glLoadIdentity();
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		ZInfoBoard.end(gl);
	}

	/**
	 * The printed width of text in pixels at the current scale.
	 */
	public int GetTextLength(String text) {
		float length = 0;
		for (int c = 0; c < text.length(); c++) {
			length += widths[glyph(text.charAt(c))];
		}
		return Math.round(length * scaleX);
	}

	// Characters outside the font texture print as '?'.
	private static int glyph(char c) {
		return c >= FIRST && c < FIRST + COUNT ? c - FIRST : '?' - FIRST;
	}
}
