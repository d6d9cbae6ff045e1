package fi.beldaza.demo;

import android.opengl.GLES11;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * A textured panel drawn at screen pixels, behind the HUD text.
 */
public class ZInfoBoard {

	// A unit quad as a triangle strip, and texture coordinates that keep bitmaps upright.
	static final float[] QUAD = {0, 0, 1, 0, 0, 1, 1, 1};
	static final float[] UPRIGHT = {0, 1, 1, 1, 0, 0, 1, 0};

	private final Z z;
	private FloatBuffer vertexBuffer;
	private FloatBuffer textureBuffer;

	public ZInfoBoard(Z z) {
		this.z = z;
	}

	/**
	 * Builds the panel's quad; it is stretched to the size given to draw.
	 */
	public void Setup(int width, int height) {
		vertexBuffer = floats(QUAD);
		textureBuffer = floats(UPRIGHT);
	}

	/**
	 * Draws the texture over x to x + width and y to y + height, in screen pixels counted from
	 * the bottom left corner.
	 */
	public void draw(GL10 gl, int texture, float x, float y, float width, float height) {
		begin(gl, z);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, texture);
		quad(gl, vertexBuffer, textureBuffer, x, y, width, height);
		end(gl);
	}

	static FloatBuffer floats(float[] values) {
		FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		buffer.put(values).position(0);
		return buffer;
	}

	/**
	 * Switches to screen pixels (origin bottom left, y up) with blending on; end switches back.
	 */
	static void begin(GL10 gl, Z z) {
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glPushMatrix();
		gl.glLoadIdentity();
		gl.glOrthof(0, z.racercar.viewWidth, 0, z.racercar.viewHeight, -1, 1);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glPushMatrix();
		gl.glLoadIdentity();
		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		// The quads come from client memory, not from the buffer objects of the track and cars.
		GLES11.glBindBuffer(GLES11.GL_ARRAY_BUFFER, 0);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
	}

	static void quad(GL10 gl, FloatBuffer vertices, FloatBuffer texture, float x, float y, float width, float height) {
		gl.glPushMatrix();
		gl.glTranslatef(x, y, 0);
		gl.glScalef(width, height, 1);
		gl.glVertexPointer(2, GL10.GL_FLOAT, 0, vertices);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texture);
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
		gl.glPopMatrix();
	}

	static void end(GL10 gl) {
		gl.glPopMatrix();
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glPopMatrix();
		gl.glMatrixMode(GL10.GL_MODELVIEW);
	}
}
