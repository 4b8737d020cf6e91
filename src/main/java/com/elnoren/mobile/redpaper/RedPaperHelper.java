/*
 * Builds a RedPaperParam for what was published and hands it to attach. attach turns each
 * attachment that carries a red packet into an object with the packet's id and the param
 * serialized under "attachs". It then posts the array as redpacketAttach on an executor thread.
 * Nothing is sent when no attachment carries a packet.
 */
package com.elnoren.mobile.redpaper;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.common.ExecutorProvider;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.Topic;
import com.fanzhou.common.ImageItem;
import com.fanzhou.common.JsonHelper;
import com.fanzhou.util.Http;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Links the red packets (attachments of type 19) sent with something to it, in the background
 * (form: redpacketAttach, each packet's id with the param as JSON).
 */
public class RedPaperHelper {

    /** A topic published in a group: stype 3, sid the group's id, sid3 the topic's. */
    public static void onTopicPublished(Group group, Topic topic, List<ImageItem> images, List<Attachment> attachments) {
        RedPaperParam param = new RedPaperParam();
        param.setStype("3");
        // A null group leaves sid null; topic must not be null.
        param.setSid(group == null ? null : group.getId());
        param.setSid3("" + topic.getId());
        param.setName(topic.getTitle());
        attach(param, attachments);
    }

    /** A topic forwarded to groups: stype 3, sid the topic's id. */
    public static void attachToTopic(List<Group> groups, Topic topic, List<ImageItem> images, List<Attachment> attachments) {
        RedPaperParam param = new RedPaperParam();
        param.setSid(String.valueOf(topic.getId()));
        param.setName(topic.getTitle());
        param.setStype("3");
        attach(param, attachments);
    }

    /**
     * Package-private so that RedPaperNoteHelper uses the same request.
     */
    static void attach(RedPaperParam param, List<Attachment> attachments) {
        if (attachments == null) {
            return;
        }
        final JSONArray array = new JSONArray();
        try {
            for (Attachment attachment : attachments) {
                if (attachment != null && attachment.getAtt_red_packet() != null) {
                    JSONObject o = new JSONObject();
                    o.put("id", attachment.getAtt_red_packet().getId());
                    // Every packet gets the same serialized param.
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
        // The post runs off the caller's thread, and its reply is not passed back to the caller.
        ExecutorProvider.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                List<NameValuePair> params = new ArrayList<>();
                params.add(new BasicNameValuePair("redpacketAttach", array.toString()));
                Http.post(ApiUrls.getRedPacketAttachUrl(), params);
            }
        });
    }
}
