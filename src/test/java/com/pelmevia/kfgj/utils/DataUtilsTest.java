/*
 * Checks the DataUtils date helpers against the device clock. The server date is shifted by the
 * offset stored in the SettingPreference singleton. The week, month and year helpers must land on
 * the expected weekday or calendar edge. The shared singleton has to be initialised before its
 * offset is set, and the first test puts the offset back to zero afterwards.
 */
package com.pelmevia.kfgj.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import com.pelmevia.kfgj.preference.SettingPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.List;

/** The date helpers that the request headers and the charts rely on. */
@RunWith(RobolectricTestRunner.class)
public class DataUtilsTest {

    @Test
    public void serverDateFollowsStoredOffsetAndParsesBack() throws Exception {
        // The preference singleton needs an application context before setSystemDiff can store
        // anything.
        SettingPreference.INSTANCE.initialize(RuntimeEnvironment.getApplication());
        // An offset of 3 600 000 ms, one hour, so the formatted server date must read one hour
        // ahead of the local clock.
        SettingPreference.INSTANCE.setSystemDiff(3600_000L);
        long parsed = DataUtils.stringToLong(DataUtils.getSeverDate());
        long expected = System.currentTimeMillis() + 3600_000L;
        // The 2 s margin allows for the time between the two clock reads and for any precision the
        // date string drops.
        assertTrue(Math.abs(parsed - expected) < 2000);
        // The singleton outlives this test, so the offset is reset to keep it out of later tests.
        SettingPreference.INSTANCE.setSystemDiff(0);
    }

    @Test
    public void weekRangesAndLabels() {
        List<String> week = DataUtils.getWeekList();
        assertEquals(7, week.size());
        // The list runs oldest first: index 0 is getWeekBefore and index 6 is today, seven days in
        // all.
        assertEquals(DataUtils.getWeekBefore(), week.get(0));
        assertEquals(DataUtils.getCurrentDate(), week.get(6));
        // 14 December 2026 is a Monday and the 20th the Sunday after, so the labels cover both
        // ends of a Monday-to-Sunday week.
        assertEquals("周一", DataUtils.dateToWeek("2026-12-14"));
        assertEquals("周日", DataUtils.dateToWeek("2026-12-20"));

        Calendar begin = Calendar.getInstance();
        begin.setTime(DataUtils.getBeginDayOfWeek());
        assertEquals(Calendar.MONDAY, begin.get(Calendar.DAY_OF_WEEK));
        Calendar end = Calendar.getInstance();
        end.setTime(DataUtils.getEndDayOfWeek());
        assertEquals(Calendar.SUNDAY, end.get(Calendar.DAY_OF_WEEK));
        // Compared as strings, which orders dates correctly only while both sides share one
        // zero-padded, year-first format.
        assertTrue(DataUtils.dateToString(DataUtils.getEndDayOfMonth()).compareTo(DataUtils.getDate()) >= 0);
        assertTrue(DataUtils.dateToString(DataUtils.getBeginDayOfYear()).endsWith("-01-01"));
        assertTrue(DataUtils.dateToString(DataUtils.getEndDayOfYear()).endsWith("-12-31"));
    }
}
