/*
 * Hosts the wallpaper customisation screens and reacts to their callbacks. It shows a shared
 * loading indicator, opens the store fragment for cross-promotion or gallery browsing, and opens a
 * crop fragment for gallery picks or camera shots; each fragment is added only after the
 * interstitial for its location closes. Gallery and camera requests check the external storage
 * permission first; if it is missing, the request source is remembered so the permission result
 * can resume that action or explain the refusal. A broadcast receiver registered in onCreate and
 * removed in onDestroy applies hue and effect changes sent from outside.
 */
package com.pelderen.livewallpaper.tb_wallpaper;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import cn.refactor.smileyloadingview.lib.SmileyLoadingView;

import com.timmystudios.tmelib.TmeInterstitialCallback;
import com.pelderen.livewallpaper.LWPUtils;
import com.pelderen.livewallpaper.Utils;
import com.pelderen.livewallpaper.analytics.Analytics;
import com.pelderen.livewallpaper.tb_wallpaper.base.BaseMainActivity;
import com.pelderen.livewallpaper.tb_wallpaper.store.CropImageFragment;
import com.pelderen.livewallpaper.tb_wallpaper.store.StoreFragment;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

public class MainActivity extends BaseMainActivity implements CustomizeAutoParticle.Listener, CustomizeClockHands.Listener, CustomizeDashboardHands.Listener, CustomizeHue.Listener, CustomizeInteraction.Listener, CustomizeWallpaper.Listener, StoreFragment.Listener {


    /**
     * Per-screen offsets handed to StoreFragment.newCrossPromoInstance by the matching
     * onShowCrossPromo overload. They are public and non-final, so other code can change them at
     * run time.
     */
    public static int CROSS_PROMO_OFFSET_FOR_BACKGROUND_POPULAR = 4;
    public static int CROSS_PROMO_OFFSET_FOR_HUE_POPULAR = 1;

    public static int CROSS_PROMO_OFFSET_FOR_CLOCK_POPULAR = 2;
    public static int CROSS_PROMO_OFFSET_FOR_DASHBOARD_POPULAR = 2;
    public static int CROSS_PROMO_OFFSET_FOR_PARTICLE_POPULAR = 2;
    public static int CROSS_PROMO_OFFSET_FOR_INTERACTION_POPULAR = 3;


    public static int CROSS_PROMO_OFFSET_FOR_BACKGROUND = 0;
    public static int CROSS_PROMO_OFFSET_FOR_HUE = 5;



    /**
     * Request code that onActivityResult matches to recognise the camera result. Any other code is
     * passed to the superclass.
     */
    protected static final int REQUEST_CODE_TAKE_CAMERA_PHOTO = 0xBEEF;
    /**
     * Prefix and suffix of the camera file name. File.createTempFile places a timestamp and random
     * characters between them.
     */
    protected static final String CAMERA_JPEG_FILE_PREFIX = "TME_";
    protected static final String CAMERA_JPEG_FILE_SUFFIX = ".jpg";

    /**
     * Used both as the fragment tag and the back stack name, so onBackStackChanged can recognise
     * the crop screen when it is popped.
     */
    protected static final String FRAGMENT_TAG_CROP = "CropFragment";


    /**
     * Records whether the pending permission request came from the gallery or the camera, so
     * onRequestPermissionsResult knows which action to resume.
     */
    enum ESPRequestSource {
        GALLERY,
        CAMERA
    }

    protected ESPRequestSource mESPRequestSource;
    /**
     * Set just before the camera app is launched and read back in onActivityResult to build the
     * URI passed to the crop fragment.
     */
    protected File mCameraCurrentPhotoFile;

    // Both fields are kept across recreation, which can happen while the permission dialog or the
    // camera app is in front.
    protected static final String STATE_ESP_REQUEST_SOURCE = "espRequestSource";
    protected static final String STATE_CAMERA_PHOTO_FILE = "cameraPhotoFile";


    /**
     * Interstitial locations for opening and leaving the crop screen.
     */
    public static final String LOCATION_OPEN_CROP = "open-crop";
    public static final String LOCATION_CLOSE_CROP = "back-crop";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the request source and the camera file saved in onSaveInstanceState. Without
        // this, a recreated activity would lose the pending camera file.
        if (savedInstanceState != null) {
            mESPRequestSource = (ESPRequestSource) savedInstanceState.getSerializable(STATE_ESP_REQUEST_SOURCE);
            mCameraCurrentPhotoFile = (File) savedInstanceState.getSerializable(STATE_CAMERA_PHOTO_FILE);
        }
        // Installs the app-wide default font configuration on every creation of this activity.
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/Neris-Thin.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build());

        // Listen for hue and effect changes sent by broadcast
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.timmystudios.intent_set_hue");
        intentFilter.addAction("com.timmystudios.intent_set_effect");

        // Handles two optional extras in one receiver: an int hue forwarded to native code, and an
        // effect string whose letters switch effects on or off.
        mHueBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, Intent intent) {
                if (intent.hasExtra("hue")) {
                    int hue = intent.getIntExtra("hue", -1);
                    Utils.sendHueToNative(hue, Utils.getSharedPrefs(context), context);
                }

                if (intent.hasExtra("effect")) {

                    String effects = intent.getStringExtra("effect");
                    if (!TextUtils.isEmpty(effects)) {

                        // Each letter's position in this array is the index passed to
                        // CustomizeInteraction.Effect.getListed, so the order must match that
                        // enum's listing. For example, "wl" enables indices 0 and 3 and disables 1
                        // and 2. Every effect is set each time, so letters missing from the string
                        // turn that effect off.
                        char[] effectsList = {'w', 'r', 's', 'l'};
                        // Enable or disable each one.
                        int index = 0;
                        for (char c : effectsList) {
                            boolean isEnable = effects.contains(c + "");
                            // The first letter is also sent directly to native code through
                            // sendWaterToNative, in addition to the generic interaction setting.
                            if (c == 'w') {
                                LWPUtils.sendWaterToNative(isEnable);
                            }
                            LWPUtils.setInteraction(CustomizeInteraction.Effect.getListed(index), isEnable, getBaseContext());
                            index++;
                        }
                    }
                }
            }
        };

        // Registered here and unregistered in onDestroy, so the receiver lives for the whole
        // activity.
        registerReceiver(mHueBroadcastReceiver, intentFilter);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(STATE_ESP_REQUEST_SOURCE, mESPRequestSource);
        outState.putSerializable(STATE_CAMERA_PHOTO_FILE, mCameraCurrentPhotoFile);
    }


    @Override
    public void onBackStackChanged() {
        final int backStackCount = getSupportFragmentManager().getBackStackEntryCount();

        // Acts only when an entry was popped and the stack is not empty, comparing against the
        // count held by the base class. For example, going from 2 entries to 1 shows the
        // interstitial, while going from 1 to 0 does not. This check runs before
        // super.onBackStackChanged, so the inherited count and top tag are read before the base
        // handling in this call.
        if (backStackCount != 0 && mCurrentBackStackFragmentCount > backStackCount) {


            if ("StoreFragment".equals(mTopBackStackFragmentTag)) {
                // A null callback means nothing else happens after this back-navigation
                // interstitial closes.
                showInterstitial("back-store", null);
            } else if (FRAGMENT_TAG_CROP.equals(mTopBackStackFragmentTag)) {
                showInterstitial(LOCATION_CLOSE_CROP, null);
            }
        }
        super.onBackStackChanged();
    }


    protected void showCropImageFragment(final String imagePath, final boolean imageFromCamera) {
        // The crop fragment is added only from onClosed, so it appears after the interstitial
        // closes. The tag and back stack name let onBackStackChanged detect its removal later.
        showInterstitial(LOCATION_OPEN_CROP, new TmeInterstitialCallback() {
            @Override
            public void onClosed() {
                getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.scale_in, R.anim.stay)
                        .add(R.id.fragment_container, CropImageFragment.newInstance(imagePath, imageFromCamera), FRAGMENT_TAG_CROP)
                        .addToBackStack(FRAGMENT_TAG_CROP)
                        .commit();
            }
        });

    }


    private BroadcastReceiver mHueBroadcastReceiver;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The catch covers unregistering a receiver the system no longer considers registered.
        if (mHueBroadcastReceiver != null) {
            try {
                unregisterReceiver(mHueBroadcastReceiver);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    }


    @Override
    public void onClockHandsLoading(boolean isLoading) {
        // The lookup is repeated on each call. If castOrNull gives null, the loading state is
        // ignored. This same pattern appears in the other loading callbacks.
        SmileyLoadingView smiley = Utils.castOrNull(findViewById(R.id.smiley_loading), SmileyLoadingView.class);
        if (smiley != null) {
            if (isLoading) {
                smiley.a();
                smiley.setVisibility(View.VISIBLE);
            } else {
                smiley.b();
                smiley.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onDashboardHandsLoading(boolean isLoading) {
        SmileyLoadingView smiley = Utils.castOrNull(findViewById(R.id.smiley_loading), SmileyLoadingView.class);
        if (smiley != null) {
            if (isLoading) {
                smiley.a();
                smiley.setVisibility(View.VISIBLE);
            } else {
                smiley.b();
                smiley.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onAutoParticleLoading(boolean isLoading) {
        SmileyLoadingView smiley = Utils.castOrNull(findViewById(R.id.smiley_loading), SmileyLoadingView.class);
        if (smiley != null) {
            if (isLoading) {
                smiley.a();
                smiley.setVisibility(View.VISIBLE);
            } else {
                smiley.b();
                smiley.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onShowCrossPromo(CustomizeWallpaper fragment) {
        // Tags the view with the plain source string, while the store fragment receives the
        // separate popular-source string.
        Analytics.tagEvent(Analytics.Event.VIEW_POPULAR,
                new Analytics.ParamValue(Analytics.Param.SOURCE, getString(R.string.source_customize_background)));
        showCrossPromoBrowser(CROSS_PROMO_OFFSET_FOR_BACKGROUND_POPULAR, getString(R.string.source_customize_background_popular));
    }

    @Override
    public void onShowCrossPromo(CustomizeHue fragment) {
        Analytics.tagEvent(Analytics.Event.VIEW_POPULAR,
                new Analytics.ParamValue(Analytics.Param.SOURCE, getString(R.string.source_customize_hue)));
        showCrossPromoBrowser(CROSS_PROMO_OFFSET_FOR_HUE_POPULAR, getString(R.string.source_customize_hue_popular));
    }

    @Override
    public void onShowCrossPromo(CustomizeClockHands fragment) {
        Analytics.tagEvent(Analytics.Event.VIEW_POPULAR,
                new Analytics.ParamValue(Analytics.Param.SOURCE, getString(R.string.source_customize_clock)));
        showCrossPromoBrowser(CROSS_PROMO_OFFSET_FOR_CLOCK_POPULAR, getString(R.string.source_customize_clock_popular));
    }

    @Override
    public void onShowCrossPromo(CustomizeAutoParticle fragment) {
        Analytics.tagEvent(Analytics.Event.VIEW_POPULAR,
                new Analytics.ParamValue(Analytics.Param.SOURCE, getString(R.string.source_customize_particle)));
        showCrossPromoBrowser(CROSS_PROMO_OFFSET_FOR_PARTICLE_POPULAR, getString(R.string.source_customize_particle_popular));
    }

    @Override
    public void onShowCrossPromo(CustomizeDashboardHands fragment) {
        Analytics.tagEvent(Analytics.Event.VIEW_POPULAR,
                new Analytics.ParamValue(Analytics.Param.SOURCE, getString(R.string.source_customize_dashboard)));
        showCrossPromoBrowser(CROSS_PROMO_OFFSET_FOR_DASHBOARD_POPULAR, getString(R.string.source_customize_dashboard_popular));
    }

    @Override
    public void onShowCrossPromo(CustomizeInteraction fragment) {
        Analytics.tagEvent(Analytics.Event.VIEW_POPULAR,
                new Analytics.ParamValue(Analytics.Param.SOURCE, getString(R.string.source_customize_interaction)));
        showCrossPromoBrowser(CROSS_PROMO_OFFSET_FOR_INTERACTION_POPULAR, getString(R.string.source_customize_interaction_popular));
    }

    protected void showCrossPromoBrowser(final int crossPromoOffset, final String source) {
        // All cross-promo and gallery entries share the open-store interstitial location and the
        // StoreFragment tag, which onBackStackChanged checks when the fragment is popped.
        showInterstitial("open-store", new TmeInterstitialCallback() {
            @Override
            public void onClosed() {
                getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.scale_in, R.anim.stay)
                        .add(R.id.fragment_container, StoreFragment.newCrossPromoInstance(crossPromoOffset, source), "StoreFragment")
                        .addToBackStack("StoreFragment")
                        .commit();
            }
        });
    }

    @Override
    public void onShowGallery() {
        // If permission is missing, the source is stored and the system request is made.
        // onRequestPermissionsResult then calls this method again, and this time it passes the
        // check and proceeds.
        if (!Utils.isExternalStorageRealTimePermissionsGranted(this)) {
            mESPRequestSource = ESPRequestSource.GALLERY;
            Utils.askExternalStorageRealTimePermissions(this);
        } else {
            Analytics.tagEvent(Analytics.Event.CHOOSE_GALLERY);
            showGalleryBrowser();
        }
    }


    protected void showGalleryBrowser() {
        showInterstitial("open-store", new TmeInterstitialCallback() {
            @Override
            public void onClosed() {
                getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.scale_in, R.anim.stay)
                        .add(R.id.fragment_container, StoreFragment.newGalleryInstance(), "StoreFragment")
                        .addToBackStack("StoreFragment")
                        .commit();
            }
        });
    }


    @Override
    public void onCameraCapture() {
        // Same permission gate as onShowGallery, but with the camera source recorded.
        if (!Utils.isExternalStorageRealTimePermissionsGranted(this)) {
            mESPRequestSource = ESPRequestSource.CAMERA;
            Utils.askExternalStorageRealTimePermissions(this);
        } else {
            Analytics.tagEvent(Analytics.Event.CHOOSE_CAMERA);

            Intent intentCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            try {
                // A null file means storage is not mounted or the album folder could not be
                // created. In that case the camera is not launched and nothing is shown to the
                // user.
                File cameraFile = getCameraImageFile();
                if (cameraFile != null) {
                    mCameraCurrentPhotoFile = cameraFile;

                    // The camera app writes to a content URI for the file rather than to a path.
                    // The authority string is built again in onActivityResult, so both places must
                    // stay identical.
                    intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, GenericFileProvider.getUriForFile(this, getPackageName() + ".name.provider", mCameraCurrentPhotoFile));

                    startActivityForResult(intentCamera, REQUEST_CODE_TAKE_CAMERA_PHOTO);
                }
            } catch (Exception e) {
                e.printStackTrace();
                mCameraCurrentPhotoFile = null;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case Utils.REQUEST_CODE_EXTERNAL_STORAGE: {
                // If request is cancelled, the result arrays are empty.
                boolean grantedPermission = (grantResults.length > 0);
                for (int result : grantResults) {
                    if (result != PackageManager.PERMISSION_GRANTED) {
                        grantedPermission = false;
                        break;
                    }
                }

                if (grantedPermission) {
                    // Calling the original entry point again re-checks the permission and then
                    // performs the action.
                    switch (mESPRequestSource) {
                        case GALLERY:
                            onShowGallery();
                            break;
                        case CAMERA:
                            onCameraCapture();
                            break;
                    }
                } else {
                    final int drawable;
                    final String message;
                    switch (mESPRequestSource) {
                        // The default label shares the gallery branch, so any source that is not
                        // the camera gets the gallery message and icon.
                        default:
                        case GALLERY: {
                            message = getString(R.string.permission_message_for_gallery);
                            drawable = R.drawable.ic_gallery_gray;
                            break;
                        }
                        case CAMERA: {
                            drawable = R.drawable.ic_camera_gray;
                            message = getString(R.string.permission_message_for_camera);
                            break;
                        }
                    }

                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage(message);
                    builder.setTitle(getString(R.string.app_name));
                    builder.setIcon(drawable);
                    builder.setPositiveButton("Grant Permission", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The positive button repeats the system permission request. The
                            // negative button only closes the dialog.
                            Utils.askExternalStorageRealTimePermissions(MainActivity.this);
                        }
                    });
                    builder.setNegativeButton("Continue", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    builder.setCancelable(true);
                    builder.show();
                }
                break;
            }
        }
    }

    protected File getAlbumStorageDir(String albumName) {
        // On API 8 and later the album sits under the public Pictures folder. Earlier versions
        // build a path under dcim by hand.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), albumName);
        } else {
            return new File(Environment.getExternalStorageDirectory() + "/dcim/" + albumName);
        }
    }

    protected File getCameraAlbumDir() {
        File storageDir = null;

        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            storageDir = getAlbumStorageDir("TME_LWP");

            if (storageDir != null) {
                // mkdirs also returns false when the folder already exists, so exists() separates
                // that case from a real failure. Only a real failure returns null.
                if (!storageDir.mkdirs()) {
                    if (!storageDir.exists()) {
                        return null;
                    }
                }
            }

        } else {
            // When storage is not mounted, storageDir stays null, which getCameraImageFile treats
            // as no file.
            Log.v(getString(R.string.app_name), "External storage is not mounted READ/WRITE.");
        }
        return storageDir;
    }

    protected File getCameraImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = CAMERA_JPEG_FILE_PREFIX + timeStamp + "_";
        File albumF = getCameraAlbumDir();

        if (albumF == null)
            return null;

        // Creates the empty file on disk now, so the camera app has an existing target to write
        // into.
        File imageF = File.createTempFile(imageFileName, CAMERA_JPEG_FILE_SUFFIX, albumF);
        return imageF;
    }

    @Override
    public void onWallpaperLoading(boolean isLoading) {
        SmileyLoadingView smiley = Utils.castOrNull(findViewById(R.id.smiley_loading), SmileyLoadingView.class);
        if (smiley != null) {
            if (isLoading) {
                smiley.a();
                smiley.setVisibility(View.VISIBLE);
            } else {
                smiley.b();
                smiley.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onShowCropImage(String imagePath) {
        // Gallery images are passed with imageFromCamera false. Camera shots come through
        // onActivityResult with true.
        showCropImageFragment(imagePath, false);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_TAKE_CAMERA_PHOTO) {
            // A cancelled capture leaves the created file in place and shows nothing. On success,
            // the same provider URI given to the camera is converted to a string for the crop
            // fragment.
            if (resultCode == Activity.RESULT_OK) {
                showCropImageFragment(GenericFileProvider.getUriForFile(this, getPackageName() + ".name.provider", mCameraCurrentPhotoFile).toString(), true);
            }
        } else {
            // Results with other request codes go to the base class untouched.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
