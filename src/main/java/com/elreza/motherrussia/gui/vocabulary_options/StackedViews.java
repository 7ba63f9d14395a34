/*
 * Shows one vocabulary stack as four copies of the vocabulary_options layout, placed at
 * StackPageTransformer positions 0, -1, -2 and -3, and drives them from touch input and guesses.
 * The stack starts collapsed with its buttons disabled; a tap or a downward fling expands it, an
 * upward fling collapses it, and each change is reported to the registered StackedViewsListeners.
 * A button click passes its pair's uuid to the IStacksController, and a correct guess runs
 * dropPage, which moves the pages forward and then rotates the four view references. Pager
 * movement reaches the stack through onPositionChange, which also sets mDisabled to block touches
 * while the pager sits between pages.
 */
package com.elreza.motherrussia.gui.vocabulary_options;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.support.v4.content.res.ResourcesCompat;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;

import com.elreza.motherrussia.MainActivity;
import com.elreza.motherrussia.R;
import com.elreza.motherrussia.domain.interfaces.IStackModel;
import com.elreza.motherrussia.domain.interfaces.IStacksController;

import eu.vocabularytrainer.vocabulary.interfaces.VocabularyElementPair;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * A stacked version of the vocabulary options view, where pages are shown behind view1 in an
 * inactive, stacked rendering.
 *
 * Defines a number of animations, such as sliding view1 down off the screen revealing view2 behind it, and
 * switching page order. view1 is currently presented to the user, view2 is behind that one and so on. There are four
 * views set up in advance to make rotating them in their respective stack position easy. When view1 has been
 * dropped, it is moved to view4's position; at that point view1 becomes view4 and view2 becomes view1.
 */
public class StackedViews extends FrameLayout implements View.OnClickListener, GestureDetector.OnGestureListener {

    private static final String TAG = "StackedViews";
    private GestureDetector gd;
    private View view1;
    private View view2;
    private View view3;
    private View view4;
    /**
     * Holds the buttons of all four pages, filled by initViewButtons; a set, so re-initializing a
     * page during dropPage adds no duplicates.
     */
    private Set<Button> viewButtons = null;
    private StackPageTransformer pageTransformer;
    private List<StackedViewsListener> stackListeners = null;
    /**
     * Stays null when the stack is inflated from a layout, because only the three-argument
     * constructor sets it.
     */
    private IStackModel stackModel = null;
    private IStacksController stacksController = null;
    /**
     * Set in dropPage and cleared in onAnimationEnd; while true, clicks are ignored and collapsing
     * is skipped.
     */
    private boolean mDroppingPageAnimation = false;

    /**
     * The height of the space above the stack, used as top padding.
     */
    private float ABOVE_STACK_SPACE = 100f;
    /**
     * True while expanded; collapsePages and unCollapsePages change it only 250 ms after they run,
     * so for that span dispatchTouchEvent still sees the previous state.
     */
    private boolean zoomedIn = false;
    /**
     * Written only by onPositionChange; while true, every touch and fling is consumed without
     * effect.
     */
    boolean mDisabled;

    /**
     * Layout constructor: no model and no controller, so initViewButtons finds no pairs and hides
     * every button.
     */
    public StackedViews(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * The fields must be set before init, because init reaches initViewButtons, which reads
     * stackModel; the controller is also registered as a listener, so it receives collapse and
     * expand callbacks.
     */
    public StackedViews(final Context context, IStackModel model, IStacksController stacksController) {
        super(context);
        stackModel = model;
        addStackedViewsListener(stacksController);
        this.stacksController = stacksController;

        init();
    }

    /**
     * pageTransformer must exist before createViews, because the layout listeners use it. Clipping is
     * off so pages drawn into the top padding stay visible.
     */
    private void init() {
        pageTransformer = new StackPageTransformer(ABOVE_STACK_SPACE);
        initGestureDetector();
        setClipToPadding(false);
        // The top padding is ABOVE_STACK_SPACE cast to int, 100 pixels; the bottom padding is a
        // fixed 100.
        setPadding(0, (int) ABOVE_STACK_SPACE, 0, 100);
        createViews();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Returning true without calling super keeps the event from the children and from the
        // gesture detector.
        if (mDisabled)
            return true;

        // While collapsed, every finger lift expands the stack and is swallowed here. The gesture
        // detector therefore never sees that ACTION_UP, so a fling, which it detects on lift, can
        // only occur while zoomedIn is true.
        if (!zoomedIn && ev.getAction() == MotionEvent.ACTION_UP) {
            // GA Event
            ((MainActivity) getContext()).sendGAEvent("GUIEvent", "clickStackExpand");

            unCollapsePages();
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Handles clicks on the option buttons.
     *
     * @param view Button that was clicked.
     */
    @Override
    public void onClick(View view) {
        // A click during the drop animation would start a second drop while the view references
        // are not yet rotated.
        if (mDroppingPageAnimation)
            return;

        if (view instanceof Button) {
            Button b = (Button) view;
            Object tag = b.getTag();
            if (tag == null)
                return;

            // The tag is the pair set by initViewButtons; only a correct guess drops the page, and
            // a wrong one leaves everything in place.
            if (tag instanceof VocabularyElementPair) {
                VocabularyElementPair pair = (VocabularyElementPair) tag;
                boolean correct = stacksController.doGuess(pair.getUuid());
                if (correct) {
                    dropPage();
                }
            }
        }
    }

    /**
     * Highlights the button whose pair uuid, compared as a string, equals the model's active query
     * pair, and resets all other tagged buttons on all four pages; untagged buttons keep their
     * background.
     */
    private void updateActiveButton() {
        String activeButtonUuid = stackModel.getActiveQueryPair().getUuid().toString();
        for(Button b : viewButtons) {
            if (!(b.getTag() instanceof VocabularyElementPair))
                continue;
            VocabularyElementPair pair = (VocabularyElementPair) b.getTag();
            String ownBtnUuid = pair.getUuid().toString();

            Drawable drawable;
            if (ownBtnUuid.equals(activeButtonUuid)) {
                drawable = ResourcesCompat.getDrawable(getResources(), R.drawable.vocabulary_options_active_button, null);
            } else {
                drawable = ResourcesCompat.getDrawable(getResources(), R.drawable.vocabulary_options_nonactive_button, null);
            }
            // setBackground exists from API 16 (JELLY_BEAN); older versions take the deprecated
            // setBackgroundDrawable.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                b.setBackground(drawable);
            } else {
                b.setBackgroundDrawable(drawable);
            }
        }
    }

    /**
     * Slides view1 down off the screen and moves the pages behind it one position forward.
     */
    private void dropPage() {
        // When the model asks for a GUI update, the three rear pages are relabeled before they
        // move forward; view1 is relabeled only in onAnimationEnd, once its slide has finished,
        // and the flag is cleared there.
        if (stackModel.getDoUpdateGui()) {
            initViewButtons(view4);
            initViewButtons(view3);
            initViewButtons(view2);
        }
        // Each rear page advances one step: view4 from -3 to -2, view3 from -2 to -1, view2 from
        // -1 to 0.
        pageTransformer.transformPage(view4, -2f, StackPageTransformer.TransformType.ANIMATE);
        pageTransformer.transformPage(view3, -1f, StackPageTransformer.TransformType.ANIMATE);
        pageTransformer.transformPage(view2, 0f, StackPageTransformer.TransformType.ANIMATE);
        // Initiate animation of the top page that was guessed to the bottom of the page stack.
        Animation animSlideDown = new TranslateAnimation(0, 0, 0, view1.getHeight() + 100);
        animSlideDown.setDuration(500);
        animSlideDown.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (stackModel.getDoUpdateGui()) {
                    initViewButtons(view1);
                    stackModel.setDoUpdateGui(false);
                }
                // Order matters: view1 still names the page that slid away when it is relabeled;
                // switchPages then rotates the references, and only then is the new front page's
                // active button highlighted.
                switchPages();
                mDroppingPageAnimation = false;
                updateActiveButton();
            }
        });
        view1.startAnimation(animSlideDown);
        // The flag is set after startAnimation, but both run on the UI thread, so onAnimationEnd
        // cannot clear it first.
        mDroppingPageAnimation = true;
    }

    /**
     * Rotates the references one place forward. The bringToFront calls run back to front, so view1
     * ends on top and the old front page, now view4, ends at the back; it is then placed at -3
     * without animation.
     */
    private void switchPages() {
        View tempView = view1;
        view1 = view2;
        view2 = view3;
        view3 = view4;
        view4 = tempView;
        view3.bringToFront();
        view2.bringToFront();
        view1.bringToFront();
        pageTransformer.transformPage(view4, -3f, StackPageTransformer.TransformType.POSITION);
    }

    private void initGestureDetector() {
        gd = new GestureDetector(getContext(), this);
        // Touches on the frame itself go to the detector; touches that land on children reach it
        // through onInterceptTouchEvent, which returns false so the children still get them.
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gd.onTouchEvent(event);
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        gd.onTouchEvent(ev);

        return false;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // Returning true on down lets the touch listener claim the gesture, so the later events
        // needed to detect a fling arrive.
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return true;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if (mDisabled)
            return true;

        // Each axis counts as swiped when it moves more than 120 pixels; when both do, the larger
        // one wins. Example: dx 200 and dy 150 both pass, x is larger, so yMore is false and the
        // horizontal branch is taken. dx 50 and dy 300 pass only on y, and moving down expands.
        // With dx equal to dy, both above 120, neither xMore nor yMore holds, so the horizontal
        // branch is taken.
        final int SWIPE_MIN_DISTANCE = 120;
        boolean horizontalSwipe = Math.abs(e1.getX() - e2.getX()) > SWIPE_MIN_DISTANCE;
        boolean verticalSwipe = Math.abs(e1.getY() - e2.getY()) > SWIPE_MIN_DISTANCE;
        boolean bothDimensions =  (horizontalSwipe && verticalSwipe);
        boolean xMore = bothDimensions &&
                (Math.abs(e1.getX() - e2.getX()) > Math.abs(e1.getY() - e2.getY()));
        boolean yMore = bothDimensions &&
                (Math.abs(e1.getX() - e2.getX()) < Math.abs(e1.getY() - e2.getY()));

        if (horizontalSwipe &&  !yMore) {
            if (e1.getX() < e2.getX()) {
            }
        } else if (verticalSwipe && !xMore) {
            if (e1.getY() < e2.getY()) {
                ((MainActivity) getContext()).sendGAEvent("GUIEvent", "swipeStackExpand");
                unCollapsePages();
            } else {
                ((MainActivity) getContext()).sendGAEvent("GUIEvent", "swipeStackCollapse");
                collapsePages();
            }
        }
        return true;
    }

    private void collapsePages() {
        // Skipped during a drop, so the collapse animation does not run against the pages dropPage
        // is moving.
        if (mDroppingPageAnimation) {
            return;
        }
        // These are the same spots createViews gives the two front pages, so collapsing restores
        // the starting layout; view3 and view4 stay where they are.
        pageTransformer.transformPage(view2, -1.6f, StackPageTransformer.TransformType.ANIMATE_KEEP_ALPHA);
        pageTransformer.transformPage(view1, -1.2f, StackPageTransformer.TransformType.ANIMATE_KEEP_ALPHA);
        enableViewButtons(false);
        if (stackListeners != null)
            for (StackedViewsListener svl : stackListeners) {
                if (svl != null)
                    svl.onStackCollapse();
            }
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                zoomedIn = false;
            }
        }, 250);
    }

    /**
     * Unlike collapsePages this has no drop-animation check; it also hands this stack's model to
     * the controller, plays a sound and highlights the active button.
     */
    private void unCollapsePages() {
        pageTransformer.transformPage(view2, -1f, StackPageTransformer.TransformType.ANIMATE);
        pageTransformer.transformPage(view1, 0f, StackPageTransformer.TransformType.ANIMATE);
        enableViewButtons(true);
        if (stackListeners != null)
            for (StackedViewsListener svl : stackListeners) {
                if (svl != null)
                    svl.onStackExpand();
            }

        // Set model and play possible sound.
        stacksController.setModel(stackModel);
        stacksController.playSound();
        updateActiveButton();

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                zoomedIn = true;
            }
        }, 250);
    }

    /**
     * Covers the buttons of all four pages, hidden ones included.
     */
    private void enableViewButtons(boolean doEnable) {
        for (Button b : viewButtons)
            b.setEnabled(doEnable);
    }

    /**
     * Initializes buttons by removing transformation method, set listener, set text
     * and set tag. Buttons without a pair are hidden; a stack inflated from a layout has no model
     * and so no pairs.
     */
    private void initViewButtons(View vocView) {
        // A null model gives an empty list, so all five buttons are hidden. Only five buttons
        // exist: with three pairs, button4 and button5 are hidden, and pairs beyond the fifth are
        // not shown.
        List<VocabularyElementPair> pairs = stackModel != null ? stackModel.getPairs()
                : new ArrayList<VocabularyElementPair>();

        List<Button> buttons = new LinkedList<Button>();
        buttons.add(vocView.findViewById(R.id.button1));
        buttons.add(vocView.findViewById(R.id.button2));
        buttons.add(vocView.findViewById(R.id.button3));
        buttons.add(vocView.findViewById(R.id.button4));
        buttons.add(vocView.findViewById(R.id.button5));

        // Created lazily because the first call comes from init, during construction.
        if (viewButtons == null)
            viewButtons = new HashSet<Button>();
        viewButtons.addAll(buttons);

        int i = 0;
        for (final Button b : buttons) {
            b.setTransformationMethod(null);
            b.setOnClickListener(this);
            if (i < pairs.size()) {
                b.setText(pairs.get(i).getSecond().getTitle());
                b.setTag(pairs.get(i));
            } else {
                b.setVisibility(View.INVISIBLE);
            }
            i++;
        }
    }

    /**
     * Creates the views and set up OnGlobalLayoutListeners that are transformed / positions etc. when the
     * views are ready to be rendered.
     */
    private void createViews() {
        // Inflated with no parent; view4 is added first, so view1, added last, is drawn on top.
        // The buttons start disabled to match the collapsed start.
        LayoutInflater inflater = LayoutInflater.from(getContext());
        view1 = inflater.inflate(R.layout.vocabulary_options, null);
        view2 = inflater.inflate(R.layout.vocabulary_options, null);
        view3 = inflater.inflate(R.layout.vocabulary_options, null);
        view4 = inflater.inflate(R.layout.vocabulary_options, null);
        initViewButtons(view1);
        initViewButtons(view2);
        initViewButtons(view3);
        initViewButtons(view4);
        enableViewButtons(false);
        addView(view4);
        addView(view3);
        addView(view2);
        addView(view1);

        // Each listener runs once after the page's first layout, when its size is known, and then
        // removes itself. view1 is first positioned at 0 and then moved to the collapsed spot -1.2
        // with POSITION_KEEP_ALPHA; view2 does the same with -1 and -1.6.
        view1.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        pageTransformer.transformPage(view1, 0f, StackPageTransformer.TransformType.POSITION);
                        pageTransformer.transformPage(view1, -1.2f, StackPageTransformer.TransformType.POSITION_KEEP_ALPHA);
                        // removeOnGlobalLayoutListener exists from API 16; older versions use
                        // removeGlobalOnLayoutListener.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            view1.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        } else {
                            view1.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        }
                    }
                });
        view2.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        pageTransformer.transformPage(view2, -1f, StackPageTransformer.TransformType.POSITION);
                        pageTransformer.transformPage(view2, -1.6f, StackPageTransformer.TransformType.POSITION_KEEP_ALPHA);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            view2.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        } else {
                            view2.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        }
                    }
                });
        view3.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        pageTransformer.transformPage(view3, -2f, StackPageTransformer.TransformType.POSITION);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            view3.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        } else {
                            view3.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        }
                    }
                });

        view4.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        pageTransformer.transformPage(view4, -3f, StackPageTransformer.TransformType.POSITION);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            view4.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        } else {
                            view4.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        }
                    }
                });
    }

    /**
     * The list is created lazily; null and duplicate listeners are accepted, and the notification
     * loops skip nulls.
     */
    public void addStackedViewsListener(StackedViewsListener stackListener) {
        if (stackListeners == null)
            stackListeners = new ArrayList<StackedViewsListener>();
        stackListeners.add(stackListener);
    }

    /**
     * Any nonzero pager position disables touch. Each part width is how much wider the scaled page
     * is than the scaled view3: with a width of 1000, scale 1.0 on view1 and 0.8 on view3,
     * view1PartWidth is 1000 - 800 = 200.
     */
    public void onPositionChange(float v) {
        mDisabled = v != 0;
        float view1PartWidth = ((view1.getWidth() * view1.getScaleX()) - view3.getWidth() * view3.getScaleX());
        float view2PartWidth = ((view2.getWidth() * view2.getScaleX()) - view3.getWidth() * view3.getScaleX());

        pageTransformer.translatePageOnXAxis(view1, v, view1PartWidth);
        pageTransformer.translatePageOnXAxis(view2, v, view2PartWidth);
    }

    /**
     * Does what unCollapsePages does, but notifies no listeners and sets zoomedIn at once rather
     * than after 250 ms.
     */
    public void setExpanded() {
        pageTransformer.transformPage(view2, -1f, StackPageTransformer.TransformType.ANIMATE);
        pageTransformer.transformPage(view1, 0f, StackPageTransformer.TransformType.ANIMATE);
        enableViewButtons(true);

        stacksController.setModel(stackModel);
        stacksController.playSound();
        updateActiveButton();

        zoomedIn = true;
    }

    /**
     * Fired only from collapsePages (onStackCollapse) and unCollapsePages (onStackExpand).
     */
    public interface StackedViewsListener {

        public void onStackCollapse();

        public void onStackExpand();
    }

}
