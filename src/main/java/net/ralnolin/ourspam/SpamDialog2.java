/*
 * Shows a full-screen image ad as an overlay on a parent view group, and finishes the host
 * activity once the ad is dismissed or skipped. Construction starts a background fetch of JSON ad
 * info. Its result starts a second fetch of an image chosen by locale, which prepareView then
 * sizes into the layout. show() adds the overlay only when the ad is active, has not been opened,
 * its image is loaded and its stored counter is at a multiple of three; otherwise it finishes the
 * activity at once. Tapping the image opens the ad URL, and the close button appears two seconds
 * after showing.
 */
package net.ralnolin.ourspam;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.gson.Gson;

public class SpamDialog2 extends RelativeLayout {

	private ImageView spamView;
	private ImageView closeView;
	
	private final Activity activity;
	private final ViewGroup parent; 
	
	/**
	 * show sets visible and close sets closed; onBackKey reads both to decide what a back press
	 * does.
	 */
	private boolean visible = false;
	private boolean closed = false;
	/**
	 * Null until GetAdInfoAsyncTask finishes, and it stays null if the fetch or parse fails, in
	 * which case show only finishes the activity.
	 */
	private AdInfo adInfo;
	/**
	 * Stays null until the image task succeeds; show checks it so the overlay is never added
	 * without an image.
	 */
	private Drawable adDrawable;
	private Animation animShow;
	private Animation animFadeIn;
	
	private GetAdImageAsyncTask getAdImageAsyncTask;
	private GetAdInfoAsyncTask getAdInfoAsyncTask;
	
	private OnSpamActionListener onActionListener;
	
	/**
	 * Created on the thread that constructs the view, so its posts run there; it is used only to
	 * delay the close button.
	 */
	private Handler mainHandler;
	private Runnable showCloseButtonRunnable;
	
	/**
	 * Holds per-ad state keyed by adInfo.getPref(): a boolean set once the ad is opened, and an
	 * int under that key plus "_counter" that spaces showings one call in three.
	 */
	private SharedPreferences prefs;
	
	public SpamDialog2(Activity context, ViewGroup parent) {
		super(context);
		this.parent = parent;
		activity = context;

		animShow = AnimationUtils.loadAnimation(activity, R.anim.show);
		
		setBackgroundColor(activity.getResources().getColor(R.color.transparent));
		
		animFadeIn = AnimationUtils.loadAnimation(activity, android.R.anim.fade_in);
		animFadeIn.setDuration(1000);
		
		// An empty listener still makes the overlay clickable, so taps on its transparent area are
		// consumed instead of reaching views beneath it.
		setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
			
			}
		});
		
		spamView = new ImageView(getContext());
		spamView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		// adDrawable is still null at this point; the real image is set later in prepareView.
		spamView.setImageDrawable(adDrawable);
		spamView.setBackgroundDrawable(null);
		
		spamView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				openAdPage();
			}
		});
		
		addView(spamView);
		
		closeView = new ImageView(getContext());
		closeView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		closeView.setImageDrawable(activity.getResources().getDrawable(R.drawable.icon_close));
		closeView.setBackgroundDrawable(null);
		// Kept hidden until showCloseButtonRunnable runs two seconds after show adds the overlay.
		closeView.setVisibility(View.INVISIBLE);
		
		closeView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				close();
			}
		});
		
		addView(closeView);
		
		mainHandler = new Handler();
		
		// If making the button visible throws, the runnable retries every two seconds for as long
		// as the overlay is still attached to a parent.
		showCloseButtonRunnable = new Runnable() {
			
			@Override
			public void run() {
				try {
					closeView.setVisibility(View.VISIBLE);
					mainHandler.removeCallbacksAndMessages(null);
				} catch (Exception e) {
					if(SpamDialog2.this.getParent() != null) {
						mainHandler.postDelayed(showCloseButtonRunnable, 2000);
					}
					e.printStackTrace();
				} 
			}
		};
		
		prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
		
		// Starts the info-then-image download chain, so the ad can only appear once both tasks
		// have completed.
		loadAdInfo();
		
	}
	
	public void setOnActionListener(OnSpamActionListener onActionListener) {
		this.onActionListener = onActionListener;
	}
	
	/**
	 * Example: with a stored counter of 0 and a loaded image, the overlay is added and 1 is
	 * stored. The next two calls store 2 and then 3 and finish the activity. The fourth call reads
	 * 3 % 3 == 0, shows the ad again and stores 1.
	 */
	public void show() {
		visible = true;
		closed = false;
		
		if (adInfo != null && adInfo.isActive() && !prefs.getBoolean(adInfo.getPref(), false)) { //show
			// Reduced modulo 3, so a stored 3 reads as 0 and the value written after a showing
			// restarts at 1.
			int counter = prefs.getInt(adInfo.getPref() + "_" + "counter", 0) % 3;
			if (counter == 0 && adDrawable != null) { 
				parent.addView(this);
				startAnimation(animFadeIn);
				spamView.startAnimation(animShow);
				mainHandler.postDelayed(showCloseButtonRunnable, 2000);
				if (onActionListener != null) {
					onActionListener.onShow();
				}
				prefs.edit().putInt(adInfo.getPref() + "_" + "counter", counter + 1).commit();
			} else {
				// When the counter is 0 but the image has not loaded, the counter is left at 0, so
				// the next call tries to show again.
				if (counter != 0) {
					prefs.edit().putInt(adInfo.getPref() + "_" + "counter", counter + 1).commit();
				}
				activity.finish();
			}
		} else {
			activity.finish();
		}
	}
	
	/**
	 * Detaches the overlay, notifies the listener and finishes the host activity; openAdPage also
	 * ends through here, so a tap fires onOpen and then onClose.
	 */
	public void close() {
		parent.removeView(this);
		closed = true;
		visible = false;
		if (onActionListener != null) {
			onActionListener.onClose();
		}
		activity.finish();
	}
	
	/**
	 * A back press shows the ad if it is not visible. It is ignored while the ad is visible and
	 * not closed, and finishes the activity after close.
	 */
	public void onBackKey() {
		if (closed) {
			activity.finish();
		} else if (!visible) {
			show();
		}
		
	}
	
	/**
	 * Drops the pending close-button post and cancels any download still running, so its
	 * onPostExecute does not run against this view.
	 */
	public void onDestroy() {
		mainHandler.removeCallbacksAndMessages(null);
		if (getAdInfoAsyncTask != null && getAdInfoAsyncTask.getStatus()==AsyncTask.Status.RUNNING) {
			getAdInfoAsyncTask.cancel(true);
		}
		if (getAdImageAsyncTask != null && getAdImageAsyncTask.getStatus()==AsyncTask.Status.RUNNING) {
			getAdImageAsyncTask.cancel(true);
		}
	}
	

	/**
	 * Returns an empty string until the ad info has loaded.
	 */
	public String getPref() {
		return adInfo != null ? adInfo.getPref() : "";
	}
	
	/**
	 * The ad is recorded as opened even when no activity can handle the URL, so show skips it from
	 * then on.
	 */
	private void openAdPage() {
		try {
		Intent adIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(adInfo.getUrl()));
		adIntent.addCategory(Intent.CATEGORY_BROWSABLE);
		getContext().startActivity(adIntent);
		} catch (ActivityNotFoundException anfe) {
			anfe.printStackTrace();
			Toast.makeText(getContext(), "Error: " + anfe.getMessage(), Toast.LENGTH_SHORT).show();
		}
		prefs.edit().putBoolean(adInfo.getPref(), true).commit();
		if (onActionListener != null) {
			onActionListener.onOpen();
		}
		close();
	}
	
	private void loadAdInfo() {
		// Does not start a second fetch while one is still running.
		if (getAdInfoAsyncTask == null || getAdInfoAsyncTask.getStatus() != AsyncTask.Status.RUNNING) {
			getAdInfoAsyncTask = new GetAdInfoAsyncTask();
			getAdInfoAsyncTask.execute();
		}
	}
	
	private void loadAdDrawable() {
		// The image is downloaded only when the ad is active and its counter is at a showing turn,
		// so calls that only advance the counter never fetch it.
		if ((getAdImageAsyncTask == null || getAdImageAsyncTask.getStatus() != AsyncTask.Status.RUNNING)
				&& adInfo != null && adInfo.isActive() && prefs.getInt(adInfo.getPref() +"_" +"counter", 0) % 3 == 0) {
			getAdImageAsyncTask = new GetAdImageAsyncTask();
			getAdImageAsyncTask.execute();
		}
	}
	
	private class GetAdInfoAsyncTask extends AsyncTask<Void, Void, AdInfo> {
		@Override
		protected AdInfo doInBackground(Void... arg0) {

			
			try {
				// Only the text from the first '{' to the last '}' is parsed, so content around
				// the JSON is ignored; any exception or missing brace yields null.
				byte[] response = HttpLoader.load("http://ads.example/updates_text.html");
				
				String responseString = new String(response);
				int start = responseString.indexOf("{");
				int end = responseString.lastIndexOf("}");
				if (start >= 0 && end > 0) {
					Gson gson = new Gson();
					Log.d("devlog_", "AdInfo.onCompleted1: " + responseString.substring(start, end + 1));
					return gson.fromJson(responseString.substring(start, end + 1), AdInfo.class);
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
        protected void onPostExecute(AdInfo result) {
            super.onPostExecute(result);
            // Runs on the main thread, so adInfo is set there, and the image fetch starts only
            // once the info is known.
            adInfo = result;
            loadAdDrawable();
        }

	}
	
	private class GetAdImageAsyncTask extends AsyncTask<Void, Void, Drawable> {
		@Override
		protected Drawable doInBackground(Void... voids) {

			
			try {
				// Picks the Russian image when the locale string contains "ru", and the English
				// one otherwise.
				byte[] response = HttpLoader.load(getResources().getConfiguration().locale.toString().contains("ru") ? "http://ads.example/ru_updates_image.jpg" : "http://ads.example/en_updates_image.jpg");
				
				BitmapDrawable bd = new BitmapDrawable(BitmapFactory.decodeByteArray(response, 0, response.length));
				Log.d("devlog_", "Drawable.onCompleted: " + bd.getIntrinsicWidth() + "; " + bd.getMinimumWidth());
				
				return bd;

			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
        protected void onPostExecute(Drawable result) {
            super.onPostExecute(result);
            adDrawable = result;
            // the download may have failed
            if (adDrawable != null) {
                prepareView();
            }
        }
	}
	
	/**
	 * Example: on a 1080x1920 screen, an 800x400 image gets width 972 and height 486, with margins
	 * 54 and 717 that centre it. The close button is 97 pixels square at left 977 and top 668, so
	 * it sits centred on the image's top-right corner.
	 */
	private void prepareView() {
		Point size = new Point();
		
		// On KitKat and later the real display size, including system bars, is used.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			activity.getWindowManager().getDefaultDisplay().getRealSize(size);
		} else {
			size.x = activity.getWindowManager().getDefaultDisplay().getWidth();
			size.y = activity.getWindowManager().getDefaultDisplay().getHeight();
		}
		
		LayoutParams layoutParams = new LayoutParams(size.x, size.y);
		
		setLayoutParams(layoutParams);
		
		int widthImage;
		int heightImage;
		
		// A landscape or square image fills 90% of the screen width; a portrait image fills 90% of
		// the height. The other side follows the image's aspect ratio.
		if (adDrawable.getIntrinsicWidth() >= adDrawable.getIntrinsicHeight()) {
			widthImage = (int)(size.x * 0.9);
			heightImage = (int)(widthImage * ((float)adDrawable.getIntrinsicHeight()/adDrawable.getIntrinsicWidth()));
		} else {
			heightImage = (int)(size.y * 0.9);
			widthImage = (int)(heightImage * ((float)adDrawable.getIntrinsicWidth()/adDrawable.getIntrinsicHeight()));
		}
		
		RelativeLayout.LayoutParams imageLayoutParams = new RelativeLayout.LayoutParams(widthImage, heightImage);
		imageLayoutParams.setMargins((size.x - widthImage)/2, (size.y - heightImage)/2, 0, 0);
		
		spamView.setLayoutParams(imageLayoutParams);
		spamView.setImageDrawable(adDrawable);
		
		int sizeButton = (int)(widthImage * 0.1f);
		
		RelativeLayout.LayoutParams buttonLayoutParams = new RelativeLayout.LayoutParams(sizeButton, sizeButton);
		buttonLayoutParams.setMargins((int)((size.x + widthImage - sizeButton)/2f), (int)((size.y - heightImage - sizeButton)/2f), 0, 0);
		
		closeView.setLayoutParams(buttonLayoutParams);
		
	}
	
	
}
