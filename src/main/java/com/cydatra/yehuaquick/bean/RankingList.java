/*
 * Ranking response whose data field is the list of books.
 */
package com.cydatra.yehuaquick.bean;

import java.util.List;

public class RankingList {
    public List<Book> data;
}
