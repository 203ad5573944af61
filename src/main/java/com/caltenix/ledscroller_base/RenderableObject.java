/*
 * Abstract base for GL-drawn objects, holding a loading flag, a user id and its own
 * ShaderSettings. The flag starts true, invalidate sets it again and only resetNeedsLoading clears
 * it; subclasses supply loading, drawing, matrices and release.
 */
package com.caltenix.ledscroller_base;

import android.opengl.GLSurfaceView;

// base object for renderables so we can load/render/destroy them in any order
public abstract class RenderableObject {
    protected boolean mNeedsLoading = true;
    /**
     * Stays -1 until setUserId is called.
     */
    protected int mUserId = -1;
    /**
     * Each object owns separate settings, and all of their ids start at -1.
     */
    private ShaderSettings mShaderSettings = new ShaderSettings();

    public boolean needsLoading() {
        return mNeedsLoading;
    }

    public void resetNeedsLoading() {
        mNeedsLoading = false;
    }

    public int getUserId() {
        return mUserId;
    }

    public void setUserId(int uId) {
        mUserId = uId;
    }

    public ShaderSettings getShaderSettings() {
        return mShaderSettings;
    }

    public void invalidate() {
        mNeedsLoading = true;
    }

    //
    // Abstract Methods
    //

    public abstract boolean valid();
    public abstract boolean prepare();
    public abstract void render();
    public abstract void setProjectionMatrix(float[] matrix);
    public abstract void setViewMatrix(float[] matrix);
    public abstract boolean load(GLSurfaceView surface);
    public abstract void release();
}
