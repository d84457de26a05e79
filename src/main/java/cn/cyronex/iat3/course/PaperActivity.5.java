package cn.cyronex.iat3.course;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.view.PagerAdapter;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import butterknife.InjectView;

import cn.cyronex.iat3.IatApplication;
import cn.cyronex.iat3.ImageViewActivity;
import cn.cyronex.iat3.ImageViewActivity2;
import cn.cyronex.iat3.R;
import cn.cyronex.iat3.bean.Act;
import cn.cyronex.iat3.bean.Content;
import cn.cyronex.iat3.bean.Option;
import cn.cyronex.iat3.bean.Persent;
import cn.cyronex.iat3.course.view.MyViewPager;
import cn.cyronex.iat3.utils.CommonsUtils;
import cn.cyronex.iat3.utils.MediaManager;
import cn.cyronex.iat3.utils.ToastUtils;
import cn.cyronex.iat3.utils.Utils;
import cn.cyronex.iat3.view.BaseActivity;
import cn.cyronex.iat3.view.MyWebView;

import com.bumptech.glide.Glide;
import com.dueeeke.videoplayer.player.VideoView;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Shows a paper as a pager with one page per Content. Every page but the last moves on to the next
 * one, and the last page submits.
 */
public class PaperActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Set to the content of the page whose HTML answer editor was opened last.
     */
    public static Content content2;
    @InjectView(R.id.testvp)
    MyViewPager testvp;
    @InjectView(R.id.submit)
    TextView submit;
    private List<Content> contents;
    private IatApplication iApp;
    private String lessonPath;
    private String replyFile;
    private String replyFile2;

    /**
     * canReply and canShow pick the page mode. Both false shows the submitted answer read-only.
     * canShow alone shows the answer without editing tools or submit. canReply allows answering.
     */
    private boolean canReply;
    private boolean canShow;

    /**
     * Grading results and the correct-answer, marking and notation tabs are only shown once this
     * is true.
     */
    private boolean declassify;
    /**
     * Half of this height is the most the option list and the reply panel may take.
     */
    private int scheduleContentH;
    /**
     * Running sum of measured option slot heights, used to cap the option list.
     */
    private int answerH;
    private boolean showOption;
    private boolean showSub;
    @InjectView(R.id.tishi_tv)
    TextView tishiTv;
    /**
     * Starts true and is cleared when a link inside one of the WebViews is followed.
     */
    private boolean tiaozhuan = true;

    /////主要的显示控制文件
    public class TestVpAdapter extends PagerAdapter {
        /**
         * Collapsed state of the analysis text: true means one ellipsized line. It starts true for
         * each choice page.
         */
        boolean flag = true;

        /**
         * Builds the page for contents.get(position). A null Content gets neither a title nor
         * content. Act.current must be set, since it is read without a check.
         */
        @Override
        public Object instantiateItem(final ViewGroup container, final int position) {
            Content content1 = contents.get(position);
            View view = LayoutInflater.from(PaperActivity.this).inflate(R.layout.test_vp_item, container, false);
            TextView actTitle = (TextView) view.findViewById(R.id.act_title);//题目显示
            TextView actDataText = (TextView) view.findViewById(R.id.act_data_text);//数据显示
            ImageView actdataIv = (ImageView) view.findViewById(R.id.act_data_iv);
            final VideoView datavideo = (VideoView) view.findViewById(R.id.act_data_video);
            MyWebView dataWv = (MyWebView) view.findViewById(R.id.data_wv);//H5数据显示
            ImageView upDown = (ImageView) view.findViewById(R.id.up_down);//上下选择指示灯按钮
            String fileName;
            //////设置题目标题
            if (content1 != null && (content1.getType() == 24001)) {//选择题
                // getAllowMult() of 1 selects the multi-choice label, any other value the
                // single-choice one. The score suffix is only appended for a positive score.
                // Example: seq 3 and score 5 give "3. 【…】  (5…)".
                if (content1.getAllowMult() == 1) {//1多选
                    actTitle.setText(content1.getSeqNum() + ". 【" + getString(R.string.mult_option) + "】" + (content1.getScore() > 0 ? ("  (" + content1.getScore() + getString(R.string.score) + ")") : ""));//设置文字显示
                } else {
                    actTitle.setText(content1.getSeqNum() + ". 【" + getString(R.string.only_option) + "】" + (content1.getScore() > 0 ? ("  (" + content1.getScore() + getString(R.string.score) + ")") : ""));//设置文字显示
                }
            } else if (content1 != null && (content1.getType() == 24002)) {
                actTitle.setText(content1.getSeqNum() + ". 【" + getString(R.string.reply_t) + "】" + (content1.getScore() > 0 ? ("  (" + content1.getScore() + getString(R.string.score) + ")") : ""));
            }
            ////如果是文本类型
            if (content1 != null && (content1.getData().getMimeType() == 1)) {
                actDataText.setVisibility(View.VISIBLE);
                actDataText.setText(content1.getData().getData());
            }
            ////如果是图片类型
            if (content1 != null && (content1.getData().getMimeType() == 2)) {
                actdataIv.setVisibility(View.VISIBLE);
                // The local file is lessonPath/dataId.ext, with getData() supplying the part after
                // the dot. Example: dataId 88 and "jpg" give lessonPath/88.jpg.
                fileName = lessonPath + "/" + content1.getData().getDataId() + "." + content1.getData().getData();//获取文件名字
                final File file = new File(fileName);//文件
                ///文件存在没有被下载
                if (file.exists() && !content1.isDown()) {//没有被下载，设置图片资源
                    // The view size is set from the file before the bitmap is assigned.
                    Utils.setImgHight(actdataIv, iApp, fileName);//设置尺寸
                    Bitmap bitmap = BitmapFactory.decodeFile(fileName);
                    actdataIv.setImageBitmap(bitmap);
                }
                ///未被下载
                else if (!content1.isDown()) {
                    ///活动类型为20000且连接模式为4时从课件下载
                    if (Act.current.getActType() == 20000 && Persent.current != null && Persent.current.getConMode() == 4) {//下载课件
                        // The flag is set before downloading, so a rebuilt page neither starts the
                        // download again nor reads the file while it is being fetched.
                        content1.setDown(true);
                        downClazzFile(content1.getSeqNum(), content1, actdataIv, null, null);
                    } else {///如果是我们默认的形式
                        content1.setDown(true);
                        downFile(content1, file, content1.getData().getDataId(), actdataIv);
                    }
                }
                ///图片监听如果被点击
                final String finalFileName = fileName;
                actdataIv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(PaperActivity.this, ImageViewActivity.class);
                        intent.putExtra("file", finalFileName);
                        ActivityOptionsCompat transitionActivityOptions = ActivityOptionsCompat.makeSceneTransitionAnimation(
                                PaperActivity.this, actdataIv, "sharedView");
                        startActivity(intent, transitionActivityOptions.toBundle());
                    }
                });
            }

            ///////如果是视频资源类型
            if (content1 != null && (content1.getData().getMimeType() == 5 || content1.getData().getMimeType() == 4)) {
                datavideo.setVisibility(View.VISIBLE);//显示，
                VideoColler videoColler = new VideoColler(PaperActivity.this);
                videoColler.setTitle(content1.getContentName());
                datavideo.setVideoController(videoColler);

                fileName = lessonPath + "/" + content1.getData().getDataId() + "." + content1.getData().getData();
                final File file = new File(fileName);
                ///////如果资源文件存在且未在下载，并且活动类型为20000
                if (file.exists() && !content1.isDown() && Act.current.getActType() == 20000) {
                    // The local video is only used for act type 20000. Other act types resolve the
                    // address through getFileUrl even when the file exists, and isDown is not set
                    // on that path.
                    datavideo.setUrl("file:///" + file.getAbsolutePath());
                } else if (!content1.isDown()) {
                    if (Act.current.getActType() == 20000 && Persent.current != null && Persent.current.getConMode() == 4) {
                        content1.setDown(true);
                        downClazzFile(content1.getSeqNum(), content1, null, datavideo, null);
                    } else {
                        getFileUrl(content1, datavideo);
                    }
                }
            }
            ///////如果是H5类型的
            if (content1 != null && (content1.getData().getMimeType() == 6)) {
                dataWv.setVisibility(View.VISIBLE);
                WebSettings webSettings1 = dataWv.getSettings();
                webSettings1.setBuiltInZoomControls(true);
                webSettings1.setSupportZoom(true);
                webSettings1.setDisplayZoomControls(false);
                webSettings1.setDefaultTextEncodingName("UTF-8");
                webSettings1.setJavaScriptEnabled(true);

                // Storage type 25001 carries the HTML inline in getData(), prefixed with the
                // h5_head string. 25000 keeps it in the file lessonPath/dataId.ext.
                if (content1.getData().getStorageType() == 25001) { //body
                    dataWv.loadDataWithBaseURL(null, getString(R.string.h5_head) + content1.getData().getData(), "text/html", "UTF-8", null);
                } else if (content1.getData().getStorageType() == 25000) {//文件外置
                    File file = new File(lessonPath + "/" + content1.getData().getDataId() + "." + content1.getData().getData());
                    if (file.exists() && !content1.isDown()) {
                        dataWv.loadDataWithBaseURL(null, Utils.readH5File(file.getAbsolutePath()), "text/html", "UTF-8", null);
                    } else if (!content1.isDown()) {
                        if (Act.current.getActType() == 20000 && Persent.current != null && Persent.current.getConMode() == 4) {
                            content1.setDown(true);
                            downClazzFile(content1.getSeqNum(), content1, null, null, dataWv);
                        } else if (!content1.isDown() && content1.getData().getDataId() > 0) {
                            // downHtml is only called for a positive data id.
                            content1.setDown(true);
                            downHtml(file, content1.getData().getDataId(), dataWv);
                        }
                    }
                }
                // JavascriptInterface1 serves the question content. The answer editor uses
                // JavascriptInterface2 and the reply/correct view JavascriptInterface3, all under
                // the same name.
                dataWv.addJavascriptInterface(new JavascriptInterface1(PaperActivity.this, position), "imagelistner");
                dataWv.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        // Returning true after loadUrl keeps followed links inside this WebView.
                        if (view.getHitTestResult() != null) {
                            tiaozhuan = false;
                        }
                        view.loadUrl(url);
                        return true;
                    }

                    @Override
                    public void onPageFinished(WebView view, String url) {
                        super.onPageFinished(view, url);
                        // Runs after every finished load, since each load replaces the page.
                        addImageClickListner1(dataWv);
                    }
                });
            }
            ///主要作用控制选项的显示以及是否显示
            final ScrollView optionView = (ScrollView) view.findViewById(R.id.option_view);
            final RelativeLayout[] layouts = {
                    (RelativeLayout) view.findViewById(R.id.layout_a),
                    (RelativeLayout) view.findViewById(R.id.layout_b),
                    (RelativeLayout) view.findViewById(R.id.layout_c),
                    (RelativeLayout) view.findViewById(R.id.layout_d),
                    (RelativeLayout) view.findViewById(R.id.layout_e),
                    (RelativeLayout) view.findViewById(R.id.layout_f),
                    (RelativeLayout) view.findViewById(R.id.layout_g),
                    (RelativeLayout) view.findViewById(R.id.layout_h),
                    (RelativeLayout) view.findViewById(R.id.layout_i),
                    (RelativeLayout) view.findViewById(R.id.layout_j),
                    (RelativeLayout) view.findViewById(R.id.layout_k),
                    (RelativeLayout) view.findViewById(R.id.layout_l),
            };
            final ImageView[] imgs = {
                    (ImageView) view.findViewById(R.id.imga),   //A图片
                    (ImageView) view.findViewById(R.id.imgb),
                    (ImageView) view.findViewById(R.id.imgc),
                    (ImageView) view.findViewById(R.id.imgd),
                    (ImageView) view.findViewById(R.id.imge),
                    (ImageView) view.findViewById(R.id.imgf),
                    (ImageView) view.findViewById(R.id.imgg),
                    (ImageView) view.findViewById(R.id.imgh),
                    (ImageView) view.findViewById(R.id.imgi),
                    (ImageView) view.findViewById(R.id.imgj),
                    (ImageView) view.findViewById(R.id.imgk),
                    (ImageView) view.findViewById(R.id.imgl),
            };

            //ABCD选项
            final TextView[] tvs = {
                    (TextView) view.findViewById(R.id.imga_tv),
                    (TextView) view.findViewById(R.id.imgb_tv),
                    (TextView) view.findViewById(R.id.imgc_tv),
                    (TextView) view.findViewById(R.id.imgd_tv),
                    (TextView) view.findViewById(R.id.imge_tv),
                    (TextView) view.findViewById(R.id.imgf_tv),
                    (TextView) view.findViewById(R.id.imgg_tv),
                    (TextView) view.findViewById(R.id.imgh_tv),
                    (TextView) view.findViewById(R.id.imgi_tv),
                    (TextView) view.findViewById(R.id.imgj_tv),
                    (TextView) view.findViewById(R.id.imgk_tv),
                    (TextView) view.findViewById(R.id.imgl_tv),
            };

            final ImageView[] ivs = {
                    (ImageView) view.findViewById(R.id.imga_iv),
                    (ImageView) view.findViewById(R.id.imgb_iv),
                    (ImageView) view.findViewById(R.id.imgc_iv),
                    (ImageView) view.findViewById(R.id.imgd_iv),
                    (ImageView) view.findViewById(R.id.imge_iv),
                    (ImageView) view.findViewById(R.id.imgf_iv),
                    (ImageView) view.findViewById(R.id.imgg_iv),
                    (ImageView) view.findViewById(R.id.imgh_iv),
                    (ImageView) view.findViewById(R.id.imgi_iv),
                    (ImageView) view.findViewById(R.id.imgj_iv),
                    (ImageView) view.findViewById(R.id.imgk_iv),
                    (ImageView) view.findViewById(R.id.imgl_iv),
            };
            //选项收起时显示的选项栏
            final LinearLayout optionView2 = (LinearLayout) view.findViewById(R.id.option_view2);
            final ImageView[] imgs2 = {
                    (ImageView) view.findViewById(R.id.imga2),
                    (ImageView) view.findViewById(R.id.imgb2),
                    (ImageView) view.findViewById(R.id.imgc2),
                    (ImageView) view.findViewById(R.id.imgd2),
                    (ImageView) view.findViewById(R.id.imge2),
                    (ImageView) view.findViewById(R.id.imgf2),
                    (ImageView) view.findViewById(R.id.imgg2),
                    (ImageView) view.findViewById(R.id.imgh2),
                    (ImageView) view.findViewById(R.id.imgi2),
                    (ImageView) view.findViewById(R.id.imgj2),
                    (ImageView) view.findViewById(R.id.imgk2),
                    (ImageView) view.findViewById(R.id.imgl2),
            };


            final LinearLayout answerLayout = (LinearLayout) view.findViewById(R.id.option_answer);//选项答案布局，编辑
            final TextView analysis = (TextView) view.findViewById(R.id.analysis);         //答案解析显示
            final ImageView answerIcon = (ImageView) view.findViewById(R.id.answer_icon); //答案小红花图标显示
            final TextView gotScore = (TextView) view.findViewById(R.id.option_score);     //选项得分显示
            final TextView optionCorrectTv = (TextView) view.findViewById(R.id.option_correct_tv); //正确或者错误显示
            final TextView abc = (TextView) view.findViewById(R.id.correct_answer);         //显示正确答案
            final TextView allLv = (TextView) view.findViewById(R.id.all_lv);
            //////控制编辑布局
            final LinearLayout zhuguanView = (LinearLayout) view.findViewById(R.id.zhuguan_view); //主观题作答布局
            final TextView submitTv = (TextView) view.findViewById(R.id.submit);                   //提交Tv显示
            final LinearLayout optLayout = (LinearLayout) view.findViewById(R.id.opt_layout);  //编辑布局

            final ImageView choosePic = (ImageView) view.findViewById(R.id.choose_pic);     //选取图像编辑
            final ImageView corpIv = (ImageView) view.findViewById(R.id.corp);             //剪切Iv编辑
            final ImageView drawIv = (ImageView) view.findViewById(R.id.draw);             //绘画编辑
            final ImageView rollIv = (ImageView) view.findViewById(R.id.roll);//旋转Iv编辑
            final ImageView answerImg = (ImageView) view.findViewById(R.id.answer_img); //答案图片显示Iv
            final EditText answerTxt = (EditText) view.findViewById(R.id.answer_text); //答案文本输入
            final MyWebView answerWv = (MyWebView) view.findViewById(R.id.answer_wv); //答案信息查看
            final ImageView h5Img = (ImageView) view.findViewById(R.id.h5_img);      //H5显示
            final TextView h5Img2 = (TextView) view.findViewById(R.id.h5_img2);


            ///显示的答案布局，用于提交和未提交查看
            final LinearLayout relpyAnswer = (LinearLayout) view.findViewById(R.id.reply_score); //得分显示布局
            final ImageView zhuguanIcon = (ImageView) view.findViewById(R.id.zhuguan_icon);
            final TextView zhuguanScore = (TextView) view.findViewById(R.id.zhuguan_score);
            final TextView zhuguanCorrect = (TextView) view.findViewById(R.id.zhuguan_correct_tv);
            final TextView zhuguanAllScore = (TextView) view.findViewById(R.id.zhuguan_all_score);

            final LinearLayout replyAnswer = (LinearLayout) view.findViewById(R.id.reply_answer);

            // The reply panel gets half of scheduleContentH as its height. Example: 1200 gives
            // 600.
            ViewGroup.LayoutParams answerParams = optionView.getLayoutParams();
            answerParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            answerParams.height = scheduleContentH / 2;
            replyAnswer.setLayoutParams(answerParams);

            final LinearLayout myAnswer = (LinearLayout) view.findViewById(R.id.my_answer);
            final TextView myAnswerTv = (TextView) view.findViewById(R.id.my_answer_tv);
            final View myAnswerLine = view.findViewById(R.id.my_answer_line);
            final LinearLayout correct = (LinearLayout) view.findViewById(R.id.correct);       //正确答案布局
            final TextView correctTv = (TextView) view.findViewById(R.id.correct_tv);          //正确答案显示文本
            final View correctLine = view.findViewById(R.id.correct_line);                //正确答案下划线
            final LinearLayout mark = (LinearLayout) view.findViewById(R.id.mark);             //评卷布局
            final TextView markTv = (TextView) view.findViewById(R.id.mark_tv);                //评卷文字显示
            final View markLine = view.findViewById(R.id.mark_line);
            final LinearLayout notation = (LinearLayout) view.findViewById(R.id.notation);
            final TextView notationTv = (TextView) view.findViewById(R.id.notation_tv);
            final View notationLine = view.findViewById(R.id.notation_line);


            final TextView relpyTxt = (TextView) view.findViewById(R.id.reply_txt);     //我的答案文本显示
            final MyWebView replyWv = (MyWebView) view.findViewById(R.id.reply_wv);
            final ImageView replyIv = (ImageView) view.findViewById(R.id.reply_img);

            ImageView iea_iv_voiceLine = (ImageView) view.findViewById(R.id.iea_iv_voiceLine);
            LinearLayout iea_ll_singer = (LinearLayout) view.findViewById(R.id.iea_ll_singer);
            TextView iea_tv_voicetime1 = (TextView) view.findViewById(R.id.iea_tv_voicetime1);

            final LinearLayout yuyinLayout = (LinearLayout) view.findViewById(R.id.yuyin_layout);

            final ImageView optionMoreIv = (ImageView) view.findViewById(R.id.option_more);

            Glide.with(PaperActivity.this).load(R.drawable.option_more_icon).into(optionMoreIv);

            WebSettings webSettings = replyWv.getSettings();
            webSettings.setBuiltInZoomControls(true);
            webSettings.setSupportZoom(true);
            webSettings.setDisplayZoomControls(false);
            // Toggle state is reset each time a page is built: the answer entry panel starts
            // closed and the option list open.
            showSub = false;
            showOption = true;
            final Content finalContent1 = content1;

            ///点击上下按钮，切换选项或作答区的展开与收起
            upDown.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // For choice questions the toggle switches between the full option list and
                    // the compact letter bar. The two sets of views keep their own selection state
                    // and are linked only through the cache. That is why the selection is re-read
                    // from cache or answer each time the other set is shown. Nothing happens when
                    // no option carries data.
                    if (finalContent1 != null && finalContent1.getType() == 24001) {
                        final List<Option> options = finalContent1.getOptions(iApp.getEachDBManager());
                        boolean mdata = false;
                        for (int i = 0; i < options.size(); i++) {
                            if (options.get(i).getData() != null) {
                                mdata = true;
                                break;
                            }
                        }
                        if (options.size() > 0 && mdata) {
                            if (showOption) {
                                showOption = false;
                                optionView.setVisibility(View.GONE);
                                upDown.setImageResource(R.drawable.s_act_data_up);
                                optionMoreIv.setVisibility(View.GONE);

                                optionView2.setVisibility(View.VISIBLE);
                                for (int i = 0; i < finalContent1.getOptionNum(); i++) {
                                    int numIndex;
                                    // The mapping is only applied while shuffled and answerable,
                                    // matching the conditions under which it was built.
                                    if (Act.current.isOrderOption() && finalContent1.getInsexs2().size() > 0 && canReply && i < finalContent1.getInsexs2().size()) {
                                        numIndex = finalContent1.getInsexs2().get(i);
                                    } else {
                                        numIndex = i;
                                    }
                                    imgs2[i].setEnabled(canReply);
                                    if (!canReply && !canShow) {
                                        imgs2[i].setSelected(finalContent1.getAnswer().getData()==null?false:(finalContent1.getAnswer().getData().length() > numIndex && finalContent1.getAnswer().getData().charAt(numIndex) == '1'));
                                    } else {
                                        if (Utils.isNoEmpty(finalContent1.getCacheData())) {
                                            imgs2[i].setSelected(finalContent1.getCacheData().length() > numIndex && finalContent1.getCacheData().charAt(numIndex) == '1');
                                        } else if (Utils.isNoEmpty(finalContent1.getAnswer().getData())) {
                                            imgs2[i].setSelected(finalContent1.getAnswer().getData().length() > numIndex && finalContent1.getAnswer().getData().charAt(numIndex) == '1');
                                        }
                                    }
                                }
                            } else {
                                showOption = true;
                                optionView.setVisibility(View.VISIBLE);
                                optionView2.setVisibility(View.GONE);
                                upDown.setImageResource(R.drawable.s_act_data_down);
                                for (int i = 0; i < finalContent1.getOptionNum(); i++) {
                                    int numIndex;
                                    if (Act.current.isOrderOption() && finalContent1.getInsexs2().size() > 0 && canReply && i < finalContent1.getInsexs2().size()) {
                                        numIndex = finalContent1.getInsexs2().get(i);
                                    } else {
                                        numIndex = i;
                                    }
                                    imgs[i].setEnabled(canReply);
                                    if (!canReply && !canShow) {
                                        imgs[i].setSelected(finalContent1.getAnswer().getData()==null?false:(finalContent1.getAnswer().getData().length() > numIndex && finalContent1.getAnswer().getData().charAt(numIndex) == '1'));
                                    } else {
                                        if (Utils.isNoEmpty(finalContent1.getCacheData())) {
                                            imgs[i].setSelected(finalContent1.getCacheData().length() > numIndex && finalContent1.getCacheData().charAt(numIndex) == '1');
                                        } else if (Utils.isNoEmpty(finalContent1.getAnswer().getData())) {
                                            imgs[i].setSelected(finalContent1.getAnswer().getData().length() > numIndex && finalContent1.getAnswer().getData().charAt(numIndex) == '1');
                                        }
                                    }
                                }
                                // After expanding, recompute whether the "more" hint is needed for
                                // the current height.
                                optionMoreShow(optionView, finalContent1, imgs, optionMoreIv);
                            }
                        }
                    } else {
                        // Other question types: in read-only mode the toggle shows or hides the
                        // submitted-answer panel, otherwise the answer entry panel.
                        if (showSub) {
                            upDown.setImageResource(R.drawable.s_act_data_up);
                            if (!canReply && !canShow) {
                                replyAnswer.setVisibility(View.GONE);
                            } else {
                                zhuguanView.setVisibility(View.GONE);
                            }
                            showSub = false;
                        } else {
                            upDown.setImageResource(R.drawable.s_act_data_down);
                            if (!canReply && !canShow) {
                                replyAnswer.setVisibility(View.VISIBLE);
                            } else {
                                zhuguanView.setVisibility(View.VISIBLE);
                            }
                            showSub = true;
                        }
                    }
                }
            });
            /////////控制选项的显示
            if (content1 != null && content1.getType() == 24001) {
                flag = true;
                if (content1.getAllowMult() == 1) {
                    // The full list and the compact bar get the same drawable set: selector6 for
                    // multi-choice, selector3 for single.
                    imgs[0].setImageResource(R.drawable.checkbox_a_selector6);
                    imgs[1].setImageResource(R.drawable.checkbox_b_selector6);
                    imgs[2].setImageResource(R.drawable.checkbox_c_selector6);
                    imgs[3].setImageResource(R.drawable.checkbox_d_selector6);
                    imgs[4].setImageResource(R.drawable.checkbox_e_selector6);
                    imgs[5].setImageResource(R.drawable.checkbox_f_selector6);
                    imgs[6].setImageResource(R.drawable.checkbox_g_selector6);
                    imgs[7].setImageResource(R.drawable.checkbox_h_selector6);
                    imgs[8].setImageResource(R.drawable.checkbox_i_selector6);
                    imgs[9].setImageResource(R.drawable.checkbox_j_selector6);
                    imgs[10].setImageResource(R.drawable.checkbox_k_selector6);
                    imgs[11].setImageResource(R.drawable.checkbox_l_selector6);
                    imgs2[0].setImageResource(R.drawable.checkbox_a_selector6);
                    imgs2[1].setImageResource(R.drawable.checkbox_b_selector6);
                    imgs2[2].setImageResource(R.drawable.checkbox_c_selector6);
                    imgs2[3].setImageResource(R.drawable.checkbox_d_selector6);
                    imgs2[4].setImageResource(R.drawable.checkbox_e_selector6);
                    imgs2[5].setImageResource(R.drawable.checkbox_f_selector6);
                    imgs2[6].setImageResource(R.drawable.checkbox_g_selector6);
                    imgs2[7].setImageResource(R.drawable.checkbox_h_selector6);
                    imgs2[8].setImageResource(R.drawable.checkbox_i_selector6);
                    imgs2[9].setImageResource(R.drawable.checkbox_j_selector6);
                    imgs2[10].setImageResource(R.drawable.checkbox_k_selector6);
                    imgs2[11].setImageResource(R.drawable.checkbox_l_selector6);
                } else {
                    imgs[0].setImageResource(R.drawable.checkbox_a_selector3);
                    imgs[1].setImageResource(R.drawable.checkbox_b_selector3);
                    imgs[2].setImageResource(R.drawable.checkbox_c_selector3);
                    imgs[3].setImageResource(R.drawable.checkbox_d_selector3);
                    imgs[4].setImageResource(R.drawable.checkbox_e_selector3);
                    imgs[5].setImageResource(R.drawable.checkbox_f_selector3);
                    imgs[6].setImageResource(R.drawable.checkbox_g_selector3);
                    imgs[7].setImageResource(R.drawable.checkbox_h_selector3);
                    imgs[8].setImageResource(R.drawable.checkbox_i_selector3);
                    imgs[9].setImageResource(R.drawable.checkbox_j_selector3);
                    imgs[10].setImageResource(R.drawable.checkbox_k_selector3);
                    imgs[11].setImageResource(R.drawable.checkbox_l_selector3);
                    imgs2[0].setImageResource(R.drawable.checkbox_a_selector3);
                    imgs2[1].setImageResource(R.drawable.checkbox_b_selector3);
                    imgs2[2].setImageResource(R.drawable.checkbox_c_selector3);
                    imgs2[3].setImageResource(R.drawable.checkbox_d_selector3);
                    imgs2[4].setImageResource(R.drawable.checkbox_e_selector3);
                    imgs2[5].setImageResource(R.drawable.checkbox_f_selector3);
                    imgs2[6].setImageResource(R.drawable.checkbox_g_selector3);
                    imgs2[7].setImageResource(R.drawable.checkbox_h_selector3);
                    imgs2[8].setImageResource(R.drawable.checkbox_i_selector3);
                    imgs2[9].setImageResource(R.drawable.checkbox_j_selector3);
                    imgs2[10].setImageResource(R.drawable.checkbox_k_selector3);
                    imgs2[11].setImageResource(R.drawable.checkbox_l_selector3);
                }


                ////读取选项数据
                final List<Option> options = content1.getOptions(iApp.getEachDBManager());
                // mdata is true as soon as one option carries data. Without it the full option
                // list is not used.
                boolean mdata = false;
                for (int i = 0; i < options.size(); i++) {
                    if (options.get(i).getData() != null) {
                        mdata = true;
                        break;
                    }
                }
                /////控制提交按钮
                if (canReply) {
                    // The submit button and the compact bar's activated state follow canReply.
                    submitTv.setVisibility(View.VISIBLE);      //提交按钮
                    for (int i = 0; i < imgs2.length; i++) {
                        imgs2[i].setActivated(true);
                    }
                } else {
                    submitTv.setVisibility(View.GONE);
                    for (int i = 0; i < imgs2.length; i++) {
                        imgs2[i].setActivated(false);
                    }
                }
                ///////随机数控制
                List<Integer> rangeInt = null;
                // rangeInt holds every option index 0..n-1 and is passed to getRangeInt below. It
                // is only built when no mapping exists yet and at least one option carries data.
                if (Act.current.isOrderOption() && finalContent1.getInsexs2() == null && mdata) {
                    rangeInt = new ArrayList<>();
                    for (int i = 0; i < options.size(); i++) {
                        rangeInt.add(i);
                    }
                }

                ////如果选项个数不等于0并且有数据
                if (options.size() > 0 && mdata) {
                    // The full list starts expanded, with the toggle showing the down arrow.
                    optionView.setVisibility(View.VISIBLE);
                    upDown.setVisibility(View.VISIBLE);
                    upDown.setImageResource(R.drawable.s_act_data_down);
                    if (canReply) {
                        for (int i = 0; i < imgs.length; i++) {
                            imgs[i].setActivated(true);
                        }
                    } else {
                        for (int i = 0; i < imgs.length; i++) {
                            imgs[i].setActivated(false);
                        }
                    }
                    ///////显示操作筐
                    for (int i = 0; i < options.size(); i++) {
                        // Precondition: no more than 12 options, since each option needs one of
                        // the 12 slot views.
                        layouts[i].setVisibility(View.VISIBLE);
                        int realNumIndex;
                        int numIndex;
                        // A null mapping is replaced by an empty list so the size checks here and
                        // in the answer builders can read it; an empty list means shown order
                        // equals original order.
                        if (finalContent1.getInsexs2()==null) {
                            finalContent1.setInsexs2(new ArrayList<Integer>());
                        }
                        // getInsexs2() maps shown slot to original option index. It gets one entry
                        // per option only while options are shuffled (isOrderOption) and the page
                        // can be answered; otherwise slot i shows option i. Once it holds an entry
                        // for every option, the stored order is reused, so the shuffle stays the
                        // same when the page is rebuilt.
                        if (finalContent1.getInsexs2().size() < options.size()) {
                            if (Act.current.isOrderOption() && canReply) {
                                numIndex = getRangeInt(rangeInt);
                                realNumIndex = numIndex;
                                finalContent1.getInsexs2().add(numIndex);
                            } else {
                                numIndex = i;
                                realNumIndex = i;
                            }
                        } else {
                            if (Act.current.isOrderOption() && canReply) {
                                numIndex = finalContent1.getInsexs2().get(i);
                                realNumIndex = numIndex;
                            } else {
                                numIndex = i;
                                realNumIndex = i;
                            }

                        }
                        // The option shown in slot i is original option numIndex, so text, image
                        // and selection below all use the original index.
                        Option option = options.get(numIndex);
                        imgs[i].setEnabled(canReply);
                        ///如果是文本
                        if (option.getData().getMimeType() == 1) {
                            tvs[i].setVisibility(View.VISIBLE);
                            tvs[i].setText(option.getData().getData());
                            ivs[i].setVisibility(View.GONE);
                        } else if (option.getData().getMimeType() == 2) {//如果是图片类型
                            fileName = lessonPath + "/" + option.getData().getDataId() + "." + option.getData().getData();
                            File file = new File(fileName);
                            // An existing file is only decoded while option.isDown() is false.
                            // Once a download has been started for this option, the file is left
                            // to that call.
                            if (file.exists() && !option.isDown()) {
                                Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                                ivs[i].setImageBitmap(bitmap);
                            } else if (!option.isDown()) {
                                if (Persent.current != null && !option.isDown() && Persent.current.getConMode() == 4) {//下载课件
                                    // The flag is set before the download starts, so rebuilding
                                    // the page does not start a second download of the same file.
                                    option.setDown(true);
                                    downClazzFile(finalContent1.getSeqNum(), option, ivs[i], null);
                                } else if (!option.isDown()) {
                                    option.setDown(true);
                                    downFile(option, file, option.getData().getDataId(), ivs[i]);
                                }
                            }
                            final int addi = i;
                            ////////如果图片被点击，显示列表并跳到当前图像被点击的索引
                            ivs[i].setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent1 = new Intent(PaperActivity.this, ImageViewActivity2.class);
                                    // The list holds only option images already on disk, in
                                    // original option order. index is the tapped option's position
                                    // in that list.
                                    ArrayList list = new ArrayList();
                                    int index = -1;
                                    for (int i = 0; i < options.size(); i++) {
                                        Option option = options.get(i);
                                        if (option.getData().getMimeType() == 2 && new File(lessonPath + "/" + option.getData().getDataId() + "." + option.getData().getData()).exists()) {
                                            list.add(lessonPath + "/" + option.getData().getDataId() + "." + option.getData().getData());
                                        }
                                    }
                                    for (int i = 0; i < list.size(); i++) {
                                        // Here option is the one captured for this slot from the
                                        // surrounding loop, not the variable of the loop just
                                        // above.
                                        if (((String) list.get(i)).equals(lessonPath + "/" + option.getData().getDataId() + "." + option.getData().getData())) {
                                            index = i;
                                        }
                                    }
                                    ////////如果索引等于-1，表示加载失败，显示文字提示
                                    if (index == -1) {
                                        // -1 means the tapped image's file is not on disk yet, so
                                        // the viewer is not opened. Example: four options with
                                        // images 0 and 2 downloaded: tapping option 2 gives a list
                                        // of size 2 and index 1.
                                        ToastUtils.showShortToast(getString(R.string.load_fail));
                                        return;
                                    }
                                    intent1.putExtra("files", list);
                                    intent1.putExtra("index", index); //当前图像
                                    ActivityOptionsCompat transitionActivityOptions = ActivityOptionsCompat.makeSceneTransitionAnimation(
                                            PaperActivity.this, ivs[addi], "sharedView");
                                    startActivity(intent1, transitionActivityOptions.toBundle());
                                }
                            });
                        }
                        imgs[i].setEnabled(canReply);
                        ///根据答案或缓存设置选中状态
                        if (!canReply && !canShow) {
                            // Read-only mode: the selection comes from the submitted answer, one
                            // '0'/'1' per original option index. A null or too short string leaves
                            // the box unselected. Example: answer "010000" and mapping [2, 0, 1]:
                            // slot 2 shows option 1, reads '1' and is selected.
                            imgs[i].setSelected(finalContent1.getAnswer().getData()==null?false:(finalContent1.getAnswer().getData().length() > realNumIndex && finalContent1.getAnswer().getData().charAt(realNumIndex) == '1'));
                        } else {
                            // When answering or previewing, the local cache wins. The submitted
                            // answer only seeds the selection when there is no cache and
                            // getIsBack() is 0.
                            if (Utils.isNoEmpty(finalContent1.getCacheData())) {
                                imgs[i].setSelected(finalContent1.getCacheData().length() > realNumIndex && finalContent1.getCacheData().charAt(realNumIndex) == '1');
                            } else if (Utils.isNoEmpty(finalContent1.getAnswer().getData()) && Act.current.getIsBack() == 0) {
                                imgs[i].setSelected(finalContent1.getAnswer().getData().length() > realNumIndex && finalContent1.getAnswer().getData().charAt(realNumIndex) == '1');
                            }
                        }

                        //////点击选项切换选中状态并缓存答案
                        imgs[i].setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Finds the tapped box by view id among all 12 slots and flips it,
                                // so a second tap on a selected box clears it.
                                for (int i = 0; i < 12; i++) {
                                    if (v.getId() == imgs[i].getId()) {
                                        imgs[i].setSelected(!imgs[i].isSelected());
                                        break;
                                    }
                                }
                                ////不允许多选则只保留一个选中
                                if (finalContent1.getAllowMult() == 0) {
                                    // Single choice: every box except the tapped one is cleared.
                                    // At most one stays selected, and clearing the tapped one
                                    // leaves none.
                                    for (int i = 11; i >= 0; i--) {
                                        if (imgs[i].getId() != v.getId()) {
                                            imgs[i].setSelected(false);
                                        }
                                    }
                                }
                                //////生成答案字符串
                                char[] selected = new char[finalContent1.getOptionNum() <= 6 ? 6 : 12];
                                // The answer string is indexed by original option order, not by
                                // shown order. It is 6 characters long when there are at most 6
                                // options, otherwise 12. Shown slot i writes its '0'/'1' at
                                // getInsexs2().get(i) when the mapping has an entry for i,
                                // otherwise at i. Example: mapping [2, 0, 1], three options, first
                                // shown box ticked: selected[2] = '1', giving "001000".
                                for (int i = 0; i < (finalContent1.getOptionNum() <= 6 ? 6 : 12); i++) {
                                    if (finalContent1.getInsexs2() == null || (finalContent1.getInsexs2() != null && i >= finalContent1.getInsexs2().size())) {
                                        selected[i] = imgs[i].isSelected() == true ? (char) '1' : (char) '0';
                                    } else {
                                        selected[finalContent1.getInsexs2().get(i)] = imgs[i].isSelected() == true ? (char) '1' : (char) '0';
                                    }
                                }
                                String result = new String(selected);
                                // Every tap writes the whole string to the cache under the current
                                // act id, so the cache always holds the latest selection even
                                // before submitting.
                                finalContent1.setCache(iApp.getEachDBManager(), result, Act.current.getActId());
                            }
                        });
                    }
                    final Content finalContent = finalContent1;
                    ///控制适配
                    for (int i = 0; i < layouts.length; i++) {
                        // The posted runnables run after this loop has finished, so answerH starts
                        // from 0. Each runnable adds one slot's measured height, and GONE slots
                        // add 0. When the running total reaches half of scheduleContentH, the
                        // option list is capped at that height and scrolls. Example:
                        // scheduleContentH 1200 and slots of 150 each: the fourth slot brings the
                        // total to 600, and the list is capped at 600.
                        answerH = 0;
                        final int addi = i;
                        layouts[i].post(new Runnable() {
                            @Override
                            public void run() {
                                answerH += layouts[addi].getHeight();
                                if (scheduleContentH / 2 <= answerH) {
                                    ViewGroup.LayoutParams params = optionView.getLayoutParams();
                                    params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                                    params.height = scheduleContentH / 2;
                                    optionView.setLayoutParams(params);
                                }
                            }
                        });
                    }
                    ///////选项显示变化，控制更多的提示问题的显示以及高度适配
                    optionView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            // Runs on every layout pass, so the "more" hint follows the list's
                            // current content height.
                            optionMoreShow(optionView, finalContent, imgs, optionMoreIv);
                        }
                    });

                    ///////滚动事件监听
                    if (options.size() > 0 && canReply && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                        // OnScrollChangeListener on a plain View needs API 23, which is why the
                        // version is checked. The hint hides once the last option's box is at
                        // least partly visible. options.size() > 0 is guaranteed here, so the
                        // index is valid.
                        optionView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                            @Override
                            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                                Rect rect = new Rect();
                                v.getHitRect(rect);
                                if (imgs[options.size() - 1].getLocalVisibleRect(rect)) {
                                    optionMoreIv.setVisibility(View.GONE);
                                } else {
                                    optionMoreIv.setVisibility(View.VISIBLE);
                                }
                            }
                        });
                    }
                } else {
                    // Without option data the full list stays hidden. The compact letter bar is
                    // then the only way to answer, and the toggle button is hidden.
                    optionView2.setVisibility(View.VISIBLE);
                    upDown.setVisibility(View.GONE);
                }
                //////控制收起选项栏的显示和属性
                for (int i = 11; i >= 0; i--) {
                    // The compact bar shows one letter per option and hides slots from
                    // getOptionNum() upward. This assumes getOptionNum() is at most 12.
                    imgs2[i].setVisibility(finalContent1.getOptionNum() > i ? View.VISIBLE : View.GONE);
                    int numIndex = i;
                    // Same slot-to-option mapping as the full list, but only applied where the
                    // mapping has an entry for this slot.
                    if (Act.current.isOrderOption() && finalContent1.getInsexs2() != null && finalContent1.getInsexs2().size() > 0 && canReply && i < finalContent1.getInsexs2().size()) {
                        numIndex = finalContent1.getInsexs2().get(i);
                    }
                    imgs2[i].setEnabled(canReply);
                    if (!canReply && !canShow) {
                        imgs2[i].setSelected(finalContent1.getAnswer().getData()==null?false:(finalContent1.getAnswer().getData().length() > numIndex && finalContent1.getAnswer().getData().charAt(numIndex) == '1'));
                    } else {
                        if (Utils.isNoEmpty(finalContent1.getCacheData())) {
                            imgs2[i].setSelected(finalContent1.getCacheData().length() > numIndex && finalContent1.getCacheData().charAt(numIndex) == '1');
                        } else if (Utils.isNoEmpty(finalContent1.getAnswer().getData()) && Act.current.getIsBack() == 0) {
                            imgs2[i].setSelected(finalContent1.getAnswer().getData().length() > numIndex && finalContent1.getAnswer().getData().charAt(numIndex) == '1');
                        }
                    }
                    imgs2[i].setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            for (int i = 0; i < 12; i++) {
                                if (v.getId() == imgs2[i].getId()) {
                                    imgs2[i].setSelected(!imgs2[i].isSelected());
                                    break;
                                }
                            }
                            if (finalContent1.getAllowMult() == 0) {
                                for (int i = 11; i >= 0; i--) {
                                    if (imgs2[i].getId() != v.getId()) {
                                        imgs2[i].setSelected(false);
                                    }
                                }
                            }
                            // Same encoding as the full list: the bit goes to the original option
                            // index taken from getInsexs2(). Both sets of boxes write the same
                            // cache key, so the last tap in either set decides the cached answer.
                            char[] selected = new char[finalContent1.getOptionNum() <= 6 ? 6 : 12];
                            for (int i = 0; i < (finalContent1.getOptionNum() <= 6 ? 6 : 12); i++) {
                                if (finalContent1.getInsexs2() == null || (finalContent1.getInsexs2() != null && i >= finalContent1.getInsexs2().size())) {
                                    selected[i] = imgs2[i].isSelected() == true ? (char) '1' : (char) '0';
                                } else {
                                    selected[finalContent1.getInsexs2().get(i)] = imgs2[i].isSelected() == true ? (char) '1' : (char) '0';
                                }
                            }
                            String result = new String(selected);
                            finalContent1.setCache(iApp.getEachDBManager(), result, Act.current.getActId());
                        }
                    });
                }
                ///////解密之后
                if (declassify && !canShow) {     //评卷显示
                    // Graded view. A positive score means a scored question, and any positive
                    // score earned counts as correct. A score of 0 gets the questionnaire label
                    // and no answer letters.
                    if (finalContent1.getScore() > 0) {
                        answerLayout.setVisibility(View.VISIBLE);
                        // The literal text "null" is treated like an empty analysis.
                        if (Utils.isNoEmpty(finalContent1.getAnalysis()) && !finalContent1.getAnalysis().equals("null")) {
                            analysis.setVisibility(View.VISIBLE);
                            analysis.setText(getString(R.string.annotation) + ": " + finalContent1.getAnalysis());
                        }
                        gotScore.setText(finalContent1.getGotScore() + getString(R.string.score));
                        if (finalContent1.getGotScore() > 0) {
                            answerIcon.setImageResource(R.drawable.s_good1);
                            optionCorrectTv.setText(getString(R.string.correct));
                        } else {
                            answerIcon.setImageResource(R.drawable.s_good3);
                            optionCorrectTv.setText(getString(R.string.error));
                        }
                        abc.setText(finalContent1.getCorrectsAbc());
                        allLv.setText("");
                    } else {
                        if (Utils.isNoEmpty(finalContent1.getAnalysis()) && !finalContent1.getAnalysis().equals("null")) {
                            analysis.setVisibility(View.VISIBLE);
                            analysis.setText(getString(R.string.annotation) + ": " + finalContent1.getAnalysis());
                        }

                        answerIcon.setImageResource(R.drawable.s_good1);
                        answerLayout.setVisibility(View.VISIBLE);
                        gotScore.setText(getString(R.string.no_have));
                        optionCorrectTv.setText(getString(R.string.wj));
                        abc.setText(getString(R.string.no_have));
                        allLv.setText(getString(R.string.no_have));
                    }
                    // The total is summed over every question of the paper and recomputed each
                    // time a page is built. Example: 2, 0 and 5 give 7.
                    int score = 0;
                    for (int i = 0; i < contents.size(); i++) {
                        Content content2 = contents.get(i);
                        score += content2.getGotScore();
                    }

                    if (tishiTv.getVisibility() == View.GONE) {
                        tishiTv.setVisibility(View.VISIBLE);
                    }
                    tishiTv.setText(getString(R.string.got_score) + ": " + score + getString(R.string.score));

                } else {  //解密之前
                    // Before results are released, a page that cannot be answered shows the
                    // waiting state.
                    if (!canReply) {
                        answerLayout.setVisibility(View.VISIBLE);
                        answerIcon.setImageResource(R.drawable.s_good4);
                        gotScore.setText(getString(R.string.no_score));
                        optionCorrectTv.setText(getString(R.string.wait_decrypt));
                        abc.setText(getString(R.string.no_have));
                        allLv.setText("");
                    }
                }

                // A tap toggles the analysis between one ellipsized line and the full text. The
                // first tap expands it.
                final TextView finalAnalysis = analysis;
                analysis.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (flag) {
                            flag = false;
                            finalAnalysis.setEllipsize(null);
                            finalAnalysis.setSingleLine(flag);
                        } else {
                            flag = true;
                            finalAnalysis.setEllipsize(TextUtils.TruncateAt.END);
                            finalAnalysis.setSingleLine(flag);
                        }
                    }
                });
            }
            /////如果当前问题是问答题
            if (content1 != null && content1.getType() == 24002) {
                Content content2 = content1;
                // Read-only view of a submitted answer, used when both canReply and canShow are
                // false.
                if (!canReply && !canShow) {
                    if (declassify) {
                        int score = 0;
                        for (int i = 0; i < contents.size(); i++) {
                            Content content = contents.get(i);
                            score += content.getGotScore();
                        }
                        if (tishiTv.getVisibility() == View.GONE) {
                            tishiTv.setVisibility(View.VISIBLE);
                        }
                        tishiTv.setText(getString(R.string.got_score) + ": " + score + getString(R.string.score));
                    }

                    submitTv.setVisibility(View.GONE);
                    showSub = false;
                    upDown.setImageResource(R.drawable.s_act_data_down);
                    zhuguanView.setVisibility(View.GONE);     //提交布局隐藏
                    replyAnswer.setVisibility(View.VISIBLE); //答案显示布局
                    relpyAnswer.setVisibility(View.VISIBLE);

                    // Grading example with score 10: 10 earned shows correct, 6 shows come_on. 0
                    // earned with no mark time and a non-empty stored answer still waits for
                    // marking. Any other 0 shows error.
                    if (content2.getScore() > 0) {
                        if (declassify) {   //评卷
                            zhuguanScore.setText(content2.getGotScore() + getString(R.string.score));
                            if (content2.getGotScore() > 0) {
                                if (content2.getGotScore() == content2.getScore()) {//打对号
                                    zhuguanCorrect.setText(getString(R.string.correct));
                                    zhuguanIcon.setImageResource(R.drawable.s_good1);
                                } else { //继续努力
                                    zhuguanCorrect.setText(getString(R.string.come_on));
                                    zhuguanIcon.setImageResource(R.drawable.s_good2);
                                }
                            } else {
                                if (content2.getMarkTime() <= 0 && content2.getAnswer() != null && content2.getAnswer().getDataId() != 0 && Utils.isNoEmpty(content2.getAnswer().getData())) {//未评
                                    zhuguanScore.setText(getString(R.string.no_score));
                                    zhuguanCorrect.setText(getString(R.string.wait_mark));
                                    zhuguanIcon.setImageResource(R.drawable.s_good4);
                                } else { //错误
                                    zhuguanCorrect.setText(getString(R.string.error));
                                    zhuguanIcon.setImageResource(R.drawable.s_good3);
                                }
                            }
                        } else { //未解密
                            zhuguanScore.setText(getString(R.string.no_score));
                            zhuguanCorrect.setText(getString(R.string.wait_mark));
                            zhuguanIcon.setImageResource(R.drawable.s_good4);
                        }
                        zhuguanAllScore.setText("");
                    } else {   //问卷
                        // A score of 0 is shown as a questionnaire item with the full-score label.
                        zhuguanIcon.setImageResource(R.drawable.s_good1);
                        zhuguanScore.setText("");
                        zhuguanCorrect.setText(getString(R.string.wj));
                        zhuguanAllScore.setText(getString(R.string.full_score));
                    }
                    ///文本直接显示
                    if (content2.getAnswer().getMimeType() == 1) {
                        relpyTxt.setVisibility(View.VISIBLE);
                        replyIv.setVisibility(View.GONE);
                        replyWv.setVisibility(View.GONE);
                        relpyTxt.setText(content2.getAnswer().getData());
                        if (!Utils.isNoEmpty(content2.getAnswer().getData())) {
                            relpyTxt.setText(getString(R.string.no_sub));
                        }
                    } else if (content2.getAnswer().getMimeType() == 2) { //图片显示
                        replyIv.setVisibility(View.VISIBLE);
                        relpyTxt.setVisibility(View.GONE);
                        replyWv.setVisibility(View.GONE);
                        // The path joins act id and content id with no separator. Example: act 12
                        // and content 345 give "12345_reply.jpg". The click listener below reads
                        // the replyFile field when tapped.
                        replyFile = lessonPath + "/" + Act.current.getActId() + content2.getContentId() + "_reply.jpg";
                        // The local file is only shown when the answer has data. With a positive
                        // data id it is downloaded, otherwise "not submitted" is shown.
                        if (new File(replyFile).exists() && Utils.isNoEmpty(content2.getAnswer().getData())) {
                            Bitmap bitmap = BitmapFactory.decodeFile(replyFile);
                            replyIv.setImageBitmap(bitmap);
                        } else if (content2.getAnswer().getDataId() > 0 && Utils.isNoEmpty(content2.getAnswer().getData())) {
                            downFile(new File(replyFile), content2.getAnswer().getDataId(), replyIv);
                        } else {
                            relpyTxt.setVisibility(View.VISIBLE);
                            replyIv.setVisibility(View.GONE);
                            relpyTxt.setText(getString(R.string.no_sub));
                        }
                        final ImageView finalReplyIv = replyIv;
                        replyIv.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(PaperActivity.this, ImageViewActivity.class);//点击图片后进入预览页面
                                intent.putExtra("file", replyFile);//点击图片后显示图片路径
                                ActivityOptionsCompat transitionActivityOptions = ActivityOptionsCompat.makeSceneTransitionAnimation(PaperActivity.this, finalReplyIv, "sharedView");
                                startActivity(intent, transitionActivityOptions.toBundle());
                            }
                        });
                    } else if (content2.getAnswer().getMimeType() == 6) { //html类型处理
                        replyIv.setVisibility(View.GONE);
                        relpyTxt.setVisibility(View.GONE);
                        replyWv.setVisibility(View.VISIBLE);
                        WebSettings webSettings2 = replyWv.getSettings();
                        webSettings2.setBuiltInZoomControls(true);
                        webSettings2.setSupportZoom(true);
                        webSettings2.setDisplayZoomControls(false);
                        webSettings2.setDefaultTextEncodingName("UTF-8");
                        webSettings2.setJavaScriptEnabled(true);
                        if (content2.getAnswer().getStorageType() == 25001 && Utils.isNoEmpty(content2.getAnswer().getData())) {   //内容存储在数据中
                            if (Utils.isNoEmpty(content2.getAnswer().getData())) {
                                replyWv.loadDataWithBaseURL(null, getString(R.string.h5_head) + content2.getAnswer().getData(), "text/html", "UTF-8", null);
                            } else {
                                replyIv.setVisibility(View.GONE);
                                relpyTxt.setVisibility(View.VISIBLE);
                                replyWv.setVisibility(View.GONE);
                                relpyTxt.setText(getString(R.string.no_sub));
                            }
                        } else if (content2.getAnswer().getStorageType() == 25000) {//文件外存储
                            // An HTML answer stored as a file lives at actId + contentId +
                            // "_reply.h5" under lessonPath.
                            String replyfile = lessonPath + "/" + Act.current.getActId() + content2.getContentId() + "_reply.h5";
                            File file = new File(replyfile);
                            if (file.exists() && Utils.isNoEmpty(content2.getAnswer().getData())) {
                                replyWv.loadDataWithBaseURL(null, Utils.readH5File(file.getAbsolutePath()), "text/html", "UTF-8", null);
                            } else if (content2.getAnswer().getDataId() > 0 && Utils.isNoEmpty(content2.getAnswer().getData())) {
                                downHtml(file, content2.getAnswer().getDataId(), replyWv);
                            } else {
                                replyIv.setVisibility(View.GONE);
                                relpyTxt.setVisibility(View.VISIBLE);
                                replyWv.setVisibility(View.GONE);
                                relpyTxt.setText(getString(R.string.no_sub));
                            }
                        } else {
                            replyIv.setVisibility(View.GONE);
                            relpyTxt.setVisibility(View.VISIBLE);
                            replyWv.setVisibility(View.GONE);
                            relpyTxt.setText(getString(R.string.no_sub));
                        }
                        replyWv.addJavascriptInterface(new JavascriptInterface3(PaperActivity.this, position), "imagelistner");
                        replyWv.setWebViewClient(new WebViewClient() {
                            @Override
                            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                                if (view.getHitTestResult() != null) {
                                    tiaozhuan = false;
                                }
                                view.loadUrl(url);
                                return true;
                            }

                            @Override
                            public void onPageFinished(WebView view, String url) {
                                super.onPageFinished(view, url);
                                addImageClickListner1(replyWv);
                            }
                        });
                        //如果是文件类
                    } else if (content2.getAnswer().getMimeType() == 7) {
                        // File answers are not displayed. Only a notice is shown.
                        replyIv.setVisibility(View.GONE);
                        relpyTxt.setVisibility(View.VISIBLE);
                        replyWv.setVisibility(View.GONE);
                        relpyTxt.setText(getString(R.string.no_support_file));
                    }
                    final Content finalContent2 = content2;
                    final TextView finalRelpyTxt = relpyTxt;
                    final ImageView finalReplyIv1 = replyIv;
                    // The "my answer" tab repeats the display above, so switching back restores
                    // it. A white underline marks the active tab, and the others get s_color1.
                    myAnswer.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            yuyinLayout.setVisibility(View.GONE);
                            myAnswerLine.setBackgroundResource(R.color.white);
                            correctLine.setBackgroundResource(R.color.s_color1);
                            markLine.setBackgroundResource(R.color.s_color1);
                            notationLine.setBackgroundResource(R.color.s_color1);
                            if (finalContent2.getAnswer().getMimeType() == 1) {
                                finalRelpyTxt.setVisibility(View.VISIBLE);
                                finalReplyIv1.setVisibility(View.GONE);
                                replyWv.setVisibility(View.GONE);
                                finalRelpyTxt.setText(finalContent2.getAnswer().getData());
                                if (!Utils.isNoEmpty(finalContent2.getAnswer().getData())) {
                                    finalRelpyTxt.setText(getString(R.string.no_sub));
                                }
                            } else if (finalContent2.getAnswer().getMimeType() == 2) {
                                finalReplyIv1.setVisibility(View.VISIBLE);
                                finalRelpyTxt.setVisibility(View.GONE);
                                replyWv.setVisibility(View.GONE);
                                replyFile = lessonPath + "/" + Act.current.getActId() + finalContent2.getContentId() + "_reply.jpg";
                                if (new File(replyFile).exists() && Utils.isNoEmpty(finalContent2.getAnswer().getData())) {
                                    Bitmap bitmap = BitmapFactory.decodeFile(replyFile);
                                    finalReplyIv1.setImageBitmap(bitmap);
                                } else if (finalContent2.getAnswer().getDataId() > 0 && Utils.isNoEmpty(finalContent2.getAnswer().getData())) {
                                    downFile(new File(replyFile), finalContent2.getAnswer().getDataId(), finalReplyIv1);
                                } else {
                                    finalRelpyTxt.setVisibility(View.VISIBLE);
                                    finalReplyIv1.setVisibility(View.GONE);
                                    finalRelpyTxt.setText(getString(R.string.no_sub));
                                }
                                finalReplyIv1.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent intent = new Intent(PaperActivity.this, ImageViewActivity.class);
                                        intent.putExtra("file", replyFile);
                                        ActivityOptionsCompat transitionActivityOptions = ActivityOptionsCompat.makeSceneTransitionAnimation(PaperActivity.this, finalReplyIv1, "sharedView");
                                        startActivity(intent, transitionActivityOptions.toBundle());
                                    }
                                });
                            } else if (finalContent2.getAnswer().getMimeType() == 6) {
                                finalReplyIv1.setVisibility(View.GONE);
                                finalRelpyTxt.setVisibility(View.GONE);
                                replyWv.setVisibility(View.VISIBLE);
                                if (finalContent2.getAnswer().getStorageType() == 25001 && Utils.isNoEmpty(finalContent2.getAnswer().getData())) {
                                    if (Utils.isNoEmpty(finalContent2.getAnswer().getData())) {
                                        replyWv.loadDataWithBaseURL(null, getString(R.string.h5_head) + finalContent2.getAnswer().getData(), "text/html", "UTF-8", null);
                                    } else {
                                        finalRelpyTxt.setVisibility(View.VISIBLE);
                                        finalReplyIv1.setVisibility(View.GONE);
                                        replyWv.setVisibility(View.GONE);
                                        finalRelpyTxt.setText(getString(R.string.no_sub));
                                    }
                                } else if (finalContent2.getAnswer().getStorageType() == 25000) {
                                    String replyfile = lessonPath + "/" + Act.current.getActId() + finalContent2.getContentId() + "_reply.h5";
                                    File file = new File(replyfile);
                                    if (file.exists() && Utils.isNoEmpty(finalContent2.getAnswer().getData())) {
                                        replyWv.loadDataWithBaseURL(null, Utils.readH5File(file.getAbsolutePath()), "text/html", "UTF-8", null);
                                    } else if (finalContent2.getAnswer().getDataId() > 0 && Utils.isNoEmpty(finalContent2.getAnswer().getData())) {
                                        downHtml(file, finalContent2.getAnswer().getDataId(), replyWv);
                                    } else {
                                        finalRelpyTxt.setVisibility(View.VISIBLE);
                                        finalReplyIv1.setVisibility(View.GONE);
                                        replyWv.setVisibility(View.GONE);
                                        finalRelpyTxt.setText(getString(R.string.no_sub));
                                    }
                                } else {
                                    finalRelpyTxt.setVisibility(View.VISIBLE);
                                    finalReplyIv1.setVisibility(View.GONE);
                                    replyWv.setVisibility(View.GONE);
                                    finalRelpyTxt.setText(getString(R.string.no_sub));
                                }
                            } else if (finalContent2.getAnswer().getMimeType() == 7) {
                                finalReplyIv1.setVisibility(View.GONE);
                                finalRelpyTxt.setVisibility(View.VISIBLE);
                                replyWv.setVisibility(View.GONE);
                                finalRelpyTxt.setText(getString(R.string.no_support_file));
                            }
                        }
                    });
                    final Content finalContent21 = content2;
                    final TextView finalRelpyTxt1 = relpyTxt;
                    final ImageView finalReplyIv2 = replyIv;
                    correct.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The correct, marking and notation tabs only open after release;
                            // before that a toast is shown.
                            if (!declassify) {
                                ToastUtils.showShortToast(getString(R.string.decrypt_time_no_yet));
                                return;
                            }
                            yuyinLayout.setVisibility(View.GONE);
                            myAnswerLine.setBackgroundResource(R.color.s_color1);
                            correctLine.setBackgroundResource(R.color.white);
                            markLine.setBackgroundResource(R.color.s_color1);
                            notationLine.setBackgroundResource(R.color.s_color1);
                            // A correct answer counts only with a positive data id. Otherwise the
                            // text is cleared.
                            if (finalContent21.getCorrect() != null && finalContent21.getCorrect().getDataId() > 0) {
                                if (finalContent21.getCorrect().getMimeType() == 1) {
                                    finalRelpyTxt1.setVisibility(View.VISIBLE);
                                    finalReplyIv2.setVisibility(View.GONE);
                                    replyWv.setVisibility(View.GONE);
                                    finalRelpyTxt1.setText(finalContent21.getCorrect().getData());
                                } else if (finalContent21.getCorrect().getMimeType() == 2) {
                                    finalReplyIv2.setVisibility(View.VISIBLE);
                                    finalRelpyTxt1.setVisibility(View.GONE);
                                    replyWv.setVisibility(View.GONE);
                                    final String correctFile = lessonPath + "/" + finalContent21.getCorrect().getDataId() + "." + finalContent21.getCorrect().getData();
                                    if (new File(correctFile).exists()) {
                                        Bitmap bitmap = BitmapFactory.decodeFile(correctFile);
                                        finalReplyIv2.setImageBitmap(bitmap);
                                    } else {
                                        // With Persent.current set, downCorrFile runs once,
                                        // guarded by the corrDown flag. Without it, downFile runs
                                        // each time the tab is opened.
                                        if (Persent.current != null && !finalContent21.isCorrDown()) {
                                            finalContent21.setCorrDown(true);
                                            downCorrFile(finalContent21.getSeqNum(), finalContent21, finalReplyIv2, null);
                                        } else if (Persent.current == null) {
                                            downFile(new File(correctFile), finalContent21.getCorrect().getDataId(), finalReplyIv2);
                                        }
                                    }
                                    finalReplyIv2.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            if (new File(correctFile).exists()) {
                                                Intent intent = new Intent(PaperActivity.this, ImageViewActivity.class);
                                                intent.putExtra("file", correctFile);
                                                ActivityOptionsCompat transitionActivityOptions = ActivityOptionsCompat.makeSceneTransitionAnimation(PaperActivity.this, finalReplyIv2, "sharedView");
                                                startActivity(intent, transitionActivityOptions.toBundle());
                                            }
                                        }
                                    });
                                } else if (finalContent21.getCorrect().getMimeType() == 6) {
                                    finalReplyIv2.setVisibility(View.GONE);
                                    finalRelpyTxt1.setVisibility(View.GONE);
                                    replyWv.setVisibility(View.VISIBLE);
                                    String correctFile;
                                    if (finalContent21.getCorrect().getStorageType() == 25001 && Utils.isNoEmpty(finalContent21.getCorrect().getData())) {
                                        replyWv.loadDataWithBaseURL(null, getString(R.string.h5_head) + finalContent21.getCorrect().getData(), "text/html", "UTF-8", null);
                                    } else if (finalContent21.getCorrect().getStorageType() == 25000) {
                                        correctFile = lessonPath + "/" + finalContent21.getCorrect().getDataId() + "." + finalContent21.getCorrect().getData();
                                        File file = new File(correctFile);
                                        if (file.exists()) {
                                            replyWv.loadDataWithBaseURL(null, Utils.readH5File(file.getAbsolutePath()), "text/html", "UTF-8", null);
                                        } else {
                                            if (Persent.current != null && !finalContent21.isCorrDown()) {
                                                finalContent21.setCorrDown(true);
                                                downCorrFile(finalContent21.getSeqNum(), finalContent21, null, replyWv);
                                            } else if (finalContent21.getCorrect().getDataId() > 0) {
                                                downHtml(file, finalContent21.getCorrect().getDataId(), replyWv);
                                            }
                                        }
                                    } else {
                                        finalReplyIv2.setVisibility(View.GONE);
                                        finalRelpyTxt1.setVisibility(View.VISIBLE);
                                        replyWv.setVisibility(View.GONE);
                                        finalRelpyTxt1.setText(getString(R.string.no_have));
                                    }
                                    WebSettings webSettings1 = replyWv.getSettings();
                                    webSettings1.setBuiltInZoomControls(true);
                                    webSettings1.setSupportZoom(true);
                                    webSettings1.setDisplayZoomControls(false);
                                    webSettings1.setDefaultTextEncodingName("UTF-8");
                                    webSettings1.setJavaScriptEnabled(true);
                                    replyWv.addJavascriptInterface(new JavascriptInterface3(PaperActivity.this, position), "imagelistner");
                                    replyWv.setWebViewClient(new WebViewClient() {
                                        @Override
                                        public boolean shouldOverrideUrlLoading(WebView view, String url) {
                                            if (view.getHitTestResult() != null) {
                                                tiaozhuan = false;
                                            }
                                            view.loadUrl(url);
                                            return true;
                                        }

                                        @Override
                                        public void onPageFinished(WebView view, String url) {
                                            super.onPageFinished(view, url);
                                            addImageClickListner1(replyWv);
                                        }
                                    });
                                }
                            } else {
                                finalRelpyTxt1.setVisibility(View.VISIBLE);
                                finalReplyIv2.setVisibility(View.GONE);
                                replyWv.setVisibility(View.GONE);
                                finalRelpyTxt1.setText("");
                            }
                        }
                    });
                    final Content finalContent22 = content2;
                    final TextView finalRelpyTxt2 = relpyTxt;
                    final ImageView finalReplyIv3 = replyIv;
                    mark.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!declassify) {
                                ToastUtils.showShortToast(getString(R.string.decrypt_time_no_yet));
                                return;
                            }
                            myAnswerLine.setBackgroundResource(R.color.s_color1);
                            correctLine.setBackgroundResource(R.color.s_color1);
                            markLine.setBackgroundResource(R.color.white);
                            notationLine.setBackgroundResource(R.color.s_color1);
                            finalReplyIv3.setVisibility(View.GONE);
                            replyWv.setVisibility(View.GONE);
                            // Mark types 0 and 1 are shown as text: the analysis first, then the
                            // mark text. Any other type uses the voice player.
                            if (finalContent22.getMarkType() == 0 || finalContent22.getMarkType() == 1) {
                                finalRelpyTxt2.setVisibility(View.VISIBLE);
                                yuyinLayout.setVisibility(View.GONE);
                                if (Utils.isNoEmpty(finalContent22.getAnalysis())) {
                                    finalRelpyTxt2.setText(finalContent22.getAnalysis());
                                } else {
                                    if (finalContent22.getMarkPb() != null && finalContent22.getMarkPb().getData() != null) {
                                        finalRelpyTxt2.setText(finalContent22.getMarkPb().getData());
                                    } else finalRelpyTxt2.setText("");
                                }

                            } else {
                                finalRelpyTxt2.setVisibility(View.GONE);
                                yuyinLayout.setVisibility(View.VISIBLE);
                                if (finalContent22.getMarkPb() != null && finalContent22.getMarkPb().getDataId() > 0) {
                                    // The label shows the length followed by two single quotes.
                                    // The line width comes from CommonsUtils.getVoiceLineWight.
                                    iea_tv_voicetime1.setText(finalContent22.getMarkPb().getTimeLength() + "''");
                                    RelativeLayout.LayoutParams jieshu_LP = (RelativeLayout.LayoutParams) iea_iv_voiceLine.getLayoutParams();
                                    jieshu_LP.width = CommonsUtils.getVoiceLineWight(PaperActivity.this, finalContent22.getMarkPb().getTimeLength());
                                    iea_iv_voiceLine.setLayoutParams(jieshu_LP);
                                    File file = new File(lessonPath, finalContent22.getMarkPb().getDataId() + "." + finalContent22.getMarkPb().getData());
                                    if (!file.exists()) {
                                        if (!finalContent22.isAudioDown()) {
                                            finalContent22.setAudioDown(true);
                                            downVoice(file, finalContent22);
                                        }
                                    } else {
                                        // A file shorter than getDataLen() counts as partial, so
                                        // it is deleted and downloaded again. A data length of 0
                                        // skips this check. Example: dataLen 20480 and a
                                        // 10000-byte file trigger a new download.
                                        if (!finalContent22.isDown() && finalContent22.getMarkPb().getDataLen() != 0 && file.length() < finalContent22.getMarkPb().getDataLen()) {
                                            file.delete();
                                            finalContent22.setAudioDown(true);
                                            downVoice(file, finalContent22);
                                        }
                                    }
                                    iea_iv_voiceLine.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // Playback is refused while the file is missing or
                                            // isDown() is set.
                                            if (!file.exists() || finalContent22.isDown()) {
                                                ToastUtils.showShortToast(getString(R.string.loading));
                                            } else {
                                                final AnimationDrawable animationDrawable = (AnimationDrawable) iea_ll_singer.getBackground();
                                                resetAnim(animationDrawable);
                                                animationDrawable.start();
                                                // A tap while playing stops the clip and resets the
                                                // animation to its first frame. Otherwise any
                                                // previous player is released first, so only one
                                                // clip plays at a time.
                                                if (finalContent22.isPlaying()) {
                                                    finalContent22.setPlaying(false);
                                                    MediaManager.release();
                                                    animationDrawable.stop();
                                                    animationDrawable.selectDrawable(0);
                                                } else {
                                                    finalContent22.setPlaying(true);
                                                    finalContent22.setPlaying(true);
                                                    MediaManager.release();
                                                    if (file.exists()) {
                                                        MediaManager.playSound(file.getAbsolutePath(), new MediaPlayer.OnCompletionListener() {
                                                            @Override
                                                            public void onCompletion(MediaPlayer mp) {
                                                                animationDrawable.selectDrawable(0);
                                                                animationDrawable.stop();
                                                                finalContent22.setPlaying(false);
                                                            }
                                                        });
                                                    }
                                                }
                                            }
                                        }
                                    });
                                }
                            }
                        }
                    });
                    final Content finalContent23 = content2;
                    final TextView finalRelpyTxt3 = relpyTxt;
                    final ImageView finalReplyIv4 = replyIv;
                    notation.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!declassify) {
                                ToastUtils.showShortToast(getString(R.string.decrypt_time_no_yet));
                                return;
                            }
                            yuyinLayout.setVisibility(View.GONE);
                            myAnswerLine.setBackgroundResource(R.color.s_color1);
                            correctLine.setBackgroundResource(R.color.s_color1);
                            markLine.setBackgroundResource(R.color.s_color1);
                            notationLine.setBackgroundResource(R.color.white);
                            replyWv.setVisibility(View.GONE);
                            // The notation image needs a positive data id and is downloaded when
                            // missing.
                            if (finalContent23.getNotation() != null && finalContent23.getNotation().getDataId() > 0) {
                                finalReplyIv4.setVisibility(View.VISIBLE);
                                final String notation = lessonPath + "/" + finalContent23.getNotation().getDataId() + "." + finalContent23.getNotation().getData();
                                if (new File(notation).exists()) {
                                    Bitmap bitmap = BitmapFactory.decodeFile(notation);
                                    finalReplyIv4.setImageBitmap(bitmap);
                                } else {
                                    downFile(new File(notation), finalContent23.getNotation().getDataId(), finalReplyIv4);
                                }
                                finalReplyIv4.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (new File(notation).exists()) {
                                            Intent intent = new Intent(PaperActivity.this, ImageViewActivity.class);
                                            intent.putExtra("file", notation);
                                            ActivityOptionsCompat transitionActivityOptions = ActivityOptionsCompat.makeSceneTransitionAnimation(PaperActivity.this, finalReplyIv4, "sharedView");
                                            startActivity(intent, transitionActivityOptions.toBundle());
                                        }
                                    }
                                });
                            } else {
                                finalReplyIv4.setVisibility(View.GONE);
                            }
                            // Without a notation, an empty text is shown in place of the image.
                            if (finalContent23.getNotation() == null || finalContent23.getNotation().getDataId() <= 0) {
                                finalRelpyTxt3.setVisibility(View.VISIBLE);
                                finalRelpyTxt3.setText("");
                            }

                        }
                    });
                } else {
                    // Answer entry for subjective questions, used when the page is answerable or
                    // in preview.
                    zhuguanView.setVisibility(View.VISIBLE);
                    submitTv.setVisibility(View.VISIBLE);///////提交
                    upDown.setImageResource(R.drawable.s_act_data_down);
                    showSub = true;
                    if (content2.getAnswer().getMimeType() == 2) {
                        optLayout.setVisibility(View.VISIBLE);
                        answerTxt.setVisibility(View.GONE);
                        h5Img.setVisibility(View.GONE);
                        answerWv.setVisibility(View.GONE);
                        h5Img2.setVisibility(View.GONE);
                        answerImg.setVisibility(View.VISIBLE);
                        // _reply.jpg is the answer's image, and _reply2.jpg is the working copy
                        // that choosing, cropping, drawing and rotating act on.
                        final String replyfile = lessonPath + "/" + Act.current.getActId() + content2.getContentId() + "_reply.jpg";
                        final String replyfile2 = lessonPath + "/" + Act.current.getActId() + content2.getContentId() + "_reply2.jpg";
                        // With a cached answer the working copy is shown. Otherwise, if an answer
                        // exists and getIsBack() is 0, the answer image is first copied into the
                        // working copy so edits never touch _reply.jpg. If that image is not on
                        // disk, it is downloaded to _reply.jpg and not yet copied.
                        if (Utils.isNoEmpty(content2.getCacheData())) {
                            File file1 = new File(replyfile2);
                            if (file1.exists()) {
                                Bitmap bitmap = BitmapFactory.decodeFile(replyfile2);
                                Utils.setImgHight(answerImg, iApp, replyfile2);
                                if (bitmap != null) {
                                    answerImg.setImageBitmap(bitmap);
                                }
                            }
                        } else {
                            if (Utils.isNoEmpty(content2.getAnswer().getData()) && Act.current.getIsBack() == 0) {
                                File file1 = new File(replyfile);
                                if (file1.exists()) {
                                    Utils.copyFile(replyfile, replyfile2);
                                    Bitmap bitmap = BitmapFactory.decodeFile(replyfile2);
                                    Utils.setImgHight(answerImg, iApp, replyfile2);
                                    if (bitmap != null) {
                                        answerImg.setImageBitmap(bitmap);
                                    }
                                } else {
                                    if (content2.getAnswer().getDataId() > 0) {
                                        downFile(file1, content2.getAnswer().getDataId(), answerImg);
                                    }
                                }
                            }
                        }
                        final Content finalContent3 = content2;
                        choosePic.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showDialog(answerImg, finalContent3, finalContent3.getData().getMimeType() == 2);
                            }
                        });
                        final ImageView answerPic = answerImg;
                        answerImg.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                File FILE = new File(replyfile2);
                                // A tap opens the working copy (when answerable or previewing and
                                // a cache exists), then the answer image. Failing both, it opens
                                // the picker, but only when answerable.
                                if ((canReply || canShow) && FILE.exists() && Utils.isNoEmpty(finalContent3.getCacheData())) {
                                    Intent intent = new Intent(PaperActivity.this, ImageViewActivity.class);
                                    intent.putExtra("file", replyfile2);
                                    ActivityOptionsCompat transitionActivityOptions = ActivityOptionsCompat.makeSceneTransitionAnimation(PaperActivity.this, answerImg, "sharedView");
                                    startActivity(intent, transitionActivityOptions.toBundle());
                                } else if (new File(replyfile).exists() && Utils.isNoEmpty(finalContent3.getAnswer().getData())) {
                                    Intent intent = new Intent(PaperActivity.this, ImageViewActivity.class);
                                    intent.putExtra("file", replyfile);
                                    ActivityOptionsCompat transitionActivityOptions = ActivityOptionsCompat.makeSceneTransitionAnimation(PaperActivity.this, answerImg, "sharedView");
                                    startActivity(intent, transitionActivityOptions.toBundle());
                                } else {
                                    if (!canReply) return;
                                    showDialog(answerImg, finalContent3, finalContent3.getData().getMimeType() == 2);
                                }
                            }
                        });
                        corpIv.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Crop, draw and rotate all need the working copy and show a toast
                                // without it.
                                if (new File(replyfile2).exists()) {
                                    crop(replyfile2);
                                } else {
                                    ToastUtils.showShortToast(getString(R.string.cannot_opt));
                                }
                            }
                        });
                        drawIv.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (new File(replyfile2).exists()) {
                                    Intent intent = new Intent(PaperActivity.this, DrawImageActivity.class);
                                    intent.putExtra("replyFile", replyfile2);
                                    // Request code 4 identifies this result in onActivityResult.
                                    startActivityForResult(intent, 4);
                                } else {
                                    ToastUtils.showShortToast(getString(R.string.cannot_opt));
                                }
                            }
                        });
                        rollIv.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (new File(replyfile2).exists()) {
                                    // After rotating, the size is set before the new bitmap is
                                    // assigned.
                                    doRotate(replyfile2);
                                    Bitmap bitmap = BitmapFactory.decodeFile(replyfile2);
                                    Utils.setImgHight(answerPic, iApp, replyfile2);
                                    answerPic.setImageBitmap(bitmap);
                                } else {
                                    ToastUtils.showShortToast(getString(R.string.cannot_opt));
                                }
                            }
                        });
                        // Preview hides the editing tools.
                        if (canShow) {
                            optLayout.setVisibility(View.GONE);
                        } else {
                            optLayout.setVisibility(View.VISIBLE);
                        }
                    } else if (content2.getAnswer().getMimeType() == 1) {
                        optLayout.setVisibility(View.GONE);
                        h5Img.setVisibility(View.GONE);
                        answerWv.setVisibility(View.GONE);
                        h5Img2.setVisibility(View.GONE);
                        answerImg.setVisibility(View.GONE);
                        answerTxt.setVisibility(View.VISIBLE);
                        // The cache comes first. Otherwise the text is seeded from the answer when
                        // getIsBack() is 0 and written to the cache explicitly, because it is set
                        // before the watcher below is attached and would not be saved by it.
                        if (Utils.isNoEmpty(content2.getCacheData())) {
                            answerTxt.setText(content2.getCacheData());
                        } else if (Utils.isNoEmpty(content2.getAnswer().getData()) && Act.current.getIsBack() == 0) {
                            content2.setCache(iApp.getEachDBManager(), content2.getAnswer().getData(), content2.getActId());
                            answerTxt.setText(content2.getAnswer().getData());
                        }
                        final Content finalContent3 = content2;
                        answerTxt.addTextChangedListener(new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                            }

                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count) {
                            }

                            @Override
                            public void afterTextChanged(Editable s) {
                                // Every edit writes the whole text to the cache.
                                String result = answerTxt.getText().toString();
                                finalContent3.setCache(iApp.getEachDBManager(), result, Act.current.getActId());
                            }
                        });
                        // Preview shows the text without allowing edits.
                        if (canShow) {
                            answerTxt.setEnabled(false);
                        } else {
                            answerTxt.setEnabled(true);
                        }
                    } else if (content2.getAnswer().getMimeType() == 6) {
                        optLayout.setVisibility(View.GONE);
                        answerTxt.setVisibility(View.GONE);
                        answerImg.setVisibility(View.GONE);
                        h5Img2.setVisibility(View.VISIBLE);
                        answerWv.setVisibility(View.VISIBLE);
                        WebSettings webSettings1 = answerWv.getSettings();
                        webSettings1.setBuiltInZoomControls(true);
                        webSettings1.setSupportZoom(true);
                        webSettings1.setDisplayZoomControls(false);
                        webSettings1.setDefaultTextEncodingName("UTF-8");
                        webSettings1.setJavaScriptEnabled(true);
                        String replyfile = lessonPath + "/" + Act.current.getActId() + content2.getContentId() + "_reply.h5";
                        String replyfile2 = lessonPath + "/" + Act.current.getActId() + content2.getContentId() + "_reply2.h5";
                        // setH5Type records where the HTML lives: 0 inline, 1 in a file.
                        if (content2.getAnswer().getStorageType() == 25001) {  //文本内
                            content2.setH5Type(0);
                            if (Utils.isNoEmpty(content2.getCacheData())) {
                                answerWv.loadDataWithBaseURL(null, getString(R.string.h5_head) + content2.getCacheData(), "text/html", "UTF-8", null);
                            } else if (Utils.isNoEmpty(content2.getAnswer().getData()) && Act.current.getIsBack() == 0) {
                                content2.setCache(iApp.getEachDBManager(), content2.getAnswer().getData(), content2.getActId());
                                answerWv.loadDataWithBaseURL(null, getString(R.string.h5_head) + content2.getAnswer().getData(), "text/html", "UTF-8", null);
                            } else {
                                h5Img.setVisibility(View.VISIBLE);
                                answerWv.setVisibility(View.GONE);
                            }
                        } else if (content2.getAnswer().getStorageType() == 25000) {  //文本外
                            content2.setH5Type(1);
                            File file = new File(replyfile);
                            File file3 = new File(replyfile2);
                            // The working copy _reply2.h5 is preferred. Otherwise the answer file
                            // is copied into it and shown. If neither exists, the h5Img
                            // placeholder is shown instead.
                            if (file3.exists()) {
                                answerWv.loadDataWithBaseURL(null, Utils.readH5File(file3.getAbsolutePath()), "text/html", "UTF-8", null);
                            } else if (file.exists()) {
                                Utils.copyFile(replyfile, replyfile2);
                                answerWv.loadDataWithBaseURL(null, Utils.readH5File(file.getAbsolutePath()), "text/html", "UTF-8", null);
                            } else {
                                h5Img.setVisibility(View.VISIBLE);
                                answerWv.setVisibility(View.GONE);
                            }
                        }
                        final MyWebView finalAnswerWv = answerWv;
                        final String finalReplyfile = replyfile;
                        final String finalReplyfile2 = replyfile2;
                        answerWv.addJavascriptInterface(new JavascriptInterface2(PaperActivity.this, position), "imagelistner");
                        answerWv.setWebViewClient(new WebViewClient() {
                            @Override
                            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                                if (view.getHitTestResult() != null) {
                                    tiaozhuan = false;
                                }
                                view.loadUrl(url);
                                return true;
                            }

                            @Override
                            public void onPageFinished(WebView view, String url) {
                                super.onPageFinished(view, url);
                                addImageClickListner1(finalAnswerWv);
                            }
                        });
                        h5Img.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The fields and the static content2 are set right before launch,
                                // so they point at this page's files and content when result 1005
                                // arrives, even if other pages were built in between.
                                replyFile2 = finalReplyfile2;
                                replyFile = finalReplyfile;
                                PaperActivity.content2 = contents.get(position);
                                Intent intent1 = new Intent(PaperActivity.this, ReplyEditActivity.class);
                                intent1.putExtra("path", finalReplyfile2);
                                intent1.putExtra("type", "paper");
                                startActivityForResult(intent1, 1005);
                            }
                        });
                        h5Img2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                replyFile2 = finalReplyfile2;
                                replyFile = finalReplyfile;
                                PaperActivity.content2 = contents.get(position);
                                Intent intent1 = new Intent(PaperActivity.this, ReplyEditActivity.class);
                                intent1.putExtra("path", finalReplyfile2);
                                intent1.putExtra("type", "paper");
                                startActivityForResult(intent1, 1005);
                            }
                        });
                        // Preview hides the edit button and disables the placeholder.
                        if (canShow) {
                            h5Img2.setVisibility(View.GONE);
                            h5Img.setEnabled(false);
                        } else {
                            h5Img2.setVisibility(View.VISIBLE);
                            h5Img.setEnabled(true);
                        }

                    } else if (content2.getAnswer().getMimeType() == 7) {
                        optLayout.setVisibility(View.GONE);
                        answerTxt.setVisibility(View.GONE);
                        answerWv.setVisibility(View.GONE);
                        h5Img.setVisibility(View.GONE);
                        answerImg.setVisibility(View.VISIBLE);
                        // File answers only show an icon that cannot be tapped.
                        answerImg.setImageResource(R.drawable.file_reply_icon);
                        answerImg.setEnabled(false);
                    }

                    if (canShow) {
                        submitTv.setVisibility(View.GONE);
                    } else {
                        submitTv.setVisibility(View.VISIBLE);
                    }
                }
            }

            // Every page but the last gets "next" and moves the pager on. The last gets "sure" and
            // submits.
            if (position < getCount() - 1) {
                submitTv.setText(getString(R.string.next_act));
            } else {
                submitTv.setText(getString(R.string.sure));
            }
            submitTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (position < getCount() - 1) {
                        testvp.setCurrentItem(position + 1);
                    } else {
                        submitAnswer();
                    }
                }
            });
            // PagerAdapter requires instantiateItem to add its view to the container. The returned
            // view is the key for this page.
            container.addView(view);
            return view;
        }
    }
}
