/*
 * Reads a book one chapter at a time. It loads the book's full chapter list, then fetches and
 * shows the chapter at chapterPos, and the previous/next buttons move that index. The starting
 * index is restored from a preference keyed by "BookId" plus the book id and saved back in
 * onPause. Each chapter request sends a fresh randomId: the response's key is decrypted with it,
 * and the result decrypts the chapter text, which formatContent re-indents. chapterPos is the
 * chapter requested and shownPos the last one loaded, so a failed request rolls chapterPos back.
 */
package com.cydatra.yehuaquick;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.cydatra.yehuaquick.bean.BookDirectoryList;
import com.cydatra.yehuaquick.bean.ChapterInfo;
import com.cydatra.yehuaquick.bean.ChaptersBean;
import com.cydatra.yehuaquick.utils.MD5;
import com.cydatra.yehuaquick.utils.MyAES;
import com.cydatra.yehuaquick.utils.RandomUtil;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class ReadActivity extends AppCompatActivity {

    public static final String INTENT_ID = "bookId";
    String bookId;
    ScrollView scrollView;
    /**
     * Empty until the directory response arrives; both buttons do nothing while it is empty.
     */
    List<ChaptersBean> mDirectoryList = new ArrayList<>();
    int chapterPos = 0;
    /**
     * Index of the chapter last loaded successfully; the error callback restores chapterPos to it.
     */
    int shownPos = 0;
    TextView tv_name;
    TextView tv_content;
    Button bt_pre;
    Button bt_next;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_read);
        Intent intent = getIntent();
        bookId = intent.getStringExtra(INTENT_ID);

        scrollView = findViewById(R.id.scrollView);
        tv_name = findViewById(R.id.tv_name);
        tv_content = findViewById(R.id.tv_content);
        bt_pre = findViewById(R.id.bt_pre);
        bt_next = findViewById(R.id.bt_next);

        bt_pre.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // At the first chapter, the index clamps to 0 and a toast is shown, but chapter 0
                // is still requested again.
                if (mDirectoryList.size() > 0) {
                    chapterPos--;
                    if (chapterPos < 0) {
                        chapterPos = 0;
                        Toast.makeText(x.app(), "已经是第一章了", Toast.LENGTH_LONG).show();
                    }
                    getChapterContent(mDirectoryList.get(chapterPos).chapterId);
                }
            }
        });

        bt_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Steps forward and undoes the step if it passes the end. For example, with size
                // 10 and chapterPos 9, the index becomes 10, fails the size check, shows the toast
                // and returns to 9.
                int size = mDirectoryList.size();
                if (size > 0) {
                    if (chapterPos < size) {
                        chapterPos++;
                        if (chapterPos < size) {
                            getChapterContent(mDirectoryList.get(chapterPos).chapterId);
                        } else {
                            Toast.makeText(x.app(), "没有下一章了", Toast.LENGTH_LONG).show();
                            chapterPos--;
                        }
                    }
                }
            }
        });

        // Restored before getDirectory so that the directory callback can check it against the
        // real chapter count.
        chapterPos = SharedPreferencesUtil.getInstance().getInt("BookId" + bookId, 0);

        getDirectory();

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saves the requested index, not shownPos, on every pause.
        SharedPreferencesUtil.getInstance().putInt("BookId" + bookId, chapterPos);
    }

    /**
     * 获取目录
     */
    private void getDirectory() {
        // count 99999 with offset 0 fetches the whole directory in one request; orderByType is
        // sent as 1.
        String url = MainActivity.API_BASE_URL + "/api/book/"+bookId+"/contents";
        RequestParams params = new RequestParams(url);
        params.addQueryStringParameter("orderByType", "1");
        params.addQueryStringParameter("offset", "0");
        params.addQueryStringParameter("cpsSiteId", "11");
        params.addQueryStringParameter("count", "99999");
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {

                BookDirectoryList bookDirectoryList = null;
                try {
                    Gson gson = new Gson();
                    bookDirectoryList = gson.fromJson(result, BookDirectoryList.class);
                } catch (JsonSyntaxException exception) {
                    exception.printStackTrace();
                }
                // Each nesting level is null-checked because a parse failure or a missing field
                // leaves it null. Chapters are appended to mDirectoryList, which the buttons index
                // into.
                if (null != bookDirectoryList && null != bookDirectoryList.data && null != bookDirectoryList.data.items) {

                    List<ChaptersBean> chapters = bookDirectoryList.data.items;
                    final int count = chapters.size();
                    mDirectoryList.addAll(chapters);
                    if (count>0){
                        // A saved index beyond the current chapter count, for example 120 when
                        // there are 80 chapters, restarts at chapter 0.
                        if (chapterPos>=count){
                            chapterPos = 0;
                        }
                        shownPos = chapterPos;
                        getChapterContent(chapters.get(chapterPos).chapterId);
                    }

                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Toast.makeText(x.app(), "目录加载失败", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * 获取章节内容
     *
     * @param chapterId
     */
    private void getChapterContent(long chapterId) {
        // A new randomId is made for each request and kept final, so the callback decrypts with
        // the same value that was sent in the query.
        final String randomId = MD5.md5_16("" + RandomUtil.getRandomNum(99999));

        String url = MainActivity.API_BASE_URL + "/api/book/" + bookId + "/chapter/" + chapterId + "/show";
        RequestParams params = new RequestParams(url);
        params.addQueryStringParameter("access_token", "1");
        params.addQueryStringParameter("isComment", "0");
        params.addQueryStringParameter("cpsSiteId", "11");
        params.addQueryStringParameter("app", "72");
        params.addQueryStringParameter("subApp", "0");
        params.addQueryStringParameter("randomId", randomId);

        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {

                ChapterInfo chapterInfo = null;
                try {
                    Gson gson = new Gson();
                    chapterInfo = gson.fromJson(result, ChapterInfo.class);
                } catch (JsonSyntaxException exception) {
                    exception.printStackTrace();
                }
                // shownPos moves to the requested chapter on any successful response, even one
                // that failed to parse.
                shownPos = chapterPos;
                if (null != chapterInfo && null != chapterInfo.data) {
                    setContentData(chapterInfo.data, randomId);
                } else {
                    setContentData(null, randomId);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Rolls back a failed move. For example, if chapter 4 is shown and next requests
                // 5, an error returns chapterPos to 4.
                chapterPos = shownPos;
                Toast.makeText(x.app(), "章节加载失败", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });

    }

    /**
     * The title falls back to a default when data is null. Any decryption exception is printed and
     * the text keeps whatever value it last held.
     */
    private void setContentData(ChapterInfo.Chapter data, String randomId) {
        String title = "章节";
        String content = "";
        if (null != data) {
            title = data.chapterName;
        }
        try {
            // 先用randomId解出内容密钥，再用该密钥解出正文
            content = MyAES.Decrypt(data.key, randomId);
            content = MyAES.Decrypt(data.content, content);
        } catch (Exception e) {
            e.printStackTrace();
        }
        tv_name.setText(title);
        content = formatContent(content);
        tv_content.setText(content);
        // A null chapter replaces the text with a fixed placeholder, overriding whatever was
        // formatted above.
        if (null == data) {
            tv_content.setText("没有内容");
        }
        // Each newly loaded chapter starts scrolled to the top.
        scrollView.scrollTo(0, 0);
    }

    public static void startActivity(Context context, String bookId) {
        // FLAG_ACTIVITY_NEW_TASK allows a non-activity context to start it;
        // FLAG_ACTIVITY_CLEAR_TOP clears activities above an existing ReadActivity in the task.
        Intent intent = new Intent(context, ReadActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .putExtra(INTENT_ID, bookId);
        context.startActivity(intent);
    }

    /**
     * 格式化章节内容，将多余的空格全部转为单个空格，然后重新增加段落缩进和换行
     *
     * @param content
     */
    public static String formatContent(String content) {
        final String TWO_SPACE = "　　";
        //换行
        content = content.replaceAll("[　 ]+", " ").replace("\n\n", "\n").replace("\n", "\n" + TWO_SPACE);
        //段前缩进
        return TWO_SPACE + content;
    }
}
