/*
 * Host stand-in for the phone's camera (a device): one back camera with a flash, registered for
 * every Robolectric run by HostApp, and the shadows that let the app's own camera2 code run
 * unchanged. A capture delivers the scene before the lens, which the run or test gives with
 * setScene (YUV_420_888 planes and JPEG bytes); with no scene, no frame arrives.
 * The TextureView part of the host (a SurfaceTexture and its listener) is in HostApp.
 */
package com.draleza.spottestanalyser;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ImageFormat;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.impl.CameraCaptureSessionImpl;
import android.hardware.camera2.impl.CameraDeviceImpl;
import android.media.ImageReader;
import android.os.Handler;
import android.os.Looper;
import android.util.Size;
import android.view.Surface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCameraCaptureSessionImpl;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowCameraDeviceImpl;
import org.robolectric.shadows.ShadowImageReader;
import org.robolectric.shadows.StreamConfigurationMapBuilder;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.nio.ByteBuffer;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

public class HostCamera {
    /** The sensor's size: preview, YUV and JPEG streams. */
    public static final int WIDTH = 640;
    public static final int HEIGHT = 480;

    private static byte[][] scenePlanes;
    private static byte[] sceneJpeg;
    /** The last repeating (preview) request the camera received. */
    public static CaptureRequest lastRepeatingRequest;

    /** The scene before the lens: planar YUV 4:2:0 (Y WIDTH x HEIGHT, U and V half each way) and its JPEG. */
    public static void setScene(byte[] y, byte[] u, byte[] v, byte[] jpeg) {
        scenePlanes = new byte[][]{y, u, v};
        sceneJpeg = jpeg;
    }

    static void install(Context context) {
        scenePlanes = null;
        sceneJpeg = null;
        lastRepeatingRequest = null;
        Size size = new Size(WIDTH, HEIGHT);
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics shadow = shadowOf(characteristics);
        shadow.set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        shadow.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, StreamConfigurationMapBuilder.newBuilder()
                .addOutputSize(0x22, size) // HAL_PIXEL_FORMAT_IMPLEMENTATION_DEFINED: SurfaceTexture
                .addOutputSize(0x23, size) // HAL_PIXEL_FORMAT_YCbCr_420_888
                .addOutputSize(0x21, size) // HAL_PIXEL_FORMAT_BLOB: JPEG
                .build());
        shadowOf((CameraManager) context.getSystemService(Context.CAMERA_SERVICE)).addCamera("0", characteristics);
    }

    /** Android delivers session callbacks on the calling thread's looper when no handler is given. */
    @Implements(value = CameraDeviceImpl.class, isInAndroidSdk = false)
    public static class HostCameraDevice extends ShadowCameraDeviceImpl {
        @Override
        @Implementation(minSdk = 28)
        protected void createCaptureSession(List<Surface> outputs, CameraCaptureSession.StateCallback callback,
                                            Handler handler) throws android.hardware.camera2.CameraAccessException {
            super.createCaptureSession(outputs, callback, handler != null ? handler : new Handler(Looper.myLooper()));
        }
    }

    /** A capture exposes each target: the image readers receive the scene, then the callback completes. */
    @Implements(value = CameraCaptureSessionImpl.class, isInAndroidSdk = false)
    public static class HostCaptureSession extends ShadowCameraCaptureSessionImpl {
        @RealObject
        private CameraCaptureSessionImpl session;

        @Override
        @Implementation(minSdk = 28)
        protected int setRepeatingRequest(CaptureRequest request, CameraCaptureSession.CaptureCallback callback,
                                          Handler handler) {
            lastRepeatingRequest = request;
            // Returns a fixed id 1 and never calls the callback, while camera2 reports each
            // repeating frame.
            return 1;
        }

        @Implementation
        protected void stopRepeating() {
        }

        @Implementation
        protected int capture(CaptureRequest request, CameraCaptureSession.CaptureCallback callback, Handler handler) {
            // With no scene, nothing completes or fails, whereas camera2 reports every capture.
            if (scenePlanes == null) {
                return 1;
            }
            for (Surface target : request.getTargets()) {
                Canvas canvas = target.lockCanvas(null);
                target.unlockCanvasAndPost(canvas);
            }
            Handler callbackHandler = handler != null ? handler : new Handler(Looper.myLooper());
            // The result passed is null, where camera2 gives a TotalCaptureResult.
            callbackHandler.post(() -> callback.onCaptureCompleted(session, request, null));
            return 1;
        }
    }

    /** Image readers stay Java-side (Robolectric's native one takes only RGBA canvas frames). */
    @Implements(ImageReader.class)
    public static class HostImageReader extends ShadowImageReader {
    }

    /** The planes of a delivered frame: the scene's YUV planes, or its JPEG bytes in one plane. */
    @Implements(className = "android.media.ImageReader$SurfaceImage")
    public static class HostSurfaceImage extends ShadowImageReader.ShadowSurfaceImage {
        @RealObject
        private Object image;

        @Implementation
        protected Object nativeCreatePlanes(int numPlanes, int format, long usage) throws ClassNotFoundException {
            ImageReader reader = ReflectionHelpers.getField(image, "this$0");
            Class<?> planeClass = Class.forName("android.media.ImageReader$SurfaceImage$SurfacePlane");
            boolean jpeg = reader.getImageFormat() == ImageFormat.JPEG;
            byte[][] data = jpeg ? new byte[][]{sceneJpeg} : scenePlanes;
            Object planes = java.lang.reflect.Array.newInstance(planeClass, data.length);
            for (int i = 0; i < data.length; i++) {
                int rowStride = jpeg ? 0 : (i == 0 ? reader.getWidth() : reader.getWidth() / 2);
                java.lang.reflect.Array.set(planes, i, ReflectionHelpers.callConstructor(planeClass,
                        ClassParameter.from(image.getClass(), image),
                        ClassParameter.from(int.class, rowStride),
                        ClassParameter.from(int.class, jpeg ? 0 : 1),
                        ClassParameter.from(ByteBuffer.class, ByteBuffer.wrap(data[i]))));
            }
            return planes;
        }
    }
}
