/*
 * A picker view that shows one wheel of text options with submit and cancel buttons, and reports
 * the chosen string to a listener. Builder collects the settings, and build() passes the builder
 * to the constructor, which copies them into fields and calls initView. initView inflates either
 * the default layout or a caller's layout into the inherited contentContainer. It then creates the
 * WheelPicker over the options list and applies spacing, gravity, cycling, text size, centre label
 * and dismiss listener. A button click reports the selection on submit and dismisses the view in
 * either case.
 */
package com.elnoren.pickerview;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.pickerview.listener.CustomLayoutListener;
import com.elnoren.pickerview.view.BasePickerView;
import com.elnoren.pickerview.view.WheelPicker;
import com.elnoren.pickerview.lib.WheelView;
import com.fanzhou.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮文本控件
 */
public class TextPickerView extends BasePickerView implements View.OnClickListener {

	public enum Type {
		ALL, YEAR_MONTH_DAY, HOURS_MINS, MONTH_DAY_HOUR_MIN, YEAR_MONTH, YEAR_MONTH_DAY_HOUR_MIN,YEAR
	}

	/**
	 * Holds the wheel built over options in initView; onClick reads its selected text.
	 */
	WheelPicker wheelPicker;
	private Button submitButton, cancelButton; //确定，取消
	private TextView titleView; //title
	/**
	 * These tags are set on the default layout's buttons, and onClick compares them to tell submit
	 * from cancel.
	 */
	private static final String SUBMIT_TAG = "submit";
	private static final String CANCEL_TAG = "cancel";
	private OnSelectListener listener;
	private Type type;

	private String submitText;
	private String cancelText;
	private String titleText;
	private int submitColor;
	private int cancelColor;
	private int gravity = Gravity.CENTER;
	private int titleColor;
	private int contentBgColor;
	private int topBarBgColor;
	private int buttonTextSize;
	private int titleTextSize;
	private int contentTextSize;
	private int layoutRes;
	private int wheelTextSize;
	private CustomLayoutListener customView;
	private boolean cancelable;
	private boolean dividerVisible;
	private boolean cyclic;
	private WheelView.DividerType dividerType;
	private String yearLabel;
	private String monthLabel;
	private String dayLabel;
	private String hourLabel;
	private String minuteLabel;
	private String secondLabel;
	private int pickerTextColor;
	private int labelTextColor;
	private int dividerColor;
	/**
	 * The constructor replaces this list with the builder's list, which is null unless setOptions
	 * was called.
	 */
	private List<String> options = new ArrayList<>();
	private float lineSpacing = 1.6f;
    private boolean centerLabel;
    private WheelPicker.OnDismissListener dismissListener;

	public TextPickerView(Builder builder) {
		super(builder.context);
		this.listener = builder.listener;
        this.dismissListener  = builder.dismissListener;
		this.gravity = builder.gravity;
		this.type = builder.type;
		this.submitText = builder.submitText;
		this.cancelText = builder.cancelText;
		this.titleText = builder.titleText;
		this.submitColor = builder.submitColor;
		this.cancelColor = builder.cancelColor;
		this.titleColor = builder.titleColor;
		this.contentBgColor = builder.contentBgColor;
		this.topBarBgColor = builder.topBarBgColor;
		this.buttonTextSize = builder.buttonTextSize;
		this.titleTextSize = builder.titleTextSize;
		this.contentTextSize = builder.contentTextSize;
        this.centerLabel = builder.centerLabel;
        this.cyclic = builder.cyclic;
        this.dividerVisible = builder.dividerVisible;
        this.yearLabel = builder.yearLabel;
        this.monthLabel = builder.monthLabel;
        this.dayLabel = builder.dayLabel;
        this.hourLabel = builder.hourLabel;
        this.minuteLabel = builder.minuteLabel;
        this.secondLabel = builder.secondLabel;
        this.labelTextColor = builder.labelTextColor;
        this.pickerTextColor = builder.pickerTextColor;
        this.options = builder.options;
        this.dividerColor = builder.dividerColor;
		this.customView = builder.customView;
		this.layoutRes = builder.layoutRes;
		this.lineSpacing = builder.lineSpacing;
		this.cancelable = builder.cancelable;
		this.wheelTextSize = builder.wheelTextSize;
		// Must run last, after every field it reads has been copied from the builder.
		initView(builder.context);
	}

	private void initView(Context context) {
		// The inherited setup calls run before anything is inflated into contentContainer.
		setDividerVisible(dividerVisible);
		initViews();
		initAnim();
		initEvents();
		// Without a custom layout, the default layout is inflated and its title and buttons are
		// wired. Empty texts fall back to string resources, and a colour of 0 falls back to the
		// inherited default colour.
		if(customView==null){
		    LayoutInflater.from(context).inflate(R.layout.pickerview_text, contentContainer);
		    titleView = (TextView) findViewById(R.id.tvTitle);
		    submitButton = (Button) findViewById(R.id.btnSubmit);
	        cancelButton = (Button) findViewById(R.id.btnCancel);
	        submitButton.setTag(SUBMIT_TAG);
	        cancelButton.setTag(CANCEL_TAG);
	        submitButton.setOnClickListener(this);
	        cancelButton.setOnClickListener(this);
	        submitButton.setText(TextUtils.isEmpty(submitText)?context.getResources().getString(R.string.pickerview_submit):submitText);
	        cancelButton.setText(TextUtils.isEmpty(cancelText)?context.getResources().getString(R.string.pickerview_cancel):cancelText);
	        titleView.setText(TextUtils.isEmpty(titleText)?"":titleText);
	        submitButton.setTextColor(submitColor == 0 ? defaultButtonColor : submitColor);
	        cancelButton.setTextColor(cancelColor == 0 ? defaultButtonColor : cancelColor);
	        titleView.setTextColor(titleColor == 0 ? defaultTitleColor : titleColor);
	        // Sizes default to 17 for the buttons and 18 for the title from the Builder.
	        submitButton.setTextSize(buttonTextSize);
	        cancelButton.setTextSize(buttonTextSize);
	        titleView.setTextSize(titleTextSize);
	        RelativeLayout rv_top_bar = (RelativeLayout) findViewById(R.id.rv_topbar);
	        rv_top_bar.setBackgroundColor( topBarBgColor == 0 ? defaultTopBarColor : topBarBgColor);
			}else{
				// With a custom layout, no buttons are wired here; the listener receives the
				// inflated root and sets up its own views.
				this.customView.onLayoutInflated(LayoutInflater.from(context).inflate(layoutRes, contentContainer));
			}
			// This lookup runs in both branches, so a custom layout must also contain a
			// LinearLayout with id textpicker for this cast and the calls below to succeed.
			LinearLayout content_container = (LinearLayout) findViewById(R.id.textpicker);
			content_container.setBackgroundColor(contentBgColor == 0 ? defaultContentColor : contentBgColor);
			wheelPicker = new WheelPicker(options,content_container, 0);
			setKeyBackCancelable(true);
			wheelPicker.setLineSpacingMultiplier(lineSpacing);
			wheelPicker.setGravity(gravity);
			// Cycling defaults to true and line spacing to 1.6 from the Builder.
			wheelPicker.setCyclic(Boolean.valueOf(cyclic));
			// wheelTextSize is 0 when setWheelTextSize was never called on the builder.
			wheelPicker.setTextSize(wheelTextSize);
		    wheelPicker.setCenterLabel(centerLabel);
            wheelPicker.setDismissListener(dismissListener);
	}

	@Override
	public void onClick(View v) {
		Object tag = v.getTag();
		// Only the submit button reports a choice, but both buttons dismiss. The view's tag must
		// be non-null, which holds for the two buttons wired in initView.
		if (tag.equals(SUBMIT_TAG)) {
			if(listener!=null){
				// Sends the wheel's current text to the listener before the view is dismissed.
				listener.onSelect(getWheelPicker().getSelectedText());
			}
		}
		dismiss();
	}

	public WheelPicker getWheelPicker() {
		return wheelPicker;
	}

	/**
	 * Receives the text selected on the wheel when submit is pressed.
	 */
	public interface OnSelectListener {
		void onSelect(String date);
	}
	@Override
	public boolean isCancelable() {
		return cancelable;
	}
	/**
	 * Fields start at the view's defaults, and each setter returns the builder so calls can be
	 * chained before build().
	 */
	public static class Builder {
		private OnSelectListener listener;
        private WheelPicker.OnDismissListener dismissListener;
		private Type type = Type.ALL;
		private int gravity = Gravity.CENTER;
		private int buttonTextSize = 17;
		private int titleTextSize = 18;
		private int contentTextSize = 18;
        private boolean centerLabel = false;
        private boolean dividerVisible = true;
        private boolean cyclic = true;
        private float lineSpacing = 1.6f;
		private String submitText;
		private String cancelText;
		private String titleText;
		private int submitColor;
		private int cancelColor;
		private int titleColor;
		private int contentBgColor;
		private int topBarBgColor;
		private Context context;
        private String yearLabel;
        private String monthLabel;
        private String dayLabel;
        private String hourLabel;
        private String minuteLabel;
        private String secondLabel;
		private int layoutRes;
		private int labelTextColor;
		private int pickerTextColor;
		private int dividerColor;
		private CustomLayoutListener customView;
		private boolean cancelable;
		private int wheelTextSize;
		private List<String> options;

		/**
		 * layoutRes starts as the default layout, but it is only inflated through this field when
		 * setLayoutRes also supplies a non-null listener.
		 */
		public Builder(Context context, OnSelectListener listener) {
			this.layoutRes = R.layout.pickerview_text;
			this.context = context;
			this.listener = listener;
		}
        public Builder setDismissListener(WheelPicker.OnDismissListener dismissListener) {
            this.dismissListener   = dismissListener ;
            return this;
        }
		public Builder setType(Type type) {
			this.type = type;
			return this;
		}
	/**
	 * The list reference is stored as given and later handed to the view.
	 */
	public Builder setOptions(List<String> options) {
			this.options = options;
			return this;
		}
		public Builder setGravity(int gravity) {
			this.gravity = gravity;
			return this;
		}
		public Builder setWheelTextSize(int wheelTextSize) {
			this.wheelTextSize = wheelTextSize;
			return this;
		}
		public Builder setSubmitText(String submitText) {
			this.submitText = submitText;
			return this;
		}

		public Builder setCancelable(boolean cancelable) {
			this.cancelable = cancelable;
			return this;
		}

		public Builder setCancelText(String cancelText) {
			this.cancelText = cancelText;
			return this;
		}

		public Builder setTitleText(String titleText) {
			this.titleText = titleText;
			return this;
		}

		/**
		 * A colour of 0, the default here and for the cancel, title, content and top bar colours,
		 * means the inherited default colour is used.
		 */
		public Builder setSubmitColor(int submitColor) {
			this.submitColor = submitColor;
			return this;
		}

		public Builder setCancelColor(int cancelColor) {
			this.cancelColor = cancelColor;
			return this;
		}

		public Builder setContentBgColor(int contentBgColor) {
			this.contentBgColor = contentBgColor;
			return this;
		}

		public Builder setTopBarBgColor(int topBarBgColor) {
			this.topBarBgColor = topBarBgColor;
			return this;
		}

		public Builder setTitleColor(int titleColor) {
			this.titleColor = titleColor;
			return this;
		}

		public Builder setButtonTextSize(int buttonTextSize) {
			this.buttonTextSize = buttonTextSize;
			return this;
		}

		public Builder setTitleTextSize(int titleTextSize) {
			this.titleTextSize = titleTextSize;
			return this;
		}

		public Builder setContentTextSize(int contentTextSize) {
			this.contentTextSize = contentTextSize;
			return this;
		}

		/**
		 * A non-null listener makes initView inflate this layout and pass its root to the listener
		 * instead of wiring the default buttons.
		 */
		public Builder setLayoutRes(int layoutRes, CustomLayoutListener customView) {
			this.layoutRes = layoutRes;
			this.customView = customView;
			return this;
		}

		public Builder setLineSpacing(float lineSpacing){
			this.lineSpacing = lineSpacing;
			return this;
		}
		public Builder setDividerColor(int dividerColor) {
			this.dividerColor = dividerColor;
			return this;
		}
		public Builder setLabelTextColor(int textColorOut) {
			this.labelTextColor = textColorOut;
			return this;
		}

		public Builder setPickerTextColor(int textColorCenter) {
			this.pickerTextColor = textColorCenter;
			return this;
		}

        public Builder setCenterLabel(boolean centerLabel) {
            this.centerLabel = centerLabel;
            return this;
        }
        public Builder setDividerVisible(boolean dividerVisible) {
            this.dividerVisible = dividerVisible;
            return this;
        }
        public Builder setLabels(String label_year, String label_month, String label_day,
                                            String label_hours, String label_mins, String label_seconds){
            this.yearLabel = label_year;
            this.monthLabel = label_month;
            this.dayLabel = label_day;
            this.hourLabel = label_hours;
            this.minuteLabel = label_mins;
            this.secondLabel = label_seconds;
            return this;
        }
        /**
         * Defaults to true, so the wheel wraps around unless this is turned off.
         */
        public Builder setCyclic(boolean cyclic) {
			this.cyclic = cyclic;
			return this;
		}

		/**
		 * Each call builds and inflates a new view from the builder's current settings.
		 */
		public TextPickerView build() {
			return new TextPickerView(this);
		}

	}
}
