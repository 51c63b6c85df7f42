/*
 * Stand-in for the Cocos2d-x engine's GL view, which can't be had here: a plain GLSurfaceView with no
 * renderer, since the engine and its renderer are not rebuilt.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;

public class Cocos2dxGLSurfaceView extends GLSurfaceView {
    public Cocos2dxGLSurfaceView(Context context) {
        super(context);
    }
}
