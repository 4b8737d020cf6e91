/*
 * Shows a list that mixes PhraseBean tags with InputItem entries. getItemViewType returns 1 for an
 * InputItem and 0 otherwise, and each type inflates its own layout. Input entries bind an EditText
 * whose listeners are attached once and then report typing, phrase creation and removal of the
 * last phrase to the ItemListener.
 */
package com.selnevio.recordereditor.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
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
        default void onWordClick(String word) {
        }

        default void onWordLongClick(String word) {
        }

        default void onAddClick() {
        }

        void onItemClick(View text);

        default void onRemoveLast() {
        }

        default void onPhraseCreated(String phrase) {
        }

        default void onInputChanged(String inputText) {
        }
    }

    private final Context context;
    /**
     * Typed as List<?> because it holds both PhraseBean and InputItem. Any other element type
     * fails the PhraseBean cast in onBindViewHolder.
     */
    private final List<?> phrases;
    /**
     * In manage mode a tag shows its bean's selected flag and a tap goes to onItemClick. Otherwise
     * it never shows as selected and a tap sends the phrase text to onWordClick.
     */
    private final boolean manage;
    private final ItemListener listener;

    public PhraseAdapter(Context context, List<?> phrases, boolean manage, ItemListener listener) {
        this.context = context;
        this.phrases = phrases;
        this.manage = manage;
        this.listener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        return phrases.get(position) instanceof InputItem ? 1 : 0;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(viewType == 1 ? R.layout.item_phrase_input : R.layout.item_phrase, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, final int position) {
        if (phrases.get(position) instanceof InputItem) {
            // The input row's view is cast to EditText, so item_phrase_input must hold an EditText
            // with the id phrase_text.
            bindInput((EditText) holder.text, (InputItem) phrases.get(position));
            return;
        }
        final PhraseBean bean = (PhraseBean) phrases.get(position);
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

    /**
     * The typed phrase: each change is reported, "done" creates it, delete on an empty field
     * removes the last picked phrase.
     */
    private void bindInput(final EditText input, InputItem bean) {
        // A null tag marks a fresh view, so listeners are added only the first time.
        // addTextChangedListener adds rather than replaces, so a recycled input would otherwise
        // report each change several times.
        if (input.getTag() == null) {
            input.setTag(bean);
            input.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Every edit reaches onInputChanged, including the setText made during
                    // binding.
                    listener.onInputChanged(s.toString());
                }
            });
            input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    String phrase = v.getText().toString().trim();
                    // Needs the Done action and text that is not blank after trimming. Blank input
                    // is ignored and the action is not consumed.
                    if (actionId == EditorInfo.IME_ACTION_DONE && !phrase.isEmpty()) {
                        listener.onPhraseCreated(phrase);
                        return true;
                    }
                    return false;
                }
            });
            input.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Acts only on key down, so one press fires once and not again on key up. When
                    // the field has text, the delete key edits it as usual.
                    if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN && input.length() == 0) {
                        listener.onRemoveLast();
                        return true;
                    }
                    return false;
                }
            });
        }
        // setText runs only when the text differs, so rebinding does not move the cursor or fire
        // the watcher without need. Null content counts as "", so an empty field with null content
        // is left alone.
        if (!input.getText().toString().equals(bean.getContent() == null ? "" : bean.getContent())) {
            input.setText(bean.getContent());
        }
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
    public class InputItem {
        private String content;

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }
    }
}
