/*
 * Draws an mTileX by mTileY grid of flat quads, two triangles each, from three GPU vertex buffers
 * (positions, colors, texture coordinates) with one shader program and one texture. load() runs on
 * the GL thread: it releases old objects, builds the program and texture from getShaderSettings,
 * then build() fills the vertex arrays and setup() uploads them. In each frame prepare() must come
 * before render(): it re-uploads the colors if they were marked dirty and binds the program,
 * matrices and texture, and render() then draws. Tile colors can change from other threads through
 * the synchronized setters or the begin/end pair, which share the client color buffer with that
 * upload.
 */
package com.caltenix.ledscroller_base;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.util.Log;

import com.badlogic.gdx.backends.android.AndroidGL20;
import com.caltenix.ledscroller.utils.RawResourceReader;
import com.caltenix.ledscroller.utils.ShaderHelper;
import com.caltenix.ledscroller.utils.ShapeBuilder;
import com.caltenix.ledscroller.utils.TextureHelper;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class TileArrayRenderObject extends RenderableObject
{
    /**
     * Size of a Java float in bytes; every glBufferData size is a buffer's float capacity times
     * this, e.g. 96 color floats become 384 bytes.
     */
    static final int BYTES_PER_FLOAT = 4;

    public static final String POSITION_ATTRIBUTE = "a_Position";
    public static final String COLOR_ATTRIBUTE = "a_Color";
    public static final String TEXCOORD_ATTRIBUTE = "a_TexCoordinate";

    /**
     * Floats per vertex for each attribute; they set both the glVertexAttribPointer sizes and the
     * per-tile strides of the arrays, so a tile of 6 vertices holds 12 position, 24 color and 12
     * texture floats.
     */
    private static final int POSITION_DATA_SIZE_IN_ELEMENTS = 2;
    private static final int COLOR_DATA_SIZE_IN_ELEMENTS = 4;
    private static final int TEXTURE_COORDINATE_DATA_SIZE_IN_ELEMENTS = 2;

    private static final String MVP_MATRIX_UNIFORM = "u_MVPMatrix";
    private static final String MV_MATRIX_UNIFORM = "u_MVMatrix";

    /**
     * Direct client-side copies of the vertex data; only the color one is rewritten and
     * re-uploaded later, and release() cuts all three to limit 0 and drops them.
     */
    private FloatBuffer cubePositionsBuffer;
    private FloatBuffer cubeColorsBuffer;
    private FloatBuffer cubeTextureCoordinatesBuffer;

    /**
     * GL buffer names from setup(); -1 means none, and valid() needs all three above zero.
     */
    int mCubePositionsBufferIdx = -1;
    int mCubeColorsBufferIdx = -1;
    int mCubeTexCoordsBufferIdx = -1;

    /**
     * Shader locations, looked up again in every prepare() and used by the render() that follows
     * it.
     */
    private int positionAttribute;
    private int colorAttribute;
    private int texCoordAttribute;

    private int mvpMatrixUniform;
    private int mvMatrixUniform;
    private int mTextureUniform;

    private int mProgramHandle = -1;
    private int mTexHandle = -1;

    /**
     * Private copies of the caller's matrices; mTempMat is scratch space for the values sent as
     * uniforms.
     */
    private float[] mViewMat = new float[16];
    private float[] mProjectionMat = new float[16];
    private float[] mTempMat = new float[16];

    // NOTE: These factors apply to the *target*, eg. the tile the
    // thing is being displayed on, rather than the image being displayed
    // itself. Number of tiles = mTileX * mTileY.
    private int mTileX = 0;
    private int mTileY = 0;

    /**
     * Tile-count offsets subtracted from the grid's starting position in build(); like the range,
     * a change takes effect only on the next load().
     */
    private int mTileOffsetX = 0;
    private int mTileOffsetY = 0;

    /**
     * Set when the client color buffer changes and cleared by internalPrepare() when it uploads;
     * the synchronized methods guard it with this object's lock.
     */
    private boolean mDirty = false;

    /**
     * libGDX wrapper, used here only for the glVertexAttribPointer form that takes a byte offset
     * into the bound buffer.
     */
    private AndroidGL20 mGlEs20 = new AndroidGL20();

    TileArrayRenderObject()
    {

    }

    /**
     * Only records the grid size and flags a reload; no GL work happens here, so the buffers keep
     * their old size until load() runs on the GL thread.
     */
    public void setTileRange(int rx, int ry)
    {
        mTileX = rx;
        mTileY = ry;

        mNeedsLoading = true;
    }

    public void setTileOffset(int ox, int oy)
    {
        mTileOffsetX = ox;
        mTileOffsetY = oy;

        mNeedsLoading = true;
    }

    /**
     * Starts with release() so a reload never keeps handles from the previous one. It returns
     * false without building anything when the shader settings ids are not valid or either shader
     * source cannot be read. Otherwise it compiles, links, loads the texture and builds the
     * geometry; success needs both shader handles and every handle checked by valid() to be
     * positive. Only then is the reload flag cleared, while any failure releases everything again
     * so valid() stays false.
     */
    @Override
    public boolean load(GLSurfaceView glSurf)
    {
        release();
        boolean ret = true;
        Context ctx = glSurf.getContext();
        int vertProgramResId;
        int fragProgramResId;
        int texResId;
        ShaderSettings ssettings = getShaderSettings();
        if (!ssettings.validIds())
        {
            ret = false;
        }
        else
        {
            vertProgramResId = ssettings.vertexProgramResId;
            fragProgramResId = ssettings.fragmentResId;
            texResId = ssettings.texResId;
            String vertexShader = RawResourceReader.readTextFileFromRawResource(ctx, vertProgramResId);
            String fragmentShader = RawResourceReader.readTextFileFromRawResource(ctx, fragProgramResId);
            if (vertexShader == null || fragmentShader == null)
            {
                ret = false;
            }
            else
            {
                final int vertexShaderHandle = ShaderHelper.compileShader(GLES20.GL_VERTEX_SHADER, vertexShader);
                final int fragmentShaderHandle = ShaderHelper.compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentShader);
                mProgramHandle = ShaderHelper.createAndLinkProgram(vertexShaderHandle, fragmentShaderHandle,
                        new String[]
                                {POSITION_ATTRIBUTE, COLOR_ATTRIBUTE, TEXCOORD_ATTRIBUTE});
                mTexHandle = TextureHelper.loadTexture(ctx, texResId);
                // Linear filtering for both magnification and minification means the texture needs
                // no mipmaps to be complete.
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTexHandle);
                GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
                GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
                // If build() runs out of memory it releases everything itself, so valid() below is
                // false and this call returns false.
                generateCubes(mTileX, mTileY, glSurf.getWidth(), glSurf.getHeight());

                if (vertexShaderHandle > 0 && fragmentShaderHandle > 0 && valid())
                {
                    // The shaders can be deleted once linked: GL only flags a shader that is
                    // attached to a program and frees it when it is detached or the program is
                    // deleted.
                    GLES20.glDeleteShader(vertexShaderHandle);
                    GLES20.glDeleteShader(fragmentShaderHandle);
                    resetNeedsLoading();
                }
                else
                {
                    // Unload any potentially loaded stuff.
                    GLES20.glDeleteShader(vertexShaderHandle);
                    GLES20.glDeleteShader(fragmentShaderHandle);
                    release();
                    ret = false;
                }
            }
        }
        return ret;
    }

    /**
     * Geometry comes from the current mTileX, mTileY and offset fields together with the view
     * size; must run on the GL thread, since setup() creates buffers.
     */
    public void generateCubes(int cubeFactorX, int cubeFactorY, int vwidth, int vheight)
    {
        build(vwidth, vheight);
    }

    /**
     * Takes the three finished arrays, keeps direct copies and uploads each into its own new
     * buffer object. GL_DYNAMIC_DRAW suits the color buffer, which internalPrepare() replaces
     * whenever a tile color changes.
     */
    private void setup(float[] cubePositions, float[] cubeColors, float[] cubeTextureCoordinates)
    {
        // Initialize the buffers.
        cubePositionsBuffer = allocateBuffer(cubePositions);
        cubeColorsBuffer = allocateBuffer(cubeColors);
        cubeTextureCoordinatesBuffer = allocateBuffer(cubeTextureCoordinates);

        int buffers[] = new int[3];
        GLES20.glGenBuffers(3, buffers, 0);

        // Create VBO LUT
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, buffers[0]);
        GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, cubePositionsBuffer.capacity() * BYTES_PER_FLOAT,
                cubePositionsBuffer, GLES20.GL_DYNAMIC_DRAW);

        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, buffers[1]);
        GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, cubeColorsBuffer.capacity() * BYTES_PER_FLOAT,
                cubeColorsBuffer, GLES20.GL_DYNAMIC_DRAW);

        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, buffers[2]);
        GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, cubeTextureCoordinatesBuffer.capacity() * BYTES_PER_FLOAT,
                cubeTextureCoordinatesBuffer, GLES20.GL_DYNAMIC_DRAW);

        // Unbinding leaves no array buffer bound for later client-side attribute calls; the names
        // are stored only after all three uploads.
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);

        mCubePositionsBufferIdx = buffers[0];
        mCubeColorsBufferIdx = buffers[1];
        mCubeTexCoordsBufferIdx = buffers[2];
    }

    @Override
    public void setViewMatrix(float[] m)
    {
        // Copies exactly 16 floats, so the caller may reuse its array; a shorter array throws
        // ArrayIndexOutOfBoundsException.
        System.arraycopy(m, 0, mViewMat, 0, 16);
    }

    @Override
    public void setProjectionMatrix(float[] m)
    {
        System.arraycopy(m, 0, mProjectionMat, 0, 16);
    }


    @Override
    public boolean valid()
    {
        // GL never hands out 0 as a buffer, texture or program name and unset handles hold -1, so
        // requiring each to be above zero means load() fully succeeded and release() has not run
        // since.
        return (mProgramHandle > 0
                && mTexHandle > 0
                && mCubePositionsBufferIdx > 0
                && mCubeColorsBufferIdx > 0
                && mCubeTexCoordsBufferIdx > 0);
    }

    private synchronized void internalPrepare()
    {
        // Re-upload the whole color buffer when it has changed.
        if (mDirty)
        {
            // Synchronized like the color setters, so none writes during the upload. The flag is
            // cleared before it, and a color written through beginColorBuffer meanwhile sets it
            // again and is sent on the next prepare.
            mDirty = false;
            // The whole buffer goes up, not only the changed tiles: a 32 by 8 grid has 256 tiles
            // of 24 floats, 6144 floats or 24576 bytes per upload.
            GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, mCubeColorsBufferIdx);
            GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, cubeColorsBuffer.capacity() * BYTES_PER_FLOAT,
                    cubeColorsBuffer, GLES20.GL_DYNAMIC_DRAW);
            GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
        }
    }

    /**
     * Must precede render() in each frame while the GL context is current; returns false and
     * touches nothing when valid() fails.
     */
    @Override
    public boolean prepare()
    {
        boolean ret = false;
        if (valid())
        {
            // Runs before glUseProgram because the upload needs only the buffer binding, not the
            // program.
            internalPrepare();
            // Tell OpenGL to use this program when rendering.
            GLES20.glUseProgram(mProgramHandle);

            // Set program handles for cube drawing.
            mvpMatrixUniform = GLES20.glGetUniformLocation(mProgramHandle, MVP_MATRIX_UNIFORM);
            mvMatrixUniform = GLES20.glGetUniformLocation(mProgramHandle, MV_MATRIX_UNIFORM);
            mTextureUniform = GLES20.glGetUniformLocation(mProgramHandle, "u_Texture");

            positionAttribute = GLES20.glGetAttribLocation(mProgramHandle, POSITION_ATTRIBUTE);
            colorAttribute = GLES20.glGetAttribLocation(mProgramHandle, COLOR_ATTRIBUTE);
            texCoordAttribute = GLES20.glGetAttribLocation(mProgramHandle, TEXCOORD_ATTRIBUTE);

            // u_MVMatrix receives the view matrix alone; there is no separate model matrix.
            Matrix.setIdentityM(mTempMat, 0);
            System.arraycopy(mViewMat, 0, mTempMat, 0, 16);
            GLES20.glUniformMatrix4fv(mvMatrixUniform, 1, false, mTempMat, 0);

            // multiplyMM stores projection times view, the order that applies the view first to a
            // column-vector position.
            Matrix.multiplyMM(mTempMat, 0, mProjectionMat, 0, mViewMat, 0);
            GLES20.glUniformMatrix4fv(mvpMatrixUniform, 1, false, mTempMat, 0);

            // Set the active texture unit to texture unit 0.
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            // Bind the texture to this unit.
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTexHandle);
            // Tell the texture uniform sampler to use this texture in the shader by binding to texture unit 0.
            GLES20.glUniform1i(mTextureUniform, 0);

            ret = true;
        }
        return ret;
    }

    /**
     * Draws with the state prepare() left. Each attribute is pointed at its buffer only when that
     * name is still a live buffer object, with stride 0 and offset 0 because each buffer holds
     * tightly packed floats of one kind.
     */
    @Override
    public void render()
    {
        if (valid())
        {
            // Pass in the position information
            if (GLES20.glIsBuffer(mCubePositionsBufferIdx))
            {
                GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, mCubePositionsBufferIdx);
                GLES20.glEnableVertexAttribArray(positionAttribute);
                mGlEs20.glVertexAttribPointer(positionAttribute, POSITION_DATA_SIZE_IN_ELEMENTS, GLES20.GL_FLOAT, false,
                        0, 0);
            }

            // Pass in the color information
            if (GLES20.glIsBuffer(mCubeColorsBufferIdx))
            {
                GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, mCubeColorsBufferIdx);
                GLES20.glEnableVertexAttribArray(colorAttribute);
                mGlEs20.glVertexAttribPointer(colorAttribute, COLOR_DATA_SIZE_IN_ELEMENTS, GLES20.GL_FLOAT, false,
                        0, 0);
            }

            // Pass in the texture coordinate information
            if (GLES20.glIsBuffer(mCubeTexCoordsBufferIdx))
            {
                GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, mCubeTexCoordsBufferIdx);
                GLES20.glEnableVertexAttribArray(texCoordAttribute);
                mGlEs20.glVertexAttribPointer(texCoordAttribute, TEXTURE_COORDINATE_DATA_SIZE_IN_ELEMENTS, GLES20.GL_FLOAT, false,
                        0, 0);
            }

            // Each attribute pointer keeps the buffer it was set with, so unbinding here does not
            // change what the draw reads.
            GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);

            // Two triangles (6 vertices) per tile.
            GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, mTileX * mTileY * 6);

            // Disabling the arrays afterwards keeps them from applying to anything drawn later
            // with another program.
            GLES20.glDisableVertexAttribArray(positionAttribute);
            GLES20.glDisableVertexAttribArray(colorAttribute);
            GLES20.glDisableVertexAttribArray(texCoordAttribute);

            // glGetError returns one pending error, which may come from any GL call since it was
            // last read, not only from this draw.
            int err = GLES20.glGetError();
            if (err != GLES20.GL_NO_ERROR)
            {
                Log.e("Generic", "GL Error: " + err);
            }
        }
    }

    /**
     * Called at the start of load(), on its failure, and after an out-of-memory error in build();
     * afterwards valid() is false because the buffer names are -1.
     */
    @Override
    public void release()
    {
        // Clean up some GL buffers
        int[] buffersToDelete = new int[]{
                mCubePositionsBufferIdx,
                mCubeColorsBufferIdx,
                mCubeTexCoordsBufferIdx};
        GLES20.glDeleteBuffers(buffersToDelete.length, buffersToDelete, 0);

        mCubePositionsBufferIdx = -1;
        mCubeColorsBufferIdx = -1;
        mCubeTexCoordsBufferIdx = -1;

        // Clean up the program
        if (GLES20.glIsProgram(mProgramHandle))
        {
            GLES20.glDeleteProgram(mProgramHandle);
            mProgramHandle = -1;
        }

        // Clean up the texture.
        if (GLES20.glIsTexture(mTexHandle))
        {
            int[] textureHandle = new int[]{mTexHandle};
            GLES20.glDeleteTextures(1, textureHandle, 0);
            mTexHandle = -1;
        }

        // Setting the limit to 0 before dropping the field makes any absolute put through a
        // reference kept from beginColorBuffer throw IndexOutOfBoundsException instead of writing
        // where no upload will read.
        if (cubeColorsBuffer != null)
        {
            ((Buffer) cubeColorsBuffer).limit(0);
            cubeColorsBuffer = null;
        }

        if (cubePositionsBuffer != null)
        {
            ((Buffer) cubePositionsBuffer).limit(0);
            cubePositionsBuffer = null;
        }
        if (cubeTextureCoordinatesBuffer != null)
        {
            ((Buffer) cubeTextureCoordinatesBuffer).limit(0);
            cubeTextureCoordinatesBuffer = null;
        }
    }

    FloatBuffer allocateBuffer(float[] bufferItems)
    {
        // A direct buffer in native byte order lets GL read the floats straight from memory;
        // rewinding to position 0 after the put makes glBufferData start at the first float.
        FloatBuffer itemsFloatBuffer = ByteBuffer.allocateDirect(bufferItems.length * BYTES_PER_FLOAT)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        ((Buffer) itemsFloatBuffer.put(bufferItems)).position(0);
        return itemsFloatBuffer;
    }



    // Special stuff for this object.
    public int getTileX()
    {
        return mTileX;
    }

    public int getTileY()
    {
        return mTileY;
    }

    // Begin, then end color updating.
    public FloatBuffer beginColorBuffer()
    {
        // Hands out the same buffer internalPrepare() uploads, with tile (x, y) starting at float
        // 24 * (y * getTileX() + x); null before load() or after release(). Writes through it are
        // sent only after endColorBuffer() sets the dirty flag.
        return cubeColorsBuffer;
    }

    public void endColorBuffer()
    {
        // Sets the flag without taking the lock; the next prepare() then uploads the whole color
        // buffer.
        mDirty = true;
    }

    /**
     * Writes one RGBA value to all 6 vertices of tile (px, py). The tile starts at float 24 * (py
     * * mTileX + px), matching the row order in which build() lays out positions: with mTileX 10,
     * tile (3, 2) starts at 24 * 23 = 552. Indices are not range-checked, so a tile outside the
     * buffer makes the absolute put throw IndexOutOfBoundsException; without a buffer nothing
     * happens.
     */
    public synchronized void setTileColor(int px, int py, float r, float g, float b, float a)
    {
        if (cubeColorsBuffer != null)
        {
            final int datasize = COLOR_DATA_SIZE_IN_ELEMENTS * 6;

            int tx = px * datasize;
            int ty = py * datasize;

            int tstride = mTileX;

            for (int i = 0; i < 6; ++i)
            {
                int offset = tx + ty * tstride;

                offset += i * COLOR_DATA_SIZE_IN_ELEMENTS;

                cubeColorsBuffer.put(offset, r);
                cubeColorsBuffer.put(offset + 1, g);
                cubeColorsBuffer.put(offset + 2, b);
                cubeColorsBuffer.put(offset + 3, a);

            }

            mDirty = true;
        }
    }

    /**
     * Resets every vertex to white with alpha 0, the same start values build() writes; the
     * x-then-y loop order does not matter since every tile gets identical values, and 36 / 6 is
     * the 6 vertices of a tile.
     */
    public synchronized void clearColor()
    {
        if (cubeColorsBuffer != null)
        {
            int cubeColorDataOffset = 0;

            for (int x = 0; x < mTileX; ++x)
            {
                for (int y = 0; y < mTileY; ++y)
                {
                    // Generate base color LUT
                    for (int i = 0; i < 36 / 6; i++)
                    {
                        int offset = i * COLOR_DATA_SIZE_IN_ELEMENTS;
                        cubeColorsBuffer.put(cubeColorDataOffset + offset, 1.0f);
                        cubeColorsBuffer.put(cubeColorDataOffset + offset + 1, 1.0f);
                        cubeColorsBuffer.put(cubeColorDataOffset + offset + 2, 1.0f);
                        cubeColorsBuffer.put(cubeColorDataOffset + offset + 3, 0.0f);
                    }

                    cubeColorDataOffset += (COLOR_DATA_SIZE_IN_ELEMENTS * 6);
                }
            }

            mDirty = true;
        }
    }

    /**
     * Fills the position, texture and color arrays and hands them to setup(). Tiles are laid out
     * in rows, y outer and x inner, and each quad is 2 triangles of 6 vertices.
     */
    private synchronized void build(int vwidth, int vheight)
    {
        try
        {
            // Each tile takes 6 vertices of 2 floats each.
            float[] cubePositionData = new float[mTileX * 12 * mTileY];

            int cubePositionDataOffset = 0;

            // The range is split into 2 * mTileX - 1 equal steps and tile x spans steps x to x +
            // 1, so neighbouring tiles touch. With mTileX 4, vwidth 100 and no offset: min 2, max
            // 192, range 190, 7 steps of about 27.14, so tile 0 spans 2 to 29.14 and tile 3 ends
            // at about 110.57.
            int segmentsX = mTileX + (mTileX - 1);
            int segmentsY = mTileY + (mTileY - 1);

            // mTileX / 2 is integer division done before conversion to float: 5 tiles give 2, not
            // 2.5.
            float minPositionX = (mTileX / 2) - mTileOffsetX;
            float maxPositionX = (vwidth - mTileX) * 2;
            float minPositionY = (mTileY / 2) - mTileOffsetY;
            float maxPositionY = (vheight - mTileY) * 2;

            float positionRangeX = maxPositionX - minPositionX;
            float positionRangeY = maxPositionY - minPositionY;

            for (int y = 0; y < mTileY; ++y)
            {
                for (int x = 0; x < mTileX; x++)
                {
                    // Corners of this tile's quad.
                    float x1 = minPositionX + ((positionRangeX / segmentsX) * (x * 1.0f));
                    float x2 = minPositionX + ((positionRangeX / segmentsX) * (x * 1.0f + 1.0f));
                    float y1 = minPositionY + ((positionRangeY / segmentsY) * (y * 1.0f));
                    float y2 = minPositionY + ((positionRangeY / segmentsY) * (y * 1.0f + 1.0f));



                    // p1 and p2 share the larger y, p3 and p4 the smaller. The offset below
                    // advances by however many floats generateQuadData returns, while the array
                    // was sized for 12 per tile.
                    float[] p1p = new float[2];
                    p1p[0] = x1;
                    p1p[1] = y2;

                    float[] p2p = new float[2];
                    p2p[0] = x2;
                    p2p[1] = y2;

                    float[] p3p = new float[2];
                    p3p[0] = x1;
                    p3p[1] = y1;

                    float[] p4p = new float[2];
                    p4p[0] = x2;
                    p4p[1] = y1;

                    float[] thisCubePositionData = ShapeBuilder.generateQuadData(p1p, p2p, p3p, p4p, p1p.length);
                    System.arraycopy(thisCubePositionData, 0, cubePositionData, cubePositionDataOffset, thisCubePositionData.length);
                    cubePositionDataOffset += thisCubePositionData.length;

                }
            }

            // Every tile maps the whole texture with identical coordinates, so the x-outer order
            // here still lines up with the row-order positions.
            float[] cubeTextureCoordinateData = new float[mTileX * 12 * mTileY];

            int cubeTexDataOffset = 0;
            for (int x = 0; x < mTileX; ++x)
            {
                for (int y = 0; y < mTileY; ++y)
                {
                    float[] thisCubeTexData = new float[]
                            {
                                    // Front face
                                    0.0f, 1.0f,
                                    0.0f, 0.0f,
                                    1.0f, 1.0f,

                                    0.0f, 0.0f,
                                    1.0f, 0.0f,
                                    1.0f, 1.0f

                            };
                    System.arraycopy(thisCubeTexData, 0, cubeTextureCoordinateData, cubeTexDataOffset, thisCubeTexData.length);
                    cubeTexDataOffset += thisCubeTexData.length;
                }
            }
            // 24 floats per tile: 6 vertices of RGBA, all starting white with alpha 0.
            float[] cubeColorData = new float[mTileX * 24 * mTileY];

            int cubeColorDataOffset = 0;
            for (int x = 0; x < mTileX; ++x)
            {
                for (int y = 0; y < mTileY; ++y)
                {
                    // Generate base color LUT
                    float[] thisCubeColorData = new float[24];
                    for (int i = 0; i < 6; i++)
                    {
                        thisCubeColorData[i * 4] = 1.0f;
                        thisCubeColorData[i * 4 + 1] = 1.0f;
                        thisCubeColorData[i * 4 + 2] = 1.0f;
                        thisCubeColorData[i * 4 + 3] = 0.0f;
                    }

                    System.arraycopy(thisCubeColorData, 0, cubeColorData, cubeColorDataOffset, thisCubeColorData.length);
                    cubeColorDataOffset += thisCubeColorData.length;
                }
            }

            // Asks for a collection before setup() allocates three direct buffers the same size as
            // these arrays.
            System.gc();
            setup(cubePositionData, cubeColorData, cubeTextureCoordinateData);
        }
        catch (OutOfMemoryError e)
        {
            // In case this was the culprit...
            release();
            // Garbage collect
            System.gc();
            // After release() the buffer names are -1, so the calling load() sees valid() false
            // and returns false; the message is reported through ErrorHandler.
            ErrorHandler.getInstance().handleError(ErrorHandler.ErrorType.BUFFER_CREATION_ERROR, "Out of memory; Dalvik takes a while to clean up the memory. Please try again.");
        }
    }
}
