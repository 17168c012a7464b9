/*
 * Lets the user pick a gallery image and upload it as their avatar. onCreate shows the current
 * avatar and wires the pick button to photos, which starts an ACTION_PICK request with code 2.
 * onActivityResult turns the returned Uri into a File through getFileFromUri and hands it to
 * updateFile. updateFile posts the file with the local token as a multipart request through
 * AsyncHttpClient. On a "success" code it shows a downsampled copy of the picked image and saves
 * that copy.
 */
package com.ralvanix.myapplication.activity.center;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.ralvanix.myapplication.R;
import com.ralvanix.myapplication.libs.GetHttpData;
import com.ralvanix.myapplication.service.Avatar;
import com.ralvanix.myapplication.service.shared.UserShared;
import com.ralvanix.myapplication.utils.BitmapUtils;
import com.ralvanix.myapplication.utils.FileUtils;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileNotFoundException;

import org.json.JSONException;
import org.json.JSONObject;

public class AvatarActivity extends AppCompatActivity {

    private ImageView avatar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        new UserShared(getApplication());

        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_center_avatar);

        avatar = findViewById(R.id.avatar);
        avatar.setImageBitmap(Avatar.getAvatarBitmap(getApplication()));

        findViewById(R.id.pick_up).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                photos();
            }
        });

        ImageView itemBack = findViewById(R.id.itemBack);
        itemBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private void photos() {
        Intent getImage = new Intent(Intent.ACTION_PICK, null);
        getImage.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        // Request code 2 is the value onActivityResult checks, so the two must change together.
        startActivityForResult(getImage, 2);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled picks and other request codes are ignored. A Uri that resolves to no existing
        // file is also dropped, with no toast.
        if (requestCode == 2 && resultCode == RESULT_OK) {
            Uri imageUri = data.getData();
            File file = getFileFromUri(imageUri, this);
            if (file != null && file.exists()) {
                try {
                    updateFile(file);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * A "content" Uri is resolved through the MediaStore lookup and a "file" Uri is resolved from
     * its path. Any other scheme, or a null Uri, gives null.
     */
    public File getFileFromUri(Uri uri, Context context) {
        File file = null;
        if (uri == null) {
            return file;
        }
        switch (uri.getScheme()) {
            case "content":
                file = getFileFromContentUri(uri, context);
                break;
            case "file":
                file = new File(uri.getPath());
                break;
        }
        return file;
    }

    /**
     * Looks up the filesystem path in the MediaStore DATA column. It returns null when the query
     * gives no cursor or no row, or the path is empty.
     */
    private File getFileFromContentUri(Uri contentUri, Context context) {
        File file = null;
        if (contentUri == null) {
            return file;
        }
        String[] filePathColumn = {MediaStore.Images.Media.DATA};
        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = contentResolver.query(contentUri, filePathColumn, null, null, null);
        if (cursor == null) {
            return file;
        }
        // Only the first row is read; a cursor without rows gives no path.
        String filePath = cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndex(filePathColumn[0])) : null;
        cursor.close();

        if (!TextUtils.isEmpty(filePath)) {
            file = new File(filePath);
        }
        return file;
    }

    /**
     * FileNotFoundException comes from RequestParams.put with a File. A missing or zero-length
     * file shows the path-error toast and sends nothing.
     */
    private void updateFile(final File file) throws FileNotFoundException {
        if (file.exists() && file.length() > 0) {
            AsyncHttpClient client = new AsyncHttpClient();
            RequestParams params = new RequestParams();
            UserShared usd = new UserShared(this);
            params.put("upload", file);
            params.put("lt_token", usd.getLocalToken());
            // Both callbacks show toasts and update the ImageView. AsyncHttpResponseHandler
            // delivers them on the looper of the thread that created it, which is the main thread
            // here.
            client.post(GetHttpData.toServer("https://uc.portal.example/upload-avatar.html"), params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    String jsonData = new String(responseBody);
                    try {
                        JSONObject jsonObject = new JSONObject(jsonData);
                        if (jsonObject.getString("code").equals("success")) {
                            Toast.makeText(AvatarActivity.this, "上传成功", Toast.LENGTH_LONG).show();
                            // The display copy is decoded downsampled toward 400x400 from the
                            // picked file. The same bitmap is saved as
                            // /Ralvanix/image/avatar/avatar.jpg.
                            Bitmap bitmap = BitmapUtils.decodeSampledBitmapFromFd(file.getPath(), 400, 400);
                            avatar.setImageBitmap(bitmap);

                            FileUtils.savaImage(bitmap, "/Ralvanix/image/avatar", "avatar.jpg");
                        } else if (jsonObject.getString("code").equals("logout")) {
                            Toast.makeText(AvatarActivity.this, "上传失败", Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(AvatarActivity.this, "上传失败", Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    // HTTP error statuses and transport errors show the same toast as a
                    // non-success code.
                    Toast.makeText(AvatarActivity.this, "上传失败", Toast.LENGTH_LONG).show();
                }
            });
        } else {
            Toast.makeText(this, "路径错误", Toast.LENGTH_LONG).show();
        }
    }
}
