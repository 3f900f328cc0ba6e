/*
 * A three-step progress strip inflated from a layout into this LinearLayout. The constructor looks
 * up one label and one icon for each step. setStep then marks exactly one step as current, with
 * 18dip text and the add_step_y image, and sets the other two to 12dip text and add_step_n.
 */
package com.pd.plugin.jlm.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pd.R;

public class AddDeviceStepView extends LinearLayout{

    /**
     * This is the two-argument constructor used when the view is declared in XML. It inflates with
     * this as root, so the findViewById calls below search the newly added children.
     */
    public AddDeviceStepView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.layout_device_add_stepview, this);

        tvStep0 = (TextView) findViewById(R.id.tvStep0);
        tvStep1 = (TextView) findViewById(R.id.tvStep1);
        tvStep2 = (TextView) findViewById(R.id.tvStep2);
        
        ivStep0 = (ImageView) findViewById(R.id.ivStep0);
        ivStep1 = (ImageView) findViewById(R.id.ivStep1);
        ivStep2 = (ImageView) findViewById(R.id.ivStep2);
        
        
    }
    
    /**
     * Assigned only in the constructor. They are null until inflation finds the matching ids.
     */
    private TextView tvStep0,tvStep1,tvStep2;
    
    private ImageView ivStep0,ivStep1,ivStep2;
    
    /**
     * Valid indexes are 0 to 2. For example, setStep(1) enlarges tvStep1 to 18dip and shows
     * add_step_y on ivStep1, and shrinks steps 0 and 2. Any other index changes nothing and keeps
     * the previous highlight.
     */
    public void setStep(int index){
        switch (index) {
        case 0:
            tvStep0.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
            tvStep1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            tvStep2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            ivStep0.setImageResource(R.drawable.add_step_y);
            ivStep1.setImageResource(R.drawable.add_step_n);
            ivStep2.setImageResource(R.drawable.add_step_n);
            
            break;
            
        case 1:
            tvStep0.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            tvStep1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
            tvStep2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            ivStep0.setImageResource(R.drawable.add_step_n);
            ivStep1.setImageResource(R.drawable.add_step_y);
            ivStep2.setImageResource(R.drawable.add_step_n);
            
            break;
        case 2:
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
