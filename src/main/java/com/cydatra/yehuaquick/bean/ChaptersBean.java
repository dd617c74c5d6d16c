/*
 * A table-of-contents entry that carries only a chapter's ID.
 */
package com.cydatra.yehuaquick.bean;

public class ChaptersBean {
    public long chapterId;
}
