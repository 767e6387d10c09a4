/*
 * Lets a user post a general news item with a title, a description and an optional picture. The
 * picture is picked from the gallery, cropped to a 6:3 frame and shown in imupic. On save it is
 * compressed and uploaded to Firebase Storage, and when there is a picture addnewforecast runs
 * only after the upload succeeds. addnewforecast writes the item under genews, decrements
 * idcounter (kept in step with appsetteng/idgencounter by a listener), writes the new value back,
 * and calls addviewcount to give the item a view counter of "0". randomString supplies the storage
 * file names and the item keys.
 */
package com.zendelin.hebronweather;

import android.app.ProgressDialog;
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
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.ByteArrayOutputStream;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class Addgenews extends AppCompatActivity {
    ImageButton imback;
    Button btsave, btspic;
    Appfuns funs = new Appfuns();
    /**
     * Request code for the gallery pick, matched in onActivityResult to tell it apart from the
     * crop result.
     */
    private static int RESULT_LOAD_IMAGE = 1;
    private DatabaseReference reviewcount;
    ImageView imupic;
    ProgressDialog pDialog;
    FirebaseStorage storage;
    StorageReference storageRef;
    StorageReference spaceRef;
    EditText eddec, edtitle;
    /**
     * Mirrors the idgencounter node; addnewforecast decrements it for each new item, so later
     * items carry smaller numbers.
     */
    int idcounter;
    private DatabaseReference myRef;
    private DatabaseReference myRef2;
    /**
     * Set just before an upload and read in the success callback, so the stored path names the
     * file that was uploaded.
     */
    String filename;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addgenews);
        eddec = findViewById(R.id.eddec);
        edtitle = findViewById(R.id.edtitle);
        btsave = findViewById(R.id.btsave);
        btspic = findViewById(R.id.btspic);
        imupic = findViewById(R.id.imupic);
        storage = FirebaseStorage.getInstance();
        storageRef = storage.getReferenceFromUrl("gs://your-project-id.appspot.com");
        spaceRef = storageRef.child("gennewspic/space.jpg");
        imback = findViewById(R.id.imback);
        imback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getApplicationContext(), Adminprofile.class));
            }
        });
        // Read by the listener below and written by addnewforecast, so both share one stored
        // counter.
        myRef2 = FirebaseDatabase.getInstance().getReference().child("appsetteng").child("idgencounter");
        // This keeps idcounter in step with "idgencounter". A missing node leaves idcounter as it
        // is (0 at first); a stored value must be a numeric string, or parseInt throws.
        myRef2.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                String value = dataSnapshot.getValue(String.class);
                if (value != null) {
                    idcounter = Integer.parseInt(value);
                }
            }

            @Override
            public void onCancelled(DatabaseError error) {

            }
        });
        btspic.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent i = new Intent(Intent.ACTION_PICK,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                // The chosen image comes back through onActivityResult, which passes it on to the
                // cropper.
                startActivityForResult(i, RESULT_LOAD_IMAGE);
            }
        });
        btsave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (funs.isInternetAvailable(Addgenews.this) == true) {
                    // A warning appears only when both fields are empty; a post with just a title
                    // or just a description is accepted.
                    if (TextUtils.isEmpty(edtitle.getText().toString()) && TextUtils.isEmpty(eddec.getText().toString())) {
                        funs.showbox("الرجاء تعبئة الحقول !!", R.drawable.warning, Addgenews.this);
                    } else {
                        // Dismissed either by addnewforecast or by the upload failure callback.
                        pDialog = new ProgressDialog(Addgenews.this);
                        pDialog.setMessage("جار إضافة الخبر");
                        pDialog.show();
                        // A picture is uploaded only when imupic shows a bitmap. After a save it
                        // is set to a transparent color, which counts as no picture.
                        if (imupic.getDrawable() instanceof BitmapDrawable) {
                            // 15 random letters give a fresh name in the gennewspic folder for
                            // each upload, so pictures do not overwrite one another.
                            filename = "gennewspic/" + randomString(15) + ".jpg";
                            spaceRef = storageRef.child(filename);
                            imupic.setDrawingCacheEnabled(true);
                            imupic.buildDrawingCache();
                            BitmapDrawable draw = (BitmapDrawable) imupic.getDrawable();
                            Bitmap bitmap = draw.getBitmap();
                            ByteArrayOutputStream baos = new ByteArrayOutputStream();
                            // JPEG at quality 40 keeps the upload small; the bytes are sent with
                            // putBytes with no file written on the device.
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 40, baos);
                            byte[] data = baos.toByteArray();
                            UploadTask uploadTask = spaceRef.putBytes(data);
                            // If the upload fails, addnewforecast is never called; the progress
                            // dialog closes and an error is shown.
                            uploadTask.addOnFailureListener(new OnFailureListener() {
                                @Override
                                public void onFailure(@NonNull Exception exception) {
                                    pDialog.dismiss();
                                    funs.showbox("حدث خطا ما !!", R.drawable.warning, Addgenews.this);
                                }
                            }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                                @Override
                                public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                                    // The download URL is stored in the item as c_castpic, and
                                    // filename as g_picpath.
                                    Uri downloadUrl = taskSnapshot.getDownloadUrl();
                                    addnewforecast(downloadUrl.toString(), filename);
                                }
                            });
                        } else {
                            // "no" in both the picture and the path fields marks an item without a
                            // picture.
                            addnewforecast("no", "no");
                        }
                    }
                } else {
                    funs.showbox("لا يوجد انترنت", R.drawable.warning, Addgenews.this);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // First step: a picked image is sent to the cropper, whose result comes back later with
        // the cropper's own request code.
        if (requestCode == RESULT_LOAD_IMAGE && resultCode == RESULT_OK
                && null != data) {
            Uri selectedImage = data.getData();
            CropImage.activity(selectedImage)
                    .setGuidelines(CropImageView.Guidelines.ON)
                    .setAspectRatio(6, 3)
                    .start(this);
        }
        // Second step: a successful crop shows the cropped image in imupic, which is what the save
        // handler uploads.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                Uri resultUri = result.getUri();
                imupic.setImageURI(resultUri);
                btsave.setEnabled(true);
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                result.getError();
                funs.showbox("حدث خطا ما !!", R.drawable.warning, Addgenews.this);
            }
        }
    }

    static final String AB = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
    static SecureRandom rnd = new SecureRandom();

    /**
     * Each of the len characters is drawn with SecureRandom from the 52 letters in AB; for example
     * randomString(15) gives 15 letters, one of 52^15 possible strings.
     */
    String randomString(int len) {
        StringBuilder sb = new StringBuilder(len);
        for (int i = 0; i < len; i++)
            sb.append(AB.charAt(rnd.nextInt(AB.length())));
        return sb.toString();
    }

    /**
     * newpic and filepath are the download URL and storage path, or "no" and "no" when there is no
     * picture.
     */
    public void addnewforecast(String newpic, String filepath) {
        try {
            myRef = FirebaseDatabase.getInstance().getReference().child("genews");
            // A stored counter of 0 gives this item -1, the next one -2, and so on; the new value
            // is also written back to idgencounter below.
            idcounter--;
            // The 20-letter key is used both as the item's node name and as e_castid inside the
            // item.
            String cid = randomString(20);
            DatabaseReference message_root = myRef.child(cid);
            Map<String, Object> map2 = new HashMap<String, Object>();
            map2.put("a_casttitle", edtitle.getText().toString());
            map2.put("b_castdes", eddec.getText().toString());
            map2.put("c_castpic", newpic);
            Calendar c = Calendar.getInstance();
            // hh with aa is the 12-hour clock with an AM/PM marker; Locale.US keeps the digits and
            // marker fixed.
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy hh:mm aa", Locale.US);
            map2.put("d_castdate", sdf.format(c.getTime()));
            map2.put("e_castid", cid);
            // Stored as a number here, while the copy in idgencounter is stored as a string.
            map2.put("f_idconter", idcounter);
            map2.put("g_picpath", filepath);
            myRef2.setValue(String.valueOf(idcounter));
            message_root.updateChildren(map2);
            pDialog.dismiss();
            edtitle.setText("");
            eddec.setText("");
            // Clears the picture so the next save sees no bitmap and posts without one unless a
            // new picture is chosen.
            imupic.setImageResource(android.R.color.transparent);
            addviewcount(cid);
            funs.showbox("تمت الاضافة بنجاح", R.drawable.sucssful, Addgenews.this);
            startActivity(new Intent(getApplicationContext(), Adminprofile.class));
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Gives the item with key id a counter of "0" under viewcounts.
     */
    public void addviewcount(final String id) {
        reviewcount = FirebaseDatabase.getInstance().getReference().child("viewcounts");
        // A one-time read; the hasChild check keeps it from resetting an existing count.
        reviewcount.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // create the counter only if it does not exist yet
                if (!dataSnapshot.hasChild(id)) {
                    Map<String, Object> map = new HashMap<String, Object>();
                    reviewcount.updateChildren(map);
                    Map<String, Object> map2 = new HashMap<String, Object>();
                    map2.put(id, "0");
                    reviewcount.updateChildren(map2);
                }
            }

            @Override
            public void onCancelled(DatabaseError error) {

            }
        });
    }

}
