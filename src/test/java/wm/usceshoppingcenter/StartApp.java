/*
 * Starts MainActivity and lets it run for the milliseconds given by the system property settle,
 * 4000 if it is unset. It then prints each on-screen text, draws the window's decor view into an
 * ARGB_8888 bitmap of the same size, and writes that bitmap as a PNG to
 * target/screenshots/start.png, printing the file's absolute path.
 */
package wm.usceshoppingcenter;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;

/** The start (README: mvn test -Pstart): MainActivity with the stand-in servers; prints the screen, writes a PNG. */
public class StartApp extends AppTestBase {

    @Test
    public void start() throws Exception {
        MainActivity activity = startApp();
        settle(Long.getLong("settle", 4000));
        for (String text : screen(activity)) {
            System.out.println("SCREEN: " + text);
        }
        View root = activity.getWindow().getDecorView();
        // The decor view must already have a size, because Bitmap.createBitmap rejects a width or
        // height of 0.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File("target/screenshots/start.png");
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            // PNG is lossless, so the quality value of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("SCREENSHOT: " + out.getAbsolutePath());
    }
}
