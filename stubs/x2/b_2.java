// Stand-in for ML Kit's code scanner (minified name). The camera is an image file named by the run
// (-Dqr.imagen=/path.png): its QR code is read with zxing. No image named: cancelled; an image
// without a readable code: failed.
package x2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import a2.l_2;

public final class b_2 {
    public final Context context;
    public final w2.a_2 options;

    public b_2(Context context, w2.a_2 options) {
        this.context = context;
        this.options = options;
    }

    /** startScan. */
    public l_2 b() {
        l_2 task = new l_2();
        String path = System.getProperty("qr.imagen");
        if (path == null || path.isEmpty()) {
            task.cancel();
            return task;
        }
        try {
            Bitmap bitmap = BitmapFactory.decodeFile(path);
            if (bitmap == null) throw new IllegalArgumentException("sin imagen: " + path);
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            int[] pixels = new int[width * height];
            bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
            String text = new QRCodeReader().decode(
                    new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)))).getText();
            task.setResult(new v2.a_2(new U1.b6(text)));
        } catch (Exception e) {
            task.setException(e);
        }
        return task;
    }
}
