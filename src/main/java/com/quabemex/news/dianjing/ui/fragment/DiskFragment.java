/*
 * Spins a circular cover image and a second image together in response to broadcasts, and swaps
 * the cover bitmap when the track changes. createView inflates the layout. initViews then finds
 * both views, registers a receiver for four actions and builds the animators, and onDestroy
 * unregisters that receiver. The cover animator records its angle in rotationAngle, so a stopped
 * disk resumes from where it halted.
 */
package com.quabemex.news.dianjing.ui.fragment;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.quabemex.news.dianjing.MusicService;
import com.quabemex.news.dianjing.R;
import com.quabemex.news.dianjing.ui.base.BaseFragment;
import com.quabemex.news.dianjing.ui.customview.CircleImageView;

public class DiskFragment extends BaseFragment {

    public CircleImageView headerImage;
    private ImageView lightImage;
    private DiskReceiver receiver;
    private View rootView;

    /**
     * The last angle reported by the cover animator. Each initAnimators call builds its range to
     * end at this value.
     */
    public float rotationAngle = 0;
    private ObjectAnimator rotateAnimator;
    private ObjectAnimator lightAnimator;

    @Override
    public void initViews() {
        // This needs rootView, so createView must have run first. The view lookup must also come
        // before initAnimators, because the animators target the views it finds.
        findViewsAndRegister();
        initAnimators();

    }

    private void findViewsAndRegister() {
        headerImage = (CircleImageView) rootView.findViewById(R.id.ci_music_header);
        lightImage = (ImageView) rootView.findViewById(R.id.light_disk);

        receiver = new DiskReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.news.dianjing.disk.start");
        filter.addAction("com.news.dianjing.disk.stop");
        filter.addAction("com.news.dianjing.disk.init");
        filter.addAction("com.news.dianjing.music.textchange");
        // This registration is paired with the unregister in onDestroy().
        getActivity().registerReceiver(receiver,filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(receiver);
    }

    public boolean isDiskShowing() {
        return !isHidden();
    }

    @Override
    public View createView() {
        rootView = View.inflate(getActivity(), R.layout.fragment_disk,null);
        return rootView;
    }

    private void initAnimators() {
        // Animates from rotationAngle - 360 to rotationAngle, one full turn every 13 s, repeating
        // forever. For example, if the disk stopped at 90, the rebuilt range is -270 to 90, which
        // starts at the same visible angle.
        rotateAnimator = ObjectAnimator.ofFloat(headerImage,
                "Rotation", rotationAngle - 360, rotationAngle);
        rotateAnimator.setDuration(13000);
        rotateAnimator.setRepeatCount(ValueAnimator.INFINITE);
        rotateAnimator.setInterpolator(new LinearInterpolator());
        rotateAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                rotationAngle = (float) animation.getAnimatedValue();
            }
        });

        // Uses the same range and timing but has no update listener, so it keeps the angle
        // captured when the animators were built.
        lightAnimator = ObjectAnimator.ofFloat(lightImage,
                "Rotation", rotationAngle - 360, rotationAngle);
        lightAnimator.setDuration(13000);
        lightAnimator.setInterpolator(new LinearInterpolator());
        lightAnimator.setRepeatCount(ValueAnimator.INFINITE);
    }

    public void startRotation() {
        // Without this guard, a second start broadcast would restart a running animation from the
        // beginning of its range.
        if (!rotateAnimator.isRunning()) {
            lightAnimator.start();
            rotateAnimator.start();
        }
    }

    public void stopRotation() {
        rotateAnimator.cancel();
        lightAnimator.cancel();
        headerImage.clearAnimation();
        lightImage.clearAnimation();
        // Rebuilds both animators so the next start begins at the angle reached before cancelling.
        initAnimators();
    }

    class DiskReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "com.news.dianjing.disk.start":
                    startRotation();
                    break;
                case "com.news.dianjing.disk.stop":
                    stopRotation();
                    break;
                case "com.news.dianjing.disk.init":
                    // Only the field changes here. The existing animators keep their range until
                    // the next stopRotation rebuilds them from 0.
                    rotationAngle = 0;
                    break;

                case "com.news.dianjing.music.textchange" :
                    // Other flag values are ignored. With flag 5, the service cover is used when
                    // sBitmap is "yes" and the cover is non-null; otherwise the track's background
                    // bitmap is used if one exists.
                    if (intent.getIntExtra("flag", -1) == 5) {
                        String bitmapFlag = intent.getStringExtra("sBitmap");
                        if (!TextUtils.isEmpty(bitmapFlag) && bitmapFlag.equals("yes") && MusicService.cover!=null) {
							headerImage.setImageBitmap(MusicService.cover);
                        } else {
							if (MusicService.musicModel==null){
								return;
							}
							if (MusicService.musicModel.getBg()!=null){
								headerImage.setImageBitmap(MusicService.musicModel.getBg());
							}
                        }
                    }
                    break;
            }
        }
    }
}
