/*
 * Shows the current online course as a tree of chapters and activities, keeps that tree in step
 * with the server, and opens the right screen when an activity is tapped. onResume starts a paged
 * chain of requests: chapters, then acts, then answers. Their results are merged into the
 * chapterBeans and acts lists, and the chain ends by posting message 3, on which MyHandler
 * rebuilds the tree. initData2 flattens chapters and acts into the nodes list, links parents and
 * children, sums counts bottom-up and refreshes OnlineActAdapter2, while refreshData first filters
 * acts by lessonType and search text. Course.current and Act.current are static state read and
 * written throughout, and the sync flag blocks a second manual refresh while a chain runs.
 */
package cn.cyronex.iat3.course;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import cn.cyronex.iat3.IatApplication;
import cn.cyronex.iat3.R;
import cn.cyronex.iat3.bean.Act;
import cn.cyronex.iat3.bean.Content;
import cn.cyronex.iat3.bean.Course;
import cn.cyronex.iat3.course.adapter.OnlineActAdapter2;
import cn.cyronex.iat3.course.bean.ChapterBean;
import cn.cyronex.iat3.course.bean.Member;
import cn.cyronex.iat3.course.bean.Node;
import cn.cyronex.iat3.course.callback.BackCallBack;
import cn.cyronex.iat3.course.callback.DeleteCallBack;
import cn.cyronex.iat3.course.view.MyListView;
import cn.cyronex.iat3.course.view.StrokeTextView;
import cn.cyronex.iat3.proto.CommunalProto;
import cn.cyronex.iat3.proto.StudentProto;
import cn.cyronex.iat3.utils.AppManager;
import cn.cyronex.iat3.utils.FitStateUI;
import cn.cyronex.iat3.utils.MyHttpUtils;
import cn.cyronex.iat3.utils.ToastUtils;
import cn.cyronex.iat3.utils.Utils;
import cn.cyronex.iat3.view.BaseActivity;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class OnlineActActivity extends BaseActivity {
    /**
     * Fields marked InjectView are filled by ButterKnife.inject in onCreate, so they must not be
     * used before that call.
     */
    @InjectView(R.id.aci_iv)
    ImageView aciIv;
    @InjectView(R.id.act_tv)
    TextView actTv;
    @InjectView(R.id.act_red)
    View actRed;
    @InjectView(R.id.act)
    RelativeLayout act;
    @InjectView(R.id.msg_iv)
    ImageView msgIv;
    @InjectView(R.id.msg_tv)
    TextView msgTv;
    @InjectView(R.id.msg_red)
    View msgRed;
    /**
     * Root of the user data directory. onCreate creates the course's actFile folder under it, and
     * that folder is where the click handler looks for and downloads act files.
     */
    private String coursePath;
    @InjectView(R.id.msg)
    RelativeLayout msg;
    @InjectView(R.id.detail_iv)
    ImageView detailIv;
    @InjectView(R.id.detail_tv)
    TextView detailTv;
    @InjectView(R.id.detail_red)
    View detailRed;
    @InjectView(R.id.detail)
    RelativeLayout detail;
    @InjectView(R.id.subject_name2)
    StrokeTextView subjectName2;
    @InjectView(R.id.teacher_name2)
    StrokeTextView teacherName2;
    @InjectView(R.id.top_layout1)
    RelativeLayout topLayout1;
    @InjectView(R.id.search_exid2)
    EditText searchExid2;
    @InjectView(R.id.search_btn2)
    ImageView searchBtn2;
    @InjectView(R.id.all2)
    TextView all2;
    @InjectView(R.id.lesson_tv2)
    TextView lessonTv2;
    @InjectView(R.id.lesson_iv2)
    ImageView lessonIv2;
    @InjectView(R.id.lesson2)
    LinearLayout lesson2;
    @InjectView(R.id.type_tv2)
    TextView typeTv2;
    @InjectView(R.id.type2)
    LinearLayout type2;
    @InjectView(R.id.act_listview)
    MyListView actListview;
    @InjectView(R.id.img_back)
    ImageView imgBack;
    @InjectView(R.id.subject_name)
    TextView subjectName;
    @InjectView(R.id.top_layout2)
    LinearLayout topLayout2;
    @InjectView(R.id.img_back2)
    ImageView imgBack2;
    @InjectView(R.id.scroll_view)
    ScrollView scrollView;
    @InjectView(R.id.course_bg)
    ImageView courseBg;
    /**
     * Kept as a field so the restore dialog's own callbacks can dismiss it. A new dialog replaces
     * it on each tap of an act marked deleted.
     */
    private Dialog backDialog;

    private IatApplication iApp;
    /**
     * Current filter from the pop-up. 1 means no filter. 2 to 5 keep acts whose content type is
     * 24000, 24001 or 24002, 24003 and 24007 respectively, and 6 keeps favourites. It also decides
     * whether the handler rebuilds through refreshData.
     */
    private int lessonType = 1;
    /**
     * Latest text of the search box. It is null until the first edit, and refreshData tests it
     * with Utils.isNoEmpty.
     */
    private String seaData;
    /**
     * When true, both refreshData and the handler return without rebuilding the tree.
     */
    private boolean running;
    @InjectView(R.id.empty_view)
    LinearLayout emptyView;
    private MyHandler handler;
    private OnlineActAdapter2 actAdapter;
    /**
     * Flat list of chapter and act nodes passed to the adapter's constructor. initData2 mutates
     * this same list in place rather than replacing it.
     */
    private List<Node> nodes;
    /**
     * acts holds every act and chapter test merged from the server. acts1 is a scratch copy that
     * refreshData filters for the current view, so filtering never removes anything from acts.
     */
    private List<Act> acts;
    private List<Act> acts1;
    @InjectView(R.id.refresh2)
    ImageView refresh2;
    /**
     * Each time holds the lastSyncTime returned by its request and is sent back on the next one. A
     * manual refresh resets the chapter, act and answer times to zero, while the two member times
     * are left as they are.
     */
    private long chapterTime;
    private long actTime;
    private long answerTime;
    private long memberTime;
    private long courseMemberTime;
    @InjectView(R.id.refresh3)
    ImageView refresh3;
    private Dialog qdialog;
    /**
     * True from the moment a chapter, act and answer chain starts until its last request ends or
     * any link fails. The refresh buttons check it.
     */
    private boolean sync;//正在加载数据
    private List<Member> members;
    private List<ChapterBean> chapterBeans;
    private Dialog delDialog;
    private int once;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FitStateUI.setImmersionStateMode(this);
        setContentView(R.layout.online_act_activity);
        ButterKnife.inject(this);
        iApp = (IatApplication) getApplication();

        // The folder built here uses the same path and course id as the File objects in the click
        // and long-click handlers, so downloads have a directory to land in.
        coursePath = iApp.getUserDataPath();
        Utils.makeDir(coursePath + "/" + Course.current.getCourseId() + "/actFile");

        subjectName.setText(Course.current.getCourseName());
        subjectName2.setText(Course.current.getCourseName());
        teacherName2.setText(Course.current.getTeacherName());

        // chapterBeans, acts and members start empty and are only filled by the network callbacks
        // started later in onCreate and onResume.
        chapterBeans = new ArrayList<>();
        acts = new ArrayList<>();
        members = new ArrayList<>();
        // Message 3 on this handler is the single point where a finished or failed sync turns into
        // a redrawn tree.
        handler = new MyHandler(this);
        initView();


        acts1 = new ArrayList<>();
        nodes = new ArrayList<>();
        // The adapter receives the same nodes list that initData2 later edits, together with the
        // list view it draws into.
        actAdapter = new OnlineActAdapter2(this, nodes, iApp.getUserDataPath(), iApp, actListview);
        actListview.setAdapter(actAdapter);

        actAdapter.setOnTreeNodeClickListener(new OnlineActAdapter2.OnTreeNodeClickListener() {
            @Override
            public void onClick(Node node, int position, View v) {
                // Act.current is assigned before any of the checks below, so it stays changed even
                // when the tap is refused with a toast.
                if (node.getAct() != null) {
                    Act.current = node.getAct();
                    // isdel 1 is set by the long-press handler after it deletes the act's files.
                    // Tapping such an act only offers to restore it by setting isdel back to 0 in
                    // the database, and nothing is opened.
                    if (Act.current.getIsdel() == 1) {
                        backDialog = Utils.getBackDialog(iApp, 0, OnlineActActivity.this, new BackCallBack() {
                            @Override
                            public void onBack() {
                                Act.current.setIsdel(0, iApp.getEachDBManager());
                                backDialog.dismiss();
                                actAdapter.notifyDataSetChanged();
                            }

                            @Override
                            public void onCancel() {
                                backDialog.dismiss();
                            }
                        });
                        backDialog.show();
                        return;
                    } else {
                        // When the course's status3 is 3, only acts already at status 4 can be
                        // opened. The toast shown depends on whether the course status is 5.
                        if (Course.current.getStatus3() == 3 && Act.current.getStatus() != 4) {
                            if (Course.current.getCourseStatus() == 5) {
                                ToastUtils.showShortToast(getString(R.string.course_deleted));
                            } else {
                                ToastUtils.showShortToast(getString(R.string.course_overed));
                            }
                            return;
                        }
                        // With orderReply 0 acts must be taken in sequence. Any act whose seqNum
                        // is beyond the course's nextSeq is refused: with nextSeq 3, seqNum 1 to 3
                        // pass and 4 is refused.
                        if (Course.current.getOrderReply() == 0) {
                            if (Act.current.getSeqNum() <= Course.current.getNextSeq()) {
                            } else {
                                ToastUtils.showShortToast(getString(R.string.order_finish));
                                return;
                            }
                            if (Act.current.getActType() != 20005) {
                                // flag 1 means an earlier act of type 20005 has isPass 0, and flag
                                // 2 means an earlier act of another type is not at status 4.
                                // Either one aborts the tap with its own toast, and the scan stops
                                // at the first hit.
                                int flag = 0;
                                for (int i = 0; i < acts.size(); i++) {
                                    Act act = acts.get(i);
                                    if (Act.current.getActType() != 20005) {
                                        if (!act.getActId().equals(Act.current.getActId()) && act.getSeqNum() < Act.current.getSeqNum()) {
                                            if (act.getActType() == 20005 && act.getIsPass() == 0) {
                                                flag = 1;
                                                break;
                                            }
                                        }
                                    } else {
                                        if (!act.getActId().equals(Act.current.getActId()) && act.getSeqNum() <= Act.current.getSeqNum()) {
                                            if (act.getTestNum() > Act.current.getTestNum()) {
                                                if (act.getActType() == 20005 && act.getIsPass() == 0) {
                                                    flag = 1;
                                                    break;
                                                }
                                            }
                                            if (act.getActType() != 20005 && act.getStatus() != 4) {
                                                flag = 2;
                                                break;
                                            }
                                        }
                                    }
                                }
                                if (flag == 1) {
                                    ToastUtils.showShortToast(getString(R.string.have_test));
                                    return;
                                }
                                if (flag == 2) {
                                    ToastUtils.showShortToast(getString(R.string.order_finish));
                                    return;
                                }
                            } else {
                                // For a type 20005 act, getAct finds the last act node before it
                                // in the adapter's list that has the same seqNum. That act must be
                                // passed if it is also type 20005, or at status 4 otherwise. When
                                // no such act exists, the tap goes on.
                                Act act = getAct(Act.current.getActId(), Act.current.getSeqNum());
                                if (act != null) {
                                    if (act.getActType() == 20005) {
                                        if (act.getIsPass() == 0) {
                                            ToastUtils.showShortToast(getString(R.string.have_test));
                                            return;
                                        }
                                    } else {
                                        if (act.getStatus() != 4) {
                                            ToastUtils.showShortToast(getString(R.string.order_finish));
                                            return;
                                        }
                                    }
                                }
                            }
                        }
                        if (Act.current != null) {
                            // An act at status 7 is refused with a toast. Every other status goes
                            // on to the dispatch on content type below.
                            if (Act.current.getStatus() == 7) {
                                ToastUtils.showShortToast(getString(R.string.time_no_yet));
                            } else {
                                // The dispatch tests content type 24007, then act type 20005, then
                                // content types 24006, 24000 with mime type 3 or 7, 24003 or
                                // 24012, 24001 and 24002, and sends anything else to
                                // DataActActivity. setReaded runs before launching the group chat,
                                // task, paper, option and reply screens only.
                                if (Act.current.getContent().getType() == 24007) {
                                    setReaded(Act.current.getContent());
                                    Intent intent = new Intent(OnlineActActivity.this, GroupActChatActivity.class);
                                    startActivity(intent);
                                } else if (Act.current.getActType() == 20005) {
                                    Intent intent = new Intent(OnlineActActivity.this, TestListActivity.class);
                                    startActivity(intent);
                                } else if (Act.current.getContent().getType() == 24006) {
                                    setReaded(Act.current.getContent());
                                    Intent intent = new Intent(OnlineActActivity.this, TaskActivity.class);
                                    startActivity(intent);
                                } else if (Act.current.getContent().getType() == 24000 && Act.current.getContent().getData().getMimeType() == 3) {
                                    // For mime type 3 the data field holds the file extension, so
                                    // the local file is actFile/<dataId>.<extension>. For example,
                                    // dataId 12 with data "pdf" gives actFile/12.pdf.
                                    String type = Act.current.getContent().getData().getData();
                                    File file = new File(iApp.getUserDataPath() + "/" + Course.current.getCourseId() + "/actFile/" + Act.current.getContent().getData().getDataId() + "." + type);
                                    // Extensions ending in doc, docx, xls, ppt or pdf open in
                                    // ReaderActivity, and any other extension opens through
                                    // FileDisplayActivity with the file's absolute path.
                                    if (type.endsWith("doc") || type.endsWith("docx") || type.endsWith("xls") || type.endsWith("ppt") || type.endsWith("pdf")) {
                                        if (file.exists()) {
                                            long len = file.length();
                                            // A dataLen of 0 means no expected size is known, so
                                            // any existing file is opened. Otherwise a shorter
                                            // file counts as an incomplete download: with dataLen
                                            // 5000 and 3200 bytes on disk, the file is deleted and
                                            // fetched again.
                                            if (Act.current.getContent().getData().getDataLen() != 0) {
                                                if (len >= Act.current.getContent().getData().getDataLen()) {
                                                    Intent intent = new Intent(OnlineActActivity.this, ReaderActivity.class);
                                                    startActivity(intent);
                                                } else {
                                                    // The content's down flag marks a download in
                                                    // progress. It is set before downFile and cleared by
                                                    // both of downFile's callbacks, so a second tap
                                                    // during a download only shows the downloading
                                                    // toast.
                                                    if (!Act.current.getContent().isDown()) {
                                                        file.delete();
                                                        ToastUtils.showShortToast(getString(R.string.data_no_down));
                                                        Act.current.getContent().setDown(true);
                                                        downFile(file, Act.current.getContent());
                                                    } else {
                                                        ToastUtils.showShortToast(getString(R.string.data_downing));
                                                    }
                                                }
                                            } else {
                                                Intent intent = new Intent(OnlineActActivity.this, ReaderActivity.class);
                                                startActivity(intent);
                                            }
                                        } else {
                                            if (!Act.current.getContent().isDown()) {
                                                ToastUtils.showShortToast(getString(R.string.data_no_down));
                                                Act.current.getContent().setDown(true);
                                                downFile(file, Act.current.getContent());
                                            } else {
                                                ToastUtils.showShortToast(getString(R.string.data_downing));
                                            }
                                        }
                                    } else {
                                        if (file.exists()) {
                                            long len = file.length();
                                            if (Act.current.getContent().getData().getDataLen() != 0) {
                                                if (len >= Act.current.getContent().getData().getDataLen()) {
                                                    FileDisplayActivity.show(OnlineActActivity.this, file.getAbsolutePath(), 0);
                                                } else {
                                                    // In this non-office branch, a short file whose
                                                    // download is already running gets no toast at all,
                                                    // unlike the office branch above.
                                                    if (!Act.current.getContent().isDown()) {
                                                        file.delete();
                                                        ToastUtils.showShortToast(getString(R.string.data_no_down));
                                                        Act.current.getContent().setDown(true);
                                                        downFile(file, Act.current.getContent());
                                                    }
                                                }
                                            } else {
                                                FileDisplayActivity.show(OnlineActActivity.this, file.getAbsolutePath(), 0);
                                            }
                                        } else {
                                            if (!Act.current.getContent().isDown()) {
                                                ToastUtils.showShortToast(getString(R.string.data_no_down));
                                                Act.current.getContent().setDown(true);
                                                downFile(file, Act.current.getContent());
                                            } else {
                                                ToastUtils.showShortToast(getString(R.string.data_downing));
                                            }
                                        }
                                    }
                                } else if (Act.current.getContent().getType() == 24000 && Act.current.getContent().getData().getMimeType() == 7) {
                                    ToastUtils.showShortToast(getString(R.string.no_support_file));
                                } else if (Act.current.getContent().getType() == 24003 || Act.current.getContent().getType() == 24012) {
                                    if (Act.current.getContent().getType() == 24012) {
                                        // Content type 24012 also requires the act to have a
                                        // positive group count before the paper screen opens.
                                        if (Act.current.getGroupNum() <= 0) {
                                            ToastUtils.showShortToast(getString(R.string.no_group));
                                            return;
                                        }
                                    }
                                    setReaded(Act.current.getContent());
                                    Intent intent = new Intent(OnlineActActivity.this, PaperActivity.class);
                                    startActivity(intent);
                                } else {
                                    // Every type handled here, including 24001 and 24002, opens
                                    // only when no download of its content is in progress.
                                    if (!Act.current.getContent().isDown()) {
                                        if (Act.current.getContent().getType() == 24001) {
                                            setReaded(Act.current.getContent());
                                            System.out.println("********************Act2     " + System.currentTimeMillis());
                                            Intent intent = new Intent(OnlineActActivity.this, OptionActActivity.class);
                                            startActivity(intent);
                                        } else if (Act.current.getContent().getType() == 24002) {
                                            setReaded(Act.current.getContent());
                                            Intent intent = new Intent(OnlineActActivity.this, ReplyActActivity.class);
                                            startActivity(intent);
                                        } else {
                                            Intent intent = new Intent(OnlineActActivity.this, DataActActivity.class);
                                            startActivity(intent);
                                        }
                                    } else {
                                        ToastUtils.showShortToast(getString(R.string.data_downing));
                                    }
                                }
                            }

                        }
                    }
                }
            }
        });
        actAdapter.setOnTreeNodeLongClickListener(new OnlineActAdapter2.OnTreeNodeLongClickListener() {
            @Override
            public void onLongClick(Node node, int position, View v) {
                // Gathers the act's files that exist on disk, skipping mime type 1. For 24003 and
                // 24012 this covers each sub-content loaded from the database, and for other types
                // it covers the single content file.
                if (node.getAct() != null) {
                    Act act = node.getAct();
                    List<File> files = new ArrayList<>();
                    if (act.getContent().getType() == 24003 || act.getContent().getType() == 24012) {
                        List<Content> contents = act.getContent().getContents(iApp.getEachDBManager());
                        for (int i = 0; i < contents.size(); i++) {
                            if (contents.get(i).getData().getMimeType() != 1) {
                                File file1 = new File(iApp.getUserDataPath() + "/" + act.getCourseId() + "/actFile/" + contents.get(i).getData().getDataId() + "." + contents.get(i).getData().getData());
                                if (file1.exists()) {
                                    files.add(file1);
                                }
                            }
                        }
                    } else if (act.getContent().getData().getMimeType() != 1) {
                        File file = new File(iApp.getUserDataPath() + "/" + act.getCourseId() + "/actFile/" + act.getContent().getData().getDataId() + "." + act.getContent().getData().getData());
                        if (file.exists()) {
                            files.add(file);
                        }
                    }
                    // When nothing is on disk, no dialog appears. Confirming deletes every
                    // collected file, then sets isdel 1, which turns a later tap into the restore
                    // dialog.
                    if (files.size() > 0) {
                        delDialog = Utils.getDelDialog(iApp, 0, OnlineActActivity.this, new DeleteCallBack() {
                            @Override
                            public void onDel() {
                                for (int i = 0; i < files.size(); i++) {
                                    files.get(i).delete();
                                }
                                act.setIsdel(1, iApp.getEachDBManager());
                                ToastUtils.showShortToast(getString(R.string.clear_succ));
                                delDialog.dismiss();
                                actAdapter.notifyDataSetChanged();
                            }

                            @Override
                            public void onCancel() {
                                delDialog.dismiss();
                            }
                        });
                        delDialog.show();
                    }
                }
            }
        });


        // setOnScrollChangeListener needs API 23, so on older devices the compact header is never
        // switched by scrolling.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            scrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    // When scrolling down, once topLayout1's top sits at least px above the screen
                    // top, the compact bar topLayout2 is shown and the banner's back and refresh
                    // buttons are hidden. If px is 220, a top at -230 switches and -200 does not.
                    if ((scrollY - oldScrollY) > 0) {
                        if (topLayout2.getVisibility() == View.GONE) {
                            int[] location = new int[2];
                            topLayout1.getLocationOnScreen(location);
                            int px = Utils.dp2px(110, OnlineActActivity.this);
                            if (-location[1] >= px) {
                                topLayout2.setVisibility(View.VISIBLE);
                                imgBack2.setVisibility(View.GONE);
                                refresh3.setVisibility(View.GONE);

                            }
                        }
                    } else {
                        // When scrolling up, the bar is hidden again once the banner's top is
                        // within px of the screen top. Both tests include equality, so at exactly
                        // -px either direction switches.
                        if (topLayout2.getVisibility() == View.VISIBLE) {
                            int[] location = new int[2];
                            topLayout1.getLocationOnScreen(location);
                            if (-location[1] <= Utils.dp2px(110, OnlineActActivity.this)) {
                                topLayout2.setVisibility(View.GONE);
                                imgBack2.setVisibility(View.VISIBLE);
                                refresh3.setVisibility(View.VISIBLE);

                            }
                        }
                    }
                }
            });
        }

        // The course icon is stored directly under the course folder as <dataId>.<data>. It is
        // decoded only if the file already exists, since nothing here downloads it.
        if (Course.current.getIconData() != null && Course.current.getIconData().getDataId() > 0) {
            File icon = new File(iApp.getUserDataPath() + "/" + Course.current.getCourseId() + "/" + Course.current.getIconData().getDataId() + "." + Course.current.getIconData().getData());
            if (icon.exists()) {
                courseBg.setImageBitmap(BitmapFactory.decodeFile(icon.getAbsolutePath()));
            }
        }

        // The member sync runs once per onCreate and is independent of the chapter, act and answer
        // chain that onResume starts.
        getMembers();

        // This loading dialog stays up until handler message 3 dismisses it, after the chain from
        // onResume, which follows onCreate, completes or fails.
        loadDialog();
    }

    /**
     * Every edit re-runs refreshData with the full current text, so the tree is re-filtered as the
     * user types. The search button repeats the same call on demand.
     */
    private void initView() {
        searchExid2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                seaData = searchExid2.getText().toString();
                refreshData(seaData);
            }
        });
    }

    //扁平化数据
    private void initData2(List<Act> acts, boolean isSearch) {
        // Chapter nodes persist in nodes across calls and are added or removed according to their
        // chapter status, while all act nodes are removed and re-added further down.
        if (nodes == null) {
            nodes = new ArrayList<>();
        }
        // exds collects the ids of chapters with status 1. Later, only acts whose chapter id is in
        // it become tree nodes.
        List<Long> exds = new ArrayList<>();
        for (int i = 0; i < chapterBeans.size(); i++) {
            Node node = new Node(chapterBeans.get(i).getChapterId(), chapterBeans.get(i).getpId(), chapterBeans.get(i).getChapterName());
            node.setChapterBean(chapterBeans.get(i));
            if (chapterBeans.get(i).getStatus() == 1) {
                // A fresh Node is built for each chapter, and contains and remove compare it with
                // nodes already in the list through Node.equals.
                if (!nodes.contains(node)) {
                    nodes.add(node);
                }
                if (!exds.contains(node.getId())) {
                    exds.add(node.getId());
                }
            } else {
                if (nodes.contains(node)) {
                    nodes.remove(node);
                }
                if (exds.contains(node.getId())) {
                    exds.remove(Long.valueOf(node.getId()));
                }
            }
        }
        // Removing the act nodes leaves only chapters in the list. i-- keeps the index on the
        // element that slid into the removed slot.
        for (int i = 0; i < nodes.size(); i++) {
            if (nodes.get(i).getAct() != null) {
                nodes.remove(i);
                i--;
            }
        }
        // Chapters are ordered by comparing their depath strings. When either side lacks a chapter
        // bean or depath, the pair compares as equal.
        Collections.sort(nodes, new Comparator<Node>() {
            @Override
            public int compare(Node o1, Node o2) {
                if (o1.getChapterBean() != null && o2.getChapterBean() != null
                        && o1.getChapterBean().getDepath() != null && o2.getChapterBean().getDepath() != null) {
                    return o1.getChapterBean().getDepath().compareTo(o2.getChapterBean().getDepath());
                }
                return 0;
            }
        });
        // currAct becomes the chapter id of the first act whose seqNum equals the course's
        // nextSeq, and stays 0 when no act matches.
        long currAct = 0;
        for (int i = 0; i < acts.size(); i++) {
            if (acts.get(i).getSeqNum() == Course.current.getNextSeq()) {
                currAct = acts.get(i).getChapterId();
                break;
            }
        }
        // Chapters before the matching one get studyType 2, the matching one gets 1 and its
        // ancestors are expanded, and later chapters keep their earlier value. With no match,
        // every chapter gets 2.
        for (int i = 0; i < nodes.size(); i++) {
            nodes.get(i).setStudyType(2);
            if (nodes.get(i).getId() == currAct) {
                nodes.get(i).setStudyType(1);
                expandParent(currAct);
                break;
            }
        }
        for (int i = 0; i < acts.size(); i++) {
            // Act nodes use the numeric actId as their id and the chapter id as their parent id.
            // Chapter-test acts carry negative ids, and a non-numeric actId makes parseLong throw.
            Node node = new Node(Long.parseLong(acts.get(i).getActId()), acts.get(i).getChapterId(), null);
            node.setAct(acts.get(i));
            if (exds.contains(node.getpId())) {
                nodes.add(node);
            }
        }
        // Children, counts and unread flags are reset before relinking, because chapter nodes
        // carry links and totals over from earlier calls.
        for (int i = 0; i < nodes.size(); i++) {
            nodes.get(i).getChildren().clear();
            nodes.get(i).setHaveAnswerCnt(0);
            nodes.get(i).setActCnt(0);
            nodes.get(i).setHasNoRead(false);
        }
        // Each pair is tested in both directions, so a child is linked whether it comes before or
        // after its parent. Only nodes without an act can become parents, and contains stops a
        // child being added twice.
        for (int i = 0; i < nodes.size(); i++) {
            Node pt = nodes.get(i);
            for (int j = i + 1; j < nodes.size(); j++) {
                Node tt = nodes.get(j);
                if (tt.getpId() == pt.getId() && pt.getAct() == null && !pt.getChildren().contains(tt)) {
                    pt.getChildren().add(tt);
                    tt.setParent(pt);
                } else if (tt.getId() == pt.getpId() && tt.getAct() == null && !tt.getChildren().contains(pt)) {
                    tt.getChildren().add(pt);
                    pt.setParent(tt);
                }
            }
        }
        for (int i = 0; i < nodes.size(); i++) {
            Node t = nodes.get(i);
            if (t.getChildren() != null && t.getChildren().size() > 0) {
                // Act children with testNum 0 are ordered by seqNum (3 before 5) and placed ahead
                // of chapter children. Pairs involving a non-zero testNum compare as equal and
                // keep their order, because Collections.sort is stable.
                Collections.sort(t.getChildren(), new Comparator<Node>() {
                    @Override
                    public int compare(Node o1, Node o2) {
                        if (o1.getAct() != null && o1.getAct().getTestNum() == 0 && o2.getAct() != null && o2.getAct().getTestNum() == 0) {
                            if (o1.getAct().getSeqNum() == o2.getAct().getSeqNum()) {
                                if (o1.getAct().getTestNum() > o2.getAct().getTestNum()) {
                                    return 1;
                                } else if (o1.getAct().getTestNum() == o2.getAct().getTestNum()) {
                                    return 0;
                                } else {
                                    return -1;
                                }
                            } else if (o1.getAct().getSeqNum() > o2.getAct().getSeqNum()) {
                                return 1;
                            } else {
                                return -1;
                            }
                        } else if (o1.getAct() != null && o1.getAct().getTestNum() == 0 && o2.getAct() == null) {
                            return -1;
                        } else if (o1.getAct() == null && o2.getAct() != null && o2.getAct().getTestNum() == 0) {
                            return 1;
                        }
                        return 0;
                    }
                });
            }
        }

        // Counts are summed bottom-up, so children are visited before their parents
        for (int i = nodes.size() - 1; i >= 0; i--) {
            // Act nodes are appended after every chapter, so their own counts are set before any
            // chapter sums them.
            Node t = nodes.get(i);
            if (t.getAct() != null) {
                // An act counts as one act, and as one answered act at status 4. Otherwise it is
                // flagged unread when its id is positive, its seqNum is not past nextSeq, and its
                // content's readed value is 0.
                t.setActCnt(1);
                if (t.getAct().getStatus() == 4) {
                    t.setHaveAnswerCnt(1);
                } else {
                    if (Long.parseLong(t.getAct().getActId()) > 0 && t.getAct().getSeqNum() <= Course.current.getNextSeq()) {
                        if (t.getAct().getContent().getReaded() == 0) {
                            t.setHasNoRead(true);
                        }
                    }
                }
            } else {
                // A chapter adds its children's answered and act counts and is unread if any child
                // is. For example, two acts with one at status 4 give actCnt 2 and haveAnswerCnt
                // 1.
                if (!t.isLeaf()) {
                    List<Node> chs = t.getChildren();
                    for (int j = 0; j < chs.size(); j++) {
                        t.setHaveAnswerCnt(t.getHaveAnswerCnt() + chs.get(j).getHaveAnswerCnt());
                        t.setActCnt(t.getActCnt() + chs.get(j).getActCnt());
                        if (!t.isHasNoRead() && chs.get(j).isHasNoRead()) {
                            t.setHasNoRead(true);
                        }
                    }
                }
            }
        }

        // In search mode, list entries with no acts are dropped, and removeNode prunes empty
        // branches below the rest, so only chapters that still hold a matching act remain.
        if (isSearch) {
            for (int i = 0; i < nodes.size(); i++) {
                if (nodes.get(i).getActCnt() <= 0) {
                    nodes.remove(i);
                    i--;
                } else {
                    removeNode(nodes.get(i));
                }
            }
        }

        // expandLast opens each non-leaf node and the chain of last children below it, so search
        // results show without manual expanding.
        if (isSearch) {
            for (int i = 0; i < nodes.size(); i++) {
                if (!nodes.get(i).isLeaf()) {
                    expandLast(nodes.get(i));
                }
            }
        }

        // The adapter is normally already set by onCreate, so the usual path refreshes it and
        // notifies it about the same nodes list.
        if (actAdapter == null) {
            actAdapter = new OnlineActAdapter2(this, nodes, iApp.getUserDataPath(), iApp, actListview);
            actListview.setAdapter(actAdapter);
        } else {
            actAdapter.refreshData();
            actAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Written as a side effect of getAct(String, int) and read only within that method's
     * synchronized block.
     */
    private int actIndex;

    /**
     * Finds the actId's position in the adapter's node list, then scans back from the end for the
     * last act node before that position with the given seqNum. If actId is absent, actIndex stays
     * 0 and the result is null.
     */
    private Act getAct(String actId, int seqNum) {
        synchronized (this) {
            Act act = null;
            List<Node> nodes = actAdapter.getmNodes();
            actIndex = 0;
            for (int i = 0; i < nodes.size(); i++) {
                if (nodes.get(i).getAct() != null && nodes.get(i).getAct().getActId().equals(actId)) {
                    actIndex = i;
                    break;
                }
            }
            for (int i = nodes.size() - 1; i >= 0; i--) {
                if (nodes.get(i).getAct() != null && nodes.get(i).getAct().getSeqNum() == seqNum && i < actIndex) {
                    act = nodes.get(i).getAct();
                    break;
                }
            }
            return act;
        }
    }

    /**
     * Recursively drops children whose actCnt is 0 or less, using i-- after each removal, and
     * descends into every child that is kept.
     */
    public void removeNode(Node node) {
        List<Node> children = node.getChildren();
        for (int i = 0; i < children.size(); i++) {
            if (children.get(i).getActCnt() <= 0) {
                children.remove(i);
                i--;
            } else {
                removeNode(children.get(i));
            }
        }
    }

    /**
     * Expands the node, then follows only the last child at each level. For the chain root, A,
     * last child of A, and so on, every node along it is opened.
     */
    public void expandLast(Node node) {
        node.setExpand(true);
        List<Node> children = node.getChildren();
        if (children.size() > 0) {
            expandLast(children.get(children.size() - 1));
        }
    }

    /**
     * Walks up by parent id and expands every node carrying that id. Recursion stops at a node
     * whose pId is 0, and an id not present in nodes expands nothing.
     */
    public void expandParent(Long nodeId) {
        for (int i = 0; i < nodes.size(); i++) {
            if (nodes.get(i).getId() == nodeId) {
                nodes.get(i).setExpand(true);
                if (nodes.get(i).getpId() != 0) {
                    expandParent(nodes.get(i).getpId());
                }
            }
        }
    }

    /**
     * The message button's red dot is shown only when the chat table has at least one row for this
     * course with status 1. One moveToNext answers that, and the cursor is closed afterwards.
     */
    private void initBtom() {
        msgRed.setVisibility(View.GONE);
        Cursor chatCursor = iApp.getEachDBManager().rawQuery("chat", null, "course_id=? and status = ?", new String[]{Course.current.getCourseId(), "1"}, null, null);
        if (chatCursor.moveToNext()) {
            msgRed.setVisibility(View.VISIBLE);
        }
        chatCursor.close();
    }

    /**
     * Each return to the screen starts the chapter, act and answer chain with the stored sync
     * times rather than zero, and sync blocks the refresh buttons meanwhile.
     */
    @Override
    protected void onResume() {
        super.onResume();
        sync = true;
        getChapters();
        initBtom();
    }

    /**
     * The pop-up highlights the current filter, and each entry sets lessonType, recolours the
     * entries and dismisses. The dismiss listener then updates the filter button's label and icon
     * and calls refreshData, so closing by an outside touch also refreshes.
     */
    private void showLessonPop(View view) {
        View popLayout = LayoutInflater.from(this).inflate(R.layout.s_status_pop, null, false);
        PopupWindow popWindow = new PopupWindow(popLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        TextView allStatus = (TextView) popLayout.findViewById(R.id.all_status);
        TextView data = (TextView) popLayout.findViewById(R.id.data);
        TextView xiti = (TextView) popLayout.findViewById(R.id.xiti);
        TextView paper = (TextView) popLayout.findViewById(R.id.paper);
        TextView taolun = (TextView) popLayout.findViewById(R.id.taolun);
        TextView favorite = (TextView) popLayout.findViewById(R.id.favorite);

        if (lessonType == 1) {
            allStatus.setTextColor(Color.parseColor("#00A2FF"));
        } else if (lessonType == 2) {
            data.setTextColor(Color.parseColor("#00A2FF"));
        } else if (lessonType == 3) {
            xiti.setTextColor(Color.parseColor("#00A2FF"));
        } else if (lessonType == 4) {
            paper.setTextColor(Color.parseColor("#00A2FF"));
        } else if (lessonType == 5) {
            taolun.setTextColor(Color.parseColor("#00A2FF"));
        } else if (lessonType == 6) {
            favorite.setTextColor(Color.parseColor("#00A2FF"));
        }
        popLayout.findViewById(R.id.all_status).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lessonType = 1;
                allStatus.setTextColor(Color.parseColor("#00A2FF"));
                data.setTextColor(Color.parseColor("#444444"));
                xiti.setTextColor(Color.parseColor("#444444"));
                paper.setTextColor(Color.parseColor("#444444"));
                taolun.setTextColor(Color.parseColor("#444444"));
                favorite.setTextColor(Color.parseColor("#444444"));
                popWindow.dismiss();
            }
        });
        popLayout.findViewById(R.id.data).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lessonType = 2;
                allStatus.setTextColor(Color.parseColor("#444444"));
                data.setTextColor(Color.parseColor("#00A2FF"));
                xiti.setTextColor(Color.parseColor("#444444"));
                paper.setTextColor(Color.parseColor("#444444"));
                taolun.setTextColor(Color.parseColor("#444444"));
                favorite.setTextColor(Color.parseColor("#444444"));
                popWindow.dismiss();
            }
        });

        popLayout.findViewById(R.id.xiti).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lessonType = 3;
                allStatus.setTextColor(Color.parseColor("#444444"));
                data.setTextColor(Color.parseColor("#444444"));
                xiti.setTextColor(Color.parseColor("#00A2FF"));
                paper.setTextColor(Color.parseColor("#444444"));
                taolun.setTextColor(Color.parseColor("#444444"));
                favorite.setTextColor(Color.parseColor("#444444"));
                popWindow.dismiss();
            }
        });
        popLayout.findViewById(R.id.paper).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lessonType = 4;
                allStatus.setTextColor(Color.parseColor("#444444"));
                data.setTextColor(Color.parseColor("#444444"));
                xiti.setTextColor(Color.parseColor("#444444"));
                paper.setTextColor(Color.parseColor("#00A2FF"));
                taolun.setTextColor(Color.parseColor("#444444"));
                favorite.setTextColor(Color.parseColor("#444444"));
                popWindow.dismiss();
            }
        });
        popLayout.findViewById(R.id.taolun).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lessonType = 5;
                allStatus.setTextColor(Color.parseColor("#444444"));
                data.setTextColor(Color.parseColor("#444444"));
                xiti.setTextColor(Color.parseColor("#444444"));
                paper.setTextColor(Color.parseColor("#444444"));
                taolun.setTextColor(Color.parseColor("#00A2FF"));
                favorite.setTextColor(Color.parseColor("#444444"));
                popWindow.dismiss();
            }
        });
        popLayout.findViewById(R.id.favorite).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lessonType = 6;
                allStatus.setTextColor(Color.parseColor("#444444"));
                data.setTextColor(Color.parseColor("#444444"));
                xiti.setTextColor(Color.parseColor("#444444"));
                paper.setTextColor(Color.parseColor("#444444"));
                taolun.setTextColor(Color.parseColor("#444444"));
                favorite.setTextColor(Color.parseColor("#00A2FF"));
                popWindow.dismiss();
            }
        });

        popWindow.setFocusable(true);
        popWindow.setOutsideTouchable(true);
        // PopupWindow needs a background drawable for outside touches to dismiss it on older
        // Android versions. ColorDrawable(0) is fully transparent.
        popWindow.setBackgroundDrawable(new ColorDrawable(0));
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        popWindow.showAsDropDown(view, 0, 0);
        popWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (lessonType == 1) {
                    lessonTv2.setText(getString(R.string.screen));
                    lessonTv2.setTextColor(Color.parseColor("#444444"));
                    lessonIv2.setImageResource(R.drawable.s_down);
                } else {
                    lessonTv2.setTextColor(Color.parseColor("#00A2FF"));
                    lessonIv2.setImageResource(R.drawable.s_up_blue);
                    if (lessonType == 2) {
                        lessonTv2.setText(getString(R.string.data));
                    } else if (lessonType == 3) {
                        lessonTv2.setText(getString(R.string.exercises));
                    } else if (lessonType == 4) {
                        lessonTv2.setText(getString(R.string.paper));
                    } else if (lessonType == 5) {
                        lessonTv2.setText(getString(R.string.debate));
                    } else if (lessonType == 6) {
                        lessonTv2.setText(getString(R.string.favorite));
                    }
                }
                refreshData(seaData);
            }
        });
    }

    /**
     * With lessonType 1 and empty search text, the full acts list is sorted and built without
     * pruning. Otherwise acts is copied into acts1, filtered by type, then by text, and built in
     * search mode.
     */
    private void refreshData(String data) {
        if (running) {
            return;
        }
        if (lessonType == 1 && !Utils.isNoEmpty(data)) {
            all2.setTextColor(Color.parseColor("#00A2FF"));
            sortActs();
            initData2(acts, false);
        } else {
            all2.setTextColor(Color.parseColor("#444444"));
            acts1.clear();
            acts1.addAll(acts);
            if (lessonType == 2) {
                for (int i = 0; i < acts1.size(); i++) {
                    if (acts1.get(i).getContent().getType() != 24000) {
                        // remove(Object) followed by i-- keeps the scan on the element that moved
                        // into the freed slot.
                        acts1.remove(acts1.get(i));
                        i--;
                    }
                }
            } else if (lessonType == 3) {
                for (int i = 0; i < acts1.size(); i++) {
                    if (acts1.get(i).getContent().getType() != 24001 && acts1.get(i).getContent().getType() != 24002) {
                        acts1.remove(acts1.get(i));
                        i--;
                    }
                }
            } else if (lessonType == 4) {
                for (int i = 0; i < acts1.size(); i++) {
                    if (acts1.get(i).getContent().getType() != 24003) {
                        acts1.remove(acts1.get(i));
                        i--;
                    }
                }
            } else if (lessonType == 5) {
                for (int i = 0; i < acts1.size(); i++) {
                    if (acts1.get(i).getContent().getType() != 24007) {
                        acts1.remove(acts1.get(i));
                        i--;
                    }
                }
            } else if (lessonType == 6) {
                for (int i = 0; i < acts1.size(); i++) {
                    if (acts1.get(i).getIsFavorite() != 1) {
                        acts1.remove(acts1.get(i));
                        i--;
                    }
                }
            } else if (lessonType == 7) {
                for (int i = 0; i < acts1.size(); i++) {
                    if (acts1.get(i).getActType() != 20000) {
                        acts1.remove(acts1.get(i));
                        i--;
                    }
                }
            }
            // An act survives the search if its content name contains the text, or its data has
            // mime type 1 and contains the text. contains is case-sensitive, so "ch" does not
            // match "Chapter 1".
            if (Utils.isNoEmpty(data)) {
                for (int i = 0; i < acts1.size(); i++) {
                    boolean isRemove = true;
                    Act act = acts1.get(i);
                    if (act.getContent() != null && Utils.isNoEmpty(act.getContent().getContentName()) && act.getContent().getContentName().contains(data)) {
                        isRemove = false;
                    }
                    if (act.getContent() != null && act.getContent().getData() != null && act.getContent().getData().getMimeType() == 1 && Utils.isNoEmpty(act.getContent().getData().getData()) && act.getContent().getData().getData().contains(data)) {
                        isRemove = false;
                    }
                    if (isRemove) {
                        acts1.remove(acts1.get(i));
                        i--;
                    }
                }
            }

            initData2(acts1, true);
        }
    }

    /**
     * Moves readed from 0, 4, 6 or 8 to 1, 5, 7 or 9 on the application's executor, and leaves
     * other values unchanged. The write runs asynchronously after the caller starts its activity,
     * and it is skipped entirely when executorService is null.
     */
    private void setReaded(final Content content) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (content.getReaded() == 0) {
                    content.setReaded(iApp.getEachDBManager(), 1);
                } else if (content.getReaded() == 4) {
                    content.setReaded(iApp.getEachDBManager(), 5);
                } else if (content.getReaded() == 6) {
                    content.setReaded(iApp.getEachDBManager(), 7);
                } else if (content.getReaded() == 8) {
                    content.setReaded(iApp.getEachDBManager(), 9);
                }
            }
        };
        if (IatApplication.executorService != null) {
            IatApplication.executorService.execute(runnable);
        }
    }

    /**
     * Asks for the content's data id with code 200002 and writes the response to file. Either
     * callback clears the content's down flag, so the next tap can open the file or retry.
     */
    private void downFile(File file, final Content content) {
        CommunalProto.FileDownload.Builder fileDownload = CommunalProto.FileDownload.newBuilder();
        fileDownload.setId(content.getData().getDataId());
        HashMap<String, Object> download = Utils.centerToBytes(200002, fileDownload.build().toByteArray());
        MyHttpUtils.getInstance().downFile(iApp, download, file, new MyHttpUtils.OnCenterFileListener() {
            @Override
            public void onSuccess() {
                content.setDown(false);
            }

            @Override
            public void onFailed() {
                content.setDown(false);
            }
        });
    }

    /**
     * Pages through the course members. Each success appends the page and stores lastSyncTime, and
     * a page of 100 or more members asks again, while a shorter page moves on to getCourseMember.
     * An unparsable course id is sent as 0, and a failure ends the chain silently.
     */
    private void getMembers() {
        StudentProto.SyncMemberReq.Builder builder = StudentProto.SyncMemberReq.newBuilder();
        long courseId = 0;
        try {
            courseId = Long.parseLong(Course.current.getCourseId());
        } catch (Exception e) {
            e.printStackTrace();
            courseId = 0;
        }
        builder.setCourseId(courseId);
        builder.setLastSyncTime(memberTime);
        HashMap<String, Object> hashMap = Utils.centerToBytes(501010, builder.build().toByteArray());
        MyHttpUtils.getInstance().request(iApp, hashMap, StudentProto.SyncMemberRes.class, new MyHttpUtils.OnDataListener<StudentProto.SyncMemberRes>() {
            @Override
            public void onSuccess(StudentProto.SyncMemberRes res) {
                if (res.getMembersCount() > 0) {
                    for (int i = 0; i < res.getMembersCount(); i++) {
                        StudentProto.MemberPb memberPb = res.getMembers(i);
                        Member member = new Member(memberPb);
                        members.add(member);
                    }
                }
                memberTime = res.getLastSyncTime();
                if (res.getMembersCount() < 100) {
                    getCourseMember();
                } else {
                    getMembers();
                }
            }

            @Override
            public void onFailed(int err) {

            }
        });
    }

    /**
     * In the response entry for the current course, each known member listed there gets its role
     * when its status is MS_NORMAL and is removed otherwise. Members not listed are kept as they
     * are. Once no further page is requested, the list is stored on Course.current.
     */
    private void getCourseMember() {
        StudentProto.SyncCourseMemberReq.Builder builder = StudentProto.SyncCourseMemberReq.newBuilder();
        long courseId = 0;
        try {
            courseId = Long.parseLong(Course.current.getCourseId());
        } catch (Exception e) {
            e.printStackTrace();
            courseId = 0;
        }
        builder.setCourseId(courseId);
        builder.setLastSyncTime(courseMemberTime);
        HashMap<String, Object> hashMap = Utils.centerToBytes(501005, builder.build().toByteArray());
        MyHttpUtils.getInstance().request(iApp, hashMap, StudentProto.SyncCourseMemberRes.class, new MyHttpUtils.OnDataListener<StudentProto.SyncCourseMemberRes>() {
            @Override
            public void onSuccess(StudentProto.SyncCourseMemberRes res) {
                StudentProto.CourseSPb courseSPb = null;
                if (res.getCoursesCount() > 0) {
                    courseSPb = null;
                    for (int i = 0; i < res.getCoursesCount(); i++) {
                        courseSPb = res.getCourses(i);
                        if (Course.current.getCourseId().equals("" + courseSPb.getCourseId())) {
                            for (int k = 0; k < members.size(); k++) {
                                for (int j = 0; j < courseSPb.getMembersCount(); j++) {
                                    StudentProto.CourseMemberPb courseMemberPb = courseSPb.getMembers(j);
                                    if (courseMemberPb.getMemberId() == members.get(k).getMemberId()) {
                                        if (courseMemberPb.getStatus() == StudentProto.MemberStatus.MS_NORMAL) {
                                            members.get(k).setRole(courseMemberPb.getRole().getNumber());
                                        } else {
                                            // k-- compensates for the removal, and the break then
                                            // ends the inner search for that member.
                                            members.remove(k);
                                            k--;
                                        }
                                        break;
                                    }
                                }
                            }
                            break;
                        }
                    }
                }
                courseMemberTime = res.getLastSyncTime();
                // courseSPb is the matched course, or the last one examined when none matched.
                // When it lists 100 or more members, another page is requested with the updated
                // courseMemberTime.
                if (courseSPb != null && courseSPb.getMembersCount() >= 100) {
                    getCourseMember();
                } else {
                    Course.current.setMembers(members);
                }
            }

            @Override
            public void onFailed(int err) {
                ToastUtils.showShortToast("数据获取失败");
            }
        });
    }

    /**
     * First link of the sync chain: on success it merges the chapters, then calls syncAct. On
     * failure it clears sync and posts message 3, which closes the loader and rebuilds the tree
     * from the data already held.
     */
    private void getChapters() {
        StudentProto.GetOnLineCourseChapterReq.Builder builder = StudentProto.GetOnLineCourseChapterReq.newBuilder();
        try {
            builder.setCourseId(Long.parseLong(Course.current.getCourseId()));
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        builder.setLastSyncTime(chapterTime);
        HashMap<String, Object> hashMap = Utils.centerToBytes(501055, builder.build().toByteArray());
        MyHttpUtils.getInstance().request(iApp, hashMap, StudentProto.GetOnLineCourseChapterRes.class, new MyHttpUtils.OnDataListener<StudentProto.GetOnLineCourseChapterRes>() {
            @Override
            public void onSuccess(StudentProto.GetOnLineCourseChapterRes res) {
                initChapter(res);
                syncAct();
            }

            @Override
            public void onFailed(int err) {
                sync = false;
                ToastUtils.showShortToast(getString(R.string.data_get_fail));
                handler.sendEmptyMessage(3);
            }
        });

    }

    /**
     * Sends seq 0 with the current actTime. A page of 100 or more acts repeats the request, and a
     * shorter page moves on to syncActAnswer.
     */
    private void syncAct() {
        StudentProto.GetOnLineCourseActReq.Builder builder = StudentProto.GetOnLineCourseActReq.newBuilder();
        builder.setCourseId(Long.parseLong(Course.current.getCourseId()));
        builder.setSeq(0);
        builder.setLastSyncTime(actTime);
        HashMap<String, Object> hashMap = Utils.centerToBytes(501054, builder.build().toByteArray());
        MyHttpUtils.getInstance().request(iApp, hashMap, StudentProto.GetOnLineCourseActRes.class, new MyHttpUtils.OnDataListener<StudentProto.GetOnLineCourseActRes>() {
            @Override
            public void onSuccess(StudentProto.GetOnLineCourseActRes res) {
                if (res.getActsCount() > 0) {
                    initAct(res);
                }
                if (res.getActsCount() >= 100) {
                    syncAct();
                } else {
                    syncActAnswer();
                }

            }

            @Override
            public void onFailed(int err) {
                sync = false;
                ToastUtils.showShortToast(getString(R.string.data_get_fail));
                handler.sendEmptyMessage(3);
            }
        });
    }

    /**
     * Last link of the chain. Only a page with fewer than 100 answers clears sync and posts
     * message 3, and larger pages repeat the request first.
     */
    private void syncActAnswer() {
        StudentProto.GetOnLineCourseAnswerReq.Builder builder = StudentProto.GetOnLineCourseAnswerReq.newBuilder();
        builder.setCourseId(Long.parseLong(Course.current.getCourseId()));
        builder.setLastSyncTime(answerTime);
        HashMap<String, Object> hashMap = Utils.centerToBytes(501060, builder.build().toByteArray());
        MyHttpUtils.getInstance().request(iApp, hashMap, StudentProto.GetOnLineCourseAnswerRes.class, new MyHttpUtils.OnDataListener<StudentProto.GetOnLineCourseAnswerRes>() {
            @Override
            public void onSuccess(StudentProto.GetOnLineCourseAnswerRes res) {
                initAnswer(res);
                if (res.getAnswersCount() >= 100) {
                    syncActAnswer();
                } else {
                    sync = false;
                    handler.sendEmptyMessage(3);
                }
            }

            @Override
            public void onFailed(int err) {
                sync = false;
                ToastUtils.showShortToast(getString(R.string.data_get_fail));
                handler.sendEmptyMessage(3);
            }
        });
    }

    /**
     * Builds a non-cancellable loading dialog, 200dp wide, on whichever activity AppManager
     * reports as current. A refresh builds a new one and overwrites qdialog, and the handler and
     * onDestroy dismiss it.
     */
    private void loadDialog() {
        qdialog = new Dialog(AppManager.getAppManager().currentActivity(), R.style.Dialog_FS);
        View center = LayoutInflater.from(AppManager.getAppManager().currentActivity()).inflate(R.layout.load_dialog, null);
        qdialog.setContentView(center);
        qdialog.setCanceledOnTouchOutside(false);
        qdialog.setCancelable(false);
        WindowManager.LayoutParams lp = qdialog.getWindow().getAttributes();
        lp.gravity = Gravity.CENTER;
        lp.width = Utils.dp2px(200, this);
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        qdialog.getWindow().setAttributes(lp);
        qdialog.show();
    }

    /**
     * Appends every returned chapter to chapterBeans. A chapter with non-zero testType also yields
     * a test act, created or updated, whose sequence is its 1-based position in this response, so
     * the third chapter gets 3. Chapters with testType 1 are marked passed.
     */
    private void initChapter(StudentProto.GetOnLineCourseChapterRes res) {
        if (res != null) {
            if (res.getChaptersCount() > 0) {
                int i = 0;
                for (i = 0; i < res.getChaptersCount(); i++) {
                    StudentProto.ChapterPb chapterPb = res.getChapters(i);
                    ChapterBean chapterBean = new ChapterBean(chapterPb, Course.current.getCourseId());
                    chapterBeans.add(chapterBean);
                    if (chapterPb.getTestType() != 0) {
                        Act act = getAct(chapterPb.getId());
                        if (act == null) {
                            Act act2 = new Act(chapterPb, Course.current.getCourseId(), i + 1, iApp);
                            if (chapterPb.getTestType() == 1) {
                                act2.setIsPass(iApp.getEachDBManager(), 1);
                            }
                            acts.add(act2);
                        } else {
                            act.updateAct(new Act(chapterPb, Course.current.getCourseId(), i + 1, iApp));
                            if (chapterPb.getTestType() == 1) {
                                act.setIsPass(1);
                            }
                        }
                    }
                }
            }
            // These course-level values are replaced on every successful chapter response, and the
            // click checks and initData2 read them.
            Course.current.setCurSeq(res.getCurrSeq());
            Course.current.setNextSeq(res.getNextSeq());
            Course.current.setOrderReply(res.getOrderReply());
            chapterTime = res.getLastSyncTime();
        }
    }

    /**
     * Finds the chapter-test act for a chapter: the first act whose chapterId matches and whose
     * actId parses to a negative number.
     */
    public Act getAct(long nodeId) {
        for (int i = 0; i < acts.size(); i++) {
            if (acts.get(i).getChapterId() == nodeId && Long.parseLong(acts.get(i).getActId()) < 0) {
                return acts.get(i);
            }
        }
        return null;
    }

    /**
     * Plain lookup by actId string. It returns the first match in acts, or null.
     */
    public Act getAct2(String actId) {
        for (int i = 0; i < acts.size(); i++) {
            if (acts.get(i).getActId().equals(actId)) {
                return acts.get(i);
            }
        }
        return null;
    }

    /**
     * Builds one Act per entry, using its lesson id as the chapter. An existing act with the same
     * id is dropped first, and the new act is added only if its status is neither 5 nor 6, so
     * those statuses remove an act from the list.
     */
    private void initAct(StudentProto.GetOnLineCourseActRes res) {
        Act act;
        for (int i = 0; i < res.getActsCount(); i++) {
            CommunalProto.ActPb actPb = res.getActs(i);
            act = new Act(actPb, "" + actPb.getLessonId(), Course.current.getCourseId(), iApp);

            if (acts.contains(act)) {
                for (int j = 0; j < acts.size(); j++) {
                    if (acts.get(j).getActId().equals(act.getActId())) {
                        acts.remove(j);
                    }
                }
            }
            if (act.getStatus() != 5 && act.getStatus() != 6) {
                acts.add(act);
            }
        }
        actTime = res.getLastSyncTime();
    }

    /**
     * Each answer marks its act status 4, unless the act's content type is 24007, and stores the
     * answer on the matching content. For 24003, 24006 and 24012 it can also land on a matching
     * sub-content. Answer status 6 then resets readed to 0, sets isBack 1 and status 1.
     */
    private void initAnswer(StudentProto.GetOnLineCourseAnswerRes res) {
        for (int i = 0; i < res.getAnswersCount(); i++) {
            if (res.getAnswersCount() > 0) {

                StudentProto.AnswerSPb answerPb = res.getAnswers(i);
                Act act = getAct2("" + answerPb.getActId());
                if (act != null && act.getContent().getType() != 24007) {
                    act.setStatus(4);
                    if (act.getContent().getContentId().equals("" + answerPb.getContentId())) {
                        act.getContent().setAnswer(answerPb, act, iApp.getEachDBManager());
                    } else {
                        if (act.getContent().getType() == 24003 || act.getContent().getType() == 24006 || act.getContent().getType() == 24012) {
                            List<Content> contents = act.getContent().getContents();
                            for (int j = 0; j < contents.size(); j++) {
                                if (contents.get(j).getContentId().equals("" + answerPb.getContentId())) {
                                    contents.get(j).setAnswer(answerPb, act, iApp.getEachDBManager());
                                }
                            }
                        }
                    }
                    if (answerPb.getAnswerStatus().getNumber() == 6) {
                        act.getContent().setReaded(iApp.getEachDBManager(), 0);
                        act.setIsBack(1);
                        act.setStatus(1);
                    }
                }
            }
        }
        answerTime = res.getLastSyncTime();
    }

    /**
     * The ids listed here match those that the view injector wires to this method, and the switch
     * below tells them apart.
     */
    @OnClick({R.id.type2, R.id.img_back, R.id.msg, R.id.detail, R.id.search_btn2, R.id.all2, R.id.lesson2, R.id.refresh2, R.id.img_back2, R.id.refresh3})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.type2:
                Intent dataIntent = new Intent(OnlineActActivity.this, DataListActivity.class);
                startActivity(dataIntent);
                break;
            case R.id.img_back:
            case R.id.img_back2:
                finish();
                break;
            case R.id.detail:
                Intent detailIntent = new Intent(OnlineActActivity.this, CourseDetailActivity.class);
                startActivity(detailIntent);
                break;
            case R.id.msg:
                Intent msgIntent = new Intent(OnlineActActivity.this, ChatActivity.class);
                startActivity(msgIntent);
                break;
            case R.id.search_btn2:
                refreshData(seaData);
                break;
            case R.id.all2:
                all2.setTextColor(Color.parseColor("#00A2FF"));
                lessonType = 1;
                lessonTv2.setTextColor(Color.parseColor("#444444"));
                lessonTv2.setText(getString(R.string.screen));
                lessonIv2.setImageResource(R.drawable.s_down);
                refreshData(seaData);
                break;
            case R.id.lesson2:
                lessonIv2.setImageResource(R.drawable.s_up);
                showLessonPop(view);
                break;
            case R.id.refresh2:
            case R.id.refresh3:
                // While a chain is running only a toast is shown. Otherwise the chapter, act and
                // answer times are zeroed so the whole course is fetched again, behind a new
                // loading dialog.
                if (sync) {
                    ToastUtils.showShortToast(getString(R.string.data_syncing));

                } else {
                    chapterTime = 0;
                    actTime = 0;
                    answerTime = 0;
                    loadDialog();
                    sync = true;
                    getChapters();
                }
                break;
        }
    }

    /**
     * Clears the members cached on Course.current and dismisses the loading dialog, so the dialog
     * does not outlive the activity's window.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Course.current.clearMembers();
        if (qdialog != null) {
            qdialog.dismiss();
        }
    }

    /**
     * Only for course type 18001: orders acts by seqNum, then by testNum. For example, (2,0),
     * (1,1), (1,0) becomes (1,0), (1,1), (2,0).
     */
    private void sortActs() {
        if (Course.current.getCourseType() == 18001) {
            Collections.sort(acts, new Comparator<Act>() {
                @Override
                public int compare(Act o1, Act o2) {
                    if (o1.getSeqNum() == o2.getSeqNum()) {
                        if (o1.getTestNum() > o2.getTestNum()) {
                            return 1;
                        } else if (o1.getTestNum() == o2.getTestNum()) {
                            return 0;
                        } else {
                            return -1;
                        }
                    } else if (o1.getSeqNum() > o2.getSeqNum()) {
                        return 1;
                    }
                    return -1;
                }
            });
        }
    }


    /**
     * Keeps only a weak reference to the activity and returns early once it is cleared. Message 3
     * is posted when a sync chain ends or fails.
     */
    private class MyHandler extends Handler {

        private WeakReference<OnlineActActivity> activityWeakReference;

        public MyHandler(OnlineActActivity activity) {
            activityWeakReference = new WeakReference<OnlineActActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            OnlineActActivity activity = activityWeakReference.get();
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                case 3:
                    if (qdialog != null) {
                        qdialog.dismiss();
                    }
                    if (running) {
                        return;
                    }
                    // A filtered or searched view goes through refreshData. Otherwise the full
                    // sorted list is built without pruning, just as refreshData would do.
                    if (Utils.isNoEmpty(seaData) || lessonType != 1) {
                        refreshData(seaData);
                    } else {
                        sortActs();
                        initData2(acts, false);
                    }
                    break;
            }
        }
    }
}
