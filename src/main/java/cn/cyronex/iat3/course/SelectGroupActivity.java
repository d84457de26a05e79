/*
 * Lets the user see the lesson's groups and join one. onCreate fills a group list from the "group"
 * intent bundle, gives that same list to SelectGroupAdapter and calls getGroup, which requests the
 * groups over PersentLessonActivity.client. MyHandler receives each reply on the main thread,
 * refills the list in place, redraws, and schedules another getGroup after 1.5 seconds, so the
 * list polls until onDestroy clears the handler. A join tap runs selectGroup, which records the
 * group on Lesson.current. While no group is chosen, back and the back arrow show a confirmation
 * dialog instead of closing.
 */
package cn.cyronex.iat3.course;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import cn.cyronex.iat3.IatApplication;
import cn.cyronex.iat3.R;
import cn.cyronex.iat3.bean.Group;
import cn.cyronex.iat3.bean.Lesson;
import cn.cyronex.iat3.course.callback.ProtoCallback;
import cn.cyronex.iat3.course.callback.TPCallBack;
import cn.cyronex.iat3.proto.LessonProto;
import cn.cyronex.iat3.utils.FitStateUI;
import cn.cyronex.iat3.utils.ToastUtils;
import cn.cyronex.iat3.view.BaseActivity;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class SelectGroupActivity extends BaseActivity {

    @InjectView(R.id.img_back)
    ImageView imgBack;
    @InjectView(R.id.group_list)
    ListView groupList;
    @InjectView(R.id.lesson_layout)
    LinearLayout lessonLayout;

    /**
     * Created on the main thread in onCreate, so every message, toast and list update routed
     * through it runs there; nulled in onDestroy, which stops callbacks and the polling loop from
     * posting more.
     */
    private Handler handler;
    private IatApplication iApp;
    private SelectGroupAdapter adapter;
    /**
     * The same list instance the adapter holds; the handler clears and refills it in place, so
     * assigning a new list here would leave the adapter showing stale rows.
     */
    private List<Group> groups;
    /**
     * Holds the most recently shown confirmation dialog so its button listeners can dismiss it.
     */
    private Dialog edialog;

    /**
     * Group capacity; 0 hides the count views and join buttons in every row. The handler copies
     * each response's value into both this field and adapter.max.
     */
    private int max;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FitStateUI.setImmersionStateMode(this);
        setContentView(R.layout.select_group_activity);
        ButterKnife.inject(this);
        getSupportActionBar().hide();

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        handler = new MyHandler(this);
        iApp = (IatApplication) getApplication();

        // Width a full group's count view reaches: screen width minus 122 dp, e.g. 1080 px at
        // density 2.0 gives 1080 - 244 = 836 px.
        long jdtWidth = getWindowManager().getDefaultDisplay().getWidth() - dp2px(122);

        // Without the bundle the capacity defaults to 6; with no bundle or no groups entry the
        // list starts empty until the first response arrives.
        Bundle bundle = getIntent().getBundleExtra("group");
        if (bundle != null) {
            max = bundle.getInt("maxNum");
            groups = (List<Group>) bundle.getSerializable("groups");
        } else {
            max = 6;
        }
        if (groups == null) {
            groups = new ArrayList<>();
        }
        adapter = new SelectGroupAdapter(jdtWidth, max, groups);
        groupList.setAdapter(adapter);

        // Starts the first fetch; its reply sets off the repeating poll.
        getGroup();
    }

    /**
     * Ignores messages once the weak reference no longer yields an activity.
     */
    private class MyHandler extends Handler {
        private WeakReference<SelectGroupActivity> activityWeakReference;

        public MyHandler(SelectGroupActivity activity) {
            activityWeakReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            SelectGroupActivity activity = activityWeakReference.get();

            if (activity != null) {
                switch (msg.what) {
                    case 1:
                        // arg1 == 1 is a scheduled refresh; otherwise msg.obj carries the group list
                        if (msg.arg1 == 1) {
                            getGroup();
                        } else {
                            // Parse failures are printed and skipped, but the next poll is still
                            // scheduled below.
                            try {
                                // Clearing first means a response with no groups leaves an empty
                                // list rather than the previous rows.
                                groups.clear();
                                LessonProto.GetGroupRes res = (LessonProto.GetGroupRes) msg.obj;

                                max = res.getMax();
                                adapter.max = max;
                                // Each GroupPb becomes a Group whose num is its count of names, so
                                // a group listing names A and B gets num 2.
                                for (int i = 0; i < res.getGroupsCount(); i++) {
                                    Group group = new Group();
                                    LessonProto.GroupPb gbp = res.getGroups(i);
                                    String[] names = new String[gbp.getNamesCount()];
                                    for (int j = 0; j < gbp.getNamesCount(); j++) {
                                        names[j] = gbp.getNames(j);
                                    }
                                    group.setId(gbp.getGroupId());
                                    group.setNum(gbp.getNamesCount());
                                    group.setNames(names);
                                    groups.add(group);
                                }
                                adapter.notifyDataSetChanged();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // poll the group list again after 1.5 seconds
                            Message message = new Message();
                            message.what = 1;
                            message.arg1 = 1;
                            // The null check stops the loop once onDestroy has cleared the
                            // handler.
                            if (handler != null) {
                                handler.sendMessageDelayed(message, 1500);
                            }
                        }

                        break;
                    case 2:
                        // Messages from hite carry the toast text; one without text is ignored.
                        if (msg.obj == null) {
                            return;
                        }
                        ToastUtils.showShortToast((String) msg.obj);
                        break;
                }
            }
        }
    }

    @OnClick({R.id.img_back})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.img_back:
                // Group id 0 means Lesson.current has no group yet; the dialog then reminds the
                // user instead of leaving, and both of its buttons only dismiss it, keeping this
                // screen open.
                if (Lesson.current.getGroupId() == 0) {
                    edialog = new Dialog(this, R.style.Dialog_FS);
                    View contentView = LayoutInflater.from(this).inflate(R.layout.lesson_detailed_dialog, null);
                    TextView header_content = (TextView) contentView.findViewById(R.id.ziliao);
                    TextView classHour = (TextView) contentView.findViewById(R.id.sub_name);
                    TextView classroom = (TextView) contentView.findViewById(R.id.class_room);
                    TextView teacher = (TextView) contentView.findViewById(R.id.tea_name);
                    TextView isSure = (TextView) contentView.findViewById(R.id.close);
                    classHour.setText(getString(R.string.exit_select_group));
                    classroom.setText(getString(R.string.select_group_remind));
                    teacher.setVisibility(View.GONE);
                    header_content.setText(getString(R.string.cancel));
                    isSure.setText(getString(R.string.sure));
                    header_content.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            edialog.dismiss();
                        }
                    });
                    isSure.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            edialog.dismiss();
                        }
                    });
                    edialog.setContentView(contentView);
                    edialog.setCanceledOnTouchOutside(true);
                    edialog.show();
                } else {
                    // With a group already chosen the arrow closes the screen directly.
                    finish();
                }
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press (repeat count 0) with no group chosen is intercepted; repeats
        // and presses after joining fall through to super.onKeyDown.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0 && Lesson.current.getGroupId() == 0) {
            edialog = new Dialog(this, R.style.Dialog_FS);
            View contentView = LayoutInflater.from(this).inflate(R.layout.lesson_detailed_dialog, null);
            TextView header_content = (TextView) contentView.findViewById(R.id.ziliao);
            TextView classHour = (TextView) contentView.findViewById(R.id.sub_name);
            TextView classroom = (TextView) contentView.findViewById(R.id.class_room);
            TextView teacher = (TextView) contentView.findViewById(R.id.tea_name);
            TextView isSure = (TextView) contentView.findViewById(R.id.close);
            classHour.setText(getString(R.string.exit_select_group));
            classroom.setText(getString(R.string.select_group_remind));
            teacher.setVisibility(View.GONE);
            header_content.setText(getString(R.string.exit));
            isSure.setText(getString(R.string.sure));
            // Unlike the back-arrow dialog, this button is labelled exit and both dismisses the
            // dialog and finishes the activity.
            header_content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    edialog.dismiss();
                    finish();
                }
            });
            isSure.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    edialog.dismiss();
                }
            });
            edialog.setContentView(contentView);
            edialog.setCanceledOnTouchOutside(true);
            edialog.show();
            // Returning true consumes the key so the same press does not also close the activity.
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Sends a SelectGroupReq carrying the group id through the shared client; if
     * PersentLessonActivity.client is null nothing is sent and nothing is shown.
     */
    private void selectGroup(int id) {
        LessonProto.SelectGroupReq.Builder builder = LessonProto.SelectGroupReq.newBuilder();

        builder.setId(id);
        LessonProto.SelectGroupReq req = builder.build();

        if (PersentLessonActivity.client != null) {
            PersentLessonActivity.client.emit(302055, req.toByteArray(), null, new
                    ProtoCallback(LessonProto.SelectGroupRes.class, new TPCallBack<LessonProto.SelectGroupRes>() {

                        @Override
                        public void onData(LessonProto.SelectGroupRes selectGroupRes, byte[] data, File file) {
                            // The toast text is the add_group_num format filled with the id,
                            // posted through hite so it shows on the main thread.
                            hite(String.format(getString(R.string.add_group_num), id));

                            // Recording the group on Lesson.current makes getView highlight this
                            // group's badge and disable join buttons on the next redraw.
                            Lesson.current.setGroup(id, iApp.getEachDBManager());

                            // The adapter refresh is posted with runOnUiThread so it runs on the
                            // main thread whichever thread delivers this callback.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    adapter.notifyDataSetChanged();
                                }
                            });
                        }

                        @Override
                        public void oError(int errorCode) {
                            // On failure the group is not recorded and only the wait message is
                            // toasted.
                            hite(getString(R.string.wait));

                        }
                    }));
        }
    }

    /**
     * Adapter over the list shared with the activity. jdtWidth is fixed when it is constructed;
     * max is updated from each group response.
     */
    public class SelectGroupAdapter extends BaseAdapter {
        /**
         * Pixel width that a full group's count view reaches.
         */
        private long jdtWidth;
        private int max;
        private List<Group> groups;

        public SelectGroupAdapter(long jdtWidth, int max, List<Group> groups) {
            this.jdtWidth = jdtWidth;
            this.max = max;
            this.groups = groups;
        }

        @Override
        public int getCount() {
            return groups.size();
        }

        @Override
        public Object getItem(int i) {
            return groups.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            final Group group = groups.get(i);
            ViewHolder holder;
            // Rows are recycled: a new row is inflated and its holder stored as the tag, while a
            // reused row gets its holder back from the tag, so every setting below must be applied
            // on both paths.
            if (view == null) {
                view = LayoutInflater.from(SelectGroupActivity.this).inflate(R.layout.group_item, null, false);
                holder = new ViewHolder(view);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            // Only the row whose id equals a nonzero current group id gets the highlighted badge;
            // all others are reset to the plain shape because rows are reused.
            if (Lesson.current != null && Lesson.current.getGroupId() != 0 && Lesson.current.getGroupId() == group.getId()) {
                holder.groupId.setBackgroundResource(R.drawable.s_group_shape2);
            } else {
                holder.groupId.setBackgroundResource(R.drawable.s_group_shape);
            }

            if (group != null) {
                holder.groupId.setText(group.getId() + "");
                if (max == 0) {
                    holder.haveNum.setVisibility(View.GONE);
                    holder.haveNum2.setVisibility(View.GONE);
                } else {
                    holder.haveNum.setVisibility(View.VISIBLE);
                    holder.haveNum2.setVisibility(View.VISIBLE);
                    // Count view width scales with membership: with jdtWidth 836, max 6 and 3
                    // names it is 3 * 836 / 6 = 418 px, and a full group reaches 836.
                    holder.haveNum.setWidth((int) (group.getNum() * jdtWidth / max));
                }
                // Names are joined with the 、 separator, none after the last, e.g. A、B、C.
                String ns = "";
                for (int j = 0; j < group.getNames().length; j++) {
                    ns += group.getNames()[j];
                    if (j != group.getNames().length - 1) {
                        ns += "、";
                    }
                }
                holder.names.setText(ns);
                if (max != 0) {
                    holder.join.setVisibility(View.VISIBLE);
                    if (Lesson.current == null) {
                        return view;
                    }
                    // Join is disabled when this is already the user's group, when the group is
                    // full (num equals max), or when the user has a group and getCurActs returns
                    // entries; otherwise it is enabled.
                    if ((Lesson.current.getGroupId() != 0 && Lesson.current.getGroupId() == group.getId()) || group.getNum() == max || (Lesson.current.getGroupId
                            () != 0 && Lesson.current.getCurActs(iApp.getEachDBManager()).size() > 0)) {
                        holder.join.setBackgroundResource(R.drawable.s_join_shape2);
                        holder.join.setTextColor(Color.BLACK);
                        holder.join.setEnabled(false);
                    } else {
                        holder.join.setBackgroundResource(R.drawable.s_join_shape);
                        holder.join.setTextColor(Color.WHITE);
                        holder.join.setEnabled(true);
                    }
                    // The listener is replaced on each bind so it targets this row's group, not
                    // the group a recycled row showed before.
                    holder.join.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            selectGroup(group.getId());
                        }
                    });
                } else {
                    holder.join.setVisibility(View.GONE);
                }
            }

            return view;
        }

        /**
         * Filled by the matching view injector from the inflated group_item row.
         */
        class ViewHolder {
            @InjectView(R.id.group_id)
            TextView groupId;
            @InjectView(R.id.have_num)
            TextView haveNum;
            @InjectView(R.id.have_num2)
            TextView haveNum2;
            @InjectView(R.id.re_layout_jdt)
            RelativeLayout reLayoutJdt;
            @InjectView(R.id.names)
            TextView names;
            @InjectView(R.id.join)
            TextView join;

            ViewHolder(View v) {
                ButterKnife.inject(this, v);
            }
        }
    }


    /**
     * Asks the shared client for the group list with no request body; the reply goes to MyHandler
     * as what 1, arg1 2 so it is parsed on the main thread. A failure only toasts data_get_fail
     * and schedules no further poll, and a null client sends nothing.
     */
    public void getGroup() {
        if (PersentLessonActivity.client != null) {
            PersentLessonActivity.client.emit(302035, null, null, new
                    ProtoCallback(LessonProto.GetGroupRes.class, new TPCallBack<LessonProto.GetGroupRes>() {

                        @Override
                        public void onData(LessonProto.GetGroupRes groupRes, byte[] data, File file) {
                            Message message = new Message();
                            message.what = 1;
                            message.arg1 = 2;
                            message.obj = groupRes;
                            if (handler != null) {
                                handler.sendMessage(message);
                            }
                        }

                        @Override
                        public void oError(int errorCode) {
                            hite(getString(R.string.data_get_fail));
                        }
                    }));
        }
    }


    /**
     * Posts str as a what 2 message so the toast appears on the main thread; does nothing after
     * onDestroy has cleared the handler.
     */
    public void hite(String str) {
        Message message = new Message();
        message.what = 2;
        message.obj = str;
        if (handler != null) {
            handler.sendMessage(message);
        }
    }


    /**
     * Converts dp to pixels by density, rounding to nearest: 10 dp at density 1.75 gives 17.5 +
     * 0.5 = 18 px.
     */
    private int dp2px(final float dpValue) {
        final float scale = getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing pending messages and nulling the handler ends the 1.5-second poll, and late
        // network callbacks then post nothing.
        handler.removeCallbacksAndMessages(null);
        handler = null;
    }
}
