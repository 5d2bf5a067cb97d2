/*
 * Decides which touch events the drawer layout takes away from its children. onInterceptTouchEvent
 * feeds every event to a GestureDetector whose DrawerScrollListener uses a DirectionTracker to
 * accept shallow-angle scrolls, sets the drawer lock mode from drawerState, and asks a
 * ScrollableHitTester whether a child should keep the scroll. That result is combined with the
 * base class's own decision and with whether the left drawer is visible or open. Touches inside a
 * band built once from the accounts list's on-screen rectangle are never intercepted.
 * DrawerStateListener keeps drawerState in step with the base class's state callbacks.
 */
package ru.pelraro.ui;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.my.mail.R;

import ru.pelraro.config.ConfigurationRepository;
import ru.pelraro.ui.fragments.utils.MotionEventCompat;
import ru.pelraro.ui.fragments.view.ScrollableHitTester;
import ru.pelraro.ui.fragments.view.drawer.DrawerLayout;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.Locator;

@LogConfig(logTag = "ExpandedDrawerLayout", logLevel = Level.D)
public class ExpandedDrawerLayout extends DrawerLayout {

    private static final Log log = Log.getLog(ExpandedDrawerLayout.class);

    private final GestureDetector gestureDetector;

    @Nullable
    private View accountsRecyclerView;
    private final Rect visibleRect = new Rect();
    private final RectF interceptArea = new RectF();

    @Nullable
    private State drawerState = State.IDLE;

    public ExpandedDrawerLayout(Context context) {
        this(context, null);
    }

    public ExpandedDrawerLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExpandedDrawerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        gestureDetector = new GestureDetector(context, new DrawerScrollListener());
        gestureDetector.setIsLongpressEnabled(false);
        addDrawerListener(new DrawerStateListener());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        View accountsRecyclerView = getAccountsRecyclerView();
        //визиблРект устанавливается только 1 раз.
        if (visibleRect.isEmpty()) {
            // Top and bottom come from the accounts list in screen coordinates, while left and
            // right become 0 and the drawer width. If the list has no visible area, the rect stays
            // empty and this runs again on the next event.
            accountsRecyclerView.getGlobalVisibleRect(visibleRect);
            visibleRect.left = 0;
            visibleRect.right = getDrawerWidth(getContext());
            interceptArea.set(visibleRect);
        }

        float x = MotionEventCompat.getX(ev, ev.getActionIndex());
        float y = MotionEventCompat.getY(ev, ev.getActionIndex());
        // The detector has to see every event reaching this method so that its scroll history
        // starts at the down event. It returns true when DrawerScrollListener.onScroll returns
        // true.
        boolean hitTest = gestureDetector.onTouchEvent(ev);
        // super runs first on every event, so the base class always tracks the gesture.
        // shouldInterceptScroll runs only when the base class already wants to intercept.
        boolean shouldInterceptScroll = super.onInterceptTouchEvent(ev) && shouldInterceptScroll(ev, hitTest);

        return !interceptArea.contains(x, y) && shouldInterceptScroll;
    }

    /**
     * While the left drawer is visible or open, any gesture the base class wants is intercepted.
     * Otherwise only a swipe the detector accepted is.
     */
    private boolean shouldInterceptScroll(MotionEvent ev, boolean shouldIntercept) {
        return isDrawerVisible(Gravity.LEFT) ||
                isDrawerOpen(Gravity.LEFT) ||
                shouldIntercept;
    }

    private static int getDrawerMaxWidth(Context context) {
        return context.getResources().getDimensionPixelSize(R.dimen.nav_drawer_max_width);
    }

    public static int getDrawerWidth(Context context) {
        final int width = ((WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay().getWidth();
        // For a 1080 px wide display, 1080 × 0.7777778 truncates to 840, which is then capped by
        // nav_drawer_max_width.
        return Math.min((int) (width * 0.7777778f), getDrawerMaxWidth(context));
    }

    public View getAccountsRecyclerView() {
        if (accountsRecyclerView == null) {
            return accountsRecyclerView = findViewById(R.id.accounts_recycler);
        }
        return accountsRecyclerView;
    }

    private enum State {
        /**
         * Each constant carries the int passed to onDrawerStateChanged. get searches by that
         * value, so declaration order does not matter, and an unknown int throws.
         */
        IDLE(0), SETTLING(2), DRAGGING(1);

        private final int mValue;

        State(int value) {
            mValue = value;
        }

        public static State get(int value) {
            for (State s : values()) {
                if (s.mValue == value) {
                    return s;
                }
            }
            throw new IllegalArgumentException("value not found :" + value);
        }
    }

    private class DrawerScrollListener extends GestureDetector.SimpleOnGestureListener {

        private final ScrollableHitTester interceptHelper = new ScrollableHitTester();
        private final DirectionTracker directionTracker;

        public DrawerScrollListener() {
            // Both thresholds are read once, when the layout is built: the catch distance in
            // pixels and the configured scroll angle, converted with Math.toRadians.
            directionTracker = new DirectionTracker(getCatchDistance(), getAngleLimit());
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // e1 is the gesture's first event, so the tracker resets only when a new gesture
            // starts and keeps its triggered flag across that gesture's scrolls.
            directionTracker.updateStart(e1);
            // distanceX is the previous x minus the current x, so a negative value means the
            // finger moved toward larger x since the last scroll event.
            boolean swipeToLeft = distanceX < 0f;
            float x = MotionEventCompat.getX(e2, e2.getActionIndex());
            float y = MotionEventCompat.getY(e2, e2.getActionIndex());
            boolean checkSwipe = directionTracker.checkSwipe(x, y);
            if (checkSwipe) {
                // Lock mode 0 is set whenever the drawer is not settling. While settling, 2 is
                // used for movement toward larger x and 1 otherwise.
                if (drawerState != State.SETTLING) {
                    setDrawerLockMode(0);
                } else {
                    if (swipeToLeft) {
                        setDrawerLockMode(2);
                    } else {
                        setDrawerLockMode(1);
                    }
                }
                // The hit test gets -distanceX, so a positive delta means movement toward larger
                // x. If it reports true, onScroll returns false and the child keeps the scroll.
                boolean interceptScroll = interceptHelper.hitTest(ExpandedDrawerLayout.this, false, (int) -distanceX, (int) x, (int) y);
                return !interceptScroll && swipeToLeft;
            } else {
                return false;
            }
        }

        private double getAngleLimit() {
            return Math.toRadians(Locator.from(getContext().getApplicationContext()).locate(ConfigurationRepository.class).getConfiguration().getDrawerScrollAngle());
        }

        private double getCatchDistance() {
            return getResources().getDimensionPixelSize(R.dimen.drawer_catch_distance);
        }
    }

    private class DrawerStateListener implements DrawerLayout.DrawerListener {


        @Override
        public void onDrawerSlide(View drawerView, float slideOffset) {

        }

        @Override
        public void onDrawerOpened(View drawerView) {

        }

        @Override
        public void onDrawerClosed(View drawerView) {

        }

        @Override
        public void onDrawerStateChanged(int newState) {
            drawerState = State.get(newState);
            log.d("onDrawerStateChanged: new State : " + drawerState);
        }
    }

    /**
     * Accepts movement whose angle from the horizontal, measured from the gesture start, is below
     * maxAngle, until the movement first passes the catch distance. The call that passes it still
     * returns the angle test, and later calls in that gesture return false. Example with distance
     * 20 and start (0,0): the point (30,5) gives atan2(5,30) ≈ 0.165 rad, and 925 > 400, so the
     * tracker triggers.
     */
    private static class DirectionTracker {

        private final double maxDistanceSquared;
        private final double maxAngle;

        private double startX;
        private double startY;
        private boolean triggered;

        public DirectionTracker(double maxDistance, double maximumAngle) {
            maxDistanceSquared = Math.pow(maxDistance, 2);
            maxAngle = maximumAngle;
        }

        public void updateStart(MotionEvent e1) {
            float x = MotionEventCompat.getX(e1, e1.getActionIndex());
            float y = MotionEventCompat.getY(e1, e1.getActionIndex());
            if (startX != x || startY != y) {
                startX = x;
                startY = y;
                triggered = false;
            }
        }

        public boolean checkSwipe(double x, double y) {
            if (triggered) {
                return false;
            }
            boolean isAngleBelow = isWithinAngle(x, y);
            boolean onDistance = isBeyondDistance(x, y);
            if (onDistance) {
                triggered = true;
            }
            return isAngleBelow;
        }

        private boolean isWithinAngle(double x, double y) {
            double dy = Math.abs(y - startY);
            double dx = Math.abs(x - startX);
            // Absolute deltas keep the angle between 0 (horizontal) and π/2 (vertical). No
            // movement gives 0, which counts as within the angle.
            double angle = Math.atan2(dy, dx);
            return angle < maxAngle;
        }

        private boolean isBeyondDistance(double x, double y) {
            return Math.pow(x - startX, 2) + Math.pow(y - startY, 2) > maxDistanceSquared;
        }
    }
}
