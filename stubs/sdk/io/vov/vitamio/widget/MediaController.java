// Stand-in for the Vitamio SDK (MediaController), written for this project; not the maker's code.
package io.vov.vitamio.widget;

import android.app.Activity;
import android.content.Context;
import android.view.View;

/** Android's own MediaController, laid over the container the caller names. */
public class MediaController extends android.widget.MediaController {

    private final View container;
    private boolean fullScreen;

    /**
     * container: the view the controls are laid over (the video view's parent when null).
     * activity: the page the controls belong to; Android's controller needs nothing from it.
     */
    public MediaController(Context context, boolean useFastForward, View container, Activity activity) {
        super(context, useFastForward);
        this.container = container;
    }

    @Override
    public void setAnchorView(View view) {
        super.setAnchorView(container != null ? container : view);
    }

    /** Android's controls have no full-screen button to switch, so the state is only kept. */
    public void setIsFullScreenState(boolean fullScreen) {
        this.fullScreen = fullScreen;
    }
}
