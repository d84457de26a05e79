/*
 * Shows the current lesson's screenshot notes in a grid, opens a full-screen viewer on a tap, and
 * lets the user multi-select and delete them. A long press enters selection mode through the
 * showSelect flag. Taps then toggle items, and the back key, the back image or a confirmed delete
 * leave the mode. Selection is stored on each DataResource, so every exit path clears it and
 * informs the adapter through setShowSelect and notifyDataSetChanged. Lesson.current must be set
 * before the activity is created, because onCreate dereferences it immediately.
 */
package cn.cyronex.iat3.course;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityOptionsCompat;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import cn.cyronex.iat3.IatApplication;
import cn.cyronex.iat3.ImageViewActivity2;
import cn.cyronex.iat3.R;
import cn.cyronex.iat3.bean.DataResource;
import cn.cyronex.iat3.bean.Lesson;
import cn.cyronex.iat3.course.adapter.PicNoteListAdapter;
import cn.cyronex.iat3.utils.AppManager;
import cn.cyronex.iat3.utils.FitStateUI;
import cn.cyronex.iat3.utils.ToastUtils;
import cn.cyronex.iat3.view.BaseActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PictureNoteActivity extends BaseActivity {
    @InjectView(R.id.img_back)
    ImageView imgBack;
    @InjectView(R.id.input_name)
    TextView inputName;
    @InjectView(R.id.pic_gridView)
    GridView picGridView;
    @InjectView(R.id.delete_pic)
    TextView deletePic;
    /**
     * Screenshot records of Lesson.current. The adapter, the click listeners and the delete loop
     * all index into it by grid position.
     */
    private List<DataResource> dataResources;
    private PicNoteListAdapter adapter;
    private String lessonPath;
    private IatApplication iApp;
    /**
     * True while selection mode is on. It starts false, so the adapter is first built in its
     * non-select state.
     */
    private boolean showSelect;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FitStateUI.setImmersionStateMode(this);
        setContentView(R.layout.picture_note_activity);
        ButterKnife.inject(this);
        getSupportActionBar().hide();
        iApp = (IatApplication) getApplication();
        //获取图片笔记数据
        lessonPath = iApp.getUserDataPath()+"/"+ Lesson.current.getCourseId() + "/actFile";
        dataResources = Lesson.current.getScreenshots(iApp.getEachDBManager());
        adapter = new PicNoteListAdapter(this, dataResources, R.layout.pic_note_item, showSelect, lessonPath,iApp);
        picGridView.setAdapter(adapter);
        picGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // The pressed item starts out selected, so the first long press both enters the
                // mode and picks that picture. Returning true consumes the gesture, so no ordinary
                // item click follows it.
                dataResources.get(position).setSelected(true);
                showSelect = true;
                deletePic.setVisibility(View.VISIBLE);
                adapter.setShowSelect(showSelect);
                adapter.notifyDataSetChanged();
                return true;
            }
        });
        picGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // In selection mode a tap only flips that item's flag and redraws. Otherwise the
                // tap opens the viewer.
                if (showSelect) {
                    dataResources.get(position).setSelected(!dataResources.get(position).isSelected());
                    adapter.notifyDataSetChanged();
                } else {
                    //生成照片视图
                    ImageView v = (ImageView) view.findViewById(R.id.data_img);
                    //生成启动Intent
                    Intent intent = new Intent(PictureNoteActivity.this, ImageViewActivity2.class);
                    // Paths are built for every screenshot, not only the tapped one, and index
                    // carries the tapped position, so the viewer receives the whole set plus a
                    // starting point.
                    ArrayList<String> files = new ArrayList<>();
                    for (int i = 0; i < dataResources.size(); i++) {
                        files.add(lessonPath + "/" + dataResources.get(i).getDataId() + "." + dataResources.get(i).getData());
                    }

                    intent.putExtra("files", files);
                    intent.putExtra("index", position);
                    // The tapped thumbnail is passed as a shared element under the transition name
                    // sharedView.
                    ActivityOptionsCompat options =
                            ActivityOptionsCompat.makeSceneTransitionAnimation(
                                    PictureNoteActivity.this, v, "sharedView"
                            );
                    startActivity(intent, options.toBundle());

                }

            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Checking the repeat count ignores auto-repeat from a held key. In selection mode, back
        // clears every flag and leaves the mode, and returning true keeps the activity open.
        // Otherwise the event goes to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            if (showSelect) {
                for (int i = 0; i < dataResources.size(); i++) {
                    dataResources.get(i).setSelected(false);
                }
                showSelect = false;
                deletePic.setVisibility(View.GONE);
                adapter.setShowSelect(showSelect);
                adapter.notifyDataSetChanged();
                return true;
            }

        }

        return super.onKeyDown(keyCode, event);
    }

    protected void onDestroy() {
        super.onDestroy();

    }


    @OnClick({R.id.img_back, R.id.delete_pic})
    public void onViewClicked(View view) {

        // The back image behaves like the back key: a press in selection mode leaves the mode, and
        // a later press finishes the activity.
        switch (view.getId()) {
            case R.id.img_back:
                if (showSelect) {
                    for (int i = 0; i < dataResources.size(); i++) {
                        dataResources.get(i).setSelected(false);
                    }
                    showSelect = false;
                    deletePic.setVisibility(View.GONE);
                    adapter.setShowSelect(showSelect);
                    adapter.notifyDataSetChanged();
                } else {
                    finish();
                }


                break;
            case R.id.delete_pic:

                // Scans for any selected item and stops at the first one. With none selected, a
                // toast asks the user to choose first, and the dialog is not opened.
                boolean isSelected = false;
                for (int i = 0; i < dataResources.size(); i++) {
                    if (dataResources.get(i).isSelected()) {
                        isSelected = true;
                        break;
                    }
                }

                if (isSelected) {
                    showDeleteDialog();
                } else {
                    ToastUtils.showShortToast(getString(R.string.choose_del_data));
                }
                break;
        }
    }

    /**
     * Builds the confirmation dialog with AppManager's current activity as its context. The view
     * with id ziliao only dismisses it, and the view with id close runs the deletion.
     */
    private void showDeleteDialog() {
        final Dialog qdialog = new Dialog(AppManager.getAppManager().currentActivity(), R.style.Dialog_FS);
        View view = LayoutInflater.from(AppManager.getAppManager().currentActivity()).inflate(R.layout.s_pic_delete_dialog, null);
        TextView ziliaoText = (TextView) view.findViewById(R.id.ziliao);
        TextView closeText = (TextView) view.findViewById(R.id.close);
        ziliaoText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                qdialog.dismiss();
            }
        });
        closeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each selected screenshot's file is deleted when it exists, then its record is
                // deleted through Lesson.current. i-- makes the next pass re-read index i, because
                // the loop expects the following item to have moved into that slot.
                for (int i = 0; i < dataResources.size(); i++) {
                    if (dataResources.get(i).isSelected()) {
                        File file = new File(lessonPath + "/" + dataResources.get(i).getDataId() + "." + dataResources.get(i).getData());
                        if (file.exists()) {
                            file.delete();
                        }
                        Lesson.current.deleteScreenshot(dataResources.get(i),iApp.getEachDBManager());
                        i--;
                    }
                }
                // After deleting, the activity leaves selection mode, hides the button and
                // refreshes the grid before closing the dialog.
                showSelect = false;
                deletePic.setVisibility(View.GONE);
                adapter.setShowSelect(showSelect);
                adapter.notifyDataSetChanged();
                qdialog.dismiss();
            }
        });

        qdialog.setContentView(view);
        qdialog.setCanceledOnTouchOutside(true);

        WindowManager.LayoutParams params = qdialog.getWindow().getAttributes();
        params.gravity = Gravity.CENTER;
        // The width is the screen width less 300 pixels, so 1080 gives 780. The height wraps the
        // content and the dialog is centred.
        params.width = iApp.getScreenWidth() - 300;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        qdialog.getWindow().setAttributes(params);
        qdialog.show();


    }

}
