/*
 * Counts loud sounds taken from SoundRecorder. When the egg is unlocked, start launches two
 * AsyncTasks. One runs mSoundRecorder.start on the serial executor. The other polls getAmplitude
 * every 250 ms on the thread pool and publishes each reading to the main thread. onProgressUpdate
 * calls counterUp once when a reading reaches THRESOLD and rearms only after a reading falls below
 * it, so a sustained sound counts once. stop cancels both tasks and stops the recorder before
 * running the base stop. The touch and click handlers do nothing.
 */
package net.ralnolin.egg_3;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import java.io.IOException;

public class EggBeast extends Egg
{

    public EggBeast(Context context, int listPosition,
            OnEggStateChangedListener stateListener, Egg prevEgg)
    {
        super(context,
                "egg_beast_.png",
                "egg_beast_press.png",
                "egg_beast_defeated.png",
                "egg_beast_trophy.png",
                "egg_beast_set_current.wav",
                R.string.egg_beast_name, R.string.egg_beast_text,
                PREF_NAME,
                START_VALUE,
                listPosition, 3, stateListener, prevEgg);
    }

    public static final String PREF_NAME = "BEAST";
    public static final String PREF_NAME_BONUS = "BEST_BONUS";
    public static final int START_VALUE = 3000;
    /**
     * A reading at or above this value is loud, and a reading below it lets the next loud sound
     * count.
     */
    private static final int THRESOLD = 10;

    /**
     * mCounted is changed only in start and in onProgressUpdate, and AsyncTask runs
     * onProgressUpdate on the main thread.
     */
    private boolean mCounted; // уже засчитан текущий громкий звук
    /**
     * transient keeps the recorder and the two tasks out of Java serialization of the egg.
     */
    private transient SoundRecorder mSoundRecorder; // класс приема звукка
    private transient AsyncTask<Void, Integer, Void> mTaskCheckSoundAmplitude;
    private transient AsyncTask<Void, Void, Void> mTaskSoundRecord;

    @Override
    public synchronized void start()
    {
        super.start();
        if (isUnlocked())
        {
            // Clearing mCounted here means a sound that is already loud when the egg restarts
            // still counts once.
            mCounted = false;
            mSoundRecorder = SoundRecorder.getInstance();
            // запускаем поток приема звуков
            mTaskSoundRecord = new ThreadSoundRecord();
            // execute() uses AsyncTask's serial executor, so this task waits behind any other task
            // that was started the same way.
            mTaskSoundRecord.execute();
            // запускаем поток обработки звука
            mTaskCheckSoundAmplitude = new ThreadCheckSoundAmplitude();
            // It polls until cancelled: in the pool it does not hold up the tasks that execute()
            // runs one at a time, such as the ad's downloads.
            mTaskCheckSoundAmplitude.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Останавливает потоки приема и обработки звука
     * */
    @Override
    public synchronized void stop()
    {
        // The null checks let stop run before start, or twice in a row. Nulling the fields makes a
        // second call skip the cancel steps.
        if (mTaskCheckSoundAmplitude != null)
        {
            mTaskCheckSoundAmplitude.cancel(true);
            mTaskCheckSoundAmplitude = null;
        }
        if (mTaskSoundRecord != null)
        {
            mTaskSoundRecord.cancel(true);
            // The recorder is stopped only when the record task exists, which is only after a
            // start on an unlocked egg.
            mSoundRecorder.stop();
            mTaskSoundRecord = null;
        }
        super.stop();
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
    public void onClick(View v) {
    }

    @Override
    protected String getHash(long number)
    {
        // For a number of 91, (91 + 1) / 92 is 1.0, so the string that gets digested is "1.062".
        return new String(sMessageDigest.digest((((float) number + 1) / 92 + "62").getBytes()));
    }

    /**
     * Поток обработки звука и запуска процедуры увеличения
     * */
    private class ThreadCheckSoundAmplitude extends AsyncTask<Void, Integer, Void>
    {
        @Override
        protected Void doInBackground(Void... params)
        {
            // cancel(true) sets the cancelled flag and interrupts the sleep. The
            // InterruptedException is logged, and the loop then sees isCancelled and ends.
            while (isCancelled() == false)
            {
                int amp = mSoundRecorder.getAmplitude();
                // publishProgress hands amp to onProgressUpdate on the main thread. With the 250
                // ms sleep, that is about four readings a second.
                publishProgress(amp);

                try
                {
                    Thread.sleep(250);
                }
                catch (InterruptedException e)
                {
                    Log.d("E3", "CheckSound.sleep(): ERROR");
                }
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values)
        {
            // With THRESOLD at 10, the readings 4, 12, 15, 3, 11 produce counts only at 12 and 11.
            // The reading 15 finds mCounted already true, and the reading 3 clears it.
            if (values[0] >= THRESOLD)
            {
                if (!mCounted)
                {
                    counterUp();
                    mCounted = true;
                }
            }
            else
            {
                if (mCounted)
                {
                    mCounted = false;
                }
            }
            super.onProgressUpdate(values);
        }

        @Override
        protected void onCancelled()
        {
            super.onCancelled();
        }
    }

    /**
     * Поток приема звуков
     * */
    private class ThreadSoundRecord extends AsyncTask<Void, Void, Void>
    {
        @Override
        protected Void doInBackground(Void... params)
        {
            try
            {
                // If start throws, the error is only logged, and the amplitude task keeps running
                // on its own.
                mSoundRecorder.start();
            }
            catch (IllegalStateException e)
            {
                Log.d("E3", "recordThread.doInBackground() IllegalStateException\n" +
                        e.getMessage());
                e.printStackTrace();
            }
            catch (IOException e)
            {
                Log.d("E3", "recordThread.doInBackground() IOException\n" +
                        e.getMessage());
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onCancelled()
        {
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(Void result)
        {
            super.onPostExecute(result);
        }
    }
}
