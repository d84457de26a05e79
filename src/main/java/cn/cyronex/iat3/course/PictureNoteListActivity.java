/*
 * Lists, grouped by lesson, each lesson of Course.current that has screenshot notes, expands the
 * current lesson, and lets the user select and delete screenshots across lessons. Selection is
 * held on each DataResource returned by a lesson's getScreenshots, together with the static
 * showSelect flag. PicListAdapter reports selections through SelectListener, which can reveal the
 * delete button. Clearing and deleting walk every lesson's screenshots, and after a confirmed
 * delete, initData rebuilds the lesson list so emptied lessons drop out.
 */
package cn.cyronex.iat3.course;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import cn.cyronex.iat3.IatApplication;
import cn.cyronex.iat3.R;
import cn.cyronex.iat3.bean.Course;
import cn.cyronex.iat3.bean.DataResource;
import cn.cyronex.iat3.bean.Lesson;
import cn.cyronex.iat3.course.adapter.PicListAdapter;
import cn.cyronex.iat3.utils.AppManager;
import cn.cyronex.iat3.utils.FitStateUI;
import cn.cyronex.iat3.utils.ToastUtils;
import cn.cyronex.iat3.view.BaseActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PictureNoteListActivity extends BaseActivity {
    @InjectView(R.id.img_back)
    ImageView imgBack;
    @InjectView(R.id.input_name)
    TextView inputName;
    @InjectView(R.id.pic_list)
    ExpandableListView picList;
    @InjectView(R.id.delete_pic)
    TextView deletePic;

    private List<Lesson> lessons;
    private PicListAdapter adapter;
    /**
     * Static, so the value is shared by every instance. This class only ever sets it to false, and
     * refreshDeleteBtn acts on it once it is true.
     */
    public static boolean showSelect;
    private String lessonPath;
    private IatApplication iApp;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FitStateUI.setImmersionStateMode(this);
        setContentView(R.layout.picture_note_list_activity);
        ButterKnife.inject(this);
        getSupportActionBar().hide();
        iApp = (IatApplication) getApplication();
        // Screenshot files are found at lessonPath/<dataId>.<data>; for example, dataId 7 with
        // data png gives .../actFile/7.png.
        lessonPath = iApp.getUserDataPath() + "/" + Lesson.current.getCourseId() + "/actFile";
        initData();
        adapter = new PicListAdapter(lessons,this,lessonPath,iApp);
        picList.setAdapter(adapter);
        //设置初始展开的列表项
        for(int i=0;i<lessons.size();i++){
            if(lessons.get(i).getLessonId().equals(Lesson.current.getLessonId())){
                picList.expandGroup(i);
                break;
            }
        }

        // Each selection reported by the adapter re-checks the flag, so the button appears only
        // while selection mode is on.
        adapter.setSelectListener(new PicListAdapter.SelectListener() {
            @Override
            public void onSelect() {
                refreshDeleteBtn();
            }
        });

    }

    private void initData() {
        // The existing list object is cleared rather than replaced, so the reference handed to
        // PicListAdapter is the one refilled. On the first call from onCreate the adapter is still
        // null, so no refresh is sent.
        if (lessons == null) {
            lessons = new ArrayList<>();
        } else {
            lessons.clear();
        }

        //获取所有有笔记的课件数据
        List<Lesson> lesssons2 = Course.current.getLessonList(true);
        // Keeps only lessons with at least one screenshot. For example, three lessons holding 0, 2
        // and 1 screenshots yield a list of two.
        for (int i = 0; i < lesssons2.size(); i++) {
            if (lesssons2.get(i).getScreenshots(iApp.getEachDBManager()).size() > 0) {
                lessons.add(lesssons2.get(i));
            }
        }
        if(adapter!=null){
            adapter.notifyDataSetChanged();
        }


    }

    /**
     * Never hides the button; hiding is done wherever selection mode is left.
     */
    public void refreshDeleteBtn(){
        if (showSelect) {
            deletePic.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            // Clears the selection on every lesson's screenshots before leaving the mode. It
            // consumes the key, so the activity stays open.
            if (showSelect) {
                for (int i = 0; i < lessons.size(); i++) {
                    List<DataResource> datas =lessons.get(i).getScreenshots(iApp.getEachDBManager());
                    for (int j = 0; j < datas.size(); j++) {
                        datas.get(j).setSelected(false);
                    }
                }
                showSelect = false;
                deletePic.setVisibility(View.GONE);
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
        switch (view.getId()) {
            case R.id.img_back:
                // Mirrors the back key: the first press leaves selection mode, and a later one
                // finishes the activity.
                if (showSelect) {
                    for (int i = 0; i < lessons.size(); i++) {
                        List<DataResource> datas = lessons.get(i).getScreenshots(iApp.getEachDBManager());
                        for (int j = 0; j < datas.size(); j++) {
                            datas.get(j).setSelected(false);
                        }
                    }
                    showSelect = false;
                    deletePic.setVisibility(View.GONE);
                    adapter.notifyDataSetChanged();
                } else {
                    finish();
                }

                break;
            case R.id.delete_pic:
                // Any selected screenshot in any lesson opens the dialog. With none selected, a
                // toast asks the user to choose first.
                boolean isSelected = false;
                for (int i = 0; i < lessons.size(); i++) {
                    List<DataResource> datas = lessons.get(i).getScreenshots(iApp.getEachDBManager());
                    for (int j = 0; j < datas.size(); j++) {
                        if (datas.get(j).isSelected()) {
                            isSelected = true;
                            break;
                        }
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

    private void showDeleteDialog() {
        // Confirmation dialog built on AppManager's current activity: the ziliao view only
        // dismisses it, and the close view runs the deletion.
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
                // For each lesson, every selected screenshot has its file deleted when present and
                // its record deleted through that lesson. j-- re-reads index j on the next pass,
                // because the loop expects the next screenshot to have shifted into it.
                for (int i = 0; i < lessons.size(); i++) {
                    List<DataResource> datas = lessons.get(i).getScreenshots(iApp.getEachDBManager());
                    for (int j = 0; j < datas.size(); j++) {
                        if (datas.get(j).isSelected()) {
                            File file = new File(lessonPath + "/" + datas.get(j).getDataId() + "." + datas.get(j).getData());
                            if (file.exists()) {
                                file.delete();
                            }
                            lessons.get(i).deleteScreenshot(datas.get(j),iApp.getEachDBManager());
                            j--;
                        }
                    }

                }

                // initData re-queries the lessons, so lessons with no screenshots left disappear,
                // and it notifies the adapter.
                deletePic.setVisibility(View.GONE);
                showSelect = false;
                initData();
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
