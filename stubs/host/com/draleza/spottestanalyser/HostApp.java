/*
 * Host stand-in: Robolectric is this app's phone. What a device gives an app before it starts
 * lives here, not in the app: the native library folder (Robolectric leaves it null), Fresco's
 * Java decoding paths (the JVM has no Fresco native libraries), the camera (HostCamera) and its
 * preview surface.
 */
package com.draleza.spottestanalyser;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.ImageTranscoderType;
import com.facebook.imagepipeline.core.MemoryChunkType;

public class HostApp extends LampReaderApp {
    @Override
    public void onCreate() {
        getApplicationInfo().nativeLibraryDir = getDir("lib", MODE_PRIVATE).getPath();
        super.onCreate();
        Fresco.shutDown();
        Fresco.initialize(this, ImagePipelineConfig.newBuilder(this)
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                .setImageTranscoderType(ImageTranscoderType.JAVA_TRANSCODER)
                .experiment().setNativeCodeDisabled(true)
                .build());
        HostCamera.install(this);
        // A phone's TextureView gets its SurfaceTexture once its window is up; Robolectric draws
        // no hardware layer, so the host hands one over and tells the listener.
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity activity) {
                View decor = activity.getWindow().getDecorView();
                // Surfaces are offered once per resume, after one posted frame; views added later,
                // size changes and destruction reach no listener, unlike a device's TextureView.
                decor.post(() -> offerSurfaces(decor));
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    private static void offerSurfaces(View view) {
        if (view instanceof TextureView && !((TextureView) view).isAvailable()) {
            TextureView textureView = (TextureView) view;
            SurfaceTexture surface = new SurfaceTexture(false);
            textureView.setSurfaceTexture(surface);
            if (textureView.getSurfaceTextureListener() != null) {
                textureView.getSurfaceTextureListener().onSurfaceTextureAvailable(surface, textureView.getWidth(), textureView.getHeight());
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                offerSurfaces(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
