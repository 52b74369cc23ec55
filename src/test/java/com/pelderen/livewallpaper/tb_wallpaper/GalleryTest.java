/*
 * Drives the three ways to a custom background. A media-store picture is listed, tapped, cropped
 * and becomes the first, checked tile, also after the activity is made again. A camera photo is
 * captured through the app's FileProvider URI and reaches the crop screen even across a recreate.
 * A storage denial shows a dialog that asks again. Native graphics mode makes bitmaps decode and
 * keep their real sizes, which the texture checks rely on.
 */
package com.pelderen.livewallpaper.tb_wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.pelderen.livewallpaper.Native;
import com.pelderen.livewallpaper.tb_wallpaper.items.DisplayItem;
import com.pelderen.livewallpaper.tb_wallpaper.items.ItemHolder;
import com.pelderen.livewallpaper.tb_wallpaper.store.StoreFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryTest extends AppTest {

    /**
     * Granting both storage permissions up front lets the gallery open without a permission
     * request.
     */
    private static void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Looks only in the activity's own fragment manager, where the store and crop screens are
     * found, not among the pager's children.
     */
    private Fragment overlay(String tag) {
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    @Test
    public void galleryPickIsCroppedAndBecomesTheFirstCheckedBackground() throws Exception {
        grantStorage();
        ContentValues picture = new ContentValues();
        picture.put(MediaStore.Images.Media.DISPLAY_NAME, "pick.png");
        picture.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // One 200x200 picture is put into the media store, so the gallery lists exactly one item.
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, picture);
        try (OutputStream out = resolver.openOutputStream(uri)) {
            out.write(Files.readAllBytes(new File(Uri.parse(image(200, 200, 0xFF336699)).getPath()).toPath()));
        }
        // Clears earlier logs so the check after the crop sees only this flow's messages.
        ShadowLog.clear();

        start();
        CustomizeWallpaper page = page(CustomizeWallpaper.class);
        page.getView().findViewById(R.id.gallery).performClick();
        idle();
        StoreFragment gallery = (StoreFragment) overlay("StoreFragment");
        assertEquals(1, gallery.getAdapter().getItemCount());

        tap(gallery, 0);
        // Tapping the picture opened the crop screen; its crop button saves the crop and closes
        // the screen.
        overlay("CropFragment").getView().findViewById(R.id.crop).performClick();
        idle();
        assertNull(overlay("CropFragment"));
        assertTrue(ShadowLog.getLogsForTag("TmeLib").toString().contains("back-crop"));

        assertEquals(DisplayItem.Type.CACHED, page.getAdapter().getItem(0).getType());
        assertEquals(View.VISIBLE, ((ItemHolder) tile(page, 0)).checked.getVisibility());
        int screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
        int screenHeight = activity.getResources().getDisplayMetrics().heightPixels;
        // The 200x200 square is cut to the screen's shape: full height kept, width
        // 200*screenWidth/screenHeight, the same integer division cropRect uses.
        assertEquals(200 * screenWidth / screenHeight, Native.texture.getWidth());
        assertEquals(200, Native.texture.getHeight());

        // After leaving and recreating, the gallery background must still be first and checked, so
        // the choice outlives the activity.
        activity.onBackPressed();
        recreate();
        CustomizeWallpaper again = page(CustomizeWallpaper.class);
        assertEquals(DisplayItem.Type.CACHED, again.getAdapter().getItem(0).getType());
        assertEquals(View.VISIBLE, ((ItemHolder) tile(again, 0)).checked.getVisibility());
    }

    @Test
    public void cameraPhotoComesThroughTheFileProviderToTheCropScreen() throws Exception {
        grantStorage();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // As on a device, the public folders are inside the external storage.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        start();
        page(CustomizeWallpaper.class).getView().findViewById(R.id.camera).performClick();
        // Starting the camera hands over the output URI the photo will be written to.
        Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri photo = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals(activity.getPackageName() + ".name.provider", photo.getAuthority());

        // A cancelled capture opens no crop screen.
        activity.onActivityResult(MainActivity.REQUEST_CODE_TAKE_CAMERA_PHOTO, Activity.RESULT_CANCELED, null);
        idle();
        assertNull(overlay("CropFragment"));

        // The activity may be made again while the camera app is in front.
        recreate();
        // A successful result with no data intent still opens the crop screen on the earlier URI,
        // marked as a camera image.
        activity.onActivityResult(MainActivity.REQUEST_CODE_TAKE_CAMERA_PHOTO, Activity.RESULT_OK, null);
        idle();
        Fragment crop = overlay("CropFragment");
        assertEquals(photo.toString(), crop.getArguments().getString("imagePath"));
        assertTrue(crop.getArguments().getBoolean("imageFromCamera"));
    }

    @Test
    public void deniedStorageOffersToAskAgain() {
        start();
        page(CustomizeWallpaper.class).getView().findViewById(R.id.gallery).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // No storage was granted, so the gallery button asks for permission with request code 3.
        assertEquals(3, request.requestCode);

        // The screen turns while the permission dialog is shown.
        recreate();
        // Denying both permissions must open no gallery and instead show a dialog whose positive
        // button asks again.
        activity.onRequestPermissionsResult(3, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNull(overlay("StoreFragment"));
        assertEquals("Grant Permission", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // A new request object with the same code shows the permission was asked again.
        ShadowActivity.PermissionsRequest again = shadowOf(activity).getLastRequestedPermission();
        assertNotSame(request, again);
        assertEquals(3, again.requestCode);
        assertNotNull(dialog);
    }
}
