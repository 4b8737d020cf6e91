package com.selnevio.recordereditor.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selnevio.recordereditor.R;
import com.selnevio.recordereditor.entity.PhraseBean;

import java.util.List;

/**
 * Phrases as tags; in manage mode a tap picks or unpicks one (the item's tag is its position).
 */
public class PhraseAdapter extends RecyclerView.Adapter<PhraseAdapter.Holder> {

    public interface ItemListener {
        void onWordClick(String word);

        void onWordLongClick(String word);

        void onAddClick();

        void onItemClick(View text);
    }

    private final Context context;
    private final List<PhraseBean> phrases;
    private final boolean manage;
    private final ItemListener listener;

    public PhraseAdapter(Context context, List<PhraseBean> phrases, boolean manage, ItemListener listener) {
        this.context = context;
        this.phrases = phrases;
        this.manage = manage;
        this.listener = listener;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_phrase, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, final int position) {
        final PhraseBean bean = phrases.get(position);
        holder.text.setText(bean.getContent());
        holder.text.setTag(position);
        holder.text.setSelected(manage && bean.isSelected());
        holder.text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (manage) {
                    listener.onItemClick(v);
                } else {
                    listener.onWordClick(bean.getContent());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return phrases.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView text;

        Holder(View itemView) {
            super(itemView);
            text = (TextView) itemView.findViewById(R.id.phrase_text);
        }
    }

    /**
     * The list's own entry for a phrase the user types.
     */
    public class InputItem extends PhraseBean {
    }
}
