/*
 * Dialog that shows a given text as a QR code image. The constructor inflates layout_share_dialog
 * and makes iv_cancel dismiss the dialog. onStart sizes the window to its content. creatQR encodes
 * the text with zxing and fills ivQR with the resulting bitmap.
 */
package com.pd.widget;

import java.util.Hashtable;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.pd.R;

/**
 * Shows a text as a QR code (layout_share_dialog: ivQR, closed by iv_cancel).
 */
public class ShareDialog extends Dialog implements View.OnClickListener {

    private final Activity mActivity;

    private ViewGroup vgContent;
    private ImageView ivQR;

    public ShareDialog(Activity activity) {
        super(activity, R.style.AppDialogStyle);
        this.mActivity = activity;
        vgContent = (ViewGroup) this.getLayoutInflater().inflate(R.layout.layout_share_dialog, null);
        ivQR = (ImageView) vgContent.findViewById(R.id.ivQR);
        vgContent.findViewById(R.id.iv_cancel).setOnClickListener(this);
        this.setContentView(vgContent);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // This runs in onStart, once the window exists, so the dialog wraps the image instead of
        // taking the theme's width.
        this.getWindow().setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    /**
     * Draws content as a QR code into ivQR, 260 dp wide.
     */
    public void creatQR(String content) {
        // 260 dp rounded to whole pixels, so at density 2.0 the code is 520 px square.
        int wid = (int) (260 * mActivity.getResources().getDisplayMetrics().density + 0.5f);
        Hashtable<EncodeHintType, Object> hints = new Hashtable<EncodeHintType, Object>();
        hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.M);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        try {
            // The writer returns a matrix at least wid by wid that includes the quiet zone, so w
            // and h are read from it rather than assumed.
            BitMatrix matrix = new MultiFormatWriter().encode(content, BarcodeFormat.QR_CODE, wid, wid, hints);
            int w = matrix.getWidth();
            int h = matrix.getHeight();
            int[] pixels = new int[w * h];
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    // Pixels are stored row by row, so (x, y) sits at index y*w + x; set modules
                    // are black and all others white.
                    pixels[y * w + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
            ivQR.setImageBitmap(bitmap);
        } catch (WriterException e) {
            // When encoding fails, for example because the text is too long for a QR code, ivQR
            // keeps its previous image.
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        this.dismiss();
    }
}
