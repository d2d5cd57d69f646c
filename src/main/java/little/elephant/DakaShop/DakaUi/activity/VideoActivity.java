/*
 * Plays the video URL passed in the "video" extra in a VideoView with standard media controls.
 * When the extra is missing, empty or "null", it shows a toast and closes instead.
 */
package little.elephant.DakaShop.DakaUi.activity;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.annotation.Nullable;

import little.elephant.DakaShop.DakaUi.utils.MyToast;
import little.elephant.R;

//商品视频
public class VideoActivity extends BaseActivity implements View.OnClickListener {

    protected VideoView videoView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);
        findViewById(R.id.back_btn).setOnClickListener(this);
        videoView = findViewById(R.id.videoView);

        // Callers build the extra as "" + tag, so a missing link arrives as "null".
        String video = getIntent().getStringExtra("video");
        if (TextUtils.isEmpty(video) || "null".equals(video)) {
            MyToast.Toast("视频地址不存在");
            finish();
            // finish() does not end onCreate, so the return keeps the code below from parsing a
            // missing address.
            return;
        }
        // The MediaController gives the user play, pause and seek controls over this VideoView.
        videoView.setMediaController(new MediaController(this));
        videoView.setVideoURI(Uri.parse(video));
        videoView.start();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.back_btn) finish();
    }
}
