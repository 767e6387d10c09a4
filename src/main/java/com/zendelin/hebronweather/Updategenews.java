/*
 * Edits or deletes one news record stored under "genews" in the Firebase Realtime Database, whose
 * picture lives in Firebase Storage. The launching intent supplies the record key, title,
 * description, picture URL and storage path, which fill the form. A new picture goes gallery, then
 * crop, then the image view. Saving uploads the shown bitmap under a fresh random name, rewrites
 * the record through addnewforecast and then removes the old file through del. Deleting, after a
 * confirmation dialog, removes the record and its file; both flows then open Admingennewslist.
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

public class Updategenews extends AppCompatActivity {

    /**
     * Request code for the gallery pick; the crop screen's result comes back separately under
     * CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE.
     */
    private static int RESULT_LOAD_IMAGE = 1;
    ImageView imcastpic;
    EditText eddec,edtitle;
    ImageButton imback;

    /**
     * Each reference points at one child of the record and is rebuilt on every call to
     * addnewforecast or on delete.
     */
    private DatabaseReference myRef;
    private DatabaseReference myRef2;
    private DatabaseReference myRef3;
    private DatabaseReference myRef4;
    private DatabaseReference myRef5;
    private DatabaseReference myRef7;
    private DatabaseReference myRefdel;


    Button btsave,btspic,btdel;

    /**
     * Supplies showbox, which is given a message, an icon and this activity, and
     * isInternetAvailable, which gates saving.
     */
    Appfuns funs = new Appfuns();

    ProgressDialog pDialog;

    /**
     * Storage path of the picture uploaded by the current save; the upload success callback reads
     * it after the upload finishes.
     */
    String filename;
    String forecastpis;
    /**
     * Record key under "genews"; every database write and the delete use it.
     */
    String forecatid;
    String fccounterid;
    /**
     * Storage path of the record's current picture, handed to del once the record is deleted or a
     * new picture has been uploaded.
     */
    String fpath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_updategenews);


        //storage
        storage = FirebaseStorage.getInstance();
        // Root storage reference used to build child paths; spaceRef starts on a fixed file and is
        // replaced with the random path on each save.
        storageRef = storage.getReferenceFromUrl("gs://your-project-id.appspot.com");
        spaceRef = storageRef.child("gennewspic/space.jpg");

        eddec = findViewById(R.id.eddec);
        edtitle = findViewById(R.id.edtitle);

        btsave = findViewById(R.id.btsave);
        btspic = findViewById(R.id.btspic);
        btdel = findViewById(R.id.btdel);

        imcastpic = findViewById(R.id.imcastpic);
        imback = findViewById(R.id.imback);

        // System Back is ignored by onBackPressed, so apart from the save and delete flows this
        // button is the way off the screen.
        imback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(),Admingennewslist.class);
                startActivity(intent);
            }
        });


        Intent intent = getIntent();
        // The extras are read in order and the first missing one stops the block with a
        // NullPointerException from toString, which is swallowed: if "cid" is absent, forecatid,
        // the picture URL and both paths stay null and no picture loads.
        try {
            edtitle.setText(intent.getStringExtra("ctitle"));
            eddec.setText(intent.getStringExtra("cdesc"));
            forecatid = intent.getStringExtra("cid").toString();
            forecastpis = intent.getStringExtra("cpic").toString();
            fccounterid = intent.getStringExtra("fccounid").toString();
            fpath = intent.getStringExtra("cpicpath").toString();

            Picasso.with(getApplicationContext()).load(forecastpis).into(imcastpic);
        }catch (Exception e){}


        btspic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(
                        Intent.ACTION_PICK,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(i, RESULT_LOAD_IMAGE);
            }
        });


        btdel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                AlertDialog.Builder builder = new AlertDialog.Builder(Updategenews.this);
                //تعريف العنوان
                builder.setTitle("تأكيد حذف ");
                //تعريف الرسالة
                builder.setMessage("هل انت متأكد من حذف الخبر ؟");
                //تعريف الايقونة
                builder.setIcon(R.drawable.delete);

                //تعريف الزر ايجابي
                builder.setPositiveButton("نعم", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                        // Removes the whole record node, not just its fields; neither this call
                        // nor del is awaited, so the success box and navigation follow at once.
                        myRefdel = FirebaseDatabase.getInstance().getReference().child("genews").child(forecatid);
                        myRefdel.removeValue();

                        del(fpath);

                        funs.showbox("تم  الحذف  بنجاح",R.drawable.sucssful,Updategenews.this);

                        startActivity(new Intent(getApplicationContext(),Admingennewslist.class));

                        dialog.dismiss();
                    }});

                //تعريف الزر سلبي
                builder.setNegativeButton("لا", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Action for 'NO' Button
                        dialog.dismiss();
                    }});

                AlertDialog alert = builder.create();
                alert.show();


            }
        });


        btsave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(funs.isInternetAvailable(Updategenews.this)) {

                    // The warning appears only when both fields are empty; a title of "abc" with
                    // an empty description still goes on to save.
                    if (TextUtils.isEmpty(edtitle.getText().toString()) && TextUtils.isEmpty(eddec.getText().toString())) {

                        funs.showbox("الرجاء تعبئة الحقول !!",R.drawable.warning,Updategenews.this);
                    } else {


                        // Dismissed either in the upload failure callback or near the end of
                        // addnewforecast.
                        pDialog = new ProgressDialog(Updategenews.this);
                        pDialog.setMessage("جار تعديل الخبر");
                        pDialog.show();

                        // Any drawable counts, including the picture Picasso loaded from the
                        // record, so this branch uploads a new copy whenever the view shows
                        // something.
                        if (imcastpic.getDrawable() != null) {
                            Toast.makeText(getApplicationContext(), "it has pic:", Toast.LENGTH_SHORT).show();



                            // The new picture is stored under a fresh name, so the database path
                            // always points at the file uploaded in this save. gennewspic/ plus 15
                            // random letters plus .jpg gives a 30-character path.
                            filename = "gennewspic/" + randomString(15) + ".jpg";
                            spaceRef = storageRef.child(filename);

                            // إحضار الصورة لتحويلها الى ملف مصفوفة من البايتات
                            imcastpic.setDrawingCacheEnabled(true);
                            imcastpic.buildDrawingCache();
                            BitmapDrawable draw = (BitmapDrawable) imcastpic.getDrawable();
                            Bitmap bitmap = draw.getBitmap();
                            ByteArrayOutputStream baos = new ByteArrayOutputStream();
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 40, baos);
                            byte[] data = baos.toByteArray();
                            UploadTask uploadTask = spaceRef.putBytes(data);
                            uploadTask.addOnFailureListener(new OnFailureListener() {
                                @Override
                                public void onFailure(@NonNull Exception exception) {
                                    // The record and its old picture stay as they were
                                    pDialog.dismiss();
                                    funs.showbox("حدث خطا ما !!",R.drawable.warning,Updategenews.this);
                                }
                            }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                                @Override
                                public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {

                                    // The download URL becomes c_castpic and the random filename
                                    // becomes g_picpath.
                                    Uri downloadUrl = taskSnapshot.getDownloadUrl();
                                    addnewforecast(downloadUrl.toString(), filename);

                                    // The old file is removed only after the new URL and path have
                                    // been written to the record, so the record never points at
                                    // the deleted file.
                                    del(fpath);

                                }
                            });
                        } else {
                            Toast.makeText(getApplicationContext(), "it has no pic:", Toast.LENGTH_SHORT).show();
                            // No picture shown yet keeps the record's own picture; "no" for both
                            // the picture URL and the path is the marker that del checks for and
                            // skips.
                            addnewforecast(forecastpis, fpath);
                        }

                    }

                }else{
                    funs.showbox("لا يوجد انترنت",R.drawable.warning,Updategenews.this);
                }

            }


        });




    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The gallery result only starts the crop screen with a 6:3 (2:1) frame; the image view is
        // set when the crop result arrives.
        if (requestCode == RESULT_LOAD_IMAGE && resultCode == RESULT_OK
                && null != data) {
            Uri selectedImage = data.getData();
            CropImage.activity(selectedImage)
                    .setGuidelines(CropImageView.Guidelines.ON)
                    .setAspectRatio(6,3)

                    .start(this);
        }

        // A cancelled crop matches neither branch below and leaves the image view as it was.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                Uri resultUri = result.getUri();
                imcastpic.setImageURI(resultUri);
                // Save is enabled here once a cropped picture is in place.
                btsave.setEnabled(true);
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                result.getError();
                funs.showbox("حدث خطا ما !!",R.drawable.warning,Updategenews.this);
            }
        }
    }


    //توليد اسم عشوائي للصورة

    static final String AB = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
    static SecureRandom rnd = new SecureRandom();


    /**
     * Each character is drawn uniformly from the 52 letters of AB by SecureRandom; len 15 gives
     * 52^15 possible names, making a clash with an existing file unlikely.
     */
    String randomString( int len ){
        StringBuilder sb = new StringBuilder( len );
        for( int i = 0; i < len; i++ )
            sb.append( AB.charAt( rnd.nextInt(AB.length()) ) );
        return sb.toString();
    }


    //storage

    FirebaseStorage storage ;
    StorageReference storageRef;
    StorageReference spaceRef;




    /**
     * Updates the existing record named by forecatid with six separate setValue calls (title,
     * description, picture URL, key, picture path, date) rather than one map write, so each field
     * is written independently and none is awaited.
     */
    public void addnewforecast(String newpic,String castpath){

        try {

            // add name   title
            myRef = FirebaseDatabase.getInstance().getReference().child("genews").child(forecatid).child("a_casttitle");
            myRef.setValue(edtitle.getText().toString());


            // add castname   des
            myRef2 = FirebaseDatabase.getInstance().getReference().child("genews").child(forecatid).child("b_castdes");
            myRef2.setValue(eddec.getText().toString());

            // add casttpic   pic
            myRef3 = FirebaseDatabase.getInstance().getReference().child("genews").child(forecatid).child("c_castpic");
            myRef3.setValue(newpic.toString());


            // add castid
            myRef5 = FirebaseDatabase.getInstance().getReference().child("genews").child(forecatid).child("e_castid");
            myRef5.setValue(forecatid.toString());


            // add picture storage path
            myRef7 = FirebaseDatabase.getInstance().getReference().child("genews").child(forecatid).child("g_picpath");
            myRef7.setValue(castpath.toString());


            // The timestamp is the device's local time when the save runs, not the upload time.
            Calendar c = Calendar.getInstance();

            // Pattern gives day/month/year with a 12-hour clock and AM/PM marker; Locale.US keeps
            // Western digits and the English marker whatever the device language.
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy hh:mm aa", Locale.US);
            String strDate = sdf.format(c.getTime());

            //add date
            myRef4 = FirebaseDatabase.getInstance().getReference().child("genews").child(forecatid).child("d_castdate");
            myRef4.setValue(strDate.toString());




            // The progress dialog opened by the save button is closed here once the record is
            // written; an exception before this line leaves it showing.
            pDialog.dismiss();

            // تصفير الحقول بعد الاضافه

            edtitle.setText("");
            eddec.setText("");
            imcastpic.setImageResource(android.R.color.transparent);

            funs.showbox("تم التعديل بنجاح",R.drawable.sucssful,Updategenews.this);

            startActivity(new Intent(getApplicationContext(),Admingennewslist.class));

        }catch (Exception e){
            // Any failure while writing ends here; the progress dialog stays open and the screen
            // does not navigate.
            Toast.makeText(getApplicationContext(),"erorr"+e.toString(),Toast.LENGTH_SHORT).show();
        }



    }

    public void del(String path){

        // "no" in any letter case marks a record without a stored picture, so nothing is deleted
        // for it.
        if(!path.equalsIgnoreCase("no")) {
// Create a storage reference from our app
            StorageReference storageRef = storage.getReferenceFromUrl("gs://your-project-id.appspot.com");
// Create a reference to the file to delete
            StorageReference picRef = storageRef.child(path);
            picRef.delete().addOnSuccessListener(new OnSuccessListener() {
                @Override
                public void onSuccess(Object o) {

                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception exception) {
                    // Uh-oh, an error occurred!
                }
            });
        }

    }


    @Override
    public void onBackPressed() {
        // back navigation is disabled on this screen
    }
}
