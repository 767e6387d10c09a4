/*
 * Edits or deletes one forecast record under forecast/<cid> in the Firebase Realtime Database,
 * together with its picture in Firebase Storage. onCreate fills the title, description and picture
 * from intent extras. It also keeps the record id, picture URL and storage path in fields that the
 * save and delete handlers use later. Picking a picture runs the gallery and then a cropper
 * through onActivityResult, and the cropped image replaces the one shown. Saving uploads the shown
 * picture under a new random name before addnewforecast rewrites the record and del removes the
 * previous file; deleting removes the record and then its file after a confirmation.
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

public class Updateforecast extends AppCompatActivity {


    ImageView imcastpic;
    Button btsave, btspic, btdel;
    ProgressDialog pDialog;
    ImageButton imback;
    EditText eddec, edtitle;
    FirebaseStorage storage;
    StorageReference storageRef;
    StorageReference spaceRef;
    private DatabaseReference myRef;
    private DatabaseReference myRef2;
    private DatabaseReference myRefdel;
    private DatabaseReference myRef3;
    private DatabaseReference myRef4;
    private DatabaseReference myRef5;
    private DatabaseReference myRef7;
    /**
     * Request code for the gallery pick, matched in onActivityResult to tell that result apart
     * from the cropper's.
     */
    private static int RESULT_LOAD_IMAGE = 1;
    /**
     * The 52 ASCII letters that randomString draws from; a 15-character name has 52^15 possible
     * values.
     */
    static final String AB = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
    static SecureRandom rnd = new SecureRandom();

    Appfuns funs = new Appfuns();
    String forecastpis, filename, forecatid;
    String fccounterid, fpath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_updateforecast);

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
                startActivity(new Intent(getApplicationContext(), Forecastlist.class));

            }
        });

        storage = FirebaseStorage.getInstance();
        storageRef = storage.getReferenceFromUrl("gs://your-project-id.appspot.com");
        // Only an initial value; each save that uploads replaces spaceRef with a reference to a
        // freshly named file.
        spaceRef = storageRef.child("forecastpic/space.jpg");

        Intent intent = getIntent();
        // getStringExtra returns null for an absent key, so a missing cid, cpic, fccounid or
        // cpicpath makes toString throw. The empty catch then leaves that field and every one
        // after it null, and the picture unloaded.
        try {

            edtitle.setText(intent.getStringExtra("ctitle"));
            eddec.setText(intent.getStringExtra("cdesc"));
            forecatid = intent.getStringExtra("cid").toString();
            forecastpis = intent.getStringExtra("cpic").toString();
            fccounterid = intent.getStringExtra("fccounid").toString();
            fpath = intent.getStringExtra("cpicpath").toString();

            // Loads the current picture from its URL asynchronously. Once it is shown, getDrawable
            // is non-null, so the save handler takes its upload branch even when no new picture
            // was chosen.
            Picasso.with(getApplicationContext()).load(forecastpis).into(imcastpic);
        }

        catch (Exception ex)
        {

        }

        btspic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                // The result arrives in onActivityResult with RESULT_LOAD_IMAGE and is passed on
                // to the cropper.
                startActivityForResult(i, RESULT_LOAD_IMAGE);
            }
        });


        btdel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AlertDialog.Builder builder = new AlertDialog.Builder(Updateforecast.this);
                builder.setTitle("تأكيد حذف ");
                builder.setMessage("هل انت متأكد من حذف النشرة ؟");
                builder.setIcon(R.drawable.delete);

                builder.setPositiveButton("نعم", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Removes the whole record node; the file is deleted next by del, and
                        // neither call is awaited before the success message and navigation.
                        myRefdel = FirebaseDatabase.getInstance().getReference().child("forecast").child(forecatid);
                        myRefdel.removeValue();

                        del(fpath);

                        funs.showbox("تم  الحذف  بنجاح", R.drawable.sucssful, Updateforecast.this);

                        startActivity(new Intent(getApplicationContext(), Forecastlist.class));

                        dialog.dismiss();
                    }
                });
                builder.setNegativeButton("لا", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.dismiss();
                    }
                });

                AlertDialog alert = builder.create();
                alert.show();

            }
        });

        btsave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (funs.isInternetAvailable(Updateforecast.this)) {

                    // The form is rejected only when both fields are empty; a title with no
                    // description, for example, passes and writes an empty description.
                    if (TextUtils.isEmpty(edtitle.getText().toString()) && TextUtils.isEmpty(eddec.getText().toString())) {

                        funs.showbox("الرجاء تعبئة الحقول !!", R.drawable.warning, Updateforecast.this);

                    }
                    else {


                        // A new dialog for each save; it is closed either in addnewforecast or in
                        // the upload failure listener.
                        pDialog = new ProgressDialog(Updateforecast.this);
                        pDialog.setMessage("جار تعديل النشره");
                        pDialog.show();

                        if (imcastpic.getDrawable() != null) {

                            Toast.makeText(getApplicationContext(), "it has pic:", Toast.LENGTH_SHORT).show();

                            // For example "forecastpic/" plus 15 random letters plus ".jpg". The
                            // same string is passed to addnewforecast as the new g_picpath, so a
                            // later edit or delete can find and remove this file.
                            filename = "forecastpic/" + randomString(15) + ".jpg";
                            spaceRef = storageRef.child(filename);

                            imcastpic.setDrawingCacheEnabled(true);
                            imcastpic.buildDrawingCache();

                            // The pixels are taken from the displayed drawable, which is cast to
                            // BitmapDrawable to reach its Bitmap.
                            BitmapDrawable draw = (BitmapDrawable) imcastpic.getDrawable();
                            Bitmap bitmap = draw.getBitmap();

                            ByteArrayOutputStream baos = new ByteArrayOutputStream();
                            // JPEG quality 40 out of 100 keeps the upload small at the cost of
                            // detail.
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 40, baos);

                            byte[] data = baos.toByteArray();

                            UploadTask uploadTask = spaceRef.putBytes(data);
                            // On upload failure the progress dialog closes and an error is shown;
                            // the record and its old file stay as they were.
                            uploadTask.addOnFailureListener(new OnFailureListener() {
                                @Override
                                public void onFailure(@NonNull Exception exception) {
                                    pDialog.dismiss();
                                    funs.showbox("حدث خطا ما !!", R.drawable.warning, Updateforecast.this);
                                }
                            }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                                @Override
                                public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                                    @SuppressWarnings("VisibleForTests")
                                    Uri downloadUrl = taskSnapshot.getDownloadUrl();

                                    // The database is updated only after a successful upload, so
                                    // the stored URL always refers to a file that was uploaded;
                                    // only then is the old file deleted.
                                    addnewforecast(downloadUrl.toString(), filename);
                                    del(fpath);
                                }
                            });
                        }

                        else {
                            Toast.makeText(getApplicationContext(), "it has no pic:", Toast.LENGTH_SHORT).show();

                            // No picture shown yet keeps the forecast's own picture, which is the
                            // marker "no" for a forecast without one; del() checks for it and
                            // skips any Storage deletion.
                            addnewforecast(forecastpis, fpath);
                        }

                    }

                } else {

                    funs.showbox("لا يوجد انترنت", R.drawable.warning, Updateforecast.this);

                }


            }
        });
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful gallery pick is not shown directly; it is sent to the cropper with a 6:3
        // (2:1) frame and guidelines on.
        if (requestCode == RESULT_LOAD_IMAGE && resultCode == RESULT_OK && null != data) {
            Uri selectedImage = data.getData();

            CropImage.activity(selectedImage)
                    .setGuidelines(CropImageView.Guidelines.ON)
                    .setAspectRatio(6, 3)
                    .start(this);
        }


        // A separate check, not an else, because the cropper reports back through a later call to
        // this method with its own request code.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                Uri resultUri = result.getUri();

                // Showing the cropped image is what the save handler later reads back and uploads.
                imcastpic.setImageURI(resultUri);

                btsave.setEnabled(true);
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                Exception error = result.getError();
                funs.showbox("حدث خطا ما !!", R.drawable.warning, Updateforecast.this);
            }
        }
    }


    /**
     * Builds a string of len letters, each chosen independently by SecureRandom from AB; used for
     * upload file names.
     */
    String randomString(int len) {
        StringBuilder sb = new StringBuilder(len);
        for (int i = 0; i < len; i++)
            sb.append(AB.charAt(rnd.nextInt(AB.length())));
        return sb.toString();
    }

    /**
     * Writes the record's keys one setValue at a time: title, description, picture URL, id,
     * picture path and then the timestamp. newpic and castpath are either the new upload's URL and
     * path or the current ones. Key f_ is not written, so any value stored there is kept.
     */
    public void addnewforecast(String newpic,String castpath) {
        try {

            myRef = FirebaseDatabase.getInstance().getReference().child("forecast").child(forecatid).child("a_casttitle");
            myRef.setValue(edtitle.getText().toString());

            myRef2 = FirebaseDatabase.getInstance().getReference().child("forecast").child(forecatid).child("b_castdes");
            myRef2.setValue(eddec.getText().toString());

            myRef3 = FirebaseDatabase.getInstance().getReference().child("forecast").child(forecatid).child("c_castpic");
            myRef3.setValue(newpic.toString());


            myRef5 = FirebaseDatabase.getInstance().getReference().child("forecast").child(forecatid).child("e_castid");
            myRef5.setValue(forecatid.toString());


            myRef7 = FirebaseDatabase.getInstance().getReference().child("forecast").child(forecatid).child("g_picpath");
            myRef7.setValue(castpath.toString());

            Calendar c = Calendar.getInstance();

            // A 12-hour clock with an AM/PM marker; Locale.US keeps the digits and marker in ASCII
            // whatever the device language.
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy hh:mm aa", Locale.US);
            final String strDate = sdf.format(c.getTime());


            myRef4 = FirebaseDatabase.getInstance().getReference().child("forecast").child(forecatid).child("d_castdate");
            myRef4.setValue(strDate.toString());


            // pDialog exists here because this method is reached only from the save handler, which
            // creates it first.
            pDialog.dismiss();
            edtitle.setText("");
            eddec.setText("");
            // Clears the form and picture before leaving for the forecast list.
            imcastpic.setImageResource(android.R.color.transparent);

            funs.showbox("تم التعديل بنجاح", R.drawable.sucssful,Updateforecast.this);

            startActivity(new Intent(getApplicationContext(), Forecastlist.class));


        } catch (Exception ex) {
            // Errors thrown while writing are reported as a toast carrying the exception text.
            Toast.makeText(getApplicationContext(), "erorr" + ex.toString(), Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Deletes a picture file from Storage by its path. A path equal to "no", ignoring case, marks
     * a record with no file and is skipped. The path must not be null, since equalsIgnoreCase is
     * called on it.
     */
    public void del(String path) {

        if (!path.equalsIgnoreCase("no")) {
            // Create a storage reference from our app
            StorageReference storageRef = storage.getReferenceFromUrl("gs://your-project-id.appspot.com");
            // Create a reference to the file to delete
            StorageReference picRef = storageRef.child(path);
            // Delete the file
            picRef.delete().addOnSuccessListener(new OnSuccessListener() {
                @Override
                public void onSuccess(Object o) {
                }

            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception exception) {
                }
            });
        }
    }



    // Back navigation is disabled on this screen
    @Override
    public void onBackPressed() {
    }
}
