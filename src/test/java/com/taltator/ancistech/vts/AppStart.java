/*
 * Runs the launcher activity under Robolectric with native graphics. The window is laid out by
 * hand at 720 by 1280 pixels. The view tree is walked depth first, printing each visible text
 * view's text, or its hint in brackets when empty. The same frame is then drawn into a bitmap and
 * saved as PNG.
 */
package com.taltator.ancistech.vts;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taltator.ancistech.vts.extra.ContextURL;
import com.taltator.ancistech.vts.main.Activation;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as this host runs it (stubs/run-app.sh): the launcher activity with only the
 * server address stored, printing the texts it shows and writing its picture. Not part of the tests.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        // commit writes synchronously, so the address is stored before the activity reads
        // preferences. "IPADDRESS" is the raw key SessionHelper uses.
        RuntimeEnvironment.getApplication().getSharedPreferences(ContextURL.SHARE_PREF, 0).edit()
                .putString("IPADDRESS", "127.0.0.1").commit();
        // setupActivity takes the activity through create, start and resume before the view is
        // read.
        Activation activity = Robolectric.setupActivity(Activation.class);
        View root = activity.getWindow().getDecorView();
        // Without a real window nothing sizes the views, so measure and layout run here with exact
        // specs.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        print(root);
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The target directory must already exist, or FileOutputStream throws and the run fails.
        try (FileOutputStream out = new FileOutputStream("target/activation.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen picture: target/activation.png");
    }

    private static void print(View view) {
        // A hidden group is skipped with all its children, even visible ones.
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // Empty text falls back to the hint, which prints as "[null]" when none is set.
            System.out.println(view.getClass().getSimpleName() + ": "
                    + (text.getText().length() > 0 ? text.getText() : "[" + text.getHint() + "]"));
        }
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i));
    }
}
