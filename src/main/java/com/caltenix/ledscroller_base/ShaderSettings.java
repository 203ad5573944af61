/*
 * Holds shader and texture resource ids with -1 meaning unset; validIds is true only when all
 * three are set.
 */
package com.caltenix.ledscroller_base;

public class ShaderSettings {
    public int vertexProgramResId = -1;
    public int fragmentResId = -1;
    public int texResId = -1;

    public boolean validIds() {
        return (vertexProgramResId != -1 && fragmentResId != -1 && texResId != -1);
    }
}
