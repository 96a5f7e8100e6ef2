package com.briroza.linjiang;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.Marker;
import com.briroza.linjiang.modle.Worker;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as its users would, with Robolectric as the host: the backend stand-in on a loopback port, a device
 * fix beside the data's workers, MainApp from the manifest and the launcher MainActivity. Prints what the home screen
 * shows and writes target/home.png. Kept out of the test run: mvn test -Dtest=StartApp (see README).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTest {

    @Test
    public void start() throws Exception {
        placeDevice();
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        MapView map = (MapView) home.findViewById(R.id.map);
        waitFor(() -> map.getMap().getMapScreenMarkers().size() >= 2
                && ((android.widget.ListView) home.findViewById(R.id.listview)).getAdapter() != null);
        View root = home.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
        root.layout(0, 0, root.getWidth(), root.getHeight());
        System.out.println("== home screen (" + Constant() + ") ==");
        printTexts(root);
        for (Marker m : map.getMap().getMapScreenMarkers()) {
            Worker w = (Worker) m.getObject();
            System.out.println("marker: " + w.getWorkTypeDesc() + " " + w.getMemberName() + " at "
                    + m.getPosition().latitude + "," + m.getPosition().longitude);
        }
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(shot));
        File png = new File("target/home.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png.getAbsolutePath());
    }

    private static String Constant() {
        return com.briroza.linjiang.constant.Constant.Url;
    }

    private static void printTexts(View v) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println("text: " + ((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                printTexts(((ViewGroup) v).getChildAt(i));
            }
        }
    }
}
