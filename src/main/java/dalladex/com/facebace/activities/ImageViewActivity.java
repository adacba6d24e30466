/*
 * Shows one image from the "image" intent extra in a zoomable TouchImageView, loaded by Picasso
 * while a progress spinner is visible. The share and download buttons pass the same URL to
 * BrowserUtils.
 */
package dalladex.com.facebace.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ProgressBar;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import dalladex.com.facebace.BrowserUtils;
import dalladex.com.facebace.R;
import dalladex.com.facebace.ui.TouchImageView;

public class ImageViewActivity extends AppCompatActivity {
    private TouchImageView imageView;
    private ProgressBar progressBar;
    String imageUrl = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_view);
        imageView = (TouchImageView) findViewById(R.id.image_viewer);
        progressBar = (ProgressBar) findViewById(R.id.progressBar3);
        Intent intent = getIntent();
        if (intent == null) finish();
        imageUrl = intent.getStringExtra("image");
        // Picasso loads in the background and calls back on the main thread. Both outcomes hide
        // the spinner, and a failed load also closes the screen.
        Picasso.with(this).load(imageUrl).into(imageView, new Callback() {
            @Override
            public void onSuccess() {
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onError() {
                progressBar.setVisibility(View.GONE);
                finish();
            }
        });
    }

    public void back(View view) {
        onBackPressed();
    }

    public void share(View view) {
        // imageUrl is null when the extra was absent, and then nothing is shared.
        if (imageUrl != null) BrowserUtils.shareImage(this, imageUrl);
    }

    public void download(View view) {
        if (imageUrl != null) BrowserUtils.downloadFile(this, imageUrl);
    }

}
