/*
 * Counts a two-finger pinch. On a pointer-up with two fingers tracked, counterUp is called when
 * the fingers ended more than twice mDistance closer together than they began. mCounted is cleared
 * on each ACTION_DOWN and set when a pinch counts. This lets onIncorrectGesture, which runs when
 * the last finger lifts, know whether that touch counted. A touch that did not count can show a
 * hint through sStateListener, limited by a counter kept in sPreferences.
 */
package net.ralnolin.egg_3;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

public class EggCyclops extends Egg
{
    public static final String PREF_NAME = "CYCLOPS";
    public static final String PREF_NAME_BONUS = "CYCLOPS_BONUS";
    public static final int START_VALUE = 5000;

    /**
     * Preference key for the number of hints shown so far. onIncorrectGesture reads it and
     * increments it.
     */
    public static final String PREF_INFO_SHOW_COUNTER = "SHOW_INFO_COUNTER";

    private float mStartX2, mStartY2;
    private int mMaxPointerCount;
    private int mPointerId1, mPointerId2;

    /**
     * True once a pinch has counted during the current touch. It is reset on each ACTION_DOWN.
     */
    private boolean mCounted;

    public EggCyclops(Context context, int listPosition,
            OnEggStateChangedListener stateListener, Egg prevEgg)
    {
        super(context,
                "egg_cyclops_.png",
                "egg_cyclops_press.png",
                "egg_cyclops_defeated.png",
                "egg_cyclops_trophy.png",
                "egg_cyclops_set_current.wav",
                R.string.egg_cyclops_name, R.string.egg_cyclops_text,
                PREF_NAME,
                START_VALUE,
                listPosition, 2, stateListener, prevEgg);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public boolean onTouchEvent(View view, MotionEvent event)
    {
        int action = event.getAction();
        int actionEvent = event.getActionMasked();
        int pointerIndex = event.getActionIndex();

        boolean result = false;
        try
        {
            if (action == MotionEvent.ACTION_UP)
            {
                view.setPressed(false);
                // This runs on every final lift, including one that ends a touch that counted.
                // mCounted is what tells the two cases apart.
                onIncorrectGesture();
            }
            else if (action == MotionEvent.ACTION_DOWN)
            {
                view.setPressed(true);
                // Cleared at the start of each touch so the check on lift sees only this touch.
                mCounted = false;
                mPointerId1 = event.getPointerId(pointerIndex);
                mStartX = event.getX(pointerIndex);
                mStartY = event.getY(pointerIndex);
            }

            if (actionEvent == MotionEvent.ACTION_POINTER_DOWN)
            {
                mMaxPointerCount = event.getPointerCount();
                if (mMaxPointerCount == 2)
                {
                    mPointerId2 = event.getPointerId(pointerIndex);
                    mStartX2 = event.getX(pointerIndex);
                    mStartY2 = event.getY(pointerIndex);
                }
            }
            else if (actionEvent == MotionEvent.ACTION_POINTER_UP && mMaxPointerCount == 2)
            {
                // Ниже работает только для двух пальцев
                int index1 = event.findPointerIndex(mPointerId1);
                int index2 = event.findPointerIndex(mPointerId2);
                float startDistance = (float) Math.sqrt(
                        Math.pow(mStartX - mStartX2, 2) +
                                Math.pow(mStartY - mStartY2, 2));
                float x1 = event.getX(index1), x2 = event.getX(index2);
                float y1 = event.getY(index1), y2 = event.getY(index2);
                float endDistance = (float) Math.sqrt(Math.pow(x1 - x2, 2) + Math.pow(y1 - y2, 2));

                // Starts 100 apart and ends 40 apart give 100 - 40 = 60, which counts when
                // mDistance is below 30.
                if (startDistance - endDistance > mDistance * 2)
                {
                    counterUp();
                    mCounted = true;
                }

                // Moving the starts to the current points makes a further lift measure only
                // movement made after this one.
                mStartX = event.getX(index1);
                mStartY = event.getY(index1);

                mStartX2 = event.getX(index2);
                mStartY2 = event.getY(index2);
            }

            // Every event that throws nothing returns true, whichever branch it took.
            result = true;
        }
        catch (Exception e)
        {
            result = false;
        }

        return result;
    }

    // Подсказка о жесте, показывается не более двух раз
    private void onIncorrectGesture()
    {
        // The hint needs all of these: getScore() at most 100, no count during this touch, and a
        // stored counter below 2. A counter of 0 shows the hint and stores 1, a counter of 1 shows
        // it and stores 2, and after that no hint is shown.
        if (getScore() <= 100 && !mCounted &&
                sPreferences.getInt(PREF_INFO_SHOW_COUNTER, 0) < 2)
        {
            sStateListener.onIncorrectGesture();
            // commit writes synchronously, so the new count is saved before the method returns.
            sPreferences.edit().putInt(PREF_INFO_SHOW_COUNTER,
                    sPreferences.getInt(PREF_INFO_SHOW_COUNTER, 0) + 1).commit();
        }
    }

    @Override
    protected String getHash(long number)
    {
        // For a number of 60, (60 + 136) / 98 is 2.0, so the string that gets digested is "2.060".
        return new String(sMessageDigest.digest((((float)number + 136) / 98 + "60").getBytes()));
    }

}
