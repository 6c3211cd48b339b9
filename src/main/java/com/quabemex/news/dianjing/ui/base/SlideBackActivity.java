/*
 * Detects a rightward swipe in dispatchTouchEvent before views get the touch, and uses it to close
 * the activity. When a SlidingListener is set, it reports move, back and cancel so the listener
 * can animate the swipe. Without one, a fast, mostly horizontal move finishes the activity or
 * calls SlideBackFinishListener. A VelocityTracker collects every event and is recycled on
 * ACTION_UP. setSwipeBackEnable(false) turns all of this off.
 */
package com.quabemex.news.dianjing.ui.base;

import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.VelocityTracker;

import com.quabemex.news.dianjing.AppConfig;
import com.quabemex.news.dianjing.util.LogUtil;

/**
 * 支持右划关闭activity
 */
public class SlideBackActivity extends FragmentActivity{
	
	/**
	 * X方向上的移动距离的最小值
 	 */
    private static final int XDISTANCE_MIN = 100; 
    /**
     * Measured in px per second, because velocities are computed with units of 1000 ms.
     */
    private static final int XSPEED_MIN = 2000; 
    
	/**
	 * Y方向上的移动距离的最小值
	 */
	private static final int YDISTANCE_MIN=200;
	private static final int YSPEED_MIN = 1000;  
	
    /**
     * 用于计算右滑动速度的VelocityTracker对象 
     */
    private VelocityTracker mVelocityTracker; 
    /**
     * When set, this is called instead of finish() in fling mode.
     */
    protected SlideBackFinishListener slideBackFinishListener;
    
    /**
     * When set, this switches dispatch to tracked-swipe mode.
     */
    SlidingListener slidingListener;
  
    
	/**
     * 按下时的X坐标  
     */
    private float xDown; 
    /**
     * 按下时的Y坐标  
     */
    private float yDown; 
    /**
     * 移动时的X坐标  
     */
    private float xMove; 
    /**
     * 移动时的Y坐标  
     */
    private float yMove; 
    /**
     * 抬起时的X坐标  
     */
    private float xUp; 
	
	/**
	 * 侧滑进行中时不再向下分发移动事件
	 */
	private boolean swiping = false ;
	
    /**
     * 是否开启右划关闭
     */
    private boolean swipeBackEnable = true;
    /**
     * 是否可以被右划关闭的左侧边缘大小（单位px）
     */
    private int edgeSize = AppConfig.screenWidth;
    
    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        
    }
	
	@Override
    public boolean dispatchTouchEvent(MotionEvent event) {
		boolean ret = true; 
		// When disabled, events are dispatched unchanged.
		if(swipeBackEnable == false){
			ret = super.dispatchTouchEvent(event);
		}
		else{

			createVelocityTracker(event);  
			
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				xDown = event.getRawX();
				yDown = event.getRawY();
				// Resetting xMove means an UP with no MOVE gives a distance of 0, which cancels.
				xMove = xDown;
				break;
		      // 手指抬起时  
			case MotionEvent.ACTION_UP : 
				if(slidingListener!= null){
					xUp = event.getRawX();
					// Example: xDown 50 and last xMove 200 give distX 150, at least 100; with
					// non-negative X velocity this calls onSwipeBack. A 60 px move calls
					// onSwipeCancel with the raw UP X instead.
					int xSped =getX_ScrollVelocity();
					LogUtil.error("slider", "activity xsped===="+xSped);
					float distX = xMove - xDown;
					if((distX < XDISTANCE_MIN) || (xSped < 0)){
						slidingListener.onSwipeCancel(xUp);
					}
					else{
						slidingListener.onSwipeBack();
					}
				}

				swiping = false ;
		        // Only UP recycles the tracker; after CANCEL it is kept and reused by the next
		        // gesture.
		        recycleVelocityTracker();  
				
				break;
			case MotionEvent.ACTION_CANCEL:
				// 系统收回手势时侧滑结束，下一次手势的移动事件照常分发
				if (slidingListener != null && swiping) {
					slidingListener.onSwipeCancel(event.getRawX());
				}
				swiping = false;
				break;
			case MotionEvent.ACTION_MOVE:
				// Touches starting right of edgeSize are never treated as swipes; the default edge
				// is the full screen width.
				if (xDown > edgeSize) {
					break;
				} else {
					xMove = event.getRawX();
					yMove = event.getRawY();
					float distanceX = xMove - xDown;
					float distanceY = yMove - yDown;
					
					int ySpeed = getY_ScrollVelocity();
					int xSpeed = getX_ScrollVelocity();
					
					LogUtil.info("SlideBackActivity----xSpeed=="+xSpeed);
					
					// Replacing 0 with 0.1 keeps distanceX / distanceY finite.
					if(distanceY==0){
						distanceY=0.1f;
					}

					if(slidingListener!= null){
						// In tracked mode, a nearly level drag (|dy| under 50) of more than 80 px
						// right starts the swipe.
						if ((Math.abs(distanceY) < 50) && (distanceX > 80)) {
							slidingListener.onSwipeMove(distanceX);
							swiping = true ;
						}
					}
					else{
						LogUtil.info("SlideBackActivity----Math.abs(distanceX/distanceY)=="+Math.abs(distanceX/distanceY));
						// Example: xSpeed 2500, dx 150, dy 60 gives a ratio of 2.5, above 1.4;
						// with ySpeed under 1000 this closes the activity.
						if ((xSpeed > XSPEED_MIN) && (distanceX > XDISTANCE_MIN)
								&& (Math.abs(distanceX / distanceY) > 1.4)
								&& ( ySpeed < 1000 )) {
							if (slideBackFinishListener != null) {
								slideBackFinishListener.onSwipeFinish();
							} else {
								finish();
							}
						}
					}

				}
					// While swiping, MOVE events are consumed and never reach child views.
					if(swiping){
						return ret ; 
					}
              break;
			}
			ret = super.dispatchTouchEvent(event);
			
		}
		
		return ret;
	}
	
    /** 
     * 创建VelocityTracker对象，并将触摸界面的滑动事件加入到VelocityTracker当中。
     */
    private void createVelocityTracker(MotionEvent event) {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain(); 
        }
        mVelocityTracker.addMovement(event); 
    }
    
    /**
     * 回收VelocityTracker对象。
     */
    private void recycleVelocityTracker() {
        mVelocityTracker.recycle();  
        mVelocityTracker = null;  
    } 
    private int getY_ScrollVelocity() {
        mVelocityTracker.computeCurrentVelocity(1000); 
        int velocity = (int) mVelocityTracker.getYVelocity(); 
        // The Y speed is returned as an absolute value.
        return Math.abs(velocity);  
    } 
    private int getX_ScrollVelocity() {
        mVelocityTracker.computeCurrentVelocity(1000); 
        int velocity = (int) mVelocityTracker.getXVelocity(); 
        // The X velocity keeps its sign, so a leftward move is negative and cancels on UP.
        return (velocity);  
    }
    
    /**
     * 是否使用右滑关闭activity功能
     * @param enable
     */
    public void setSwipeBackEnable(boolean enable){
    	this.swipeBackEnable = enable;
    }
    
    /**
     * 设置可右划关闭的左侧边缘大小(单位为px）
     * @param size
     */
    public void setEdgeSize(int size){
    	this.edgeSize = size;
    }
	
    /**
     * 设置滑动关闭activity 监听器
     * @param swipeBackFinishListener
     */
	protected void setSlideBackFinishListener(
			SlideBackFinishListener swipeBackFinishListener) {
		this.slideBackFinishListener = swipeBackFinishListener; 
	}
	
	/**
	 * 侧滑监听器
	 */
	public void setSlidingListener(SlidingListener sl){
		this.slidingListener = sl;
	}
	
    /**
     * 用于监听右划动作，从而finish当前Activity。
     *
     */
    public abstract class SlideBackFinishListener{
    	public abstract void onSwipeFinish();
    }
    
    public interface SlidingListener{
    	void onSwipeBack ();
    	
    	void onSwipeMove (float xDelta);
    	
    	void onSwipeCancel(float FinalxDelta);
    	
    }
    
    /**
     * activity 透明后 重新设定透明、immersive mode
     */
    @Override
	public void onVisibleBehindCanceled() {
		super.onVisibleBehindCanceled();
		// On API 21 and above, visible-behind is requested again and immersive mode is cleared.
		if (Build.VERSION.SDK_INT >= 21) {
			requestVisibleBehind(true);	
			setImmersive(false);
		}
	}
}
