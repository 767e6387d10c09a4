/*
 * Edits one existing breaking-news item stored in Firebase: the launching screen passes the item's
 * title, description, key, picture URL and picture storage path as intent extras, and onCreate
 * fills the form from them. Picking a gallery image starts a crop step, and its result is shown in
 * imcastpic. Saving uploads the shown picture under a new random name, then writes the fields
 * under breakingnews/<key> through addnewforecast and deletes the old file with del. Deleting
 * removes the node and its file. pDialog is shared: the save handler creates it and addnewforecast
 * dismisses it, so addnewforecast must run after a save click.
 */
package com.zendelin.hebronweather;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.squareup.picasso.Picasso;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.ByteArrayOutputStream;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class UpdateBreakingnews extends AppCompatActivity {
    Button btdel;
    Button btsave;
    Button btspic;
    EditText eddec;
    EditText edtitle;
    /**
     * Request code for the gallery pick; the crop step reports with the cropper library's own
     * request code, so onActivityResult tells the two apart.
     */
    private static int RESULT_LOAD_IMAGE = 1;
    /**
     * Alphabet for randomString, 52 letters with no digits or punctuation, so generated names stay
     * plain in storage paths.
     */
    static final String AB = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";

    ImageView imcastpic;
    String fccounterid;
    /**
     * Database key of the item being edited; every write in addnewforecast and the delete target
     * breakingnews/<this key>.
     */
    String forecatid;
    /**
     * Download URL of the current picture, loaded into imcastpic and written back unchanged when
     * no new upload happens.
     */
    String forecastpis;
    FirebaseStorage storage;
    StorageReference storageRef;
    StorageReference spaceRef;
    Appfuns funs = new Appfuns();
    private DatabaseReference myRefdel;
    private DatabaseReference myRef;
    private DatabaseReference myRef2;
    private DatabaseReference myRef3;
    private DatabaseReference myRef4;
    private DatabaseReference myRef5;
    private DatabaseReference myRef7;
    ProgressDialog pDialog;
    static SecureRandom rnd = new SecureRandom();
    String filename;
    /**
     * Storage path of the current picture; the value "no" marks an item without a stored file, and
     * del skips it.
     */
    String fpath;

    ImageButton imback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_breakingnews);
        eddec = findViewById(R.id.eddec);
        edtitle = findViewById(R.id.edtitle);
        btsave = findViewById(R.id.btsave);
        btspic = findViewById(R.id.btspic);
        btdel = findViewById(R.id.btdel);
        imcastpic = findViewById(R.id.imcastpic);
        imback = findViewById(R.id.imback);
        imback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes back to the list screen, since the system back button is disabled below.
                startActivity(new Intent(getApplicationContext(), Breakingnewslist.class));
            }
        });

        // initiating storage
        storage = FirebaseStorage.getInstance();
        // Root of the storage bucket; uploads and del both resolve paths from this root.
        storageRef = storage.getReferenceFromUrl("gs://your-project-id.appspot.com");
        spaceRef = storageRef.child("Breakingnewspic/space.jpg");

        Intent intent = getIntent();
        // The extras are read in order; getStringExtra returns null for a missing extra, and
        // toString on it throws, so the remaining fields stay null and the picture is not loaded.
        try {
            edtitle.setText(intent.getStringExtra("ctitle"));
            eddec.setText(intent.getStringExtra("cdesc"));
            forecatid = intent.getStringExtra("cid").toString();
            forecastpis = intent.getStringExtra("cpic").toString();
            fccounterid = intent.getStringExtra("fccounid").toString();
            fpath = intent.getStringExtra("cpicpath").toString();
            Picasso.with(getApplicationContext()).load(forecastpis).into(imcastpic);
        } catch (Exception e) {

        }

        btspic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the gallery; the chosen image comes back through onActivityResult and goes
                // to cropping before it is shown.
                Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(i, RESULT_LOAD_IMAGE);
            }
        });

        btdel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(UpdateBreakingnews.this);
                builder.setTitle("تأكيد حذف ");
                builder.setMessage("هل انت متأكد من حذف الخبر ؟");
                builder.setIcon(R.drawable.delete);
                builder.setPositiveButton("نعم", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Removal of the node and of the file are both started without waiting for
                        // them to finish, and the screen moves to the list right away.
                        myRefdel = FirebaseDatabase.getInstance().getReference().child("breakingnews").child(forecatid);
                        myRefdel.removeValue();
                        del(fpath);
                        funs.showbox("تم  الحذف  بنجاح", R.drawable.sucssful,UpdateBreakingnews.this);
                        startActivity(new Intent(getApplicationContext(), Breakingnewslist.class));
                        dialog.dismiss();
                    }
                });
                builder.setNegativeButton("لا", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
            }
        });


        btsave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Checks connectivity first so an offline save shows a warning instead of starting
                // writes and an upload.
                if (funs.isInternetAvailable(UpdateBreakingnews.this)) {
                    // Only a form with both title and description empty is refused; one filled
                    // field is enough to go on.
                    if (TextUtils.isEmpty(edtitle.getText().toString())
                            && TextUtils.isEmpty(eddec.getText().toString())) {
                        funs.showbox("الرجاء تعبئة الحقول !!", R.drawable.warning,UpdateBreakingnews.this);
                    } else {
                        pDialog = new ProgressDialog(UpdateBreakingnews.this);
                        pDialog.setMessage("جار تعديل الخبر");
                        pDialog.show();

                        // Any drawable counts, including the picture Picasso loaded from the
                        // item's own URL, so an unchanged image is still uploaded again under a
                        // new name.
                        if (imcastpic.getDrawable() != null) {
                            Toast.makeText(getApplicationContext(), "it has pic:", Toast.LENGTH_SHORT).show();
                            // The name is 16 + 15 + 4 = 35 characters, for example
                            // Breakingnewspic/ followed by 15 random letters and .jpg; filename is
                            // a field so the success callback can store it as the new path.
                            filename = "Breakingnewspic/" + randomString(15) + ".jpg";
                            spaceRef = storageRef.child(filename);
                            imcastpic.setDrawingCacheEnabled(true);
                            imcastpic.buildDrawingCache();
                            BitmapDrawable draw = (BitmapDrawable) imcastpic.getDrawable();
                            Bitmap bitmap = draw.getBitmap();
                            ByteArrayOutputStream baos = new ByteArrayOutputStream();
                            // JPEG quality 10 of 100 keeps the uploaded bytes small at a cost in
                            // image quality.
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 10, baos);
                            byte[] data = baos.toByteArray();
                            // The upload is asynchronous; exactly one of the two listeners below
                            // runs when it ends.
                            UploadTask uploadTask = spaceRef.putBytes(data);
                            uploadTask.addOnFailureListener(new OnFailureListener() {
                                @Override
                                public void onFailure(@NonNull Exception exception) {
                                    // The record and its old file stay as they were
                                    pDialog.dismiss();
                                    funs.showbox("حدث خطا ما !!", R.drawable.warning,UpdateBreakingnews.this);
                                }
                            }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                                @Override
                                public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                                    Uri downloadUrl = taskSnapshot.getDownloadUrl();
                                    // The database is only updated after a successful upload, and
                                    // only then is the old file deleted.
                                    addnewforecast(downloadUrl.toString(), filename);
                                    // fpath still holds the previous path here, because only the
                                    // database record was changed to filename, so this removes the
                                    // replaced file.
                                    del(fpath);

                                }
                            });
                        } else {
                            Toast.makeText(getApplicationContext(), "it has no pic:", Toast.LENGTH_SHORT).show();
                            // No picture shown yet keeps the item's own picture fields, which are
                            // "no" for an item without one so that a later del() skips the
                            // storage delete.
                            addnewforecast(forecastpis,fpath);


                        }


                    }
                } else {
                    funs.showbox("لا يوجد انترنت", R.drawable.warning,UpdateBreakingnews.this);
                }
            }
        });






    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The check on data skips the cancelled case, where no intent comes back.
        if (requestCode == RESULT_LOAD_IMAGE && resultCode == RESULT_OK && null != data) {

            Uri selectedImage = data.getData();
            // start cropping activity for pre-acquired image saved on the device
            CropImage.activity(selectedImage)
                    .setGuidelines(CropImageView.Guidelines.ON)
                    .setAspectRatio(6, 3)
                    .start(this);


        }

        // The cropper reports back to this same method; a success puts the cropped image in
        // imcastpic, and save then treats it as the picture to upload.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                Uri resultUri = result.getUri();
                imcastpic.setImageURI(resultUri);
                btsave.setEnabled(true);
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                result.getError();
                funs.showbox("حدث خطا ما !!", R.drawable.warning,UpdateBreakingnews.this);
            }
        }
    }

    /**
     * Builds len characters, each drawn uniformly from AB by SecureRandom; with len 0 it returns
     * an empty string.
     */
    String randomString(int len) {
        StringBuilder sb = new StringBuilder(len);
        for (int i = 0; i < len; i++)
            sb.append(AB.charAt(rnd.nextInt(AB.length())));
        return sb.toString();
    }

    /**
     * newpic and castpath become c_castpic and g_picpath; the save handler passes either the new
     * upload's URL and path or the item's existing ones.
     */
    public void addnewforecast(String newpic,String castpath) {
    try {
                    // Each field is written by its own setValue call, so these are separate writes
                    // rather than one update, and the method does not wait for any of them.
                    myRef = FirebaseDatabase.getInstance().getReference().child("breakingnews").child(forecatid).child("a_casttitle");
                    myRef.setValue(edtitle.getText().toString());
                    myRef2 = FirebaseDatabase.getInstance().getReference().child("breakingnews").child(forecatid).child("b_castdes");
                    myRef2.setValue(eddec.getText().toString());
                    myRef3 = FirebaseDatabase.getInstance().getReference().child("breakingnews").child(forecatid).child("c_castpic");
                    myRef3.setValue(newpic.toString());
                    myRef5 = FirebaseDatabase.getInstance().getReference().child("breakingnews").child(forecatid).child("e_castid");
                    myRef5.setValue(forecatid.toString());
                    myRef7 = FirebaseDatabase.getInstance().getReference().child("breakingnews").child(forecatid).child("g_picpath");
                    myRef7.setValue(castpath.toString());
                    Calendar c = Calendar.getInstance();
                    // Stamps the edit time as two-digit day, month, four-digit year and a 12-hour
                    // clock with an AM or PM marker; Locale.US keeps digits and the marker in
                    // Latin form.
                    SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy hh:mm aa", Locale.US);
                    String strDate = sdf.format(c.getTime());
                    myRef4 = FirebaseDatabase.getInstance().getReference().child("breakingnews").child(forecatid).child("d_castdate");
                    myRef4.setValue(strDate.toString());
                    // pDialog must have been created by the save handler; addnewforecast is only
                    // called from there.
                    pDialog.dismiss();
                    edtitle.setText("");
                    eddec.setText("");
                    // Clears the form so nothing old stays visible while the list screen opens.
                    imcastpic.setImageResource(android.R.color.transparent);
                    funs.showbox("تم التعديل بنجاح", R.drawable.sucssful,UpdateBreakingnews.this);
                    startActivity(new Intent(getApplicationContext(), Breakingnewslist.class));

            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), "erorr"+e.toString(), Toast.LENGTH_SHORT).show();
            }
        }

public void del(String path){
    // The match ignores case, so any casing of no skips the storage delete.
    if(!path.equalsIgnoreCase("no")){
        // Builds the reference from the bucket root on each call, so the path argument is relative
        // to that root, for example Breakingnewspic/<name>.jpg.
        StorageReference storageRef = storage.getReferenceFromUrl("gs://your-project-id.appspot.com");
        StorageReference picRef = storageRef.child(path);
        picRef.delete().addOnSuccessListener(new OnSuccessListener() {
            @Override
            public void onSuccess(Object o) {
                // File deleted successfully
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception exception) {
                // Deletion errors are ignored
            }
        });

    }
}

    /**
     * Empty on purpose so back does nothing; leaving the screen goes through imback, save or
     * delete, each of which opens the list screen.
     */
    @Override
    public void onBackPressed() {
    }

}
