/*
 * Compound view with three add-device step indicators, each a label and an image, inflated from
 * add_device_step into itself. setStep highlights exactly one step: its label gets 18dip text and
 * the add_step_y image, the other two get 12dip text and add_step_n.
 */
package com.pd.jlm.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pd.jlm.R;

/**
 * 添加设备步骤组件
 */
public class AddDeviceStep extends LinearLayout {
	
	private Context context;
	
	private ImageView ivStep0, ivStep1, ivStep2;
	
	private TextView tvStep0, tvStep1, tvStep2;

	public AddDeviceStep(Context context) {
		super(context);
	}
	
	/**
	 * Only this constructor, which Android uses when the view comes from XML, inflates the layout
	 * and looks up the six step views that setStep writes to.
	 */
	public AddDeviceStep(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		LayoutInflater.from(context).inflate(R.layout.add_device_step, this);
		tvStep0 = (TextView)findViewById(R.id.tvStep0);
		tvStep1 = (TextView)findViewById(R.id.tvStep1);
		tvStep2 = (TextView)findViewById(R.id.tvStep2);
		ivStep0 = (ImageView)findViewById(R.id.ivStep0);
		ivStep1 = (ImageView)findViewById(R.id.ivStep1);
		ivStep2 = (ImageView)findViewById(R.id.ivStep2);
	}

	/**
	 * 设置当前步骤
	 * @param step 当前第几部
	 */
	public void setStep(int step) {
		// Steps are zero-based, so 0 is the first and 2 the third; any other value leaves all six
		// views as they were.
		switch (step) {
		case 0: // 第一步
			tvStep0.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
			tvStep1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
			tvStep2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
			ivStep0.setImageResource(R.drawable.add_step_y);
			ivStep1.setImageResource(R.drawable.add_step_n);
			ivStep2.setImageResource(R.drawable.add_step_n);
			break;
		case 1: // 第二步
			tvStep0.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
			tvStep1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
			tvStep2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
			ivStep0.setImageResource(R.drawable.add_step_n);
			ivStep1.setImageResource(R.drawable.add_step_y);
			ivStep2.setImageResource(R.drawable.add_step_n);
			break;
		case 2: // 第三步
			tvStep0.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
			tvStep1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
			tvStep2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
			ivStep0.setImageResource(R.drawable.add_step_n);
			ivStep1.setImageResource(R.drawable.add_step_n);
			ivStep2.setImageResource(R.drawable.add_step_y);
			break;

		default:
			break;
		}
	}

}
