/*
 * Plays the video at the "videoPath" intent extra in a full-screen VideoView with a
 * MediaController, keeping the screen on until the activity is destroyed. onSaveInstanceState
 * stores the playback position and playing state, and onCreate reads them back when the activity
 * is recreated. onPause schedules the same one-second check as the other hidden screens: it can
 * finish MainActivity.instance and this activity, and it starts CalculatorActivity when
 * AppLockUtils.isScreenOn reports false.
 */
package destiny.gallerylocker.calculator;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.VideoView;

import destiny.gallerylocker.MainActivity;
import destiny.gallerylocker.R;
import destiny.gallerylocker.applock.AppLockUtils;

import java.util.Timer;
import java.util.TimerTask;

public class VideoViewNEWActivity extends Activity {
    VideoView videoView;
    ActivityManager activityManager;
    PowerManager powerManager;
    String videoPath;
    TelephonyManager telephonyManager;
    private MediaController mediaController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The keep-screen-on flag is cleared again in onDestroy.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_video_view_new);

        View viewNight = findViewById(R.id.viewNightMode);

        activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        telephonyManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        AppLockUtils.setVisibilityByNightMode(viewNight);
        videoView = (VideoView) findViewById(R.id.videoView1);
        // The extra must be present, because Uri.parse below throws on null.
        videoPath = getIntent().getStringExtra("videoPath");

        int position = 0;
        boolean isPlaying = false;
        // Back pressed while the controller has key focus finishes the activity, and super still
        // runs so the controller handles the key as usual.
        mediaController = new MediaController(this) {
            @Override
            public boolean dispatchKeyEvent(KeyEvent event) {
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                    finish();
                }
                return super.dispatchKeyEvent(event);
            }
        };
        videoView.setVideoURI(Uri.parse(videoPath));
        videoView.setMediaController(mediaController);
        // On recreation playback is not started here; it starts only if it was playing when saved.
        // For example, a saved position of 42000 ms with isPlaying true gives seekTo(42000) and
        // then start.
        if (savedInstanceState != null) {
            position = savedInstanceState.getInt("videoPosition");
            isPlaying = savedInstanceState.getBoolean("isPlaying");
        } else {
            videoView.start();
        }
        // This runs on both paths. On a fresh launch, position is 0 and isPlaying is false, so
        // playback started above simply continues from the beginning.
        videoView.seekTo(position);
        if (isPlaying)
            videoView.start();
    }

    @Override
    protected void onDestroy() {
        this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        if (telephonyManager != null) {
            // The timer fires once after 1000 ms on a background thread, and the empty catch drops
            // any exception, including a null MainActivity.instance.
            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {

                @Override
                public void run() {
                    timer.cancel(); // one run only: its thread ends with it
                    try {

                        // a call is ringing or another app is in front: close the hidden screens
                        if (AppLockUtils.isPhoneRinging(telephonyManager)
                                || !AppLockUtils.getCurrentPackage(getApplicationContext()).equals(
                                getPackageName()))
                        {
                            MainActivity.instance.finish();
                            finish();
                        }
                        if (!AppLockUtils.isScreenOn(powerManager)) {
                            startActivity(new Intent(getApplicationContext(),
                                    CalculatorActivity.class));
                            MainActivity.instance.finish();
                            finish();
                        }
                    } catch (Exception e) {

                    }
                }
            }, 1000);
        }
        // The fade-in and slide-down transition is set before super.onPause.
        overridePendingTransition(android.R.anim.fade_in, R.anim.slidedown);
        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Written after super, under the keys onCreate reads; getCurrentPosition is in
        // milliseconds.
        outState.putInt("videoPosition", videoView.getCurrentPosition());
        outState.putBoolean("isPlaying", videoView.isPlaying());
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
