/*
 * Tests the scanner activity's two ways of returning an ISBN. In the first, a QR code generated
 * with ZXing is fed to the shadow camera as one preview frame, and the activity must finish OK
 * with the code under SCAN_RESULT and without the input flag. In the second, the test goes through
 * the manual entry activity: blank input is refused with a toast, and padded input is trimmed and
 * passed back to the scanner, which returns it with the input flag set to true.
 */
package com.elnoren.scan;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.widget.EditText;

import com.elnoren.mobile.Wait;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScanActivityTest {

    @Before
    public void setUp() {
        // Camera permission is granted so that setup can open the camera behind the reader view.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    @Test
    public void aCodeSeenByTheCameraIsReturned() throws Exception {
        ScanActivity activity = Robolectric.buildActivity(ScanActivity.class).setup().get();
        Camera camera = ((com.dlazaro66.qrcodereaderview.QRCodeReaderView)
                activity.findViewById(R.id.reader_view)).getCameraManager().getOpenCamera().getCamera();
        int size = 200;
        Camera.Parameters parameters = camera.getParameters();
        // A 200 by 200 preview matches the encoded matrix, so the byte at y*size+x stands for
        // module (x, y).
        parameters.setPreviewSize(size, size);
        camera.setParameters(parameters);
        BitMatrix matrix = new QRCodeWriter().encode("9787111213826", BarcodeFormat.QR_CODE, size, size);
        // Sized as a YUV 4:2:0 frame: 200*200 = 40000 luma bytes followed by 20000 chroma bytes.
        // Only the luma plane is filled, with 0 for dark modules and 255 for light ones, and the
        // chroma bytes stay zero.
        byte[] frame = new byte[size * size * 3 / 2];
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                frame[y * size + x] = (byte) (matrix.get(x, y) ? 0 : 255);
            }
        }
        // Hands the frame to the preview callback as if the camera had produced it.
        shadowOf(camera).invokePreviewCallback(frame);
        Wait.until(activity::isFinishing);
        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals("9787111213826", shadow.getResultIntent().getStringExtra("SCAN_RESULT"));
        assertFalse(shadow.getResultIntent().hasExtra(ScanActivity.INPUT_RESULT_KEY));
    }

    @Test
    public void aTypedIsbnIsTrimmedAndReturnedAsInput() {
        ScanActivity scan = Robolectric.buildActivity(ScanActivity.class).setup().get();
        Wait.tap(scan.findViewById(R.id.tv_option));
        // The option button starts the manual entry screen for a result; building
        // InputIsbnActivity from that intent gives it the same extras.
        Intent started = shadowOf(scan).getNextStartedActivityForResult().intent;
        InputIsbnActivity input = Robolectric.buildActivity(InputIsbnActivity.class, started).setup().get();
        EditText field = input.findViewById(R.id.et_input);

        // Input made only of spaces is refused, the screen stays open and a toast asks for an
        // ISBN.
        field.setText("   ");
        Wait.tap(input.findViewById(R.id.btn_submit));
        assertFalse(input.isFinishing());
        assertEquals("请输入ISBN号", ShadowToast.getTextOfLatestToast());

        field.setText(" 9787111213826 ");
        Wait.tap(input.findViewById(R.id.btn_submit));
        assertTrue(input.isFinishing());
        // Passes the input screen's result code and intent back to the scanner, which then sets
        // its own result with the trimmed number and the input flag.
        shadowOf(scan).receiveResult(started, shadowOf(input).getResultCode(), shadowOf(input).getResultIntent());
        assertEquals("9787111213826", shadowOf(scan).getResultIntent().getStringExtra("SCAN_RESULT"));
        assertTrue(shadowOf(scan).getResultIntent().getBooleanExtra(ScanActivity.INPUT_RESULT_KEY, false));
    }
}
