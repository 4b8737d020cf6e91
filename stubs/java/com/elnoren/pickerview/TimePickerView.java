// Stand-in for the maker's date picker library (not served), under the library's own names where
// the use shows them (the one-letter setters, whose setting it does not show, keep the code's
// names): a dialog with the platform's DatePicker, limited to the given range; "确定" hands the date
// to the select listener, and closing it tells the dismiss listener. Looks (cyclic wheels, labels,
// gravity, outside-cancel) are taken and not drawn.
package com.elnoren.pickerview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.DatePicker;

import com.elnoren.pickerview.listener.OnDismissListener;
import com.elnoren.pickerview.listener.PageListener;

import java.util.Calendar;
import java.util.Date;

public class TimePickerView {

    public enum Type {YEAR_MONTH_DAY}

    /** The select listener. */
    public interface OnTimeSelectListener {
        void onTimeSelect(Date date, View v);
    }

    /** The builder. */
    public static class Builder {
        private final Context context;
        private final OnTimeSelectListener listener;
        private Calendar start, end, date;
        private String title;

        public Builder(Context context, OnTimeSelectListener listener) {
            this.context = context;
            this.listener = listener;
        }

        /** The range of dates. */
        public Builder setRangDate(Calendar start, Calendar end) {
            this.start = start;
            this.end = end;
            return this;
        }

        /** The date shown first. */
        public Builder setDate(Calendar date) {
            this.date = date;
            return this;
        }

        /** The title. */
        public Builder setTitleText(String title) {
            this.title = title;
            return this;
        }

        public Builder d(boolean ignored) {
            return this;
        }

        public Builder b(boolean ignored) {
            return this;
        }

        public Builder a(boolean ignored) {
            return this;
        }

        public Builder setGravity(int gravity) {
            return this;
        }

        public Builder setType(Type type) {
            return this;
        }

        public Builder b(int color) {
            return this;
        }

        public Builder c(int color) {
            return this;
        }

        public Builder f(int color) {
            return this;
        }

        public Builder setPageListener(PageListener pageListener) {
            return this;
        }

        public TimePickerView build() {
            return new TimePickerView(this);
        }
    }

    private final Builder builder;
    private OnDismissListener dismissListener;

    private TimePickerView(Builder builder) {
        this.builder = builder;
    }

    /** The dismiss listener. */
    public void setOnDismissListener(OnDismissListener listener) {
        this.dismissListener = listener;
    }

    /** Shows the picker. */
    public void show() {
        final DatePicker picker = new DatePicker(builder.context);
        Calendar date = builder.date != null ? builder.date : Calendar.getInstance();
        picker.init(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH), null);
        if (builder.start != null) {
            picker.setMinDate(builder.start.getTimeInMillis());
        }
        if (builder.end != null) {
            picker.setMaxDate(builder.end.getTimeInMillis());
        }
        AlertDialog dialog = new AlertDialog.Builder(builder.context)
                .setTitle(builder.title)
                .setView(picker)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        Calendar chosen = Calendar.getInstance();
                        chosen.set(picker.getYear(), picker.getMonth(), picker.getDayOfMonth(), 0, 0, 0);
                        chosen.set(Calendar.MILLISECOND, 0);
                        builder.listener.onTimeSelect(chosen.getTime(), picker);
                    }
                })
                .setNegativeButton("取消", null)
                .create();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                if (dismissListener != null) {
                    dismissListener.onDismiss(TimePickerView.this);
                }
            }
        });
        dialog.show();
    }
}
