/*
 * Runs a camera screen that photographs a spot-test plate, samples pixels around each well
 * position shown by an overlay guide, and turns each well into a result. onResume loads the plate
 * settings, starts a background thread and opens the camera, and the preview then runs on the
 * texture view. A first press of the main button captures a YUV frame and then a JPEG. A second
 * press runs well analysis, database storage and the CSV on the background handler, then the JPEG
 * save. Images, the stored capture, the CSV flag and the result list pass between threads through
 * fields, and main-thread timeouts reset the screen when a stage stalls.
 */
package com.draleza.spottestanalyser.ui.activities;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.GradientDrawable;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.Image;
import android.media.ImageReader;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.format.DateFormat;
import android.util.Log;
import android.util.Size;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.draleza.spottestanalyser.LampReaderApp;
import com.draleza.spottestanalyser.R;
import com.draleza.spottestanalyser.adapters.AdpaterItemClickListener;
import com.draleza.spottestanalyser.adapters.ResultsGridAdapter;
import com.draleza.spottestanalyser.db.SpotPlateCaptureDB;
import com.draleza.spottestanalyser.db.models.SpotPlateCapture;
import com.draleza.spottestanalyser.db.models.SpotWellData;
import com.draleza.spottestanalyser.db.models.SpotWellPixel;
import com.draleza.spottestanalyser.db.models.SpotWellResult;
import com.draleza.spottestanalyser.utilities.PlateUtils;
import com.draleza.spottestanalyser.utilities.SpectralGenerator;
import com.draleza.spottestanalyser.utilities.SpotPlateSettings;
import com.draleza.spottestanalyser.views.SpotPlateWellGuideView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Receives clicks from the results grid through onItemClicked, which opens a detail dialog for the
 * chosen well.
 */
public class MainActivity extends AppCompatActivity implements AdpaterItemClickListener {

    /**
     * The first id in the camera list, set by openCamera.
     */
    private String cameraId;
    /**
     * Set in onOpened and cleared by onError and closeCamera. While it is null,
     * mainActionButtonPressed does not start a capture.
     */
    protected CameraDevice cameraDevice;
    /**
     * The repeating preview session stored by createCameraPreview. toggleFlash, updatePreview and
     * pausePreview act on it.
     */
    protected CameraCaptureSession cameraCaptureSessions;
    protected CaptureRequest captureRequest;
    /**
     * The preview request builder. toggleFlash edits it and resubmits it. createCameraPreview
     * replaces it, and updatePreview then reapplies the torch from isTorchOn.
     */
    protected CaptureRequest.Builder captureRequestBuilder;
    /**
     * The first SurfaceTexture output size. It sets the preview buffer size, drives the aspect
     * calculations in adjustAspectRatio and is the fallback size for both still captures.
     */
    private Size imageDimension;
    /**
     * Each reader holds at most one image. closeCamera releases both.
     */
    private ImageReader rawImageReader;
    private ImageReader jpegImageReader;
    /**
     * Maps the display rotation value (0 to 3, as returned by getRotation) to a JPEG orientation
     * in degrees. For example, rotation 1 gives 0.
     */
    private static final SparseIntArray ORIENTATIONS = new SparseIntArray();
    private static final int REQUEST_CAMERA_PERMISSION = 200;
    /**
     * Runs camera callbacks, image listeners, well analysis and saving. It exists only between
     * onResume and onPause.
     */
    private Handler mBackgroundHandler;
    private HandlerThread mBackgroundThread;
    /**
     * Bound to the main looper in onCreate, so the timeout runnables can touch views directly.
     */
    private Handler mTimeoutHandler;
    /**
     * Set by adjustAspectRatio when its centring offset on that axis is non-zero.
     */
    private boolean mClippedWidth = false;
    private boolean mClippedHeight = false;
    /**
     * The offsets added to the preview transform after scaling, set by adjustAspectRatio.
     */
    private int mTranslateX = 0;
    private int mTranslateY = 0;
    private float mTransformXScale = 1.0f;
    private float mTransformYScale = 1.0f;
    /**
     * Converts guide offsets measured in view pixels into image pixels. It is 1.0 until the first
     * adjustAspectRatio call and then follows the latest preview layout.
     */
    private float mPreviewToImageScale = 1.0f;
    /**
     * Each runnable is posted with a 20-second delay by mainActionButtonPressed and removed when
     * its stage completes. Each is a single object so removeCallbacks can find the posted
     * instance.
     */
    private Runnable mComputeTimeoutRunnable = new Runnable() {
        @Override
        public void run() { onComputeTimeout(); }
    };
    private Runnable mCaptureTimeoutRunnable = new Runnable() {
        @Override
        public void run() { onCaptureTimeout(); }
    };

    static {
        ORIENTATIONS.append(0, 90);
        ORIENTATIONS.append(1, 0);
        ORIENTATIONS.append(2, 270);
        ORIENTATIONS.append(3, 180);
    }

    private static final String TAG = "SpotPlateAnalyzer";
    private FloatingActionButton floatingActionButton;
    private FloatingActionButton floatingSettingsButton;
    private FloatingActionButton floatingColorButton;
    private FloatingActionButton flashButton;
    private SpotPlateWellGuideView spotPlateGuide;
    private ProgressBar spinner;
    /**
     * Replaced on each capture press. Both the CSV and the JPEG are named from it, so the two
     * files of one scan share a prefix.
     */
    private String file_prefix = "prefix";
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Filled by the JPEG reader listener on the background thread. A non-null value makes the next
     * main-button press analyse instead of capture. saveImage closes and clears it.
     */
    private Image imageJPEGToSave = null;
    /**
     * The YUV frame from captureYUV. computeTestZones reads it and closes it when done.
     */
    private Image imageToProcess = null;
    /**
     * Built by printResults on the background thread and read by onComputeComplete only after that
     * method posts to the main thread.
     */
    private ArrayList<SpotWellResult> latestResults;
    /**
     * The database capture returned by storeCapturedWells. When it is null, saveImage does not
     * open the results screen and this screen keeps showing the grid.
     */
    private SpotPlateCapture mCapture = null;
    // Set by printResults, read by saveImage; both run on the background handler.
    private boolean mCsvSaved = false;

    /**
     * A value of -1 means the spiral in computeTestZones is limited only by the well size.
     * updatePlateSetting always sets -1.
     */
    private int mSampleSize = -1;
    /**
     * The zero-based columns that hold the negative and positive reference wells. They are used
     * only when mRefType is 0.
     */
    private int mNCRefCol = 0;
    private int mPCRefCol = 1;
    /**
     * 0 compares against reference columns and 3 against fixed reference colours. 4 writes n/a for
     * control values, and any other value uses the single-well result.
     */
    private int mRefType = 0;

    /**
     * Packed ARGB reference colours loaded from settings. In mode 3 they are written to the CSV
     * footer.
     */
    private int mNegRefColor = 0;
    private int mPosRefColor = 0;

    /**
     * One-pixel well data built from the reference colours. Sample wells are compared with them
     * when mRefType is 3.
     */
    private SpotWellData mNegRefSWCD = null;
    private SpotWellData mPosRefSWCD = null;

    /**
     * A filter byte passed to every SpotWellPixel and recorded in the CSV footer.
     */
    private byte mPassFilters = 0;
    private float mTolerance = 0.2f;

    private RecyclerView recyclerView;
    private ResultsGridAdapter mAdapter;
    private RecyclerView.LayoutManager layoutManager;

    private AlertDialog mResultDetailDialog;

    /**
     * isFlashSupported comes from FLASH_INFO_AVAILABLE, and a missing value counts as false.
     * isTorchOn tracks the torch state that toggleFlash last requested.
     */
    private boolean isFlashSupported, isTorchOn;
    private boolean mFlashSupported;
    private TextureView textureView;

    /**
     * Opens the camera once the preview texture becomes available. onResume installs it again when
     * the texture is not yet ready.
     */
    TextureView.SurfaceTextureListener textureListener = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
            openCamera();
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {

        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
            // Returning false leaves releasing the SurfaceTexture to the app rather than to the
            // view.
            return false;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

        }
    };

    /**
     * openCamera passes a null handler, so these callbacks run on the looper of the thread that
     * called it. A successful open goes straight to building the preview.
     */
    private final CameraDevice.StateCallback stateCallback = new CameraDevice.StateCallback() {
        @Override
        public void onOpened(CameraDevice camera) {
            Log.e(TAG, "onOpened");
            cameraDevice = camera;
            createCameraPreview();
        }

        @Override
        public void onDisconnected(CameraDevice camera) {
            camera.close();
        }

        @Override
        public void onError(CameraDevice camera, int error) {
            // Clearing the field stops mainActionButtonPressed from trying to capture with a
            // failed device.
            camera.close();
            cameraDevice = null;
        }
    };

    final CameraCaptureSession.CaptureCallback captureCallbackListener = new CameraCaptureSession.CaptureCallback() {
        @Override
        public void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request, TotalCaptureResult result) {
            super.onCaptureCompleted(session, request, result);

            createCameraPreview();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // The timeout handler must exist before any button press, because mainActionButtonPressed
        // posts to it.
        mTimeoutHandler = new Handler(getMainLooper());

        spotPlateGuide = findViewById(R.id.spotguide);
        spinner = findViewById(R.id.progressBar1);

        recyclerView = findViewById(R.id.result_list);
        recyclerView.setHasFixedSize(true);
        // The adapter starts with no results. onComputeComplete later supplies the results and the
        // span count.
        mAdapter = new ResultsGridAdapter(new ArrayList<SpotWellResult>(), 3);
        mAdapter.setClickListener(this);
        recyclerView.setAdapter(mAdapter);

        textureView = findViewById(R.id.texture);
        // If the texture is already available when onResume runs, openCamera is called directly
        // instead of waiting for this listener.
        textureView.setSurfaceTextureListener(textureListener);

        floatingActionButton = findViewById(R.id.fab);
        floatingSettingsButton = findViewById(R.id.settings);
        floatingColorButton = findViewById(R.id.colorBtn);
        floatingColorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               toggleColorChart();
            }
        });
        flashButton = findViewById(R.id.flashBtn);

        floatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mainActionButtonPressed();
            }
        });

        flashButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleFlash();
            }
        });

        // Settings changed there take effect when this activity resumes and updatePlateSetting
        // rereads them.
        floatingSettingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(MainActivity.this, SettingsActivity.class);
                startActivity(i);
            }
        });
    }

    /**
     * Called from onResume before the camera opens, because the capture and reader callbacks are
     * all given mBackgroundHandler.
     */
    protected void startBackgroundThread() {
        mBackgroundThread = new HandlerThread("Camera Background");
        mBackgroundThread.start();
        mBackgroundHandler = new Handler(mBackgroundThread.getLooper());
    }

    protected void stopBackgroundThread() {
        // quitSafely lets messages already queued, such as analysis or saving, run before the
        // looper stops. join waits for them, and then both references are dropped.
        mBackgroundThread.quitSafely();
        try {
            mBackgroundThread.join();
            mBackgroundThread = null;
            mBackgroundHandler = null;
        } catch (InterruptedException e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Needs the session and builder from createCameraPreview. When flash is unsupported, nothing
     * changes. Resubmitting the repeating request applies the new flash mode to the running
     * preview.
     */
    public void toggleFlash() {
        try {
            if (isFlashSupported) {
                if (isTorchOn) {
                    captureRequestBuilder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_OFF);
                    cameraCaptureSessions.setRepeatingRequest(captureRequestBuilder.build(), null, mBackgroundHandler);
                    isTorchOn = false;
                } else {
                    captureRequestBuilder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_TORCH);
                    cameraCaptureSessions.setRepeatingRequest(captureRequestBuilder.build(), null, mBackgroundHandler);
                    isTorchOn = true;
                }
            }
        } catch (CameraAccessException e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Entry i is placed at wavelength 380 + 10·i nm, so index 3 lands at 410 nm. Its y value is
     * the reflectance cast to float. The line has no circles, value labels or fill.
     */
    public LineDataSet createSpectraDataSet(double []reflectances, String label, int color) {
        ArrayList<Entry> spectraValues = new ArrayList<Entry>();
        for(int i = 0; i < reflectances.length; i++) {
            spectraValues.add(new Entry(380 + (i * 10.0f), (float)(reflectances[i])));
        }

        LineDataSet set = new LineDataSet(spectraValues, label);

        set.setDrawIcons(false);
        set.setDrawCircles(false);
        set.setDrawValues(false);
        set.setColor(color);
        set.setCircleColor(color);
        set.setLineWidth(1.0f);
        set.setDrawCircleHole(false);
        set.setDrawFilled(false);
        set.setFormLineWidth(1f);
        return set;
    }

    /**
     * Fills the chart only when it is about to be shown. The data are three fixed RGB triples
     * passed through SpectralGenerator.LHTSS. The plate guide is always given the opposite
     * visibility to the chart.
     */
    public void toggleColorChart() {
        LineChart spectraChart = findViewById(R.id.colorCompareChart);
        if (spectraChart.getVisibility() == View.GONE) {
            double reflectances[];
            reflectances = SpectralGenerator.LHTSS(new double[]{176.0, 170.0, 137.0});
            LineDataSet set1 = createSpectraDataSet(reflectances, "Orig", Color.argb(0xFF, 176, 170, 137));
            reflectances = SpectralGenerator.LHTSS(new double[]{189.0, 170.0, 113.0});
            LineDataSet set2 = createSpectraDataSet(reflectances, "Capured", Color.BLUE);
            reflectances = SpectralGenerator.LHTSS(new double[]{166.0, 142.0, 86.0});
            LineDataSet set3 = createSpectraDataSet(reflectances, "Avg.", Color.MAGENTA);

            ArrayList<ILineDataSet> dataSetList = new ArrayList<ILineDataSet>();
            dataSetList.add(set1);
            dataSetList.add(set2);
            dataSetList.add(set3);

            LineData lineData = new LineData(dataSetList);
            spectraChart.setData(lineData);
        }
        // The chart is still GONE after setData at this point, so showing and hiding alternate on
        // each call.
        int newVis = spectraChart.getVisibility() == View.GONE ? View.VISIBLE : View.GONE;
        spectraChart.setVisibility(newVis);
        spotPlateGuide.setVisibility(spectraChart.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
    }

    /**
     * Runs on the main thread once the JPEG capture completes. It cancels the capture timeout,
     * re-enables the button and shows the tick icon that marks the analyse stage.
     */
    public void onCaptureComplete() {
        mTimeoutHandler.removeCallbacks(mCaptureTimeoutRunnable);
        spinner.setVisibility(View.GONE);
        floatingActionButton.setEnabled(true);
        floatingActionButton.setImageDrawable(getDrawable(R.drawable.tick));
    }
    /**
     * Records a non-fatal report, tells the user, and returns to camera mode.
     */
    public void onCaptureTimeout() {
        FirebaseCrashlytics.getInstance().recordException(new Throwable("Capture Images Timeout"));
        Toast.makeText(this, "Timeout occurred, error logged, please try again", Toast.LENGTH_SHORT).show();
        onReStartState();
    }

    /**
     * The same reset as onCaptureTimeout, reported under a different message.
     */
    public void onComputeTimeout() {
        FirebaseCrashlytics.getInstance().recordException(new Throwable("Compute Testzones Timeout"));
        Toast.makeText(this, "Timeout occurred, error logged, please try again", Toast.LENGTH_SHORT).show();
        onReStartState();
    }

    /**
     * The grid's span count is the plate's row count. Each grid line therefore holds one plate
     * column in the order printResults built it.
     */
    public void onComputeComplete() {
        mTimeoutHandler.removeCallbacks(mComputeTimeoutRunnable);
        spinner.setVisibility(View.GONE);

        layoutManager = new GridLayoutManager(this, spotPlateGuide.getRows());
        recyclerView.setLayoutManager(layoutManager);
        mAdapter.updateResult(latestResults, spotPlateGuide.getRows());
        recyclerView.setVisibility(View.VISIBLE);

        Toast.makeText(this, "Select well for further info breakdown", Toast.LENGTH_LONG).show();

        Bundle bundle = new Bundle();
        // The leading empty string makes this concatenate the digits rather than add them. For
        // example, 8 rows and 12 columns give "812".
        bundle.putString("score", ""+spotPlateGuide.getRows()+spotPlateGuide.getColumns());
        mFirebaseAnalytics.logEvent("post_score", bundle);
    }

    /**
     * Returns the UI to camera mode and builds a fresh preview session. Creating that session
     * replaces whichever capture session was active.
     */
    public void onReStartState() {
        floatingActionButton.setImageDrawable(getDrawable(android.R.drawable.ic_menu_camera));
        recyclerView.setVisibility(View.GONE);
        spotPlateGuide.setVisibility(View.VISIBLE);
        floatingSettingsButton.show();
        if(isFlashSupported)
            flashButton.show();
        else
            flashButton.hide();
        createCameraPreview();
        spinner.setVisibility(View.GONE);
    }

    /**
     * Picks one of three actions. With the grid hidden and no JPEG, it captures. With the grid
     * hidden and a JPEG held, it analyses. With the grid visible, it restarts.
     */
    protected void mainActionButtonPressed() {
        spinner.setVisibility(View.VISIBLE);

        if(recyclerView.getVisibility() == View.GONE) {
            if(cameraDevice == null) {
                Log.e(TAG, "cameraDevice is null");
                return;
            }

            if(imageJPEGToSave == null) {
                Toast.makeText(this, "Confirm plate alignment, 2 finger pinch scale, 1 finger pan to move.", Toast.LENGTH_LONG).show();
                Date date = new Date();
                // The prefix is the date in yyyy-MM-dd form, then an underscore, then the epoch
                // milliseconds of this press.
                file_prefix =  DateFormat.format("yyyy-MM-dd", new Date()).toString() + "_" + String.valueOf(date.getTime());
                floatingActionButton.setEnabled(false);

                flashButton.hide();
                // onCaptureComplete cancels this if the JPEG capture finishes within 20 seconds.
                // Otherwise onCaptureTimeout resets the screen.
                mTimeoutHandler.postDelayed(mCaptureTimeoutRunnable, 20000);
                captureImages();

            } else {
                floatingActionButton.setImageDrawable(getDrawable(android.R.drawable.ic_menu_close_clear_cancel));
                floatingActionButton.setEnabled(false);
                floatingSettingsButton.hide();
                flashButton.hide();
                spotPlateGuide.setVisibility(View.GONE);
                mTimeoutHandler.postDelayed(mComputeTimeoutRunnable, 20000);
                // Both tasks run in order on the single background looper. computeTestZones sets
                // mCapture and mCsvSaved before saveImage reads them, so their order must be kept.
                mBackgroundHandler.post(new Runnable(){
                    @Override
                    public void run() {
                        computeTestZones();
                    }
                });
                mBackgroundHandler.post(new Runnable(){
                    @Override
                    public void run() {
                        try {
                            saveImage();
                        } catch (IOException e) {
                            e.printStackTrace();
                            FirebaseCrashlytics.getInstance().recordException(e);
                        }
                    }
                });

            }
        } else {
            onReStartState();
        }
    }


    /**
     * Stops the preview, then captures the YUV frame. The JPEG capture is chained from the YUV
     * reader's listener rather than started here.
     */
    protected void captureImages() {
        pausePreview();
        captureYUV();

    }

    /**
     * Depends on camManager, which captureYUV sets just before. It uses the first listed JPEG
     * size, or the preview size when none is listed. Opening this session ends the YUV session,
     * whose frame has already been taken.
     */
    protected void captureJpeg() {
        try {
            CameraCharacteristics characteristics = camManager.getCameraCharacteristics(cameraDevice.getId());
            Size[] jpegSizes = null;
            if (characteristics != null) {
                jpegSizes = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP).getOutputSizes(ImageFormat.JPEG);
            }

            int width = imageDimension.getWidth();
            int height = imageDimension.getHeight();

            if (jpegSizes != null && 0 < jpegSizes.length) {
                width = jpegSizes[0].getWidth();
                height = jpegSizes[0].getHeight();
            }
            jpegImageReader = ImageReader.newInstance(width, height, ImageFormat.JPEG, 1);
            List<Surface> outputSurfaces = new ArrayList<Surface>(2);
            outputSurfaces.add(jpegImageReader.getSurface());
            // The preview surface is part of the session's outputs, but the request targets only
            // the JPEG reader.
            outputSurfaces.add(new Surface(textureView.getSurfaceTexture()));

            final CaptureRequest.Builder captureBuilder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE);
            captureBuilder.addTarget(jpegImageReader.getSurface());
            captureBuilder.set(CaptureRequest.CONTROL_MODE, CameraMetadata.CONTROL_MODE_AUTO);

            // Orientation
            int rotation = getWindowManager().getDefaultDisplay().getRotation();
            // The current display rotation picks the JPEG orientation. For example, rotation 0
            // maps to 90 degrees.
            captureBuilder.set(CaptureRequest.JPEG_ORIENTATION, ORIENTATIONS.get(rotation));

            ImageReader.OnImageAvailableListener readerListener = new ImageReader.OnImageAvailableListener() {
                @Override
                public void onImageAvailable(ImageReader reader) {
                    // The reader holds one image, and saveImage is what closes it.
                    imageJPEGToSave = reader.acquireLatestImage();
                }
            };

            jpegImageReader.setOnImageAvailableListener(readerListener, mBackgroundHandler);
            CameraCaptureSession.CaptureCallback captureListener = new CameraCaptureSession.CaptureCallback() {
                @Override
                public void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request, TotalCaptureResult result) {
                    super.onCaptureCompleted(session, request, result);


                    // The capture callback runs on the background thread, so the UI update is
                    // posted to a view to run on the main thread.
                    floatingActionButton.post(new Runnable(){
                        @Override
                        public void run() {
                            onCaptureComplete();
                        }
                    });
                }
            };
            cameraDevice.createCaptureSession(outputSurfaces, new CameraCaptureSession.StateCallback() {
                @Override
                public void onConfigured(CameraCaptureSession session) {
                    try {
                        session.capture(captureBuilder.build(), captureListener, mBackgroundHandler);
                    } catch (CameraAccessException e) {
                        e.printStackTrace();
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }
                }
                @Override
                public void onConfigureFailed(CameraCaptureSession session) {
                }
            }, mBackgroundHandler);
        } catch (CameraAccessException e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Expects imageJPEGToSave to be set. It runs after computeTestZones on the same handler. The
     * JPEG bytes sit in the image's single plane and are written to the external storage root as
     * <prefix>_spot_plate.jpg.
     */
    protected void saveImage() throws IOException {
        ByteBuffer buffer = imageJPEGToSave.getPlanes()[0].getBuffer();
        // The whole buffer, up to its capacity, is copied into an array so the same bytes can be
        // written to both files.
        byte[] bytes = new byte[buffer.capacity()];
        buffer.get(bytes);

        String imgDirName = file_prefix + "_spot_plate" + ".jpg";
        File file = new File(Environment.getExternalStorageDirectory() + File.separator + imgDirName);
        OutputStream os = null;
        boolean saved = false;
        try {
            os = new FileOutputStream(file);
            os.write(bytes);
            saved = true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        } catch (IOException e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        } finally {
            if (os != null) {
                os.close();
            }
            // Closing the image frees the one-image reader. Clearing the field lets the next
            // button press take the capture branch.
            if (imageJPEGToSave != null) {
                imageJPEGToSave.close();
                imageJPEGToSave = null;
            }
            // Only the files that were written are reported as saved.
            String message = !saved ? "Could not save Image to SD Card, error logged" : mCsvSaved ? "Saved CSV and Image to SD Card" : "Saved Image to SD Card";
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        }
        // The stored capture's image is what the stored list and the export read. The results grid
        // opens without it when it cannot be written.
        if (mCapture != null) {
            try (OutputStream stored = new FileOutputStream(PlateUtils.getImageFileName(this, mCapture))) {
                stored.write(bytes);
            } catch (IOException e) {
                e.printStackTrace();
                FirebaseCrashlytics.getInstance().recordException(e);
                Toast.makeText(this, "Could not store the plate image, error logged", Toast.LENGTH_SHORT).show();
            }
        }
        // Back on the main thread, the button is re-enabled. When a capture was stored, the
        // results screen opens for its uid and this activity finishes.
        floatingActionButton.post(new Runnable(){
            @Override
            public void run() {
                floatingActionButton.setEnabled(true);
                if (mCapture != null) {
                    Intent intent = new Intent(MainActivity.this, ResultsGridActivity.class);
                    intent.putExtra("result_uid", mCapture.uid);
                    startActivity(intent);
                    finish();
                }
            }
        });
    }

    /**
     * Sets camManager, which captureJpeg later reuses. It takes the first listed YUV_420_888 size,
     * or the preview size when none is listed, and captures a single still frame into a one-image
     * reader.
     */
    protected void captureYUV() {
        camManager = (CameraManager) getSystemService(CAMERA_SERVICE);
        try {
            CameraCharacteristics characteristics = camManager.getCameraCharacteristics(cameraDevice.getId());
            Size[] yuvSizes = null;
            if (characteristics != null) {
                yuvSizes = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP).getOutputSizes(ImageFormat.YUV_420_888);
            }

            int width = imageDimension.getWidth();
            int height = imageDimension.getHeight();

            if (yuvSizes != null && 0 < yuvSizes.length) {
                width = yuvSizes[0].getWidth();
                height = yuvSizes[0].getHeight();
            }
            rawImageReader = ImageReader.newInstance(width, height, ImageFormat.YUV_420_888, 1);
            List<Surface> outputSurfaces = new ArrayList<Surface>(2);
            outputSurfaces.add(rawImageReader.getSurface());
            outputSurfaces.add(new Surface(textureView.getSurfaceTexture()));
            final CaptureRequest.Builder captureBuilder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE);
            captureBuilder.addTarget(rawImageReader.getSurface());

            // Auto control mode lets the camera run its own exposure, focus and white balance for
            // this still.
            captureBuilder.set(CaptureRequest.CONTROL_MODE, CameraMetadata.CONTROL_MODE_AUTO); // to auto

            ImageReader.OnImageAvailableListener readerListener = new ImageReader.OnImageAvailableListener() {
                @Override
                public void onImageAvailable(ImageReader reader) {
                    // Keeps the frame for analysis, then posts captureJpeg to the main thread so
                    // the JPEG is always taken after the YUV frame.
                    imageToProcess = reader.acquireLatestImage();
                    floatingActionButton.post(new Runnable(){
                        @Override
                        public void run() {
                            captureJpeg();
                        }
                    });
                }
            };

            rawImageReader.setOnImageAvailableListener(readerListener, mBackgroundHandler);
            CameraCaptureSession.CaptureCallback captureListener = new CameraCaptureSession.CaptureCallback() {
                @Override
                public void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request, TotalCaptureResult result) {
                    super.onCaptureCompleted(session, request, result);
                }
            };
            cameraDevice.createCaptureSession(outputSurfaces, new CameraCaptureSession.StateCallback() {
                @Override
                public void onConfigured(CameraCaptureSession session) {
                    try {
                        session.capture(captureBuilder.build(), captureListener, mBackgroundHandler);
                    } catch (CameraAccessException e) {
                        e.printStackTrace();
                        FirebaseCrashlytics.getInstance().log("Error in capture YUV onConfigured");
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }
                }

                @Override
                public void onConfigureFailed(CameraCaptureSession session) {
                }
            }, mBackgroundHandler);
        } catch (CameraAccessException e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Runs on the background handler. It copies the three YUV planes, then visits each well in
     * row-major order, finding its centre through the guide and sampling a square spiral of pixels
     * around it. Finally it closes the image, stores the wells and writes the CSV.
     */
    private void computeTestZones() {
        Image img = imageToProcess;
        SpotWellData testWells[][] =  new SpotWellData[spotPlateGuide.getRows()][spotPlateGuide.getColumns()];

        ByteBuffer yBuffer = img.getPlanes()[0].getBuffer();
        ByteBuffer uBuffer = img.getPlanes()[1].getBuffer();
        ByteBuffer vBuffer = img.getPlanes()[2].getBuffer();

        // The full buffers are copied so the indexes getPixelDatafromImage builds from row and
        // pixel strides can address the arrays directly.
        byte[] yDataUnsigned = new byte[yBuffer.capacity()];
        yBuffer.get(yDataUnsigned);

        byte[] uDataUnsigned = new byte[uBuffer.capacity()];
        uBuffer.get(uDataUnsigned);

        byte[] vDataUnsigned = new byte[vBuffer.capacity()];
        vBuffer.get(vDataUnsigned);

        Size imageSize = new Size(img.getWidth(), img.getHeight());
        Size viewSize = new Size(textureView.getWidth(), textureView.getHeight());
        float scaleFactor = getCaptureImageScaleFactor(imageSize, viewSize);

        // For example, a well diameter of 10, a unit scale of 1 and an image scale of 2 give
        // 10·10·1·2·1.6 = 320.
        int wellSquarePixels = (int)((spotPlateGuide.getWellDiameter()  * spotPlateGuide.getWellDiameter()) *  spotPlateGuide.getUnitScaleFactor() * scaleFactor * 1.6);

        ArrayList<SpotWellPixel> wellPixels;
        int discarded;
        // The number of spiral steps. With mSampleSize at -1, the whole wellSquarePixels count is
        // used.
        int max_marks = (mSampleSize == -1) ? wellSquarePixels : Math.min(wellSquarePixels, mSampleSize);
        for (int rw = 0; rw < spotPlateGuide.getRows(); rw++) {
            for (int cl = 0; cl < spotPlateGuide.getColumns(); cl++) {
                Point wellCenter = getSpotWellCenter(imageSize, viewSize, rw, cl);
                // The loop below also stops once 2000 usable pixels are collected.
                wellPixels = new ArrayList<>(2000);
                discarded = 0;
                // A centre of (-1, -1), or one on the right or bottom edge, skips sampling. The
                // well then has an empty pixel list and zero discarded pixels.
                if (wellCenter.x >= 0 && wellCenter.x < imageSize.getWidth() && wellCenter.y >= 0 && wellCenter.y < imageSize.getHeight()) {
                    // walk outward from the well center in a square spiral
                    int dX = 0;
                    int dY = 0;
                    int lastMove = 0;
                    int lastMoveY = -1;
                    for (int k = 0; k < max_marks && wellPixels.size() < 2000; k++) {
                        if ((-wellSquarePixels / 2) <= dX && dX <= (wellSquarePixels / 2) && (-wellSquarePixels / 2) <= dY && dY <= (wellSquarePixels / 2)) {
                            SpotWellPixel spxl = getPixelDatafromImage(img, yDataUnsigned, uDataUnsigned, vDataUnsigned, new Point(wellCenter.x + dX, wellCenter.y + dY));
                            // Pixels that SpotWellPixel rejects are counted, and the count is
                            // stored on the well.
                            if (spxl.isUseable()) {
                                wellPixels.add(spxl);
                            } else {
                                discarded++;
                            }
                        }

                        // The spiral turns at the corners: on the diagonal, on the left
                        // anti-diagonal, and one step past the right anti-diagonal, which starts
                        // the next ring. Setting the direction (a, b) to (-b, a) turns it by 90
                        // degrees.
                        if (dX == dY || (dX < 0 && dX == -dY) || (dX > 0 && dX == 1 - dY)) {
                            int t = -lastMoveY;
                            lastMoveY = lastMove;
                            lastMove = t;
                        }
                        dX += lastMove;
                        dY += lastMoveY;
                    }
                }

                // In mode 0, the negative-control column is checked first. If both settings name
                // the same column, it is treated as a negative control.
                int wellType = SpotWellData.WELL_TYPE_SAMPLE;
                if(mRefType == 0) {
                    if (cl == mNCRefCol) {
                        wellType = SpotWellData.WELL_TYPE_NEGATIVE_CONTROL;
                    } else if (cl == mPCRefCol) {
                        wellType = SpotWellData.WELL_TYPE_POSITIVE_CONTROL;
                    }
                }

                SpotWellData wellData = new SpotWellData(wellCenter, wellPixels, cl, rw, wellType);
                wellData.setDiscardedPixels(discarded);
                testWells[rw][cl] = wellData;
            }
        }
        // Closing is safe here because all three planes were already copied into arrays.
        img.close();

        // Storing comes first, so mCapture is set before saveImage runs next on the same handler.
        mCapture = storeCapturedWells(testWells);
        printResults(testWells);

    }

    /**
     * Hands the analysed wells to the capture in progress (inserted by New scan, sized by grid
     * setup) in row-major order, as PlateUtils.pointToPosition reads them, and dates it. Returns
     * null when no capture is in progress. Runs on the background handler.
     */
    private SpotPlateCapture storeCapturedWells(SpotWellData testWells[][]) {
        SpotPlateCaptureDB appDb = ((LampReaderApp) getApplication()).getAppDatabase();
        SpotPlateCapture capture = appDb.spotPlateCaptureDao().loadInProgressSync();
        if (capture == null) {
            return null;
        }
        ArrayList<SpotWellData> wells = new ArrayList<SpotWellData>();
        for (SpotWellData[] row : testWells) {
            for (SpotWellData well : row) {
                well.spotPlateCaptureId = capture.uid;
                wells.add(well);
            }
        }
        capture.captureDateTime = new Date();
        appDb.spotPlateCaptureDao().updateSpotPlateCapture(capture);
        appDb.spotWellDataDao().insertAll(wells);
        return capture;
    }

    /**
     * Writes <prefix>_SpotPlateAnalysisData.csv to the external storage root and builds
     * latestResults in the same order. Columns run outer and rows run from bottom to top, with a
     * settings footer at the end.
     */
    private void printResults( SpotWellData testWells[][]) {
        String baseDir = Environment.getExternalStorageDirectory().getAbsolutePath();
        String fileName = file_prefix +  "_SpotPlateAnalysisData.csv";
        File f = new File(baseDir + File.separator);
        File file = new File(f, fileName);

        try (FileWriter writer = new FileWriter(file)) {
            // The constructor argument is only a capacity hint. The list grows to rows times
            // columns.
            latestResults = new ArrayList<SpotWellResult>(testWells.length);
            SpotWellResult swr;
            writer.append("Plate ID,");
            writer.append("Well Location,");
            writer.append("avg h_smpl,");
            writer.append("avg s_smpl,");
            writer.append("avg v_smpl,");
            writer.append("avg r_smpl,");
            writer.append("avg g_smpl,");
            writer.append("avg b_smpl,");
            writer.append("avg h_pc,");
            writer.append("avg s_pc,");
            writer.append("avg v_pc,");
            writer.append("avg h_nc,");
            writer.append("avg s_nc,");
            writer.append("avg v_nc,");
            writer.append("pixels sampled,");
            writer.append("pc diff,");
            writer.append("nc diff,");
            writer.append("tolerance,");
            writer.append("well pixel center,");
            writer.append(" result\n");

            for (int column=0; column < spotPlateGuide.getColumns(); column++) {
                // With 3 rows, column 0 yields rows 2, 1, 0, and then column 1 starts.
                for (int row = spotPlateGuide.getRows()-1; row >= 0; row--) {
                    // In mode 0, a reference-column well is compared with itself. Its control
                    // values and result are written as n/a, and its tolerance as 0.0.
                    if (mRefType == 0 && (column == mNCRefCol || column == mPCRefCol)) {
                        swr = new SpotWellResult(testWells[row][column], testWells[row][column], testWells[row][column], mRefType);
                        swr.setTolerance(mTolerance);
                        latestResults.add(swr);
                        writer.append("NA,");
                        // The row letter and one-based column form the well label, so row 1,
                        // column 2 becomes "B3".
                        writer.append(getCharForNumber(swr.sample.row) + (swr.sample.column + 1) + ",");
                        writer.append("" + swr.sample.avg_h + ",");
                        writer.append("" + swr.sample.avg_s + ",");
                        writer.append("" + swr.sample.avg_v + ",");
                        writer.append("" + swr.sample.avg_r + ",");
                        writer.append("" + swr.sample.avg_g + ",");
                        writer.append("" + swr.sample.avg_b + ",");
                        writer.append("n/a" + ",");
                        writer.append("n/a" + ",");
                        writer.append("n/a" + ",");
                        writer.append("n/a" + ",");
                        writer.append("n/a" + ",");
                        writer.append("n/a" + ",");
                        writer.append("" + swr.sample.getPixelSampleSize() + ",");
                        // Locale.UK keeps the decimal point a dot, so formatted numbers never add
                        // commas to the CSV row.
                        writer.append(String.format(Locale.UK, "%.4f", swr.colorCPDistance) + ",");
                        writer.append(String.format(Locale.UK, "%.4f", swr.colorCNDistance) + ",");
                        writer.append("" + 0.0f + ",");
                        // The centre is joined with a dash to keep it in one cell. An off-image
                        // centre prints as "-1--1".
                        writer.append(swr.sample.wellCenter.x + "-" +  swr.sample.wellCenter.y + ",");
                        writer.append("n/a");
                        writer.append("\n");
                    } else {
                        if (mRefType == 0) {
                            // In mode 0, each sample well is compared with the reference wells in
                            // its own row.
                            swr = new SpotWellResult(testWells[row][column], testWells[row][mNCRefCol], testWells[row][mPCRefCol], mRefType);
                        } else if (mRefType == 3) {
                            // In mode 3, every sample well is compared with the same two one-pixel
                            // reference wells from settings.
                            swr = new SpotWellResult(testWells[row][column], mNegRefSWCD, mPosRefSWCD, mRefType);
                        } else {
                            swr = new SpotWellResult(testWells[row][column]);
                        }
                        swr.setTolerance(mTolerance);
                        // Only mode 4 writes n/a here. In other modes the cells hold whatever
                        // control averages the result carries.
                        String nVPH = (mRefType == 4) ? "n/a" : String.valueOf(swr.positiveControl.avg_h);
                        String nVPS = (mRefType == 4) ? "n/a" : String.valueOf(swr.positiveControl.avg_s);
                        String nVPV = (mRefType == 4) ? "n/a" : String.valueOf(swr.positiveControl.avg_v);
                        String nVNH = (mRefType == 4) ? "n/a" : String.valueOf(swr.negativeControl.avg_h);
                        String nVNS = (mRefType == 4) ? "n/a" : String.valueOf(swr.negativeControl.avg_s);
                        String nVNV = (mRefType == 4) ? "n/a" : String.valueOf(swr.negativeControl.avg_v);


                        latestResults.add(swr);
                        // Positive, negative, or else outside tolerance. Fewer than 16 valid
                        // pixels overrides that, so a well with 15 pixels reads "Not Enough
                        // Samples".
                        String result = (swr.getResult() == SpotWellResult.RESULT_POSITIVE) ? "+VE" : (swr.getResult() == SpotWellResult.RESULT_NEGATIVE) ? "-VE" : "outside tolerance";
                        result = (swr.sample.getPixelSampleSize() < 16) ? "Not Enough Samples" : result;
                        writer.append("NA,");
                        writer.append(getCharForNumber(swr.sample.row) + (swr.sample.column +1 ) + ",");
                        writer.append("" + swr.sample.avg_h + ",");
                        writer.append("" + swr.sample.avg_s + ",");
                        writer.append("" + swr.sample.avg_v + ",");
                        writer.append("" + swr.sample.avg_r + ",");
                        writer.append("" + swr.sample.avg_g + ",");
                        writer.append("" + swr.sample.avg_b + ",");
                        writer.append(nVPH + ",");
                        writer.append(nVPS + ",");
                        writer.append(nVPV + ",");
                        writer.append(nVNH + ",");
                        writer.append(nVNS + ",");
                        writer.append(nVNV + ",");
                        writer.append("" + swr.sample.getPixelSampleSize() + ",");
                        writer.append(String.format(Locale.UK, "%.4f", swr.colorCPDistance) + ",");
                        writer.append(String.format(Locale.UK, "%.4f", swr.colorCNDistance) + ",");
                        writer.append("" + swr.getTolerance() + ",");
                        writer.append(swr.sample.wellCenter.x + "-" +  swr.sample.wellCenter.y + ",");
                        writer.append(result);
                        writer.append("\n");
                    }
                }
            }

            // The trailing commas pad each settings row with empty cells.
            writer.append("~Settings~,,,,,,,,,,,,,,,,,,\n");
            writer.append("Plate Size:,"+spotPlateGuide.getRows()+"x"+spotPlateGuide.getColumns()+",,,,,,,,,,,,,,,,,\n");
            // Mode 0 is labelled "Ref Columns", mode 3 "Ref Colors", and every other mode
            // "none/intesity".
            String refType = (mRefType == 3) ? "Ref Colors" : "none/intesity";
            refType = (mRefType == 0) ? "Ref Columns" : refType;
            writer.append("Ref Type:,"+refType+",,,,,,,,,,,,,,,,,\n");
            if (mRefType == 0) {
                // The reference columns are written zero-based here, unlike the one-based well
                // labels above.
                writer.append("Ref -Neg:, Column" + mNCRefCol + ",,,,,,,,,,,,,,,,,\n");
                writer.append("Ref +Pos:, Column" + mPCRefCol + ",,,,,,,,,,,,,,,,,\n");
            } else if (mRefType == 3) {
                // Each packed reference colour is written as its red, green and blue components.
                writer.append("Ref -Neg:,R"+ Color.red(mNegRefColor) +"G"+Color.green(mNegRefColor) +"B"+Color.blue(mNegRefColor)+",,,,,,,,,,,,,,,,,\n");
                writer.append("Ref +Pos:,R"+ Color.red(mPosRefColor) +"G"+Color.green(mPosRefColor) +"B"+Color.blue(mPosRefColor)+",,,,,,,,,,,,,,,,,\n");
            }
            // A sample size of -1 is written as "Max".
            writer.append("Pixel Samples," + ((mSampleSize == -1)?"Max" :String.valueOf(mSampleSize))+ ",,,,,,,,,,,,,,,,,\n");
            writer.append("Tolerance:," + mTolerance + ",,,,,,,,,,,,,,,,,\n");
            writer.append("Color Filters:,"+mPassFilters+",,,,,,,,,,,,,,,,,\n");

            writer.flush();
            writer.close();
            // Set only after every row and the footer were written and the file closed without
            // error.
            mCsvSaved = true;
        } catch (IOException e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
            mCsvSaved = false;
            // The results stop where the CSV failed, so none are shown and the screen starts again.
            floatingActionButton.post(new Runnable(){
                @Override
                public void run() {
                    mTimeoutHandler.removeCallbacks(mComputeTimeoutRunnable);
                    Toast.makeText(MainActivity.this, "Could not save CSV to SD Card, error logged", Toast.LENGTH_SHORT).show();
                    onReStartState();
                }
            });
            return;
        }

        // Completion touches views, so it is posted to the main thread.
        floatingActionButton.post(new Runnable(){
            @Override
            public void run() {
                onComputeComplete();
            }
        });
    }

    /**
     * Returns the preview-to-image scale from the last adjustAspectRatio call. The sizes passed in
     * do not change the value.
     */
    private float getCaptureImageScaleFactor(Size imageSize, Size viewSize) {
        float scaleFactor;
        if (mClippedWidth ) {
            scaleFactor =  mTransformXScale;
        } else {
            scaleFactor =  mTransformYScale;
        }
        return mPreviewToImageScale;
    }

    /**
     * The well centre is the image centre plus the guide's offset for that well times the
     * preview-to-image scale. For example, an image of 1920×1080 has its centre at (960, 540). An
     * offset of (-100, 50) at scale 0.96 then gives (864, 588).
     */
    private Point getSpotWellCenter(Size imageSize, Size viewSize, int row, int column) {
        float scaleFactor = getCaptureImageScaleFactor( imageSize,  viewSize);
        int imageCentreX = imageSize.getWidth() / 2;
        int imageCentreY = imageSize.getHeight() / 2;
        Point wellPoint = spotPlateGuide.getWellTranslation(row, column, isPortrait(imageSize));
        int x = (int)(imageCentreX + ((float)wellPoint.x * scaleFactor));
        int y = (int)(imageCentreY + ((float)wellPoint.y * scaleFactor));
        Log.i(TAG, "SpotWell("+row+")("+column+") ["+wellPoint.x+"]["+wellPoint.y+"] -> ["+x+"]["+y+"]");
        // Positions off the image become (-1, -1). x equal to the width passes here but fails the
        // strict check in computeTestZones.
        if ( (x < 0 || y < 0 || x > imageSize.getWidth() || y > imageSize.getHeight()) ) {
            x = -1;
            y = -1;
        }
        return new Point(x, y);
    }

    /**
     * A square image counts as portrait.
     */
    public boolean isPortrait(Size imageSize) {
        if (imageSize.getHeight() >= imageSize.getWidth()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Luma is read at full resolution and chroma at half resolution in both axes, with 128
     * subtracted to centre chroma on zero. YUV_420_888 gives the U and V planes the same row and
     * pixel stride, so the U row stride is used for V as well.
     */
    private SpotWellPixel getPixelDatafromImage(Image img, byte[] yDataUnsigned, byte[] uDataUnsigned,
                                                byte[] vDataUnsigned, Point pixel) {
        int r, g, b;
        int y = 0, cb = 0, cr = 0;
        Image.Plane[] p = img.getPlanes();
        int pixelStrideY = p[0].getPixelStride();
        int pixelStrideUV = p[1].getPixelStride();
        int rowStrideY = p[0].getRowStride();
        int rowStrideU = p[1].getRowStride();
        try {
            y = ((int) yDataUnsigned[(pixel.y * rowStrideY) + (pixel.x * pixelStrideY)]) & 0xff;
            // For example, pixel (101, 51) reads its chroma at (50, 25).
            Point pixelUV = new Point((pixel.x / 2), (pixel.y / 2) );
            cb = (((int) uDataUnsigned[(pixelUV.y * rowStrideU) + (pixelUV.x * pixelStrideUV)]) & 0xff) - 128;
            cr = (((int) vDataUnsigned[(pixelUV.y * rowStrideU) + (pixelUV.x * pixelStrideUV)]) & 0xff) - 128;
        } catch (ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        // These coefficients convert YCbCr to RGB. With y = 128 and cb = cr = 0, all three
        // channels are 128. With y = 200 and cr = 100, r is 337, which the clamp below lowers to
        // 255.
        r = (int) (y + 1.370705 * cr);
        g = (int) (y - 0.698001 * cr - 0.337633 * cb);
        b = (int) (y + 1.732446 * cb);

        r = Math.min(Math.max(r, 0), 255);
        g = Math.min(Math.max(g, 0), 255);
        b = Math.min(Math.max(b, 0), 255);

        // Color.RGBToHSV gives hue in degrees from 0 to 360, and saturation and value from 0 to 1.
        float[] hsv = new float[3];
        Color.RGBToHSV(r, g, b, hsv);
        SpotWellPixel swp = new SpotWellPixel(r, g, b, hsv[0], hsv[1], hsv[2], mPassFilters);
        return swp;
    }

    /**
     * Needs an available texture, an open device and imageDimension, all prepared by openCamera
     * and onOpened. The null handler delivers session callbacks on the calling thread's looper,
     * and every caller here runs on the main thread.
     */
    protected void createCameraPreview() {
        try {
            Toast.makeText(this, "Take a picture as best aligned as you can, you will get a chance to align it again.", Toast.LENGTH_LONG).show();
            SurfaceTexture texture = textureView.getSurfaceTexture();
            texture.setDefaultBufferSize(imageDimension.getWidth(), imageDimension.getHeight());
            Surface surface = new Surface(texture);
            captureRequestBuilder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            captureRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
            captureRequestBuilder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON);
            captureRequestBuilder.set(CaptureRequest.CONTROL_AWB_MODE, CaptureRequest.CONTROL_AWB_MODE_AUTO);
            // The autofocus and precapture triggers are sent with every request in the repeating
            // preview.
            captureRequestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_START);
            captureRequestBuilder.set(CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER, CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER_START);
            captureRequestBuilder.addTarget(surface);

            cameraDevice.createCaptureSession(Arrays.asList(surface), new CameraCaptureSession.StateCallback() {
                @Override
                public void onConfigured(@NonNull CameraCaptureSession cameraCaptureSession) {
                    // If the device closed while the session was configuring, the session is not
                    // used.
                    if (null == cameraDevice) {
                        return;
                    }
                    cameraCaptureSessions = cameraCaptureSession;

                    // adjustAspectRatio reads the view's size and sets its transform, so it is
                    // posted to the view.
                    textureView.post(new Runnable(){
                        @Override
                        public void run() {
                            adjustAspectRatio();
                        }
                    });
                    updatePreview();
                }
                @Override
                public void onConfigureFailed(@NonNull CameraCaptureSession cameraCaptureSession) {
                    Toast.makeText(MainActivity.this, "Configuration change", Toast.LENGTH_SHORT).show();
                }
            }, null);
        } catch (CameraAccessException e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Scales the preview horizontally so the camera image keeps its aspect ratio at the full view
     * height, and centres it. For example, a 1920×1080 image in a 1080×2000 view gives a new width
     * of 1125, an x offset of -22, an x scale of about 1.042 and a preview-to-image scale of 0.96.
     */
    private void adjustAspectRatio() {
        // regW is always the shorter side and regH the longer, so the aspect ratio below is at
        // least 1.
        int regW = (isPortrait(imageDimension)) ? imageDimension.getWidth() : imageDimension.getHeight();
        int regH = (isPortrait(imageDimension)) ? imageDimension.getHeight() : imageDimension.getWidth();
        int viewWidth = textureView.getWidth();
        int viewHeight = textureView.getHeight();

        double aspectRatio = (double) regH / regW;

        int newWidth = (int) (viewHeight / aspectRatio);
        // Integer division rounds toward zero, so a difference of -45 gives an offset of -22.
        int xoff = (viewWidth - newWidth) / 2;
        int yoff = (viewHeight - viewHeight) / 2;

        mTranslateX = xoff;
        mTranslateY = yoff;

        Log.v(TAG, "cam image="+imageDimension.getWidth()+"x"+imageDimension.getHeight()+" view=" + viewWidth +"x"+viewHeight+" newView="+newWidth+"x"+viewHeight+" off="+xoff+","+yoff);
        mClippedWidth = false;
        mClippedHeight = false;
        if (xoff !=0)
            mClippedWidth = true;
        if (yoff !=0)
            mClippedHeight = true;

        mTransformXScale = (float)(newWidth)/(float)(viewWidth);
        mTransformYScale = (float)viewHeight / (float)(viewHeight);
        if (mTransformYScale == 1.0f) {
            // The longer image side divided by the view height. For example, 1920 / 2000 = 0.96.
            mPreviewToImageScale = regH/(float)(viewHeight);
        } else {
            mPreviewToImageScale = regW/(float)(viewWidth);
        }

        Matrix matrix = new Matrix();
        textureView.getTransform(matrix);
        // setScale replaces whatever transform getTransform loaded, and the translation is then
        // applied after the scale.
        matrix.setScale(mTransformXScale, mTransformYScale);
        matrix.postTranslate(mTranslateX, mTranslateY);

        textureView.setTransform(matrix);
    }

    /**
     * Set by openCamera and again by captureYUV. captureJpeg reads it.
     */
    protected CameraManager camManager;
    /**
     * Reads the flash support and preview size of the first listed camera, then opens it if camera
     * permission is already held.
     */
    private void openCamera() {

        camManager = (CameraManager) getSystemService(CAMERA_SERVICE);
        Log.e(TAG, "is camera open");
        try {
            cameraId = camManager.getCameraIdList()[0];
            CameraCharacteristics characteristics = camManager.getCameraCharacteristics(cameraId);
            Boolean available = characteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
            isFlashSupported = available == null ? false : available;

            if(isFlashSupported)
                flashButton.show();
            else
                flashButton.hide();

            StreamConfigurationMap map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
            // The first listed SurfaceTexture size becomes the preview and fallback capture size.
            imageDimension = map.getOutputSizes(SurfaceTexture.class)[0];

            // Request permissions when the camera is not granted; opening it needs that one
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{
                        Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                }, REQUEST_CAMERA_PERMISSION);
                return;
            }
            // onOpened then builds the preview. With a null handler, its callbacks arrive on this
            // thread's looper.
            camManager.openCamera(cameraId, stateCallback, null);
        } catch (CameraAccessException e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        Log.e(TAG, "openCamera X");
    }

    /**
     * Sets auto control and reapplies the torch when it was on, then starts the repeating preview
     * request on the background handler.
     */
    protected void updatePreview() {
        if(cameraDevice == null) {
            Log.e(TAG, "updatePreview error, return");
        }
        captureRequestBuilder.set(CaptureRequest.CONTROL_MODE, CameraMetadata.CONTROL_MODE_AUTO);
        if(isTorchOn)
            captureRequestBuilder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_TORCH);
        try {
            cameraCaptureSessions.setRepeatingRequest(captureRequestBuilder.build(), null, mBackgroundHandler);
        } catch (CameraAccessException e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }

    }
    /**
     * Stops the repeating preview request before the still captures. With no session yet, it does
     * nothing.
     */
    protected void pausePreview() {
        try {
            if(null != cameraCaptureSessions)
                cameraCaptureSessions.stopRepeating();
        } catch (CameraAccessException e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Closes the device and both readers and clears their fields. onPause calls it while the
     * background thread is still running.
     */
    private void closeCamera() {
        if (null != cameraDevice) {
            cameraDevice.close();
            cameraDevice = null;
        }
        if(null!= rawImageReader){
            rawImageReader.close();
            rawImageReader = null;
        }
        if(null!= jpegImageReader){
            jpegImageReader.close();
            jpegImageReader = null;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == REQUEST_CAMERA_PERMISSION) {
            // Only the first result, the camera permission, decides whether to finish; an
            // interrupted request has none.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
                // close the app
                Toast.makeText(MainActivity.this, "Sorry!!!, you can't use this app without granting permission", Toast.LENGTH_LONG).show();
                finish();
            }
        }
    }

    /**
     * The settings are reloaded first so the guide matches them. The background thread is started
     * before the camera opens, because camera callbacks need its handler.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Log.e(TAG, "onResume");
        updatePlateSetting();
        startBackgroundThread();
        if (textureView.isAvailable()) {
            openCamera();
        } else {
            textureView.setSurfaceTextureListener(textureListener);
        }
    }

    /**
     * The camera is closed before the background thread stops, so no camera callback is posted to
     * a handler that is gone.
     */
    @Override
    protected void onPause() {
        Log.e(TAG, "onPause");
        closeCamera();
        stopBackgroundThread();
        super.onPause();
    }

    /**
     * Reads the plate geometry and reference settings from the app's private preferences, with
     * defaults from SpotPlateSettings. It resets the guide once the new geometry is applied.
     */
    public void updatePlateSetting() {
        SharedPreferences sharedPref = getSharedPreferences(getString(R.string.prefs_name), Context.MODE_PRIVATE);
        int rows = sharedPref.getInt(SpotPlateSettings.SPGS_ROWS, SpotPlateSettings.mRows);
        int cols = sharedPref.getInt(SpotPlateSettings.SPGS_COLS, SpotPlateSettings.mColumns);
        int row_spacing = sharedPref.getInt(SpotPlateSettings.SPGS_ROW_SPACING, SpotPlateSettings.mRowSpacing);
        int col_spacing = sharedPref.getInt(SpotPlateSettings.SPGS_COL_SPACING, SpotPlateSettings.mColumnSpacing);
        int well_diameter = sharedPref.getInt(SpotPlateSettings.SPGS_WELL_DIAMETER, SpotPlateSettings.mWellDiameter);
        spotPlateGuide.setRows(rows);
        spotPlateGuide.setColumns(cols);
        spotPlateGuide.setRowSpacing(row_spacing);
        spotPlateGuide.setColumnSpacing(col_spacing);
        spotPlateGuide.setWellDiameter(well_diameter);
        spotPlateGuide.reset();

        mRefType = sharedPref.getInt(SpotPlateSettings.SPGS_REF_TYPE, 0);
        mNCRefCol= sharedPref.getInt(SpotPlateSettings.SPGS_NC_REF_COL, 0);
        mPCRefCol= sharedPref.getInt(SpotPlateSettings.SPGS_PC_REF_COL, 1);

        // The same array is reused, and each colorToHSV call overwrites all three entries.
        float hsv[] = new float[3];

        mPosRefColor = sharedPref.getInt(SpotPlateSettings.SPGS_POSITIVE_REF_COLOR, Color.HSVToColor(new float[]{53.0f,0.58f, 1.0f}));
        mNegRefColor = sharedPref.getInt(SpotPlateSettings.SPGS_NEGATIVE_REF_COLOR, Color.HSVToColor(new float[]{351.0f,0.68f, 0.8f}));

        Color.colorToHSV(mPosRefColor, hsv);
        // Each reference colour becomes a one-pixel well with centre (-1, -1), row and column -1
        // and well type 2. Its pixel uses no filter.
        mPosRefSWCD = new SpotWellData(new Point(-1,-1), new SpotWellPixel(Color.red(mPosRefColor), Color.green(mPosRefColor), Color.blue(mPosRefColor), hsv[0], hsv[1], hsv[2], SpotWellPixel.PIXEL_PASSS_NO_FILTER), -1,-1,2 );

        Color.colorToHSV(mNegRefColor, hsv);
        mNegRefSWCD = new SpotWellData(new Point(-1,-1), new SpotWellPixel(Color.red(mNegRefColor), Color.green(mNegRefColor), Color.blue(mNegRefColor),hsv[0], hsv[1], hsv[2], SpotWellPixel.PIXEL_PASSS_NO_FILTER), -1,-1,2 );

        mSampleSize = -1; //ignore sample size setting
        // Only the low 8 bits of the stored filter setting are kept.
        mPassFilters = (byte)(sharedPref.getInt(SpotPlateSettings.SPGS_BAND_PASS_FILTER, SpotWellPixel.PIXEL_PASSS_NO_FILTER) & 0xFF);
        mTolerance = sharedPref.getFloat(SpotPlateSettings.SPGS_TOLERANCE, SpotWellResult.DEFAULT_TOLERANCE);
    }

    private static Size chooseOptimalSize(Size[] choices, int textureViewWidth, int textureViewHeight, int maxWidth, int maxHeight, Size aspectRatio) {
        List<Size> bigEnough = new ArrayList<>();
        List<Size> notBigEnough = new ArrayList<>();
        int w = aspectRatio.getWidth();
        int h = aspectRatio.getHeight();
        for(Size option : choices) {
            if(option.getWidth() <= maxWidth && option.getHeight() <= maxHeight && option.getHeight() == option.getWidth() * h / w) {
                if(option.getWidth() >= textureViewWidth && option.getHeight() >= textureViewHeight)
                    bigEnough.add(option);
                else
                    notBigEnough.add(option);
            }
        }
        if(bigEnough.size() > 0)
            return Collections.min(bigEnough, new CompareSizesByArea());
        else if(notBigEnough.size() > 0)
            return Collections.max(notBigEnough, new CompareSizesByArea());
        else {
            Log.e(TAG, "Couldn't find any suitable preview size");
            return choices[0];
        }
    }

    static class CompareSizesByArea implements Comparator<Size> {
        @Override
        public int compare(Size lhs, Size rhs) {
            return Long.signum((long) lhs.getWidth() * lhs.getHeight() - (long) rhs.getWidth() * rhs.getHeight());
        }
    }

    /**
     * Plots the spectra of the well's negative control, positive control and sample. It fills in
     * the HSV, RGB and comparison text, colours two swatches and titles the dialog with the well's
     * label.
     */
    @Override
    public void onItemClicked(int position) {
        SpotWellResult w = mAdapter.getResult(position);
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        View dview = LayoutInflater.from(this).inflate(R.layout.well_detail_dialogue_old, null);
        dialogBuilder.setView(dview);

        //pixel sampling square, sampled reflectance information

        View samplePixel = dview.findViewById(R.id.actual_sample);
        View correctedPixel = dview.findViewById(R.id.corrected_sample);

        LineChart chart = dview.findViewById(R.id.spectraChart);
        Description d = new Description();
        d.setText("http://www.spectra-reference.example/");
        chart.setDescription(d);
        LineDataSet spos =  createSpectraDataSet(w.positiveControl.getSpectraLHTTS(), "Positive",Color.BLUE);
        LineDataSet sneg =  createSpectraDataSet(w.negativeControl.getSpectraLHTTS(), "Negative",Color.RED);
        LineDataSet ssmp =  createSpectraDataSet(w.sample.getSpectraLHTTS(), "Sample",Color.MAGENTA);
        // Highlighting is turned off on both control curves, so only sample points can be
        // selected.
        spos.setHighlightEnabled(false);
        sneg.setHighlightEnabled(false);
        ArrayList<ILineDataSet> dataSetList = new ArrayList<ILineDataSet>();
        dataSetList.add(sneg);
        dataSetList.add(spos);
        dataSetList.add(ssmp);
        LineData lineData = new LineData(dataSetList);
        chart.setData(lineData);

        TextView wavelengthInfo = dview.findViewById(R.id.wavelength_estimate_txt);
        chart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {
                // x is the wavelength in nm that createSpectraDataSet assigned, and y is the
                // reflectance.
                wavelengthInfo.setText("Highlight Data: "+e.getX()+"nm refl. "+e.getY());
            }

            @Override
            public void onNothingSelected() {
                wavelengthInfo.setText("Highlight Data: "+"None");
            }
        });
        TextView hsvInfo = dview.findViewById(R.id.hsv_raw_txt);
        hsvInfo.setText("HSV("+w.sample.avg_h+","+w.sample.avg_s+","+w.sample.avg_v+")");
        TextView hsvCorrectedInfo = dview.findViewById(R.id.hsv_corrected_txt);
        // The corrected value keeps the sample's hue and fixes saturation at 0.8 and value at 0.9.
        // The corrected swatch below uses the same numbers.
        hsvCorrectedInfo.setText("HSV_NORM("+w.sample.avg_h+",0.8,0.9)");
        TextView rgbInfo = dview.findViewById(R.id.rgb_raw_txt);
        rgbInfo.setText("RGB("+w.sample.avg_r+","+w.sample.avg_g+","+w.sample.avg_b+")");
        // This text replaces the initial label set above and stays until a chart value is
        // selected.
        wavelengthInfo.setText("WL Hue Approx. "+w.sample.getWavelength()+"nm");

        TextView txv = dview.findViewById(R.id.explainer_txt);
        // Control well types take precedence over the result. A sample well with neither result
        // stays "Undetermined".
        String explainer = "Undetermined ("+getCharForNumber(w.sample.row)+(w.sample.column+1)+")";
        if(w.sample.wellType == SpotWellData.WELL_TYPE_NEGATIVE_CONTROL) {
            explainer = "CN("+getCharForNumber(w.sample.row)+(w.sample.column+1)+")";
        } else if(w.sample.wellType == SpotWellData.WELL_TYPE_POSITIVE_CONTROL) {
            explainer = "CP("+getCharForNumber(w.sample.row)+(w.sample.column+1)+")";
        } else if(w.getResult() == SpotWellResult.RESULT_POSITIVE) {
            explainer = "Positive("+getCharForNumber(w.sample.row)+(w.sample.column+1)+")";
        } else if(w.getResult() == SpotWellResult.RESULT_NEGATIVE) {
            explainer = "Negative("+getCharForNumber(w.sample.row)+(w.sample.column+1)+")";
        }

        // Both swatch backgrounds must be GradientDrawable for these casts to succeed.
        GradientDrawable colorCorrectedDrawable = (GradientDrawable) correctedPixel.getBackground();
        colorCorrectedDrawable.setColor(Color.HSVToColor(0xFF,new float[]{w.sample.avg_h,0.8f,0.9f}));
        GradientDrawable colorSampleDrawable = (GradientDrawable) samplePixel.getBackground();
        colorSampleDrawable.setColor(Color.rgb(w.sample.avg_r,w.sample.avg_g,w.sample.avg_b));

        String wellComparisonDetail = getCharForNumber(w.positiveControl.row)+(w.positiveControl.column+1)+" +VE Ctrl  Variance: "  + String.format(Locale.UK, "%.2f", w.colorCPDistance)+"\n";
        wellComparisonDetail += getCharForNumber(w.negativeControl.row)+(w.negativeControl.column+1)+
                " -VE Ctrl  Variance: "+String.format(Locale.UK, "%.2f", w.colorCNDistance)+"\n";
        wellComparisonDetail += "Tolerance:"+w.getTolerance()+"\n";
        wellComparisonDetail += "Sampled Valid Pixels: "+w.sample.getPixelSampleSize()+"\n";
        wellComparisonDetail += "Center: ("+w.sample.wellCenter.x+","+w.sample.wellCenter.y +")";

        // Only sample wells show the comparison details. Control wells show just their role.
        txv.setText((w.sample.wellType == SpotWellData.WELL_TYPE_SAMPLE)?wellComparisonDetail : (w.sample.wellType == SpotWellData.WELL_TYPE_POSITIVE_CONTROL)? "Positive Control Well":"Negative Control Well");
        mResultDetailDialog = dialogBuilder.create();
        mResultDetailDialog.setTitle(explainer);
        mResultDetailDialog.show();
    }
    /**
     * 0 becomes "A" and 25 becomes "Z". Negative values and values of 26 or more become "?".
     */
    public static String getCharForNumber(int i) {
        return (i >= 0 && i < 26) ? String.valueOf((char)(i + 65)) : "?";
    }

    public void showResultDetails() {

    }


}
