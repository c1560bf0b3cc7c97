package com.quavilor.tanda;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.quavilor.tanda.itemlist.All_Adapter;
import com.quavilor.tanda.itemlist.All_item;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import server.AttendanceServer;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    /**
     * Members 1 to 4 in order. Member m's check-in and check-out minutes both end in m, so a row's
     * times show whose row it is.
     */
    private static final String[] NAMES = {"김민수", "이지은", "박서준", "최유나"};
    private AttendanceServer server;
    private MainActivity main;

    /** Day i of the data: 20 days, the first 25 days ago. */
    private static String day(int i) {
        return Fixture.day(i - 25);
    }

    /**
     * The header text form of day(i): yyyyMMdd becomes "yyyy. MM. dd".
     */
    private static String dotted(int i) {
        return day(i).substring(0, 4) + ". " + day(i).substring(4, 6) + ". " + day(i).substring(6);
    }

    @Before
    public void logIn() throws Exception {
        // Each day each member checks in at 08:5m and out at 18:0m; on day 0 박서준 also fails an
        // access at 12:00.
        StringBuilder data = new StringBuilder(Fixture.BASE);
        for (int m = 1; m <= 4; m++) {
            data.append("member ").append(m).append(' ').append(NAMES[m - 1]).append('\n');
        }
        for (int i = 0; i < 20; i++) {
            for (int m = 1; m <= 4; m++) {
                // Time 085m00 with kind 1 and result 1 is a successful check-in, and 180m00 with
                // kind 2 is the check-out. For member 1 that is 08:51 to 18:01, 550 minutes, shown
                // as work time 09:10.
                data.append("event ").append(m).append(' ').append(day(i)).append("085").append(m).append("00 1 1\n");
                data.append("event ").append(m).append(' ').append(day(i)).append("180").append(m).append("00 2 1\n");
            }
        }
        // Result 0 marks this kind-3 access as failed, so the records screen lists it, but the
        // server never counts it as a check-in or check-out.
        data.append("event 3 ").append(day(0)).append("120000 3 0\n");
        server = Fixture.startServer(data.toString());
        // Without the key, the server answers each login with result code 6.
        server.plugInUsbKey();
        main = Fixture.mainScreen();
    }

    @After
    public void stopServer() throws Exception {
        // The server binds fixed ports, so it must be closed and its accept threads joined before
        // the next test's server can bind them.
        server.close();
    }

    private ListFragment open(int entry) {
        Fixture.tap(main.findViewById(entry));
        // Each menu entry puts its list fragment into R.id.frame, and the fragment is returned so
        // its rows can be read.
        return (ListFragment) main.getSupportFragmentManager().findFragmentById(R.id.frame);
    }

    private static void pick(View box, String yyyyMMdd) {
        Fixture.tap(box);
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from 0, so MM 12 is passed as 11. The day is passed as written.
        dialog.updateDate(Integer.parseInt(yyyyMMdd.substring(0, 4)), Integer.parseInt(yyyyMMdd.substring(4, 6)) - 1,
                Integer.parseInt(yyyyMMdd.substring(6)));
        Fixture.tap(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    private void search(int left, int right, int button, String from, String to) {
        pick(main.findViewById(left), from);
        pick(main.findViewById(right), to);
        // The server keeps events whose day lies between the two dates, with both ends included.
        Fixture.tap(main.findViewById(button));
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Each row as drawn: "# date" for a day header, the texts of a row, "" for a folded one. */
    private static List<String> rows(ListFragment screen) {
        ListView list = screen.getListView();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each position is drawn afresh with no recycled view, so rows that are out of sight
            // or not yet laid out are read too.
            View row = list.getAdapter().getView(i, null, list);
            // The kind of row is told by which view id its layout holds. A folded row holds none
            // of these ids.
            if (row.findViewById(R.id.all_data_check_date) != null) {
                rows.add("# " + text(row, R.id.all_data_check_date));
            } else if (row.findViewById(R.id.textView51) != null) {
                rows.add(text(row, R.id.textView51) + " " + text(row, R.id.textView52) + " " + text(row, R.id.textView53));
            } else if (row.findViewById(R.id.daily_item_name) != null) {
                rows.add(text(row, R.id.daily_item_name) + " " + text(row, R.id.daily_item_start) + " "
                        + text(row, R.id.daily_item_end) + " " + text(row, R.id.daily_item_work));
            } else {
                rows.add("");
            }
        }
        return rows;
    }

    private static long headers(List<String> rows) {
        return rows.stream().filter(row -> row.startsWith("#")).count();
    }

    private static void select(Spinner spinner, int position) {
        spinner.setSelection(position);
        // The spinner's selection reaches its listener through the main looper, so the looper is
        // run before any rows are read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void dailySearchListsDaysUnderHeadersFoldsAndPages() {
        ListFragment daily = open(R.id.daily_result);
        search(R.id.dailyData1, R.id.dailyData2, R.id.daily_data_search, day(0), day(4));
        List<String> rows = rows(daily);
        // Days 0 to 4 give 20 rows. The first page of 15 covers days 0 to 2 and three rows of day
        // 3, under 4 headers: 19 rows in all.
        assertEquals(19, rows.size());
        assertEquals("# " + dotted(0), rows.get(0));
        assertEquals("김민수 08:51 18:01 09:10", rows.get(1));
        assertEquals(4, headers(rows));

        // Day 3 goes on over the page break under its one header.
        View more = main.findViewById(R.id.daily_more_data);
        Fixture.tap(more);
        rows = rows(daily);
        // Page 2 adds day 3's last row with no new header, then day 4's header and its 4 rows: 19
        // + 1 + 5 = 25.
        assertEquals(25, rows.size());
        assertEquals(5, headers(rows));
        assertEquals("최유나 08:54 18:04 09:10", rows.get(19));
        // 20 rows make two pages of 15, so once page 2 is loaded the button is hidden.
        assertEquals(View.GONE, more.getVisibility());

        // A click on a header folds that day's four rows, which are read here as empty strings. A
        // second click shows them again.
        daily.getListView().performItemClick(null, 0, 0);
        assertEquals("[# " + dotted(0) + ", , , , ]", rows(daily).subList(0, 5).toString());
        daily.getListView().performItemClick(null, 0, 0);
        assertEquals("김민수 08:51 18:01 09:10", rows(daily).get(1));

        // Fixture.day(-40) is 15 days before the first day of data, so the server finds nothing.
        search(R.id.dailyData1, R.id.dailyData2, R.id.daily_data_search, Fixture.day(-40), Fixture.day(-40));
        assertEquals(main.getString(R.string.no_info), ShadowToast.getTextOfLatestToast());
        assertEquals(0, rows(daily).size());
    }

    @Test
    public void allRecordsListEventsFilterFoldAndPage() {
        ListFragment all = open(R.id.cert_check);
        search(R.id.allDateLeft, R.id.allDateRight, R.id.all_data_search, day(0), day(4));
        // The total counts every event in range, the failed one included: 5 days × 8 + 1 = 41.
        assertEquals("총 검색 41건", ((TextView) main.findViewById(R.id.textView41)).getText().toString());
        List<String> rows = rows(all);
        // Day 0 has 9 events in time order: four check-ins, the failed access at 12:00, and four
        // check-outs. Page 1 is day 0's header and its 9 rows, then day 1's header and its first 6
        // rows: 17.
        assertEquals(17, rows.size());
        assertEquals("08:51 김민수 출근", rows.get(1));
        assertEquals("12:00 박서준 출입(실패)", rows.get(5));
        assertEquals("18:01 김민수 퇴근", rows.get(6));
        assertEquals("# " + dotted(1), rows.get(10));

        // Day 1 goes on over the page break under its one header.
        Fixture.tap(main.findViewById(R.id.all_more_data));
        rows = rows(all);
        // Page 2 brings 15 more events: day 1's last 2, day 2's 8 under a header, and day 3's
        // first 5 under a header, making 34 rows. The 41 events still need a third page.
        assertEquals(34, rows.size());
        assertEquals(4, headers(rows));

        Spinner kind = main.findViewById(R.id.textView42);
        // Position 3 keeps only access rows, the failed one included. Days without such a row lose
        // their header too.
        select(kind, 3);
        assertEquals("[# " + dotted(0) + ", 12:00 박서준 출입(실패)]", rows(all).toString());
        select(kind, 1);
        rows = rows(all);
        // Position 1 keeps the check-ins loaded so far: 4 on each of days 0 to 3, since day 3's
        // first 5 events hold all four check-ins. That gives 16 rows plus 4 headers.
        assertEquals(20, rows.size());
        assertEquals(16, rows.stream().filter(row -> row.endsWith(" 출근")).count());
        // A row of another kind is drawn blank and stays in its list.
        ArrayList<All_item> other = new ArrayList<>(Arrays.asList(new All_item("2", "18:01", "김민수", "퇴근", 0)));
        View blank = new All_Adapter(main, R.layout.all_item_layout, other).getView(0, null, all.getListView());
        // The list given to the adapter keeps its item, so a row of another kind is hidden when
        // drawn but not removed.
        assertNull(blank.findViewById(R.id.textView51));
        assertEquals(1, other.size());

        // Day 0 is folded while the filter is on. Page 3 then adds day 3's last three events and
        // day 4's eight. With the check-in filter, 20 check-ins and 5 headers make 25 rows, and
        // day 0's rows stay folded.
        all.getListView().performItemClick(null, 0, 0);
        Fixture.tap(main.findViewById(R.id.all_more_data));
        rows = rows(all);
        assertEquals(25, rows.size());
        assertEquals("[# " + dotted(0) + ", , , , , # " + dotted(1) + "]", rows.subList(0, 6).toString());
        // Page 3 is the last, since 41 events make ceil(41 / 15) = 3 pages.
        assertEquals(View.GONE, main.findViewById(R.id.all_more_data).getVisibility());
    }

    @Test
    public void peopleSearchListsTheChosenMembersDays() {
        ListFragment people = open(R.id.member_result);
        // This screen refuses to search until a member is chosen.
        search(R.id.peopleDataLeft, R.id.peopleDateRight, R.id.textView40, day(0), day(19));
        assertEquals("검색할 직원명을 선택해 주세요.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, rows(people).size());

        // Position 1 is the member whose times end in 2. The search is tapped again without
        // picking dates, so the range of days 0 to 19 still holds.
        select((Spinner) main.findViewById(R.id.editText3), 1);
        Fixture.tap(main.findViewById(R.id.textView40));
        List<String> rows = rows(people);
        // 20 days give one row a day with no headers, and the first page holds 15 of them.
        assertEquals(15, rows.size());
        assertEquals(day(0).substring(4, 6) + "." + day(0).substring(6) + " 08:52 18:02 09:10", rows.get(0));
        assertTrue(main.findViewById(R.id.textView40).getHeight() > 0);
        assertTrue(people.getListView().getHeight() > 0);
        Fixture.tap(main.findViewById(R.id.people_more_data));
        rows = rows(people);
        assertEquals(20, rows.size());
        assertEquals(day(19).substring(4, 6) + "." + day(19).substring(6) + " 08:52 18:02 09:10", rows.get(19));
    }

    @Test
    public void moreAfterAFailureAsksForTheSamePageAgainAndAFailedSearchEmptiesTheList() throws Exception {
        int[][] screens = {
                {R.id.daily_result, R.id.dailyData1, R.id.dailyData2, R.id.daily_data_search, R.id.daily_more_data},
                {R.id.cert_check, R.id.allDateLeft, R.id.allDateRight, R.id.all_data_search, R.id.all_more_data},
                {R.id.member_result, R.id.peopleDataLeft, R.id.peopleDateRight, R.id.textView40, R.id.people_more_data}};
        // Rows after page 1 and after page 2 for each screen, as in the tests above. The member
        // screen uses position 0 and days 0 to 19.
        int[][] sizes = {{19, 25}, {17, 34}, {15, 20}};
        for (int s = 0; s < screens.length; s++) {
            ListFragment screen = open(screens[s][0]);
            if (s == 2) {
                select((Spinner) main.findViewById(R.id.editText3), 0);
            }
            search(screens[s][1], screens[s][2], screens[s][3], day(0), s == 2 ? day(19) : day(4));
            assertEquals(sizes[s][0], rows(screen).size());

            server.close();
            // With the server closed, more fails: the screen shows a network error toast and keeps
            // page 1's rows.
            Fixture.tap(main.findViewById(screens[s][4]));
            assertEquals(main.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
            assertEquals(sizes[s][0], rows(screen).size());
            server.start();
            // After a restart the same tap loads page 2, not page 3, so the failed request did not
            // move the page count on.
            Fixture.tap(main.findViewById(screens[s][4]));
            assertEquals(sizes[s][1], rows(screen).size());

            server.close();
            Fixture.tap(main.findViewById(screens[s][3]));
            // The rows shown go with the list.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // The child count reads the views the ListView has laid out, not the adapter as rows()
            // does.
            assertEquals(0, screen.getListView().getChildCount());
            // The server is started again so the next screen's search can reach it.
            server.start();
        }
    }

    @Test
    public void resultCalcLabelsEachResultAndKind() {
        AllSearchFrag all = new AllSearchFrag();
        // The first argument is the result (1 done, 0 failed) and the second is the kind (1 in, 2
        // out, 3 access). An empty kind gives 값없음 on success but Err3 on failure, kind 5 gives
        // Err1, and result 2 gives Err2.
        assertEquals("출근", all.resultCalc("1", "1"));
        assertEquals("퇴근", all.resultCalc("1", "2"));
        assertEquals("출입", all.resultCalc("1", "3"));
        assertEquals("값없음", all.resultCalc("1", ""));
        assertEquals("Err1", all.resultCalc("1", "5"));
        assertEquals("출근(실패)", all.resultCalc("0", "1"));
        assertEquals("퇴근(실패)", all.resultCalc("0", "2"));
        assertEquals("출입(실패)", all.resultCalc("0", "3"));
        assertEquals("Err3", all.resultCalc("0", ""));
        assertEquals("Err2", all.resultCalc("2", "1"));
    }
}
