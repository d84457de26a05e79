/*
 * Shows the members of Course.current in one list. Members with role 19002 go through
 * MemberListAdapter, while members with roles 19000 and 19001 are built as rows in a header above
 * the list, each group under its own heading. Tapping a header row or a list item opens a dialog
 * with the member's details, and tapping the dialog's photo opens it full-screen in
 * ImageViewActivity. Head images are read from files under the user data path; a missing file is
 * fetched through MyHttpUtils and loaded once it has been written. onCreate fills the adapter's
 * list before initHead, which checks that list to decide whether to add the student heading.
 */
package cn.cyronex.iat3.course;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityOptionsCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import cn.cyronex.iat3.IatApplication;
import cn.cyronex.iat3.ImageViewActivity;
import cn.cyronex.iat3.R;
import cn.cyronex.iat3.bean.Course;
import cn.cyronex.iat3.course.adapter.MemberListAdapter;
import cn.cyronex.iat3.course.bean.Member;
import cn.cyronex.iat3.proto.CommunalProto;
import cn.cyronex.iat3.utils.FitStateUI;
import cn.cyronex.iat3.utils.MyHttpUtils;
import cn.cyronex.iat3.utils.Utils;
import cn.cyronex.iat3.view.BaseActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MemberListActivity extends BaseActivity {

    @InjectView(R.id.img_back)
    ImageView imgBack;
    @InjectView(R.id.member_list)
    ListView memberList;
    /**
     * Holds only the role-19002 members. The adapter is given this same list, and initHead checks
     * its size.
     */
    private List<Member> members;
    private MemberListAdapter adapter;
    private IatApplication iApp;// 全局变量
    /**
     * Reassigned on every showDialog call, so it refers only to the most recently opened dialog.
     */
    private Dialog memberDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FitStateUI.setImmersionStateMode(this);
        setContentView(R.layout.member_list_activity);
        // Binds imgBack and memberList, so it must come after setContentView and before either
        // field is used below.
        ButterKnife.inject(this);
        getSupportActionBar().hide();
        iApp = (IatApplication) getApplication();
        members = new ArrayList<>();
        // temp keeps every member, so initHead can pick the other roles out of it.
        List<Member> temp = Course.current.getMembers(iApp.getEachDBManager());
        for (int i = 0; i < temp.size(); i++) {
            if (temp.get(i).getRole() == 19002) {
                members.add(temp.get(i));
            }
        }
        adapter = new MemberListAdapter(MemberListActivity.this, members, R.layout.s_member_item, iApp);
        memberList.setAdapter(adapter);
        // Runs after members is filled, because the student heading is added only when members is
        // non-empty.
        initHead(temp);
        memberList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The header occupies position 0, so adapter items are shifted down by one. At the
                // header position getItemAtPosition returns the null data the header was added
                // with, and the null check ignores that click.
                ListView listView = (ListView) parent;
                final Member member = (Member) listView.getItemAtPosition(position);
                if (member != null) {
                    showDialog(member);
                }
            }
        });
    }

    /**
     * Builds one vertical header: a teacher heading with the role-19000 rows, a helper heading
     * with the role-19001 rows, and a student heading. Each heading is added only when its group
     * has at least one member.
     */
    private void initHead(List<Member> temp) {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER;
        LinearLayout linearLayout = new LinearLayout(MemberListActivity.this);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setLayoutParams(lp);
        // Counts the role-19000 rows; the count is used later to place the helper heading after
        // them.
        int k = 0;
        for (int i = 0; i < temp.size(); i++) {
            if (temp.get(i).getRole() == 19000) {
                final Member member = temp.get(i);
                k++;
                // The header rows reuse the list item layout, so they look like the adapter's
                // rows.
                RelativeLayout view = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.s_member_item, null);
                ImageView headImg = (ImageView) view.findViewById(R.id.member_img);
                TextView memberName = (TextView) view.findViewById(R.id.member_name);
                TextView memberNickname = (TextView) view.findViewById(R.id.member_nickname);
                memberName.setText(member.getTruename());
                if (Utils.isNoEmpty(member.getNickname())) {
                    memberNickname.setText(member.getNickname());
                }
                // If there is no head data, or dataId is 0 or below, no image is loaded and the
                // row keeps whatever the layout shows.
                if (member.getHeadData() != null && member.getHeadData().getDataId() > 0) {
                    // The path is userDataPath/memberHead/dataId.data. For example, dataId 42 with
                    // data "jpg" gives memberHead/42.jpg.
                    File file = new File(iApp.getUserDataPath() + "/memberHead/" + member.getHeadData().getDataId() + "." + member.getHeadData().getData());
                    if (file.exists()) {
                        // DiskCacheStrategy.NONE stops Glide from keeping its own disk copy. The
                        // error and placeholder images both use the default student icon.
                        Glide.with(iApp.getAppContext()).load(file).error(R.drawable.s_default_stu_icon).centerCrop().placeholder(R.drawable.s_default_stu_icon).diskCacheStrategy(DiskCacheStrategy.NONE).into(headImg);
                    } else {
                       // The download writes to this same path, so the next time the header is
                       // built the file is found and loaded directly.
                       downFile(file, member.getHeadData().getDataId(), headImg);
                    }
                }
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showDialog(member);
                    }
                });
                linearLayout.addView(view);
            }
        }
        if (k > 0) {
            LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            TextView teacherInfo = new TextView(MemberListActivity.this);
            teacherInfo.setPadding(25, 25, 25, 25);
            teacherInfo.setTextSize(16);
            teacherInfo.setBackgroundResource(R.color.back_ground);
            teacherInfo.setText(getString(R.string.teacher));
            teacherInfo.setLayoutParams(lp2);
            // Inserted at index 0 after the rows were appended, so the heading sits above them.
            linearLayout.addView(teacherInfo, 0);
        }
        // Counts the role-19001 rows, which are appended after the teacher rows.
        int p = 0;
        for (int i = 0; i < temp.size(); i++) {
            if (temp.get(i).getRole() == 19001) {
                final Member member = temp.get(i);
                p++;
                RelativeLayout view = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.s_member_item, null);
                ImageView headImg = (ImageView) view.findViewById(R.id.member_img);
                TextView memberName = (TextView) view.findViewById(R.id.member_name);
                TextView memberNickname = (TextView) view.findViewById(R.id.member_nickname);
                memberName.setText(member.getTruename());
                if (Utils.isNoEmpty(member.getNickname())) {
                    memberNickname.setText(member.getNickname());
                }
                if (member.getHeadData() != null && member.getHeadData().getDataId() > 0) {
                    File file = new File(iApp.getUserDataPath() + "/memberHead/" + member.getHeadData().getDataId() + "." + member.getHeadData().getData());
                    if (file.exists()) {
                        Glide.with(iApp.getAppContext()).load(file).error(R.drawable.s_default_stu_icon).centerCrop().placeholder(R.drawable.s_default_stu_icon).diskCacheStrategy(DiskCacheStrategy.NONE).into(headImg);
                    } else {
                        downFile(file, member.getHeadData().getDataId(), headImg);
                    }
                }
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showDialog(member);
                    }
                });
                linearLayout.addView(view);
            }
        }
        if (p > 0) {
            LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            TextView helpTeacher = new TextView(MemberListActivity.this);
            helpTeacher.setPadding(25, 25, 25, 25);
            helpTeacher.setTextSize(16);
            helpTeacher.setBackgroundResource(R.color.back_ground);
            helpTeacher.setText(getString(R.string.help_teacher));
            helpTeacher.setLayoutParams(lp2);
            // With k teacher rows the layout holds the heading at index 0 and the rows at 1 to k,
            // so index k+1 falls right after them. For example, k=2 puts the helper heading at 3,
            // ahead of the helper rows. With no teacher heading, the helper rows start at 0.
            if (k > 0) {
                linearLayout.addView(helpTeacher, k + 1);
            } else {
                linearLayout.addView(helpTeacher, 0);
            }
        }
        // Appended last, so the student heading ends up at the bottom of the header, directly
        // above the adapter's rows.
        if (members.size() > 0) {
            LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            TextView teacherInfo = new TextView(MemberListActivity.this);
            teacherInfo.setPadding(25, 25, 25, 25);
            teacherInfo.setTextSize(16);
            teacherInfo.setBackgroundResource(R.color.back_ground);
            teacherInfo.setText(getString(R.string.student));
            teacherInfo.setLayoutParams(lp2);
            linearLayout.addView(teacherInfo);
        }
        // The header takes list position 0, which the item click handler allows for.
        memberList.addHeaderView(linearLayout);
    }

    /**
     * Builds a new dialog from the detail layout on each call. Unlike the header rows, it never
     * starts a download, so a member whose head file is absent shows the layout's default image.
     */
    private void showDialog(Member member) {
        memberDialog = new Dialog(MemberListActivity.this);
        LayoutInflater factory = LayoutInflater.from(MemberListActivity.this);
        final View textEntryView = factory.inflate(R.layout.member_detailed_dialog, null);

        ImageView memberImg = (ImageView) textEntryView.findViewById(R.id.det_img);
        TextView memberName = (TextView) textEntryView.findViewById(R.id.det_name);
        TextView memberNickname = (TextView) textEntryView.findViewById(R.id.det_nickname);
        TextView memberCollege = (TextView) textEntryView.findViewById(R.id.det_department);
        TextView memberClazz = (TextView) textEntryView.findViewById(R.id.det_claz);
        File file = null;
        if (member.getHeadData() != null && member.getHeadData().getDataId() > 0) {
            file = new File(iApp.getUserDataPath() + "/memberHead/" + member.getHeadData().getDataId() + "." + member.getHeadData().getData());
        }
        // Captured for the click listener, which checks again that the file exists when clicked. A
        // file downloaded after the dialog opened can therefore still be viewed.
        final File finalFile = file;
        if (file != null && file.exists()) {
            Glide.with(iApp.getAppContext())
                    .load(file)
                    .error(R.drawable.s_default_stu_icon)
                    .placeholder(R.drawable.s_default_stu_icon)
                    .centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .into(memberImg);
        }
        memberImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (finalFile != null && finalFile.exists()) {
                    Intent intent = new Intent(MemberListActivity.this, ImageViewActivity.class);
                    intent.putExtra("file", finalFile.getAbsolutePath());
                    // Animates memberImg as a shared element under the name sharedView, and passes
                    // the absolute path through the "file" extra.
                    ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(MemberListActivity.this, memberImg, "sharedView");
                    startActivity(intent, options.toBundle());
                }
            }
        });
        // The nickname is inserted as returned, while department and class fall back to an empty
        // string when Utils.isNoEmpty rejects them.
        memberName.setText(getString(R.string.name) + ": " + member.getTruename());
        memberNickname.setText(getString(R.string.nickname) + ": " + member.getNickname());
        memberCollege.setText(getString(R.string.college) + ": " + (Utils.isNoEmpty(member.getDepartment()) ? member.getDepartment() : ""));
        memberClazz.setText(getString(R.string.clazz) + ": " + (Utils.isNoEmpty(member.getClazz()) ? member.getClazz() : ""));

        memberDialog.setContentView(textEntryView);
        memberDialog.show();
    }

    /**
     * 下载文件
     *
     * @param file
     */
    private void downFile(final File file, long id, final ImageView imageView) {

        // Requests the file by its data id. The serialized request is wrapped by
        // Utils.centerToBytes with code 200002 into the map that MyHttpUtils sends, and the
        // response is written to file.
        CommunalProto.FileDownload fd = CommunalProto.FileDownload.newBuilder().setId(id).build();
        HashMap<String, Object> map = Utils.centerToBytes(200002, fd.toByteArray());
        MyHttpUtils.getInstance().downFile(iApp, map, file, new MyHttpUtils.OnCenterFileListener() {

            @Override
            public void onSuccess() {
                // Glide's into() must be called on the main thread, so the load is posted there
                // from the callback.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Uses the loading drawable as its error and placeholder image, unlike the
                        // direct loads, which use the default student icon.
                        Glide.with(iApp.getAppContext()).load(file).error(R.drawable.s_pic_loading).placeholder(R.drawable.s_pic_loading).diskCacheStrategy(DiskCacheStrategy.NONE).into(imageView);
                    }
                });
            }

            @Override
            public void onFailed() {

            }
        });
    }

    /**
     * Reached through the click listener that the injector attaches to img_back.
     */
    @OnClick(R.id.img_back)
    public void onViewClicked(View view) {
        // Only img_back is handled, and it closes the activity; any other id does nothing.
        switch (view.getId()) {
            case R.id.img_back:
                finish();
                break;
        }
    }
}
