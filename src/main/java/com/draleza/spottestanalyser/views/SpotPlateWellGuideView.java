/*
 * Draws a grid of circular well outlines with a character label per row and a number per column,
 * and lets the user drag to pan and pinch to zoom. reset() builds two tables of well centres in
 * plate units about the origin: one with rows running right to left across the screen, and one
 * turned so rows run downward. getUnitScaleFactor() converts units to pixels from the view size
 * and the clamped zoom. onDraw places the first table at the view centre plus the pan, and
 * getWellTranslation gives the same offsets without the centre.
 */
package com.draleza.spottestanalyser.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import androidx.core.view.MotionEventCompat;

import com.draleza.spottestanalyser.R;
import com.draleza.spottestanalyser.ui.activities.MainActivity;

/**
 * Implements the scale listener itself, so the pinch detector built in the constructor reports
 * straight back to this view.
 */
public class SpotPlateWellGuideView extends View implements ScaleGestureDetector.OnScaleGestureListener {

    private Paint mCirclePaint;
    private Paint mTextPaint;
    private int mColumns = 6;
    private int mRows = 4;
    private int mRowSpacing = 10;
    private int mColumnSpacing = 10;
    /**
     * Defaults before the constructor runs; here the radius comes from integer division, 48 / 2 =
     * 24, but the constructor replaces both values from the layout attributes.
     */
    private int mWellDiameter = 96 / 2;
    private float mWellRadius = mWellDiameter / 2;
    /**
     * Plate extent in units, set by reset(); while it is zero, getUnitScaleFactor would divide by
     * zero.
     */
    private int mPlateUnitWidth = 0;
    private int mPlateUnitHeight = 0;
    /**
     * Fraction of the matching view side that the plate's side with more wells fills, kept within
     * MIN_SCALE..MAX_SCALE.
     */
    private float mScale = 0.75f;

    private static float MAX_SCALE = 0.9f;
    private static float MIN_SCALE = 0.2f;
    /**
     * Pan in pixels, accumulated from drags and added to every well position.
     */
    private int mPanX = 0;
    private int mPanY = 0;
    private Point[][] mUnitWellCentres = null;
    private Point[][] mUnitWellCentresRotate270 = null;


    /**
     * Reads the grid size, spacing, well diameter and zoom from the XML attributes, with defaults
     * of 2 by 2 wells, spacing 5, diameter 25 and zoom 0.75. It then builds the paints and the
     * unit tables.
     */
    public SpotPlateWellGuideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.SpotPlateWellGuideView);
        mColumns = a.getInt(R.styleable.SpotPlateWellGuideView_guideColumns, 2);
        mRows = a.getInt(R.styleable.SpotPlateWellGuideView_guideRows, 2);
        mColumnSpacing = a.getInt(R.styleable.SpotPlateWellGuideView_guideColumnSpacing, 5);
        mRowSpacing = a.getInt(R.styleable.SpotPlateWellGuideView_guideRowSpacing, 5);
        mWellDiameter = a.getInt(R.styleable.SpotPlateWellGuideView_guideWellDiameter, 25);
        // Float division, so an odd diameter such as 25 gives a radius of 12.5.
        mWellRadius = mWellDiameter / 2f;
        setScale(a.getFloat(R.styleable.SpotPlateWellGuideView_guideScale, .75f));
        a.recycle();
        mScaleDetector = new ScaleGestureDetector(context, this);
        // Must follow the attribute reads, because reset() sizes the tables from those fields.
        init();
    }

    private void init() {
        mCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mCirclePaint.setStyle(Paint.Style.STROKE);
        mCirclePaint.setColor(Color.BLUE);
        mCirclePaint.setStrokeWidth(2);

        mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setStyle(Paint.Style.STROKE);
        mTextPaint.setColor(Color.BLUE);
        mTextPaint.setStrokeWidth(2);
        // Fills the tables before any draw or translation call indexes them.
        reset();
    }

    /**
     * Pixels per plate unit: the side with more wells is fitted to the view axis it is drawn
     * along, then multiplied by mScale. For example, 4 rows, 6 columns, diameter 25 and spacing 5
     * give a unit width of 6*25 + 5*5 = 175, and a view height of 1400 at mScale 0.75 gives 1400 /
     * 175 * 0.75 = 6. Before layout the view size is 0, so the result is 0.
     */
    public float getUnitScaleFactor() {
        float scaleFactor = 1f;
        if (mRows >= mColumns) {
            scaleFactor = (float) getWidth() / (float) mPlateUnitHeight;
            scaleFactor = scaleFactor * mScale;
        } else {
            scaleFactor = (float) getHeight() / (float) mPlateUnitWidth;
            scaleFactor = scaleFactor * mScale;
        }
        return scaleFactor;
    }

    /**
     * Screen centre of a well: its unrotated unit centre is scaled to pixels, moved to the view
     * centre and then by the pan, and the int cast drops fractions. Indices must lie within the
     * sizes reset() last used.
     */
    private Point getWellPosition(int row, int column) {
        float scaleFactorX;
        float scaleFactorY;

        scaleFactorX = scaleFactorY = getUnitScaleFactor();

        Point unitPoint = mUnitWellCentres[row][column];
        Point plateCentre = new Point(getWidth() / 2, getHeight() / 2);

        //apply scale and pan
        unitPoint = new Point((int) (plateCentre.x + ((float) unitPoint.x * scaleFactorX)) + mPanX, (int) (plateCentre.y + ((float) unitPoint.y * scaleFactorY)) + mPanY);
        return unitPoint;
    }

    public Point getWellTranslation(int row, int column) {
        return getWellTranslation(row, column, true);
    }

    /**
     * Pixel offset of a well from the view centre, pan included. When unrotated is false it reads
     * the turned table, in which each unrotated point (x, y) appears as (y, -x), so the pan is
     * turned the same way. For example, unit point (45, -75) at scale 6 with pan (10, 20) gives
     * (280, -430), and its turned entry (-75, -45) gives (-430, -280).
     */
    public Point getWellTranslation(int row, int column, boolean unrotated) {
        float scaleFactor = getUnitScaleFactor();
        Point unitPoint = null;

        if (unrotated) {
            unitPoint = mUnitWellCentres[row][column];
            unitPoint = new Point((int) (unitPoint.x * scaleFactor) + mPanX, (int) (unitPoint.y * scaleFactor) + mPanY);
        } else {
            unitPoint = mUnitWellCentresRotate270[row][column];
            unitPoint = new Point((int) (unitPoint.x * scaleFactor) + mPanY, (int) (unitPoint.y * scaleFactor) - mPanX);
        }
        return unitPoint;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        for (int rowIndex = 0; rowIndex < mRows; rowIndex++) {
            for (int columnIndex = 0; columnIndex < mColumns; columnIndex++) {
                Point unitPoint = getWellPosition(rowIndex, columnIndex);
                // Column 0 has the most negative unit y, so it is the top well of each row; the
                // label sits one radius above its centre, moved left by half the text size.
                if (columnIndex == 0) {
                    //draw row label
                    canvas.drawText(MainActivity.getCharForNumber(rowIndex), unitPoint.x - (mTextPaint.getTextSize() / 2), unitPoint.y - (mWellRadius * getUnitScaleFactor()), mTextPaint);
                }
                // Row 0 has the largest unit x, so it is the rightmost well of each column; the
                // number, counted from 1, goes one radius to its right and half the text size
                // lower.
                if (rowIndex == 0) {
                    //draw column label
                    canvas.drawText((columnIndex + 1) + "", unitPoint.x + (mWellRadius * getUnitScaleFactor()), unitPoint.y + (mTextPaint.getTextSize() / 2), mTextPaint);
                }
                // The radius uses the same factor as the positions, so circles and gaps zoom
                // together.
                canvas.drawCircle(unitPoint.x, unitPoint.y, mWellRadius * getUnitScaleFactor(), mCirclePaint);
            }
        }

    }

    public int getColumns() {
        return mColumns;
    }

    /**
     * Changes only the count; the tables and plate extent stay as reset() left them until reset()
     * runs again, and no redraw is requested.
     */
    public void setColumns(int mColumns) {
        this.mColumns = mColumns;
    }

    public int getRows() {
        return mRows;
    }

    public void setRows(int mRows) {
        this.mRows = mRows;
    }

    public int getRowSpacing() {
        return mRowSpacing;
    }

    public void setRowSpacing(int mRowSpacing) {
        this.mRowSpacing = mRowSpacing;
    }

    public int getColumnSpacing() {
        return mColumnSpacing;
    }

    public void setColumnSpacing(int mColumnSpacing) {
        this.mColumnSpacing = mColumnSpacing;
    }

    public int getWellDiameter() {
        return mWellDiameter;
    }

    /**
     * Keeps the radius in step with the diameter; well positions change only after reset().
     */
    public void setWellDiameter(int mWellDiameter) {
        this.mWellDiameter = mWellDiameter;
        mWellRadius = mWellDiameter / 2f;
    }

    /**
     * Clamps to 0.2..0.9, so for example 1.2 becomes 0.9 and 0.1 becomes 0.2; no redraw is
     * requested.
     */
    public void setScale(float scale) {
        if (scale < MIN_SCALE) {
            mScale = MIN_SCALE;
        } else if (scale > MAX_SCALE) {
            mScale = MAX_SCALE;
        } else {
            mScale = scale;
        }
    }

    /**
     * Rebuilds the plate extent and both centre tables from the current counts, diameter and
     * spacing. The grid is symmetric about the origin, so getWellPosition centres it just by
     * adding the view centre.
     */
    public void reset() {

        mUnitWellCentres = new Point[mRows][mColumns];
        mUnitWellCentresRotate270 = new Point[mRows][mColumns];

        mPlateUnitHeight = (mRows * mWellDiameter) + (mRowSpacing * (mRows - 1));
        mPlateUnitWidth = (mColumns * mWellDiameter) + (mColumnSpacing * (mColumns - 1));
        //centre on middle of plate, 0.5 is to centre the entire unit
        int panXOffset = (int) (0.0 - ((mColumns / 2.0 - 0.5) * mWellDiameter + ((mColumns - 1) / 2.0) * mColumnSpacing));
        // Positive, so row 0 starts at the largest x; 4 rows give 1.5*25 + 1.5*5 = 45.
        int panYOffset = (int) (((mRows / 2.0 - 0.5) * mWellDiameter + ((mRows - 1) / 2.0) * mRowSpacing));

        // Negative step, so each further row moves left by one well plus one gap.
        int rowOffset = -mWellDiameter - mRowSpacing;
        int columnOffset = mWellDiameter + mColumnSpacing;
        int rowOffset270 = mWellDiameter + mRowSpacing;
        int columnOffset270 = mWellDiameter + mColumnSpacing;
        for (int rowIndex = 0; rowIndex < mRows; rowIndex++) {
            for (int columnIndex = 0; columnIndex < mColumns; columnIndex++) {
                int x = panYOffset + (rowIndex * rowOffset);
                int y = panXOffset + (columnIndex * columnOffset);
                mUnitWellCentres[rowIndex][columnIndex] = new Point(x, y);
                //rotate
                x = columnIndex * columnOffset270 + panXOffset;
                y = rowIndex * rowOffset270 - panYOffset;
                mUnitWellCentresRotate270[rowIndex][columnIndex] = new Point(x, y);
            }
        }

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        float scaleFactor = getUnitScaleFactor();
        float textSize = mWellRadius * scaleFactor;
        mTextPaint.setTextSize(textSize);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        // Let the ScaleGestureDetector inspect all events.
        mScaleDetector.onTouchEvent(ev);

        final int action = MotionEventCompat.getActionMasked(ev);
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                final int pointerIndex = MotionEventCompat.getActionIndex(ev);
                final float x = MotionEventCompat.getX(ev, pointerIndex);
                final float y = MotionEventCompat.getY(ev, pointerIndex);
                // Remember where we started (for dragging)
                mLastTouchX = x;
                mLastTouchY = y;
                // Save the ID of this pointer (for dragging)
                mActivePointerId = MotionEventCompat.getPointerId(ev, 0);
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                // Find the index of the active pointer and fetch its position
                final int pointerIndex =
                        MotionEventCompat.findPointerIndex(ev, mActivePointerId);
                final float x = MotionEventCompat.getX(ev, pointerIndex);
                final float y = MotionEventCompat.getY(ev, pointerIndex);
                // Calculate the distance moved
                final float dx = x - mLastTouchX;
                final float dy = y - mLastTouchY;
                // The pan follows the finger by the change since the last event, and each step is
                // cast to int.
                mPanX = (int) (mPanX + dx);
                mPanY = (int) (mPanY + dy);
                invalidate();
                // Remember this touch position for the next move event
                mLastTouchX = x;
                mLastTouchY = y;
                break;
            }
            case MotionEvent.ACTION_UP: {
                // -1 marks that no pointer is being tracked.
                mActivePointerId = -1;
                break;
            }
            case MotionEvent.ACTION_CANCEL: {
                mActivePointerId = -1;
                break;
            }
            case MotionEvent.ACTION_POINTER_UP: {
                final int pointerIndex = MotionEventCompat.getActionIndex(ev);
                final int pointerId = MotionEventCompat.getPointerId(ev, pointerIndex);
                if (pointerId == mActivePointerId) {
                    // This was our active pointer going up. Choose a new
                    // active pointer and adjust accordingly.
                    final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                    mLastTouchX = MotionEventCompat.getX(ev, newPointerIndex);
                    mLastTouchY = MotionEventCompat.getY(ev, newPointerIndex);
                    mActivePointerId = MotionEventCompat.getPointerId(ev, newPointerIndex);
                }
                break;
            }
        }
        return true;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        // Multiplies by the detector's change since its last report, so spreading the fingers to
        // twice the distance doubles the zoom, up to the cap.
        mScale *= mScaleDetector.getScaleFactor();
        // Don't let the object get too small or too large.
        mScale = Math.max(MIN_SCALE, Math.min(mScale, MAX_SCALE));
        invalidate();
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {

    }

    // Now the code that does the scaling.
    private ScaleGestureDetector mScaleDetector;
    // Here we keep the last non-negative pointer ID.
    private int mActivePointerId = -1;
    // Here we keep the location of the last point of whichever pointer we're tracking.
    private float mLastTouchX;
    private float mLastTouchY;
}
