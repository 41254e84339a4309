/*
 * Launches the app's launcher activity on a 360×640 dp xxhdpi screen and draws the whole window
 * into a bitmap saved as target/screen.png. It then prints the texts a user could see. The
 * activity class comes from the package manager's launch intent, so the test follows whatever the
 * manifest declares. printTexts walks the tree only after measure and layout, since visibility and
 * on-screen rectangles depend on them.
 */
package cn.dradaria.deskclock;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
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

import java.io.FileOutputStream;

/**
 * Starts the app as a launcher would, under Robolectric: `mvn -q test -Dtest=Start` (README,
 * "Start"). Prints the texts on screen and writes target/screen.png. The class name keeps it out of
 * the normal test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class Start {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Throws if the manifest declares no launcher activity (launch is then null) or if the
        // named class is not an Activity.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName())
                .asSubclass(Activity.class);
        System.out.println("Started " + launcher.getName());
        View root = Robolectric.buildActivity(launcher, launch).setup().get()
                .getWindow().getDecorView();
        // xxhdpi is 3 px per dp, so 360×640 dp is exactly 1080×1920 px, and the drawing matches
        // the configured screen.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap screen = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        printTexts(root);
        System.out.println("Wrote target/screen.png");
    }

    private static void printTexts(View view) {
        // Prints a view's text only if the view is shown, has some part on screen and has a
        // non-empty text. Only containers are searched further, depth first in child index order.
        if (view instanceof TextView && view.isShown() && view.getGlobalVisibleRect(new Rect())
                && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
