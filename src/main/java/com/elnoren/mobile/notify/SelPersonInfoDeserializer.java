/*
 * Builds a SelPersonInfo from one JSON object when Gson calls this deserializer. deserialize hands
 * off to parseSelPersonInfo. That method fills five lists by passing each named array to
 * addParcelables, where every element becomes a Parcelable of a fixed class. It then rebuilds the
 * selection data from the "selDataInfo" array. There, parseSelReceiverInfo reads each entry's
 * integer "type" to choose the class its "obj" payload is parsed into.
 */
package com.elnoren.mobile.notify;

import android.os.Parcelable;

import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.mobile.chat.bean.AttChatGroup;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.notify.bean.SelReceiverInfo;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.ContactsDepartmentInfo;
import com.elnoren.study.contacts.SelDataInfo;
import com.elnoren.study.contacts.SelPersonInfo;
import com.fanzhou.common.JsonHelper;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class SelPersonInfoDeserializer implements JsonDeserializer {

    @Override
    public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {

        return parseSelPersonInfo(json, typeOfT, context);
    }

    /**
     * Returns null only for a Java null element. Any other non-object element makes
     * getAsJsonObject throw instead of returning an empty result.
     */
    public SelPersonInfo parseSelPersonInfo(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException{
        if(json == null) return null;
        SelPersonInfo obj = new SelPersonInfo();
        JsonObject  objectJson = json.getAsJsonObject();

        addParcelables(objectJson, "list_person", obj.list_person, ContactPersonInfo.class);
        addParcelables(objectJson, "list_chat_group", obj.list_chat_group, AttChatGroup.class);
        addParcelables(objectJson, "list_clazz", obj.list_clazz, Clazz.class);
        addParcelables(objectJson, "list_group", obj.list_group, Group.class);
        addParcelables(objectJson, "list_dept", obj.list_dept, ContactsDepartmentInfo.class);

        SelDataInfo selDataInfo = obj.getSelDataInfo();
        // The holder is emptied first, so afterwards it contains exactly the entries parsed from
        // this JSON in array order, or nothing.
        selDataInfo.clear();
        JsonArray jsonArray = objectJson.getAsJsonArray("selDataInfo");
        // A missing "selDataInfo" key gives a null array, and an empty array adds nothing. Either
        // way the selection data stays empty.
        if (jsonArray != null && jsonArray.size() > 0) {
            int size = jsonArray.size();
            for (int i = 0; i < size; i++) {
                JsonElement selObjJson = jsonArray.get(i);
                // Each array element must itself be a JSON object, because getAsJsonObject is
                // called without a check.
                SelReceiverInfo selReceiverInfo = parseSelReceiverInfo(selObjJson.getAsJsonObject());
                selDataInfo.addItem(selReceiverInfo);
            }
        }

        return obj;
    }

    /**
     * Returns without adding anything when the target holder is null, the key is absent or the
     * array is empty. Elements that fromJson turns into null are dropped, so the list can end up
     * shorter than the JSON array.
     */
    private void addParcelables(JsonObject objectJson, String jsonName, SelPersonInfo.ArrayListObj arrayListObj, Class<? extends Parcelable> clazz){
        if (arrayListObj == null) return;
        JsonArray jsonArray = objectJson.getAsJsonArray(jsonName);
        if(jsonArray == null || jsonArray.size() == 0) return;
        Parcelable obj = null;
        for (int i=0;i<jsonArray.size();i++){
            JsonElement json = jsonArray.get(i);
            if(json != null ) {
                obj = JsonHelper.getInstance().fromJson(json,clazz);
                if(obj != null) arrayListObj.add(obj);
            }
        }
    }

    private SelReceiverInfo parseSelReceiverInfo(JsonObject obj) {
        SelReceiverInfo ret = new SelReceiverInfo();
        // The type defaults to 0 when the "type" member is absent. That value matches none of the
        // branches below, so such an entry never gets an object.
        int type = 0;
        JsonElement typeObj = obj.get("type");
        if (typeObj != null) {
            type = typeObj.getAsInt();
        }
        ret.setType(type);

        JsonElement objObj = obj.get("obj");
        if (objObj != null) {
            Parcelable objObjatt = null;
            // 1: person, 3: department, 2: group, 4: chat group, 5: class
            if (type == 1) {
                objObjatt = new Gson().fromJson(objObj, ContactPersonInfo.class);
            } else if (type == 3) {
                objObjatt = new Gson().fromJson(objObj, ContactsDepartmentInfo.class);
            } else if (type == 2) {
                objObjatt = new Gson().fromJson(objObj, Group.class);
            } else if (type == 4) {
                objObjatt = new Gson().fromJson(objObj, AttChatGroup.class);
            } else if (type == 5) {
                objObjatt = new Gson().fromJson(objObj, Clazz.class);
            }
            // An unlisted type such as 6 leaves objObjatt null. setObj is then skipped, and the
            // receiver carries only its type number.
            if (objObjatt != null) ret.setObj(objObjatt);
        }
        return ret;
    }

}
