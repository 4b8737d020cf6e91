package com.elnoren.mobile.group.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.elnoren.mobile.group.TopicImage;

/**
 * One page of the image viewer: the image of its "imageItem" argument, loaded when shown.
 */
public class ImagePreviewFragment extends Fragment {

    private ImageView imageView;
    private boolean loaded;

    public static ImagePreviewFragment newInstance(Bundle args) {
        ImagePreviewFragment fragment = new ImagePreviewFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        imageView = new ImageView(inflater.getContext());
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        if (imageView.getParent() == null && container != null) {
            imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        return imageView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loaded = false;
        load();
    }

    /**
     * Loads the image once its view exists; later calls do nothing.
     */
    public void load() {
        if (imageView == null || loaded || getArguments() == null) {
            return;
        }
        TopicImage image = getArguments().getParcelable("imageItem");
        if (image != null) {
            loaded = true;
            Glide.with(this).load(image.getImgUrl()).into(imageView);
        }
    }

    /**
     * Turns the image a quarter clockwise.
     */
    public void rotate() {
        if (imageView != null) {
            imageView.setRotation((imageView.getRotation() + 90) % 360);
        }
    }

    public boolean isFinishing() {
        return getActivity() == null || getActivity().isFinishing() || isRemoving();
    }
}
