/*
 * Shows an image the user drags with one finger and pinch-zooms with two, by rewriting the view's
 * own layout bounds. onTouchEvent tracks the gesture in mode: ACTION_DOWN starts a drag, a second
 * finger more than 10 px from the first switches to zoom, lifting any finger ends both, and
 * ACTION_UP slides the view back inside the screenW by screenH area over 500 ms. The screen size
 * comes from the constructor, not from the parent, so the caller must pass the area the view moves
 * within.
 */
package com.pd.jlm.ui.widget;

import android.content.Context;
import android.util.FloatMath;
import android.view.MotionEvent;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

public class MultiTouchView extends ImageView {

    //触碰方式
    private final int MOVE = 0x00;
    /**
     * MOVE is the idle state in which ACTION_MOVE does nothing; MOVING is a one-finger drag and
     * ZOOM a pinch.
     */
    private final int MOVING = 0x01;
    private final int ZOOM = 0x02;

    /**
     * Passed only to setZoom to choose the direction; never stored in mode.
     */
    private final int ZOOMIN = 0x03;
    private final int ZOOMOUT = 0x04;

    //记录当前触碰的方式
    private int mode = MOVE;

    /**
     * Read only by the snap-back in ACTION_UP.
     */
    private int screenW,screenH;

    //起始坐标
    private int beginX,beginY;
    //结束坐标
    private int endX,endY;

    //动画
    private TranslateAnimation animation;
    //两个手指滑动
    private float lengthBegin,lengthEnd;


    public MultiTouchView(Context context, int w, int h) {
        super(context);

        // No padding, so the image fills exactly the bounds that layout and setFrame assign.
        setPadding(0,0,0,0);
        screenH = h;
        screenW = w;
    }

    /**
     * 根据两个触点的坐标，计算两点之间的距离
     */
    private float getSpacing(MotionEvent event) {
        // Needs at least two pointers; every caller runs only once a second finger is down.
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return FloatMath.sqrt(x * x + y * y);
    }

    /**
     * 处理两个手指的缩放
     * @param sp 缩放因子，记录缩放时候两指尖之间的距离变化
     * @param mode 当前缩放模式
     */
    private void setZoom(float sp , int mode){
        if(mode == ZOOMOUT){
            // Each edge moves by the view's width or height multiplied by sp, a positive share:
            // half the finger distance change over the distance before it, so the size follows
            // the fingers. ZOOMOUT moves the edges out, ZOOMIN in.
            this.setFrame(this.getLeft() - (int)(this.getWidth() * sp), this.getTop()-(int)(this.getHeight() * sp )
                    , this.getRight() + (int)(this.getWidth() * sp)
                    , this.getBottom() + (int)(this.getHeight() * sp)
            );
        }else if(mode == ZOOMIN){
            this.setFrame(this.getLeft() + (int)(this.getWidth() * sp)
                            , this.getTop()+(int)(this.getHeight() * sp)
                    , this.getRight() - (int)(this.getWidth() * sp)
                    , this.getBottom() - (int)(this.getHeight() * sp)
                 );
        }
    }

    /**
     * 处理图片的移动
     * @param l 图片左
     * @param t 图片上
     * @param r 图片右
     * @param b 图片下
     */
    private void setMove(int l, int t, int r, int b){
        // Moves the view by assigning its bounds directly; the size follows from r-l and b-t.
        this.layout(l,t,r,b);
    }

    /*
    * 处理不同的触摸事件*/
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        switch(event.getAction() & MotionEvent.ACTION_MASK){
            case MotionEvent.ACTION_DOWN:
                //记录起始模式，平移
                mode = MOVING;
                //记录第一手指触摸的点
                endX = (int) event.getRawX();
                // Raw coordinates are screen-based, so they stay valid while the view moves under
                // the finger.
                endY = (int) event.getRawY();
                //记录手指相对于图片坐标的位置
                beginX = (int) event.getX();
                // The finger's offset inside the view; subtracting it from a raw position gives a
                // left/top that keeps the grabbed point under the finger.
                beginY = endY - this.getTop();

                if(event.getPointerCount() == 2)
                    //记录距离
                    lengthBegin = getSpacing(event);
                break;


            case MotionEvent.ACTION_POINTER_DOWN:
                //若是两个手指触摸
                if (getSpacing(event) > 10f) {
                    //记录模式，缩放
                    mode = ZOOM;
                    //记录距离
                    lengthBegin = getSpacing(event);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                //平移
                if(mode == MOVING){
                    //仅在位移变化较小时跟随移动
                    if(Math.abs((endX-beginX) - this.getLeft())<88 &&
                            Math.abs((endY-beginY)-this.getTop())<85){
                        this.setMove(endX-beginX, endY-beginY, (endX-beginX)+this.getWidth(), (endY-beginY)+this.getHeight());
                        endX = (int) event.getRawX();
                        endY = (int) event.getRawY();
                    }
                }
                // 判断如果是双指模式
                else{
                    if(mode == ZOOM){
                        //任何大于10的距离
                        if (getSpacing(event) > 10f) {
                            //记录结束距离
                            lengthEnd = getSpacing(event);
                            //距离差
                            float lengthSpace = (lengthEnd - lengthBegin) ;
                            //若是两个浮点值不相等，并且绝对值大于5
                            if(lengthSpace != 0 && Math.abs(lengthSpace)>5.0f){
                                //如果后面大于前面的，那么就放大
                                if(lengthSpace > 0)
                                    setZoom(lengthSpace / (2 * lengthBegin), ZOOMOUT);
                                else
                                    setZoom(-lengthSpace / (2 * lengthBegin), ZOOMIN);

                                // The base moves only after a zoom step, so changes of 5 px or
                                // less add up until they cross the threshold.
                                lengthBegin = lengthEnd;
                            }


                        }
                    }

                }

                break;
            case MotionEvent.ACTION_POINTER_UP:
                //有手指离开屏幕
                mode = MOVE;
                break;
            case MotionEvent.ACTION_UP:
                int disX = 0,disY = 0;
                //纵向越界时设置回归动画
                if(this.getHeight() <= screenH || this.getTop() < 0){
                    //top小于0，需要回到position 0的位置
                    if(this.getTop()< 0){
                        // E.g. top -50: the view is laid out at top 0 and disY is -50, so the
                        // animation starts 50 px up, where the view was.
                        int dis = this.getTop();
                        this.layout(this.getLeft(), 0, this.getRight(), this.getHeight());
                        disY = dis - this.getTop();
                    }else if(this.getBottom()>screenH){
                        // Worked out before the layout as bottom minus screenH; e.g. screenH 1000,
                        // height 400, top 700 gives disY 100 and a new top of 600.
                        disY = this.getHeight() - screenH + this.getTop();
                        this.layout(this.getLeft(), screenH - this.getHeight(), this.getRight(), screenH);
                    }
                }
                //非全屏宽度时设置横向越界回归动画
                if(this.getWidth() <= screenW){
                    if(this.getLeft() < 0){
                        disX = this.getLeft();
                        this.layout(0, this.getTop(), this.getWidth(), this.getBottom());
                    }
                    else if(this.getRight() > screenW){
                        disX = this.getWidth() - screenW + this.getLeft();
                        this.layout(screenW - this.getWidth(), this.getTop(), screenW, this.getBottom());
                    }
                }
                if(disX != 0 || disY != 0){
                    // The offsets are relative to the new bounds, so starting at disX, disY shows
                    // the view at its old place and slides it to 0.
                    animation = new TranslateAnimation(disX,0,disY,0);
                    animation.setDuration(500);
                    this.startAnimation(animation);
                }
                mode = MOVE;
        }

        // Consuming every event keeps the rest of the gesture coming to this view.
        return true;
    }
}
