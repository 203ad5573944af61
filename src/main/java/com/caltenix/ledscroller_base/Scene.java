/*
 * Keeps a public list of RenderableObjects and forwards release or invalidate to each one.
 */
package com.caltenix.ledscroller_base;

import java.util.ArrayList;

public class Scene {
    public ArrayList<RenderableObject> mObjects = new ArrayList<RenderableObject>();

    public void release() {
        // call release on every object in mObjects array
        for(int i = 0; i < mObjects.size(); i++) {
            RenderableObject ro = mObjects.get(i);
            ro.release();
        }
        mObjects.clear();

        // After release the scene holds a fresh empty list, so it can be filled again.
        mObjects = new ArrayList<RenderableObject>();
    }

    public void invalidate() {
        // call invalidate on every object in mObjects array
        for(int i = 0; i < mObjects.size(); i++) {
            RenderableObject ro = mObjects.get(i);
            // Objects stay in the list and are only marked for reloading.
            ro.invalidate();
        }
    }
}
