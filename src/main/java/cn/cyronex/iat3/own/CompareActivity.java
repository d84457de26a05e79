/*
 * Shows the signed-in member's statistics side by side with those of a second member fixed at id
 * 8. onCreate binds the views and then starts two independent requests. Both build the same
 * protobuf request for different member ids and send it through MyHttpUtils. Each success fills
 * one CompareBean and posts initData to the UI thread. initData draws nothing until both beans
 * exist, so whichever response arrives second triggers rendering, which fills the text fields and
 * sizes each pair of bars by weight. A failed request leaves the screen as the layout defines it.
 */
package cn.cyronex.iat3.own;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import cn.cyronex.iat3.IatApplication;
import cn.cyronex.iat3.R;
import cn.cyronex.iat3.own.bean.CompareBean;
import cn.cyronex.iat3.proto.StudentProto;
import cn.cyronex.iat3.utils.FitStateUI;
import cn.cyronex.iat3.utils.MyHttpUtils;
import cn.cyronex.iat3.utils.Utils;
import cn.cyronex.iat3.view.BaseActivity;

import java.util.HashMap;

public class CompareActivity extends BaseActivity {

    @InjectView(R.id.top_bg_iv)
    ImageView topBgIv;
    @InjectView(R.id.img_back)
    ImageView imgBack;
    @InjectView(R.id.set)
    TextView set;
    @InjectView(R.id.com)
    TextView com;
    @InjectView(R.id.course_clazz)
    TextView courseClazz;
    @InjectView(R.id.my_head)
    ImageView myHead;
    @InjectView(R.id.my_score)
    TextView myScore;
    @InjectView(R.id.other_score)
    TextView otherScore;
    @InjectView(R.id.other_name)
    TextView otherName;
    @InjectView(R.id.other_head)
    ImageView otherHead;
    @InjectView(R.id.add_compare)
    LinearLayout addCompare;
    @InjectView(R.id.add_btn)
    ImageView addBtn;
    @InjectView(R.id.add_layout)
    LinearLayout addLayout;
    @InjectView(R.id.compare_list)
    HorizontalScrollView compareList;
    @InjectView(R.id.score_tv1)
    TextView scoreTv1;
    @InjectView(R.id.score_tv2)
    TextView scoreTv2;
    @InjectView(R.id.zan_tv1)
    TextView zanTv1;
    @InjectView(R.id.zan_tv2)
    TextView zanTv2;
    @InjectView(R.id.flower_tv1)
    TextView flowerTv1;
    @InjectView(R.id.flower_tv2)
    TextView flowerTv2;
    @InjectView(R.id.sign_tv1)
    TextView signTv1;
    @InjectView(R.id.sign_tv2)
    TextView signTv2;
    /**
     * Holds the application instance, used to read the own member id and student record and passed
     * to MyHttpUtils.
     */
    private IatApplication iApp;

    /**
     * Filled by the two request callbacks. Both stay null until their response succeeds, and
     * initData checks both before touching any view.
     */
    private CompareBean myBean;
    private CompareBean otherBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FitStateUI.setImmersionStateMode(this);
        setContentView(R.layout.compare_activity);
        getSupportActionBar().hide();
        // Runs after setContentView so the ids resolve in the inflated compare_activity layout.
        ButterKnife.inject(this);

        iApp = (IatApplication) getApplication();

        // The two requests start back to back with no ordering between their responses; initData
        // copes with either arrival order.
        getMyScore();
        getOtherScore();
    }

    private void getMyScore() {
        // The request carries only a member id. Utils.centerToBytes combines its bytes with 501042
        // into the map MyHttpUtils sends, and the reply is parsed as GetMemberCountInfoRes.
        StudentProto.GetMemberCountInfoReq req = StudentProto.GetMemberCountInfoReq.newBuilder().setMemberId(iApp.getOwnId()).build();
        HashMap<String, Object> map = Utils.centerToBytes(501042, req.toByteArray());
        MyHttpUtils.getInstance().request(iApp, map, StudentProto.GetMemberCountInfoRes.class, new MyHttpUtils.OnDataListener<StudentProto.GetMemberCountInfoRes>() {
            @Override
            public void onSuccess(StudentProto.GetMemberCountInfoRes data) {
                myBean = new CompareBean();
                myBean.setMemberId(iApp.getOwnId());
                // The name comes from the student record, not the response. ColligateScore maps to
                // zonghe, AverageScore to pingjun, PraiseCnt to zan and Sign to signLv.
                myBean.setName(iApp.getStudent().getTruename());
                myBean.setZongheScore(data.getColligateScore());
                myBean.setPingjunScore(data.getAverageScore());
                myBean.setFlowerCnt(data.getFlowerCnt());
                myBean.setZanCnt(data.getPraiseCnt());
                myBean.setSignLv(data.getSign());

                // The bean is assigned before posting, so the posted initData sees this result; if
                // the other bean is still null, it returns without drawing.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        initData();
                    }
                });
            }

            // On failure myBean stays null, so initData never renders the comparison.
            @Override
            public void onFailed(int code) {

            }
        });
    }

    private void getOtherScore() {
        // Same request as getMyScore but for member id 8; the name shown is the fixed string set
        // below rather than a value from the response.
        StudentProto.GetMemberCountInfoReq req = StudentProto.GetMemberCountInfoReq.newBuilder().setMemberId(8L).build();
        HashMap<String, Object> map = Utils.centerToBytes(501042, req.toByteArray());
        MyHttpUtils.getInstance().request(iApp, map, StudentProto.GetMemberCountInfoRes.class,
                new MyHttpUtils.OnDataListener<StudentProto.GetMemberCountInfoRes>() {
                    @Override
                    public void onSuccess(StudentProto.GetMemberCountInfoRes data) {
                        otherBean = new CompareBean();
                        otherBean.setMemberId(8L);
                        otherBean.setName("示例用户");
                        otherBean.setZongheScore(data.getColligateScore());
                        otherBean.setPingjunScore(data.getAverageScore());
                        otherBean.setFlowerCnt(data.getFlowerCnt());
                        otherBean.setZanCnt(data.getPraiseCnt());
                        otherBean.setSignLv(data.getSign());

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                initData();
                            }
                        });
                    }

                    @Override
                    public void onFailed(int code) {

                    }
                });
    }

    /**
     * Called once per successful response, so it may run twice. If both beans are already set at
     * the first call, the second call repeats the same settings.
     */
    private void initData() {
        if (myBean != null && otherBean != null) {
            // Hides the add-compare entry once a comparison is shown.
            addCompare.setVisibility(View.GONE);
            // Only a strictly greater score wins; a tie such as 85 vs 85 shows s_compare_fai, the
            // same as a loss.
            if (myBean.getZongheScore() > otherBean.getZongheScore()) {
                topBgIv.setImageResource(R.drawable.s_compare_suc);
            } else {
                topBgIv.setImageResource(R.drawable.s_compare_fai);
            }
            // Concatenating with an empty string turns each numeric value into a CharSequence
            // before setText.
            myScore.setText("" + myBean.getZongheScore());
            otherName.setText(otherBean.getName());
            otherScore.setText("" + otherBean.getZongheScore());
            scoreTv1.setText("" + myBean.getPingjunScore());
            scoreTv2.setText("" + otherBean.getPingjunScore());
            zanTv1.setText("" + myBean.getZanCnt());
            zanTv2.setText("" + otherBean.getZanCnt());
            flowerTv1.setText("" + myBean.getFlowerCnt());
            flowerTv2.setText("" + otherBean.getFlowerCnt());
            // Sign level is shown with a percent sign, so 75 becomes "75%".
            signTv1.setText(myBean.getSignLv() + "%");
            signTv2.setText(otherBean.getSignLv() + "%");

            //算平均分
            if (myBean.getPingjunScore() == 0 && otherBean.getPingjunScore() == 0) {
                // If both values are zero, both weights would be zero. Each view instead gets
                // weight 1, so the pair splits the row evenly.
                LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0F);
                params1.setMargins(10, 0, 10, 0);
                scoreTv1.setLayoutParams(params1);
                // One params object is shared by both views here, since both need identical weight
                // and margins.
                scoreTv2.setLayoutParams(params1);
            } else {
                // Width 0 plus a weight makes LinearLayout share the spare width in proportion to
                // the two values. Averages of 80 and 20 give shares of 80/100 and 20/100 after the
                // 10-pixel side margins.
                LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, myBean.getPingjunScore());
                params1.setMargins(10, 0, 10, 0);
                scoreTv1.setLayoutParams(params1);

                LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, otherBean.getPingjunScore());
                params2.setMargins(10, 0, 10, 0);
                scoreTv2.setLayoutParams(params2);
            }

            //点赞
            if (myBean.getZanCnt() == 0 && otherBean.getZanCnt() == 0) {
                // Praise counts follow the same weighting, with the same even split when both are
                // zero.
                LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0F);
                params1.setMargins(10, 0, 10, 0);
                zanTv1.setLayoutParams(params1);
                zanTv2.setLayoutParams(params1);
            } else {
                LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, myBean.getZanCnt());
                params1.setMargins(10, 0, 10, 0);
                zanTv1.setLayoutParams(params1);

                LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, otherBean.getZanCnt());
                params2.setMargins(10, 0, 10, 0);
                zanTv2.setLayoutParams(params2);
            }

            //鲜花
            if (myBean.getFlowerCnt() == 0 && otherBean.getFlowerCnt() == 0) {
                // Flower counts as weights: 3 and 1 split the row 3:1.
                LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0F);
                params1.setMargins(10, 0, 10, 0);
                flowerTv1.setLayoutParams(params1);
                flowerTv2.setLayoutParams(params1);
            } else {
                LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, myBean.getFlowerCnt());
                params1.setMargins(10, 0, 10, 0);
                flowerTv1.setLayoutParams(params1);

                LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, otherBean.getFlowerCnt());
                params2.setMargins(10, 0, 10, 0);
                flowerTv2.setLayoutParams(params2);
            }

            //签到
            if (myBean.getSignLv() == 0 && otherBean.getSignLv() == 0) {
                LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0F);
                params1.setMargins(10, 0, 10, 0);
                signTv1.setLayoutParams(params1);
                signTv2.setLayoutParams(params1);
            } else {
                // Sign levels used as weights: 60 and 90 split the row 60:90, that is 2:3.
                LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, myBean.getSignLv());
                params1.setMargins(10, 0, 10, 0);
                signTv1.setLayoutParams(params1);

                LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, otherBean.getSignLv());
                params2.setMargins(10, 0, 10, 0);
                signTv2.setLayoutParams(params2);
            }
        }
    }

    /**
     * The injector binds four ids to this handler, but only img_back has a case. Clicks on set,
     * add_compare and add_btn reach here and leave the switch with no action.
     */
    @OnClick({R.id.img_back, R.id.set, R.id.add_compare, R.id.add_btn})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.img_back:
                // Closes this screen and returns to the previous activity in the back stack.
                finish();
                break;
        }
    }
}
