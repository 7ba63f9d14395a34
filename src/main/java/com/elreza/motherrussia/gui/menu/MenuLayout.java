/*
 * Builds a collapsible menu in code: a top button, an inflated panel holding the help pager and
 * its page indicator, and a bottom button placed below the panel. Both buttons share one touch
 * listener, which calls openMenu or closeMenu on each press depending on the menuOpen flag.
 * Opening grows the panel to the free height, slides the sibling question container down by the
 * same amount and fades out the lesson text. Closing reverses this, shrinks the panel back to its
 * minimum height and may have MainActivity rebuild its stacks. Every height change runs through
 * HeightAnimation, which rewrites the layout params on each frame.
 */
package com.elreza.motherrussia.gui.menu;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.percent.PercentRelativeLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elreza.motherrussia.CirclePageIndicator;
import com.elreza.motherrussia.MainActivity;
import com.elreza.motherrussia.R;
import com.elreza.motherrussia.utils.DisplayMetricsUtils;

public class MenuLayout extends RelativeLayout {

    private static final String TAG = "MenuLayout";

    /**
     * Collapsed panel height in dp. It is converted to pixels wherever it is used, and
     * HeightAnimation never lets a growing panel drop below it.
     */
    private final float mMIN_HEIGHT_MENU = 1;
    /**
     * Kept so that closeMenu can cast it to Activity and MainActivity.
     */
    private Context mContext;
    private PercentRelativeLayout menuView;
    private OnTouchListener mOnTouchListener;
    private TouchImageView topImageView;
    private TouchImageView bottomImageView;
    private ViewPager mPager;
    private CirclePageIndicator mPagerIndicator;
    /**
     * Set by openMenu and cleared by closeMenu; the shared touch listener reads it to choose which
     * of the two to call.
     */
    private boolean menuOpen = false;

    public MenuLayout(Context context) {
        super(context);
        this.mContext = context;
        init();
    }

    public MenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        init();
    }

    /**
     * Children are added top button, panel, bottom button. The panel and the bottom button are
     * placed with BELOW rules on the ID of the view above them.
     */
    private void init() {
        //inflate the rest of the menu.
        initTopMenuButton();
        initMenuView();
        initBottomMenuButton();

        //make sure that the custom view always appears in front
        this.bringToFront();
    }

    /**
     * This method sets the top image button.
     * <p>
     * If position changes in the layout menu, adjust the layout rules of the menu.
     */
    private void initTopMenuButton() {
        // It has no position rule, so it sits at the top-left of this layout, offset only by its
        // margins.
        topImageView = new TouchImageView(getContext());
        topImageView.setOnTouchListener(getOnTouchListener());
        topImageView.setId(R.id.topMenuButton);

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        lp.bottomMargin = DisplayMetricsUtils.dpToPixels(getContext(), 3);
        lp.topMargin = DisplayMetricsUtils.dpToPixels(getContext(), 10);
        lp.leftMargin = DisplayMetricsUtils.dpToPixels(getContext(), 30);
        topImageView.setLayoutParams(lp);
        topImageView.setImageResource(R.drawable.icon_top);
        topImageView.setImageResId(R.drawable.icon_top);
        topImageView.setSelectedImageRes(R.drawable.icon_top_selected);
        addView(topImageView);
    }

    private void initBottomMenuButton() {
        bottomImageView = new TouchImageView(getContext());
        bottomImageView.setOnTouchListener(getOnTouchListener());
        bottomImageView.setId(R.id.bottomMenuButton);

        RelativeLayout.LayoutParams bottomLp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        bottomLp.bottomMargin = DisplayMetricsUtils.dpToPixels(getContext(), 10);
        bottomLp.topMargin = DisplayMetricsUtils.dpToPixels(getContext(), 3);
        bottomLp.leftMargin = DisplayMetricsUtils.dpToPixels(getContext(), 30);
        // Keeps the bottom button just under the panel, so it moves down as the panel grows.
        bottomLp.addRule(RelativeLayout.BELOW, R.id.menuView);
        bottomImageView.setLayoutParams(bottomLp);
        bottomImageView.setImageResource(R.drawable.icon_bottom);
        bottomImageView.setImageResId(R.drawable.icon_bottom);
        bottomImageView.setSelectedImageRes(R.drawable.icon_bottom_selected);
        addView(bottomImageView);
    }

    private void initMenuView() {
        // The panel starts collapsed at the minimum height; openMenu later animates it taller.
        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, DisplayMetricsUtils.dpToPixels
                (getContext(), mMIN_HEIGHT_MENU));
        p.addRule(RelativeLayout.BELOW, R.id.topMenuButton);

        //inflate the broader layout from XML
        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent, so the XML root's layout attributes are dropped and the
        // params built above are set instead.
        menuView = (PercentRelativeLayout) layoutInflater.inflate(R.layout.menu, null);
        menuView.setLayoutParams(p);
        menuView.setBackgroundColor(Color.WHITE);
        addView(menuView);

        // This lookup only searches this layout's children, so it can find the pager only after
        // menuView has been added.
        mPager = findViewById(R.id.help_pages);
        // A limit of 4 keeps all five help pages alive once they have been created.
        mPager.setOffscreenPageLimit(4);
        mPager.setPadding(0, DisplayMetricsUtils.dpToPixels(getContext(), 40), 0, DisplayMetricsUtils.dpToPixels(getContext(), 30));
        // Requires the context to be an AppCompatActivity, whose support fragment manager hosts
        // the help page fragments.
        mPager.setAdapter(new HelpMenuAdapter(((AppCompatActivity) getContext()).getSupportFragmentManager()));

        mPagerIndicator = findViewById(R.id.help_pages_indicator);
        mPagerIndicator.setViewPager(mPager);
        mPagerIndicator.setFillColor(Color.BLACK);
        mPagerIndicator.setRadius(15);
        mPagerIndicator.setSnap(true);
        mPagerIndicator.setStrokeColor(Color.GRAY);
        mPagerIndicator.setPageColor(Color.GRAY);
	}

    /**
     * Created once on first use and shared by both buttons, so either button toggles the same
     * menuOpen state.
     */
    private OnTouchListener getOnTouchListener() {
        if (mOnTouchListener == null) {
            mOnTouchListener = new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    boolean isIntercepted = false;
                    // Only a press-down toggles the menu and consumes the touch; any other action
                    // returns false.
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {

                        if (menuOpen) {
                            ((MainActivity) getContext()).sendGAEvent("GUIEvent", "menuClosed");
                            closeMenu();
                        } else {
                            ((MainActivity) getContext()).sendGAEvent("GUIEvent", "menuOpened");
                            openMenu();
                        }

                        isIntercepted = true;

                    }

                    return isIntercepted;
                }
            };
        }

        return mOnTouchListener;
    }

    public void openMenu() {
        openMenu(250);
    }

    /**
     * The target height is this layout's height minus the heights of both buttons and all four
     * vertical margins. Example: a 1000 px layout with two 100 px buttons and margins of 10, 3, 3
     * and 10 dp (30, 9, 9 and 30 px at 3x density) gives 1000 - 200 - 78 = 722 px.
     */
    public void openMenu(final int animDuration) {
        // Relies on this layout and both buttons having been measured already; before that,
        // getHeight returns 0.
        int rlHeight = this.getHeight();
        rlHeight -= topImageView.getHeight();
        rlHeight -= bottomImageView.getHeight();

        RelativeLayout.LayoutParams lp1 = (RelativeLayout.LayoutParams)topImageView.getLayoutParams();
        RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams)bottomImageView.getLayoutParams();
        rlHeight -= lp1.topMargin;
        rlHeight -= lp1.bottomMargin;
        rlHeight -= lp2.topMargin;
        rlHeight -= lp2.bottomMargin;

        animateHeight(menuView, rlHeight, animDuration);

        // Assumes the parent is a RelativeLayout. The question container and the lesson text are
        // looked up there as siblings, and either one may be absent.
        RelativeLayout parent = (RelativeLayout) this.getParent();
        RelativeLayout container = parent.findViewById(R.id.questionContainer);
        if (container != null) {
            // Slides the container down by the same number of pixels the panel grows, so it stays
            // below the opened menu.
            container
                    .animate()
                    .translationY(rlHeight)
                    .setDuration(animDuration)
                    .setInterpolator(new DecelerateInterpolator());
        }
        final TextView textView = parent.findViewById(R.id.lessontext);
        if (textView != null){
        	textView.animate().alpha(0).setDuration(animDuration).setInterpolator(new DecelerateInterpolator());
        }
        menuOpen = true;
    }

    public void closeMenu() {
        // Always uses 250 ms, while openMenu takes a duration as a parameter.
        animateHeight(menuView, DisplayMetricsUtils.dpToPixels(getContext(), mMIN_HEIGHT_MENU), 250);
        RelativeLayout parent = (RelativeLayout) this.getParent();
        RelativeLayout container = parent.findViewById(R.id.questionContainer);
        if (container != null) {
            // The pager is reset through the container's animation listener, so when there is no
            // container the pager keeps its current page.
            container
                    .animate()
                    .setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // Reset the closed menu to the first help page
                            mPager.setCurrentItem(0);
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }
                    })
                    .translationY(0)
                    .setDuration(250)
                    .setInterpolator(new DecelerateInterpolator());
        }
        final TextView textView = parent.findViewById(R.id.lessontext);
        if (textView != null){
        	textView.animate().alpha(1).setDuration(250).setInterpolator(new DecelerateInterpolator());
        }
        menuOpen = false;

        // Any stored "notFirstTime" value other than the "not_present" default means the flag was
        // written earlier, and only then does closing rebuild MainActivity's stacks.
        if(!((Activity) mContext).getPreferences(Context.MODE_PRIVATE).getString("notFirstTime", "not_present").equals("not_present")) {
            ((MainActivity) mContext).initStacks();
        }
    }

    /**
     * Animates the height of any view with a decelerating curve, starting from the view's current
     * height.
     */
    public void animateHeight(View view, int targetHeight, int animationDuration) {
        Animation a = new HeightAnimation(view, targetHeight);
        a.setDuration(animationDuration);
        a.setInterpolator(new DecelerateInterpolator());
        view.startAnimation(a);
    }

    /**
     * Changes a view's real layout height instead of scaling it, so sibling views placed BELOW it
     * move while it runs.
     */
    private class HeightAnimation extends Animation {
        private View view;
        private float originalHeight;
        private float targetHeight;

        public HeightAnimation(View v, int targetHeight) {
            this.view = v;
            // The start height is read when the animation is constructed, not when it starts.
            this.originalHeight = v.getHeight();
            this.targetHeight = targetHeight;
        }

        @Override
        protected void applyTransformation(final float interpolatedTime, final Transformation t) {

            // When growing, the height scales from 0 to the target rather than from the start
            // height, clamped at the minimum. Example: target 722 at time 0.5 gives (int)(361 +
            // 0.5) = 361, and at time 0 it gives 0, which is raised to the minimum.
            if (targetHeight > originalHeight) {
                int newHeight = (int) (targetHeight * interpolatedTime + 0.5f);
                int minHeight = DisplayMetricsUtils.dpToPixels(getContext(), mMIN_HEIGHT_MENU);
                view.getLayoutParams().height = newHeight <= minHeight ? minHeight : newHeight;
            } else {
                // When shrinking, the height moves linearly from the start height to the target.
                // Example: from 722 to 3 at time 0.5 gives (int)(361 + 1.5 + 0.5) = 363.
                int height = (int) (originalHeight * (1 - interpolatedTime) + targetHeight * interpolatedTime + 0.5f);
                view.getLayoutParams().height = height;
            }
            // Changing the params alone does not trigger a new layout pass, so the new height
            // would not show without this call.
            view.requestLayout();
        }

        @Override
        public boolean willChangeBounds() {
            return true;
        }
    }
}
