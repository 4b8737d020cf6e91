/*
 * Plain stand-in for the image editor library (not served here): it edits nothing, it copies the
 * picture to the output path and returns it as unedited ("image_is_edit" false).
 */
package com.elnoren.imageeditlibrary.editimage;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class EditImageActivity extends Activity {

    public static void start(Activity activity, int mode, String path, String outPath, int requestCode) {
        Intent intent = new Intent(activity, EditImageActivity.class);
        intent.putExtra("file_path", path);
        intent.putExtra("extra_output", outPath);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String out = getIntent().getStringExtra("extra_output");
        try {
            Files.copy(new File(getIntent().getStringExtra("file_path")).toPath(), new File(out).toPath(),
                    StandardCopyOption.REPLACE_EXISTING);
            setResult(RESULT_OK, new Intent().putExtra("save_file_path", out).putExtra("image_is_edit", false));
        } catch (IOException e) {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
