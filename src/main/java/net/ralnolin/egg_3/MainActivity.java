/*
 * Builds the five eggs as a chain, each unlocked by the defeat of the one before it. It picks the
 * first playable egg as current and shows it big above a list of all the eggs. Touches on the big
 * picture go to the current egg, a row tap switches to another unlocked egg, and each counter
 * change comes back through onEggStateChanged to redraw. The current egg listens to the
 * accelerometer only between onResume and onPause. Back presses go through SpamDialog2, and
 * closing its ad records the watch time that makes later gestures count two.
 */
package net.ralnolin.egg_3;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import net.ralnolin.ourspam.OnSpamActionListener;
import net.ralnolin.ourspam.SpamDialog2;

import java.util.ArrayList;
import java.util.List;

/**
 * The game's screen: the list of eggs and the current egg, big, that takes the gestures.
 */
public class MainActivity extends Activity implements OnEggStateChangedListener,
        OnSpamActionListener
{
    List<Egg> mEggs = new ArrayList<Egg>();
    Egg mCurrentEgg;
    private ArrayAdapter<Egg> mAdapter;
    private ImageView mEggView;
    private TextView mNameView, mTextView, mCounterView;
    SpamDialog2 mSpamDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Runtime permissions exist only from API 23; below it the manifest grant applies.
        if (Build.VERSION.SDK_INT >= 23 && checkSelfPermission(Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED)
        {
            requestPermissions(new String[] {Manifest.permission.RECORD_AUDIO}, 0);
        }

        // Each egg is unlocked by the defeat of the one before it.
        SensorManager sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        // Passed to the third egg; per GameTest, it counts shakes with an accelerometer and taps
        // without one.
        boolean accelerometerPresent =
                sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) != null;
        mEggs.add(new EggBeast(this, 0, this, null));
        mEggs.add(new EggCyclops(this, 1, this, mEggs.get(0)));
        mEggs.add(new EggDaredevil(this, 2, this, accelerometerPresent, mEggs.get(1)));
        mEggs.add(new EggCaptainAmerica(this, 3, this, mEggs.get(2)));
        mEggs.add(new EggBatman(this, 4, this, mEggs.get(3)));
        // Ends on the first unlocked, undefeated egg; if every egg is defeated, the loop runs out
        // with the last egg current.
        for (Egg egg : mEggs)
        {
            mCurrentEgg = egg;
            if (egg.isUnlocked() && !egg.isDefeated())
            {
                break;
            }
        }

        mEggView = findViewById(R.id.egg_image);
        mNameView = findViewById(R.id.egg_name);
        mTextView = findViewById(R.id.egg_text);
        mCounterView = findViewById(R.id.egg_counter);
        // A touch that the egg takes is a gesture; one that it leaves is a click.
        mEggView.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                // onTouch runs first, and onTouchEvent runs only if onTouch returned false.
                // Returning false overall lets the ImageView handle the touch itself, which sets
                // its pressed state and fires the click listener.
                return mCurrentEgg.onTouch(v, event) || mCurrentEgg.onTouchEvent(v, event);
            }
        });
        mEggView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                mCurrentEgg.onClick(v);
            }
        });

        mAdapter = new ArrayAdapter<Egg>(this, R.layout.egg_row, mEggs)
        {
            @Override
            public View getView(int position, View convertView, ViewGroup parent)
            {
                // Recycled rows are reused, so every field is set again for each position.
                View row = convertView != null ? convertView
                        : getLayoutInflater().inflate(R.layout.egg_row, parent, false);
                Egg egg = getItem(position);
                ((ImageView) row.findViewById(R.id.row_image)).setImageDrawable(
                        egg.getListPicture());
                ((TextView) row.findViewById(R.id.row_name)).setText(egg.getNameId());
                ((TextView) row.findViewById(R.id.row_counter)).setText(
                        String.valueOf(egg.getNumber()));
                return row;
            }
        };
        ListView list = findViewById(R.id.egg_list);
        list.setAdapter(mAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                Egg egg = mEggs.get(position);
                // Taps on locked eggs or on the current one do nothing. The old egg stops before
                // the new one starts, so only one egg listens to the accelerometer at a time.
                if (egg.isUnlocked() && egg != mCurrentEgg)
                {
                    mCurrentEgg.stop();
                    mCurrentEgg = egg;
                    mCurrentEgg.start();
                    mCurrentEgg.playSetCurrentSound();
                    showCurrentEgg();
                }
            }
        });
        showCurrentEgg();

        mSpamDialog = new SpamDialog2(this, findViewById(android.R.id.content));
        mSpamDialog.setOnActionListener(this);
    }

    private void showCurrentEgg()
    {
        mEggView.setImageDrawable(mCurrentEgg.getPicture());
        mNameView.setText(mCurrentEgg.getNameId());
        mTextView.setText(mCurrentEgg.getTextId());
        mCounterView.setText(String.valueOf(mCurrentEgg.getNumber()));
        // The list redraws too, so a defeated egg's row switches to its trophy and the counts
        // update.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Pairs with onPause, which keeps sensor listening to the time the screen is in front.
        mCurrentEgg.start();
    }

    @Override
    protected void onPause()
    {
        mCurrentEgg.stop();
        super.onPause();
    }

    @Override
    protected void onDestroy()
    {
        mSpamDialog.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onBackPressed()
    {
        // super is not called: the dialog either shows the exit ad or, per AdTest, finishes the
        // activity.
        mSpamDialog.onBackKey();
    }

    @Override
    public void onEggStateChanged(Egg egg)
    {
        // Redraws the current egg whichever egg changed, and refreshes the list with it.
        showCurrentEgg();
    }

    @Override
    public void onIncorrectGesture()
    {
        // The hint for a wrong gesture is the current egg's own text.
        Toast.makeText(this, mCurrentEgg.getTextId(), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onShow()
    {
    }

    @Override
    public void onOpen()
    {
    }

    /** Follows opening the ad too: either way it was watched, and the bonus starts. */
    @Override
    public void onClose()
    {
        AdWatchTime.get(this).set(System.currentTimeMillis());
    }
}
