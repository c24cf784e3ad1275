/*
 * Lets the user choose the lock-screen background, either from the images in the asset folder "bg"
 * shown in a grid or from a photo picked in the gallery. A grid tap works in two steps: the first
 * passes the item's path to BackgroundApplier, whose listener marks the item selected, and a
 * second tap decodes the image at screen width by screen height minus 100 and saves it. A gallery
 * photo is decoded at a reduced sample size, turned upright by its EXIF tag, center-cropped to
 * that size and saved. Every save writes lock_bg.jpg in the app's files folder on a background
 * thread and then closes the screen.
 */
package destiny.gallerylocker.applock;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import destiny.gallerylocker.R;
import destiny.gallerylocker.broadcast.BackgroundApplier;
import destiny.gallerylocker.broadcast.DataListener;
import destiny.gallerylocker.broadcast.ReceiverRegistrar;
import destiny.gallerylocker.model.ChooserItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class BackGroundsActivity extends Activity implements AdapterView.OnItemClickListener {

    BackgroundAdapter adapter;
    /**
     * Display size in pixels, read in onCreate; both save paths target screenWidth by screenHeight
     * minus 100.
     */
    int screenWidth;
    int screenHeight;
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    /**
     * Grid positions index this list directly, so selectedIndex and the positions given to
     * onItemClick refer into it.
     */
    ArrayList<ChooserItem> backgrounds = new ArrayList<>();
    String assetFolder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_back_grounds);

        findViewById(R.id.head).setBackgroundColor(getResources().getColor(R.color.toolbar_color_unselected));

        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        prefsEditor = prefs.edit();

        AppLockUtils.setVisibilityByNightMode(findViewById(R.id.viewNightMode));

        DisplayMetrics outMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        screenWidth = outMetrics.widthPixels;
        screenHeight = outMetrics.heightPixels;
        // This name must match the "bg/" in the prefix built below and the asset prefix stripped
        // in onItemClick.
        assetFolder = "bg";

        TextView lockThemes = (TextView) findViewById(R.id.textView1);
        lockThemes.setTypeface(AppLockUtils.typeface);
        GridView gv = (GridView) findViewById(R.id.gridView1);

        // If listing the assets fails, the grid shows only the items added before the failure,
        // possibly none.
        try {
            for (String s : getAssets().list(assetFolder)) {
                backgrounds.add(new ChooserItem("file:///android_asset/bg/" + s, null, true));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        adapter = new BackgroundAdapter(this, backgrounds, assetFolder);
        gv.setAdapter(adapter);

        gv.setOnItemClickListener(this);

        // Registers dataListener under the tag "applock"; its callbacks redraw the grid.
        new ReceiverRegistrar(this, "applock", dataListener);

        findViewById(R.id.rlBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        findViewById(R.id.rlBtnGallery).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 1001 is what onActivityResult looks for to process the picked
                // image.
                startActivityForResult(new Intent(Intent.ACTION_PICK,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 1001);
            }
        });

    }

    /**
     * Set in onItemClick before BackgroundApplier runs and read back in applyListener, so it names
     * the item being applied.
     */
    private int selectedIndex;

    /**
     * Scales src by the larger of the two ratios so it covers the whole target, centers it, and
     * lets the canvas clip the overflow. Example: a 1000x500 source into width 720, height 1180
     * gives scale max(0.72, 2.36) = 2.36, a 2360x1180 image, dx = -820 and dy = 0, so 820 pixels
     * are cut from each side. The height parameter comes before the width.
     */
    private Bitmap centerCropBitmap(Bitmap src, int height, int width) {
        int w = src.getWidth();
        int h = src.getHeight();
        float scale = Math.max((float) width / w, (float) height / h);
        float nw = scale * w;
        float nh = scale * h;
        float dx = (width - nw)/2.f;
        float dy = (height - nh)/2.f;
        RectF rectF = new RectF(dx, dy, nw + dx, nh + dy);

        Bitmap bmpScaled = Bitmap.createBitmap(width, height, src.getConfig());
        Canvas canvas = new Canvas(bmpScaled);
        canvas.drawBitmap(src, null, rectF, null);
        return bmpScaled;
    }

    /**
     * Returns bm rotated according to its EXIF orientation. Returns null if path is null, and bm
     * as it is if the EXIF data cannot be read. Mirrored orientations fall to the default branch
     * and get only an identity copy.
     */
    private Bitmap rotateByExif(String path, Bitmap bm) {
        // Stays identity unless one of the three rotate tags is found.
        Matrix matrix = new Matrix();
        ExifInterface ei = null;
        if (path != null) {
            try {
                ei = new ExifInterface(path);
            } catch (IOException e) {
                e.printStackTrace();
                return bm;
            }
        }

        if (ei != null) {
            int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_UNDEFINED);

            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    matrix.preRotate(90);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    matrix.preRotate(180);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    matrix.preRotate(270);
                    break;
                default:
                    break;
            }
            // createBitmap sizes its result to the rotated bounds, so a 90 or 270 turn of a
            // 400x300 bitmap yields 300x400; filtering is on for smoother resampling.
            bm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
            return bm;
        }

        return null;
    }

    /**
     * A null uri returns null. When the content query gives no cursor, the uri's own path is used;
     * otherwise the file path comes from the first row's DATA column. An empty cursor makes
     * getString throw, which the caller in onActivityResult catches.
     */
    public String getPathFromUri(Uri uri) {
        String returnPath = null;
        if (uri != null) {
            String[] projection = {MediaStore.Images.Media.DATA};
            Cursor cursor = managedQuery(uri, projection, null, null, null);
            if (cursor == null) returnPath = uri.getPath();
            else {
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                cursor.moveToFirst();
                returnPath = cursor.getString(column_index);
            }
        }
        return returnPath;
    }

    /**
     * The AsyncTask writes the bitmap as JPEG at quality 100, replacing any earlier lock_bg.jpg;
     * onPreExecute and onPostExecute run on the UI thread, and the latter closes the screen after
     * doInBackground returns.
     */
    public void saveLockBackground(final Bitmap bitmap) {
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    FileOutputStream out = new FileOutputStream(new File(BackGroundsActivity.this.getFilesDir() + "/lock_bg.jpg"));
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    out.close();
                    System.out.println("background" + BackGroundsActivity.this.getFilesDir() + "/lock_bg.jpg");
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPreExecute() {
                Toast.makeText(BackGroundsActivity.this, "Saving..", Toast.LENGTH_SHORT).show();
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                Toast.makeText(BackGroundsActivity.this, "Lock Background has been set", Toast.LENGTH_SHORT).show();
                finish();
            }
        }.execute();

    }

    /**
     * Only OK results count. For 1001 a first decode with inJustDecodeBounds reads just the image
     * size into options, which AppLockUtils.calculateInSampleSize turns into a sample factor for
     * the real decode. Any exception along the way, including one from a null decode result, shows
     * an error toast and closes the screen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && requestCode == 1001) {
            if (data != null) {
                try {
                    String picturePath = getPathFromUri(data.getData());

                    Bitmap bitmap;
                    // The same target size as the asset path in onItemClick.
                    int height = screenHeight - 100;
                    int width = screenWidth;
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(picturePath, options);

                    options.inSampleSize = AppLockUtils.calculateInSampleSize(options, width, height);
                    options.inJustDecodeBounds = false;

                    bitmap = BitmapFactory.decodeFile(picturePath, options);
                    // Rotation is applied before cropping, so a rotated photo is cropped upright
                    // to the screen's width and height.
                    bitmap = rotateByExif(picturePath, bitmap);
                    bitmap = centerCropBitmap(bitmap, height, width);

                    saveLockBackground(bitmap);

                    // Stores the picked picture's path, not the saved file's, under "app_bg".
                    prefsEditor.putString("app_bg", picturePath);
                    prefsEditor.commit();

                    Toast.makeText(this, "Background has been set", Toast.LENGTH_SHORT).show();
                    finish();
                } catch (Exception e) {
                    Toast.makeText(this, "Error setting gallry background\n try again", Toast.LENGTH_SHORT).show();
                    finish();
                }
            }
        }

        // An OK result for 321 only confirms and closes; nothing is saved here.
        if (resultCode == Activity.RESULT_OK && requestCode == 321) {
            Toast.makeText(this, "Lock Background has been set", Toast.LENGTH_SHORT).show();
            finish();
        }

    }

    ArrayList<String> pickedPaths = new ArrayList<>();


    /**
     * Called by BackgroundApplier after apply: it marks the item at selectedIndex selected and
     * clears its bitmap before redrawing, so the next tap on it takes the save branch of
     * onItemClick.
     */
    private BackgroundApplier.Listener applyListener = new BackgroundApplier.Listener() {
        @Override
        public void onApplyRequired() {
            ChooserItem item = backgrounds.get(selectedIndex);
            item.selected = true;
            item.bitmap = null;
            adapter.notifyDataSetChanged();
            Toast.makeText(getApplicationContext(), "Select again to apply background", Toast.LENGTH_SHORT).show();

        }

        @Override
        public void onApplyDone() {

        }
    };


    /**
     * Receives lists through the registration made in onCreate; it logs both list sizes and
     * redraws the grid. The cast assumes ChooserItem elements, so a list of another type would
     * throw ClassCastException when iterated.
     */
    private DataListener dataListener = new DataListener() {
        @Override
        public void onDataLoaded(ArrayList<?> applicationList) {
            Log.d("main", "size:" + backgrounds.size() + " aplist size: " + applicationList.size());
            for (ChooserItem item : (ArrayList<ChooserItem>) applicationList) {
            }
            Log.d("main", "size1:" + backgrounds.size());

            adapter.notifyDataSetChanged();
        }

        @Override
        public void onRefresh() {
        }
    };

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        ChooserItem item = backgrounds.get(position);
        if (!item.selected) {

            selectedIndex = position;
            new BackgroundApplier(this, applyListener).apply(item.path);

        } else {
            if(item.path.contains("android_asset")){
                saveLockBackground(AppLockUtils.decodeAssetBitmap(getApplicationContext(),backgrounds.get(position).path.replace("file:///android_asset/",""),screenWidth,screenHeight-100));
                prefsEditor.putString("app_bg", backgrounds.get(position).path );
                prefsEditor.commit();
            }
            else

               saveLockBackground(AppLockUtils.decodeFileBitmap(item.path,screenWidth,screenHeight-100));


        }


    }

    @Override
    protected void onPause() {
        // Sets the fade-in and slide-out animation for leaving this screen.
        overridePendingTransition(android.R.anim.fade_in, R.anim.slideout);
        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
