/*
 * Lets the user set the spacing between wells with plus and minus buttons or a pinch gesture on
 * the well guide preview. The value is held in the activity-scoped GridViewModel shared with the
 * column and row screens. Touches on the guide go to a ScaleGestureDetector, whose callbacks scale
 * the spacing captured at gesture start and write it to the LiveData. The LiveData observer then
 * updates the label and the guide. onResume redraws the guide from all shared grid values.
 */
package com.draleza.spottestanalyser.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.draleza.spottestanalyser.R;
import com.draleza.spottestanalyser.ui.viewmodels.GridViewModel;
import com.draleza.spottestanalyser.views.SpotPlateWellGuideView;

public class GridSetupSpacingFragment extends Fragment implements ScaleGestureDetector.OnScaleGestureListener, View.OnTouchListener {

    private GridViewModel mViewModel;
    private TextView      mCounter;
    private SpotPlateWellGuideView mGuideView;

    private MutableLiveData<Integer> mData;
    private ScaleGestureDetector mScaleDetector;

    /**
     * Running product of scale factors since the current pinch began; onScaleEnd sets it back to
     * 1.
     */
    private float mScale = 1.0f;
    /**
     * Spacing captured when a pinch starts. It is the base that the accumulated scale multiplies.
     */
    private int   mStartSpacing = 1;

    public static GridSetupSpacingFragment newInstance() {
        return new GridSetupSpacingFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.grid_setup_spacing_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        mCounter = view.findViewById(R.id.tv_spacing_num);
        mGuideView = view.findViewById(R.id.spotguide);
        // Routes all touches on the guide to onTouch, which hands them to the scale detector.
        mGuideView.setOnTouchListener(this);

        View btn;

        btn = view.findViewById(R.id.btn_dec);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int v = mData.getValue();
                // Decrements while the value is 1 or more, so the buttons can bring spacing down
                // to 0. From 1 a tap stores 0; at 0 the toast shows.
                if(v >= 1)
                    mData.setValue(v-1);
                else
                    Toast.makeText(getContext(), "Value must be >= 0", Toast.LENGTH_SHORT).show();
            }
        });

        btn = view.findViewById(R.id.btn_inc);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int v = mData.getValue();
                // Increments while below 48, so 48 is the largest value reachable by the buttons.
                if(v < 48)
                    mData.setValue(++v);
                else
                    Toast.makeText(getContext(), "Value must be <= 48", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mViewModel = ViewModelProviders.of(getActivity()).get(GridViewModel.class);
        // Created here rather than in onViewCreated, so a touch on the guide relies on this call
        // having run first.
        mScaleDetector = new ScaleGestureDetector(getContext(), this);
        mData = mViewModel.getWellSpacingLiveData();
        // Observer bound to the view lifecycle. Each spacing change, from a button or a pinch,
        // updates the label, sets both spacings on the guide, then resets and redraws it.
        mData.observe(getViewLifecycleOwner(), new Observer<Integer>() {
            @Override
            public void onChanged(Integer integer) {
                mCounter.setText(integer.toString());
                mGuideView.setColumnSpacing(integer);
                mGuideView.setRowSpacing(integer);
                mGuideView.reset();
                mGuideView.invalidate();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        mGuideView.setColumnSpacing(mViewModel.getWellSpacingLiveData().getValue());
        mGuideView.setRowSpacing(mViewModel.getWellSpacingLiveData().getValue());
        mGuideView.setWellDiameter(mViewModel.getWellDiameterLiveData().getValue());
        mGuideView.setColumns(mViewModel.getColCountLiveData().getValue());
        mGuideView.setRows(mViewModel.getRowCountLiveData().getValue());
        mGuideView.reset();
        mGuideView.invalidate();

    }


    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        // Accumulates factors over the gesture. For example, with a start spacing of 10 and
        // factors of 1.1 then 1.2, mScale becomes 1.32 and the stored value is (int)13.2 = 13.
        mScale *= detector.getScaleFactor();
        // Treats a start spacing of 0 as 1, so pinching out from 0 can still grow the value.
        int val = mStartSpacing > 1 ? mStartSpacing : 1;
        mData.setValue((int)(val  * mScale));
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        // Captures the current spacing as the base for this gesture and seeds mScale with the
        // first factor. The value is written immediately so the preview reacts at once.
        mStartSpacing = mData.getValue();
        mScale = detector.getScaleFactor();
        mData.setValue((int)(mStartSpacing  * mScale));
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        mScale =1.0f;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Returning true consumes every touch on the guide, so the detector receives the whole
        // gesture sequence.
        mScaleDetector.onTouchEvent(motionEvent);
        return true;
    }
}
