package cn.cyronex.iat3.course;
import android.app.Dialog;
import android.app.NotificationManager;
import android.os.CountDownTimer;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import butterknife.InjectView;

import cn.cyronex.iat3.IatApplication;
import cn.cyronex.iat3.R;
import cn.cyronex.iat3.course.adapter.ActListAdapter;
import cn.cyronex.iat3.course.callback.ConnCallBack;
import cn.cyronex.iat3.course.utils.SocketP2PCLient;
import cn.cyronex.iat3.course.view.HeartLayout;
import cn.cyronex.iat3.own.bean.EvaluateBean;
import cn.cyronex.iat3.proto.LessonProto;
import cn.cyronex.iat3.view.BaseActivity;
import cn.cyronex.sdk.ClearEditText;
import com.github.mikephil.charting.data.PieEntry;
import com.pedro.rtplibrary.rtsp.RtspDisplay;
import com.pedro.rtsp.utils.ConnectCheckerRtsp;
import com.tencent.rtmp.TXLivePlayer;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.smtt.sdk.WebView;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * One instance serves as its own click listener, connection callback and RTSP connection checker,
 * so all these callbacks read and write the same fields.
 */
public class PersentLessonActivity extends BaseActivity implements View.OnClickListener, ConnCallBack,
        ConnectCheckerRtsp {

    @InjectView(R.id.screen_opt)
    ImageView screenOpt;

    @InjectView(R.id.type)
    ImageView typeIv;
    @InjectView(R.id.video)
    ImageView video;
    @InjectView(R.id.group_id)
    TextView groupId;

    /**
     * This is static, so the value outlives any single activity instance and is shared with every
     * instance and with other classes that read it.
     */
    public static String lessonPath;

    // 互动界面
    @InjectView(R.id.lesson_act_list)
    ListView lessonActList;
    // 提问编辑框
    @InjectView(R.id.lesson_question)
    ClearEditText lessonQuestion;
    @InjectView(R.id.lesson_bottom)
    RelativeLayout lessonBottom;
    @InjectView(R.id.lesson_top)
    LinearLayout lessonTop;
    @InjectView(R.id.lesson_switch)
    ImageButton lessonSwitch;
    // 举手按钮
    @InjectView(R.id.lesson_handup)
    Button lessonHandup;
    // 爱心布局
    @InjectView(R.id.heart_layout)
    HeartLayout heartLayout;
    // 点赞按钮
    @InjectView(R.id.heart_btn)
    ImageView heartBtn;
    @InjectView(R.id.layout_top)
    DrawerLayout layoutTop;
    // 进度条
    @InjectView(R.id.progress_bar_h)
    ProgressBar progressBar;
    @InjectView(R.id.cut_pic_num)
    TextView cutPicNum;
    @InjectView(R.id.img_back22)
    ImageView imgBack22;
    @InjectView(R.id.eval_list)
    ImageView evalList;
    // 截屏
    @InjectView(R.id.cut_pic)
    ImageButton cutPic;
    @InjectView(R.id.cut_pic_iv)
    ImageView cutPicIv;
    @InjectView(R.id.eval_num)
    TextView evalNum;
    @InjectView(R.id.text_back)
    TextView textBack;
    @InjectView(R.id.touping_view)
    RelativeLayout toupingView;
    @InjectView(R.id.touping_red)
    View toupingRed;
    @InjectView(R.id.top2)
    RelativeLayout top2;
    @InjectView(R.id.zhibo_wv)
    WebView zhiboWv;
    private String rtspUrl;
    private int index;

    ImageView subjectIcon;
    TextView subjectName;
    TextView subjectlesson;
    TextView subjectteacher;
    public static long lastCutScreen;
    private ArrayList<PieEntry> entries1, entries2;
    private List<String> images;

    /**
     * Like client and rtspDisplay, this is static: one player for the whole process, kept when the
     * activity is recreated.
     */
    public static TXLivePlayer mLivePlayer;
    private TXCloudVideoView surfaceView, surfaceView2;

    private int zbNum;
    private LessonProto.LessonLoginRes loginRes;
    private String id2;
    private boolean isSync;
    private ActListAdapter adapter;
    private View headerView;
    /**
     * svrMax starts at -1, unlike tishi, which starts at the int default of 0.
     */
    private int tishi, svrMax = -1;
    private int tpNum = 100000;

    /**
     * Both start at 1, not the int default of 0.
     */
    private int last = 1, type = 1;
    private boolean islogin;
    /**
     * This starts true, unlike the other flags here, which default to false.
     */
    private boolean tiaozhuan = true;
    private IatApplication iApp;


    public static SocketP2PCLient client;
    private boolean isSyncEval;
    private boolean isSyncExend;
    private List<LessonProto.StudentMarkPb> accounts;
    private NotificationManager notificationManager;
    private int usableHeightPrevious;
    private int screenW, screenH;

    String path;

    private String pwd2;

    private Dialog edialog;
    private Dialog tdialog;
    private Dialog sdialog;
    private Dialog msdialog;
    private Dialog qdialog;
    private Dialog mdialog;
    private Dialog ndialog;
    private Dialog odialog;
    private Dialog gdialog;
    private Dialog aldialog;
    private Dialog ldialog;
    private View zhiboView1;
    private View zhiboView2;
    private LinearLayout zhiboLayout1;
    private LinearLayout zhiboLayout2;
    private ProgressBar pr1;
    private ProgressBar pr2;
    private ImageView zuidahua;
    private ImageView shuaxin;
    private ImageView guanbi;
    private ImageView zuidahua2;
    private ImageView shuaxin2;
    private ImageView guanbi2;
    private ImageView shouqi;
    private ImageView shouqi2;
    private int lastFirstVisibleItem;
    public static List<EvaluateBean> evaluateBeans;
    public static List<Long> nums;
    /**
     * This is static and not final, so other code may change it at run time, and every instance
     * sees the change.
     */
    public static long CHAT_TIME = 5000;
    private CountDownTimer switchTimer;
    private String chatPath;
    private MyHandler handler;
    /**
     * The two request codes must differ so that a returning result can be matched to the request
     * that started it.
     */
    private final int REQUEST_CODE_STREAM = 179;
    private final int REQUEST_CODE_RECORD = 180;
    private String imei;
    public static RtspDisplay rtspDisplay;
    private File file1;

}
