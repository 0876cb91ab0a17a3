/*
 * Counts a two-finger upward swipe. ACTION_DOWN stores the first finger's id and start point in
 * the inherited mStartX and mStartY, and the second finger's id and start are stored when a second
 * pointer goes down. When a pointer lifts while two are tracked, counterUp is called if both
 * fingers moved up by more than mDistance and sideways by less than four times mDistance. The
 * start points then move to the current positions. getHash gives this egg its own input string for
 * the digest.
 */
package net.ralnolin.egg_3;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

public class EggBatman extends Egg
{

    public EggBatman(Context context, int listPosition,
            OnEggStateChangedListener stateListener, Egg prevEgg)
    {
        super(context,
                "egg_batman_.png",
                "egg_batman_press.png",
                "egg_batman_defeated.png",
                "egg_batman_trophy.png",
                "egg_batman_set_current.wav",
                R.string.egg_batman_name, R.string.egg_batman_text,
                PREF_NAME,
                START_VALUE,
                listPosition, 2, stateListener, prevEgg);
    }

    public static final String PREF_NAME = "BATMAN";
    public static final String PREF_NAME_BONUS = "BATMAN_BONUS";
    public static final int START_VALUE = 50000;

    private float mStartX2, mStartY2;
    /**
     * This holds the pointer count seen at the last ACTION_POINTER_DOWN. The swipe is checked on
     * pointer-up only when that count was exactly 2, so a third finger turns the check off until
     * the next two-finger start.
     */
    private int mMaxPointerCount;
    /**
     * Pointer ids are kept rather than indexes because a pointer's index can change from one event
     * to the next, while its id stays the same.
     */
    private int mPointerId1, mPointerId2;

    @Override
    public void onClick(View v) {
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

    @Override
    public boolean onTouchEvent(View view, MotionEvent event)
    {
        int action = event.getAction();
        // getAction keeps the pointer-index bits, which is why it is compared only with ACTION_UP
        // and ACTION_DOWN. getActionMasked strips those bits so it can be compared with the
        // POINTER_ actions.
        int actionEvent = event.getActionMasked();
        int pointerIndex = event.getActionIndex();

        boolean result = true;
        try
        {
            if (action == MotionEvent.ACTION_UP)
            {
                view.setPressed(false);
            }
            else if (action == MotionEvent.ACTION_DOWN)
            {
                view.setPressed(true);

                mPointerId1 = event.getPointerId(pointerIndex);
                mStartX = event.getX(pointerIndex);
                mStartY = event.getY(pointerIndex);
            }
            else if (actionEvent == MotionEvent.ACTION_POINTER_DOWN)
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
                // findPointerIndex returns -1 for an id that is no longer in the event, and
                // getX(-1) then throws. This inner catch drops that case while leaving result
                // true.
                try
                {
                    int index1 = event.findPointerIndex(mPointerId1);
                    int index2 = event.findPointerIndex(mPointerId2);
                    float dx1 = event.getX(index1) - mStartX;
                    float dy1 = event.getY(index1) - mStartY;

                    float dx2 = event.getX(index2) - mStartX2;
                    float dy2 = event.getY(index2) - mStartY2;

                    // оба пальца проведены вверх, почти без смещения по горизонтали
                    if (Math.abs(dx1) < mDistance * 4 && dy1 < -mDistance &&
                            Math.abs(dx2) < mDistance * 4 && dy2 < -mDistance)
                    {
                        counterUp();
                    }

                    // Resetting the starts to the current points means a later lift measures only
                    // the movement made after this one.
                    mStartX = event.getX(index1);
                    mStartY = event.getY(index1);

                    mStartX2 = event.getX(index2);
                    mStartY2 = event.getY(index2);
                }
                catch (Exception e)
                {
                }
            }
        }
        catch (Exception e)
        {
            // The method returns false only when an exception escapes the inner try. Every other
            // event, handled or not, returns true.
            result = false;
        }

        return result;
    }

    @Override
    protected String getHash(long number)
    {
        // For a number of 9, (9 + 195) / 12 is 17.0, so the string that gets digested is "17.063".
        return new String(sMessageDigest.digest((((float)number + 195) / 12 + "63").getBytes()));
    }

}
