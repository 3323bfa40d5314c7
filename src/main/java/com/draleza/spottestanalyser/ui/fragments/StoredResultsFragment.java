/*
 * Lists stored plate captures, opens one when tapped, and deletes one after a long press and
 * confirmation. The list comes from an activity-scoped view model and is observed for the lifetime
 * of the fragment's view. A tap starts the results grid screen with the capture's uid. A confirmed
 * delete runs the DAO call in an AsyncTask, then removes the row from the adapter on the UI
 * thread.
 */
package com.draleza.spottestanalyser.ui.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.draleza.spottestanalyser.LampReaderApp;
import com.draleza.spottestanalyser.R;
import com.draleza.spottestanalyser.adapters.AdpaterItemClickListener;
import com.draleza.spottestanalyser.adapters.AdpaterItemLongClickListener;
import com.draleza.spottestanalyser.adapters.SpotPlateCaptureAdapter;
import com.draleza.spottestanalyser.db.models.SpotPlateCapture;
import com.draleza.spottestanalyser.ui.activities.ResultsGridActivity;
import com.draleza.spottestanalyser.ui.viewmodels.StoredResultsMainViewModel;

import java.util.ArrayList;
import java.util.List;

public class StoredResultsFragment extends Fragment implements AdpaterItemClickListener, AdpaterItemLongClickListener {

    private RecyclerView mRecyclerView;
    private SpotPlateCaptureAdapter mAdapter;
    private StoredResultsMainViewModel mViewModel;

    public static StoredResultsFragment newInstance() {
        return new StoredResultsFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.stored_results_main_fragment, container, false);
    }


    /**
     * Builds a vertical list with an empty adapter. The observer in onActivityCreated fills it
     * once data arrives.
     */
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        mRecyclerView = view.findViewById(R.id.rv_storeresults);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mAdapter = new SpotPlateCaptureAdapter(new ArrayList<SpotPlateCapture>());
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setClickListener(this);
        mAdapter.setLongClickListener(this);

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mViewModel = ViewModelProviders.of(getActivity()).get(StoredResultsMainViewModel.class);
        // Observing with the view's lifecycle owner stops updates when the view is destroyed, even
        // if the fragment itself lives on.
        mViewModel.getStoredSpotPlateCaptures().observe(getViewLifecycleOwner(), new Observer<List<SpotPlateCapture>>() {
            @Override
            public void onChanged(List<SpotPlateCapture> plateCaptures) {
                mAdapter.updateResult(plateCaptures);
            }
        });
    }

    @Override
    public void onItemClicked(int position) {
        Intent intent = new Intent(getActivity(), ResultsGridActivity.class);
        // The capture is identified to the grid screen only by its uid, under the result_uid key.
        intent.putExtra("result_uid",mAdapter.getResult(position).uid);
        startActivity(intent);
    }

    @Override
    public void onItemLongClicked(final int position) {
        // The capture is read when the long press happens, so the dialog acts on that object
        // rather than on whatever sits at the position later.
        final SpotPlateCapture deletePlate = mAdapter.getResult(position);
        AlertDialog deletePlateDialog = new AlertDialog.Builder(getContext())
                .setTitle("Delete Capture?")
                .setMessage("Are you sure you want to delete the capture?")
                .setNeutralButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    // Cancel simply dismisses the dialog and changes nothing.
                    public void onClick(DialogInterface dialog, int which) {
                        //NOP
                    }
                })
                .setNegativeButton("Delete", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The application object is fetched on the UI thread, before the
                        // background task starts.
                        final LampReaderApp app = (LampReaderApp) getActivity().getApplication();
                        new AsyncTask<Void, Void, Void>() {

                            @Override
                            protected Void doInBackground(Void... voids) {
                                // The delete runs off the UI thread, inside doInBackground.
                                app.getAppDatabase().spotPlateCaptureDao().delete(deletePlate);
                                return null;
                            }

                            @Override
                            protected void onPostExecute(Void aVoid) {
                                // Back on the UI thread once the delete finishes. The row is
                                // removed from the adapter at the long-pressed position.
                                mAdapter.removeData(position);
                                if (mAdapter.getItemCount()==0) {
                                    // When the last row is gone, the view model's getter is called
                                    // again and its return value is not used.
                                    mViewModel.getStoredSpotPlateCaptures();
                                }
                            }
                        }.execute();

                    }
                })
                .create();


        // Nothing is deleted until the user presses Delete in this dialog.
        deletePlateDialog.show();


    }


}
