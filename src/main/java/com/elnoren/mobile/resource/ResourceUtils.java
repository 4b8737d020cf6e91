package com.elnoren.mobile.resource;

/**
 * Helpers for resources.
 */
public class ResourceUtils {

    /**
     * The folder's info; an empty one when the resource is no folder.
     */
    public static FolderInfo getFolderInfo(Resource resource) {
        Object contents = resource.getContents();
        return contents instanceof FolderInfo ? (FolderInfo) contents : new FolderInfo();
    }

    /**
     * What a resource is called: a folder's name, else the "title" (a web page's "resTitle", or
     * "name") of its content.
     */
    public static String getTitle(Resource resource) {
        if (ResourceContentParser.CATA_FOLDER.equals(resource.getCataid())) {
            return getFolderInfo(resource).getFolderName();
        }
        String title = ResourceContentParser.optString(resource.getContent(), "title");
        if (title == null) {
            title = ResourceContentParser.optString(resource.getContent(), "resTitle");
        }
        return title != null ? title : ResourceContentParser.optString(resource.getContent(), "name");
    }

    /**
     * The resource's content as its kind's object (a folder, an app, a class or a course).
     */
    public static Object getContent(Resource resource) {
        return resource.getContents();
    }
}
