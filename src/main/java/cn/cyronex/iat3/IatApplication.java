/*
 * Holds process-wide state for the app as a MultiDex application singleton. onCreate creates a
 * shared thread pool, measures the screen and derives a 16:9 image size. init() is a separate call
 * that starts the X5 web, crash reporting, image loader, video player and image picker libraries,
 * and it resets the session lists and strings. Most of the other members are plain accessors for
 * login, term, school and connection state. getLastLocalDataId and setUseTime also write to the
 * "student" table through comDBManager, keyed by lastStuId, so both must be set before either is
 * called.
 */
package cn.cyronex.iat3;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import cn.cyronex.iat3.bean.Lesson;
import cn.cyronex.iat3.bean.LogBean;
import cn.cyronex.iat3.bean.Student;
import cn.cyronex.iat3.bean.SyncTime;
import cn.cyronex.iat3.bean.SysConfig;
import cn.cyronex.iat3.course.utils.PicassoImageLoader;
import cn.cyronex.iat3.utils.ComDBManager;
import cn.cyronex.iat3.utils.EachDBManager;
import cn.cyronex.iat3.utils.Utils;

import com.dueeeke.videoplayer.player.AndroidMediaPlayerFactory;
import com.dueeeke.videoplayer.player.VideoViewConfig;
import com.dueeeke.videoplayer.player.VideoViewManager;
import com.lzy.imagepicker.ImagePicker;
import com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.smtt.sdk.QbSdk;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class IatApplication extends MultiDexApplication {
	/**
	 * A static pool of 10 fixed threads. It is created only once, even if onCreate runs on a new
	 * instance.
	 */
	public static ExecutorService executorService;

	public static IatApplication getEasyApplication() {
		return mApplication;
	}
    /**
     * Evaluated when the class loads. It points under the external storage root and is the disk
     * cache folder used by initImageLoader.
     */
    public static  String BITMAP_CACHE_DIR=Environment.getExternalStorageDirectory().toString()+"/BAL/bitmap_cache/";
	private static IatApplication mApplication;

	@Override
	public void onCreate() {
		super.onCreate();
		if (executorService == null) {
			executorService = Executors.newFixedThreadPool(10);
		}

		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		//屏幕宽度（像素）
		screenWidth = dm.widthPixels;
		//屏幕高度（像素）
		screenHight = dm.heightPixels;
		// For example, with a width of 1080 px and a density of 3, dp2px(32) is 96. imgWidth
		// becomes 984, and imgHight is 984*9/16 = 553 after integer division.
		imgWidth = screenWidth - dp2px(32);
		imgHight = imgWidth*9/16;
		// getEasyApplication and getAppContext return null until this point in onCreate has run.
		sInstance = this;
		mApplication = this;
	}

	private IatApplication sInstance;
	/**
	 * Sets up the global ImageLoader with a 10 MB in-memory LRU cache and a 50 MB disk LRU cache.
	 * LIFO order loads the most recently requested images first.
	 */
	public void initImageLoader() {


		ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(getApplicationContext());
		builder.threadPriority(Thread.NORM_PRIORITY - 2);
		// Keeps one decoded size per image in memory instead of one for each requested size.
		builder.denyCacheImageMultipleSizesInMemory();

		//这里是设置内存缓存,内存中一份，SD卡中一份。
		builder.memoryCache(new LruMemoryCache(10 * 1024 * 1024));
		try {
			builder.diskCache(new LruDiscCache(new File(BITMAP_CACHE_DIR), new HashCodeFileNameGenerator(), 50 * 1024 * 1024));
		} catch (IOException e) {
			e.printStackTrace();
		}
		builder.diskCacheSize(50 * 1024 * 1024);//50MB
		builder.tasksProcessingOrder(QueueProcessingType.LIFO);
		ImageLoader.getInstance().init(builder.build());

	}
    /**
     * onCreate does not call this. It resets registrationID, mSession and the syncTimes, updates,
     * logs and datas lists. addLog and the list getters therefore depend on it having run, and a
     * second call discards whatever was collected.
     */
    public void init(){

		QbSdk.initX5Environment(this, null);
        CrashReport.initCrashReport(this,"YOUR_BUGLY_APP_ID",true, new CrashReport.UserStrategy(this));
        registrationID="";
        syncTimes=new ArrayList<SyncTime>();
        updates=new ArrayList<Lesson>();
        logs=new ArrayList<LogBean>();
        datas=new ArrayList<>();
        mSession="";
		initImageLoader();
        closeAndroidPDialog();
        PackageManager packageManager = getPackageManager();
        try {
            PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(),0);
            // versionCode stays 0 if the package lookup throws.
            versionCode = packInfo.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
		VideoViewManager.setConfig(
				VideoViewConfig.newBuilder()
						.setPlayerFactory(AndroidMediaPlayerFactory.create(this))
						.build());
		ImagePicker imagePicker = ImagePicker.getInstance();
		imagePicker.setImageLoader(new PicassoImageLoader());   //设置图片加载器
		imagePicker.setShowCamera(false);  //不显示拍照按钮
		imagePicker.setCrop(false);        //不允许裁剪
		// Together with the lines above, the picker loads images through PicassoImageLoader, hides
		// the camera entry, disables cropping and allows at most 10 selections.
		imagePicker.setSelectLimit(10);    //选中数量限制

    }
    public Context getAppContext() {
        return sInstance;
    }

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// MultiDex.install runs in attachBaseContext so classes in secondary dex files can be
		// loaded before onCreate.
		MultiDex.install(this);
	}

	public ExecutorService getExecutorService() {
		return executorService;
	}

	/**
	 * Rounds to the nearest pixel. At density 2.75, 32 dp gives 88.0 + 0.5, which truncates to 88,
	 * while 32.2 dp gives 88.55 + 0.5, which truncates to 89.
	 */
	private int dp2px(float dp) {
		final float scale = getResources().getDisplayMetrics().density;
		return (int) (dp * scale + 0.5f);
	}

    public void addLog(LogBean logBean) {
        // Uses LogBean.equals, so an entry equal to an existing one is moved to the end. Each log
        // then appears once, ordered by its latest add.
        if (logs.contains(logBean)) {
            logs.remove(logBean);
            logs.add(logBean);
        } else {
            logs.add(logBean);
        }
    }

	public void setDatas(List<Integer> datas) {
		this.datas = datas;
	}

	public boolean isP2pIsLogin() {
		return p2pIsLogin;
	}

	public void setP2pIsLogin(boolean p2pIsLogin) {
		this.p2pIsLogin = p2pIsLogin;
	}

	public void setlTime(long lTime) {
		this.lTime = lTime;
	}
    private long lTime;
	/**
	 * Estimates server time from sTime, the server clock captured at local time lTime, by adding
	 * the local time elapsed since then. For example, with lTime 1,000,000 and sTime 5,000,000, a
	 * local time of 1,030,000 gives 5,030,000. It returns 0 if the local clock is earlier than
	 * lTime or if more than 60,000 ms have passed, so setsTime and setlTime have to be refreshed
	 * together.
	 */
	public long getServerTime(){
		long currT=System.currentTimeMillis();
		if(currT<lTime||(currT-lTime)>1000*60){//时间无效
			return 0;
		}else{
			return sTime+(currT-lTime);
		}
	}
	public IatApplication() {
	}

	public String getAuthorizedTicket() {
		return authorizedTicket;
	}

	public void setAuthorizedTicket(String authorizedTicket) {
		this.authorizedTicket = authorizedTicket;
	}

	public int getCloseStatus() {
		return closeStatus;
	}

	public void setCloseStatus(int closeStatus) {
		this.closeStatus = closeStatus;
	}

	private long sTime;


	public List<Integer> getDatas() {
		return datas;
	}

	private List<Integer> datas;
    private int screenWidth;//屏幕宽度
    private int screenHight;//屏幕高度
    private int streamWidth;//流宽度
    private int streamHight;//流高度
	private long ownId;
	public void setRegistrationID(String registrationID) {
        this.registrationID = registrationID;
    }

    private String registrationID;
    public long getWjLastTime() {
        return wjLastTime;
    }

    public void setWjLastTime(long wjLastTime) {
        this.wjLastTime = wjLastTime;
    }

    private long wjLastTime;
    private int versionCode;
    public int getVersionCode() {
        return versionCode;
    }
	public void setsTime(long sTime) {
		this.sTime = sTime;
	}
	/** P2p聊天 */
    private boolean p2pIsLogin;
	private boolean p2pChatCon;
    public boolean isP2pChatCon() {
        return p2pChatCon;
    }

    public void setP2pChatCon(boolean p2pChatCon) {
        this.p2pChatCon = p2pChatCon;
    }

	private long schoolId;
    public long getSchoolId() {
        return schoolId;
    }

    public void setSchoolId(long schoolId) {
        this.schoolId = schoolId;
    }

    private long id;
    public long getId() {
        return id;
    }
    public void setId(long id) {
        this.id = id;
    }


    public List<LogBean> getLogs() {
        return logs;
    }
    private List<LogBean> logs;
    private String mSession;
    public String getmSession() {
        return mSession;
    }

    public void setmSession(String mSession) {
        this.mSession = mSession;
    }

    public String getRegistrationID() {
        return registrationID;
    }

    public List<Lesson> getUpdates() {
        return updates;
    }

    private String authorizedTicket;
    private List<Lesson> updates;

    /** 当前选择的学期 */
    private long currTermId;
    private String schoolIp;
	private SysConfig sysConfig;

    public long getCurrTermId() {
        return currTermId;
    }

    public void setCurrTermId(long currTermId) {
        this.currTermId = currTermId;
    }

    public String getSchoolIp() {
        return schoolIp;
    }

    public void setSchoolIp(String schoolIp) {
        this.schoolIp = schoolIp;
    }

    private String userDataPath;
    private Student student;
    public void setSysConfig(SysConfig sysConfig) {
        this.sysConfig = sysConfig;
    }

    public String getUserDataPath() {
        return userDataPath;
    }

    public Student getStudent() {
        return student;
    }

    public void setStudent(Student student) {
        this.student = student;
        // A null student leaves currTermId and ownId at their previous values.
        if (student != null) {
            currTermId = student.getCurrTerm();
        }
        if(null!=student)
			ownId=student.getStudentId();
    }

    public void setUserDataPath(String userDataPath) {
        this.userDataPath = userDataPath;
    }


	private int closeStatus;
    private int centerVersionCode;
    public int getCenterVersionCode() {
        return centerVersionCode;
    }

    public void setCenterVersionCode(int centerVersionCode) {
        this.centerVersionCode = centerVersionCode;
    }

    /** 当前学期 */
    private long termId;
    public long getTermId() {
        return termId;
    }
    public void setTermId(long termId) {
        this.termId = termId;
    }
    public SysConfig getSysConfig() {
        return sysConfig;
    }

    public List<SyncTime> getSyncTimes() {
        return syncTimes;
    }

    public void setSyncTimes(List<SyncTime> syncTimes) {
        this.syncTimes = syncTimes;
    }

    private List<SyncTime> syncTimes;

    public String getLastStuId() {
        return lastStuId;
    }

    public void setLastStuId(String lastStuId) {
        this.lastStuId = lastStuId;
    }

    public String getLastStuPwd() {
        return lastStuPwd;
    }

    public void setLastStuPwd(String lastStuPwd) {
        this.lastStuPwd = lastStuPwd;
    }

    public boolean isBgLesson() {
        return bgLesson;
    }

    public void setBgLesson(boolean bgLesson) {
        this.bgLesson = bgLesson;
    }

    /** 是否后台上课 */
    private boolean bgLesson;

    private String lastStuId;
    private String lastStuPwd;

    /** 视频加载要显示的宽度(16:9) */
    private long imgWidth;
    /** 视频加载要显示的高度(16:9) */
    private long imgHight;

    public long getImgWidth() {
		return imgWidth;
	}

	public long getImgHight() {
		return imgHight;
	}

	public ComDBManager getComDBManager() {
        return comDBManager;
    }

    public void setComDBManager(ComDBManager comDBManager) {
        this.comDBManager = comDBManager;
    }

    private ComDBManager comDBManager;


    public EachDBManager getEachDBManager() {
        return eachDBManager;
    }

    public void setEachDBManager(EachDBManager eachDBManager) {
        this.eachDBManager = eachDBManager;
    }

    private EachDBManager eachDBManager;

    public long getOwnId() {
        return ownId;
    }

    public void setOwnId(long ownId) {
        this.ownId = ownId;
    }

	public int getScreenWidth() {
		return screenWidth;
	}

	public void setScreenWidth(int screenWidth) {
		this.screenWidth = screenWidth;
	}

	public int getScreenHight() {
		return screenHight;
	}

	public void setScreenHight(int screenHight) {
		this.screenHight = screenHight;
	}

	public int getStreamWidth() {
		return streamWidth;
	}

	public void setStreamWidth(int streamWidth) {
		this.streamWidth = streamWidth;
	}

	public int getStreamHight() {
		return streamHight;
	}

	public void setStreamHight(int streamHight) {
		this.streamHight = streamHight;
	}

	/** 本地用户自定义的数据id */
    private long lastLocalDataId;
    /**
     * Each call decrements the counter before returning it, so the ids count down: from 0 the
     * calls give -1, -2 and so on. The new value is written to the student row whose account is
     * lastStuId, so the sequence can be restored through setLastLocalDataId. The method is
     * synchronized so that concurrent callers never receive the same id.
     */
    public synchronized long getLastLocalDataId() {
        --lastLocalDataId;
        String where = "account = ?";
        ContentValues contentValues = new ContentValues();
        contentValues.put("last_local_data_id", lastLocalDataId);
        comDBManager.rawInsert("student", contentValues, where, new String[]{lastStuId});
        return lastLocalDataId;
    }

    /** 此次登陆使用的时间 */
    private long useTime;
    public long getUseTime() {
        return useTime;
    }

    public void setUseTime(long useTime) {
        // When lastStuId fails Utils.isNoEmpty, nothing is written and the useTime field also
        // keeps its old value.
        if (Utils.isNoEmpty(lastStuId)) {
            ContentValues values = new ContentValues();
            values.put("use_time", useTime);
            comDBManager.rawInsert("student", values, "account = ?", new String[]{lastStuId});
            this.useTime = useTime;
        }
    }

    private int proHoleCnt;

    public int getProHoleCnt() {
        return proHoleCnt;
    }

    public void setProHoleCnt(int proHoleCnt) {
        this.proHoleCnt = proHoleCnt;
    }

    /** 服务器连接状态 */
    private boolean svrConn;

    public boolean isSvrConn() {
        return svrConn;
    }

    public void setSvrConn(boolean svrConn) {
        this.svrConn = svrConn;
    }

    /** 未读文件数量 */
    private int wjCnt;

    public int getWjCnt() {
        return wjCnt;
    }

    public void setWjCnt(int wjCnt) {
        this.wjCnt = wjCnt;
    }

    /**
     * Changes only the in-memory counter, with no database write. getLastLocalDataId continues
     * counting down from this value.
     */
    public void setLastLocalDataId(long lastLocalDataId) {
        this.lastLocalDataId = lastLocalDataId;
    }

    /** 解决Android P 反射阻止弹框的问题 */
    private void closeAndroidPDialog() {
        // Looks up the String constructor of the hidden PackageParser$Package class and marks it
        // accessible. Its exceptions are caught separately, so a failure here does not skip the
        // second block.
        try {
            Class aClass = Class.forName("android.content.pm.PackageParser$Package");
            Constructor declaredConstructor = aClass.getDeclaredConstructor(String.class);
            declaredConstructor.setAccessible(true);
        } catch (Exception e) {
        	e.printStackTrace();
        }
        try {
            Class cls = Class.forName("android.app.ActivityThread");
            Method declaredMethod = cls.getDeclaredMethod("currentActivityThread");
            declaredMethod.setAccessible(true);
            // currentActivityThread is static, so it is invoked with a null receiver. The returned
            // instance then has its mHiddenApiWarningShown field set to true.
            Object activityThread = declaredMethod.invoke(null);
            Field mHiddenApiWarningShown = cls.getDeclaredField("mHiddenApiWarningShown");
            mHiddenApiWarningShown.setAccessible(true);
            mHiddenApiWarningShown.setBoolean(activityThread, true);
        } catch (Exception e) {
        	e.printStackTrace();
        }
    }
}
