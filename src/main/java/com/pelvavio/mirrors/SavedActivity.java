/*
 * Shows the saved picture's preview and offers to share the full image. CamActivity starts it with
 * fullPath and previewPath extras; onCreate decodes the preview file into the image view, and the
 * share button sends the full file's URI as JPEG to a chooser of ACTION_SEND targets.
 */
package com.pelvavio.mirrors;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.facewarp.funnyface.R;

import java.io.File;

/**
 * Show saved picture and provide options to share it.
 */
public class SavedActivity extends BaseActivity implements View.OnClickListener
{
    String          fullPath;
    String          previewPath;
    BitmapDrawable  previewDrawable;

    Uri getFileUri()
    {
        // A file URI built from the full image path, not the preview.
        return Uri.fromFile(new File(fullPath));
    }

    void shareImage()
    {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/jpeg");
        share.putExtra(Intent.EXTRA_STREAM, getFileUri());
        startActivity(Intent.createChooser(share, getResources().getString(R.string.prompt_share)));
    }

    @Override
    public void onClick(View view)
    {
        final int id = view.getId();

        switch (id) {
        case R.id.share_any:
            shareImage();
            // Logged after the chooser has been started.
            logEvent("share_any");
            break;
        default:
            break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.saved);

        Bundle args = getIntent().getExtras();

        fullPath = args.getString("fullPath");
        previewPath = args.getString("previewPath");
        findViewById(R.id.share_any).setOnClickListener(this);

        // decodeFile returns null when the file is missing or cannot be decoded, and the drawable
        // then holds no bitmap.
        Bitmap decoded = BitmapFactory.decodeFile(previewPath, null);

        previewDrawable = new BitmapDrawable(getResources(), decoded);
        ((ImageView) findViewById(R.id.image)).setImageDrawable(previewDrawable);
        resizeContainers();
        initViews();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        refreshScreen();
    }
}
