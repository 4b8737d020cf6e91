/*
 * Tests GpsActivity, ImageEditActivity and ViewImageActivity. GpsActivity shows a toast when no
 * provider or permission is available, fills "longitude-latitude" from the current location, and
 * geocodes typed text through /geocoder/v2/. It returns gps, cityName and range on OK and shows
 * the server's msg when geocoding fails. ImageEditActivity only toasts when saving an unchanged
 * picture, but after a rotation it returns result code 2 and the saved file's path.
 * ViewImageActivity pages through the given images starting at "current", closes on a tap, and has
 * no adapter without images.
 */
package com.selnevio.recordereditor.activity;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.view.ViewPager;
import android.widget.EditText;

import com.elnoren.mobile.Wait;
import com.selnevio.recordereditor.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

import host.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DrawScreensTest {
    /**
     * The test application supplies system services, the cache directory and permission grants.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        Backend.start("api.map.baidu.com");
        Backend.reset();
    }

    /**
     * Writes a blank w×h ARGB PNG into the cache directory, named by width, and returns its
     * absolute path; a second call with the same width overwrites the file.
     */
    private String picture(int w, int h) throws Exception {
        File f = new File(app.getCacheDir(), "p" + w + ".png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f.getAbsolutePath();
    }

    @Test
    public void aPlaceIsLocatedOrGeocodedAndReturned() {
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // With both providers off and no permission granted, opening the screen is expected to
        // show the location-permission toast.
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        GpsActivity none = Robolectric.buildActivity(GpsActivity.class).setup().get();
        assertEquals(none.getString(R.string.gps_open_location_permission), ShadowToast.getTextOfLatestToast());

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLongitude(121.5);
        here.setLatitude(31.25);
        shadowOf(lm).simulateLocation(here);
        Address address = new Address(Locale.CHINA);
        address.setAddressLine(0, "上海市");
        shadowOf(new Geocoder(app)).setFromLocation(Collections.singletonList(address));
        // The geocoder reply holds lat 39.9 and lng 116.4, which come back below as "116.4-39.9",
        // longitude first.
        Backend.reply("api.map.baidu.com/geocoder/v2/", "{\"status\":0,\"result\":{\"location\":{\"lat\":39.9,\"lng\":116.4}}}");
        GpsActivity activity = Robolectric.buildActivity(GpsActivity.class).setup().get();
        activity.findViewById(R.id.loc_image_icon).performClick();
        // The simulated location gives longitude 121.5 and latitude 31.25, shown as "121.5-31.25".
        assertEquals("121.5-31.25", ((EditText) activity.findViewById(R.id.gps_info)).getText().toString());

        ((EditText) activity.findViewById(R.id.gps_info)).setText("北京");
        // Typing a place name starts a geocoder request asynchronously; the query is expected to
        // ask for JSON output.
        Wait.until(() -> Backend.requests("/geocoder/v2/").size() == 1);
        assertTrue(Backend.requests("/geocoder/v2/").get(0).query.contains("output=json"));
        activity.findViewById(R.id.pick_distance).performClick();
        // OK is clicked on each poll because a click before the geocode reply arrives would return
        // without the new coordinates.
        Wait.until(() -> {
            activity.findViewById(R.id.top_menu_ok).performClick();
            return "116.4-39.9".equals(shadowOf(activity).getResultIntent().getStringExtra("gps"));
        });
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals("北京", result.getStringExtra("cityName"));
        // One tap on pick_distance is expected to make range "5".
        assertEquals("5", result.getStringExtra("range"));

        // Replacing the reply with status 1 makes the next geocode fail, and its msg is expected
        // as the toast.
        Backend.reply("api.map.baidu.com/geocoder/v2/", "{\"status\":1,\"msg\":\"地址无效\"}");
        ((EditText) activity.findViewById(R.id.gps_info)).setText("某处");
        Wait.until(() -> "地址无效".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aRotatedPictureIsSavedAndAnUnchangedOneIsNot() throws Exception {
        ImageEditActivity activity = Robolectric.buildActivity(ImageEditActivity.class,
                new Intent().putExtra("path", picture(4, 2)).putExtra("itemId", "i1")).setup().get();
        // The activity shows a dialog while loading; interaction waits until it is dismissed.
        Wait.until(() -> !org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        activity.findViewById(R.id.tv_save).performClick();
        // Saving with no edit only shows a tip and sets no result.
        assertEquals(activity.getString(R.string.note_edit_save_tip), ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.bt_rotating).performClick();
        activity.findViewById(R.id.iv_rotating).performClick();
        activity.findViewById(R.id.bt_confirm).performClick();
        activity.findViewById(R.id.tv_save).performClick();
        assertEquals(2, shadowOf(activity).getResultCode());
        String saved = shadowOf(activity).getResultIntent().getStringExtra("savePath");
        // The 4×2 picture is saved 2 pixels wide, so the rotation swapped width and height.
        assertEquals(2, android.graphics.BitmapFactory.decodeFile(saved).getWidth());
    }

    @Test
    public void imagesArePagedAndATapCloses() throws Exception {
        ArrayList<String> images = new ArrayList<>();
        images.add(picture(8, 8));
        images.add(picture(6, 6));
        ViewImageActivity activity = Robolectric.buildActivity(ViewImageActivity.class,
                new Intent().putStringArrayListExtra("images", images).putExtra("current", 1)).setup().get();
        ViewPager pager = activity.findViewById(R.id.view_pager);
        assertEquals(2, pager.getAdapter().getCount());
        // "current" of 1 selects the second image.
        assertEquals(1, pager.getCurrentItem());
        // Tapping the image on a created page is expected to close the viewer.
        pager.getChildAt(0).findViewById(R.id.image_item).performClick();
        assertTrue(activity.isFinishing());

        ViewImageActivity empty = Robolectric.buildActivity(ViewImageActivity.class).setup().get();
        // Without the "images" extra no adapter is set on the pager.
        assertNull(((ViewPager) empty.findViewById(R.id.view_pager)).getAdapter());
    }
}
