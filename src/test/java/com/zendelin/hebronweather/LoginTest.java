package com.zendelin.hebronweather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import org.junit.Test;

public class LoginTest extends AppTest {

    /** Types email and password on the login page and taps button. */
    private static Loginpage submit(Loginpage login, int button, String email, String password) {
        type(login, R.id.email, email);
        type(login, R.id.password, password);
        click(login, button);
        return login;
    }

    /** Asserts the tap showed a new box saying message, opened nothing and left nobody signed in. */
    private static void refused(Loginpage login, int button, String email, String password, String message) {
        // Counting proves a new toast was shown; toast() alone could return an older one.
        int shown = shadowOf(app()).getShownToasts().size();
        submit(login, button, email, password);
        assertEquals(shown + 1, shadowOf(app()).getShownToasts().size());
        assertEquals(message, toast());
        // A refused tap must leave no screen started.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
    }

    /** Sign-up makes the account, signs it in without a display name and opens Setusername. */
    @Test
    public void signUpOpensSetusername() {
        // Sign-up must open Setusername directly, because the new account has no display name yet.
        next(submit(open(Loginpage.class), R.id.signup, "sami@example.com", "secret1"), Setusername.class);
        assertEquals("تم التسجيل بنجاح", toast());
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        assertEquals("sami@example.com", user.getEmail());
        assertNull(user.getDisplayName());
    }

    /** An email whose top-level domain has more than four letters is valid. */
    @Test
    public void signUpTakesLongTopLevelDomain() {
        next(submit(open(Loginpage.class), R.id.signup, "sami@example.online", "secret1"), Setusername.class);
    }

    /** Sign-up warns on an empty field, a bad email or a short password, and fails on a taken email. */
    @Test
    public void signUpRefusesBadFormsAndTakenEmail() {
        Loginpage login = open(Loginpage.class);
        refused(login, R.id.signup, "", "secret1", "من فضلك تأكد من ادخال البيانات");
        refused(login, R.id.signup, "sami@example", "secret1", "من فضلك أدخل بريد إلكتروني صالح");
        refused(login, R.id.signup, "sami@example.com", "", "من فضلك تأكد من ادخال البيانات");
        refused(login, R.id.signup, "sami@example.com", "12345", "رجاءاً اختر كلمة المرور بعناية");
        // The guest account exists in every fresh backend, so its email is already taken.
        refused(login, R.id.signup, "guest@example.com", "secret1", "حدث خطأ ما , ربما الايميل مستخدم ");
    }

    /** Sign-in of a user of type nuser opens Userprofile, signed in as that user. */
    @Test
    public void signInOpensUserprofile() {
        String uid = account("sami@example.com", "سامي", "nuser").getUid();
        // Signing out makes the login page do a real sign-in.
        FirebaseAuth.getInstance().signOut();
        next(submit(open(Loginpage.class), R.id.login, "sami@example.com", "secret1"), Userprofile.class);
        assertEquals(uid, FirebaseAuth.getInstance().getCurrentUser().getUid());
    }

    /** Sign-in routes an admin to Adminprofile and a user without display name to Setusername. */
    @Test
    public void signInRoutesAdminAndNamelessUser() {
        account("boss@example.com", "مدير", "admin");
        // Without a name or type, this account exercises the nameless routing.
        account("new@example.com", null, null);
        FirebaseAuth.getInstance().signOut();
        next(submit(open(Loginpage.class), R.id.login, "boss@example.com", "secret1"), Adminprofile.class);
        next(submit(open(Loginpage.class), R.id.login, "new@example.com", "secret1"), Setusername.class);
    }

    /** Sign-in warns on an empty field or a bad email, and fails on a wrong password. */
    @Test
    public void signInRefusesBadFormsAndWrongPassword() {
        Loginpage login = open(Loginpage.class);
        refused(login, R.id.login, "guest@example.com", "", "من فضلك تأكد من ادخال البيانات");
        refused(login, R.id.login, "guest@example", "GUEST_PASSWORD", "من فضلك أدخل بريد إلكتروني صالح");
        refused(login, R.id.login, "", "GUEST_PASSWORD", "من فضلك تأكد من ادخال البيانات");
        // The guest account exists, but secret1 is not its password.
        refused(login, R.id.login, "guest@example.com", "secret1", "يوجد خطأ في المعلومات التي تم تقديمها");
    }

    /** The guest login adds exactly one to appsetteng/countguest and opens Userprofile as the guest. */
    @Test
    public void guestLoginCountsOnceAndOpensUserprofile() {
        // The counter is a string, and the guest login must parse it and write it back as a
        // string.
        put("appsetteng/countguest", "41");
        Loginpage login = open(Loginpage.class);
        click(login, R.id.btg);
        next(login, Userprofile.class);
        assertEquals("42", read("appsetteng/countguest"));
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        assertEquals("guest@example.com", user.getEmail());
        assertEquals("ضيف", user.getDisplayName());
    }

    /** A missing guest counter counts as zero: the guest login makes it "1". */
    @Test
    public void guestLoginStartsMissingCounter() {
        // Storing null deletes the counter.
        put("appsetteng/countguest", null);
        Loginpage login = open(Loginpage.class);
        click(login, R.id.btg);
        next(login, Userprofile.class);
        assertEquals("1", read("appsetteng/countguest"));
    }

    /** Without network sign-in, sign-up and guest login warn, go nowhere and count no guest. */
    @Test
    public void noNetworkWarnsAndStays() {
        noNetwork();
        Loginpage login = open(Loginpage.class);
        refused(login, R.id.login, "guest@example.com", "GUEST_PASSWORD", "لا يوجد انترنت !!");
        refused(login, R.id.signup, "sami@example.com", "secret1", "لا يوجد انترنت !!");
        // The guest button ignores the email and password fields.
        refused(login, R.id.btg, "", "", "لا يوجد انترنت !!");
        // A fresh backend holds "0" here, so any counted guest would change it.
        assertEquals("0", read("appsetteng/countguest"));
    }
}
