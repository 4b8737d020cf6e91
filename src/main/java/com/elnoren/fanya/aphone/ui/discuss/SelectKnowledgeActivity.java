/*
 * Lets the user tick chapters of the current course and returns their ids. Selection is kept by
 * list position in selectedPositions: incoming ids are mapped to positions through
 * course.chapterMap, taps toggle positions, and the adapter reads the same array to set each
 * checkbox. On confirm, checked positions are turned back into ids through course.chapterList and
 * returned with RESULT_OK under EXTRA_SELECTED_IDS. This relies on each chapter's listPosition
 * matching its index in chapterList.
 */
package com.elnoren.fanya.aphone.ui.discuss;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.fanzhou.util.DisplayUtils;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.fanya.common.model.CurrentCourse;
import com.elnoren.fanya.common.model.Knowledge;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.library.app.swipeback.SwipeBackHelper;
import com.elnoren.mobile.R;

import java.util.ArrayList;
import java.util.HashMap;

public class SelectKnowledgeActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private ListView listView;
	private ChapterAdapter adapter;
	private Course course;
	public static final String EXTRA_SELECTED_IDS = "selectedIds";
	/**
	 * Maps list position to checked state; an entry set to false counts as unchecked, the same as
	 * a missing one.
	 */
	SparseBooleanArray selectedPositions = new SparseBooleanArray();

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_chapter_activity);
		//去掉整个Activity的滑动退出功能
		SwipeBackHelper.get(this).setSwipeBackEnable(false);
		
		findViewById(R.id.confirm).setOnClickListener(this);
		if(CurrentCourse.course == null) {
			finish();
			return;
		}
		course = CurrentCourse.course;
		
		// 恢复之前已经选中的章节
		ArrayList<String> selectedIds = (ArrayList<String>) getIntent().getSerializableExtra(EXTRA_SELECTED_IDS);
		// Each incoming id is looked up in chapterMap and its listPosition is marked. For example,
		// ids at positions 0 and 2 check rows 0 and 2.
		if(selectedIds != null && !selectedIds.isEmpty()) {
			HashMap<String, Knowledge> map = course.chapterMap;
			for(String id : selectedIds) {
				Knowledge chapter = map.get(id);
				selectedPositions.put(chapter.listPosition, true);
			}
		}
		
		listView = (ListView) findViewById(R.id.listView);
		listView.setOnItemClickListener(this);
				
		adapter = new ChapterAdapter(course.chapterList);
		listView.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.confirm) {
			Intent intent = new Intent();
			ArrayList<String> ids = new ArrayList<String>();
			ArrayList<Knowledge> chapters = course.chapterList;
			// Walks the stored entries in key order and skips those toggled back to false. For
			// example, {0:true, 1:false, 2:true} yields the ids of chapters 0 and 2.
			for(int i = 0; i < selectedPositions.size(); i++) {
				if(selectedPositions.valueAt(i)) {
					int position = selectedPositions.keyAt(i);
					ids.add(chapters.get(position).id);
				}
			}
			intent.putExtra(EXTRA_SELECTED_IDS, ids);
			// The list is returned even when empty, so unticking everything clears the caller's
			// earlier selection.
			setResult(Activity.RESULT_OK, intent);
			finish();
		}
	}
	
	class ChapterAdapter extends BaseAdapter {	
		private ArrayList<Knowledge> chapters;
		
		public ChapterAdapter(ArrayList<Knowledge> chapters) {
			super();
			this.chapters = chapters;
		}

		@Override
		public int getCount() {
			return chapters != null ? chapters.size() : 0;
		}
	
		@Override
		public Object getItem(int position) {
			return chapters != null ? chapters.get(position) : null;
		}
	
		@Override
		public long getItemId(int position) {
			return 0;
		}
	
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ChapterViewHolder holder;
			
			// Row views are inflated and cached only for new rows; recycled rows reuse the holder
			// stored in the tag.
			if(convertView == null) {
				convertView = LayoutInflater.from(SelectKnowledgeActivity.this).inflate(R.layout.select_chapter_item, null);
				holder = new ChapterViewHolder();
				holder.titleView = (TextView) convertView.findViewById(com.baidu.ocr.ui.R.id.title);
				holder.indexView = (TextView) convertView.findViewById(R.id.index);
				holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkBox);
				convertView.setTag(holder);
			} else {
				holder = (ChapterViewHolder) convertView.getTag();
			}
			Knowledge chapter = (Knowledge) getItem(position);
			// Layer-1 chapters show their label in the separate index view. Deeper chapters hide
			// it and put the label before the title.
			if(chapter.layer == 1) {
				holder.indexView.setVisibility(View.VISIBLE);
				holder.indexView.setText(chapter.label);
				holder.titleView.setText(chapter.name);
			} else {
				holder.indexView.setVisibility(View.GONE);
				holder.titleView.setText(chapter.label + " " + chapter.name);
			}
			// The indent grows by 20dp per layer below the first: layer 3 gets 40dp of left
			// padding and layer 1 gets none.
			holder.titleView.setPadding((chapter.layer - 1) * DisplayUtils.dp2px(SelectKnowledgeActivity.this, 20.0F), 0, 0, 0);
			// The checkbox is set from selectedPositions on every bind, so a recycled row never
			// keeps another row's check.
			holder.checkBox.setChecked(selectedPositions.get(position, false));
						
			return convertView;
		}
		
		class ChapterViewHolder{
			TextView titleView;
			TextView indexView;
			CheckBox checkBox;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Toggles the tapped position, then redraws so its checkbox follows the new state.
		if(selectedPositions.get(position, false)) {
			selectedPositions.put(position, false);
		}else{
			selectedPositions.put(position, true);
		}
		adapter.notifyDataSetChanged();
		
	}
}
