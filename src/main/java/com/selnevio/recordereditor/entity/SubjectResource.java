/*
 * Holds an immutable question-bank row and converts it to a VoiceNoteItem when the row is put into
 * a note. Only the title and contributor have getters; the documentId reaches callers through the
 * converted item's resId.
 */
package com.selnevio.recordereditor.entity;

/**
 * A question-bank row: document id, title, keyword, contributor and category number.
 */
public class SubjectResource {
    private final String documentId;
    private final String basicTitle;
    private final String basicKeyword;
    private final String basicContributor;
    private final String basicCategoryNo;

    public SubjectResource(String documentId, String basicTitle, String basicKeyword, String basicContributor, String basicCategoryNo) {
        this.documentId = documentId;
        this.basicTitle = basicTitle;
        this.basicKeyword = basicKeyword;
        this.basicContributor = basicContributor;
        this.basicCategoryNo = basicCategoryNo;
    }

    public String getBasicTitle() {
        return basicTitle;
    }

    public String getBasicContributor() {
        return basicContributor;
    }

    /**
     * The note item that stands for this row.
     */
    public static VoiceNoteItem subjectToMakeItem(SubjectResource rs) {
        // The item gets only a resId and a file name, while its type stays null and playing stays
        // false, so VoiceNoteItemAdapter labels it with the title alone. The keyword and category
        // number are dropped, and SubjectResourceAdapter relies on resId equalling the document id
        // when it matches picks.
        VoiceNoteItem item = new VoiceNoteItem();
        item.setResId(rs.documentId);
        item.setFileName(rs.basicTitle);
        return item;
    }
}
