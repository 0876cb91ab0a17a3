/*
 * Robolectric tests that play the game through touches, sensor events and a test microphone. They
 * check counters, pictures, hints and which egg is current. play defeats the eggs before a
 * position by setting each counter to 1 and counting once, then picks the egg, so each egg is
 * tested on its own gesture. Amplitudes reach the recorder through the Microphone shadow, and
 * shakes go straight to the registered sensor listeners. idle or waitFor run the main looper
 * before results are checked.
 */
package net.ralnolin.egg_3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaRecorder;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class GameTest extends GameTestBase
{
    /** A microphone that hears the amplitudes that a test gives, then silence. */
    @Implements(MediaRecorder.class)
    public static class Microphone extends ShadowMediaRecorder
    {
        /**
         * A thread-safe queue: each getMaxAmplitude call takes one value, and an empty queue reads
         * as silence, 0.
         */
        static final Queue<Integer> sAmplitudes = new ConcurrentLinkedQueue<Integer>();

        @Implementation
        protected int getMaxAmplitude()
        {
            Integer amplitude = sAmplitudes.poll();
            return amplitude == null ? 0 : amplitude;
        }
    }

    private String text(int id)
    {
        return ((TextView) mActivity.findViewById(id)).getText().toString();
    }

    private ImageView row(int position)
    {
        ListView list = (ListView) mActivity.findViewById(R.id.egg_list);
        // A fresh row is built with no view to reuse, so it shows the adapter's current state.
        return (ImageView) list.getAdapter().getView(position, null, list)
                .findViewById(R.id.row_image);
    }

    private ShadowSensorManager sensors()
    {
        return shadowOf((SensorManager) mActivity.getSystemService(Context.SENSOR_SERVICE));
    }

    private void shake(float x, float y, float z)
    {
        Sensor accelerometer = ((SensorManager) mActivity.getSystemService(Context.SENSOR_SERVICE))
                .getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // Sends the reading straight to every listener registered on the sensor manager.
        sensors().sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[] {x, y, z}).build());
    }

    private void addAccelerometer()
    {
        // Must run before startGame, since the activity and the eggs look the sensor up as they
        // start.
        shadowOf((SensorManager) org.robolectric.RuntimeEnvironment.getApplication()
                .getSystemService(Context.SENSOR_SERVICE))
                .addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
    }

    @Test
    public void startShowsTheEggsAndTheFirstOneBig()
    {
        startGame();
        assertEquals(5, ((ListView) mActivity.findViewById(R.id.egg_list)).getAdapter().getCount());
        assertEquals("Beast", text(R.id.egg_name));
        assertEquals(mActivity.getString(R.string.egg_beast_text), text(R.id.egg_text));
        assertEquals("3000", text(R.id.egg_counter));
        // Row 1 is locked but not defeated, so it shows the plain picture, not the trophy.
        assertSame(egg(1).mPicture, row(1).getDrawable());

        Drawable picture = ((ImageView) eggView()).getDrawable();
        assertSame(egg(0).mPicture, picture.getCurrent());
        // A finger down switches the state list to the pressed picture; once the finger is up and
        // the looper has run, the plain picture is back.
        touch(MotionEvent.ACTION_DOWN, 100, 100);
        assertNotSame(egg(0).mPicture, picture.getCurrent());
        touch(MotionEvent.ACTION_UP, 100, 100);
        idle();
        assertSame(egg(0).mPicture, picture.getCurrent());
    }

    @Test
    public void pickingAnUnlockedEggStopsTheOldAndStartsTheNewWithItsSound()
    {
        addAccelerometer();
        startGame();
        assertTrue(sensors().hasListener(egg(0)));
        // Egg 1 is still locked because egg 0 is not defeated, so picking it changes nothing.
        pick(1);
        assertSame(egg(0), mActivity.mCurrentEgg);

        Egg cyclops = play(1);
        assertSame(cyclops, mActivity.mCurrentEgg);
        assertEquals("Cyclops", text(R.id.egg_name));
        // The accelerometer listener moved from the old egg to the new one, and the new egg's
        // sound played once.
        assertFalse(sensors().hasListener(egg(0)));
        assertTrue(sensors().hasListener(cyclops));
        List<?> played = ReflectionHelpers.getField(shadowOf(cyclops.mSoundPool), "playedSounds");
        assertEquals(1, played.size());
    }

    @Test
    public void captainAmericaCountsATwoFingerSpread()
    {
        startGame();
        Egg captainAmerica = play(3);
        // Fingers 50 px apart spread to 150 px count as one gesture, 15000 to 14999; the opposite
        // move, a pinch, is not counted.
        twoFingers(new float[] {100, 200, 150, 200}, new float[] {50, 200, 200, 200});
        assertEquals(14999, captainAmerica.getNumber());
        assertEquals("14999", text(R.id.egg_counter));
        twoFingers(new float[] {50, 200, 200, 200}, new float[] {100, 200, 150, 200});
        assertEquals(14999, captainAmerica.getNumber());
    }

    @Test
    public void cyclopsCountsAPinchAndShowsTheHintAtMostTwice()
    {
        startGame();
        Egg cyclops = play(1);
        // A pinch from 150 px to 50 px apart counts once, 5000 to 4999, and shows no hint.
        twoFingers(new float[] {50, 200, 200, 200}, new float[] {100, 200, 150, 200});
        assertEquals(4999, cyclops.getNumber());
        assertEquals(0, ShadowToast.shownToastCount());

        // A tap is a wrong gesture here and shows the egg's text as a hint.
        tap();
        assertEquals(mActivity.getString(R.string.egg_cyclops_text),
                ShadowToast.getTextOfLatestToast());
        twoFingers(new float[] {100, 200, 150, 200}, new float[] {50, 200, 200, 200});
        tap();
        // After a tap, a spread and another tap, only two hints were shown and the counter did not
        // move.
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals(4999, cyclops.getNumber());
    }

    @Test
    public void cyclopsShowsNoHintOnceTheScoreIsOver100()
    {
        startGame();
        Egg cyclops = play(1);
        // A score of 101, one over 100, turns the hint off.
        cyclops.mCounter.mNumber = (long) EggCyclops.START_VALUE - 101;
        tap();
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void batmanCountsATwoFingerSwipeUp()
    {
        startGame();
        Egg batman = play(4);
        // Both fingers moving 100 px straight up count, 50000 to 49999; a move up and to the
        // right, or a move down, does not.
        twoFingers(new float[] {100, 300, 150, 300}, new float[] {100, 200, 150, 200});
        assertEquals(49999, batman.getNumber());
        twoFingers(new float[] {100, 300, 150, 300}, new float[] {200, 200, 250, 200});
        twoFingers(new float[] {100, 200, 150, 200}, new float[] {100, 300, 150, 300});
        assertEquals(49999, batman.getNumber());
    }

    @Test
    public void twoFingerGesturesCountWhileAnotherFingerRestsBesideTheEgg()
    {
        // the egg's view then sees its fingers as pointers 1 and 2, at indices 0 and 1
        mFirstPointerId = 1;
        startGame();
        Egg cyclops = play(1);
        // The same gestures as in the single tests still count with pointer ids 1 and 2.
        twoFingers(new float[] {50, 200, 200, 200}, new float[] {100, 200, 150, 200});
        assertEquals(4999, cyclops.getNumber());
        Egg captainAmerica = play(3);
        twoFingers(new float[] {100, 200, 150, 200}, new float[] {50, 200, 200, 200});
        assertEquals(14999, captainAmerica.getNumber());
        Egg batman = play(4);
        twoFingers(new float[] {100, 300, 150, 300}, new float[] {100, 200, 150, 200});
        assertEquals(49999, batman.getNumber());
    }

    @Test
    @Config(shadows = Microphone.class)
    public void beastCountsEachLoudSoundOnce() throws InterruptedException
    {
        // The queue is static, so it is cleared before use.
        Microphone.sAmplitudes.clear();
        startGame();
        // Read in thousands, these are 12, 15, 3 and 11. The first two make one loud sound, 3 is
        // quiet and ends it, and 11 is a second sound, so 3000 goes to 2998.
        for (int amplitude : new int[] {12000, 15000, 3000, 11000})
        {
            Microphone.sAmplitudes.add(amplitude);
        }
        assertTrue(waitFor(() -> egg(0).getNumber() == 2998 && Microphone.sAmplitudes.isEmpty()));
        // With the queue empty, the wait and the looper run show that silence counts nothing more.
        Thread.sleep(300);
        idle();
        assertEquals(2998, egg(0).getNumber());
        assertEquals("2998", text(R.id.egg_counter));
    }

    @Test
    public void daredevilCountsShakes()
    {
        addAccelerometer();
        startGame();
        Egg daredevil = play(2);
        // A reading of (10, 10, 8), far above the 9.8 of gravity, counts one shake. A second one
        // in a row counts nothing until a resting reading (0, 0, 9.8) comes between.
        shake(10, 10, 8);
        assertEquals(9999, daredevil.getNumber());
        shake(10, 10, 8);
        assertEquals(9999, daredevil.getNumber());
        shake(0, 0, 9.8f);
        shake(10, 10, 8);
        assertEquals(9998, daredevil.getNumber());
        // With an accelerometer present, a tap counts nothing.
        tap();
        assertEquals(9998, daredevil.getNumber());
    }

    @Test
    public void daredevilCountsTapsWithoutAnAccelerometer()
    {
        startGame();
        Egg daredevil = play(2);
        // Without an accelerometer, the same egg counts a tap instead.
        tap();
        assertEquals(9999, daredevil.getNumber());
    }

    @Test
    public void countersSurviveARestartAndATamperedOneIsReset()
    {
        startGame();
        // Defeats eggs 0 and 1 and taps egg 2 once. After a restart the counters are read back,
        // and egg 2, the first undefeated one, is current again.
        play(2);
        tap();
        startGame();
        assertTrue(egg(1).isDefeated());
        assertSame(egg(2), mActivity.mCurrentEgg);
        assertEquals(9999, egg(2).getNumber());

        // Editing the stored number without its hash makes the check fail, so egg 2 is reset to
        // its start value while egg 1 stays defeated.
        new DatabaseHelper(mActivity).getWritableDatabase().execSQL(
                "UPDATE egg3_data SET NUMBER = ? WHERE TITLE = ?",
                new Object[] {5, EggDaredevil.PREF_NAME});
        startGame();
        assertEquals(EggDaredevil.START_VALUE, egg(2).getNumber());
        assertTrue(egg(1).isDefeated());
    }

    @Test
    public void defeatShowsTheTrophyAndUnlocksTheNextEgg()
    {
        startGame();
        Egg daredevil = play(2);
        // From 1, one tap reaches 0: the big picture becomes the defeated one and the row shows
        // the trophy, and a further tap is ignored.
        daredevil.mCounter.mNumber = 1L;
        tap();
        assertEquals(0, daredevil.getNumber());
        assertSame(daredevil.mPictureDefeated, ((ImageView) eggView()).getDrawable());
        assertSame(daredevil.mTrophy, row(2).getDrawable());
        tap();
        assertEquals(0, daredevil.getNumber());

        // The defeat unlocked egg 3, whose spread now counts.
        pick(3);
        twoFingers(new float[] {100, 200, 150, 200}, new float[] {50, 200, 200, 200});
        assertEquals(14999, egg(3).getNumber());
    }
}
