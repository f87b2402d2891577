/*
 * Launches the app, waits until the default venue style has tab bar items and then reports the
 * screen. The window is measured and laid out at 480x800 before anything is read, since describe
 * skips views of zero size and drawing needs final bounds. The text report lists the activity,
 * toolbar title and root page url, then walks the view tree depth first; the same laid-out window
 * is then drawn into a bitmap of that size.
 */
package works.lifted.strain;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.normelia.maine.tfrepo.tf_views.tf_toolbar.TFToolbar;
import com.velvatro.android.AppTestSupport;
import com.velvatro.android.VPAppDelegate;
import com.velvatro.android.stack_controller.VPStackController;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (see README): starts the venue server stand-in and the app from its launcher
 * intent, prints what the screen shows and writes target/screen.png. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @BeforeClass
    public static void server() {
        AppTestSupport.startServer();
    }

    @Test
    public void start() throws Exception {
        VPStackController activity = AppTestSupport.launch();
        // Tab bar items present means the default style has arrived; the idle then lets pending
        // view work run before layout.
        AppTestSupport.await(() -> VPAppDelegate.defaultVenueStyle.getTabBarStyle().barItems.size() > 0);
        AppTestSupport.idle();

        View window = activity.getWindow().getDecorView();
        // EXACTLY pins the decor view to 480x800, the same size as the bitmap it is drawn into
        // later.
        window.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        window.layout(0, 0, 480, 800);

        StringBuilder screen = new StringBuilder();
        screen.append("activity: ").append(activity.getClass().getName()).append('\n');
        TFToolbar toolbar = activity.findViewById(R.id.toolbarLayout);
        screen.append("toolbar title: ").append(toolbar.getTitle()).append('\n');
        screen.append("root page: ").append(AppTestSupport.page(AppTestSupport.topWebView(activity))).append('\n');
        screen.append("views shown:\n");
        describe(window, "  ", screen);
        System.out.println(screen);

        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        // PNG is lossless, so the quality value of 100 passed below is ignored.
        window.draw(new Canvas(bitmap));
        // A relative path, resolved against the working directory; if target does not exist,
        // FileOutputStream throws FileNotFoundException.
        File png = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen written to " + png.getAbsolutePath());
    }

    private static void describe(View view, String indent, StringBuilder out) {
        // Invisible, gone or zero-size views are skipped together with all their children, so a
        // hidden layout removes its whole subtree from the report.
        if (view.getVisibility() != View.VISIBLE || view.getWidth() == 0 || view.getHeight() == 0) {
            return;
        }
        out.append(indent).append(view.getClass().getSimpleName());
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // Only a TextView with text gets it quoted; a line reads, for example, Button "OK"
            // [10,20 100x40], with left and top, then width by height.
            out.append(" \"").append(((TextView) view).getText()).append('"');
        }
        out.append(" [").append(view.getLeft()).append(',').append(view.getTop()).append(' ')
                .append(view.getWidth()).append('x').append(view.getHeight()).append("]\n");
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Each level of the tree adds two spaces of indent.
                describe(((ViewGroup) view).getChildAt(i), indent + "  ", out);
            }
        }
    }
}
