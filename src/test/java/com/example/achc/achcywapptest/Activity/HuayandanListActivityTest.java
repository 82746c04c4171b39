/*
 * Robolectric checks of the 化验单 list screen: launch puts SHEETS in the "s" extra, and rows and
 * text read each list row back as its views' texts joined by "|". F's fields are static and shape
 * what the screen shows, so groupByDate resets them before every test, and any override must come
 * before launch. The pull tests drive XListView through drag, and the last test follows a marker
 * tap into WebviewActivity.
 */
package com.example.achc.achcywapptest.Activity;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import com.example.achc.achcywapptest.R;
import com.example.achc.achcywapptest.utils.F;
import com.example.achc.achcywapptest.view.XListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

import static com.example.achc.achcywapptest.Activity.HuayandanListExample.launch;
import static com.example.achc.achcywapptest.Activity.HuayandanListExample.rows;
import static com.example.achc.achcywapptest.Activity.HuayandanListExample.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HuayandanListActivityTest {

    /**
     * The first two sheets share place, station, product and day, hours apart, and differ only in
     * type (7天 and 28天), so one row with " > " for both is expected. The third, of type 3天, gets "
     * - " for both. The fourth, a day later with another product, gives " - | > ".
     */
    private static final String SHEETS = "{code:1,huayandan:["
            + "{ccdate:'2026-11-02 08:00:00',yddd:'东区',type:'7天',stnum:'A1',cpname:'C30',filelist:'http://localhost/7.html'},"
            + "{ccdate:'2026-11-02 15:00:00',yddd:'东区',type:'28天',stnum:'A1',cpname:'C30',filelist:'http://localhost/28.html'},"
            + "{ccdate:'2026-11-02 09:00:00',yddd:'西区',type:'3天',stnum:'B2',cpname:'C30',filelist:'http://localhost/3.html'},"
            + "{ccdate:'2026-11-03 08:00:00',yddd:'东区',type:'28天',stnum:'A1',cpname:'C40',filelist:'http://localhost/40.html'}]}";

    @Before
    public void groupByDate() {
        F.khname = "客户甲";
        // Taking the label from the string resource keeps radiobutton equal to the screen's
        // by-date text.
        F.radiobutton = RuntimeEnvironment.getApplication().getString(R.string.bydate);
    }

    @Test
    public void groupsByDateAndMergesTheSheetsOfOnePlaceAndCar() {
        HuayandanListActivity activity = launch(SHEETS);

        assertEquals("化验单", text(activity.findViewById(R.id.toolbar_title)));
        assertEquals("客户甲", text(activity.findViewById(R.id.tv_custnameorder)));
        assertEquals("提货日期|预达地点", text(activity.findViewById(R.id.title1)) + "|" + text(activity.findViewById(R.id.title2)));
        // Per group: a "▽ " heading with month and day, an indented product row, then a row of
        // place, station and the 7天 and 28天 markers.
        assertEquals(Arrays.asList("▽ 11-02", "      C30", "东区|A1| > | > ", "西区|B2| - | - ",
                "▽ 11-03", "      C40", "东区|A1| - | > "), rows(list(activity)));
    }

    @Test
    public void groupsByPlace() {
        F.radiobutton = "按预达地点";
        HuayandanListActivity activity = launch(SHEETS);

        assertEquals("预达地点|提货日期", text(activity.findViewById(R.id.title1)) + "|" + text(activity.findViewById(R.id.title2)));
        // Grouped by place, the heading holds the place, products repeat under each place, and the
        // day moves into the first column.
        assertEquals(Arrays.asList("▽ 东区", "      C30", "11-02|A1| > | > ", "      C40", "11-03|A1| - | > ",
                "▽ 西区", "      C30", "11-02|B2| - | - "), rows(list(activity)));
    }

    @Test
    public void anAnswerWhoseCodeIsNotOneShowsNoRows() {
        // Only code differs from SHEETS, so code alone empties the list.
        assertEquals(0, rows(list(launch(SHEETS.replace("code:1", "code:0")))).size());
    }

    @Test
    public void backFinishesTheScreen() {
        HuayandanListActivity activity = launch(SHEETS);
        activity.findViewById(R.id.back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pullingDownRefreshesEveryTime() {
        XListView list = list(launch(SHEETS));
        // refreshing is cleared only by stopRefresh, so a working second round shows the screen
        // called it after the first.
        for (int pull = 1; pull <= 2; pull++) {
            // A move from 10 to 300 gives delta 145, past pullDistance (60 at density 1).
            drag(list, 10, 300);
            assertEquals("正在刷新...", text(list.findViewById(R.id.xlistview_header_hint)));
            // The toast comes only after the two-second idle, so the answer is delayed, not given
            // at release.
            assertEquals(pull - 1, ShadowToast.shownToastCount());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            assertEquals(pull, ShadowToast.shownToastCount());
            assertEquals("已是最新数据", ShadowToast.getTextOfLatestToast());
            assertEquals("下拉刷新", text(list.findViewById(R.id.xlistview_header_hint)));
            assertTrue(text(list.findViewById(R.id.xlistview_header_time)).matches("\\d\\d:\\d\\d"));
        }
    }

    @Test
    public void pullingUpAtTheEndLoadsMore() {
        XListView list = list(launch(SHEETS));
        list.setSelection(list.getCount() - 2); // the last row, so that the footer shows
        // Idling lays out the selection so the footer is the last visible position, as the footer
        // branch of onTouchEvent needs.
        shadowOf(Looper.getMainLooper()).idle();
        // A move from 300 to 50 gives delta -125, so the footer grows by 125.
        drag(list, 300, 50);
        assertEquals("正在加载...", text(list.findViewById(R.id.xlistview_footer_hint)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("已是最新数据", ShadowToast.getTextOfLatestToast());
        assertEquals("上拉加载更多", text(list.findViewById(R.id.xlistview_footer_hint)));
    }

    @Test
    public void aShortOrDisabledPullDoesNothing() {
        XListView list = list(launch(SHEETS));
        // A move of 50 gives delta 25, under pullDistance, so the release just closes the header.
        drag(list, 10, 60);
        list.setPullRefreshEnable(false);
        drag(list, 10, 300);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(0, ShadowToast.shownToastCount());
        assertEquals("下拉刷新", text(list.findViewById(R.id.xlistview_header_hint)));
    }

    @Test
    public void touchingAMarkerOpensItsSheet() {
        HuayandanListActivity activity = launch(SHEETS);
        XListView list = list(activity);
        // Child 0 is the header, 1 the heading and 2 the product row, so 3 is the merged row and 4
        // the 3天 row.
        View merged = list.getChildAt(3);

        View marker7 = merged.findViewById(R.id.tv_title_4);
        marker7.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertNull(shadowOf(activity).getNextStartedActivity()); // the finger may yet scroll the list
        marker7.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("http://localhost/7.html", shadowOf(activity).getNextStartedActivity().getStringExtra("filelist"));
        tap(merged.findViewById(R.id.tv_title_5));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebviewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("http://localhost/28.html", intent.getStringExtra("filelist"));
        tap(list.getChildAt(4).findViewById(R.id.tv_title_4));
        // A " - " marker opens nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());

        WebviewActivity webview = Robolectric.buildActivity(WebviewActivity.class, intent).setup().get();
        assertEquals("http://localhost/28.html", shadowOf((WebView) webview.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    private static XListView list(HuayandanListActivity activity) {
        return (XListView) activity.findViewById(R.id.tv_orderlist);
    }

    /**
     * One MOVE carries the whole distance, so XListView sees a single delta of (toY - fromY) / 2.
     */
    private static void drag(View list, float fromY, float toY) {
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, fromY, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, toY, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, toY, 0));
    }

    /**
     * Idling runs whatever the touch posted before the caller asserts.
     */
    private static void tap(View marker) {
        marker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        marker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
