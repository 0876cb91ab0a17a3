package net.ralnolin.egg_3;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.function.BooleanSupplier;

/** Starts the game's screen as the launcher does and plays it with touches. */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestBase
{
    protected ActivityController<MainActivity> mController;
    protected MainActivity mActivity;
    /** The id of a touch's first finger on the egg; 1 when another finger rests beside it. */
    protected int mFirstPointerId;

    @After
    public void closeGame()
    {
        if (mController != null)
        {
            mController.pause().stop().destroy();
            mController = null;
        }
    }

    /**
     * Starts the game anew, as in a new process: the singletons, which outlive a test, are
     * dropped; what the app stored stays until the test ends.
     */
    protected MainActivity startGame()
    {
        closeGame();
        ReflectionHelpers.setStaticField(DatabaseWorker.class, "sDatabaseWorker", null);
        ReflectionHelpers.setStaticField(AdWatchTime.class, "instance", null);
        mController = Robolectric.buildActivity(MainActivity.class).setup();
        mActivity = mController.get();
        return mActivity;
    }

    protected Egg egg(int position)
    {
        return mActivity.mEggs.get(position);
    }

    protected View eggView()
    {
        return mActivity.findViewById(R.id.egg_image);
    }

    protected void pick(int position)
    {
        ((ListView) mActivity.findViewById(R.id.egg_list)).performItemClick(null, position, position);
    }

    /** Defeats the eggs before the one at position, each with its last gesture, and picks it. */
    protected Egg play(int position)
    {
        for (int i = 0; i < position; i++)
        {
            egg(i).mCounter.mNumber = 1L;
            egg(i).counterUp();
        }
        pick(position);
        return egg(position);
    }

    /** A touch on the egg: one x, y pair a finger. */
    protected void touch(int action, float... xy)
    {
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++)
        {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = mFirstPointerId + i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        eggView().dispatchTouchEvent(MotionEvent.obtain(0, 0, action, count, properties, coords,
                0, 0, 1, 1, 0, 0, 0, 0));
    }

    /** Two fingers down at from (x1, y1, x2, y2), moved to to, the second lifted first. */
    protected void twoFingers(float[] from, float[] to)
    {
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        touch(MotionEvent.ACTION_DOWN, from[0], from[1]);
        touch(MotionEvent.ACTION_POINTER_DOWN | second, from);
        touch(MotionEvent.ACTION_MOVE, to);
        touch(MotionEvent.ACTION_POINTER_UP | second, to);
        touch(MotionEvent.ACTION_UP, to[0], to[1]);
        idle();
    }

    protected void tap()
    {
        touch(MotionEvent.ACTION_DOWN, 100, 100);
        touch(MotionEvent.ACTION_UP, 100, 100);
        idle();
    }

    protected static void idle()
    {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the screen's messages until the condition holds, for 10 s at most. */
    protected static boolean waitFor(BooleanSupplier condition) throws InterruptedException
    {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++)
        {
            Thread.sleep(50);
            idle();
        }
        return condition.getAsBoolean();
    }
}
