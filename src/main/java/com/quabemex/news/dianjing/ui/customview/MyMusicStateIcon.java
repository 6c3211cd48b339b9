/*
 * Draws four coloured bars side by side that rise and fall like a level meter. startAnimation
 * starts a Timer that sends message 1 every 100 ms to a Handler. On each message the Handler moves
 * every bar by step, turns it around at 0 or maxHeight and reapplies its layout params. The
 * running flag keeps start and stop from acting twice. stopAnimation cancels the timer, drops
 * queued ticks and puts the bars back to their starting heights.
 */
package com.quabemex.news.dianjing.ui.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.quabemex.news.dianjing.R;

import java.util.Timer;
import java.util.TimerTask;

public class MyMusicStateIcon extends LinearLayout{
	
	private ImageView bar1;
	private ImageView bar2;
	private ImageView bar3;
	private ImageView bar4;
	private Timer timer;
	private TimerTask timerTask;
	private float height1;
	private float height2;
	private float height3;
	private float height4;
	/**
	 * One tenth of maxHeight, so a bar needs ten ticks (about one second) to sweep from 0 to the
	 * top.
	 */
	private float step;
	private boolean initialFlag = true;
	private float maxHeight;
	private int barColor;
	private float barWidth;
	private float barMargin;
	private LinearLayout.LayoutParams bar1Params;
	private LinearLayout.LayoutParams bar2Params;
	private LinearLayout.LayoutParams bar3Params;
	private LinearLayout.LayoutParams bar4Params;
	/**
	 * Neighbouring bars start in opposite directions, so they move out of step.
	 */
	private boolean rising1 = false;
	private boolean rising2 = true;
	private boolean rising3 = false;
	private boolean rising4 = true;
	private boolean running;
	private Context context;
	

	/**
	 * With no attributes the bars take the default color and sizes.
	 */
	public MyMusicStateIcon(Context context) {
		super(context);
		initViews(context,null);
	}
	
	public MyMusicStateIcon(Context context,AttributeSet attrs) {
		super(context, attrs);
		initViews(context,attrs);
	}
	
	public MyMusicStateIcon(Context context,AttributeSet attrs,int defStyle) {
		super(context, attrs, defStyle);
		initViews(context,attrs);
	}
	
	/**
	 * Created while the view is constructed, so it handles messages on that thread's looper; the
	 * Timer thread only sends messages and never touches the views itself.
	 */
	Handler updateHandler = new Handler(){   
        @Override  
        public void handleMessage(Message msg) {  
            if(msg.what == 1){  
                // Each bar moves by step and is clamped at a limit, where its direction flips.
                // Example with maxHeight 25 and step 2.5: bar 1 starts at 21.875 falling. After
                // eight ticks it is at 1.875, the ninth gives -0.625, which is clamped to 0 and
                // turns the bar upward.
                if(rising1){
                	height1 += step;
                	if(height1 >= maxHeight) {
                		height1 = maxHeight;
                		rising1 = !rising1;
                	}
                } else {
                	height1 -= step;
                	if(height1 <= 0) {
                		height1 = 0;
                		rising1 = !rising1;
                	}
                }
                if(rising2){
                	height2 += step;
                	if(height2 >= maxHeight) {
                		height2 = maxHeight;
                		rising2 = !rising2;
                	}
                } else {
                	height2 -= step;
                	if(height2 <= 0) {
                		height2 = 0;
                		rising2 = !rising2;
                	}
                }
                if(rising3){
                	height3 += step;
                	if(height3 >= maxHeight) {
                		height3 = maxHeight;
                		rising3 = !rising3;
                	}
                } else {
                	height3 -= step;
                	if(height3 <= 0) {
                		height3 = 0;
                		rising3 = !rising3;
                	}
                }
                if(rising4){
                	height4 += step;
                	if(height4 >= maxHeight) {
                		height4 = maxHeight;
                		rising4 = !rising4;
                	}
                } else {
                	height4 -= step;
                	if(height4 <= 0) {
                		height4 = 0;
                		rising4 = !rising4;
                	}
                }
                
                
                // The int cast truncates, so 21.875 becomes a 21 px bar.
                bar1Params.height = (int) height1; 
                bar2Params.height = (int) height2; 
                bar3Params.height = (int) height3;
                bar4Params.height = (int) height4; 
                Log.i("aaa","height========"+height1+"__"+height2+"__"+height3+"__"+height4);
                bar1.setLayoutParams(bar1Params);
                bar2.setLayoutParams(bar2Params);
                bar3.setLayoutParams(bar3Params);
                bar4.setLayoutParams(bar4Params);
            }  
            
            super.handleMessage(msg);  
        }  
    }; 

	
	private void initViews(Context context, AttributeSet attrs) {
		this.context = context;
		// Attributes are color, margin, maximum height and width. The defaults
		// are black, 3, 25 and 2 pixels.
		TypedArray mTypedArray = context.obtainStyledAttributes(attrs, R.styleable.MyMusicStateIcon);
		barColor = mTypedArray.getColor(R.styleable.MyMusicStateIcon_barColor, 0xFF000000);
		barMargin = mTypedArray.getDimension(R.styleable.MyMusicStateIcon_barMargin, 3);
		maxHeight = mTypedArray.getDimension(R.styleable.MyMusicStateIcon_barMaxHeight, 25);
		barWidth = mTypedArray.getDimension(R.styleable.MyMusicStateIcon_barWidth, 2);	
		mTypedArray.recycle();
		
		// The starting heights are 7/8, 4/8, 8/8 and 2/8 of maxHeight; stopAnimation restores the
		// same values.
		height1 = (float) (maxHeight * 7/8.0);
		height2 = (float) (maxHeight * 4/8.0);
		height3 = maxHeight;
		height4 = (float) (maxHeight * 2/8.0);
		step = (float) (maxHeight / 10.0);
		
		Log.i("参数", "itemMargin"+barMargin);
		Log.i("参数", "maxHeight"+maxHeight);
		Log.i("参数", "itemWidth"+barWidth);
		
		
		
		bar1 = new ImageView(context);
		bar2 = new ImageView(context);
		bar3 = new ImageView(context);
		bar4 = new ImageView(context);
		bar1.setBackgroundColor(barColor);
		bar2.setBackgroundColor(barColor);
		bar3.setBackgroundColor(barColor);
		bar4.setBackgroundColor(barColor);
		Log.i("空指针", "子view====="+bar1+bar2+bar3+bar4);
		// Margins on both sides put a gap of twice barMargin between neighbouring bars.
		bar1Params = new LinearLayout.LayoutParams(0, 0);
		bar2Params = new LinearLayout.LayoutParams(0, 0);
		bar3Params = new LinearLayout.LayoutParams(0, 0);
		bar4Params = new LinearLayout.LayoutParams(0, 0);
		bar1Params.height = (int) height1; 
		bar1Params.width = (int) barWidth; 
		bar1Params.leftMargin = (int) barMargin;
		bar1Params.rightMargin = (int) barMargin;

		bar2Params.height = (int) height2; 
		bar2Params.width = (int) barWidth; 
		bar2Params.leftMargin = (int) barMargin;
		bar2Params.rightMargin = (int) barMargin;
		
		bar3Params.height = (int) height3; 
		bar3Params.width = (int) barWidth;
		bar3Params.leftMargin = (int) barMargin;
		bar3Params.rightMargin = (int) barMargin;

		bar4Params.height = (int) height4; 
		bar4Params.width = (int) barWidth;
		bar4Params.leftMargin = (int) barMargin;
		bar4Params.rightMargin = (int) barMargin;
		
		

		bar1.setLayoutParams(bar1Params);
		bar2.setLayoutParams(bar2Params);
		bar3.setLayoutParams(bar3Params);
		bar4.setLayoutParams(bar4Params);
		

        addView(bar1);
        addView(bar2);
        addView(bar3);
        addView(bar4);
	}
	
	public void startAnimation(){
		if(!running) {
			running = true;
			// A fresh Timer is needed on every start because a Timer cannot be used again once it
			// has been cancelled.
			timer = new Timer();  
			timerTask = new TimerTask(){
				@Override  
				public void run() {  
					Message message = Message.obtain();   
					message.what = 1;  
					updateHandler.sendMessage(message); 
            
				}  
			};
			// The first tick comes after 100 ms, then one every 100 ms.
			timer.schedule(timerTask, 100, 100); 
		}
	}
	
	public void stopAnimation(){
		
		if(running) {
			running = false;
			updateHandler.removeMessages(1);
			timer.cancel();
			height1 = (float) (maxHeight * 7/8.0);
			height2 = (float) (maxHeight * 4/8.0);
			height3 = maxHeight;
			height4 = (float) (maxHeight * 2/8.0);
			bar4Params.height = (int) height4; 
			bar3Params.height = (int) height3; 
			bar2Params.height = (int) height2; 
			bar1Params.height = (int) height1; 
			 
			bar1.setLayoutParams(bar1Params);
			bar2.setLayoutParams(bar2Params);
			bar3.setLayoutParams(bar3Params);
			bar4.setLayoutParams(bar4Params);
			
		}
	
	}
	

}
