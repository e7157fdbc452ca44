/*
 * The game's GL view: it renders through its DinHunterRenderer and hands each touch to the
 * renderer's touch natives on the render thread, every pointer first, then the action. The engine
 * hears that the surface is gone on the render thread, before GLSurfaceView lets its GL context go.
 */
package com.bravador.dinhunter;

import android.opengl.GLSurfaceView;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

public class DinHunterGLSurfaceView extends GLSurfaceView {

    private final DinHunterRenderer renderer;

    public DinHunterGLSurfaceView(DinHunterAndroid activity) {
        super(activity);
        renderer = new DinHunterRenderer(activity);
        setRenderer(renderer);
    }

    public DinHunterRenderer getRenderer() {
        return renderer;
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        queueEvent(renderer::nativeSurfaceDestroyed);
        super.surfaceDestroyed(holder);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final int action = event.getActionMasked();
        final float[] points = new float[event.getPointerCount() * 2];
        for (int i = 0; i < event.getPointerCount(); i++) {
            points[i * 2] = event.getX(i);
            points[i * 2 + 1] = event.getY(i);
        }
        queueEvent(() -> {
            for (int i = 0; i < points.length; i += 2) {
                renderer.nativePushTouchEvent(points[i], points[i + 1]);
            }
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_POINTER_DOWN:
                    renderer.nativeOnTouchesBegan();
                    break;
                case MotionEvent.ACTION_MOVE:
                    renderer.nativeOnTouchesMoved();
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_POINTER_UP:
                    renderer.nativeOnTouchesEnd();
                    break;
                case MotionEvent.ACTION_CANCEL:
                    renderer.nativeOnTouchesCancel();
                    break;
                default:
                    break;
            }
        });
        return true;
    }
}
