package com.elnoren.study.share.api;

import android.content.Context;
import android.content.Intent;

import org.json.JSONObject;

/**
 * The app's share service: a card (an attachment of a type, with its cardInfo) is handed to the
 * system's share sheet as the card's title and address, the card itself as extra "card".
 */
public class ShareManager {
    private static final ShareManager INSTANCE = new ShareManager();

    public interface ShareService {
        void share(Context context, JSONObject card, int from);
    }

    private final ShareService service = new ShareService() {
        @Override
        public void share(Context context, JSONObject card, int from) {
            JSONObject info = card.optJSONObject("cardInfo");
            JSONObject note = card.optJSONObject("att_meeting_note");
            String text = (info == null ? "" : info.optString("title"))
                    + (note == null ? "" : "\n" + note.optString("shareurl"));
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, text);
            intent.putExtra("card", card.toString());
            context.startActivity(Intent.createChooser(intent, null));
        }
    };

    public static ShareManager getInstance() {
        return INSTANCE;
    }

    public ShareService getShareService() {
        return service;
    }
}
