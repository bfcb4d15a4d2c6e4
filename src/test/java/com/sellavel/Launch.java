package com.sellavel;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: runs the app on Robolectric against the server stand-in serving stubs/data. It opens
 * the launcher screen, or the screen -Dscreen=&lt;activity class&gt; names, or sends the VIEW intent
 * of -Dlink=ujyaalo://app/..., follows the screens the app starts, then prints the visible texts
 * and draws the screen into target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = Launch.App.class)
public class Launch {
    /**
     * The application with the stand-in serving, and the server setting pointing at it, before
     * the app's own start runs.
     */
    public static class App extends TestUjyaaloApplication {
        @Override
        public void onCreate() {
            try {
                // The checked exception is wrapped because onCreate cannot throw it.
                Host.serve(new File("stubs/data"));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            super.onCreate();
        }
    }

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String link = System.getProperty("link");
        String screen = System.getProperty("screen");
        // A link wins over a screen, and a screen wins over the launcher. The link is held to the
        // app's package, so only the app's own activities resolve it.
        Intent intent = link != null ? new Intent(Intent.ACTION_VIEW, Uri.parse(link)).setPackage(app.getPackageName())
                : screen != null ? new Intent().setClassName(app, screen)
                : app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // When this is null the loop is skipped, so nothing is printed or drawn.
        if (intent == null) {
            System.out.println("The app has no launcher screen yet: name one with -Dscreen=<activity class>");
        }
        Activity activity = null;
        while (intent != null) {
            ResolveInfo target = app.getPackageManager().resolveActivity(intent, 0);
            if (target == null) {
                System.out.println("Not an activity of the app: " + intent);
                break;
            }
            Class<? extends Activity> screenClass = Class.forName(target.activityInfo.name).asSubclass(Activity.class);
            System.out.println("Screen: " + screenClass.getName());
            // setup() takes the screen through create, start and resume with the intent it was
            // started with.
            activity = Robolectric.buildActivity(screenClass, intent).setup().get();
            // Settling first lets screens that are started from posted or network work show up
            // below.
            Host.settle();
            // The newest start is the screen on top; the others lie under it.
            intent = shadowOf(app).getNextStartedActivity();
            // Drains the older starts so that the next round sees only what the next screen
            // starts.
            while (shadowOf(app).getNextStartedActivity() != null) {
            }
        }
        // A screen that finished itself, or no screen at all, leaves nothing to print or draw.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        View root = activity.getWindow().getDecorView();
        printTexts(root);
        // Needs a laid-out root: createBitmap rejects a width or height of zero.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The target directory must already exist; FileOutputStream does not create it.
        try (FileOutputStream png = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        System.out.println("Screen drawn into target/screen.png");
    }

    /**
     * Prints depth-first and skips hidden subtrees and empty texts.
     */
    private static void printTexts(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
