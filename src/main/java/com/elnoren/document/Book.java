/*
 * Serializable plain record of one book; BookDao copies eight of its public fields into the
 * columns of the books table.
 */
package com.elnoren.document;

import java.io.Serializable;

/**
 * 书架上的一本书
 */
public class Book implements Serializable {
    public String ssid;
    public int bookType;
    public String title;
    public String author;
    public String publisher;
    public String publishdate;
    public int pageNum;
    public int book_source;
    public int fromType;
    public String extInfo;
    public String bookProtocol;
}
