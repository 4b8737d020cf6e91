/*
 * Full-screen pager of images whose paths come from the images and current intent extras. One page
 * view is built for every path before the adapter is set, and tapping an image closes the screen.
 * Local paths are read from the file system, while http and https addresses are downloaded by
 * Glide into a file that is then shown. ImagePagerAdapter only attaches and detaches those
 * prebuilt views.
 */
package com.selnevio.recordereditor.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.selnevio.recordereditor.R;
import com.selnevio.recordereditor.service.RecorderService;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 类描述:查看图片
 */
@Route(path = "/recordereditor/activity/ViewImageActivity")
public class ViewImageActivity extends BaseActivity {
    private ViewPager viewPager;
    private ArrayList<String> imagePaths;
    private View rootView;
    private int startIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_image);
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        rootView = findViewById(R.id.root_view);
        imagePaths = this.getIntent().getStringArrayListExtra("images");
        startIndex = this.getIntent().getIntExtra("current", 0);

        // With a missing or empty list no adapter is set and the screen shows no pages;
        // SyncDrawBoardManageActivity sends an empty list when a page has no imagePath.
        if (imagePaths != null && imagePaths.size() > 0) {
            List<View> views = new ArrayList<>();
            for (int i = 0; i < imagePaths.size(); i++) {
                View view = LayoutInflater.from(this).inflate(R.layout.viewpager_image_item, null);
                final SubsamplingScaleImageView imageView = (SubsamplingScaleImageView) view.findViewById(R.id.image_item);
                // A null path still gets a page, just with no image, so page indexes keep matching
                // the list.
                if (imagePaths.get(i) != null) {
                    if (imagePaths.size() > i) {
                        // The test is case-insensitive, so addresses starting with HTTP also go to
                        // Glide. Anything else is treated as a file path and shown only if that
                        // file exists; otherwise the page stays blank.
                        if (!imagePaths.get(i).toLowerCase().startsWith("http") && !imagePaths.get(i).toLowerCase().startsWith("https")) {
                            File f = new File(imagePaths.get(i));
                            if (f.exists()) {
                                imageView.setImage(ImageSource.uri(Uri.fromFile(f)));
                            }
                        } else {//--- 网络图片
                            GlideUrl url = new GlideUrl(imagePaths.get(i), new LazyHeaders.Builder()
                                    .addHeader("User-Agent", "ElnoRenStudy")
                                    .build());
                            // The download is asynchronous: the page stays empty until Glide
                            // delivers the downloaded file, and on failure it remains empty
                            // because only onResourceReady is handled.
                            Glide.with(this).download(url).into(new SimpleTarget<File>() {
                                @Override
                                public void onResourceReady(@NonNull File resource, @Nullable Transition<? super File> transition) {
                                    imageView.setImage(ImageSource.uri(resource.getAbsolutePath()));
                                }
                            });

                        }
                    }
                }

                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finish();
                    }
                });

                views.add(view);
            }

            ImagePagerAdapter adapter = new ImagePagerAdapter(views);
            viewPager.setAdapter(adapter);
            // startIndex comes from the current extra and defaults to 0.
            viewPager.setCurrentItem(startIndex);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Sends the same resume broadcast as the other recorder screens, on every return to the
        // front.
        Intent intent = new Intent();
        intent.setAction(RecorderService.ACTION_ACTIVITY_RESUME);
        sendBroadcast(intent);
    }

    /**
     * 图片适配器
     */
    class ImagePagerAdapter extends PagerAdapter {
        /**
         * Pages are built once in onCreate and kept here. instantiateItem only adds the stored
         * view to the container and destroyItem only removes it, so a page keeps its loaded image
         * while off screen.
         */
        private List<View> views;

        public ImagePagerAdapter(List<View> views) {
            this.views = views;
        }

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public Object instantiateItem(ViewGroup viewGroup, int position) {
            View view = views.get(position);
            viewGroup.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(views.get(position));
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Comparing by identity works because instantiateItem returns the page view itself as
            // its key.
            return view == object;
        }
    }
}
