package com.elnoren.mobile.redpaper;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.Topic;
import com.fanzhou.common.ImageItem;
import com.fanzhou.common.JsonHelper;
import com.fanzhou.loader.support.DataLoader;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Collections;
import java.util.List;

/**
 * Links the red packets (attachments of type 19) sent with something to it, in the background
 * (form: redpacketAttach, each packet's id with the param as JSON).
 */
public class RedPaperHelper {

    /** A topic forwarded to groups: stype 3, sid the topic's id. */
    public static void attachToTopic(List<Group> groups, Topic topic, List<ImageItem> images, List<Attachment> attachments) {
        RedPaperParam param = new RedPaperParam();
        param.setSid(String.valueOf(topic.getId()));
        param.setName(topic.getTitle());
        param.setStype("3");
        attach(param, attachments);
    }

    static void attach(RedPaperParam param, List<Attachment> attachments) {
        final JSONArray array = new JSONArray();
        try {
            for (Attachment attachment : attachments) {
                if (attachment.getAttachmentType() == 19 && attachment.getAtt_red_packet() != null) {
                    JSONObject o = new JSONObject();
                    o.put("id", attachment.getAtt_red_packet().getId());
                    o.put("attachs", JsonHelper.getInstance().toJson(param));
                    array.put(o);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (array.length() == 0) {
            return;
        }
        new Thread(() -> {
            try {
                DataLoader.load(ApiUrls.getRedPacketAttachUrl(), Collections.singletonMap("redpacketAttach", array.toString()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }).start();
    }
}
