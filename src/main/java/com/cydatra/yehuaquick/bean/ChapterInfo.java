/*
 * One chapter response: its data holds name, key and content strings.
 */
package com.cydatra.yehuaquick.bean;

public class ChapterInfo {
    public Chapter data;

    public static class Chapter {
        public String chapterName;
        public String key;
        public String content;
    }
}
