/*
 * Hosts a five-page, tabbed sync-class screen and keeps the sync state that its pages and its
 * caller share. State arrives in the launching intent and is passed to the manage fragment as
 * arguments. Fragments report changes through onSyncStateChanged and onNotesLoaded and read the
 * current state back through saveState. Tab and action-button visibility follow userType and
 * isSyncing. Leaving through back, the top back button or add-to-note returns the state to the
 * caller in the result intent.
 */
package com.selnevio.recordereditor.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.elnoren.mobile.group.ui.NoScrollViewPager;
import com.selnevio.recordereditor.R;
import com.selnevio.recordereditor.activity.syncClass.FlowDataFragment;
import com.selnevio.recordereditor.activity.syncClass.GridSourceActivity;
import com.selnevio.recordereditor.activity.syncClass.StudentInteractFragment;
import com.selnevio.recordereditor.activity.syncClass.SyncManageFragment;
import com.selnevio.recordereditor.activity.syncClass.SyncPagerAdapter;
import com.selnevio.recordereditor.activity.syncClass.TeacherInteractFragment;
import com.selnevio.recordereditor.entity.VoiceNoteItem;

import java.util.ArrayList;
import java.util.List;

@Route(path = "/recordereditor/activity/SyncClassActivity")
public class SyncClassActivity extends BaseActivity implements View.OnClickListener, SyncManageFragment.Listener {
	private NoScrollViewPager viewPager;
	private SyncPagerAdapter pagerAdapter;

	private List<Fragment> fragments = new ArrayList<>();
	private SyncManageFragment managerFragment;
	private TeacherInteractFragment interactFragment;
	private FlowDataFragment scrollFragment;

	private boolean isSyncing;
	private int userType = -1;
	private int curQuestionType;
	private String syncCode, helperPass, curAnswer, curQuestionCode, noteId;
	/**
	 * Raw list read from the "sourceList" parcelable extra and passed unchanged to
	 * GridSourceActivity by the broadcast button.
	 */
	private ArrayList sourceList;
	/**
	 * Set only by onNotesLoaded and sent back by the add-to-note button.
	 */
	private List<VoiceNoteItem> selectedItems;
	/**
	 * Set only through onSyncStateChanged and returned only when the hardware back key is pressed.
	 */
	private int flowDataOffset;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sync_class);
		// The extra key "isSyning" must match what the caller writes; the result intents use the
		// same key.
		isSyncing = getIntent().getBooleanExtra("isSyning", false);
		noteId = getIntent().getStringExtra("noteId");
		userType = getIntent().getIntExtra("userType", -1);
		syncCode = getIntent().getStringExtra("syncCode");
		helperPass = getIntent().getStringExtra("helperPass");
		sourceList = getIntent().getParcelableArrayListExtra("sourceList");
		// The question type defaults to 1 when the caller sends none.
		curQuestionType = getIntent().getIntExtra("curQuestionType", 1);
		curAnswer = getIntent().getStringExtra("curAnswer");
		curQuestionCode = getIntent().getStringExtra("curQuestionCode");


		findViewById(R.id.top_menu_back).setOnClickListener(this);
		findViewById(R.id.tab_manager_btn).setOnClickListener(this);
		findViewById(R.id.tab_interact_btn).setOnClickListener(this);
		findViewById(R.id.tab_student_interact_btn).setOnClickListener(this);
		findViewById(R.id.tab_scroll_btn).setOnClickListener(this);
		findViewById(R.id.tab_statistic_btn).setOnClickListener(this);
		// The pager is built first; the student tab is then hidden for everyone and shown again
		// below only for userType 1.
		initViewPager();
		findViewById(R.id.tab_student_interact_btn).setVisibility(View.GONE);

		findViewById(R.id.boroad_cast_btn).setOnClickListener(this);
		findViewById(R.id.add_to_note_btn).setOnClickListener(this);

		// userType 0 or 2 shows the interact tab and broadcast button; 1 hides them, hides
		// statistics and shows the student tab; any other value keeps the layout defaults.
		if(userType==0||userType==2){
			findViewById(R.id.tab_interact_btn).setVisibility(View.VISIBLE);
			findViewById(R.id.boroad_cast_btn).setVisibility(View.VISIBLE);
		}
		if(userType==1){

			findViewById(R.id.tab_statistic_btn).setVisibility(View.GONE);
			findViewById(R.id.tab_interact_btn).setVisibility(View.GONE);
			findViewById(R.id.tab_student_interact_btn).setVisibility(View.VISIBLE);
			findViewById(R.id.boroad_cast_btn).setVisibility(View.GONE);
		}
	}

	private void initViewPager() {
		viewPager=(NoScrollViewPager)findViewById(R.id.view_pager);
		// Pages change only through setCurrentItem calls from the tab buttons in onClick.
		viewPager.setNoScroll(true);
		managerFragment= new SyncManageFragment();
		Bundle arg=new Bundle();
		arg.putBoolean("isSync",isSyncing);
		arg.putString("noteId",noteId);
		arg.putString("syncCode",syncCode);
		arg.putString("helperPass",helperPass);
		arg.putInt("userType",userType);
		managerFragment.setArguments(arg);
		managerFragment.setListener(this);
		// List order fixes the pager indexes used in onClick: 0 is manage, 1 is teacher interact,
		// 2 is flow data, and 3 and 4 are two separate StudentInteractFragment instances.
		fragments.add(managerFragment);

		interactFragment=new TeacherInteractFragment();
		// The activity itself is passed to the fragment as its callback.
		interactFragment.setCallback(this);
		fragments.add(interactFragment);

		scrollFragment=new FlowDataFragment();
		scrollFragment.setCallback(this);
		fragments.add(scrollFragment);
		fragments.add(new StudentInteractFragment());
		fragments.add(new StudentInteractFragment());
		pagerAdapter=new SyncPagerAdapter(getSupportFragmentManager(),fragments);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setCurrentItem(0);

	}
	@Override
	public boolean onKeyDown(int keyCode,KeyEvent event){
		// Returns the current state, including flowDataOffset, and consumes the key so the default
		// back handling does not run.
		if(keyCode== KeyEvent.KEYCODE_BACK){
			Intent intent=new Intent();
			intent.putExtra("isSyning",isSyncing);
			intent.putExtra("userType", userType);
			intent.putExtra("syncCode", syncCode);
			intent.putExtra("helperPass", helperPass);
			intent.putExtra("curQuestionType", curQuestionType);
			intent.putExtra("curAnswer", curAnswer);
			intent.putExtra("curQuestionCode", curQuestionCode);
			intent.putExtra("flowDataOffset", flowDataOffset);
			setResult(Activity.RESULT_OK, intent);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode,event);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.top_menu_back) {
			// Same result as the hardware back key, except that flowDataOffset is not included.
			Intent intent=new Intent();
			intent.putExtra("isSyning",isSyncing);
			intent.putExtra("userType", userType);
			intent.putExtra("syncCode", syncCode);
			intent.putExtra("helperPass", helperPass);
			intent.putExtra("curQuestionType", curQuestionType);
			intent.putExtra("curAnswer", curAnswer);
			intent.putExtra("curQuestionCode", curQuestionCode);
			setResult(Activity.RESULT_OK, intent);
			finish();
		}
		if(v.getId()==R.id.tab_manager_btn){
			viewPager.setCurrentItem(0);
			findViewById(R.id.boroad_cast_btn).setVisibility(View.GONE);
			findViewById(R.id.add_to_note_btn).setVisibility(View.GONE);
		}
		if(v.getId()==R.id.tab_interact_btn){
			// Every tab except manage needs an active sync; without one, a toast appears and the
			// page stays the same.
			if(!isSyncing){
				Toast.makeText(this,getString(R.string.sync_cannot_view),Toast.LENGTH_SHORT).show();
				return;
			}
			viewPager.setCurrentItem(1);
			findViewById(R.id.boroad_cast_btn).setVisibility(View.GONE);
			findViewById(R.id.add_to_note_btn).setVisibility(View.GONE);
		}
		if(v.getId()==R.id.tab_scroll_btn){
			if(!isSyncing){
				Toast.makeText(this,getString(R.string.sync_cannot_view),Toast.LENGTH_SHORT).show();
				return;
			}
			// On the flow data page, any userType other than 1 gets the broadcast button and
			// userType 1 gets add-to-note.
			if(userType!= 1) {
				findViewById(R.id.boroad_cast_btn).setVisibility(View.VISIBLE);
				findViewById(R.id.add_to_note_btn).setVisibility(View.GONE);
			}else{
				findViewById(R.id.add_to_note_btn).setVisibility(View.VISIBLE);
				findViewById(R.id.boroad_cast_btn).setVisibility(View.GONE);
			}
			viewPager.setCurrentItem(2);
		}
		if(v.getId()==R.id.tab_statistic_btn){
			if(!isSyncing){
				Toast.makeText(this,getString(R.string.sync_cannot_view),Toast.LENGTH_SHORT).show();
				return;
			}
			viewPager.setCurrentItem(3);
			findViewById(R.id.boroad_cast_btn).setVisibility(View.GONE);
			findViewById(R.id.add_to_note_btn).setVisibility(View.GONE);
		}
		if(v.getId()==R.id.tab_student_interact_btn){
			if(!isSyncing){
				Toast.makeText(this,getString(R.string.sync_cannot_view),Toast.LENGTH_SHORT).show();
				return;
			}
			viewPager.setCurrentItem(4);
			findViewById(R.id.boroad_cast_btn).setVisibility(View.GONE);
			findViewById(R.id.add_to_note_btn).setVisibility(View.GONE);
		}

		if(v.getId()==R.id.boroad_cast_btn){
			Intent intent = new Intent(this, GridSourceActivity.class);
			intent.putExtra("syncCode",syncCode);
			intent.putParcelableArrayListExtra("sourceList",sourceList);
			startActivity(intent);
		}

		if(v.getId()==R.id.add_to_note_btn){

			Intent intent = new Intent();
			// The List is cast to ArrayList for the parcelable extra, so the caller receives the
			// notes last given to onNotesLoaded.
			intent.putParcelableArrayListExtra("selectedItems", (ArrayList<? extends Parcelable>) selectedItems);
			intent.putExtra("isSyning",isSyncing);
			intent.putExtra("userType", userType);
			intent.putExtra("syncCode", syncCode);
			intent.putExtra("helperPass", helperPass);
			setResult(Activity.RESULT_OK, intent);
			finish();
		}
	}

	@Override
	public void onSyncStateChanged(Bundle bundle) {
		if(bundle!=null){
			if(bundle.containsKey("isSyncing")){
				isSyncing=bundle.getBoolean("isSyncing");
			}
			if(bundle.containsKey("userType")){
				userType=bundle.getInt("userType");
			}
			if(bundle.containsKey("codeStr")){
				syncCode=bundle.getString("codeStr");
			}
			if(bundle.containsKey("helperPass")){
				helperPass=bundle.getString("helperPass");
			}
			if(bundle.containsKey("curQuestionType")) {
				curQuestionType = bundle.getInt("curQuestionType");
			}
			if(bundle.containsKey("curAnswer")) {
				curAnswer = bundle.getString("curAnswer");
			}
			if(bundle.containsKey("curQuestionCode")) {
				curQuestionCode = bundle.getString("curQuestionCode");
			}
			if(bundle.containsKey("flowDataOffset")) {
				flowDataOffset = bundle.getInt("flowDataOffset");
			}
			if(isSyncing){
				if(userType==1){
					findViewById(R.id.boroad_cast_btn).setVisibility(View.GONE);
					findViewById(R.id.tab_statistic_btn).setVisibility(View.GONE);
					findViewById(R.id.tab_interact_btn).setVisibility(View.GONE);
					findViewById(R.id.tab_student_interact_btn).setVisibility(View.VISIBLE);
				}else{
					findViewById(R.id.tab_student_interact_btn).setVisibility(View.GONE);
					findViewById(R.id.tab_statistic_btn).setVisibility(View.VISIBLE);
					findViewById(R.id.tab_interact_btn).setVisibility(View.VISIBLE);
				}
			}else{
				findViewById(R.id.tab_student_interact_btn).setVisibility(View.GONE);
				findViewById(R.id.tab_statistic_btn).setVisibility(View.VISIBLE);
				findViewById(R.id.tab_interact_btn).setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onNotesLoaded(List<VoiceNoteItem> notes) {
		// Keeps the given list itself as the selection rather than a copy made here.
		this.selectedItems = notes;
	}
	@Override
	public Bundle saveState() {
		Bundle arg=new Bundle();
		arg.putBoolean("isSyncing",isSyncing);
		arg.putInt("userType", userType);
		arg.putString("codeStr", syncCode);
		arg.putString("helperPass", helperPass);
		arg.putInt("curQuestionType", curQuestionType);
		arg.putString("curAnswer", curAnswer);
		arg.putString("curQuestionCode", curQuestionCode);
		return arg;
	}

}
