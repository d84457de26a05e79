/*
 * Binds GoodCourse items to rows showing the name, teacher, learn count, an optional label, a
 * course icon and a star image. The icon comes from filePath/<iconId>.jpg when that file exists;
 * otherwise downFile fetches it through MyHttpUtils and draws it on the UI thread. The course's
 * iconDown flag marks a download in progress, so rebinding the row does not start another. The
 * icon view is tagged with its GoodCourse, so a finished download only draws into a view that
 * still shows that course.
 */
package cn.cyronex.iat3.home.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.cyronex.iat3.IatApplication;
import cn.cyronex.iat3.R;
import cn.cyronex.iat3.adapter.CommonAdapter;
import cn.cyronex.iat3.adapter.ViewHolder;
import cn.cyronex.iat3.course.view.ZQImageViewRoundOval;
import cn.cyronex.iat3.home.bean.GoodCourse;
import cn.cyronex.iat3.proto.CommunalProto;
import cn.cyronex.iat3.utils.MyHttpUtils;
import cn.cyronex.iat3.utils.Utils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.io.File;
import java.util.HashMap;
import java.util.List;

public class GoodCourseListAdapter extends CommonAdapter<GoodCourse> {
    private Activity context;
    private IatApplication iApp;
    private String filePath;
    public GoodCourseListAdapter(Activity context, List<GoodCourse> datas, int layoutId,IatApplication iApp,String filePath) {
        super(context, datas, layoutId);
        this.context = context;
        this.iApp = iApp;
        this.filePath = filePath;
    }

    @Override
    public void convert(ViewHolder holder, GoodCourse goodCourse, Context mContext) {
        holder.setText(R.id.course_name,goodCourse.getCourseName())
                .setText(R.id.course_teacher_name,goodCourse.getCourseTeacher())
                .setText(R.id.course_learn_cnt,goodCourse.getLearnCnt()+"");
        ZQImageViewRoundOval cIcon = holder.getView(R.id.course_icon);
        TextView yjsTv = holder.getView(R.id.yjs_label);
        if(goodCourse.isYjsLabel()){
            yjsTv.setVisibility(View.VISIBLE);
        }else {
            yjsTv.setVisibility(View.GONE);
        }

        cIcon.setType(1);
        // The tag is the course object itself, which downFile compares by reference to detect a
        // reused view.
        cIcon.setTag(R.id.course_icon, goodCourse);
        File file = null;
        // An icon id of zero or below leaves file null, which leads to the default icon.
        if(goodCourse.getCourseIconId() > 0){
            file = new File(filePath,goodCourse.getCourseIconId()+".jpg");
        }

        // Three cases follow. A missing file with no download running sets iconDown first and then
        // starts one, and an existing file is loaded. Anything else shows the default icon,
        // including a missing file whose download is still running.
        if (file != null && !file.exists() && !goodCourse.isIconDown()) {
            goodCourse.setIconDown(true);
            downFile(goodCourse,file, goodCourse.getCourseIconId(), cIcon);
        } else if(file != null && file.exists()){
            Glide.with(iApp.getAppContext()).load(file).error(R.drawable.s_default_course_icon)
            .placeholder(R.drawable.s_default_course_icon).diskCacheStrategy(DiskCacheStrategy.NONE).into(cIcon);
        }else {
            cIcon.setImageResource(R.drawable.s_default_course_icon);
        }

        ImageView starImg = holder.getView(R.id.course_star_iv);
        // Star counts 1 to 5 pick the matching image; any other value, such as 0 or 6, shows
        // s_star0.
        if(goodCourse.getStarNum() == 1){
            starImg.setImageResource(R.drawable.s_star1);
        }else if(goodCourse.getStarNum() == 2){
            starImg.setImageResource(R.drawable.s_star2);
        }else if(goodCourse.getStarNum() == 3){
            starImg.setImageResource(R.drawable.s_star3);
        }else if(goodCourse.getStarNum() == 4){
            starImg.setImageResource(R.drawable.s_star4);
        }else if(goodCourse.getStarNum() == 5){
            starImg.setImageResource(R.drawable.s_star5);
        }else {
            starImg.setImageResource(R.drawable.s_star0);
        }
    }
    /**
     * Both callbacks clear iconDown, so after a failure a later bind of the same course can
     * request the icon again.
     */
    private void downFile(final GoodCourse gCourse,final File file,final long fileId,final ImageView imageview){
        // 200002: file download request command
        HashMap<String,Object> map = Utils.centerToBytes(200002,
                CommunalProto.FileDownload.newBuilder().setId(fileId).build().toByteArray());

        MyHttpUtils.getInstance().downFile(iApp,map,file, new MyHttpUtils.OnCenterFileListener() {
            @Override
            public void onSuccess() {
                gCourse.setIconDown(false);
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Reference comparison with the tag set in convert; if the view now holds
                        // another GoodCourse, that course's own bind handles its icon.
                        if (imageview.getTag(R.id.course_icon) != gCourse) {
                            return;
                        }
                        Glide.with(iApp.getAppContext()).load(file).error(R.drawable.s_default_course_icon)
                        .placeholder(R.drawable.s_default_course_icon).diskCacheStrategy(DiskCacheStrategy.NONE).into(imageview);
                    }
                });
            }

            @Override
            public void onFailed() {
                gCourse.setIconDown(false);
            }
        });
    }
}
