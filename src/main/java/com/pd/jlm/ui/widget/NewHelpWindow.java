/*
 * Shows a full-screen help overlay, with a window dim amount of 0, using one of three help layouts
 * chosen by the type given to the constructor. The static show() builds and shows a new instance
 * on each call. initView inflates the layout for TYPE_FAMILY, TYPE_FAMILY_ADD or TYPE_DEVICE and
 * wires its images: a plus image opens the matching add screen and closes the overlay, and a know
 * image closes it. Only the family-add know image also clears the first-time help flag in
 * AppEngine's settings. Any other type leaves the dialog with no content view.
 */
package com.pd.jlm.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pd.jlm.R;
import com.pd.jlm.engine.AppEngine;
import com.pd.jlm.ui.activity.AddFamilyMemberActivity;
import com.pd.plugin.jlm.activity.DeviceAddActivity;

/**
 * 功能介绍对话框
 *
 */
public class NewHelpWindow extends Dialog implements View.OnClickListener {

    public static final int TYPE_FAMILY=1;
    public static final int TYPE_FAMILY_ADD=2;
    public static final int TYPE_DEVICE=3;
    private int mType=0;

    private ImageView ivKnow;
    private ImageView ivPlus;
    /**
     * Kept so that the click handlers can start activities.
     */
    private Context conText;

    /**
     *
     * @param context
     * @param type 1-family,2-family add,3-device
     */
    public NewHelpWindow(Context context, int type) {
        super(context, R.style.AppDialogStyle);
        mType=type;
        conText=context;
        initView();
    }

    public static void show(Context context,int type) {
        NewHelpWindow nh = new NewHelpWindow(context,type);
        nh.show();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Fills the whole window so the help image covers the screen.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        getWindow().getAttributes().dimAmount = 0.0f;
    }


    private void initView() {
        LayoutInflater inflater = getLayoutInflater();
        View view;
        // Only the values 1 to 3 set a content view; any other type falls through with nothing
        // inflated.
        switch (mType){
            case TYPE_FAMILY:
                view = inflater.inflate(R.layout.newhelp_family, null);
                if (view != null) {
                    setContentView(view);
                    ivPlus = (ImageView) findViewById(R.id.ivPlus);
                    ivPlus.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Opens the add-member screen from the dialog's context, then closes
                            // the overlay.
                            conText.startActivity(new Intent(conText, AddFamilyMemberActivity.class));
                            dismiss();
                        }
                    });
                }
                break;
            case TYPE_FAMILY_ADD:
                view = inflater.inflate(R.layout.newhelp_family_add, null);
                if (view != null) {
                    setContentView(view);
                    ivKnow = (ImageView) findViewById(R.id.ivKnow);
                    ivKnow.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The flag is cleared only while it is still set, so later taps do not
                            // rewrite the setting.
                            if(AppEngine.getInstance().getSetting().getIsFirstFlag4NewHelp()){
                                AppEngine.getInstance().getSetting().setNotFirstFlag4NewHelp();
                            }
                            dismiss();
                        }
                    });
                }
                break;
            case TYPE_DEVICE:
                view = inflater.inflate(R.layout.newhelp_device, null);
                if (view != null) {
                    setContentView(view);
                    ivPlus = (ImageView) findViewById(R.id.ivPlus);
                    ivPlus.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Opens the device-add screen, then closes the overlay.
                            conText.startActivity(new Intent(conText, DeviceAddActivity.class));
                            dismiss();
                        }
                    });
                    ivKnow = (ImageView) findViewById(R.id.ivKnow);
                    ivKnow.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Unlike the family-add layout, closing here leaves the first-time
                            // flag as it was.
                            dismiss();
                        }
                    });
                }
                break;
        }
    }


    @Override
    public void onClick(View view) {
    }

}
