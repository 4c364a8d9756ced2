/*
 * Runs the app's launch path once under Robolectric and prints where it ends. The splash screen is
 * built, the intent it starts is taken and built in turn, and pending main-looper work is run. The
 * landing screen's class name and visible texts are then written to standard output.
 */
package net.prilalio.posonline4s;

import android.app.Activity;
import android.content.Intent;

import net.prilalio.posonline4s.ui.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (README): the server replacement, then the manifest's Application and launcher
 * activity under Robolectric; prints the screen the program lands on and its visible texts.
 */
@RunWith(RobolectricTestRunner.class)
public class StartProgram {
    @Test
    public void start() {
        System.out.println("server replacement at " + AppTestSupport.server().baseUrl());
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = AppTestSupport.nextStarted(splash);
        Activity screen = AppTestSupport.start(next);
        // Runs the landing screen's posted work first, so its texts are the loaded ones and not
        // the layout defaults.
        AppTestSupport.idle();
        System.out.println("landed on " + screen.getClass().getName());
        for (String text : AppTestSupport.texts(screen)) {
            System.out.println("  " + text);
        }
    }
}
