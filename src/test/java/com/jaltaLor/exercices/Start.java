/*
 * Launches SliderActivity under Robolectric with native graphics, waits until the menu's first
 * line no longer shows the loading text, prints every visible text in the window and writes a
 * screenshot PNG. It asserts nothing; it is a way to look at the first screen.
 */
package com.jaltaLor.exercices;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jaltaLor.exercices.catalog.SliderActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as its host would: the launcher activity, the loader let to finish, then each
 * line on the screen printed and a screenshot saved to target/start.png. Run: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        SliderActivity activity = Robolectric.buildActivity(SliderActivity.class).setup().get();
        View decor = activity.getWindow().getDecorView();
        // At most 100 rounds of 50 ms, about 5 seconds; the loop also ends when the container is
        // missing or empty, because firstText then returns null.
        for (int i = 0; i < 100 && activity.getString(R.string.loading).equals(firstText(decor)); i++) {
            Thread.sleep(50);
            // Sleeping gives the background load time to finish; idling the main looper then
            // delivers its result to the menu.
            shadowOf(Looper.getMainLooper()).idle();
        }
        print(decor);
        // The bitmap takes the size that setup's layout gave the decor view; native graphics mode
        // makes the drawn pixels real.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new android.graphics.Canvas(bitmap));
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png.getAbsolutePath());
    }

    private static String firstText(View view) {
        View line = view.findViewById(R.id.linear_layout_ex_container);
        return line != null && ((ViewGroup) line).getChildCount() > 0
                ? ((TextView) ((ViewGroup) line).getChildAt(0)).getText().toString() : null;
    }

    private static void print(View view) {
        // An invisible view hides its whole subtree, so nothing below it is printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons are TextViews too, so their labels are printed.
        if (view instanceof TextView) {
            System.out.println(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
