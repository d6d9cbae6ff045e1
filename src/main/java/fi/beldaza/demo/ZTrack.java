/*
 * Builds a flat textured rectangle centred on the origin and draws it through OpenGL ES 1.1 buffer
 * objects. Setup scales the unit quad to the given width and height, copies vertices, indices and
 * texture coordinates into direct native-order buffers and uploads each into its own GL buffer.
 * draw binds those buffer names and issues one indexed draw of two triangles, so Setup must first
 * have run on a thread with a current GL context.
 */
package fi.beldaza.demo;

import android.opengl.GLES11;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;

public class ZTrack {

  private ShortBuffer indexBuffer;
  private FloatBuffer vertexBuffer;
  private FloatBuffer mTextureBuffer;
  
  /**
   * Buffer object names from glGenBuffers; they stay 0 until Setup runs.
   */
  private int vertexBufferId;
  private int textureBufferId;
  private int elementBufferId;
  
  /**
   * One (s, t) pair per vertex in vertex order, so left-top maps to (0,0) and right-bottom to
   * (1,1).
   */
  private static float textureCoordinates[] = {
		0.0f, 0.0f,
		0.0f,1.0f,
		1.0f, 1.0f,
		1.0f,0.0f
  };

  /**
   * Two triangles sharing the diagonal from vertex 0 to vertex 2 cover the whole quad.
   */
  private static short indices[] = {
    0, 1, 2,
    0, 2, 3
  };


  
  public float vertices[] = {
    -1.0f, 1.0f, 0.0f,  // 0. left-top
    -1.0f, -1.0f, 0.0f,  // 1. left-bottom
    1.0f, -1.0f, 0.0f,  // 2. right-bottom
    1.0f, 1.0f, 0.0f  // 3. right-top
  };
    

  
  // Buffers to be passed to gl*Pointer() functions
  // must be direct, i.e., they must be placed on the
  // native heap where the garbage collector cannot
  // move them.

  public ZTrack(Z z) {
	
  }
  
 
  public void Setup(int width, int height) {
    // Only x and y are scaled. width/2 is integer division, so width 801 puts the corners at x =
    // ±400. The array is scaled in place, so a second call multiplies already scaled values.
    vertices[0]*=width/2;
    vertices[1]*=height /2;
    vertices[3]*=width/2;
    vertices[4]*=height /2;
    vertices[6]*=width/2;
    vertices[7]*=height /2;
    vertices[9]*=width/2;
    vertices[10]*=height /2;

    ByteBuffer vbb = ByteBuffer.allocateDirect(vertices.length * 4);
    vbb.order(ByteOrder.nativeOrder());
    vertexBuffer = vbb.asFloatBuffer();
    vertexBuffer.put(vertices);
    // flip sets the position back to 0 so the upload reads from the first float.
    vertexBuffer.flip();
    
    int[] geoBufferName = {0,1,2};
    
    GLES11.glGenBuffers(3,geoBufferName,0);
    
    vertexBufferId = geoBufferName[0];

    GLES11.glBindBuffer(GLES11.GL_ARRAY_BUFFER, vertexBufferId);
    // Sizes are in bytes: 12 floats times 4 gives 48.
    GLES11.glBufferData(GLES11.GL_ARRAY_BUFFER, (vertices.length*4),vertexBuffer, GLES11.GL_STATIC_DRAW);

    ByteBuffer ibb = ByteBuffer.allocateDirect(indices.length * 2);
    ibb.order(ByteOrder.nativeOrder());
    indexBuffer = ibb.asShortBuffer();

    indexBuffer.put(indices);
    indexBuffer.flip();

    elementBufferId = geoBufferName[1];
    
    GLES11.glBindBuffer(GLES11.GL_ELEMENT_ARRAY_BUFFER, elementBufferId);
    GLES11.glBufferData(GLES11.GL_ELEMENT_ARRAY_BUFFER, (indices.length*2),indexBuffer, GLES11.GL_STATIC_DRAW);
    
    ByteBuffer vbb2 = ByteBuffer.allocateDirect(textureCoordinates.length * 4);
    vbb2.order(ByteOrder.nativeOrder());
    mTextureBuffer = vbb2.asFloatBuffer();
    mTextureBuffer.put(textureCoordinates);
    mTextureBuffer.flip();
    

    textureBufferId = geoBufferName[2];
    
    GLES11.glBindBuffer(GLES11.GL_ARRAY_BUFFER, textureBufferId);
    GLES11.glBufferData(GLES11.GL_ARRAY_BUFFER, (textureCoordinates.length*4),mTextureBuffer, GLES11.GL_STATIC_DRAW);

  }
  
  public void draw(GL10 gl) {

    GLES11.glBindBuffer(GLES11.GL_ARRAY_BUFFER, vertexBufferId);
    // With an array buffer bound, the last argument is a byte offset into that buffer rather than
    // a client pointer.
    GLES11.glVertexPointer(3, GLES11.GL_FLOAT, vertices.length,0);
    GLES11.glEnableClientState(GLES11.GL_TEXTURE_COORD_ARRAY);
    GLES11.glBindBuffer(GLES11.GL_ARRAY_BUFFER, textureBufferId);
    GLES11.glTexCoordPointer(2,GLES11.GL_FLOAT,textureCoordinates.length,0);
    
    
    GLES11.glBindBuffer(GLES11.GL_ARRAY_BUFFER, elementBufferId);
    // Six unsigned-short indices draw the two triangles of the quad.
    GLES11.glDrawElements(GLES11.GL_TRIANGLES, indices.length,GLES11.GL_UNSIGNED_SHORT, 0);

  }

}
