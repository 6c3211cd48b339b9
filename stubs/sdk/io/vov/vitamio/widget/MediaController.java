// Stand-in for the Vitamio SDK (MediaController), written for this project; not the maker's code.
package io.vov.vitamio.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;

/**
 * Android's own MediaController, laid over the container the caller names, with a full-screen
 * button: it asks the page to enter or leave full screen by the broadcasts the page listens for.
 */
public class MediaController extends android.widget.MediaController {

    private final View container;
    private final ImageButton fullScreenButton;
    private boolean fullScreen;

    /**
     * container: the view the controls are laid over (the video view's parent when null).
     * activity: the page the controls belong to; Android's controller needs nothing from it.
     */
    public MediaController(Context context, boolean useFastForward, View container, Activity activity) {
        super(context, useFastForward);
        this.container = container;
        fullScreenButton = new ImageButton(context);
        fullScreenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getContext().sendBroadcast(new Intent(fullScreen ? "com.news.dianjing.outof_fullscreen"
                        : "com.news.dianjing.goto_fullscreen"));
            }
        });
        setIsFullScreenState(false);
        addFullScreenButton();
    }

    @Override
    public void setAnchorView(View view) {
        super.setAnchorView(container != null ? container : view);
        // Android's controller builds its controls anew here, dropping the button.
        addFullScreenButton();
    }

    private void addFullScreenButton() {
        addView(fullScreenButton, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
    }

    /** The page tells the state it is in, so the button offers the other one. */
    public void setIsFullScreenState(boolean fullScreen) {
        this.fullScreen = fullScreen;
        fullScreenButton.setImageResource(fullScreen ? android.R.drawable.ic_menu_revert : android.R.drawable.ic_menu_zoom);
        fullScreenButton.setContentDescription(fullScreen ? "退出全屏" : "全屏");
    }
}
