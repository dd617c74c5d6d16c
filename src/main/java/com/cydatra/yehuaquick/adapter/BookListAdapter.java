/*
 * Binds each Book to a list row by writing its name into the row's tv_book_name view. The row
 * layout comes from the resource ID given to the constructor.
 */
package com.cydatra.yehuaquick.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cydatra.yehuaquick.R;
import com.cydatra.yehuaquick.bean.Book;

public class BookListAdapter extends BaseQuickAdapter<Book, BaseViewHolder> {

    public BookListAdapter(int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void convert(BaseViewHolder helper, Book item) {
        helper.setText(R.id.tv_book_name, item.bookName);
    }
}
