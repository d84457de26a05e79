/*
 * Pages through a list of image files in a ViewPager with an "n/total" counter, and rotates or
 * saves the page being shown. The "files" and "index" extras set the list and the starting page.
 * TestVpAdapter inflates one PhotoView page per path and remembers the primary page. Page changes
 * update filePath, pos and the counter, and reset the rotation step num2. A rotate click writes a
 * rotated copy of the current original to tmpPath/roll<pos>.jpg and loads it into the primary
 * page. Download saves the original or that copy through scanMedia. onDestroy deletes the
 * temporary directory.
 */
package cn.cyronex.iat3;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.FileUtils;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import cn.cyronex.iat3.bean.Persent;
import cn.cyronex.iat3.course.view.MyViewPager;
import cn.cyronex.iat3.utils.FitStateUI;
import cn.cyronex.iat3.utils.ToastUtils;
import cn.cyronex.iat3.utils.Utils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

import permison.PermissonUtil;
import permison.listener.PermissionListener;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class ImageViewActivity2 extends AppCompatActivity {
    private ImageView roll, down;
    @InjectView(R.id.vp)
    MyViewPager vp;
    private TextView num;

    private IatApplication iApp;
    private ArrayList<String> filePaths;
    private String filePath;
    private String tmpFilePath;

    /**
     * Rotation step counter for the current page. The angle is (num2 * 90) % 360, so steps 1 to 4
     * give 90, 180, 270 and 0. It is reset to 1 on every page change, and 1 means download uses
     * the original.
     */
    private int num2;
    private int index;
    /**
     * Index of the page used to name the rotated copy. It changes only in onPageSelected, so until
     * the first swipe it keeps its default 0.
     */
    private int pos;
    private static final String SAVE_PIC_PATH = (Environment
            .getExternalStorageState().equalsIgnoreCase(
                    Environment.MEDIA_MOUNTED) ? Environment
            .getExternalStorageDirectory().getPath()
            : Environment.getDataDirectory().getAbsolutePath()) + "/akt";
    /**
     * Directory that holds the rotated copies, one per page position, under userDataPath/tmpRoll.
     */
    private String tmpPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        FitStateUI.setImmersionStateMode(this);
        getSupportActionBar().hide();
        if (Persent.current != null) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        setContentView(R.layout.image_view_activity2);
        // Must follow setContentView, because injection looks up R.id.vp in the inflated layout.
        ButterKnife.inject(this);
        roll = findViewById(R.id.roll);
        down = findViewById(R.id.down);
        num = (TextView) findViewById(R.id.num);
        iApp = (IatApplication) getApplication();
        findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                supportFinishAfterTransition();
            }
        });
        num2 =1;
        Bundle exIntent = getIntent().getExtras();
        tmpPath = this.iApp.getUserDataPath() + "/tmpRoll";
        Utils.makeDir(tmpPath);
        // The "files" list must be non-null, and "index" must be a valid position in it, or get
        // throws.
        filePaths = exIntent.getStringArrayList("files");
        index = exIntent.getInt("index");
        filePath = filePaths.get(index);
        // Shows a one-based position; for example, index 2 in a list of 5 gives "3/5".
        num.setText(index + 1 + "/" + filePaths.size());
        TestVpAdapter adapter = new TestVpAdapter();
        vp.setAdapter(adapter);
        // The initial page is set before the listener is attached, so onPageSelected does not fire
        // for it.
        vp.setCurrentItem(index);
        vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @SuppressLint("SetTextI18n")
            @Override
            public void onPageSelected(int position) {
                num.setText(position + 1 + "/" + filePaths.size());
                // A new page starts a fresh rotation sequence from its own original, and until a
                // rotation happens download saves that original.
                num2 = 1;
                filePath=filePaths.get(position);
                pos = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        roll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            roll.setEnabled(false);
            // Names the copy by page position; for example, pos 3 gives tmpPath/roll3.jpg. A later
            // rotation of the same page overwrites it.
            tmpFilePath=tmpPath+ "/"+"roll"+pos+ ".jpg";
            doRotate((num2 * 90) % 360);
            // Advances even when no rotated file was written, so a failed decode still moves to
            // the next angle.
            num2++;
                // getPrimaryItem is the view most recently passed to setPrimaryItem, which is the
                // page now on screen. Caching is bypassed because the copy's path does not change
                // between rotations.
                PhotoView photoView = adapter.getPrimaryItem().findViewById(R.id.image);
                File file = new File(tmpFilePath);
                if (file.exists()) {
                    Glide.with(iApp.getAppContext()).load(tmpFilePath).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).fitCenter().into(photoView);
                }
            }

        });

        down.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Saves the page's original while num2 is 1, and otherwise the rotated copy last
                // written for pos.
                File file = new File(num2 == 1 ? filePath : tmpFilePath);
                if (file.exists()) {
                    scanMedia(file.getAbsolutePath());
                }
            }
        });
    }

    /**
     * Copies the file into the shared image collection. On Q and later it inserts a DCIM
     * MediaStore row and streams the bytes into it, deleting the row if the copy fails. Older
     * versions check write-storage permission, request it if needed, and save in the grant
     * callback.
     */
    private void scanMedia(String filePath) {
        File file = new File(filePath);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ContentValues contentValues = new ContentValues();
            contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName()); // set file name
            contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");  // set file type
            contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DCIM); //set file saved path
            ContentResolver contentResolver = getContentResolver();
            Uri uri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
            if (uri == null) {
                return;
            }
            try (OutputStream os = contentResolver.openOutputStream(uri);
                 FileInputStream fis = new FileInputStream(file)) {
                FileUtils.copy(fis, os);
                ToastUtils.showShortToast("保存成功");
            } catch (IOException e) {
                e.printStackTrace();
                contentResolver.delete(uri, null, null);
                ToastUtils.showShortToast("保存失败");
            }
        } else {
            int hasWriteStoragePermission = getPackageManager().checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, "cn.cyronex.iat3");
            if (hasWriteStoragePermission != PackageManager.PERMISSION_GRANTED) {
                PermissonUtil.checkPermission(ImageViewActivity2.this, new PermissionListener() {
                    @Override
                    public void havePermission() {
                        saveImage(ImageViewActivity2.this, file);
                    }

                    @Override
                    public void requestPermissionFail() {
                        ToastUtils.showShortToast("文件存储权限获取失败,请尝试在设置-权限中打开存储权限");
                    }
                }, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                // Returns so that saveImage runs only from havePermission after the grant.
                return;
            }
            saveImage(ImageViewActivity2.this, file);
        }
    }

    /**
     * Inserts the file through MediaStore.Images.Media.insertImage with its name as the title. It
     * then sends a media-scanner broadcast and shows the success toast.
     */
    public static void saveImage(Context context, File file) {
        String fileName = file.getName();
        String newPath = file.getAbsolutePath();
        try {
            MediaStore.Images.Media.insertImage(context.getContentResolver(), newPath, fileName, null);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://")));
        ToastUtils.showShortToast("保存成功");
    }
    /**
     * Rotates a bitmap and recycles the input only when createBitmap returned a new object, since
     * an identity transform can hand back the source.
     */
    public synchronized Bitmap rotaingImageView(int angle, Bitmap bitmap) {
        // 旋转图片 动作
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        // 创建新的图片
        Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0,
                bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        if (resizedBitmap != bitmap && bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        return resizedBitmap;
    }

    /**
     * Decodes the original at the current filePath and writes the rotated result to tmpFilePath.
     * The caller must set tmpFilePath first. On a failed decode the button is re-enabled here,
     * because no write follows.
     */
    public synchronized void doRotate(int angle) {
        Bitmap resizedBitmap = null;
        Bitmap bm = BitmapFactory.decodeFile(filePath);
        if (bm == null) {
            roll.setEnabled(true);
            return;
        }
        resizedBitmap = rotatePicture(bm, angle);
        saveBmpToPath(resizedBitmap, tmpFilePath);

    }

    /**
     * Returns a new filtered bitmap rotated by the given degrees and leaves the input as it is. A
     * 90° turn of 400×300 gives 300×400.
     */
    public synchronized Bitmap rotatePicture(Bitmap bitmap, int rotate) {
        Matrix mMatrix = new Matrix();
        mMatrix.postRotate(rotate);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                bitmap.getHeight(), mMatrix, true);
    }

    /**
     * Writes a quality-100 JPEG over any existing file and returns whether compress succeeded. A
     * null bitmap or path returns false with no write.
     */
    public synchronized boolean saveBmpToPath(Bitmap bmp, String filePath) {
        boolean ok = false;
        if (bmp != null && filePath != null) {
            File file = new File(filePath);
            FileOutputStream out = null;
            try {
                out = new FileOutputStream(file);
                ok = bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);

            } catch (Exception e) {
                e.printStackTrace();
                ok = false;
            } finally {
                // The rotate button comes back once this write attempt is over.
                roll.setEnabled(true);
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

            }

        }
        return ok;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the temporary directory together with every roll<pos>.jpg written during this
        // session.
        File cacheDir = new File(tmpPath);
        Utils.deleteDir(cacheDir);
    }

    /**
     * Pager adapter with one page per path in filePaths. Each page is the inflated view itself,
     * used as its own key, and the view last made primary is kept so the rotate handler can reach
     * the visible PhotoView.
     */
    public class TestVpAdapter extends PagerAdapter {
        private View mCurrentView;
        @Override
        public int getCount() {
            return filePaths.size();
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            // Records the page the pager reports as current. getPrimaryItem returns null until the
            // pager has called this.
            mCurrentView = (View) object;
        }

        public View getPrimaryItem() {
            return mCurrentView;
        }

        /**
         * Loads each page by URI, without Glide, and shows an empty PhotoView when the path is
         * null or the file is missing. Tapping the photo closes the activity.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final String filePath = filePaths.get(position);
            View v = LayoutInflater.from(ImageViewActivity2.this).inflate(R.layout.iv_item, container, false);
            PhotoView photoView = v.findViewById(R.id.image);
            if (filePath != null ) {
                File file = new File(filePath);
                if (file.exists()) {
                    photoView.setImageURI(Uri.fromFile(file));
                }
            }
            photoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
                @Override
                public void onPhotoTap(View view, float x, float y) {
                    supportFinishAfterTransition();
                }
            });
            container.addView(v);
            return v;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // Pages are matched by identity, because instantiateItem returns the added view itself
            // as the key.
            return arg0 == arg1;
        }
    }
}
