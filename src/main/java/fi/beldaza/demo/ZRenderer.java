/*
 * Draws a top-down racing game with OpenGL ES 1.x. It cuts the track into a grid of 512-pixel
 * texture tiles, steps the vehicle physics each frame, checks wheels against a collision bitmap,
 * paints skid marks into the tile textures, records and replays ghost laps through 20-byte
 * records, and prints the HUD text. onSurfaceCreated queues setTrack on the GL thread and sets
 * z.status to 5. While the status is 5, onDrawFrame loads one tile per frame behind a splash
 * screen until decodeTile reports that the grid is complete. After that, onDrawFrame branches on
 * z.status: 1 is the countdown zoom, 2 is racing through mainGameLoop, and 3 and 4 draw the idle
 * view. Slots 0 to 2 of the textures array hold the car, logo and ghost textures and tiles begin
 * at slot 3; highscorebuffer holds the lap being replayed while racepositionbuffer records the
 * current one.
 */
package fi.beldaza.demo;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Color;
import android.graphics.Rect;
import android.opengl.GLSurfaceView;
import android.opengl.GLU;
import android.opengl.GLUtils;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.Locale;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

/**
 * Android calls these Renderer callbacks on the GLSurfaceView's render thread, so every method
 * here that takes a GL10 must run on that thread with the context current.
 */
public class ZRenderer implements GLSurfaceView.Renderer {
    static final String TAG = "ZRenderer";
    final static boolean mFulltrackDecoder3 = false;
    final static boolean mFulltrackDecoder2 = false;
    final static boolean mFulltrackDecoder1 = false;
    final static boolean mFulltrackDecoder0 = false;
    static final float sixtyfps = 16.66f;
    static int textureforest = 50;
    static int textureinfo = 50;
    static int textureghost = 2;
    /**
     * Texture slot indices: the car uses slot 0, the logo slot 1 and the ghost slot 2; tile n sits
     * at slot n + 3, which is why decodeTile, tileDraw and slideDraw all add 3.
     */
    static int texturecar = 0;
    static int texturelogo = 1;
    /**
     * The textures array has 2 + maxtiles = 202 entries, and setupBitmapDecoder writes 3 +
     * tile-count names into it, so a track can have at most 199 tiles; the 8 by 5 grid used here
     * needs 43 slots.
     */
    static int maxtiles = 200;
    /**
     * Both time strings are rebuilt every frame as minutes:seconds:milliseconds, laptime by
     * DrawInfoBoard and replaytime by DrawInfoBoardIdle.
     */
    static String laptime = "";
    static String replaytime = "";
    /**
     * Each replay record is 20 bytes: an 8-byte long time and three 4-byte floats. updateGhost
     * writes only while more than 20 bytes remain, so a buffer this size holds 7499 records.
     */
    static int maxReplayBytes = 150000;
    /**
     * When set, the large HUD line shows frames per second in place of the lap count.
     */
    static boolean debug_fps = false;
    static final String infoLapcount = "lap ";
    static final String infoSpd = "spd ";
    static final String infoFps = "fps ";
    /**
     * These defaults are replaced in the constructor by string resources; checkLang may then
     * replace them again with the resources that have no language qualifier.
     */
    static String infoSurvival = "SURVIVAL";
    static String infoLap = "Lap";
    public static String infoBest = "Best";
    static String infoCheck = "Checkpoint";
    static String infoLoading = "Loading...";
    static String infoReplay = "Replay";
    static String infoGhost = "Ghost";
    static String infoEndurance = "5 LAPS";
    static String infoOneonone = "1 ON 1";
    public static String infoNickname = "Nickname";
    static String infoFreeride = "FREERIDE";
    static String infoPosition = "Global rank";
    Z z;
    /**
     * Entries are filled by glGenTextures in setupBitmapDecoder; entries it does not reach keep
     * the value 0.
     */
    int[] textures = new int[2 + maxtiles];
    /**
     * The start pose is in physics units, the same units as zVehiclePhysics positions; multiplying
     * by physmultip turns it into track pixels.
     */
    public float startx;
    public float starty;
    public float startangle;
    /**
     * mainGameLoop steps through the stored lap only when this equals 1, ghostSize is positive and
     * multiPlay is false.
     */
    public int ghost;
    /**
     * When true, the replay playback in mainGameLoop is skipped, and idleDraw draws racercar2
     * together with the chat box.
     */
    public boolean multiPlay = false;
    public float fontscalex = 1;
    public float fontscaley = 1;
    /**
     * Number of bytes in highscorebuffer that belong to the stored lap, set by storeBuffer; it is
     * a multiple of 20, one record per 20 bytes.
     */
    int ghostSize;
    private ZInfoBoard mInfoboard;
    private ZInfoBoard mInfoboardChat;
    private ZInfoBoard mInfoboardSpd;
    private ZInfoBoard mInfoboardRace;
    private int w;
    private int h;
    /**
     * Half the track size in pixels. getXontrack and getYontrack add it so that physics
     * coordinates centred on the track become pixel coordinates with the origin at the tile grid's
     * top-left corner.
     */
    private int wHalfTrack;
    private int hHalfTrack;
    /**
     * Used only when mFulltrackDecoder is true; tiles are then cut from the whole track image
     * instead of read as separate assets.
     */
    private BitmapRegionDecoder decoder;
    /**
     * Milliseconds since the previous frame after clamping; besides driving physics, it counts
     * down the marquee delay.
     */
    private float etime;
    /**
     * When false, decodeTile reads each tile from an asset named track + "t" + index; when true,
     * it cuts the region from decoder and also writes it to an app-private file under that name.
     */
    private boolean mFulltrackDecoder = false;
    private Bitmap mBitmapCar = null;
    private Bitmap mBitmapLogo = null;
    Bitmap mBitmapForest = null;
    private Bitmap mBitmapGhost = null;
    private Bitmap mBitmapTile = null;
    private Bitmap mBitmapCollisions = null;
    private Bitmap mBitmapInfoboard = null;
    private ZBFFPrinter zFontPrinter = null;
    /**
     * Track size in pixels, set by setupBitmapDecoder before tiles, collision scaling or half
     * sizes can be derived from it.
     */
    private int wTrack;
    private int hTrack;
    private int wCollisions;
    private int hCollisions;
    /**
     * Both stay 0 until setTrack runs, and onDrawFrame checks this before it decodes any tile.
     */
    private int tilesizex = 0;
    private int tilesizey = 0;
    /**
     * Tile grid columns and rows. For the 4096 by 2560 track and 512-pixel tiles the grid is 8 by
     * 5.
     */
    private int wSteps = 0;
    private int hSteps = 0;
    /**
     * Column, row and linear index of the next tile to load. tileLoadCounter also counts the tiles
     * already uploaded, and the splash and ghost skid-mark code read it that way.
     */
    private int xTile;
    private int yTile;
    private int tileLoadCounter = 0;
    /**
     * Track pixels per collision-bitmap pixel, from integer division, so a collision map smaller
     * than the track is sampled at a coarser step.
     */
    private int collisionDividerx = 0;
    private int collisionDividery = 0;
    /**
     * Divided by 2 * physmultip before being passed to the physics Setup; for tracks 0 and 1 that
     * gives 3815 / 40 = 95.375.
     */
    private int gameareaX = 0;
    private int gameareaY = 0;
    /**
     * Scale from physics units to track pixels; each track case in setTrack overrides the default.
     */
    int physmultip = 12;
    /**
     * Divisor that turns elapsed milliseconds into the physics step. At 1800, a 16.66 ms frame
     * gives a step of about 0.00926. physupdateStart keeps the value so the countdown can restore
     * it.
     */
    float physupdate = 2000.0f;
    private float physupdateStart = 0.0f;
    /**
     * Scale applied to wheel offsets before they are added to track pixel positions for collision
     * checks and skid marks; setTrack also passes it to both cars' Setup.
     */
    private float carmultip = 0.0f;
    /**
     * Collision bitmap as ARGB ints, row-major with row length wCollisions, plus one spare row.
     */
    int[] pixels = null;
    /**
     * PixelBuffer holds one RGBA pixel (4 bytes) and PixelBuffer2 a 2x2 block (16 bytes); both are
     * filled in onSurfaceCreated and uploaded as skid marks.
     */
    private ByteBuffer PixelBuffer = ByteBuffer.allocate(4 * 4);
    private ByteBuffer PixelBuffer2 = ByteBuffer.allocate(4 * 16);
    public ZTimer zTimer;
    ZTimer ghostTimer;
    /**
     * Stored lap that mainGameLoop replays. Each record holds a long lap time in ms (negated while
     * the car slid), then the angle, x and y as floats, with x and y already in track pixels.
     */
    ByteBuffer highscorebuffer;
    /**
     * Recording of the current lap in the same record format, appended by updateGhost and copied
     * into highscorebuffer by storeBuffer.
     */
    ByteBuffer racepositionbuffer;
    /**
     * Time of the next replay record to apply; DrawInfoBoardIdle also formats it as the replay
     * clock.
     */
    long replaycurrentmillis;
    private FloatBuffer mTextureBuffer;
    private ShortBuffer indexBuffer;
    /**
     * Single worker thread whose only job here is to post setTrack back onto the GL thread through
     * queueEvent.
     */
    private Executor mExecutor;
    private final float[] vertices = {-1.0f, 1.0f, 0.0f, // top-left
            -1.0f, -1.0f, 0.0f, // bottom-left
            1.0f, -1.0f, 0.0f, // bottom-right
            1.0f, 1.0f, 0.0f // top-right
    };
    private final float[] verticesInfo = {-1.5f, 1.0f, 0.0f, // top-left
            -1.5f, 0.0f, 0.0f, // bottom-left
            2.0f, 0.0f, 0.0f, // bottom-right
            2.0f, 1.0f, 0.0f // top-right
    };
    /**
     * The first vertex (top-left) gets t = 0, so the first row of an uploaded bitmap lands on the
     * top edge of the quad.
     */
    private final float[] textureCoordinates = {0.0f, 0.0f, 0.0f, 1.0f, 1.0f, 1.0f, 1.0f, 0.0f};
    /**
     * Two triangles that share the top-left to bottom-right diagonal: top-left, bottom-left,
     * bottom-right, then top-left, bottom-right, top-right.
     */
    private final short[] indices = {0, 1, 2, 0, 2, 3};

    /**
     * Needs z to already resolve string resources, because the HUD labels are loaded here. GL
     * objects are not created here; that waits for onSurfaceCreated and setTrack.
     */
    public ZRenderer(Z z) {

        zTimer = new ZTimer();
        ghostTimer = new ZTimer();
        // Both replay buffers are direct buffers with the same capacity, so storeBuffer can copy
        // one whole buffer into the other.
        highscorebuffer = ByteBuffer.allocateDirect(maxReplayBytes);
        racepositionbuffer = ByteBuffer.allocateDirect(maxReplayBytes);
        replaycurrentmillis= 0;
        mExecutor= Executors.newSingleThreadExecutor();

        this.z = z;

        // All four boards share the same setup size; only the size and position passed to draw
        // later tell them apart.
        mInfoboard = new ZInfoBoard(z);
        mInfoboard.Setup(200, 200);
        mInfoboardChat = new ZInfoBoard(z);
        mInfoboardChat.Setup(200, 200);
        mInfoboardSpd = new ZInfoBoard(z);
        mInfoboardSpd.Setup(200, 200);
        mInfoboardRace = new ZInfoBoard(z);
        mInfoboardRace.Setup(200, 200);

        PixelBuffer.order(ByteOrder.nativeOrder());
        PixelBuffer2.order(ByteOrder.nativeOrder());

        // a float has 4 bytes so we allocate for each coordinate 4 bytes
        ByteBuffer vertexByteBuffer = ByteBuffer.allocateDirect(vertices.length * 4);
        vertexByteBuffer.order(ByteOrder.nativeOrder());

        // allocates the memory from the byte buffer
        FloatBuffer vertexBuffer = vertexByteBuffer.asFloatBuffer();

        // fill the vertexBuffer with the vertices
        vertexBuffer.put(vertices);

        // set the cursor position to the beginning of the buffer
        vertexBuffer.position(0);

        // the info vertices are written over the same byte buffer
        ByteBuffer.allocateDirect(verticesInfo.length * 4).order(ByteOrder.nativeOrder());
        vertexBuffer = vertexByteBuffer.asFloatBuffer();

        // fill the info buffer with the vertices
        vertexBuffer.put(verticesInfo);
        vertexBuffer.position(0);


        // short is 2 bytes, therefore we multiply the number if
        // vertices with 2.
        ByteBuffer byteBuffer = ByteBuffer.allocateDirect(indices.length * 2);
        byteBuffer.order(ByteOrder.nativeOrder());
        indexBuffer = byteBuffer.asShortBuffer();
        indexBuffer.put(indices);
        indexBuffer.position(0);

        // Eight floats at 4 bytes each gives 32 bytes, which holds the four (s, t) pairs.
        byteBuffer = ByteBuffer.allocateDirect(textureCoordinates.length * 4);
        byteBuffer.order(ByteOrder.nativeOrder());
        mTextureBuffer = byteBuffer.asFloatBuffer();
        mTextureBuffer.put(textureCoordinates);
        mTextureBuffer.position(0);

        // The labels are static, so this overwrites them for every renderer instance and for any
        // other reader of the public ones.
        infoSurvival = z.getString(R.string.info_survival);
        infoLap = z.getString(R.string.info_lap);
        infoBest = z.getString(R.string.info_best);
        infoCheck = z.getString(R.string.info_checkpoint);
        infoLoading = z.getString(R.string.info_loading);
        infoReplay = z.getString(R.string.info_replay);
        infoGhost = z.getString(R.string.info_ghost);
        infoFreeride = z.getString(R.string.info_freeride);
        infoEndurance = z.getString(R.string.info_endurance);
        infoOneonone = z.getString(R.string.info_one_on_one);

        // The flag on z records whether checkLang found a character above code 256 in the
        // localised checkpoint label and therefore switched every label to the unqualified
        // resources.
        z.mCyrilic = checkLang(infoCheck);
    }

    /**
     * Scans the string for the first char whose code is above 256; code 256 itself, and Latin-1
     * letters such as Ä (196), do not trigger it. On a match it reloads all ten labels and returns
     * true. An empty string returns false.
     */
    private boolean checkLang(String langCheckString) {
        for (int x = 0; x != langCheckString.length(); x++)
            if (langCheckString.charAt(x) > 256) {


                // A Configuration whose locale has an empty language makes lookups resolve to the
                // resource values that carry no language qualifier.
                Configuration conf = new Configuration();
                conf.setToDefaults();
                conf.locale = new Locale("");
                Resources englishResources = new Resources(z.getAssets(), null, conf);

                infoSurvival = englishResources.getString(R.string.info_survival);
                infoLap = englishResources.getString(R.string.info_lap);
                infoBest = englishResources.getString(R.string.info_best);
                infoCheck = englishResources.getString(R.string.info_checkpoint);
                infoLoading = englishResources.getString(R.string.info_loading);
                infoReplay = englishResources.getString(R.string.info_replay);
                infoGhost = englishResources.getString(R.string.info_ghost);
                infoFreeride = englishResources.getString(R.string.info_freeride);
                infoEndurance = englishResources.getString(R.string.info_endurance);
                infoOneonone = englishResources.getString(R.string.info_one_on_one);

                conf.setToDefaults();

                new Resources(z.getAssets(), null, conf);

                return true;
            }
        return false;
    }

    /**
     * Must run on the GL thread, because it binds and uploads textures. It calls
     * setupBitmapDecoder first, since that sets wTrack and hTrack and generates the texture names
     * that every later bind and the collision scaling depend on.
     */
    public void setTrack(int track, GL10 gl) {

        mInfoboard.Setup(200, 200);
        // A recreated surface has lost the tiles, so they load again from the first.
        tileLoadCounter = xTile = yTile = 0;

        // track must be 0 to 3. The code after the switch relies on the collision bitmap and track
        // size that one of the cases sets.
        switch (track) {
            case 0: //ahvenisto
                startx = -53;
                starty = -7;
                startangle = 0.3f;
                tilesizex = 512;
                tilesizey = 512;
                carmultip = 2.4f;
                z.racercar.Setup(carmultip);
                z.racercar2.Setup(carmultip);
                physmultip = 20;
                physupdate = 1800.0f;
                gameareaX = 3815;
                gameareaY = 2150;

                z.mZoomIdle = 2800;

                mBitmapCollisions = BitmapFactory.decodeResource(z.getResources(), R.drawable.ahvenisto_esteet);
                // Every track uses a 4096 by 2560 grid, which gives 8 by 5 = 40 tiles, so 43
                // texture names are generated.
                setupBitmapDecoder(gl, 4096, 2560);

                break;
            case 1: //kemora
                startx = 11;
                starty = -35;
                startangle = 1.6f;
                tilesizex = 512;
                tilesizey = 512;
                carmultip = 2.4f;
                z.racercar.Setup(carmultip);
                z.racercar2.Setup(carmultip);
                physmultip = 20;
                physupdate = 1800.0f;
                gameareaX = 3815;
                gameareaY = 2150;

                z.mZoomIdle = 2800;
                z.mZoomIdleStart = z.mZoomIdle;
                mBitmapCollisions = BitmapFactory.decodeResource(z.getResources(), R.drawable.kemora_esteet);
                mFulltrackDecoder = false;

                setupBitmapDecoder(gl, 4096, 2560);

                break;
            case 2: //oval
                startx = 6;
                starty = -17;
                startangle = 1.6f;
                tilesizex = 512;
                tilesizey = 512;
                carmultip = 3.2f;
                z.racercar.Setup(carmultip);
                z.racercar2.Setup(carmultip);
                physmultip = 50;
                physupdate = 2000.0f;
                gameareaX = 3815;
                gameareaY = 2150;

                z.mZoomIdle = 2800;
                z.mZoomIdleStart = z.mZoomIdle;

                mBitmapCollisions = BitmapFactory.decodeResource(z.getResources(), R.drawable.oval_esteet);
                mFulltrackDecoder = false;

                setupBitmapDecoder(gl, 4096, 2560);

                break;

            case 3: //yuganda

                startx = 5f;
                starty = -34f;
                startangle = 1.6f;

                tilesizex = 512;
                tilesizey = 512;
                carmultip = 4.0f;
                z.racercar.Setup(carmultip);
                z.racercar2.Setup(carmultip);
                physmultip = 30;
                physupdate = 1800.0f;
                gameareaX = 4086;
                gameareaY = 2500;

                mBitmapCollisions = BitmapFactory.decodeResource(z.getResources(), R.drawable.yuganda_esteet);
                mFulltrackDecoder = false;

                setupBitmapDecoder(gl, 4096, 2560);

                // setupBitmapDecoder has just set mZoomIdle and mZoomIdleStart to -hTrack = -2560,
                // so this track ends up at -2990. For the other tracks, the 2800 assigned earlier
                // is replaced by -2560.
                z.mZoomIdle -= 430;
                z.mZoomIdleStart -= 430;

                break;
        }


        // Each of these bitmaps is recycled straight after GLUtils.texImage2D, because the upload
        // copies the pixels into the GL texture.
        mBitmapLogo = BitmapFactory.decodeResource(z.getResources(), R.drawable.beldaza_loading);
        gl.glBindTexture(GL11.GL_TEXTURE_2D, textures[texturelogo]);
        gl.glTexParameterf(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_LINEAR);
        GLUtils.texImage2D(GL11.GL_TEXTURE_2D, 0, mBitmapLogo, 0);
        mBitmapLogo.recycle();

        mBitmapCar = BitmapFactory.decodeResource(z.getResources(), R.drawable.car3);
        gl.glBindTexture(GL11.GL_TEXTURE_2D, textures[texturecar]);
        gl.glTexParameterf(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_LINEAR); // load car
        GLUtils.texImage2D(GL11.GL_TEXTURE_2D, 0, mBitmapCar, 0);
        mBitmapCar.recycle();
        mBitmapGhost = BitmapFactory.decodeResource(z.getResources(), R.drawable.car6);
        gl.glBindTexture(GL11.GL_TEXTURE_2D, textures[textureghost]); // ghost car
        gl.glTexParameterf(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_LINEAR);
        GLUtils.texImage2D(GL11.GL_TEXTURE_2D, 0, mBitmapGhost, 0);
        mBitmapGhost.recycle();


        mBitmapInfoboard = BitmapFactory.decodeResource(z.getResources(), R.drawable.infoboard);
        gl.glBindTexture(GL11.GL_TEXTURE_2D, textures[textureinfo]);
        gl.glTexParameterf(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_LINEAR);
        GLUtils.texImage2D(GL11.GL_TEXTURE_2D, 0, mBitmapInfoboard, 0);
        mBitmapInfoboard.recycle();

        // The last two arguments are the game area divided by twice physmultip; for track 2 that
        // is 3815 / 100 = 38.15 and 2150 / 100 = 21.5.
        z.zVehiclePhysics.Setup(new ZBodyPhysics.Vector(2.7f, 4.8f), 6.0f,
                Color.RED, (float) gameareaX / (physmultip * 2), (float) gameareaY / (physmultip * 2));

        wCollisions = mBitmapCollisions.getWidth();
        hCollisions = mBitmapCollisions.getHeight();
        // For example, a collision map a quarter of the 4096-pixel width gives a divider of 4, and
        // getCollisionPixel then reads every fourth track pixel.
        collisionDividerx = wTrack / wCollisions;
        collisionDividery = hTrack / hCollisions;

        // With a 4096 by 2560 track the half sizes are 2048 and 1280.
        SetHalfTrackSize(wTrack, hTrack);

        // getPixels fills only the first wCollisions * hCollisions entries; the last row of the
        // array is not written.
        pixels = new int[(wCollisions * hCollisions) + wCollisions];

        //get alpha bitmap
        mBitmapCollisions.getPixels(pixels, 0, wCollisions, 0, 0, wCollisions, hCollisions);
        // The collision bitmap is no longer needed once its pixels are copied into the int array,
        // so it is recycled here.
        mBitmapCollisions.recycle();

        z.zVehiclePhysics.ResetForces();
        // Forces are cleared before the car is placed at the start pose, so it starts the race at
        // rest.
        z.zVehiclePhysics.SetLocation(startx, starty, startangle);

        // The countdown restores physupdate from this copy when the race begins.
        physupdateStart = physupdate;

    }

    /**
     * Despite its name, it creates no decoder. It records the track size, sets the idle zoom to
     * -hTrack, derives the tile grid and generates the texture names for the three fixed textures
     * plus every tile.
     */
    public void setupBitmapDecoder(GL10 gl, int w, int h) {

        wTrack = w;
        hTrack = h;
        z.mZoomIdle = -hTrack;
        z.mZoomIdleStart = z.mZoomIdle;

        // The division is done on ints before Math.ceil, so 4096 / 512 gives 8 columns and 2560 /
        // 512 gives 5 rows.
        wSteps = (int) Math.ceil(wTrack / tilesizex);
        hSteps = (int) Math.ceil(hTrack / tilesizey);

        z.racertrack.Setup(tilesizex, tilesizey);


        // Writes names into textures[0] through textures[2 + wSteps * hSteps], which is
        // textures[0..42] for the 40-tile grid.
        gl.glGenTextures(3 + (wSteps * hSteps), textures, 0);

    }

    /**
     * Same steps as setupBitmapDecoder, but the track size comes from a BitmapRegionDecoder opened
     * on the raw resource, and that decoder later serves decodeTile when mFulltrackDecoder is
     * true.
     */
    public void setupBitmapDecoderFullTrack(int filename, GL10 gl) {
        try (InputStream trackStream = z.getResources().openRawResource(filename)) {
            decoder = BitmapRegionDecoder.newInstance(trackStream, false);
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        wTrack = decoder.getWidth();
        hTrack = decoder.getHeight();

        z.mZoomIdle = -hTrack;
        z.mZoomIdleStart = z.mZoomIdle;

        wSteps = (int) Math.ceil(wTrack / tilesizex);
        hSteps = (int) Math.ceil(hTrack / tilesizey);

        z.racertrack.Setup(tilesizex, tilesizey);


        gl.glGenTextures(3 + (wSteps * hSteps), textures, 0);

    }

    /**
     * Loads exactly one tile per call, in row-major order, into slot tileLoadCounter + 3. For
     * example, with 8 columns, call number 10 (tileLoadCounter 9) loads column 1, row 1 from asset
     * name track + "t9".
     */
    public void decodeTile(GL10 gl, int track) {

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;

        // These are the right and bottom edges of the region, not widths; min keeps the last
        // column and row inside the image. For tile (1,1) the rect is (512, 512) to (1024, 1024).
        int decoderXWidth = Math.min(wTrack, ((xTile + 1) * tilesizex));
        int decoderYWidth = Math.min(hTrack, ((yTile + 1) * tilesizey));


        if (!mFulltrackDecoder) {
            try (InputStream tileStream = z.getAssets().open(track + "t" + tileLoadCounter)) {
                mBitmapTile = BitmapFactory.decodeStream(tileStream);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }


        if (mFulltrackDecoder) {
            try {
                Rect rect = new Rect();
                rect.set((xTile * tilesizex), (yTile * tilesizey), decoderXWidth, decoderYWidth);
                mBitmapTile = decoder.decodeRegion(rect, options);
                FileOutputStream out = z.openFileOutput(track + "t" + tileLoadCounter, Context.MODE_PRIVATE);
                mBitmapTile.compress(Bitmap.CompressFormat.PNG, 90, out);
                out.close();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        gl.glBindTexture(GL11.GL_TEXTURE_2D, textures[tileLoadCounter + 3]);
        // Nearest filtering keeps the single-pixel skid marks that slideDraw writes into this
        // texture sharp.
        gl.glTexParameterf(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_NEAREST);
        GLUtils.texImage2D(GL11.GL_TEXTURE_2D, 0, mBitmapTile, 0);

        tileLoadCounter++;
        xTile++;

        // Wrapping to the next row when the column reaches wSteps keeps xTile and yTile in step
        // with tileLoadCounter, which tileDraw relies on when it assigns slots row by row.
        if (xTile == wSteps) {
            xTile = 0;
            yTile++;
        }

        // Runs once, on the call that uploads the last tile (the 40th for this grid); onDrawFrame
        // stops calling decodeTile after that.
        if (tileLoadCounter == (wSteps * hSteps)) {
            z.handleUIRequest("", 1);
            if (mFulltrackDecoder) {
                decoder.recycle();
            }
        }

    }

    /**
     * Drops references to bitmaps, buffers and timers. GL textures and the executor are left as
     * they are.
     */
    public void close() {

        mBitmapCar = null;
        mBitmapGhost = null;
        mBitmapTile = null;
        mBitmapCollisions = null;
        PixelBuffer2 = null;

        highscorebuffer = null;
        racepositionbuffer = null;
        mTextureBuffer = null;
        indexBuffer = null;
        pixels = null;
        zTimer = null;
        ghostTimer = null;

    }

    @Override
    public void onSurfaceCreated(final GL10 gl, EGLConfig config) {

        // Raises the priority of the GL render thread, which is the thread this callback runs on.
        Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
        gl.glDisable(GL11.GL_DITHER);
        gl.glHint(GL11.GL_PERSPECTIVE_CORRECTION_HINT, GL11.GL_FASTEST);
        gl.glClearColor(0, 0, 0, 1);
        gl.glShadeModel(GL10.GL_SMOOTH);
        gl.glDisable(GL11.GL_DEPTH_TEST);
        gl.glEnable(GL11.GL_TEXTURE_2D);

        // The font printer is created here, so every HUD method that prints text depends on this
        // callback having run first.
        zFontPrinter = new ZBFFPrinter(z, gl);

        try {
            zFontPrinter.LoadFont("ArialBig.bff", gl);
        } catch (IOException e1) {
            e1.printStackTrace();
        }

        gl.glDisable(GL11.GL_DITHER);
        gl.glDisable(GL11.GL_LIGHTING);
        gl.glDisable(GL11.GL_DEPTH_TEST);
        gl.glDisable(GL11.GL_ALPHA_TEST);
        gl.glDisable(GL11.GL_BLEND);
        gl.glDisable(GL11.GL_STENCIL_TEST);
        gl.glDisable(GL11.GL_FOG);
        gl.glTexEnvx(GL11.GL_TEXTURE_ENV, GL11.GL_TEXTURE_ENV_MODE,
                GL11.GL_MODULATE);
        gl.glClear(GL11.GL_COLOR_BUFFER_BIT | GL11.GL_DEPTH_BUFFER_BIT);
        gl.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
        gl.glClearColor(0, 0, 0, 0);
        gl.glClearDepthf(1.0f);
        gl.glEnableClientState(GL11.GL_VERTEX_ARRAY);
        gl.glEnable(GL11.GL_TEXTURE_2D);

        // Called for its effect on the timer; the returned value is discarded.
        zTimer.GetETime();

        // Byte alignment lets GL read the 1x1 and 2x2 RGBA skid-mark uploads as tightly packed
        // rows.
        gl.glPixelStorei(GL11.GL_UNPACK_ALIGNMENT, 1);
        gl.glPixelStorei(GL11.GL_PACK_ALIGNMENT, 1);

        // One opaque black RGBA pixel, used for skid marks. A recreated surface fills them again
        // from the start.
        PixelBuffer.clear();
        PixelBuffer2.clear();
        PixelBuffer.put((byte) 0);
        PixelBuffer.put((byte) 0);
        PixelBuffer.put((byte) 0);
        PixelBuffer.put((byte) 255);

        // Four opaque black pixels fill all 16 bytes of PixelBuffer2 as one 2x2 block.
        for (int a = 0; a < 4; a++) {
            PixelBuffer2.put((byte) 0);
            PixelBuffer2.put((byte) 0);
            PixelBuffer2.put((byte) 0);
            PixelBuffer2.put((byte) 255);
        }


        // setTrack runs as a later event on the GL thread instead of inside this callback. The
        // status becomes 5 in that same event, so the splash loop in onDrawFrame can start only
        // after the tile grid is known.
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                z.glSurfaceView.queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        z.status = 5;
                        setTrack(z.track, gl);
                    }
                });
            }
        });
    }

    /**
     * The delay is in milliseconds and is reduced by etime each frame. Because mPrintDelay is a
     * long, each subtraction of 16.66 truncates, so the text takes 17 ms per frame off the delay:
     * drawText(2000, ...) stays up for 118 frames.
     */
    public void drawText(long delay, String message) {
        mPrintText = message;
        mPrintTextOn = true;
        mPrintDelay = delay;
    }

    /**
     * Dispatches on z.status. 5 is the loading splash, 1 the countdown, 3 and 4 the idle views,
     * which return early; anything else falls through to the race drawing at the end.
     */
    @Override
    public void onDrawFrame(GL10 gl) {

        gl.glColor4f(1.0f, 1.0f, 1.0f, 1f);

        if (z.status == 5) {
            //splash loop

            gl.glLoadIdentity();
            z.mZoom = z.mZoomIdle;

            // tilesizex stays 0 until the queued setTrack has run, so no tile is decoded before
            // the grid exists.
            if (tilesizex > 0) {
                // One tile per frame keeps each frame short; the 40-tile grid takes 40 splash
                // frames.
                if (tileLoadCounter < (wSteps * hSteps)) {
                    decodeTile(gl, z.track);
                    gl.glTranslatef(0, 0, z.mZoom);
                    tileDrawSplash(gl);

                }
            }

            gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
            gl.glEnable(GL10.GL_BLEND);

            DrawInfoBoardIdle(gl);
            raceinfoDrawIdle(gl);

            return;
        }


        etime = zTimer.GetETime();

        // A frame longer than 200 ms, after a pause for example, is treated as a normal 16.66 ms
        // frame.
        if (etime > 200) { // empty the deltatime if halted
            etime = sixtyfps;
        }

        // Physics runs two sub-steps per frame, each of etime / physupdate; at 16.66 ms and 1800
        // that is about 0.00926 per step.
        z.zVehiclePhysics.Update(etime / physupdate);
        z.zVehiclePhysics.zeroVectorarrayIterator();
        z.zVehiclePhysics.Update(etime / physupdate);
        z.zVehiclePhysics.zeroVectorarrayIterator();


        // The camera moves in by 15 per frame until the zoom reaches -150. From -2560 that takes
        // 161 frames, then the next frame starts the race, restores physupdate and resets the lap
        // timer.
        if (z.status == 1) { //precountdown

            if (z.mZoom < -150) {
                z.mZoom += 15.0f;
                z.racercar.throttle = 0;

                if (Z.worker != null) {
                    Z.worker.startEngineSound();
                }
            } else {
                z.racercar.throttle = 1;
                z.racercar.tiresqueal = 1;
                physupdate = physupdateStart;
                z.status = 2;
                zTimer.Reset();
            }
        }

        // Game over zooms out by 30 per frame toward mZoomIdle, holds the car still and returns
        // before the race drawing.
        if (z.status == 3) {
            //game ended
            if (z.mZoom > z.mZoomIdle) {
                z.mZoom -= 30;
            }

            z.racercar.tiresqueal = 0;
            z.racercar.throttle = 0;
            z.racercar.ongrass = 0;
            z.zVehiclePhysics.ResetForces();
            idleDraw(gl);

            raceinfoDrawIdle(gl);
            return;

        }

        if (z.status == 4) {
            //freelook camera
            z.racercar.throttle = 0;
            z.racercar.ongrass = 0;
            z.zVehiclePhysics.ResetForces();

            if (z.mZoom > z.mZoomIdle) {
                z.mZoom -= 30;
            }
            idleDraw(gl);
            raceinfoDrawIdle(gl);
            return;
        }

        // main game loop
        mainGameLoop();

        gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
        gl.glEnable(GL10.GL_BLEND);


        // Skid marks are written into the tile textures before the tiles are drawn, so they show
        // up in this frame.
        slideDraw(gl);

        gl.glLoadIdentity();
        gl.glPushMatrix();

        // Translating by the negative of the car's pixel position keeps the car centred on screen.
        gl.glTranslatef(-z.zVehiclePhysics.m_position.X * physmultip, -z.zVehiclePhysics.m_position.Y * physmultip, z.mZoom);

        z.racercar.x_loc = z.zVehiclePhysics.m_position.X * physmultip;
        z.racercar.y_loc = z.zVehiclePhysics.m_position.Y * physmultip;
        z.racercar.angle = z.zVehiclePhysics.m_angle;

        tileDraw(gl);
        DrawInfoBoard(gl);
        raceinfoDraw(gl);

        // The ghost is hidden during the countdown.
        if (z.ghostOn && z.status != 1) {
            z.racercar2.draw(gl, textures[textureghost]);
        }

        z.racercar.draw(gl, textures[texturecar]);

    }

    /**
     * Camera position comes from glposX and glposY on z instead of the car. mainGameLoop still
     * runs, so a stored lap keeps replaying in this view.
     */
    private void idleDraw(GL10 gl) {
        gl.glLoadIdentity();
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glEnable(GL10.GL_TEXTURE_2D);

        gl.glTranslatef(z.glposX, z.glposY, z.mZoom);

        tileDraw(gl);

        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
        gl.glEnable(GL10.GL_BLEND);

        DrawInfoBoardIdle(gl);

        mainGameLoop();

        // ghost car replay after a completed race, or the opponent in multiplayer
        if ((z.ghostOn && ghostSize > 0 && wHalfTrack > 0) || multiPlay) {
            z.racercar2.drawIdle(gl, textures[textureghost]);
            slideDrawIdle(gl);
            if (multiPlay) {
                chatDraw(gl);
            }
        }

        z.racercar.x_loc = z.zVehiclePhysics.m_position.X * physmultip;
        z.racercar.y_loc = z.zVehiclePhysics.m_position.Y * physmultip;
        z.racercar.angle = z.zVehiclePhysics.m_angle;
        z.racercar.drawIdle(gl, textures[texturecar]);

    }

    /**
     * Lays the tiles out row by row, to match decodeTile's load order. The first move puts the
     * start half a tile left of the right edge and half a tile above the top. Each row then steps
     * back by wTrack and down one tile, and each column steps right one tile. For 4096 by 2560,
     * tile 0 is centred at (-1792, 1024).
     */
    private void tileDraw(GL10 gl) {
        gl.glTranslatef(wTrack / 2 - tilesizex / 2, hTrack / 2 + tilesizey / 2, 0);

        // n starts at 3 because slots 0 to 2 hold the fixed textures, so n - 3 is the row-major
        // tile index.
        for (int i = 0, n = 3; i < hSteps; i++) {
            gl.glTranslatef(-wTrack, -tilesizey, 0);
            for (int j = 0; j < wSteps; j++, n++) {
                gl.glTranslatef(tilesizex, 0, 0);
                gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[n]);
                gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);  //clamp to avoid gl bleed
                gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
                z.racertrack.draw(gl);
            }
        }

    }

    /**
     * Same layout as tileDraw, but any slot not yet loaded shows the logo. With tileLoadCounter 5,
     * slots 3 to 7 show tiles and slot 8 onward shows the logo.
     */
    private void tileDrawSplash(GL10 gl) {
        gl.glTranslatef(wTrack / 2 - tilesizex / 2, hTrack / 2 + tilesizey / 2, 0);

        for (int i = 0, n = 3; i < hSteps; i++) {
            gl.glTranslatef(-wTrack, -tilesizey, 0);
            for (int j = 0; j < wSteps; j++, n++) {
                gl.glTranslatef(tilesizex, 0, 0);
                if (n > tileLoadCounter + 2) {
                    //show logo texture
                    gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[texturelogo]);
                } else  //load normal tile
                    gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[n]);

                gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
                gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
                z.racertrack.draw(gl);
            }
        }
    }

    /**
     * Sets racercar2's slide flag from bit 2 of its mState. It then advances ghost playback, and
     * during a race (status 2) it feeds inputs to physics, sets the zoom and checks collisions.
     */
    private void mainGameLoop() {
        if ((z.racercar2.mState & 2) != 0)
            z.racercar2.slide = 1;
        else
            z.racercar2.slide = 0;

        //replay
        if (ghostSize > 0 && ghost == 1 && !multiPlay) {
            // frameCount is the index of the next 20-byte record; at 0 the replay clock restarts
            // with the lap.
            if (frameCount == 0) {
                ghostTimer.ResetLaptime();
            }

            // Once every stored record has been used, the else branch rewinds to the first record,
            // so the replay loops.
            if (frameCount * 20 < ghostSize) {
                float replayCurrentTime = ghostTimer.GetLaptime();

                // Positioning by record index lets the loop read the records in order, picking up
                // where the previous frame stopped.
                highscorebuffer.position(frameCount * 20);
                // Applies every record whose time has passed, so a slow frame catches up over
                // several records and a fast one may apply none.
                while (z.ghostOn && frameCount * 20 < ghostSize && replayCurrentTime >= replaycurrentmillis) {
                    if (replaycurrentmillis < 0) {
                        z.racercar2.slide = 1;
                        replaycurrentmillis = Math.abs(replaycurrentmillis);
                    } else {
                        z.racercar2.slide = 0;
                    }

                    frameCount += 1;

                    // The time is stored as its absolute value, so a record saved negative
                    // (sliding) still orders correctly against the replay clock.
                    replaycurrentmillis = Math.abs(highscorebuffer.getLong());
                    z.racercar2.angle = highscorebuffer.getFloat();
                    z.racercar2.x_loc = highscorebuffer.getFloat();
                    z.racercar2.y_loc = highscorebuffer.getFloat();
                }
            } else {
                frameCount = 0;
                replaycurrentmillis = 0;
            }
        }

        if (z.status == 2) {
            updateGhost();
            z.zVehiclePhysics.SetThrottle(z.racercar.throttle, false);
            z.zVehiclePhysics.SetBrakes(z.racercar.brake);
            z.zVehiclePhysics.SetSteering(z.racercar.Suunta);
            z.zVehiclePhysics.Handbrake(z.zVehiclePhysics.m_handbrake);

            // The camera pulls back as speed rises. With wTrack 4096 the base is -(4096 / 20) =
            // -204, and a velocity length of 5 with physmultip 20 gives -304.
            z.mZoom = -(wTrack / 20) - z.zVehiclePhysics.m_velocity.Length() * physmultip;
            // Wheels 0 and 1 are converted to track pixels, with y subtracted because track rows
            // grow downward. The collision colour under each wheel goes to checkCollision with
            // opposite-signed factors.
            z.racercar.checkCollision(getCollisionPixel(getXontrack() + (int) (z.zVehiclePhysics.GetWheelPosition(0).X * carmultip),
                    getYontrack() - (int) (z.zVehiclePhysics.GetWheelPosition(0).Y * carmultip)), 0.4f);
            z.racercar.checkCollision(getCollisionPixel(getXontrack() + (int) (z.zVehiclePhysics.GetWheelPosition(1).X * carmultip),
                    getYontrack() - (int) (z.zVehiclePhysics.GetWheelPosition(1).Y * carmultip)), -0.4f);

            if (z.racercar.brake > 0 && z.racercar.ongrass == 0) {
                z.racercar.tiresqueal = 1;
            }
        }
    }

    /**
     * Places the ghost physics body at racercar2's pose, so slideDraw can work out the ghost's
     * wheel positions. Then, once the first checkpoint is passed, it appends one record per call
     * while more than 20 bytes remain.
     */
    private void updateGhost() {

        z.zVehiclePhysicsGhost.SetLocation(z.racercar2.x_loc, z.racercar2.y_loc, z.racercar2.angle);

        //record replay
        if (racepositionbuffer.remaining() > 20 && z.racercar.mCheckPoint > 0) {
            if (z.zVehiclePhysics.m_position.X != z.racercar.x_loc && z.zVehiclePhysics.m_position.Y != z.racercar.y_loc) {
                // The sign of the stored time carries the slide state; mainGameLoop takes the
                // absolute value when replaying.
                if (z.racercar.slide == 0)
                    racepositionbuffer.putLong(z.racercar.getOngoingLapTimeMs());
                else
                    racepositionbuffer.putLong(-z.racercar.getOngoingLapTimeMs());

                racepositionbuffer.putFloat(z.zVehiclePhysics.m_angle);
                // Positions are saved in track pixels, the same units as racercar2.x_loc, so
                // replay can assign them without scaling.
                racepositionbuffer.putFloat(z.zVehiclePhysics.m_position.X * physmultip);
                racepositionbuffer.putFloat(z.zVehiclePhysics.m_position.Y * physmultip);
            }
        }
    }


    @Override
    public void onSurfaceChanged(GL10 gl, int w, int h) {
        gl.glViewport(0, 0, w, h);
        this.w = w;
        this.h = h;

        fontscalex = 0.00078125f * w;
        fontscaley = 0.0013297872f * h;
        z.racercar.SetViewPort(w, h);

        Log.i(TAG, "width=" + w + " Height:" + h);
        Log.i(TAG, "fontscalex=" + fontscalex + " fontscaley:" + fontscaley);

        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glLoadIdentity();
        // A far plane of 9000 keeps the deepest zoom used here, -2990, well inside the view
        // volume.
        GLU.gluPerspective(gl, 45.0f, (float) w / (float) h, 0.1f, 9000.0f);

        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glLoadIdentity();
    }

    public void infoText() {
        int x = w / 4;
    }


    /**
     * Lays out HUD rows from the top: the first baseline is 30 * infoscaley below the top edge and
     * each following row is 21 * infoscaley lower.
     */
    public void DrawInfoBoard(GL10 gl) {
        //=======INFOBOARD============================================================
        int separatorw = 17;
        int x = w / 4 + separatorw;

        float infoscalex = fontscalex * 1.2f;
        float infoscaley = fontscaley * 1.2f;

        int infoys = (int) (h - (infoscaley * 30f));// start y value
        int infody = (int) (infoscaley * 21f); //delta y
        int infoxvalues = (int) (infoscalex * 150f);
        int infoxtext = (int) (infoscalex * 15f);

        // Lap data is shown only after the first checkpoint. Before that, the countdown shows the
        // mode name and any other status shows "GO!".
        if (z.racercar.mCheckPoint > 0) {

            long millis;
            if (z.gamemode == 1) { // freeride
                // Converts milliseconds to m:ss:mmm. For example, 83456 ms gives second 83, minute
                // 1, and the string "1:23:456". The minute count wraps after an hour because
                // seconds are taken modulo 3600.
                millis = System.currentTimeMillis() - z.racercar.StartTime;
                long second = (millis / 1000) % 3600;
                long minute = (second / 60) % 60;
                laptime = String.format(Locale.ROOT, "%1d:%02d:%03d", minute, second % 60, millis % 1000);
            } else {
                // Outside freeride the clock runs from mStartTotalTime instead of StartTime.
                millis = System.currentTimeMillis() - z.racercar.mStartTotalTime;
                long second = (millis / 1000) % 3600;
                long minute = (second / 60) % 60;
                laptime = String.format(Locale.ROOT, "%1d:%02d:%03d", minute, second % 60, millis % 1000);
            }

            zFontPrinter.SetScale(infoscalex, infoscaley);
            zFontPrinter.SetPolyColor(1.0f, 1.0f, 0.0f);
            zFontPrinter.PrintAt(gl, infoLap, infoxtext, infoys);
            zFontPrinter.PrintAt(gl, laptime, infoxvalues, infoys);

            zFontPrinter.SetPolyColor(0.0f, 1.0f, 0.0f);
            zFontPrinter.PrintAt(gl, infoBest, infoxtext, infoys - infody);
            zFontPrinter.PrintAt(gl, z.racercar.getCurrentBestLapTimeString(), infoxvalues, infoys - infody);

            zFontPrinter.SetPolyColor(0.0f, 1.0f, 1.0f);
            zFontPrinter.PrintAt(gl, infoGhost, infoxtext, infoys - (infody * 2));
            zFontPrinter.PrintAt(gl, z.racercar.getGhostTime(), infoxvalues, infoys - (infody * 2));

            zFontPrinter.SetPolyColor(0.0f, 1.0f, 1.0f);
            zFontPrinter.PrintAt(gl, infoCheck, infoxtext, infoys - (infody * 3));
            zFontPrinter.PrintAt(gl, z.racercar.getCheckpointTime(), infoxvalues, infoys - (infody * 3));

            //draw speed, fps
            zFontPrinter.SetPolyColor(1.0f, 0.0f, 0.0f);
            // Speed and the lap count are printed at twice the HUD scale, three quarter-widths
            // across the screen.
            zFontPrinter.SetScale(infoscalex * 2, infoscaley * 2);
            zFontPrinter.PrintAt(gl, infoSpd + z.racercar.mSpeed, x * 3, infoys - infody);
            if (debug_fps) {
                // At 16.66 ms per frame this shows 60.
                zFontPrinter.PrintAt(gl, infoFps + Math.round(1000f / etime), x * 3, infoys - (infody * 5));
            } else
                zFontPrinter.PrintAt(gl, infoLapcount + z.racercar.mLaps, x * 3, infoys - (infody * 3));


            // Restores the base scale, since the HUD methods share one printer and the next one
            // sets only the scale it needs.
            zFontPrinter.SetScale(infoscalex, infoscaley);//reset

        } else if (z.status == 1) {
            //yellow lights before lap

            zFontPrinter.SetPolyColor(1.0f, 0.0f, 0.0f);
            zFontPrinter.SetScale(infoscalex * 1.5f, infoscaley * 1.5f);

            if (z.gamemode == 1) { // freeride
                zFontPrinter.PrintAt(gl, infoFreeride, (int) (infoscalex * 30), infoys - (infody * 3));
            }

            if (z.gamemode == 2) { // endurance
                zFontPrinter.PrintAt(gl, infoEndurance, (int) (infoscalex * 30), infoys - (infody * 3));
            }

            if (z.gamemode == 0) { // survival
                zFontPrinter.PrintAt(gl, infoSurvival, (int) (infoscalex * 30), infoys - (infody * 3));
            }
            if (z.gamemode == 3) { // one on one
                zFontPrinter.PrintAt(gl, infoOneonone, (int) (infoscalex * 30), infoys - (infody * 3));
            }

            zFontPrinter.SetScale(infoscalex, infoscaley);

        } else {
            //green lights when lap begins
            zFontPrinter.SetPolyColor(0.0f, 1.0f, 0.0f);
            zFontPrinter.SetScale(infoscalex * 1.5f, infoscaley * 1.5f);
            zFontPrinter.PrintAt(gl, "GO!", (int) (infoscalex * 30), infoys - (infody * 3));
            zFontPrinter.SetScale(infoscalex, infoscaley);

        }


        gl.glColor4f(1.0f, 1.0f, 1.0f, 1f);

    }


    /**
     * Ghost offset from the player car in track pixels: the ghost's stored pixel x minus the
     * player's physics x times physmultip.
     */
    private int getXontrackGhostOngoing() {
        return (int) (z.racercar2.x_loc - (z.zVehiclePhysics.m_position.X * physmultip));
    }

    private int getYontrackGhostOngoing() {
        return (int) (z.racercar2.y_loc - (z.zVehiclePhysics.m_position.Y * physmultip));
    }


    /**
     * Draws the two board backgrounds, the mode name, the replay clock, best and ghost times,
     * racercar2's nickname and position, and "Loading" while the status is 5.
     */
    public void DrawInfoBoardIdle(GL10 gl) {

        float infoscalex = fontscalex * 1.2f;
        float infoscaley = fontscaley * 1.2f;

        // Uses the same m:ss:mmm breakdown as DrawInfoBoard, taken from the time of the next
        // replay record.
        long millis = replaycurrentmillis;
        long second = (millis / 1000) % 3600;
        long minute = (second / 60) % 60;

        //=======INFOBOARD============================================================
        //draw grid

        mInfoboard.draw(gl, textures[textureinfo], 0, h - 120 * infoscaley, w / 4, h / 5);
        // The right-hand board starts 267 * infoscalex from the right edge.
        mInfoboardSpd.draw(gl, textures[textureinfo], w - 267 * infoscalex, h - 120 * infoscaley, w / 4, h / 5);

        replaytime = String.format(Locale.ROOT, "%1d:%02d:%03d", minute, (second % 60), (millis % 1000));

        int separatorw = 15;

        int x = (w / 4) + separatorw;
        int infoys = (int) (h - (infoscaley * 30f));// start y value
        int modeys = (int) (h - (infoscaley * 50f)); // game mode y value
        int infody = (int) (infoscaley * 21f); //delta y
        int infoxvalues = (int) (infoscalex * 150f);
        int infoxtext = (int) (infoscalex * 15f);

        zFontPrinter.SetPolyColor(1.0f, 0.0f, 0.0f);
        zFontPrinter.SetScale(infoscalex * 1.5f, fontscaley * 1.5f);
        if (z.gamemode == 1) { // freeride
            zFontPrinter.PrintAt(gl, infoFreeride, x * 3, modeys - infody);
        }

        if (z.gamemode == 2) { // endurance
            zFontPrinter.PrintAt(gl, infoEndurance, x * 3, modeys - infody);
        }

        if (z.gamemode == 0) { // survival
            zFontPrinter.PrintAt(gl, infoSurvival, x * 3, modeys - infody);
        }
        if (z.gamemode == 3) { // one on one
            zFontPrinter.PrintAt(gl, infoOneonone, x * 3, modeys - infody);
        }


        zFontPrinter.SetScale(infoscalex, infoscaley);

        zFontPrinter.SetPolyColor(1.0f, 1.0f, 0.0f);
        zFontPrinter.PrintAt(gl, infoReplay, infoxtext, infoys);
        zFontPrinter.PrintAt(gl, replaytime, infoxvalues, infoys);

        zFontPrinter.SetPolyColor(0.0f, 1.0f, 0.0f);
        zFontPrinter.PrintAt(gl, infoBest, infoxtext, infoys - infody);
        zFontPrinter.PrintAt(gl, z.racercar.getCurrentBestLapTimeString(), infoxvalues, infoys - infody);

        zFontPrinter.SetPolyColor(0.0f, 1.0f, 1.0f);
        zFontPrinter.PrintAt(gl, infoGhost, infoxtext, infoys - (infody * 2));
        zFontPrinter.PrintAt(gl, z.racercar.getGhostTime(), infoxvalues, infoys - (infody * 2));

        zFontPrinter.SetPolyColor(0.8f, 0.8f, 0.8f);
        zFontPrinter.PrintAt(gl, infoNickname, infoxtext, infoys - (infody * 3));
        zFontPrinter.PrintAt(gl, z.racercar2.nickname, infoxvalues, infoys - (infody * 3));

        zFontPrinter.SetPolyColor(1.0f, 0.0f, 0.0f);
        zFontPrinter.PrintAt(gl, infoPosition, infoxtext, infoys - (infody * 4));
        zFontPrinter.PrintAt(gl, z.racercar2.position, infoxvalues, infoys - (infody * 4));

        if (z.status == 5) {
            zFontPrinter.SetPolyColor(1.0f, 1.0f, 1.0f);
            zFontPrinter.SetScale(infoscalex * 1.8f, fontscaley * 1.8f);
            zFontPrinter.PrintAt(gl, infoLoading, w / 2 - infoxvalues, h / 2);
        }

        gl.glColor4f(1.0f, 1.0f, 1.0f, 1f);

    }

    /**
     * Prints the five entries z.getFifo returns for indexes 0 to 4, top to bottom, 21 * fontscaley
     * apart, over a half-width board.
     */
    public void chatDraw(GL10 gl) {

        float infoscalex = fontscalex * 1.0f;
        float infoscaley = fontscaley * 1.0f;
        int infoxtext = (int) (infoscalex * 40f); //40

        zFontPrinter.SetScale(infoscalex, infoscaley);

        int infody = (int) (infoscaley * 21f);
        mInfoboardChat.draw(gl, textures[textureinfo], 0, h - 400 * infoscaley, w / 2, h / 5);
        int yname = (int) (h - (infoscaley * 295f));
        zFontPrinter.SetPolyColor(1.0f, 1.0f, 1.0f);

        zFontPrinter.PrintAt(gl, z.getFifo(0), infoxtext, yname);
        zFontPrinter.PrintAt(gl, z.getFifo(1), infoxtext, yname - infody);
        zFontPrinter.PrintAt(gl, z.getFifo(2), infoxtext, yname - (infody * 2));
        zFontPrinter.PrintAt(gl, z.getFifo(3), infoxtext, yname - (infody * 3));
        zFontPrinter.PrintAt(gl, z.getFifo(4), infoxtext, yname - (infody * 4));

    }

    /////////////////////////////////////////////////////////////////////////////
    //marquee messaging
    private String mPrintText = null;
    private boolean mPrintTextOn = false;
    private long mPrintDelay = 0;

    /**
     * Draws the marquee centred on its measured length, then counts the delay down by this frame's
     * etime.
     */
    public void raceinfoDraw(GL10 gl) {

        if (mPrintTextOn) {
            mPrintDelay -= etime;

            float infoscalex = fontscalex * 1.1f;
            float infoscaley = fontscaley * 1.1f;

            int x = (w / 2) - (zFontPrinter.GetTextLength(mPrintText) / 2);
            int width = zFontPrinter.GetTextLength(mPrintText);

            zFontPrinter.SetScale(infoscalex, infoscaley);
            // Baseline 660 * fontscaley below the top; with h = 752 and fontscaley 1.0 that is y =
            // 92.
            int y = (int) (h - (infoscaley * 600f));
            zFontPrinter.SetPolyColor(0.8f, 0.8f, 0.0f);
            zFontPrinter.PrintAt(gl, mPrintText, x + (width / 20), y);

            if (mPrintDelay <= 0) {
                mPrintTextOn = false;
                mPrintDelay = 0;
            }

        }

    }

    /**
     * Same countdown as raceinfoDraw, but it draws a board behind the text and puts the baseline
     * 350 * infoscaley below the top.
     */
    public void raceinfoDrawIdle(GL10 gl) {

        if (mPrintTextOn) {
            mPrintDelay -= etime;
            float infoscalex = fontscalex * 1.1f;
            float infoscaley = fontscaley * 1.1f;

            int x = (w / 2) - (zFontPrinter.GetTextLength(mPrintText) / 2);
            int width = zFontPrinter.GetTextLength(mPrintText);

            zFontPrinter.SetScale(infoscalex, infoscaley);

            mInfoboardRace.draw(gl, textures[textureinfo], x, h - 400 * infoscaley, width, h / 5);

            int y = (int) (h - (infoscaley * 350f));
            zFontPrinter.SetPolyColor(0.8f, 0.8f, 0.0f);
            zFontPrinter.PrintAt(gl, mPrintText, x + (width / 20), y);

            if (mPrintDelay <= 0) {
                mPrintTextOn = false;
                mPrintDelay = 0;
            }

        }

    }


    /**
     * Paints skid marks by overwriting pixels in the tile texture under each of the four wheels,
     * first for the ghost and then for the player car. When both slide modes are 0 it only clears
     * tire squeal.
     */
    public void slideDraw(GL10 gl) {

        if (Z.slideModeGhost != 0 || Z.slideMode != 0) {

            int tileColumn;
            // ghost car tracks
            if (Z.slideModeGhost > 0) {

                int texmod;
                // Example: ghost at track pixel (1300, 700) gives column 2 and row 1, tile index 1
                // * 8 + 2 = 10, slot 13, and in-tile position (276, 188).
                tileColumn = (int) Math.floor(getXontrackGhost() / ((double) tilesizex));
                int tileRow = (int) Math.floor(getYontrackGhost() / ((double) tilesizey));
                // For the ghost, the index is clamped to the last loaded tile, so a position past
                // the loaded tiles draws into the last loaded slot.
                texmod = Math.abs((tileRow * wTrack / tilesizex) + tileColumn);

                if (texmod >= tileLoadCounter) {
                    texmod = tileLoadCounter - 1;
                }
                gl.glBindTexture(GL11.GL_TEXTURE_2D, textures[texmod + 3]);

                // position inside the tile
                int tilex = (int) (tilesizex * (getXontrackGhost() / (double) tilesizex - tileColumn));
                int tiley = (int) (tilesizey * (getYontrackGhost() / (double) tilesizey - tileRow));

                //for 4 wheels
                int trackx0 = tilex + (int) (z.zVehiclePhysicsGhost.GetWheelPosition(0).X * carmultip);
                int tracky0 = tiley - (int) (z.zVehiclePhysicsGhost.GetWheelPosition(0).Y * carmultip);

                int trackx1 = tilex + (int) (z.zVehiclePhysicsGhost.GetWheelPosition(1).X * carmultip);
                int tracky1 = tiley - (int) (z.zVehiclePhysicsGhost.GetWheelPosition(1).Y * carmultip);

                int trackx2 = tilex + (int) (z.zVehiclePhysicsGhost.GetWheelPosition(2).X * carmultip);
                int tracky2 = tiley - (int) (z.zVehiclePhysicsGhost.GetWheelPosition(2).Y * carmultip);

                int trackx3 = tilex + (int) (z.zVehiclePhysicsGhost.GetWheelPosition(3).X * carmultip);
                int tracky3 = tiley - (int) (z.zVehiclePhysicsGhost.GetWheelPosition(3).Y * carmultip);

                // The ghost leaves marks only while racercar2's slide flag is set; mode 1 writes
                // 1x1 pixels and mode 2 writes 2x2 blocks.
                if (z.racercar2.slide == 1)
                    switch (Z.slideModeGhost) {

                        case 1:
                            PixelBuffer.flip();
                            gl.glTexSubImage2D(GL10.GL_TEXTURE_2D, 0, trackx0, tracky0, 1, 1, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, PixelBuffer);
                            gl.glTexSubImage2D(GL10.GL_TEXTURE_2D, 0, trackx1, tracky1, 1, 1, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, PixelBuffer);
                            gl.glTexSubImage2D(GL10.GL_TEXTURE_2D, 0, trackx2, tracky2, 1, 1, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, PixelBuffer);
                            gl.glTexSubImage2D(GL10.GL_TEXTURE_2D, 0, trackx3, tracky3, 1, 1, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, PixelBuffer);
                            break;
                        case 2:

                            PixelBuffer2.flip();
                            gl.glTexSubImage2D(GL10.GL_TEXTURE_2D, 0, trackx0, tracky0, 2, 2, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, PixelBuffer2);
                            gl.glTexSubImage2D(GL10.GL_TEXTURE_2D, 0, trackx1, tracky1, 2, 2, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, PixelBuffer2);
                            gl.glTexSubImage2D(GL10.GL_TEXTURE_2D, 0, trackx2, tracky2, 2, 2, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, PixelBuffer2);
                            gl.glTexSubImage2D(GL10.GL_TEXTURE_2D, 0, trackx3, tracky3, 2, 2, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, PixelBuffer2);

                            break;

                    }
            }

            // The car counts as not sliding only when all five conditions hold. It then clears bit
            // 2 of mState, the same bit mainGameLoop reads on racercar2.
            if (Math.abs(z.zVehiclePhysics.slide) < 8.0f && z.racercar.Suunta == 0.0f && z.racercar.ongrass == 0 && z.racercar.tiresqueal == 0 && z.racercar.brake == 0.0f) {
                z.racercar.slide = 0;
                z.racercar.mState &= ~2;

            } else {
                tileColumn = (int) Math.floor(getXontrack() / ((double) tilesizex));
                int tileRow = (int) Math.floor(getYontrack() / ((double) tilesizey));
                z.racercar.slide = 1;
                z.racercar.mState |= 2;

                // This index is not clamped, so the player car must be inside the track area for
                // it to stay between 0 and wSteps * hSteps - 1.
                int texmod = (tileRow * wTrack / tilesizex) + tileColumn;

                gl.glBindTexture(GL11.GL_TEXTURE_2D, textures[texmod + 3]);

                // position inside the tile
                int tilex = (int) (tilesizex * (getXontrack() / (double) tilesizex - tileColumn));
                int tiley = (int) (tilesizey * (getYontrack() / (double) tilesizey - tileRow));

                //for 4 wheels
                int trackx0 = tilex + (int) (z.zVehiclePhysics.GetWheelPosition(0).X * carmultip);
                int tracky0 = tiley - (int) (z.zVehiclePhysics.GetWheelPosition(0).Y * carmultip);

                int trackx1 = tilex + (int) (z.zVehiclePhysics.GetWheelPosition(1).X * carmultip);
                int tracky1 = tiley - (int) (z.zVehiclePhysics.GetWheelPosition(1).Y * carmultip);

                int trackx2 = tilex + (int) (z.zVehiclePhysics.GetWheelPosition(2).X * carmultip);
                int tracky2 = tiley - (int) (z.zVehiclePhysics.GetWheelPosition(2).Y * carmultip);

                int trackx3 = tilex + (int) (z.zVehiclePhysics.GetWheelPosition(3).X * carmultip);
                int tracky3 = tiley - (int) (z.zVehiclePhysics.GetWheelPosition(3).Y * carmultip);

                switch (Z.slideMode) {

                    case 0:

                        z.racercar.tiresqueal = 0;
                        break;
                    case 1:
                        PixelBuffer.flip();
                        gl.glTexSubImage2D(GL10.GL_TEXTURE_2D, 0, trackx0, tracky0, 1, 1, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, PixelBuffer);
                        gl.glTexSubImage2D(GL10.GL_TEXTURE_2D, 0, trackx1, tracky1, 1, 1, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, PixelBuffer);
                        gl.glTexSubImage2D(GL10.GL_TEXTURE_2D, 0, trackx2, tracky2, 1, 1, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, PixelBuffer);
                        gl.glTexSubImage2D(GL10.GL_TEXTURE_2D, 0, trackx3, tracky3, 1, 1, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, PixelBuffer);
                        break;
                    case 2:
                        PixelBuffer2.flip();
                        gl.glTexSubImage2D(GL10.GL_TEXTURE_2D, 0, trackx0, tracky0, 2, 2, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, PixelBuffer2);
                        gl.glTexSubImage2D(GL10.GL_TEXTURE_2D, 0, trackx1, tracky1, 2, 2, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, PixelBuffer2);
                        gl.glTexSubImage2D(GL10.GL_TEXTURE_2D, 0, trackx2, tracky2, 2, 2, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, PixelBuffer2);
                        gl.glTexSubImage2D(GL10.GL_TEXTURE_2D, 0, trackx3, tracky3, 2, 2, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, PixelBuffer2);
                        break;

                }
            }


            // Tire squeal is cleared above a velocity length of 9 or while on grass, whatever the
            // slide state.
            if (z.zVehiclePhysics.m_velocity.Length() > 9.0f || z.racercar.ongrass == 1) {
                z.racercar.tiresqueal = 0;
            }

        } else {
            z.racercar.tiresqueal = 0;
        }

    }

    /**
     * Ghost-only version of the skid marks for the idle view, with the same tile lookup and clamp
     * as in slideDraw.
     */
    public void slideDrawIdle(GL10 gl) {

        int texmod;
        int tileColumn = (int) Math.floor(getXontrackGhost() / ((double) tilesizex));
        int tileRow = (int) Math.floor(getYontrackGhost() / ((double) tilesizey));
        texmod = Math.abs((tileRow * wTrack / tilesizex) + tileColumn);

        if (texmod >= tileLoadCounter) {
            texmod = tileLoadCounter - 1;
        }

        gl.glBindTexture(GL11.GL_TEXTURE_2D, textures[texmod + 3]);

        // position inside the tile
        int tilex = (int) (tilesizex * (getXontrackGhost() / (double) tilesizex - tileColumn));
        int tiley = (int) (tilesizey * (getYontrackGhost() / (double) tilesizey - tileRow));

        //for 4 wheels
        int trackx0 = tilex + (int) (z.zVehiclePhysicsGhost.GetWheelPosition(0).X * carmultip);
        int tracky0 = tiley - (int) (z.zVehiclePhysicsGhost.GetWheelPosition(0).Y * carmultip);

        int trackx1 = tilex + (int) (z.zVehiclePhysicsGhost.GetWheelPosition(1).X * carmultip);
        int tracky1 = tiley - (int) (z.zVehiclePhysicsGhost.GetWheelPosition(1).Y * carmultip);

        int trackx2 = tilex + (int) (z.zVehiclePhysicsGhost.GetWheelPosition(2).X * carmultip);
        int tracky2 = tiley - (int) (z.zVehiclePhysicsGhost.GetWheelPosition(2).Y * carmultip);

        int trackx3 = tilex + (int) (z.zVehiclePhysicsGhost.GetWheelPosition(3).X * carmultip);
        int tracky3 = tiley - (int) (z.zVehiclePhysicsGhost.GetWheelPosition(3).Y * carmultip);

        if (z.racercar2.slide == 1)
            switch (Z.slideModeGhost) {

                case 1:
                    PixelBuffer.flip();
                    gl.glTexSubImage2D(GL10.GL_TEXTURE_2D, 0, trackx0, tracky0, 1, 1, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, PixelBuffer);
                    gl.glTexSubImage2D(GL10.GL_TEXTURE_2D, 0, trackx1, tracky1, 1, 1, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, PixelBuffer);
                    gl.glTexSubImage2D(GL10.GL_TEXTURE_2D, 0, trackx2, tracky2, 1, 1, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, PixelBuffer);
                    gl.glTexSubImage2D(GL10.GL_TEXTURE_2D, 0, trackx3, tracky3, 1, 1, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, PixelBuffer);
                    break;
                case 2:
                    PixelBuffer2.flip();
                    gl.glTexSubImage2D(GL10.GL_TEXTURE_2D, 0, trackx0, tracky0, 2, 2, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, PixelBuffer2);
                    gl.glTexSubImage2D(GL10.GL_TEXTURE_2D, 0, trackx1, tracky1, 2, 2, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, PixelBuffer2);
                    gl.glTexSubImage2D(GL10.GL_TEXTURE_2D, 0, trackx2, tracky2, 2, 2, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, PixelBuffer2);
                    gl.glTexSubImage2D(GL10.GL_TEXTURE_2D, 0, trackx3, tracky3, 2, 2, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, PixelBuffer2);

                    break;

            }
    }

    /**
     * Example: physics x 10 with physmultip 20 on a 4096-wide track gives 2048 + 200 = 2248.
     */
    public int getXontrack() {
        return (wHalfTrack + (int) (z.zVehiclePhysics.m_position.X * physmultip));
    }

    /**
     * Y is flipped because physics y grows upward while track rows grow downward: physics y 5 with
     * physmultip 20 gives 1280 - 100 = 1180.
     */
    public int getYontrack() {
        return (hHalfTrack - (int) (z.zVehiclePhysics.m_position.Y * physmultip));
    }

    /**
     * racercar2's position is already in track pixels, so only the half-size offset is added here.
     */
    public int getXontrackGhost() {
        return (wHalfTrack + (int) (z.racercar2.x_loc));
    }

    public int getYontrackGhost() {
        return (hHalfTrack - (int) (z.racercar2.y_loc));
    }


    /**
     * Scales track pixels down to collision-map pixels and reads the map row-major. With a divider
     * of 4, (2248, 1180) becomes (562, 295). Math.abs folds a negative coordinate back to its
     * positive mirror.
     */
    public int getCollisionPixel(int x, int y) {
        x = Math.abs(x / collisionDividerx);
        y = Math.abs(y / collisionDividery);
        return pixels[x + (y * wCollisions)];
    }

    public void SetHalfTrackSize(int x, int y) {
        wHalfTrack = (x / 2);
        hHalfTrack = (y / 2);
    }

    /**
     * Static, so every renderer instance shares one playback position; initGhost and the end of a
     * replay reset it to 0.
     */
    static int frameCount = 0;

    ////////////////////////////////////

    public void storeBuffer() {
        ghostSize = racepositionbuffer.position();
        racepositionbuffer.rewind();
        highscorebuffer.rewind();
        highscorebuffer.put(racepositionbuffer);
        racepositionbuffer.rewind();
    }

    /**
     * Places the ghost at the last stored record, skipping its time. ghostSize must be at least
     * 20, or the position would be negative.
     */
    public void initGhost() {
        highscorebuffer.position(ghostSize - 20);
        highscorebuffer.getLong();

        float angle = highscorebuffer.getFloat();// angle

        // Example: stored angle 600 against a current ghost angle of 50 differs by 550 in
        // magnitude, which is over 500, so 600 becomes -400.
        if (Math.abs(angle) - Math.abs(z.zVehiclePhysicsGhost.m_angle) > 500) {
            angle -= 1000.0f;
        }

        z.zVehiclePhysicsGhost.m_angle = angle;

        z.zVehiclePhysicsGhost.m_position.X = highscorebuffer.getFloat();// x_loc
        z.zVehiclePhysicsGhost.m_position.Y = highscorebuffer.getFloat();// y_loc
        z.zVehiclePhysicsGhost.SetThrottle(0.5f, false);
        frameCount = 0;
        Log.d("Z", "z.racercar2.x_loc:" + z.zVehiclePhysicsGhost.m_position.X);
        Log.d("Z", "z.racercar2.y_loc:" + z.zVehiclePhysicsGhost.m_position.Y);
    }
}
