package com.pelmevia.kfgj;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The program's start (README: mvn -B -q test -Dtest=Start): the backend replacement on loopback,
 * then the launcher and the screens it leads to, until start-up settles; prints the screens
 * started, the one on screen and the texts its views show. Not part of the normal test run.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        TestBackend.get();
        System.out.println("backend: " + System.getProperty("kfgj.baseurl"));
        StartRun run = new StartRun();
        Activity screen = run.start();
        System.out.println("started: " + String.join(" -> ", run.started));
        if (!run.outside.isEmpty()) {
            System.out.println("asked outside the program (not followed): " + String.join(", ", run.outside));
        }
        System.out.println("on screen: " + screen.getClass().getName());
        for (String text : StartRun.shownTexts(screen)) {
            System.out.println("  " + text);
        }
    }
}
