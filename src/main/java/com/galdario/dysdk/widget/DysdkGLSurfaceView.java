/*
 * Opens an RGB_888 GL surface only to read the GPU renderer and vendor strings into static fields
 * when the surface is created. The resize and draw callbacks do nothing.
 */
package com.galdario.dysdk.widget;

import android.content.Context;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class DysdkGLSurfaceView extends GLSurfaceView {

    /**
     * Both stay empty until a surface is created. A failed query is printed and leaves the earlier
     * values in place.
     */
    public static String renderer = "";
    public static String vendor = "";

    public DysdkGLSurfaceView(Context context) {
        super(context);
        this.getHolder().setFormat(PixelFormat.RGB_888);
        setRenderer(new Renderer() {
            public void onSurfaceCreated(GL10 gl, EGLConfig config) {
                try {
                    renderer = gl.glGetString(GL10.GL_RENDERER);
                    vendor = gl.glGetString(GL10.GL_VENDOR);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            public void onSurfaceChanged(GL10 gl, int width, int height) {

            }

            public void onDrawFrame(GL10 gl) {

            }
        });
    }

}
