package com.zendelin.hebronweather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.junit.Test;

import java.time.Duration;

public class StartTest extends AppTest {

    /** The splash shown, then past its one-second wait. */
    private static Splachscreen splash() {
        Splachscreen splash = open(Splachscreen.class);
        // The splash routes only after its one-second delay has run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return splash;
    }

    /** A fresh start, nobody signed in, goes from the splash to the login page. */
    @Test
    public void freshStartOpensLoginpage() {
        next(splash(), Loginpage.class);
    }

    /** A signed-in user is routed by f_utype, or to Setusername while without a display name. */
    @Test
    public void signedInUserIsRoutedByType() {
        account("sami@example.com", "سامي", "nuser");
        next(splash(), Userprofile.class);
        // Each account call changes the signed-in user, and each new splash routes the current
        // one.
        account("boss@example.com", "مدير", "admin");
        next(splash(), Adminprofile.class);
        // A missing display name sends the user to Setusername, even when f_utype is nuser.
        account("new@example.com", null, "nuser");
        next(splash(), Setusername.class);
    }

    /** The splash routes once: the record Setusername writes later starts nothing more from it. */
    @Test
    public void splashRoutesOnce() {
        account("new@example.com", null, null);
        Splachscreen splash = splash();
        Setusername screen = next(splash, Setusername.class);
        type(screen, R.id.username, "سامي");
        click(screen, R.id.save);
        next(screen, Userprofile.class);
        // Another second after the allusers record is written. The splash must not react to it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    /** Without network the splash warns and stays, even for a signed-in user. */
    @Test
    public void noNetworkWarnsAndStays() {
        account("sami@example.com", "سامي", "nuser");
        noNetwork();
        Activity splash = splash();
        assertEquals("لا يوجد انترنت !!", toast());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }
}
