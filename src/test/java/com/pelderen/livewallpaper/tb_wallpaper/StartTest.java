/*
 * Runs with GraphicsMode NATIVE so that drawing the window yields real pixels. The test checks
 * that the pager, the preview fragment and the DownloadLauncher page exist, then writes the drawn
 * first screen to target/screenshot.png and prints its absolute path.
 */
package com.pelderen.livewallpaper.tb_wallpaper;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The start: MainActivity with the pager and the preview. Also the README's start command, which
 * saves what the first screen shows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest extends AppTest {

    @Test
    public void startsWithPagerAndPreview() throws Exception {
        start();
        assertNotNull(pager());
        assertNotNull(pager().getChildFragmentManager().findFragmentByTag("FRAGMENT_TAG_PREVIEW"));
        assertNotNull(page(DownloadLauncher.class).getView());

        View decor = activity.getWindow().getDecorView();
        // The bitmap takes the laid-out size of the decor view. createBitmap throws when the width
        // or height is 0, so the window must already be laid out.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The path is relative to the working directory and is made absolute so that the printed
        // line shows where the file is.
        File png = new File("target/screenshot.png").getAbsoluteFile();
        try (OutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        assertTrue(png.length() > 0);
        System.out.println("Screenshot: " + png);
    }
}
