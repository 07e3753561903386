/*
 * Collects image file paths into one list and shows them in a grid whose tap ends the activity
 * with the chosen path. onCreate fills the list synchronously before it attaches the adapter. It
 * first queries the media store newest first, then walks the app's local images folder depth
 * first, and both feed addPath. Because addPath skips paths already present, a file found by both
 * sources keeps its media-store place. The adapter and the click listener read the same list by
 * grid position, so the list must not change once the adapter is set.
 */
package com.talsaro.android.KidApp.activitys;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.talsaro.android.KidApp.R;
import com.talsaro.android.KidApp.utils.ConstantUtils;
import com.talsaro.android.KidApp.utils.ViewUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Picks one picture: the phone's images (MediaStore) and those under the SugrKid images folder, in
 * a grid. A tap returns RESULT_OK with the file path as the only entry of the String list extra
 * "picker_result".
 */
public class PhotoPickerActivity extends BaseActivity {
    public static final String EXTRA_RESULT = "picker_result";

    /**
     * Grid position equals the index here, and getItemId also returns the position.
     */
    private List<String> paths = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_photo_picker);
        ViewUtil.scaleContentView((ViewGroup) findViewById(R.id.activity_photo_picker_root));
        ((TextView) findViewById(R.id.fragment_back_header_title)).setText(R.string.na_photo_picker_title);
        findViewById(R.id.fragment_back_header_backicon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The media store goes first, so with later duplicates skipped its newest-first order
        // stays at the head of the list.
        loadMediaStoreImages();
        loadFolderImages(new File(ConstantUtils.LOCALDIR, "images"));

        GridView gridView = (GridView) findViewById(R.id.activity_photo_picker_gv);
        // Shown when neither source added a path.
        gridView.setEmptyView(findViewById(R.id.activity_photo_picker_empty));
        gridView.setAdapter(new PhotoAdapter());
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ArrayList<String> result = new ArrayList<>();
                result.add(paths.get(position));
                Intent data = new Intent();
                data.putStringArrayListExtra(EXTRA_RESULT, result);
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }

    /**
     * Newest first. A phone without a media provider gives no cursor.
     */
    private void loadMediaStoreImages() {
        Cursor cursor = null;
        try {
            // Only the DATA column is requested, so column 0 below is the file path.
            cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Media.DATA}, null, null,
                    MediaStore.Images.Media.DATE_ADDED + " DESC");
            while (cursor != null && cursor.moveToNext()) {
                // Any exception in the loop, for instance from a row whose path is null, ends the
                // scan; paths added up to then stay in the list.
                addPath(new File(cursor.getString(0)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs even when the loop threw, so the cursor is always closed.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private void loadFolderImages(File dir) {
        // listFiles gives null when the folder is missing, is not a directory or cannot be read;
        // then nothing is added.
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                loadFolderImages(file);
            } else {
                addPath(file);
            }
        }
    }

    /**
     * Only existing, non-empty jpg/png files, each once. The empty crop targets that the callers
     * create beforehand are left out.
     */
    private void addPath(File file) {
        String name = file.getName().toLowerCase();
        // file.length() is 0 for a file that does not exist, so this test also drops media-store
        // rows whose file is gone; contains is a linear scan of the list.
        if ((name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png"))
                && file.length() > 0 && !paths.contains(file.getAbsolutePath())) {
            paths.add(file.getAbsolutePath());
        }
    }

    class PhotoAdapter extends BaseAdapter {
        /**
         * Both the cell height and the decode target are a third of the screen width, so 1080 px
         * gives 360.
         */
        private int size = getResources().getDisplayMetrics().widthPixels / 3;

        @Override
        public int getCount() {
            return paths.size();
        }

        @Override
        public Object getItem(int position) {
            return paths.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView imageView = (ImageView) convertView;
            if (imageView == null) {
                imageView = new ImageView(PhotoPickerActivity.this);
                imageView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, size));
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
            // Decoded on the UI thread on every bind, with no cache; a null bitmap from an
            // unreadable file clears the image a recycled view showed.
            imageView.setImageBitmap(decodeThumbnail(paths.get(position)));
            return imageView;
        }

        /**
         * Decodes at roughly the cell size, so a grid of camera photos fits in memory.
         */
        private Bitmap decodeThumbnail(String path) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // This first pass reads only outWidth and outHeight and allocates no pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            int sample = 1;
            // Doubles while halving once more still leaves both sides at least size. With size 360
            // and a 4000x3000 photo the steps go 2, 4, 8, then 250 is below 360, so sample 8 gives
            // 500x375. If the bounds pass fails, the sides are -1 and sample stays 1.
            while (options.outWidth / (sample * 2) >= size && options.outHeight / (sample * 2) >= size) {
                sample *= 2;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = sample;
            return BitmapFactory.decodeFile(path, options);
        }
    }
}
