/*
 * Counts shakes from the accelerometer, or taps when the constructor is told there is no
 * accelerometer. onSensorChanged compares the squared magnitude of the three axis values with
 * MIN_ACCELERATION squared and calls counterUp once when it is exceeded. It then sets mPaused,
 * which is cleared by the 250 ms CountDownTimer or by the next weaker reading. The touch handlers
 * do nothing, and the base onSensorChanged runs for every reading.
 */
package net.ralnolin.egg_3;

import android.content.Context;
import android.hardware.SensorEvent;
import android.os.CountDownTimer;
import android.view.MotionEvent;
import android.view.View;

public class EggDaredevil extends Egg
{

    public EggDaredevil(Context context, int listPosition,
            OnEggStateChangedListener stateListener, boolean accelerometerPresent, Egg prevEgg)
    {
        super(context,
                "egg_daredevil_.png",
                "egg_daredevil_press.png",
                "egg_daredevil_defeated.png",
                "egg_daredevil_trophy.png",
                "egg_daredevil_set_current.wav",
                R.string.egg_daredevil_name, R.string.egg_daredevil_text,
                PREF_NAME,
                START_VALUE,
                listPosition, 4, stateListener, prevEgg);

        // When this is false, every click calls counterUp.
        mAccelerometerPresent = accelerometerPresent;
    }

    public static final String PREF_NAME = "DAREDEVIL";
    public static final String PREF_NAME_BONUS = "DAREDEVIL_BONUS";
    public static final int START_VALUE = 10000;
    private static final float MIN_ACCELERATION = 15f;

    private boolean mPaused = false;
    private synchronized void setPaused(boolean paused)
    {
        mPaused = paused;
    }

    protected boolean mAccelerometerPresent = false;

    @Override
    public void onSensorChanged(SensorEvent event)
    {
        float dx = event.values[0];
        float dy = event.values[1];
        float dz = event.values[2];
        // After a count, mPaused blocks further counts until the 250 ms timer finishes or the
        // magnitude falls below MIN_ACCELERATION, whichever comes first.
        if (dx * dx + dy * dy + dz * dz > MIN_ACCELERATION * MIN_ACCELERATION && !mPaused)
        {
            counterUp();
            setPaused(true);
            // CountDownTimer(250, 250) calls onFinish after 250 ms, and its onTick does no work.
            new CountDownTimer(250, 250)
            {
                @Override
                public void onTick(long millisUntilFinished)
                {

                }

                @Override
                public void onFinish()
                {
                    setPaused(false);
                }
            }.start();
        }
        else if (mPaused && dx * dx + dy * dy + dz * dz < MIN_ACCELERATION * MIN_ACCELERATION)
        {
            setPaused(false);
        }

        super.onSensorChanged(event);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

    @Override
    public boolean onTouchEvent(View v, MotionEvent event) {
        return false;
    }

    @Override
    public void onClick(View v)
    {
        if (!mAccelerometerPresent)
        {
            counterUp();
        }
    }

    @Override
    protected String getHash (long number) {
        // For a number of 62, (62 + 206) / 67 is 4.0, so the string that gets digested is "4.059".
        return new String(sMessageDigest.digest((((float)number + 206) / 67 + "59").getBytes()));
    }

}
