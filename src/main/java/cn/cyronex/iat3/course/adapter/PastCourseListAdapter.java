/*
 * Fills each past-course list row from a Course: name, teacher, score, an optional label, an
 * online marker with its use time, and a rounded course icon. The icon is read from a per-course
 * file under the user data path. When that file is absent, or its length disagrees with the
 * expected length, downFile fetches it and loads it into the row. convert and the download
 * callbacks share the Course's icon-download flag, so while one download is in flight for an item,
 * further binds of that item start no other.
 */
package cn.cyronex.iat3.course.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.cyronex.iat3.IatApplication;
import cn.cyronex.iat3.R;
import cn.cyronex.iat3.adapter.CommonAdapter;
import cn.cyronex.iat3.adapter.ViewHolder;
import cn.cyronex.iat3.bean.Course;
import cn.cyronex.iat3.course.view.ZQImageViewRoundOval;
import cn.cyronex.iat3.proto.CommunalProto;
import cn.cyronex.iat3.utils.MyHttpUtils;
import cn.cyronex.iat3.utils.Utils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.io.File;
import java.util.HashMap;
import java.util.List;

public class PastCourseListAdapter extends CommonAdapter<Course> {
    private IatApplication iApp;
    /**
     * Kept as an Activity so that the download callback can post its Glide load with
     * runOnUiThread.
     */
    private Activity context;

    public PastCourseListAdapter(Activity context, List<Course> datas,
                                 int layoutId, IatApplication iApp) {
        super(context, datas, layoutId);
        this.iApp = iApp;
        this.context = context;
    }

    @Override
    public void convert(ViewHolder holder, Course item, Context context) {
        // Here the context parameter shadows the Activity field, so the string lookups below use
        // the context the caller passed in.
        holder.setText(R.id.course_name, item.getCourseName())
                .setText(R.id.course_teacher, item.getTeacherName())
                .setText(R.id.course_score, item.getGotScore() + "");

        TextView onLineIcon = holder.getView(R.id.onLineIcon);
        TextView jiesText = holder.getView(R.id.course_jies);
        TextView yjsLabel = holder.getView(R.id.yjs_label);
        // Shown only when the label id equals 111; otherwise it is GONE, so it takes no space.
        yjsLabel.setVisibility(item.getLabelId() == 111 ? View.VISIBLE : View.GONE);
        // 18001: online course
        if (item.getCourseType() == 18001) {
            onLineIcon.setVisibility(View.VISIBLE);
            jiesText.setText(String.format(context.getString(R.string.use_time), item.getUseTime()));
        } else {
            onLineIcon.setVisibility(View.GONE);
            jiesText.setText(context.getString(R.string.finish_course));
        }

        ZQImageViewRoundOval courseHead = (ZQImageViewRoundOval) holder
                .getView(R.id.course_head);
        courseHead.setType(ZQImageViewRoundOval.TYPE_ROUND);
        // Tagging the view with the item it now shows lets the download callback notice that a
        // recycled row has moved to another course.
        courseHead.setTag(R.id.course_head, item);
        if (item.getIconData() != null && item.getIconData().getDataId() > 0) {
            // The path is user data path/course id/icon id.icon data value; for example, course 7
            // with icon id 42 gives .../7/42.<data>.
            File iconFile = new File(iApp.getUserDataPath() + "/" + item.getCourseId() + "/" +
                    item.getIconData().getDataId() + "."
                    + item.getIconData().getData());
            Utils.makeDir(iApp.getUserDataPath() + "/" + item.getCourseId());
            // A missing file, or one whose download is still running, shows the default icon; a
            // new download starts only when none is in flight.
            if (!iconFile.exists() || item.isIconDown()) {
                Glide.with(iApp.getAppContext()).load(R.drawable.s_default_course_icon).into(courseHead);
                if (!item.isIconDown()) {
                    item.setIconDown(true);
                    downFile(item, iconFile, item.getIconData().getDataId(), courseHead);
                }
            } else {
                // A length of zero gives nothing to check against, so the existing file is loaded
                // as it is.
                if (item.getIconData().getDataLen() == 0) {
                    // Skipping Glide's disk cache makes each load read the file itself, so an icon
                    // downloaded again to the same path is not served from an older cached copy.
                    Glide.with(iApp.getAppContext()).load(iconFile).error(R.drawable.s_default_course_icon)
                        .placeholder(R.drawable.s_default_course_icon).diskCacheStrategy(DiskCacheStrategy.NONE).into
                            (courseHead);
                } else {
                    // For example, an expected length of 2048 with a 2048-byte file loads that
                    // file, while a 1024-byte file goes to the download branch.
                    if(item.getIconData().getDataLen() == iconFile.length()){
                        Glide.with(iApp.getAppContext()).load(iconFile).error(R.drawable.s_default_course_icon)
                            .placeholder(R.drawable.s_default_course_icon).diskCacheStrategy(DiskCacheStrategy.NONE).into
                                (courseHead);
                    } else {
                        // size mismatch: stale or partial file, download again
                        iconFile.delete();
                        item.setIconDown(true);
                        downFile(item, iconFile, item.getIconData().getDataId(), courseHead);
                    }
                }
            }
        } else{
            Glide.with(iApp.getAppContext()).load(R.drawable.s_default_course_icon).into(courseHead);
        }
    }

    private void downFile(final Course item, final File iconFile, long iconId, final ImageView iconView) {
        // 200002: file download by id request
        HashMap<String, Object> obj = Utils.centerToBytes(200002, CommunalProto
                .FileDownload.newBuilder().setId(iconId).build().toByteArray());
        MyHttpUtils.getInstance().downFile(iApp, obj, iconFile, new MyHttpUtils.OnCenterFileListener() {
            @Override
            public void onSuccess() {
                item.setIconDown(false);
                // Glide's into must be called on the main thread, so the load is posted to the
                // activity's UI thread.
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Identity check against the tag set in convert: if the row now shows
                        // another course, this icon must not overwrite it.
                        if (iconView.getTag(R.id.course_head) != item) {
                            return;
                        }
                        Glide.with(iApp.getAppContext()).load(iconFile).error(R.drawable.s_default_course_icon)
                            .placeholder(R.drawable.s_default_course_icon).diskCacheStrategy(DiskCacheStrategy.NONE).into(iconView);
                    }
                });
            }

            @Override
            public void onFailed() {
                // Clearing the flag on failure lets a later bind of this item try the download
                // again.
                item.setIconDown(false);
            }
        });
    }
}
