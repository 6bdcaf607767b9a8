/*
 * Loads optional preferences, starts the app through AppTestBase and lets it settle. It then
 * prints the status text, the button text and every list row, and renders the window's decor view
 * into a bitmap saved as a PNG.
 */
package vpn.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListAdapter;

import com.gulfsupervpn.activities.MainActivity;
import com.gulfsupervpn.core.ICSOpenVPNApplication;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;

// The start (not a test: surefire's default run leaves it out). `mvn test -Dtest=Start` starts
// MainActivity as the launcher would, prints the screen's texts and writes target/screen.png.
// -Dsettings=FILE puts the keys of that properties file into the app's preferences first.
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start extends AppTestBase {
    @Test
    public void start() throws Exception {
        // Without -Dsettings the app starts on whatever preferences AppTestBase leaves.
        String settings = System.getProperty("settings");
        if (settings != null) {
            Properties properties = new Properties();
            try (FileInputStream in = new FileInputStream(settings)) {
                properties.load(in);
            }
            // Every value goes in as a string, as Properties holds only strings.
            for (String key : properties.stringPropertyNames())
                put(key, properties.getProperty(key));
        }
        startApp();
        // A real half-second sleep lets work on other threads progress before the final idle.
        Thread.sleep(500);
        idle(2000);
        System.out.println("Status: " + MainActivity.statusView.getText());
        System.out.println("Button: " + fragment.connectButton.getText());
        ListAdapter rows = fragment.getListAdapter();
        for (int i = 0; i < rows.getCount(); i++)
            System.out.println("Row " + (i + 1) + ": " + rows.getItem(i));
        View screen = main.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; a view not yet measured has width 0,
        // and createBitmap throws on that.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            // PNG is lossless, so the quality argument 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: target/screen.png");
    }
}
