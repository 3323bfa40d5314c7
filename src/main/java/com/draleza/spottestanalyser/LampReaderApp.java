/*
 * Application subclass whose onCreate runs once per process: it starts Fresco image loading, makes
 * sure the base plate folder exists, and builds the Room database that other code fetches through
 * getAppDatabase. The database handle stays null until onCreate has run. createFakeData seeds one
 * 3 x 4 sample capture with computed well centres and colours, but only when no capture is stored
 * yet. The builder does not allow main-thread queries, so createFakeData's reads and inserts must
 * run on a background thread.
 */
package com.draleza.spottestanalyser;

import android.app.Application;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.os.AsyncTask;

import androidx.room.Room;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.draleza.spottestanalyser.db.SpotPlateCaptureDB;
import com.draleza.spottestanalyser.db.models.SpotPlateCapture;
import com.draleza.spottestanalyser.db.models.SpotWellData;
import com.draleza.spottestanalyser.utilities.PlateUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.Random;

public class LampReaderApp extends Application {

    private SpotPlateCaptureDB mAppDB = null;

    public void onCreate() {
        super.onCreate();

        Fresco.initialize(this);

        File mainFolder = new File(PlateUtils.getBaseDir(this));
        // mkdir creates only the last folder of the path, so it succeeds only when the parent
        // already exists.
        if (!mainFolder.exists()) {
            mainFolder.mkdir();
        }
        // The string is the database file name; Room opens the file lazily, on first use of a DAO,
        // not here.
        mAppDB = Room.databaseBuilder(getApplicationContext(),
                SpotPlateCaptureDB.class, "lamp-reader-db").build();

        AsyncTask<Void, Void, Void> asyncTask = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
            }
        };

        asyncTask.execute();
    }

    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    public void onLowMemory() {
        super.onLowMemory();
    }

    public SpotPlateCaptureDB getAppDatabase() {
        return mAppDB;
    }

    private void createFakeData() {

        // Seeding only an empty table means repeated calls never add a second fake capture.
        if (mAppDB.spotPlateCaptureDao().getAllSync().size() < 1) {

            SpotPlateCapture sampleCapture = new SpotPlateCapture();
            sampleCapture.rows = 3;
            sampleCapture.cols = 4;
            sampleCapture.captureDateTime = new Date();
            sampleCapture.label = "Fake Capture";
            sampleCapture.notes = "Fake noty noty note";
            sampleCapture.rowSpacing = 10;
            sampleCapture.colSpacing = 10;
            sampleCapture.wellDiameter = 60;
            sampleCapture.tolerance = 15;
            sampleCapture.inProgress = false;

            // The row id returned by the insert is the foreign key every well below points at, so
            // the capture must be inserted first.
            long sampleEntryId = getAppDatabase().spotPlateCaptureDao().insert(sampleCapture);

            ArrayList<SpotWellData> plateSamples = new ArrayList<>();

            for (int row = 0; row < sampleCapture.rows; row++) {
                for (int col = 0; col < sampleCapture.cols; col++) {
                    SpotWellData sample = new SpotWellData();
                    sample.row = row;
                    sample.column = col;
                    sample.spotPlateCaptureId = sampleEntryId;

                    // Integer math with diameter 60 and spacing 10: row 1, column 2 gives cx = 30
                    // + 60 + 10 = 100 and cy = 30 + 120 + 10 = 160.
                    int cx = (sampleCapture.wellDiameter / 2) + (sampleCapture.wellDiameter * row) + sampleCapture.colSpacing;
                    int cy = (sampleCapture.wellDiameter / 2) + (sampleCapture.wellDiameter * col) + sampleCapture.rowSpacing;
                    sample.wellCenter = new Point(cx, cy);

                    // With 4 columns, column 2 always gets (231, 198, 9) and column 3 always gets
                    // (225, 81, 47); columns 0 and 1 are picked at random below.
                    if (sample.column == (sampleCapture.cols - 2)) {
                        sample.avg_r = 231;
                        sample.avg_g = 198;
                        sample.avg_b = 9;
                    } else if (sample.column == (sampleCapture.cols - 1)) {
                        sample.avg_r = 225;
                        sample.avg_g = 81;
                        sample.avg_b = 47;
                    } else {
                        // nextInt(3) yields 0, 1 or 2 and only 2 passes the test, so roughly one
                        // well in three gets the red-orange colour.
                        int predicate = new Random().nextInt(3);
                        if (predicate > 1) {
                            sample.avg_r = 225;
                            sample.avg_g = 81;
                            sample.avg_b = 47;
                        } else {
                            sample.avg_r = 231;
                            sample.avg_g = 198;
                            sample.avg_b = 9;
                        }
                    }

                    int targetColor = Color.rgb(sample.avg_r, sample.avg_g, sample.avg_b);
                    float[] hsvColor = new float[3];
                    // colorToHSV fills hue in 0 to 360 and saturation and value in 0 to 1, so the
                    // stored HSV averages stay consistent with the RGB ones.
                    Color.colorToHSV(targetColor, hsvColor);
                    sample.avg_h = hsvColor[0];
                    sample.avg_s = hsvColor[1];
                    sample.avg_v = hsvColor[2];

                    plateSamples.add(sample);
                }
            }
            // All wells go in with one DAO call after the whole grid is built.
            getAppDatabase().spotWellDataDao().insertAll(plateSamples);
        }
    }
}
