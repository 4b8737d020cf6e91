/*
 * Shows a list of Resource items in a RecyclerView using two row layouts. getItemViewType picks
 * the folder layout when a resource's cataid equals one fixed literal, and the course layout
 * otherwise. onCreateViewHolder inflates the layout for that type, and onBindViewHolder dispatches
 * on the holder's class. Course rows accept contents that are a Clazz (drawn from its nested
 * course) or a Course, and folder rows accept FolderInfo. Any other content type leaves the
 * recycled row as it was. The list is kept by reference, so changes made by the caller must be
 * followed by the usual adapter notify calls.
 */
package com.elnoren.mobile.resource.ui;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.mobile.R;
import com.elnoren.mobile.resource.FolderInfo;
import com.elnoren.mobile.resource.Resource;
import com.fanzhou.util.ActivityUtils;
import com.fanzhou.util.StringUtils3;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

public class CourseListAdapter extends RecyclerView.Adapter {

    /**
     * The ordinals serve as the int view types. FOLDER is 0 and RESOURCE is 1, and both
     * getItemViewType and onCreateViewHolder use the ordinals.
     */
    public enum ViewType {
        FOLDER, RESOURCE
    }

    private Context context;
    private List<Resource> resources;

    public CourseListAdapter(final Context context,final List<Resource> resources) {
        this.context = context;
        this.resources = resources;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Any view type other than the FOLDER ordinal falls through to the course layout.
        if (viewType == ViewType.FOLDER.ordinal()) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.item_course_folder_item,parent,false);
            return new FolderViewHolder(itemView);
        }
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_course_item,parent,false);
        return new CourseViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Resource resource = getResource(position);
        // The holder class matches the view type because onCreateViewHolder builds holders from
        // that type.
        if (holder instanceof FolderViewHolder) {
            bindFolderHolder((FolderViewHolder)holder,resource);
        } else {
            bindCourseHolder((CourseViewHolder)holder,resource);
        }
    }

    private void bindCourseHolder(CourseViewHolder holder,Resource resource) {
        Object object = resource.getContents();
        // A Clazz row takes its image, title and teacher text from clazz.course and hides the tag,
        // whereas a Course row shows the tag. Image URLs are resized to 100x100, with
        // ic_default_image passed as the default image.
        if (object instanceof Clazz) {
            Clazz clazz = (Clazz) object;
            String imageUrl = ActivityUtils.resizeImageUrl(clazz.course.imageurl,100,100,1);
            ActivityUtils.loadImage(context,imageUrl,holder.logoView,R.drawable.ic_default_image);
            holder.titleView.setText(clazz.course.name);
            String content = clazz.course.teacherfactor;
            // The text view is hidden when there is no text, so a recycled row does not keep the
            // previous item's text.
            if (!StringUtils3.isEmpty(content)) {
                holder.contentView.setText(content);
                holder.contentView.setVisibility(View.VISIBLE);
            } else {
                holder.contentView.setVisibility(View.GONE);
            }
            holder.tagLayout.setVisibility(View.GONE);
        } else if (object instanceof Course) {
            Course course = (Course) object;
            String imageUrl = ActivityUtils.resizeImageUrl(course.imageurl,100,100,1);
            ActivityUtils.loadImage(context,imageUrl,holder.logoView,R.drawable.ic_default_image);
            holder.titleView.setText(course.name);
            String content = course.teacherfactor;
            if (!StringUtils3.isEmpty(content)) {
                holder.contentView.setText(content);
                holder.contentView.setVisibility(View.VISIBLE);
            } else {
                holder.contentView.setVisibility(View.GONE);
            }
            holder.tagLayout.setVisibility(View.VISIBLE);
            holder.tagView.setVisibility(View.VISIBLE);
        }
    }

    private void bindFolderHolder(FolderViewHolder holder,Resource resource) {
        Object object = resource.getContents();
        if (object instanceof FolderInfo) {
            FolderInfo folderInfo = (FolderInfo) object;
            // Folder rows always use the same icon and never show content text.
            holder.logoView.setImageResource(R.drawable.ic_folder_private);
            holder.titleView.setText(folderInfo.getFolderName());
            holder.contentView.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // A resource uses the folder layout only when its cataid is exactly this literal string;
        // every other value, including null, gets the course layout.
        boolean isFolder = StringUtils3.isEqual(getResource(position).getCataid(), "100000017");
        if (isFolder) {
            return ViewType.FOLDER.ordinal();
        }
        return ViewType.RESOURCE.ordinal();
    }

    public Resource getResource(int position) {
        return resources.get(position);
    }

    @Override
    public int getItemCount() {
        return resources.size();
    }

    /**
     * The id is the row's position, so it follows the row's place in the list rather than the
     * resource itself.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Has no tag views, since the folder layout has no tag area.
     */
    private class FolderViewHolder extends RecyclerView.ViewHolder {

        TextView titleView;
        TextView contentView;
        RoundedImageView logoView;

        public FolderViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_title);
            logoView = itemView.findViewById(R.id.iv_logo);
            contentView = itemView.findViewById(R.id.tv_content);
        }
    }

    /**
     * Also holds the tag container and tag text, which bindCourseHolder shows or hides depending
     * on the content type.
     */
    private class CourseViewHolder extends RecyclerView.ViewHolder {

        TextView titleView;
        TextView contentView;
        RoundedImageView logoView;
        View tagLayout;
        TextView tagView;
        public CourseViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_title);
            logoView = itemView.findViewById(R.id.iv_logo);
            contentView = itemView.findViewById(R.id.tv_content);
            tagLayout = itemView.findViewById(R.id.tag);
            tagView = itemView.findViewById(R.id.tv_tag);
        }
    }
}
