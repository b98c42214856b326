package cyrator.apphowtodrawfruits;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.design.widget.TabLayout;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import standin.DriveServer;

/**
 * The app's start, with Robolectric as its host and the remote JSON served by the stand-in in
 * stubs/: prints what the screen shows and draws it to target/screenshot.png. It is no test, so
 * it stays out of the default test run: mvn -B test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        DriveServer.serve(DriveServer.FILES);
        MainActivity activity = MainActivityTest.load();
        TabLayout tabs = activity.findViewById(R.id.tablayout);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            System.out.println("Tab " + tabs.getTabAt(i).getText() + ": "
                    + MainActivityTest.names(MainActivityTest.grid(activity, i)));
        }
        // Gives Glide the time to show the images.
        MainActivityTest.waitUntil(() -> false);
        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/screenshot.png");
    }
}
