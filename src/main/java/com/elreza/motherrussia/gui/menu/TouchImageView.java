package com.elreza.motherrussia.gui.menu;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * An image button that shows its selected image while it is pressed.
 */
public class TouchImageView extends ImageView {

    private int mImageResId;
    private int mSelectedImageResId;

    public TouchImageView(Context context) {
        super(context);
    }

    public void setImageResId(int imageResId) {
        mImageResId = imageResId;
    }

    public void setSelectedImageRes(int selectedImageResId) {
        mSelectedImageResId = selectedImageResId;
    }

    /**
     * The images are swapped here, before the OnTouchListener, because MenuLayout's listener
     * consumes ACTION_DOWN.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                setImageResource(mSelectedImageResId);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setImageResource(mImageResId);
                break;
        }
        return super.dispatchTouchEvent(event);
    }
}
