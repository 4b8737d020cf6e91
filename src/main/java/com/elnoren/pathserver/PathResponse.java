/*
 * Serializable holder for one book's reply from the path server, filled field by field by
 * PathResponseParser from the reply's XML elements. Fields missing from the reply stay null, or 0
 * for pages and startPage. serverAuth, SSRand, userAccount and SSCT have setters but no getters,
 * so they cannot be read back through this class, and PathResponseParser does not set them.
 */
package com.elnoren.pathserver;

import java.io.Serializable;

/**
 * 路径服务器对一本书的应答
 */
public class PathResponse implements Serializable {
    /**
     * Filled from the SSID element; the element name and the field name differ in case.
     */
    private String SSId;
    private String bookName;
    private String author;
    private String publisher;
    private String publishDate;
    private int pages;
    private int startPage;
    private String bookUrl;
    private String errorMsg;
    private String serverAuth;
    private String SSRand;
    private int userAccount;
    private String SSCT;

    public String getSSId() { return SSId; }
    public void setSSId(String SSId) { this.SSId = SSId; }
    public String getBookName() { return bookName; }
    public void setBookName(String bookName) { this.bookName = bookName; }
    public String getAuthor() { return author; }
    public void setAuthor(String author) { this.author = author; }
    public String getPublisher() { return publisher; }
    public void setPublisher(String publisher) { this.publisher = publisher; }
    public String getPublishDate() { return publishDate; }
    public void setPublishDate(String publishDate) { this.publishDate = publishDate; }
    public int getPages() { return pages; }
    public void setPages(int pages) { this.pages = pages; }
    public int getStartPage() { return startPage; }
    public void setStartPage(int startPage) { this.startPage = startPage; }
    public String getBookUrl() { return bookUrl; }
    public void setBookUrl(String bookUrl) { this.bookUrl = bookUrl; }
    public String getErrorMsg() { return errorMsg; }
    public void setErrorMsg(String errorMsg) { this.errorMsg = errorMsg; }
    public void setServerAuth(String serverAuth) { this.serverAuth = serverAuth; }
    public void setSSRand(String SSRand) { this.SSRand = SSRand; }
    public void setUserAccount(int userAccount) { this.userAccount = userAccount; }
    public void setSSCT(String SSCT) { this.SSCT = SSCT; }
}
