/*
 * Connects a GLSurfaceView's GL-thread callbacks to native rendering code. When the surface is
 * created, a native framebuffer is built from the view's size. A size change resizes it and posts
 * a safe-insets update to the main activity on the UI thread. Each frame is drawn natively, and
 * the first frame after the activity reports that its native app is initialized triggers
 * onLoadingCompleted once.
 */
package com.bravador.dinhunter;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.Log;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class DinHunterRenderer implements GLSurfaceView.Renderer {

    private static final String TAG = DinHunterRenderer.class.getSimpleName();

    private final DinHunterApplication dinHunterApplication;
    private DinHunterAndroid dinHunterAndroid;

    /**
     * Becomes true when loading completion is reported and never resets, so onLoadingCompleted
     * fires at most once per renderer.
     */
    private boolean bGameLoaded;

    private static final String LIFE_CYCLE_STAGE_RENDERER_ON_SURFACE_CREATED = "Renderer.onSurfaceCreated";
    private static final String LIFE_CYCLE_STAGE_RENDERER_ON_SURFACE_CREATED_DONE = LIFE_CYCLE_STAGE_RENDERER_ON_SURFACE_CREATED + " (Done)";

    DinHunterRenderer(Context context) {
        dinHunterApplication = (DinHunterApplication) context.getApplicationContext();
        dinHunterAndroid = dinHunterApplication.getMainActivity();
        bGameLoaded = false;
    }

    /**
     * After this call, onDrawFrame returns without drawing and onSurfaceCreated skips creating the
     * framebuffer.
     */
    void clearInstances() {
        dinHunterAndroid = null;
    }

    private native void nativeDrawFrame();

    public native void nativeOnTouchesBegan();

    public native void nativeOnTouchesEnd();

    public native void nativeOnTouchesMoved();

    public native void nativeOnTouchesCancel();

    private native void nativeResize(int w, int h);

    private native void nativeCreateFramebuffer(int w, int h);

    public native void nativePushTouchEvent(float x, float y);

    public native void nativeSurfaceDestroyed();

    @Override
    public void onDrawFrame(GL10 gl) {
        if (dinHunterAndroid == null)
            return;

        nativeDrawFrame();

        // The check runs after nativeDrawFrame, so completion is reported on the GL thread only
        // once a frame has been drawn.
        if (dinHunterAndroid != null && !bGameLoaded && dinHunterAndroid.isNativeAppInitialized()) {
            bGameLoaded = true;
            dinHunterAndroid.onLoadingCompleted();
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        Log.d(TAG, String.format("onSurfaceChanged: width: %d, height: %d", width, height));
        nativeResize(width, height);
        // The update is posted to the UI thread through the application rather than run here on
        // the GL thread, and is skipped once clearInstances has run.
        dinHunterApplication.runOnUiThread(() -> {
            if (dinHunterAndroid != null)
                dinHunterAndroid.UpdateSafeInsets();
        });
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // The stage is recorded before the null check, so a skipped creation leaves the stage
        // without its "(Done)" suffix.
        dinHunterApplication.setLifeCycleStage(LIFE_CYCLE_STAGE_RENDERER_ON_SURFACE_CREATED);
        if (dinHunterAndroid == null || dinHunterAndroid.mGLView == null)
            return;

        int width  =  dinHunterAndroid.mGLView.getWidth();
        int height =  dinHunterAndroid.mGLView.getHeight();
        Log.d(TAG, String.format("onSurfaceCreated: width: %d, height: %d", width, height));
        // The framebuffer is always created with the longer side as width
        if (width < height) {
            nativeCreateFramebuffer(height, width);
        } else {
            nativeCreateFramebuffer(width, height);
        }
        dinHunterApplication.setLifeCycleStage(LIFE_CYCLE_STAGE_RENDERER_ON_SURFACE_CREATED_DONE);
    }
}
