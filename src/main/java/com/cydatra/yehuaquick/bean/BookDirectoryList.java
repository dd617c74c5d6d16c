/*
 * Chapter-list response: its data holds items, one per chapter ID.
 */
package com.cydatra.yehuaquick.bean;

import java.util.List;

public class BookDirectoryList {
    public Data data;

    public static class Data {
        public List<ChaptersBean> items;
    }
}
