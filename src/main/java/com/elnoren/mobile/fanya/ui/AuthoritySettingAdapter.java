/*
 * Binds a list of settings into rows, each with a title and a switch, and tells a listener which
 * setting was toggled and its new state. The list is held as given, so the owner changes it and
 * notifies the adapter itself.
 */
package com.elnoren.mobile.fanya.ui;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.fanya.AuthoritySetting;
import com.kyleduo.switchbutton.SwitchButton;

import java.util.List;

/**
 * A teacher's rights, one switch a row; a toggle is reported with its setting.
 */
public class AuthoritySettingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface OnSettingChangeListener {
        void onSettingChanged(boolean checked, AuthoritySetting setting);
    }

    private final Context context;
    private final List<AuthoritySetting> settings;
    private OnSettingChangeListener listener;

    public AuthoritySettingAdapter(Context context, List<AuthoritySetting> settings) {
        this.context = context;
        this.settings = settings;
    }

    public void setOnSettingChangeListener(OnSettingChangeListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // ViewHolder is abstract, so an empty anonymous subclass wraps the inflated row; the title
        // and switch are looked up again on every bind.
        return new RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_authority_setting, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final AuthoritySetting setting = settings.get(position);
        ((TextView) holder.itemView.findViewById(R.id.tv_title)).setText(setting.getTitle());
        SwitchButton switchButton = (SwitchButton) holder.itemView.findViewById(R.id.switch_button);
        // The old listener is removed first so that setting the state of a recycled row does not
        // report a change for the setting it showed before.
        switchButton.setOnCheckedChangeListener(null);
        // Only a status of 1 shows as on; any other value shows as off.
        switchButton.setChecked(setting.getStatus() == 1);
        switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The listener is read at toggle time, so one set after binding still gets the
                // change.
                if (listener != null) {
                    listener.onSettingChanged(isChecked, setting);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return settings.size();
    }
}
