/*
 * Renders resources as swipeable rows, each with a title, a logo and a move option that stays
 * off-screen until the row is swiped. getView reuses row views through a ViewHolder stored in the
 * view tag. bindAppInfo fills the title and icon when the resource's content is an AppInfo, and
 * bindMoveOption wires the move button and pushes the option area past the right edge. The move
 * button calls moveListener directly, so setMoveListener must be called before any button is
 * tapped.
 */
package com.elnoren.mobile.resource.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.AppInfo;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceUtils;
import com.fanzhou.util.StringUtils3;
import com.fanzhou.widget.ViewSwipeListItem;

import java.util.List;

public class ResourceListAdapter extends ArrayAdapter<Resource> {
    private Context context;
    private LayoutInflater inflater;

    private List<Resource> resources;
    private MoveListener moveListener;

    public ResourceListAdapter(Context context, List<Resource> resources) {
        super(context, R.layout.item_system_app, resources);
        this.context = context;
        this.resources = resources;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        ViewHolder viewHolder;
        // On a fresh row the child views are looked up once and cached in the tag; recycled rows
        // read them back from the tag.
        if (rowView == null) {
            rowView = inflater.inflate(R.layout.item_system_app, null);
            viewHolder = new ViewHolder();
            viewHolder.itemContainer = (LinearLayout) rowView.findViewById(R.id.itemContainer);
            viewHolder.titleView = (TextView) rowView.findViewById(R.id.tvLabel);
            viewHolder.logoView = (ImageView) rowView.findViewById(R.id.ivLogo);
            viewHolder.optionsContainer = (LinearLayout) rowView.findViewById(R.id.ll_options);
            viewHolder.moveButton = (TextView) rowView.findViewById(R.id.tv_option1);
            rowView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // getItem reads from the list given to the ArrayAdapter constructor.
        Resource resource = getItem(position);
        bindAppInfo(viewHolder, resource);
        bindMoveOption(rowView, viewHolder, resource);
        return rowView;
    }

    private void bindMoveOption(View convertView, ViewHolder viewHolder, final Resource resource) {
        viewHolder.moveButton.setVisibility(View.VISIBLE);
        viewHolder.moveButton.setText(R.string.move_resource);
        viewHolder.moveButton.setBackgroundResource(R.color.color_commen_move);
        // setSwipeEnabled does nothing unless the row view is a ViewSwipeListItem.
        setSwipeEnabled(convertView, true);
        viewHolder.moveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moveListener.onMove(resource);
            }
        });
        alignMoveOption(viewHolder);
    }

    private void setSwipeEnabled(View convertView, boolean enable) {
        if (ViewSwipeListItem.class.isInstance(convertView)) {
            ViewSwipeListItem item = (ViewSwipeListItem) convertView;
            item.setSlideable(enable);
        }
    }

    // 让选项区域位于条目右侧屏幕之外，滑动时才显示
    private void alignMoveOption(ViewHolder viewHolder) {
        // Measuring with UNSPECIFIED specs gives the option area's natural width. A negative right
        // margin of that width pushes it off-screen; for a 120px option area, rightMargin becomes
        // -120. This is recomputed on every bind.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        viewHolder.optionsContainer.measure(widthSpec, heightSpec);
        int width = viewHolder.optionsContainer.getMeasuredWidth();

        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) viewHolder.itemContainer.getLayoutParams();
        lp.rightMargin = -width;
        viewHolder.itemContainer.setLayoutParams(lp);
    }

    private void bindAppInfo(ViewHolder viewHolder, Resource resource) {
        // Clearing first keeps a recycled row from showing the previous resource's title or icon
        // when the content is not an AppInfo or its app id matches none of the four site ids.
        viewHolder.titleView.setText(null);
        viewHolder.logoView.setImageDrawable(null);
        Object o = ResourceUtils.getContent(resource);
        if (o instanceof AppInfo) {
            AppInfo appInfo = (AppInfo) o;
            viewHolder.titleView.setText(appInfo.getName());
            // The app id is compared with site ids from string resources; when none match, the
            // logo stays empty.
            if (StringUtils3.isEqual(appInfo.getAppId(), context.getString(R.string.site_id_res_book_mark))) {
                viewHolder.logoView.setImageResource(R.drawable.ic_resource_bookmark);
            } else if (StringUtils3.isEqual(appInfo.getAppId(), context.getString(R.string.site_id_res_course))) {
                viewHolder.logoView.setImageResource(R.drawable.ic_resource_course);
            } else if (StringUtils3.isEqual(appInfo.getAppId(), context.getString(R.string.site_id_res_cloud))) {
                viewHolder.logoView.setImageResource(R.drawable.ic_resource_cloud);
            } else if (StringUtils3.isEqual(appInfo.getAppId(), context.getString(R.string.site_id_res_down))) {
                viewHolder.logoView.setImageResource(R.drawable.img_downloadcenter);
            }
        }
    }

    public void setMoveListener(MoveListener moveListener) {
        this.moveListener = moveListener;
    }

    /**
     * Receives the resource whose row's move button was tapped.
     */
    public interface MoveListener {
        void onMove(Resource resource);
    }

    class ViewHolder {
        LinearLayout itemContainer;
        ImageView logoView;
        TextView titleView;
        LinearLayout optionsContainer;
        TextView moveButton;
    }

}
