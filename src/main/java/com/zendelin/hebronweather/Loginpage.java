/*
 * Runs the login screen: three buttons lead into Firebase email/password authentication, and a
 * successful sign-in is routed by the user's stored type. The guest button bumps a shared guest
 * counter in the database and signs in with a fixed account. The sign-in button validates the
 * fields first. The sign-up button validates, creates an account, then opens the name-setting
 * screen. SignIn reads the display name and then allusers/<uid>/f_utype to pick Userprofile,
 * Adminprofile or Setusername. Each button creates the progress dialog and the auth callback it
 * starts dismisses it, while showbox gives all feedback.
 */
package com.zendelin.hebronweather;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Loginpage extends AppCompatActivity {
    private FirebaseAuth mAuth;
    private FirebaseAuth.AuthStateListener mAuthListener;
    /**
     * Read by both the sign-in and sign-up handlers; their text is re-read at each step rather
     * than held in a variable.
     */
    EditText EMAIL, PASSWORD;
    Button SIGNIN, SIGNUP, btg;
    /**
     * Replaced on every button press and dismissed by the auth callback that press started, so it
     * refers to the dialog of the latest press.
     */
    ProgressDialog pDialog;

    ArrayAdapter<String> adapter;
    ArrayList<String> itemList;

    private DatabaseReference root;
    private DatabaseReference myRef;
    private DatabaseReference guestc;


    private String temp_key;
    /**
     * usertype keeps its last value when a lookup finds nothing, starting from the empty string,
     * which matches neither known type.
     */
    String usertype = "";
    String username = "";
    String uid = "";
    /**
     * Guards the guest counter so this screen increments it at most once.
     */
    boolean countproc = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loginpage);
        mAuth = FirebaseAuth.getInstance();
        EMAIL = findViewById(R.id.email);
        PASSWORD = findViewById(R.id.password);
        SIGNIN = findViewById(R.id.login);
        SIGNUP = findViewById(R.id.signup);
        btg = findViewById(R.id.btg);
        root = FirebaseDatabase.getInstance().getReference().child("allusers");

        // Guest login: the counter read and the sign-in are started together, and neither waits
        // for the other.
        btg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isInternetAvailable()) {
                    pDialog = new ProgressDialog(Loginpage.this);
                    pDialog.setMessage("جاري تسجيل الدخول ...");
                    pDialog.show();


                    // The count is stored at appsetteng/countguest as a string, not a number.
                    guestc = FirebaseDatabase.getInstance().getReference().child("appsetteng").child("countguest");
                    guestc.addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            // Count the guest login only once, however often the button is tapped
                            if (countproc == true) {
                                String value = dataSnapshot.getValue(String.class);
                                // A missing count is zero; a non-numeric one makes parseInt throw here.
                                int count = Integer.parseInt(value == null ? "0" : value);
                                count++;
                                // Written back as a string to keep the stored type; for example
                                // "41" is parsed to 41, incremented and stored as "42".
                                guestc.setValue("" + count);
                                countproc = false;
                            }
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {

                        }
                    });


                    // Signs in with one fixed guest account shared by every guest, so guests are
                    // routed by that account's stored type.
                    SignIn("guest@example.com", "GUEST_PASSWORD");
                } else {
                    showbox("لا يوجد انترنت !!", R.drawable.warning);
                }
            }
        });

        SIGNIN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isInternetAvailable()) {


                    // Empty fields are reported before the email format is checked, so one tap
                    // shows at most one warning.
                    if (TextUtils.isEmpty(EMAIL.getText().toString()) || TextUtils.isEmpty(PASSWORD.getText().toString())) {
                        showbox("من فضلك تأكد من ادخال البيانات", R.drawable.warning);
                    } else {
                        if (isEmailValid(EMAIL.getText().toString()) == false) {
                            showbox("من فضلك أدخل بريد إلكتروني صالح", R.drawable.warning);
                        } else {

                            pDialog = new ProgressDialog(Loginpage.this);
                            pDialog.setMessage("جاري تسجيل الدخول ...");
                            pDialog.show();
                            // No password-length check is made here; only sign-up enforces a
                            // minimum.
                            SignIn(EMAIL.getText().toString(), PASSWORD.getText().toString());
                        }

                    }

                } else {
                    showbox("لا يوجد انترنت !!", R.drawable.warning);
                }
            }
        });


        SIGNUP.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isInternetAvailable()) {

                    if (TextUtils.isEmpty(EMAIL.getText().toString()) || TextUtils.isEmpty(PASSWORD.getText().toString())) {
                        showbox("من فضلك تأكد من ادخال البيانات", R.drawable.warning);
                    } else if (isEmailValid(EMAIL.getText().toString()) == false) {
                        showbox("من فضلك أدخل بريد إلكتروني صالح", R.drawable.warning);
                    } else if (PASSWORD.getText().toString().length() < 6) {
                        showbox("رجاءاً اختر كلمة المرور بعناية", R.drawable.warning);
                    } else {
                        // The catch only covers starting the request; failures reported later
                        // arrive in createAccount's callback.
                        try {

                            pDialog = new ProgressDialog(Loginpage.this);
                            pDialog.setMessage("جار انشاء حساب ...");
                            pDialog.show();
                            createAccount(EMAIL.getText().toString(), PASSWORD.getText().toString());
                        } catch (Exception ex) {
                            Toast.makeText(getApplicationContext(), ex.toString(), Toast.LENGTH_SHORT).show();
                        }
                    }

                } else {
                    showbox("لا يوجد انترنت !!", R.drawable.warning);
                }
            }
        });


    }

    /**
     * Whole-string, case-insensitive match: a local part of letters, digits, underscores, dots or
     * hyphens, then '@', one or more dot-terminated labels and a final label of at least two
     * letters. A host with no dot, or a one-letter ending, is rejected.
     */
    public static boolean isEmailValid(String email) {
        boolean isValid = false;
        String expression = "^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,}$";
        Pattern pattern = Pattern.compile(expression, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(email);
        if (matcher.matches()) {
            isValid = true;
        }
        return isValid;
    }

    /**
     * Creates the account and, on success, hides the sign-up button and opens Setusername so the
     * new user picks a display name. Any failure, such as an email already in use, gives the same
     * generic warning.
     */
    private void createAccount(String email, String password) {
        mAuth
                .createUserWithEmailAndPassword(email, password)
                .addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            showbox("تم التسجيل بنجاح", R.drawable.sucssful);
                            SIGNUP.setVisibility(View.GONE);

                            Intent nextpage = new Intent(Loginpage.this, Setusername.class);
                            startActivity(nextpage);


                        } else {
                            showbox("حدث خطأ ما , ربما الايميل مستخدم ", R.drawable.warning);

                        }
                        // Runs after either branch, so the dialog from the sign-up press is closed
                        // whatever the outcome.
                        pDialog.dismiss();
                    }
                });

    }

    /**
     * Shared by the guest and sign-in buttons. On success it reads the user's type once and routes
     * by it; on failure it shows a single warning about the entered details.
     */
    private void SignIn(String email, String password) {
        mAuth.signInWithEmailAndPassword(email, password).addOnCompleteListener(new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(@NonNull Task<AuthResult> task) {
                if (task.isSuccessful()) {

                    FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
                    username = "";
                    uid = "";
                    try {
                        // A null display name makes toString throw; the catch leaves username
                        // empty, which sends the user to Setusername below.
                        username = user.getDisplayName().toString();
                        uid = user.getUid();


                    } catch (Exception ex) {
                        username = "";
                    }

                    // The type is read once from allusers/<uid>/f_utype rather than listened to,
                    // so a later change takes effect only at the next sign-in.
                    myRef = FirebaseDatabase.getInstance().getReference().child("allusers").child(uid).child("f_utype");
                    myRef.addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            String value = dataSnapshot.getValue(String.class);
                            try {
                                // A missing value throws on toString and is ignored, leaving
                                // usertype as it was.
                                usertype = value.toString();
                            } catch (Exception ex) {
                            }
                            // Users without a display name must pick one first
                            if (username != null && !username.isEmpty()) {
                                showbox("تم التسجيل بنجاح", R.drawable.sucssful);

                                // Compared case-insensitively; any other value shows the success
                                // toast but opens no screen.
                                if (usertype.equalsIgnoreCase("nuser")) {
                                    Intent nextpage = new Intent(Loginpage.this, Userprofile.class);
                                    startActivity(nextpage);

                                } else if (usertype.equalsIgnoreCase("admin")) {
                                    Intent nextpage = new Intent(Loginpage.this, Adminprofile.class);
                                    startActivity(nextpage);
                                }

                            } else {
                                Intent nextpage = new Intent(Loginpage.this, Setusername.class);
                                startActivity(nextpage);


                            }

                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {
                            // Only a warning is shown here; no screen is opened.
                            showbox("error got user type : the default is normal user profile", R.drawable.warning);

                        }
                    });


                } else {
                    showbox("يوجد خطأ في المعلومات التي تم تقديمها", R.drawable.warning);
                }
                // Runs as soon as authentication finishes, before the type lookup above has
                // answered; that lookup still navigates later.
                pDialog.dismiss();
            }
        });

    }


    /**
     * An empty override consumes Back, so this screen cannot be left with it.
     */
    @Override
    public void onBackPressed() {

    }

    /**
     * Shows txt beside the icon imgmsg in a custom long toast pinned to the top of the screen,
     * with white text on a dark background. Every warning and success message on this screen goes
     * through it.
     */
    public void showbox(String txt, int imgmsg) {
        //Creating the LinearLayout
        LinearLayout l1 = new LinearLayout(this);
        l1.setBackgroundResource(R.color.background_floating_material_dark);
        //Creating the TextView
        TextView tv = new TextView(this);
        tv.setTextColor(Color.WHITE);
        tv.setTextSize(15);
        tv.setGravity(Gravity.CENTER_VERTICAL);
        tv.setText(txt);
        //Creating the ImageView
        ImageView img = new ImageView(this);

        img.setImageResource(imgmsg);


        l1.addView(img);
        l1.addView(tv);


        l1.setGravity(Gravity.CENTER_HORIZONTAL);
        l1.setGravity(Gravity.CENTER_VERTICAL);
        l1.setPadding(10, 40, 10, 10);
        Toast toast = new Toast(this);
        toast.setView(l1);
        toast.setGravity(Gravity.TOP, 0, 0);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.show();

    }

    /**
     * Answers from the system's active-network record alone; no request is made.
     */
    public boolean isInternetAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        if (ni == null) {
            // There are no active networks.
            return false;
        } else
            return true;
    }

    /**
     * Starts activity i after x milliseconds. The one-second ticks do nothing, so waitapp(3000, i)
     * opens i about three seconds later.
     */
    public void waitapp(int x, final Intent i) {
        new CountDownTimer(x, 1000) {

            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                startActivity(i);
            }
        }.start();

    }
}
