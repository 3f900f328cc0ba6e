/*
 * Shows one image in a zoomable view and lets the user save it to the device gallery or ask the
 * server to delete it. The image address and an id come in through the launching Intent. init
 * reads them, then wires the views and starts loading the image. Taps on the bottom popup go to
 * onItemClickListener, which either writes the bitmap on screen to MediaStore or confirms and
 * sends a delete request for the id. The server's reply comes back through onProtocolMsg to
 * mHandler, which on success tells an open PhotoActivity to refresh and then closes this screen.
 */
package com.pd.jlm.ui.activity;

import android.app.Activity;
import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Toast;

import com.pd.jlm.R;
import com.pd.jlm.common.Utils;
import com.pd.jlm.engine.AppEngine;
import com.pd.jlm.manager.D5ActivityManager;
import uk.co.senab.photoview.PhotoView;
import com.pd.jlm.protocol.Protocol;
import com.pd.jlm.ui.widget.HAlertDialog;
import com.pd.jlm.ui.widget.SavePhotoPopupWindow;
import com.pd.jlm.util.ImageLoaderUtils;
import com.pd.jlm.util.RecodeUtil;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class ImageViewActivity extends BaseActivity {

    private PhotoView mPhotoView;
    /**
     * Image address from the caller, used both to load the picture and to build the title of a
     * saved copy.
     */
    private String fileName;
    private View mRootView;
    /**
     * A new popup is created on each tap of the right button, and the item listener dismisses
     * whichever one was created last.
     */
    private SavePhotoPopupWindow sPhoto;
    /**
     * Id sent with the delete request; a fixed default is used when the Intent carries none.
     */
    private String id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_imageview);
        init();
    }

    private void init() {
        fileName = this.getIntent().getStringExtra("fileName");
        id = this.getIntent().getStringExtra("id");
        if(TextUtils.isEmpty(id)){
            id = "123456";
        }
        // With no file name no view is wired, so both buttons do nothing and no image loads. The
        // default id above is still applied first.
        if (TextUtils.isEmpty(fileName)) {
            return;
        }
        initView();
        initData();
    }

    private void initData() {
        ImageLoaderUtils.displayImage(fileName, mPhotoView);
    }

    private void initView() {
        // The decor view is the anchor the popup is shown against.
        mRootView = this.getWindow()
                .getDecorView();

        mPhotoView = (PhotoView) findViewById(R.id.iv);
        findViewById(R.id.ivLeft)
                .setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        finish();
                    }
                });
        final Activity activity = this;
        findViewById(R.id.ivRight)
                .setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The popup gets the shared item listener and the current id, so the
                        // delete option acts on this screen's image.
                        sPhoto = new SavePhotoPopupWindow(activity,
                                onItemClickListener, id);

                        sPhoto.showAtLocation(mRootView,
                                Gravity.BOTTOM, 0, 0);
                    }
                });

    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onProtocolMsg(int action, JSONObject json) {
        // Protocol callbacks are posted to mHandler so that handleMessage runs on the looper of
        // the thread that built this activity, which is the UI thread.
        mHandler.sendMessage(mHandler.obtainMessage(action, json));
    }

    private OnClickListener onItemClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // The popup closes first, whichever item was tapped.
            sPhoto.dismiss();
            switch (v.getId()) {
                case R.id.btnSave:
                    try {
                        // Saving reuses the bitmap already on screen instead of downloading again.
                        // If loading has not finished the drawable is null and a toast says so.
                        Drawable d = mPhotoView.getDrawable();
                        if (d == null) {
                            Utils.showToast(getApplicationContext(), "d is null");
                            return;
                        }
                        // The cast expects the loader to have set a BitmapDrawable. Any other type
                        // throws, and the catch below only prints it, so no toast appears.
                        BitmapDrawable bd = (BitmapDrawable) d;
                        Bitmap bm = bd.getBitmap();
                        ContentResolver cr = getContentResolver();
                        // The title is the file name plus ".jpg", so "a.png" becomes "a.png.jpg";
                        // the description is empty.
                        String url = MediaStore.Images.Media.insertImage(cr, bm,
                                fileName + ".jpg", "");
                        log.info("saved image url=" + url);
                        // insertImage gives null when the gallery refused the picture.
                        Toast.makeText(ImageViewActivity.this, url != null ? R.string.save_succ : R.string.caozuo_failed, Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // This item opens a delete confirmation. Only the OK button sends delPhoto(id),
                // and the result arrives later as del_family_images.
                case R.id.btnShare:
                    final HAlertDialog dialog = new HAlertDialog(ImageViewActivity.this);
                    dialog.setMessage(R.string.del_img);
                    dialog.setLeftButton(R.string.cancel, new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            dialog.dismiss();
                        }
                    });
                    dialog.setRightButton(R.string.ok, new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            AppEngine.getInstance().getProtocolSendUtil().delPhoto(id);
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                    break;
                default:
                    break;
            }

        }
    };

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                int action = msg.what;
                JSONObject json = (JSONObject) msg.obj;
                switch (action) {
                    case Protocol.del_family_images:
                        try {
                            // Any status other than PROTOCOL_OK is parsed as an integer and turned
                            // into text by RecodeUtil. A non-numeric status throws
                            // NumberFormatException, which the outer catch prints.
                            if (!json.getString("status").equals(Protocol.PROTOCOL_OK)) {
                                Utils.showToast(ImageViewActivity.this, RecodeUtil.getStringByCode(ImageViewActivity.this,
                                        Integer.parseInt(json.getString("status")), ""));
                            } else {
                                Utils.showToast(ImageViewActivity.this, getResources().getString(R.string.delete_ok));
                                JSONObject jo = new JSONObject();
                                jo.put("status", 111);
                                // The list screen is told to refresh, with status 111, only if
                                // D5ActivityManager still holds it. Either way this screen then
                                // closes.
                                PhotoActivity fa = (PhotoActivity) D5ActivityManager.getInstance().getActivity(PhotoActivity.class.getName());
                                if (fa != null) {
                                    fa.onProtocolMsg(Protocol.msg_update_images, jo);
                                }
                                finish();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    };
}
