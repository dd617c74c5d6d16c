/*
 * Opens ReadActivity for a book ID under Robolectric against a loopback API. It checks chapter
 * loading, decrypted and formatted text, the limits of chapter navigation, and the position kept
 * between openings. open runs the activity through setup with the ID as an intent extra. Chapters
 * arrive asynchronously, so awaitChapter idles the main looper until the name view shows the
 * expected chapter. The server is stopped after each test.
 */
package com.cydatra.yehuaquick;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ReadActivityTest {

    private HttpServer server;

    @After
    public void stopServer() {
        if (server != null) {
            server.stop(0);
        }
    }

    private static ActivityController<ReadActivity> open(String bookId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReadActivity.class)
                .putExtra(ReadActivity.INTENT_ID, bookId);
        return Robolectric.buildActivity(ReadActivity.class, intent).setup();
    }

    private static void awaitChapter(ReadActivity activity, String name) throws InterruptedException {
        // Fails, naming the chapter, if that name has not shown within 10 s.
        assertTrue("chapter " + name, TestHost.idleUntil(() -> name.equals(activity.tv_name.getText().toString()), 10000));
    }

    @Test
    public void showsFirstChapterDecrypted() throws Exception {
        server = TestHost.startApi(TestHost.SAMPLE_BOOKS);
        ReadActivity activity = open("1001").get();
        awaitChapter(activity, "第一章 初入山门");
        // Each paragraph of the expected text starts with two full-width spaces.
        assertEquals("　　清晨的雾还没有散。\n　　少年背着竹篓， 一步一步走上石阶。", activity.tv_content.getText().toString());
    }

    @Test
    public void answerWithoutDataShowsNoContent() throws Exception {
        // The contents path gives one chapter, 7, and every other path gives null data; the test
        // expects the name 章节 and the content 没有内容.
        server = TestHost.serve(path -> path.endsWith("/contents")
                ? "{\"data\":{\"items\":[{\"chapterId\":7}]}}" : "{\"data\":null}");
        ReadActivity activity = open("1001").get();
        awaitChapter(activity, "章节");
        assertEquals("没有内容", activity.tv_content.getText().toString());
    }

    @Test
    public void navigationStopsAtBothEnds() throws Exception {
        server = TestHost.startApi(TestHost.SAMPLE_BOOKS);
        ReadActivity activity = open("1001").get();
        awaitChapter(activity, "第一章 初入山门");
        // From position 0, previous must only show a toast and keep the position at 0.
        activity.bt_pre.performClick();
        assertEquals("已经是第一章了", ShadowToast.getTextOfLatestToast());
        assertEquals(0, activity.chapterPos);
        activity.bt_next.performClick();
        awaitChapter(activity, "第二章 夜半钟声");
        assertEquals("　　夜里，山门的钟响了三下。\n　　他从梦中惊醒。", activity.tv_content.getText().toString());
        // Next steps through the sample book's three chapters; at position 2 a further next must
        // only show a toast.
        activity.bt_next.performClick();
        awaitChapter(activity, "第三章 归途");
        activity.bt_next.performClick();
        assertEquals("没有下一章了", ShadowToast.getTextOfLatestToast());
        assertEquals(2, activity.chapterPos);
    }

    @Test
    public void reopenedBookResumesAtKeptChapter() throws Exception {
        server = TestHost.startApi(TestHost.SAMPLE_BOOKS);
        ActivityController<ReadActivity> first = open("1002");
        awaitChapter(first.get(), "第一章 渡口");
        first.get().bt_next.performClick();
        awaitChapter(first.get(), "第二章 摆渡人");
        // Destroying the activity after it reached chapter two must keep that position, so a fresh
        // open resumes there.
        first.pause().stop().destroy();
        awaitChapter(open("1002").get(), "第二章 摆渡人");

        // Storing 3 under BookId1002, which this test expects to be out of range, must make the
        // book start again from its first chapter.
        SharedPreferencesUtil.getInstance().putInt("BookId1002", 3);
        awaitChapter(open("1002").get(), "第一章 渡口");
    }

    @Test
    public void formatContentFoldsSpacesAndIndentsParagraphs() {
        assertEquals("　　a b\n　　c d", ReadActivity.formatContent("a 　 b\n\nc　　d"));
    }
}
