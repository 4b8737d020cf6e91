package com.elnoren.mobile.forward;

import android.content.Context;

import com.elnoren.library.util.HashUtil;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.clouddisk.bean.CloudDiskFile1;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.bean.AttWebPage;
import com.elnoren.mobile.resource.ResWeb;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.study.account.model.Account;
import com.fanzhou.common.JsonHelper;

/**
 * Makes resources of the things a user picks to share or add: notes, cloud files, web pages.
 */
public class ForwardResourceBuilder {

    public static final String CATA_NOTE = "100000006";
    public static final String CATA_CLOUD_FILE = "100000019";
    public static final String CATA_WEB = "100000015";

    private static final ForwardResourceBuilder instance = new ForwardResourceBuilder();

    public static ForwardResourceBuilder getInstance() {
        return instance;
    }

    /**
     * The source's cloud file, resource, note and web page (a page, a user's card or a study room),
     * else the web pages of the attachments, as resources to add to a course's data or the
     * collection.
     */
    public java.util.List<Resource> buildResources(SourceData sourceData, ForwardParams forwardParams) {
        java.util.List<Resource> resources = new java.util.ArrayList<>();
        if (sourceData == null) {
            return resources;
        }
        if (sourceData.getCloudDiskFile() != null) {
            resources.add(fromCloudFile(sourceData.getCloudDiskFile(), com.elnoren.study.account.AccountManager.getInstance().getAccount()));
        }
        if (sourceData.getResource() != null) {
            resources.add(sourceData.getResource());
        }
        if (sourceData.getNoteInfo() != null) {
            resources.add(fromNote(sourceData.getNoteInfo(), null));
        }
        for (AttWebPage page : new AttWebPage[]{sourceData.getAttWebPage(), sourceData.getUserForwordInfo(), sourceData.getAttStudyRoom()}) {
            if (page != null && !com.fanzhou.util.StringUtils3.isEmpty(page.getUrl())) {
                resources.add(fromWebPage(page));
            }
        }
        // A chat message or a live share hands its web page on as an attachment.
        if (resources.isEmpty() && forwardParams != null && forwardParams.getAttachmentList() != null) {
            for (Attachment attachment : forwardParams.getAttachmentList()) {
                AttWebPage page = attachment == null ? null : attachment.getAtt_web();
                if (page != null && !com.fanzhou.util.StringUtils3.isEmpty(page.getUrl())) {
                    resources.add(fromWebPage(page));
                }
            }
        }
        return resources;
    }

    /** A web link resource, keyed by the hash of its address without a trailing "/". */
    public Resource fromWebPage(AttWebPage page) {
        ResWeb resWeb = new ResWeb();
        resWeb.setResTitle(page.getTitle());
        resWeb.setResLogo(page.getLogo());
        resWeb.setResUrl(page.getUrl());
        resWeb.setToolbarType(2);
        String url = page.getUrl();
        Resource resource = new Resource();
        resource.setCataid(CATA_WEB);
        resource.setKey(HashUtil.hash(url.endsWith("/") ? url.substring(0, url.length() - 1) : url));
        resource.setContent(JsonHelper.getGson().toJson(resWeb));
        return resource;
    }

    /** The source as one resource (its first), or null when it makes none. */
    public Resource buildResource(SourceData sourceData, ForwardParams forwardParams) {
        java.util.List<Resource> resources = buildResources(sourceData, forwardParams);
        return resources.isEmpty() ? null : resources.get(0);
    }

    /** Whether the resource can go into a folder: it has a catalog id and a key. */
    public boolean canAddToFolder(Resource resource) {
        return !com.fanzhou.util.StringUtils3.isEmpty(resource.getCataid()) && !com.fanzhou.util.StringUtils3.isEmpty(resource.getKey());
    }

    /** The contribution's form: who sends it, the source type and the attachments as JSON; null without attachments. */
    public org.apache.http.entity.mime.MultipartEntity buildContributeEntity(Account account, SourceData sourceData, ForwardParams params) {
        if (params.getAttachmentList() == null || params.getAttachmentList().isEmpty()) {
            return null;
        }
        try {
            java.nio.charset.Charset utf8 = java.nio.charset.Charset.forName("UTF-8");
            org.apache.http.entity.mime.MultipartEntity entity = new org.apache.http.entity.mime.MultipartEntity();
            entity.addPart("uid", new org.apache.http.entity.mime.content.StringBody(String.valueOf(account.getUid()), utf8));
            entity.addPart("puid", new org.apache.http.entity.mime.content.StringBody(String.valueOf(account.getPuid()), utf8));
            entity.addPart("sourceType", new org.apache.http.entity.mime.content.StringBody(String.valueOf(params.getSourceType()), utf8));
            entity.addPart("attachment", new org.apache.http.entity.mime.content.StringBody(JsonHelper.getGson().toJson(params.getAttachmentList()), utf8));
            return entity;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public Resource fromNote(Note note, Context context) {
        Resource resource = new Resource();
        resource.setCataid(CATA_NOTE);
        resource.setKey(note.getCid());
        resource.setContent(JsonHelper.getGson().toJson(note));
        return resource;
    }

    public Resource fromCloudFile(CloudDiskFile1 file, Account account) {
        Resource resource = new Resource();
        resource.setCataid(CATA_CLOUD_FILE);
        resource.setKey(file.getResid());
        resource.setOwner(account.getPuid());
        resource.setContent(JsonHelper.getGson().toJson(file));
        return resource;
    }
}
