/*
 * Shows one page of the image viewer. onCreateView reads the image, its zero-based offset and the
 * total from the arguments, sets the position counter, optionally makes a tap close the host
 * activity, and then loads the image URL with Glide. load and rotate are public for the host to
 * call; both depend on the view fields set in onCreateView. isFinishing guards the tap and the
 * load against a host activity or fragment that is going away.
 */
package com.elnoren.mobile.group.ui;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.TopicImage;

/**
 * One page of the image viewer: the image of "imageItem" and its place ("offset" of
 * "totalCount"). With "canClickClose" a tap on the image closes the screen.
 */
public class ImagePreviewFragment extends Fragment {

    /**
     * image and ivImage are both null until onCreateView runs, and load and rotate check for that.
     */
    private TopicImage image;
    private ImageView ivImage;

    public static ImagePreviewFragment newInstance(Bundle args) {
        ImagePreviewFragment fragment = new ImagePreviewFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_image_preview, container, false);
        Bundle args = getArguments();
        image = args.getParcelable("imageItem");
        ivImage = (ImageView) view.findViewById(R.id.ivImage);
        TextView tvIndex = (TextView) view.findViewById(R.id.tvIndex);
        int total = args.getInt("totalCount");
        // offset is zero-based, so offset 2 with totalCount 5 reads "3/5".
        tvIndex.setText((args.getInt("offset") + 1) + "/" + total);
        // With a total of 0 or 1 the counter is hidden, because a position within a single image
        // tells the user nothing.
        tvIndex.setVisibility(total > 1 ? View.VISIBLE : View.GONE);
        if (args.getBoolean("canClickClose")) {
            ivImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // finish is called only while the activity is still there and the fragment is
                    // still attached.
                    if (!isFinishing()) {
                        getActivity().finish();
                    }
                }
            });
        }
        load();
        return view;
    }

    /**
     * Loads the image into the page; does nothing before the page's view exists.
     */
    public void load() {
        // When load is called before onCreateView, after the fragment is gone, or with no image in
        // the arguments, it returns without starting Glide.
        if (ivImage == null || image == null || isFinishing()) {
            return;
        }
        Glide.with(this).load(image.getImgUrl()).into(ivImage);
    }

    /**
     * Turns the shown image a quarter turn clockwise.
     */
    public void rotate() {
        if (ivImage != null) {
            // Each call adds a quarter turn, wrapping at a full turn: 270 + 90 = 360, and 360 %
            // 360 gives 0.
            ivImage.setRotation((ivImage.getRotation() + 90) % 360);
        }
    }

    public boolean isFinishing() {
        // True when there is no host activity, the host is finishing, or this fragment is being
        // removed or is detached.
        return getActivity() == null || getActivity().isFinishing() || isRemoving() || isDetached();
    }
}
