package net.ralnolin.egg_3;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import net.ralnolin.ourspam.SpamDialog2;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

/**
 * The game's start in its host: `mvn -B test -Dtest=PlayGame` runs MainActivity under Robolectric,
 * prints its screen and saves it as target/screen.png; then it presses the back key and shows the
 * screen again 2 s later in target/screen-back.png: the exit ad when the ad server's stand-in
 * runs, or else the end of the game.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlayGame extends GameTestBase
{
    @Test
    public void play() throws Exception
    {
        startGame();
        mController.visible();
        waitFor(() -> mActivity.mSpamDialog.getPref().length() > 0);
        Thread.sleep(500);
        show("target/screen.png");
        mActivity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        show("target/screen-back.png");
        if (mActivity.isFinishing())
        {
            System.out.println("---- the game has finished");
        }
    }

    private void show(String file) throws IOException
    {
        idle();
        View screen = mActivity.getWindow().getDecorView();
        System.out.println("---- screen (" + file + ")");
        print(screen, "");
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(),
                Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        try (FileOutputStream out = new FileOutputStream(file))
        {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void print(View view, String indent)
    {
        if (view.getVisibility() != View.VISIBLE)
        {
            return;
        }
        if (view instanceof TextView)
        {
            System.out.println(indent + ((TextView) view).getText());
        }
        else if (view instanceof ImageView && ((ImageView) view).getDrawable() != null)
        {
            System.out.println(indent + "[picture]");
        }
        else if (view instanceof SpamDialog2)
        {
            System.out.println(indent + "[the exit ad]");
        }
        if (view instanceof ViewGroup)
        {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
            {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
