/*
 * Collects a plate name, stores a new capture record in the app database, then closes this screen
 * and opens grid setup. The create button validates the name on the main thread and runs the
 * insert in an AsyncTask background step. onPostExecute then pops this fragment and starts
 * GridSetupActivity. A barcode delivered through setBarcodeResult is stored with the record and
 * appended to the name field.
 */
package com.draleza.spottestanalyser.ui.fragments;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.draleza.spottestanalyser.LampReaderApp;
import com.draleza.spottestanalyser.R;
import com.draleza.spottestanalyser.db.SpotPlateCaptureDB;
import com.draleza.spottestanalyser.db.models.SpotPlateCapture;
import com.draleza.spottestanalyser.ui.activities.GridSetupActivity;

public class NewScanFragment extends Fragment {

    private ImageButton       mBarcodeScanBtn;
    private EditText          mPlateNameEt;
    private Button            mCreateBtn;
    /**
     * Barcode saved with the new record; it stays null unless setBarcodeResult is called before
     * create is tapped.
     */
    private String            mBarcodeValue;

    public static NewScanFragment newInstance() {
        return new NewScanFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.stored_results_newscan_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        mCreateBtn = view.findViewById(R.id.btn_create);
        mPlateNameEt = view.findViewById(R.id.et_platename);

        mCreateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                //check plate name
                final String plateName = mPlateNameEt.getText().toString();
                // Names of 0 to 2 characters are rejected with a dialog, and nothing is inserted.
                // A 3-character name passes.
                if(plateName == null || plateName.length() < 3) {
                    AlertDialog dlg = new AlertDialog.Builder(getActivity())
                            .setMessage("Plate names should be > 3 characters long")
                            .setTitle("Pleas Fill in Plate Name").create();
                    dlg.show();
                    return;
                }

                // The application is fetched here on the main thread while the fragment is still
                // attached, so the background step needs no fragment access for the database.
                final LampReaderApp app = (LampReaderApp) getActivity().getApplication();
                AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... voids) {
                        // The application is taken on the main thread, as the fragment may be
                        // detached by now.
                        SpotPlateCaptureDB db = app.getAppDatabase();

                        // A new record carrying only the label and barcode; any other fields keep
                        // their defaults.
                        SpotPlateCapture spc = new SpotPlateCapture();
                        spc.label = plateName;
                        spc.barcode = mBarcodeValue;
                        db.spotPlateCaptureDao().insert(spc);

                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void aVoid) {
                        // A fragment detached meanwhile has no screen to leave.
                        if (getActivity() == null) {
                            return;
                        }
                        //pop this fragment

                         getActivity().getSupportFragmentManager().popBackStack();
                         Intent i = new Intent(getActivity(), GridSetupActivity.class );
                         startActivity(i);

                    }
                };
                // Runs the insert off the main thread; onPostExecute runs back on the main thread
                // only after the insert returns.
                task.execute();

            }
        });
        //TODO:barcode scan button
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    /**
     * Needs the view to exist, since it writes to the name field.
     */
    public void setBarcodeResult(String barcode) {
        mBarcodeValue = barcode;
        String txt =  mPlateNameEt.getText().toString();
        // Appends the barcode in parentheses to existing text, for example a name of Plate A with
        // barcode 123 becomes Plate A(123). An empty field gets the barcode alone.
        if(txt != null && txt.length() > 0)
            txt += "(" + barcode + ")";
        else
            txt = barcode;

        mPlateNameEt.setText(txt);
    }

}
