package com.pd.plugin.jlm.view;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

public class MyDrawable extends Drawable{
    
    public MyDrawable() {
        mPaint=new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(Color.GREEN);
    }
    
    Paint mPaint;
    
    RectF mRectF;
    
    public void setRectF(RectF r){
        this.mRectF=r;
    }

    @Override
    public void draw(Canvas canvas) {
        // Clipping to the left half of mRectF means only that half is filled. setRectF must be
        // called before drawing. The clip comes after save, so restore lifts it again.
        canvas.save();
        canvas.clipRect(0, 0, mRectF.right/2, mRectF.bottom);
        
        canvas.drawRect(mRectF, mPaint);
        canvas.restore();
        
        
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
    }

    @Override
    public int getOpacity() {
        return 0;
    }

}
