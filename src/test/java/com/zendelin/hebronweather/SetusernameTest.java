package com.zendelin.hebronweather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import org.junit.Test;

import java.util.Map;

public class SetusernameTest extends AppTest {

    /** Asserts saving name showed a new box saying message, opened nothing and stored no name. */
    private static void refused(Setusername screen, FirebaseUser user, String name, String message) {
        // Counted first, so the check needs a new toast from this save and not one left over.
        int shown = shadowOf(app()).getShownToasts().size();
        type(screen, R.id.username, name);
        click(screen, R.id.save);
        assertEquals(shown + 1, shadowOf(app()).getShownToasts().size());
        assertEquals(message, toast());
        assertNull(shadowOf(screen).getNextStartedActivity());
        // A refused name is never set as display name nor written to allusers.
        assertNull(user.getDisplayName());
        assertNull(read("allusers/" + user.getUid()));
    }

    /** Saving an Arabic name sets the display name, writes allusers/<uid> as nuser, opens Userprofile. */
    @Test
    public void savingNameOpensUserprofile() {
        FirebaseUser user = account("sami@example.com", null, null);
        Setusername screen = open(Setusername.class);
        type(screen, R.id.username, "سامي");
        click(screen, R.id.save);
        next(screen, Userprofile.class);
        assertEquals("سامي", user.getDisplayName());
        Map<?, ?> record = (Map<?, ?>) read("allusers/" + user.getUid());
        assertEquals("سامي", record.get("a_name"));
        assertEquals("sami@example.com", record.get("b_email"));
        assertEquals(user.getUid(), record.get("c_uid"));
        assertEquals("nuser", record.get("f_utype"));
    }

    /** The name must be given, Arabic only, at least three letters and not among allusers' values, once trimmed. */
    @Test
    public void badNamesAreRefused() {
        FirebaseUser user = account("sami@example.com", null, null);
        Setusername screen = open(Setusername.class);
        // The checks go in order: empty, non-Arabic, two letters or fewer, and already taken.
        refused(screen, user, "", "من فضلك تأكد من ادخال البيانات");
        refused(screen, user, "sami", " يجب ان يكون الاسم المستعار عربي فقط بدون اية رموز ");
        refused(screen, user, "سا", "الاسم المستعار يجب ان يكون اكبر من حرفين");
        refused(screen, user, "ضيف", "الاسم المستعار محجوز");
        // A trailing space is trimmed before the taken check, so this is refused too.
        refused(screen, user, "ضيف ", "الاسم المستعار محجوز");
        // Trimmed to سا, two letters, so it is too short, not taken.
        refused(screen, user, " سا", "الاسم المستعار يجب ان يكون اكبر من حرفين");
    }

    /** Without network saving warns and goes nowhere. */
    @Test
    public void noNetworkWarnsAndStays() {
        FirebaseUser user = account("sami@example.com", null, null);
        noNetwork();
        refused(open(Setusername.class), user, "سامي", "لا يوجد انترنت !!");
    }

    /** Logout signs the user out, closes the screen and opens Loginpage. */
    @Test
    public void logoutOpensLoginpage() {
        account("sami@example.com", null, null);
        Setusername screen = open(Setusername.class);
        click(screen, R.id.logout);
        next(screen, Loginpage.class);
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertEquals(true, screen.isFinishing());
    }
}
