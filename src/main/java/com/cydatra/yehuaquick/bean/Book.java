/*
 * A book in a ranking: its numeric ID and display name.
 */
package com.cydatra.yehuaquick.bean;

public class Book {
    public long bookId;
    public String bookName;
}
