/*
 * Models one egg of the game. It loads the egg's pictures and sound from the assets and keeps a
 * counter that counts down from a start value. The counter is stored with a hash through
 * DatabaseWorker, so a stored number edited on its own is reset on the next load. Subclasses
 * supply the hash and the gesture handling, and each counted gesture goes through counterUp, which
 * saves the counter and tells the shared state listener. An egg is playable only once the egg
 * passed as its previous one has reached 0, which links the eggs into a chain. start and stop
 * bracket the time it listens to the accelerometer.
 */
package net.ralnolin.egg_3;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * One egg: its pictures, its sound and its counter, kept in the database next to a hash of it.
 * Each counted gesture takes one (two after a watched ad) off the counter; at 0 the egg is
 * defeated, and the egg whose previous egg it is can be played.
 */
public abstract class Egg implements View.OnTouchListener, View.OnClickListener,
        SensorEventListener, Serializable
{
    /**
     * Static, so shared by every egg and replaced by each constructor: the preferences, digest and
     * listener of the egg built last serve them all.
     */
    protected static MessageDigest sMessageDigest;
    protected static SharedPreferences sPreferences;
    protected static OnEggStateChangedListener sStateListener;

    /**
     * Transient fields are not serialized and are null in a deserialized egg.
     */
    protected transient Context mContext;
    protected transient SensorManager mSensorManager;
    protected transient Drawable mPicture, mPictureDefeated, mTrophy;
    private transient StateListDrawable mPictureStates;
    protected transient SoundPool mSoundPool;
    private int mSoundId;

    protected int mNameId, mTextId;
    protected long mStartValue;
    protected int mListPosition;
    protected int mInputType;
    /**
     * null for the first egg of the chain, which makes it unlocked from the start.
     */
    protected Egg mPrevEgg;
    protected Counter mCounter = new Counter();

    /** Start point of a gesture. */
    protected float mStartX, mStartY;
    /** The smallest move that counts as a gesture, in px. */
    protected int mDistance;

    public Egg(Context context, String picture, String picturePressed, String pictureDefeated,
            String trophy, String soundSetCurrent, int nameId, int textId, String counterName,
            long startValue, int listPosition, int inputType,
            OnEggStateChangedListener stateListener, Egg prevEgg)
    {
        mContext = context;
        mNameId = nameId;
        mTextId = textId;
        mStartValue = startValue;
        mListPosition = listPosition;
        mInputType = inputType;
        mPrevEgg = prevEgg;
        sStateListener = stateListener;
        sPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        try
        {
            sMessageDigest = MessageDigest.getInstance("MD5");
            mPicture = loadPicture(picture);
            mPictureDefeated = loadPicture(pictureDefeated);
            mTrophy = loadPicture(trophy);
            mPictureStates = new StateListDrawable();
            // The pressed state goes in before the empty state set, which matches every state.
            // StateListDrawable takes the first match, so in the other order the pressed picture
            // would never show.
            mPictureStates.addState(new int[] {android.R.attr.state_pressed},
                    loadPicture(picturePressed));
            mPictureStates.addState(new int[] {}, mPicture);
            mSoundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
            AssetFileDescriptor sound = context.getAssets().openFd(soundSetCurrent);
            mSoundId = mSoundPool.load(sound, 1);
            sound.close();
        }
        catch (NoSuchAlgorithmException | IOException e)
        {
            // A missing asset or digest algorithm makes construction fail outright.
            throw new RuntimeException(e);
        }
        // The platform's touch slop, scaled for the screen density, is the smallest move taken as
        // a gesture.
        mDistance = ViewConfiguration.get(context).getScaledTouchSlop();
        mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);

        DatabaseWorker databaseWorker = DatabaseWorker.getInstance(context);
        mCounter.mName = counterName;
        mCounter.mNumber = startValue;
        // The counter is first filled with the start value and its hash and handed to putCounter;
        // loadCounter then fills it from the database.
        mCounter.mHash = getHash(startValue);
        databaseWorker.putCounter(mCounter);
        databaseWorker.loadCounter(mCounter);
        // A loaded number whose hash does not match is reset to the start value and saved.
        // GameTest sets a stored number to 5 and finds the start value again after a restart.
        if (!getHash(mCounter.mNumber).equals(mCounter.mHash))
        {
            mCounter.mNumber = startValue;
            mCounter.mHash = getHash(startValue);
            databaseWorker.saveCounter(mCounter);
        }
    }

    private Drawable loadPicture(String name) throws IOException
    {
        try (InputStream in = mContext.getAssets().open(name))
        {
            return Drawable.createFromStream(in, name);
        }
    }

    public abstract boolean onTouchEvent(View view, MotionEvent event);

    protected abstract String getHash(long number);

    /**
     * Takes one off the counter, two while an ad bonus lasts, but not below 0.
     */
    public void counterUp()
    {
        // Locked or already defeated eggs ignore gestures, so a defeated counter stays at 0.
        if (isUnlocked() && !isDefeated())
        {
            // The clamp keeps 0 reachable when the multiplier is 2: 1 - 2 = -1 becomes 0, so
            // isDefeated, which tests for exactly 0, turns true.
            mCounter.mNumber = Math.max(0,
                    mCounter.mNumber - AdWatchTime.get(mContext).getMultiplyer());
            // The hash is recomputed before saving so the next load accepts the new number.
            mCounter.mHash = getHash(mCounter.mNumber);
            DatabaseWorker.getInstance(mContext).saveCounter(mCounter);
            sStateListener.onEggStateChanged(this);
        }
    }

    public long getNumber()
    {
        return mCounter.mNumber;
    }

    public long getScore()
    {
        // Gestures counted so far: with a start of 3000 and a counter of 2998, the score is 2.
        return mStartValue - mCounter.mNumber;
    }

    public boolean isDefeated()
    {
        return mCounter.mNumber == 0;
    }

    public boolean isUnlocked()
    {
        return mPrevEgg == null || mPrevEgg.isDefeated();
    }

    public int getNameId()
    {
        return mNameId;
    }

    public int getTextId()
    {
        return mTextId;
    }

    /** The big picture: pressed while pressed, defeated once defeated. */
    public Drawable getPicture()
    {
        // The state list, not the plain picture, is returned so the view shows the pressed picture
        // while touched.
        return isDefeated() ? mPictureDefeated : mPictureStates;
    }

    /** The picture of the egg's row in the list: its trophy once defeated. */
    public Drawable getListPicture()
    {
        return isDefeated() ? mTrophy : mPicture;
    }

    public void playSetCurrentSound()
    {
        mSoundPool.play(mSoundId, 1, 1, 0, 0, 1);
    }

    public void start()
    {
        Sensor accelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (accelerometer != null)
        {
            // Registration is skipped on devices without an accelerometer.
            mSensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME);
        }
    }

    public void stop()
    {
        mSensorManager.unregisterListener(this);
    }

    @Override
    public void onSensorChanged(SensorEvent event)
    {
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy)
    {
    }
}
