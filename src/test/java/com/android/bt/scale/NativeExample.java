/*
 * Drives the native app's start twice under Robolectric and prints the texts of each screen it
 * reaches. The first pass empties the stored preferences, so the welcome screen falls through to
 * the login screen and its first-start dialog. The second pass puts the owner's login back and
 * walks the main screen's five tabs. Both passes depend on loggedIn having pointed the server
 * settings at ShopServer and stored the login before anything starts.
 */
package com.android.bt.scale;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.bt.scale.application.ScaleApplication;
import com.android.bt.scale.main.MainActivity;
import com.android.bt.scale.welcome.NativeStartTest;
import com.torberel.scale.utils.SPHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.ShopServer;

/**
 * Starts the native version as its manifest declares it, ScaleApplication with WelcomeActivity,
 * under Robolectric, and prints what each screen shows in turn: with nothing stored, the login
 * screen; with the owner's login stored where sign-in stores it and SERVER_IP pointed at the
 * back-end stand-in (standin.ShopServer), the main screen and the name and first items of each tab.
 * Run: mvn -B test -Dtest=NativeExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ScaleApplication.class)
public class NativeExample {

    /**
     * Started in run by loggedIn and stopped in stop, after every activity has been closed.
     */
    private ShopServer server;

    @After
    public void stop() {
        NativeStartTest.closeAll();
        server.stop();
    }

    /** The texts that a screen shows, top to bottom: its visible labels, fields and buttons. */
    static List<String> texts(View view, List<String> into) {
        // An invisible view is skipped together with its whole subtree, so only what a user could
        // see gets listed.
        if (view.getVisibility() != View.VISIBLE) {
            return into;
        }
        // Buttons and edit fields are TextViews too, so they take this branch and are never
        // descended into.
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            CharSequence hint = ((TextView) view).getHint();
            // The text wins over the hint. An empty field shows its hint in brackets, e.g. an
            // empty field hinted Phone adds [Phone].
            if (text.length() > 0) {
                // Newlines become spaces so that each item stays on the one printed line.
                into.add(text.toString().replace('\n', ' '));
            } else if (hint != null && hint.length() > 0) {
                into.add("[" + hint + "]");
            }
        } else if (view instanceof ViewGroup) {
            // Children are walked in child order, depth first, appending into the same list.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), into);
            }
        }
        return into;
    }

    static void show(String screen, View view, int items) {
        List<String> shown = texts(view, new ArrayList<>());
        // Math.min keeps subList in range when the screen has fewer texts than items. For example,
        // 3 texts with items 14 prints all 3.
        System.out.println(screen + ": " + String.join(" | ", shown.subList(0, Math.min(items, shown.size()))));
    }

    @Test
    public void run() throws Exception {
        server = ReactNativeExample.loggedIn();
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("ScaleApplication started: " + app.getClass().getName());

        // nothing stored: the welcome screen leads to the login screen
        Map<String, ?> owner = new HashMap<>(app.getSharedPreferences(SPHelper.SP_NAME, 0).getAll());
        // owner was copied from the file that loggedIn wrote just before this clear, so the login
        // can be put back for the second pass.
        SPHelper.clear(app);
        NativeStartTest.welcome();
        Activity login = NativeStartTest.opened(com.android.bt.scale.account.LoginActivity.class);
        show("WelcomeActivity -> " + login.getClass().getSimpleName(), login.findViewById(android.R.id.content), 14);
        // The latest dialog shown is read as the first start's notice; only its first 4 texts are
        // printed.
        show("  first start, its privacy notice", ShadowDialog.getLatestDialog().getWindow().getDecorView(), 4);
        NativeStartTest.closeAll();

        // the owner's login stored, the server at the stand-in: the main screen and its tabs
        owner.forEach((key, value) -> SPHelper.put(app, key, value));
        System.out.println("login stored for " + SPHelper.get(app, "userName", null) + ", SERVER_IP "
                + com.torberel.scale.net.okhttp.ScaleOkHttpConstants.SERVER_IP);
        // With the login put back and SERVER_IP printed, the same welcome start now leads to
        // MainActivity.
        NativeStartTest.welcome();
        MainActivity main = NativeStartTest.opened(MainActivity.class);
        NativeStartTest.devicesService();
        System.out.println("WelcomeActivity -> MainActivity");
        TabHost tabs = main.findViewById(android.R.id.tabhost);
        // Five tabs are visited. After each switch the main looper is idled twenty times with 50
        // ms sleeps, about a second, so work on other threads can post back before the tab is
        // read.
        for (int i = 0; i < 5; i++) {
            tabs.setCurrentTab(i);
            for (int wait = 0; wait < 20; wait++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
            // The fragment is looked up by the current tab's tag, so each tab's fragment must be
            // tagged with that tag.
            Fragment tab = main.getSupportFragmentManager().findFragmentByTag(tabs.getCurrentTabTag());
            show("  tab " + tabs.getCurrentTabTag() + " (" + tab.getClass().getSimpleName() + ")", tab.getView(), 8);
        }
    }
}
