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
import cn.cyronex.iat3.bean.Chat;
import cn.cyronex.iat3.bean.Course;
import cn.cyronex.iat3.course.bean.Member;
import cn.cyronex.iat3.course.view.ZQImageViewRoundOval;
import cn.cyronex.iat3.proto.CommunalProto;
import cn.cyronex.iat3.utils.MyHttpUtils;
import cn.cyronex.iat3.utils.Utils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.io.File;
import java.util.HashMap;
import java.util.List;

/**
 * Binds a course row in the chat list: icon, course name, count of unread messages from others,
 * and a preview of the last chat.
 */
public class CourseListChatAdapter extends CommonAdapter<Course> {
    private Activity context;
    private IatApplication iApp;
    public CourseListChatAdapter(Activity context, List<Course> datas, int layoutId, IatApplication iApp) {
        super(context, datas, layoutId);
        this.context = context;
        this.iApp = iApp;
    }

    @Override
    public void convert(ViewHolder holder, final Course course, Context mContext) {
        ZQImageViewRoundOval cIcon = holder.getView(R.id.course_icon);
        TextView unReadTv = holder.getView(R.id.chat_num);
        TextView courseNameTv = holder.getView(R.id.course_name);
        TextView chatTv = holder.getView(R.id.chat_tv);
        // Chats are read from the database on every bind. The last list element is treated as the
        // latest message.
        List<Chat> chats = course.getChats(iApp.getEachDBManager());
        Chat lastChat = null;
        if(chats.size()>0){
            lastChat = chats.get(chats.size() - 1);
        }
        Member member = null;
        if(lastChat != null){
            member = course.getMember(lastChat.getCreaterId(),iApp.getEachDBManager());
        }

        cIcon.setType(1);
        if(course != null){
            if(course.getIconData() != null){
                if(course.getIconData().getDataId() > 0){
                    // Icon path is <userDataPath>/<courseId>/<dataId>.<data>; course 7, dataId 42,
                    // data "png" gives .../7/42.png. The directory is created first so the
                    // download can write into it.
                    final File icon_file = new File(iApp.getUserDataPath()
                            + "/" + course.getCourseId() + "/" + course.getIconData().getDataId() + "." + course.getIconData().getData());
                    Utils.makeDir(iApp.getUserDataPath() + "/" + course.getCourseId());
                    // isIconDown marks a running download. It is set before the request and
                    // cleared in both callbacks, so rebinding during the request neither starts a
                    // second download nor loads a partly written file.
                    if (!icon_file.exists() || course.isIconDown()) {
                        if (!course.isIconDown()) {
                            course.setIconDown(true);
                            downFile(course,icon_file, course.getIconData().getDataId(), cIcon);
                        }
                    } else {
                        // An existing file is shown only when the expected length is 0 (no check)
                        // or equals the file size. A size mismatch loads nothing.
                        if (course.getIconData().getDataLen() == 0 || (course.getIconData().getDataLen() != 0 && course.getIconData().getDataLen() == icon_file.length())) {
                            Glide.with(iApp.getAppContext()).load(icon_file).error(R.drawable.s_default_course_icon)
                            .placeholder(R.drawable.s_default_course_icon).centerCrop().diskCacheStrategy(DiskCacheStrategy.NONE).into(cIcon);
                        }
                    }
                }else {
                    cIcon.setImageResource(R.drawable.s_default_course_icon);
                }
            }else{
                cIcon.setImageResource(R.drawable.s_default_course_icon);
            }
        }
        if(course != null){
            courseNameTv.setText(course.getCourseName());
        }

        // count messages from others with status 1 (unread)
        long newChat = 0;
        for(int i=0;i<chats.size();i++){
            if(chats.get(i).getCreaterId() != iApp.getOwnId() && chats.get(i).getStatus() == 1){
                newChat++;
            }
        }
        // Count and preview are written only when both the last chat and its sender are found.
        if(lastChat != null && member != null){
            if(newChat >0){
                unReadTv.setText(newChat+"");
            }else {
                unReadTv.setVisibility(View.GONE);
            }
            String who = "";
            // Own messages get no sender-name prefix.
            if(lastChat.getCreaterId() != iApp.getOwnId()){
                who = member.getTruename() + ": ";
            }
            String info = "";
            // Mime types 1, 2 and 4 give text, picture and audio previews. Status 1 or 2 shows the
            // content and 3 the revoked label. Any other type or status gives an empty preview.
            if (lastChat.getData().getMimeType() == 1) {
                if (lastChat.getStatus() == 1 || lastChat.getStatus() == 2) {
                    info = lastChat.getData().getData();
                } else if (lastChat.getStatus() == 3) {
                    info = "[" + mContext.getString(R.string.msg_revoked) + "]";
                }
            } else if (lastChat.getData().getMimeType() == 2) {
                if (lastChat.getStatus() == 1 || lastChat.getStatus() == 2) {
                    info = "[" + mContext.getString(R.string.pic) + "]";
                } else if (lastChat.getStatus() == 3) {
                    info = "[" + mContext.getString(R.string.msg_revoked) + "]";
                }
            } else if(lastChat.getData().getMimeType() == 4){
                if (lastChat.getStatus() == 1 || lastChat.getStatus() == 2) {
                    info = "[" + mContext.getString(R.string.audio) + "]";
                } else if (lastChat.getStatus() == 3) {
                    info = "[" + mContext.getString(R.string.msg_revoked) + "]";
                }
            }
            chatTv.setText(who + info);
        }

    }
    /**
     * Clearing isIconDown on success and on failure lets a later bind retry a failed icon. On
     * success the view is resized by Utils.setImgHight before the image loads on the UI thread.
     */
    private void downFile(final Course course,final File file,final long fileId,final ImageView imageview){
        // 200002: file download request command
        HashMap<String,Object> map = Utils.centerToBytes(200002,
                CommunalProto.FileDownload.newBuilder().setId(fileId).build().toByteArray());
        MyHttpUtils.getInstance().downFile(iApp,map,file, new MyHttpUtils.OnCenterFileListener() {
            @Override
            public void onSuccess() {
                course.setIconDown(false);
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Utils.setImgHight(imageview,iApp,file.getAbsolutePath());
                        Glide.with(iApp.getAppContext()).load(file).error(R.drawable.s_pic_loading)
                        .placeholder(R.drawable.s_pic_loading).diskCacheStrategy(DiskCacheStrategy.NONE).into(imageview);
                    }
                });
            }

            @Override
            public void onFailed() {
                course.setIconDown(false);
            }
        });
    }
}
