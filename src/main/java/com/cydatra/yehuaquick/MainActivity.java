/*
 * Shows a vertical list of ranked books fetched from the book API and opens ReadActivity for a
 * tapped book. onCreate sets up the list adapter, starts the asynchronous ranking request, and
 * makes the two agreement labels open WebActivity. Until the SP_ISAGREE preference is true, it
 * also shows a non-cancelable CustomDialog whose message holds two tappable spans leading to the
 * same agreement pages. Accepting stores the flag so later launches skip the dialog; declining
 * calls onBackPressed.
 */
package com.cydatra.yehuaquick;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.cydatra.yehuaquick.adapter.BookListAdapter;
import com.cydatra.yehuaquick.bean.Book;
import com.cydatra.yehuaquick.bean.RankingList;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class MainActivity extends AppCompatActivity {

    /**
     * Base address shared with ReadActivity, which builds its directory and chapter URLs from it.
     */
    public static final String API_BASE_URL = "http://api.novelhub.example";

    /**
     * Preference key that stays false until the accept button in the agreement dialog is tapped.
     */
    private static final String SP_ISAGREE = "SP_ISAGREE";

    /**
     * 用户服务协议url
     */
    private static final String USER_URL = "https://cms.readerportal.example/quickSource/yehua/user.html";
    /**
     * 隐私政策url
     */
    private static final String PRIVACY_URL = "https://cms.readerportal.example/quickSource/yehua/privacy.html";
    RecyclerView recyclerView;
    BookListAdapter adapter;
    private Activity mActivity;
    private TextView tv1;
    private TextView tv2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mActivity = this;
        tv1 = findViewById(R.id.tv1);
        tv2 = findViewById(R.id.tv2);
        recyclerView = findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mActivity);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new BookListAdapter(R.layout.item_one_book);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Items come from the ranking response; bookId is concatenated with an empty
                // string to become the String extra that ReadActivity expects.
                Book book = (Book) adapter.getData().get(position);
                ReadActivity.startActivity(mActivity, book.bookId+"");
            }
        });
        // Runs before the agreement check, so the list loads behind the dialog whether or not the
        // user has agreed.
        initData();
        // Html.fromHtml is used here only to underline the label text.
        tv1.setText(Html.fromHtml("<u>用户服务协议</u>"));
        tv2.setText(Html.fromHtml("<u>隐私政策</u>"));
        tv1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebActivity.startActivity(mActivity, USER_URL, "用户服务协议");
            }
        });
        tv2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebActivity.startActivity(mActivity, PRIVACY_URL, "隐私政策");
            }
        });
        // The default of false means the first launch, or any launch before acceptance, shows the
        // dialog.
        boolean isAgree = SharedPreferencesUtil.getInstance().getBoolean(SP_ISAGREE, false);
        if (!isAgree) {
            // The two ClickableSpans below take their colour from R.color.text_red and open the
            // same pages as the two labels.
            SpannableString sp = new SpannableString("感谢您信任并使用野花书坊！为给您提供更好的小说阅读服务，依据最新的法律法规要求，我们更新了  《用户服务协议》   与  《隐私政策》 ，建议您在使用前仔细阅读并同意相关条款，表示您已经阅读并接受我们的产品和服务。");
            //设置点击事件
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    WebActivity.startActivity(mActivity, USER_URL, "用户服务协议");
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(getResources().getColor(R.color.text_red));//设置文字颜色
                }
            };
            // 47..56 and 61..68 are fixed char offsets into the literal above, so any edit to the
            // sentence before or inside the linked titles shifts which characters become tappable.
            sp.setSpan(clickableSpan, 47, 56, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            ClickableSpan clickableSpan2 = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    WebActivity.startActivity(mActivity, PRIVACY_URL, "隐私政策");
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(getResources().getColor(R.color.text_red));//设置文字颜色
                }
            };
            sp.setSpan(clickableSpan2, 61, 68, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            // The message is Spanned but contains no URLSpan, so CustomDialog keeps these
            // ClickableSpans as they are and adds LinkMovementMethod, which makes them respond to
            // taps.
            DialogUtil.showDialog(MainActivity.this, "提示",
                    sp,
                    "不同意", (dialog, which) -> {
                        // The dialog dismisses itself after this callback; onBackPressed then
                        // leaves the activity without storing agreement.
                        onBackPressed();
                    },
                    "我已阅读并同意", (dialog, which) -> {
                        // Only the accept path writes the flag, so declining or killing the app
                        // shows the dialog again next time.
                        SharedPreferencesUtil.getInstance().putBoolean(SP_ISAGREE, true);
                    });
        }


    }

    /**
     * Requests the first 100 ranking entries (offset 0, count 100) for site id 11 through xUtils'
     * asynchronous HTTP client.
     */
    private void initData() {
        String url = API_BASE_URL + "/api/book/subscribe/rank/list";
        RequestParams params = new RequestParams(url);
        params.addQueryStringParameter("offset", "0");
        params.addQueryStringParameter("count", "100");
        params.addQueryStringParameter("cpsSiteId", "11");
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {

                RankingList rankingList = null;
                try {
                    Gson gson = new Gson();
                    // Malformed JSON is only logged. It leaves rankingList null, so the list stays
                    // empty and no toast is shown, unlike a network error.
                    rankingList = gson.fromJson(result, RankingList.class);
                } catch (JsonSyntaxException exception) {
                    exception.printStackTrace();
                }
                if (null != rankingList && null != rankingList.data) {
                    RankingList finalRankingList = rankingList;
                    // The adapter is updated through runOnUiThread. addData appends, and this
                    // request runs once per onCreate.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            adapter.addData(finalRankingList.data);
                        }
                    });
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // The toast uses the application context from x.app().
                Toast.makeText(x.app(), "书单加载失败", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });

    }


}
