/*
 * Counts a two-finger spread. ACTION_DOWN stores the first finger's id and start point in the
 * inherited mStartX and mStartY, and the second finger's start is stored when a second pointer
 * goes down. When one of the two lifts, the distance between the fingers is compared with the
 * distance between their starts, and counterUp is called if it grew by more than twice mDistance.
 * The starts then move to the current points. Any exception makes onTouchEvent return false, for
 * example from an id that is no longer in the event.
 */
package net.ralnolin.egg_3;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

public class EggCaptainAmerica extends Egg
{
    public EggCaptainAmerica(Context context, int listPosition,
            OnEggStateChangedListener stateListener, Egg prevEgg)
    {
        super(context,
                "egg_captain_america_.png",
                "egg_captain_america_press.png",
                "egg_captain_america_defeated.png",
                "egg_captain_america_trophy.png",
                "egg_captain_america_set_current.wav",
                R.string.egg_captain_america_name, R.string.egg_captain_america_text,
                PREF_NAME,
                START_VALUE,
                listPosition, 2, stateListener, prevEgg);
    }

    public static final String PREF_NAME = "CAPTAIN_AMERICA";
    public static final String PREF_NAME_BONUS = "CAPTAIN_AMERICA_BONUS";
    public static final int START_VALUE = 15000;

    /**
     * Second finger's start point, used together with the inherited first-finger start to measure
     * the starting distance.
     */
    private float mStartX2, mStartY2;
    /**
     * Pointer count at the last ACTION_POINTER_DOWN. Lifts are measured only when it was exactly
     * 2.
     */
    private int mMaxPointerCount;
    private int mPointerId1, mPointerId2;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

    @Override
    public void onClick(View v)
    {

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
            }
            else if (action == MotionEvent.ACTION_DOWN)
            {
                view.setPressed(true);

                mPointerId1 = event.getPointerId(pointerIndex);
                mStartX = event.getX(pointerIndex);
                mStartY = event.getY(pointerIndex);
            }

            // This is a separate if, not an else-if. ACTION_DOWN and ACTION_UP never mask to the
            // POINTER_ actions, so the two chains never both match.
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
                // These are Euclidean distances. Starts at (100,100) and (130,140) are 50 apart,
                // and ends at (80,100) and (140,180) are 100 apart. The growth of 50 counts when
                // mDistance is below 25.
                float startDistance = (float) Math.sqrt(
                        Math.pow(mStartX - mStartX2, 2) +
                        Math.pow(mStartY - mStartY2, 2));
                float x1 = event.getX(index1), x2 = event.getX(index2);
                float y1 = event.getY(index1), y2 = event.getY(index2);
                float endDistance = (float) Math.sqrt(Math.pow(x1 - x2, 2) + Math.pow(y1 - y2, 2));

                if (endDistance - startDistance > mDistance * 2)
                {
                    counterUp();
                }

                // Moving the starts to the current points means a further lift measures only new
                // movement.
                mStartX = event.getX(index1);
                mStartY = event.getY(index1);

                mStartX2 = event.getX(index2);
                mStartY2 = event.getY(index2);
            }

            // This is reached by every event that throws nothing, including events no branch
            // handles.
            result = true;
        }
        catch (Exception e)
        {
            result = false;
        }

        return result;
    }

    @Override
    protected String getHash(long number)
    {
        // For a number of 12, (12 + 98) / 55 is 2.0, so the string that gets digested is "2.061".
        return new String(sMessageDigest.digest((((float)number + 98) / 55 + "61").getBytes()));
    }

}
