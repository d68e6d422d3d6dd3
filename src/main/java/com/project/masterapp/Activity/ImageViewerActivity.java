/*
 * Shows a single image full screen, loaded from the URL in the IMAGE intent extra, with pinch
 * zoom, and closes on a tap. Picasso loads the image while the progress bar is visible. Its
 * callback hides the bar, then either attaches a PhotoViewAttacher or refreshes the one already
 * attached.
 */
package com.project.masterapp.Activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.project.masterapp.R;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import uk.co.senab.photoview.PhotoViewAttacher;

public class ImageViewerActivity extends AppCompatActivity {
    ImageView imgFullViewImage;
    PhotoViewAttacher mAttacher;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_viewer);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        String imageUrl = getIntent().getStringExtra("IMAGE");
        final ProgressBar progressBar = findViewById(R.id.progress);

        imgFullViewImage = findViewById(R.id.imgFullViewImage);
        // Only spaces are escaped, as %20; other characters pass through unchanged, and a missing
        // extra throws here.
        imageUrl = imageUrl.replaceAll(" ","%20");


        Callback callback = new Callback() {
            @Override
            public void onSuccess() {
                progressBar.setVisibility(View.GONE);
                // The attacher is created only once an image has arrived; update makes an existing
                // one re-measure the new drawable.
                if (mAttacher!=null) {
                    mAttacher.update();
                } else {
                    mAttacher = new PhotoViewAttacher(imgFullViewImage);
                    // The attacher takes the view's touches, so a tap reaches only its listener.
                    mAttacher.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
                        @Override
                        public void onViewTap(View view, float x, float y) {
                            finish();
                        }
                    });
                }
            }

            @Override
            public void onError() {
                // On failure only the spinner is hidden and no attacher is made, so the click
                // listener below still closes the screen.
                progressBar.setVisibility(View.GONE);
            }
        };


        Picasso.with(this)
                .load(imageUrl)
                .into(imgFullViewImage, callback);

        // Closes the screen on a tap while no attacher has taken over the view's touches.
        imgFullViewImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }
}
