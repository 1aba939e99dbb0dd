/*
 * Checks the web page's long-press QR scan on real decoded pixels. ZXing encodes a URL into a
 * module matrix, and pngDataUrl paints it into a PNG data URL. WebViewTest.longPress then feeds
 * that image to the page's image menu and returns the texts of the dialog it ends in. The native
 * graphics mode gives bitmaps real pixel data for the scan to read.
 */
package com.ixnovel.huijiayou.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Base64;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.List;

/** Real pixels (native graphics) for the QR code scan of a long-pressed image. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QrScanTest {
    /**
     * Paints each set matrix cell black and every other cell white; a null matrix gives a plain
     * white square with no code, which the second case relies on. NO_WRAP keeps the Base64 on one
     * line so the data URL stays a single string.
     */
    private static String pngDataUrl(BitMatrix matrix, int size) {
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < size; x++) {
            for (int y = 0; y < size; y++) {
                bitmap.setPixel(x, y, matrix != null && matrix.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        return "data:image/png;base64," + Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP);
    }

    @Test
    public void scanningShowsTheCodesTextOrSaysThereIsNone() throws Exception {
        Activity_WebView web = WebViewTest.open("about:blank");
        BitMatrix code = new QRCodeWriter().encode("https://example.com/station/7", BarcodeFormat.QR_CODE, 200, 200);
        // Action 3 is the scan row of the menu; the result dialog must show the decoded text
        // together with its open, cancel and copy buttons.
        List<String> found = WebViewTest.longPress(web, pngDataUrl(code, 200), 3);
        assertTrue(found.toString(), found.containsAll(Arrays.asList("https://example.com/station/7", "打开", "取消", "复制")));

        assertEquals(Arrays.asList("未发现图中二维码"), WebViewTest.longPress(web, pngDataUrl(null, 120), 3));
    }
}
