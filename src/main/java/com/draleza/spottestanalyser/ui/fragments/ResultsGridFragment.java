/*
 * Shows the per-well results of one plate capture as a grid, and exports them as a zip of the
 * capture image and a CSV. An activity-scoped view model supplies the capture. Each change updates
 * the title and the in-progress flag, which swaps the save and export buttons. It then either asks
 * for control setup or builds one result per well on a HandlerThread and hands the list to the
 * adapter on the UI thread. Export has the user pick a zip document through the system picker. The
 * picker result writes the CSV and image into it on the background thread, then offers the
 * document to email apps. The thread runs from onStart to onStop, and saveExportFile starts it if
 * it is missing.
 */
package com.draleza.spottestanalyser.ui.fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.ParcelFileDescriptor;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.draleza.spottestanalyser.R;
import com.draleza.spottestanalyser.adapters.AdpaterItemClickListener;
import com.draleza.spottestanalyser.adapters.ResultsGridAdapter;
import com.draleza.spottestanalyser.db.models.SpotPlateCaptureWithData;
import com.draleza.spottestanalyser.db.models.SpotWellData;
import com.draleza.spottestanalyser.db.models.SpotWellResult;
import com.draleza.spottestanalyser.ui.activities.ControlSelectionActivity;
import com.draleza.spottestanalyser.ui.activities.ResultDetailActivity;
import com.draleza.spottestanalyser.ui.dialog.ResultGridInfoDialogFragment;
import com.draleza.spottestanalyser.ui.viewmodels.ResultsFragmentViewModel;
import com.draleza.spottestanalyser.utilities.PlateUtils;
import com.draleza.spottestanalyser.utilities.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ResultsGridFragment extends Fragment implements AdpaterItemClickListener {

    private static final String TAG = "ResultsGridFragment";
    /**
     * Request code for the create-document picker; onActivityResult acts only on a result carrying
     * this code.
     */
    private static final int CREATE_EXPORT_FILE = 1;
    private RecyclerView mRecyclerView;
    private ResultsGridAdapter mAdapter;
    private ResultsFragmentViewModel mViewModel;
    /**
     * Latest capture from the view model, replaced on every change. It is read by the background
     * processing, the export and item clicks, and stays null until the first change arrives.
     */
    private  SpotPlateCaptureWithData mCaptureData;
    private TextView mTitleTV;
    private ImageButton mExportButton;
    private ImageButton mSaveButton;
    private ProgressBar mProgressBar;
    private AlertDialog mControlAlert;
    /**
     * Work posted here runs on mBackgroundThread. Both fields are null while the thread is
     * stopped, which startBackgroundThread uses as its "not running" test.
     */
    private Handler mBackgroundHandler;
    private HandlerThread mBackgroundThread;

    public static ResultsGridFragment newInstance() {
        return new ResultsGridFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.results_fragment_grid_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {

        mRecyclerView = view.findViewById(R.id.rv_results);
        mSaveButton = view.findViewById(R.id.btn_save);
        mExportButton = view.findViewById(R.id.btn_export);
        mTitleTV = view.findViewById(R.id.tv_title);
        mProgressBar = view.findViewById(R.id.progress_bar);
        // The adapter starts with an empty list. processResults later replaces it, passing the
        // capture's real column count in the same argument position.
        mAdapter = new ResultsGridAdapter(new ArrayList<SpotWellResult>(),3);
        // No layout manager is set here, yet processResults casts getLayoutManager() to
        // GridLayoutManager, so one must already be attached before results arrive.
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setClickListener(this);
        Button infoButton = view.findViewById(R.id.btn_show_info);
        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager fm = getActivity().getSupportFragmentManager();
                ResultGridInfoDialogFragment infoDialogFragment = ResultGridInfoDialogFragment.newInstance();
                infoDialogFragment.show(fm, "fragment_info");
            }
        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Scoped to the activity, so the capture and the in-progress flag are the same objects the
        // hosting activity sees.
        mViewModel = ViewModelProviders.of(getActivity()).get(ResultsFragmentViewModel.class);
        mViewModel.getInProgress().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(final Boolean inProgress) {

                    // Exactly one button is visible: true shows save and hides export, false shows
                    // export and hides save.
                    mSaveButton.setVisibility(inProgress ? View.VISIBLE:View.GONE);
                    mExportButton.setVisibility(inProgress ? View.GONE:View.VISIBLE);

            }
        });

          // Built once and reused. shouldProcessResults shows or hides this same dialog every time
          // the capture changes.
          mControlAlert = new AlertDialog.Builder(getContext())
                .setTitle("Control Calibration Needs Setup")
                .setMessage("Setup Control Well Comparison Mode now?")
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Hands over the capture uid and the from_capture flag so the selection
                        // screen sets controls for this capture.
                        Intent intent = new Intent(getActivity(), ControlSelectionActivity.class);
                        intent.putExtra("result_uid",mCaptureData.spotPlateCapture.uid);
                        intent.putExtra("from_capture",true);
                        startActivity(intent);
                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Declining closes the hosting activity, since results cannot be computed
                        // without both controls.
                        getActivity().finish();
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .create();
    }

    /**
     * An unset ref type on either control means that control is not configured. Results are
     * computed only once both controls are set, otherwise the setup prompt is shown.
     */
    private void shouldProcessResults() {
        if (mCaptureData.spotPlateCapture.negativeRefType == SpotWellResult.REF_TYPE_CONTROL_UNSET || mCaptureData.spotPlateCapture.positiveRefType == SpotWellResult.REF_TYPE_CONTROL_UNSET) {
              mControlAlert.show();
        } else {
            mControlAlert.hide();
            mProgressBar.setVisibility(View.VISIBLE);
            // mBackgroundHandler is created in onStart, and the capture observer is only
            // registered in onResume, so the handler exists whenever a change reaches this point.
            mBackgroundHandler.post(new Runnable() {
                @Override
                public void run() {
                    processResults();
                }
            });
        }
    }

    /**
     * Runs on the background thread. The work touches only mCaptureData and PlateUtils, and every
     * view update, the span count too, is handed back to the UI thread through mRecyclerView.post.
     */
    private void processResults() {
        // Presized to rows times cols. For example, an 8 x 12 plate reserves 96 slots, and the
        // list still grows if there are more well entries.
        final List<SpotWellResult> completeResults = new ArrayList<>(mCaptureData.spotPlateCapture.rows * mCaptureData.spotPlateCapture.cols);
        // Read on the background thread but used only inside the runnable posted to the UI thread.
        final GridLayoutManager lm = ((GridLayoutManager)mRecyclerView.getLayoutManager());
        // The column count of the capture these results come from, even if a newer one arrives.
        final int cols = mCaptureData.spotPlateCapture.cols;
        for (SpotWellData wellData: mCaptureData.spotWellDatas) {

            Log.d(TAG,"New Well"+wellData.row+":"+wellData.column);
            // The computed type is stored back on the shared well data object, and the result
            // below gets its own fresh call to getWellType.
            wellData.wellType = PlateUtils.getWellType(mCaptureData,wellData.row,wellData.column);
            Log.d(TAG,"Type"+wellData.wellType);
            completeResults.add(new SpotWellResult(
                    wellData,
                    PlateUtils.negativeControlForSample(mCaptureData,wellData.row,wellData.column),
                    PlateUtils.positiveControlForSample(mCaptureData,wellData.row,wellData.column),
                    PlateUtils.getWellType(mCaptureData,wellData.row,wellData.column)));
            Log.d(TAG,"New Result Added" + completeResults.size());
        }
        // Posting to the view returns to the UI thread, which is required for changing the adapter
        // and the progress bar.
        mRecyclerView.post(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG,"Update Results S");
                // One span per plate column, so a 12-column plate gives rows of 12 cells, with
                // wells filled in the order of spotWellDatas.
                lm.setSpanCount(cols);
                mAdapter.updateResult(completeResults,cols);
                Log.d(TAG,"Update Results E");
                // Hides the spinner made visible in shouldProcessResults.
                mProgressBar.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new observer is added on every resume in place of the old one; it re-runs
        // shouldProcessResults on every change.
        mViewModel.getStoredSpotPlateCapture().removeObservers(this);
        mViewModel.getStoredSpotPlateCapture().observe(this, new Observer<SpotPlateCaptureWithData>() {
            @Override
            public void onChanged(SpotPlateCaptureWithData spotPlateCaptureWithData) {

                mCaptureData = spotPlateCaptureWithData;
                // The title is the capture date in the form year/month/day followed by a bullet
                // separator, then the capture label.
                String dateString = DateFormat.format("yyyy/MM/dd \u2022 ", mCaptureData.spotPlateCapture.captureDateTime).toString();
                mTitleTV.setText(dateString + mCaptureData.spotPlateCapture.label);
                // Setting the shared flag fires the observer from onActivityCreated, which picks
                // which of save or export to show.
                mViewModel.getInProgress().setValue(mCaptureData.spotPlateCapture.inProgress);
                shouldProcessResults();
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with stopBackgroundThread in onStop, so the thread lives only while the fragment
        // is started.
        startBackgroundThread();
    }

    @Override
    public void onStop() {
        super.onStop();
        stopBackgroundThread();
    }

    @Override
    public void onItemClicked(int position) {
        Intent intent = new Intent(getActivity(), ResultDetailActivity.class);
        intent.putExtra("result_uid",mCaptureData.spotPlateCapture.uid);
        // The position indexes spotWellDatas directly. This matches the grid because
        // processResults adds exactly one result per well in that list's order.
        SpotWellData wellData = mCaptureData.spotWellDatas.get(position);
        intent.putExtra("sample_row",wellData.row);
        intent.putExtra("sample_col",wellData.column);
         startActivity(intent);
    }

    public void exportResult() {
        // The system picker lets the user choose where the zip goes. The chosen URI comes back
        // through onActivityResult.
        Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        // Only the file's name is used, as the suggested document title.
        File exportTemp = PlateUtils.getExportFile(getActivity(),mCaptureData.spotPlateCapture);
        String fileName = exportTemp.getName();
        intent.setType("application/zip");
        intent.putExtra(Intent.EXTRA_TITLE, fileName);
        startActivityForResult(intent, CREATE_EXPORT_FILE);
    }

    public void saveExportFile(final Uri zipUri) {
        // The picker result can arrive while the fragment is stopped and the thread cleared, so
        // the thread is started here if needed.
        if (mBackgroundHandler==null) {
            startBackgroundThread();
        }
        mBackgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                // The CSV is built from the adapter's current results, so it reflects whatever the
                // grid last received from processResults.
                File csvFile = writeResultsToCSV();
                File imageFile = PlateUtils.getImageFileName(getActivity(),mCaptureData.spotPlateCapture);
                // createZip returns null when either input file is unreadable or the zip could not
                // be written. Then nothing is shared.
                final Uri exportUri = createZip(zipUri,imageFile,csvFile);
                if (exportUri == null) {
                    return;
                }
                // Returns to the UI thread before starting the email activity.
                mRecyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                          shareExportedResult(exportUri);
                    }
                });

            }
        });

    }

    public void shareExportedResult(Uri uri) {

        Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
        emailIntent.setData(Uri.parse("mailto:")); // only email apps should handle this
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Export Results");
        // The chosen document is attached as it is, with the right to read it.
        emailIntent.putExtra(Intent.EXTRA_STREAM, uri);
        emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // If no app handles the mailto intent, nothing is started and the user gets no message.
        if (emailIntent.resolveActivity(getActivity().getPackageManager()) != null) {
            startActivity(emailIntent);
        }
    }

    private File writeResultsToCSV() {
        // The row count comes from the adapter. If results have not been processed yet, the file
        // holds only the header and the settings block.
        int elements = mAdapter.getItemCount();
        File resultsFile = PlateUtils.getDataFileName(getActivity(),mCaptureData.spotPlateCapture);
        try (FileWriter writer = new FileWriter(resultsFile)) {

            // write header
            writer.append("Plate ID,Well Location,avg h_smpl,avg s_smpl,avg v_smpl,avg r_smpl,avg g_smpl,avg b_smpl,avg h_pc,avg s_pc,avg v_pc,avg h_nc,avg s_nc,avg v_nc,pixels sampled,pc diff,nc diff,tolerance,well pixel center, result\n");
            for (int i = 0; i < elements; i++) {
                SpotWellResult result = mAdapter.getResult(i);
                // Only sample wells have control comparisons. Every other well type gets n/a in
                // the control and distance columns and a tolerance of 0.0.
                if (result.sample.wellType == SpotWellData.WELL_TYPE_SAMPLE) {

                    // The well location is StringUtils.getCharForNumber(row) followed by the
                    // 1-based column, so column index 4 is written as 5. The two distances use
                    // Locale.UK, giving a dot as the decimal separator, which cannot collide with
                    // the CSV commas.
                    writer.append("NA,"
                            + StringUtils.getCharForNumber(result.sample.row) + (result.sample.column + 1)
                            + "," + result.sample.avg_h
                            + "," + result.sample.avg_s
                            + "," + result.sample.avg_v
                            + "," + result.sample.avg_r
                            + "," + result.sample.avg_g
                            + "," + result.sample.avg_b
                            + "," + result.positiveControl.avg_h
                            + "," + result.positiveControl.avg_s
                            + "," + result.positiveControl.avg_v
                            + "," + result.negativeControl.avg_h
                            + "," + result.negativeControl.avg_s
                            + "," + result.negativeControl.avg_v
                            + "," + result.sample.getPixelSampleSize()
                            + "," + String.format(Locale.UK, "%.4f", result.colorCPDistance)
                            + "," + String.format(Locale.UK, "%.4f", result.colorCNDistance)
                            + "," + result.getTolerance()
                            + "," + result.sample.wellCenter.x + "-" + result.sample.wellCenter.y
                            + "," + StringUtils.getResultString(result.getResult())
                    );


                    writer.append("\n");
                } else {
                    // Non-sample rows keep the same column layout as the header, so each field
                    // still lines up under its heading.
                    writer.append("NA,"
                            + StringUtils.getCharForNumber(result.sample.row) + (result.sample.column + 1)
                            + "," + result.sample.avg_h
                            + "," + result.sample.avg_s
                            + "," + result.sample.avg_v
                            + "," + result.sample.avg_r
                            + "," + result.sample.avg_g
                            + "," + result.sample.avg_b
                            + "," + "n/a"
                            + "," + "n/a"
                            + "," + "n/a"
                            + "," + "n/a"
                            + "," + "n/a"
                            + "," + "n/a"
                            + "," + result.sample.getPixelSampleSize()
                            + "," + "n/a"
                            + "," + "n/a"
                            + "," + "0.0"
                            + "," + result.sample.wellCenter.x + "-" + result.sample.wellCenter.y
                            + "," +"n/a"
                    );


                    writer.append("\n");
                }
            }
            // A settings block follows the data rows. Each line is padded with trailing empty
            // fields after its label and values.
            writer.append("~Settings~,,,,,,,,,,,,,,,,,,\n");
            writer.append("Plate Barcode:," +
                    mCaptureData.spotPlateCapture.barcode
                    + ",,,,,,,,,,,,,,,,,\n");

            writer.append("Plate Size:,"
                    + mCaptureData.spotPlateCapture.rows + "x" + mCaptureData.spotPlateCapture.cols
                    + ",,,,,,,,,,,,,,,,,\n");

            String posType = StringUtils.getRefTypeString(mCaptureData.spotPlateCapture.positiveRefType);
            String negType = StringUtils.getRefTypeString(mCaptureData.spotPlateCapture.negativeRefType);
            // Each reference description is built from the plate size, the reference type and the
            // reference well position and color.
            String posWell = StringUtils.getRefWellString(mCaptureData.spotPlateCapture.rows,mCaptureData.spotPlateCapture.cols,mCaptureData.spotPlateCapture.positiveRefType,mCaptureData.spotPlateCapture.posRow,mCaptureData.spotPlateCapture.posCol,mCaptureData.spotPlateCapture.posColor);
            String negWell = StringUtils.getRefWellString(mCaptureData.spotPlateCapture.rows,mCaptureData.spotPlateCapture.cols,mCaptureData.spotPlateCapture.negativeRefType,mCaptureData.spotPlateCapture.negRow,mCaptureData.spotPlateCapture.negCol,mCaptureData.spotPlateCapture.negColor);

            writer.append("-Neg Ref Type:,"+negType+","+negWell+",,,,,,,,,,,,,,,,\n");
            writer.append("+Pos Ref Type:,"+posType+","+posWell+",,,,,,,,,,,,,,,,\n");
            writer.append("Tolerance:,"+mCaptureData.spotPlateCapture.tolerance+",,,,,,,,,,,,,,,,,\n");
            writer.flush();
            writer.close();

        } catch (IOException e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
            // A partial file is not exported.
            resultsFile.delete();
        }
        // The file is returned even after a failed write has deleted it. createZip's canRead check
        // then fails and yields null, so nothing is shared.
        return resultsFile;

    }

    /**
     * Writes the image and then the CSV into the document chosen by the user. Returns the same URI,
     * or null if writing failed.
     */
    private Uri createZip(Uri zipUri, File imageFile,File csvFile) {

        if(!imageFile.canRead()||!csvFile.canRead()) {
            System.out.println("Cannot read one or more files" + imageFile.getName()+","+csvFile.getName());
            return null;
        }
        // Opening with mode "w" gives a descriptor for the content-resolver document. The zip is
        // written straight into it, not into a local file; both are closed however writing ends.
        try (ParcelFileDescriptor fileDescriptor = getActivity().getContentResolver().openFileDescriptor(zipUri, "w");
             ZipOutputStream zout = new ZipOutputStream(new FileOutputStream(fileDescriptor.getFileDescriptor()))) {
            // The image is written as the first entry under its own file name, and the CSV as the
            // second.
            zout.setLevel(Deflater.DEFAULT_COMPRESSION);

            // zip the imageFile
            ZipEntry ze= new ZipEntry(imageFile.getName());
            zout.putNextEntry(ze);
            FileInputStream in = new FileInputStream(imageFile);

            int len;
            // Both files are copied through this single buffer, in chunks of up to 4092 bytes.
            byte[] buffer = new byte[4092];
            while((len=in.read(buffer)) != -1){
                zout.write(buffer, 0, len);
            }
            in.close();
            zout.closeEntry();

            System.out.println("Image File Written");

            // zip the csv File
            ze= new ZipEntry(csvFile.getName());
            zout.putNextEntry(ze);
            in = new FileInputStream(csvFile);

            while((len=in.read(buffer)) != -1){
                zout.write(buffer, 0, len);
            }
            in.close();
            zout.closeEntry();
            zout.close();
            System.out.println("CSV File Written");

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        // The same URI the user picked is returned, and saveExportFile passes it on to
        // shareExportedResult.
        return zipUri;
    }

    /**
     * Starts a background thread and its {@link Handler}.
     */
    private void startBackgroundThread() {

        if (mBackgroundHandler==null) {
            // Starts the looper thread only if no handler exists, so a repeated call while running
            // creates no second thread.
            mBackgroundThread = new HandlerThread("CameraBackground");
            mBackgroundThread.start();
            mBackgroundHandler = new Handler(mBackgroundThread.getLooper());
        }
    }

    private void stopBackgroundThread() {
        // quitSafely lets messages already due finish, and join waits for the thread to end.
        // Processing or export work that has started therefore completes before the fields are
        // cleared.
        mBackgroundThread.quitSafely();
        try {
            mBackgroundThread.join();
            // Clearing both fields lets the next onStart or saveExportFile create a fresh thread.
            // If join is interrupted, they stay set and startBackgroundThread creates no new one.
            mBackgroundThread = null;
            mBackgroundHandler = null;
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);
        if (requestCode == CREATE_EXPORT_FILE
                && resultCode == Activity.RESULT_OK) {
            // The result data contains a URI for the document or directory that
            // the user selected.
            Uri uri = null;
            if (resultData != null) {
                uri = resultData.getData();
                // Only the read and write grant bits from the returned intent are kept.
                // takePersistableUriPermission keeps that access to the chosen document beyond
                // this session.
                int takeFlags = resultData.getFlags()
                        & (Intent.FLAG_GRANT_READ_URI_PERMISSION
                        | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                getActivity().getContentResolver().takePersistableUriPermission(uri, takeFlags);
                // Writing and sharing continue asynchronously on the background thread.
                saveExportFile(uri);
            }
        }
    }

}
