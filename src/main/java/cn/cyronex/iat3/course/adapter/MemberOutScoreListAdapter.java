/*
 * Renders one score statistics row per MemberStatis as percentages of the member, the average and
 * the maximum, with the title chosen by the type passed to the constructor and the second data
 * view hidden.
 */
package cn.cyronex.iat3.course.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import cn.cyronex.iat3.IatApplication;
import cn.cyronex.iat3.R;
import cn.cyronex.iat3.adapter.CommonAdapter;
import cn.cyronex.iat3.adapter.ViewHolder;
import cn.cyronex.iat3.bean.Course;
import cn.cyronex.iat3.course.bean.ChapterBean;
import cn.cyronex.iat3.course.bean.MemberStatis;

import java.util.List;

public class MemberOutScoreListAdapter extends CommonAdapter<MemberStatis> {
    private IatApplication iApp;
    /**
     * Selects the title: 1 shows the chapter name, any other value shows the item's date.
     */
    private int type;

    public MemberOutScoreListAdapter(Context context, List<MemberStatis> mDatas, int layoutId, IatApplication iat, int t) {
        super(context, mDatas, layoutId);
        iApp = iat;
        type = t;
    }

    @Override
    public void convert(ViewHolder helper, MemberStatis item, Context context) {
        // A percent sign follows each value, so 80, 65 and 95 read as my80% / avg65% / max95% with
        // the resource texts in place of my, avg and max.
        helper.setText(R.id.data, context.getString(R.string.my) + item.getOutScorePer() + "% / " + context.getString(R.string.avg) + item.getOutAvgScorePer() + "% / " + context.getString(R.string.max) + item.getOutMaxScorePer() + "%");
        helper.getView(R.id.data2).setVisibility(View.GONE);
        TextView textView = helper.getView(R.id.title);
        if (type == 1) {
            ChapterBean chapterBean = Course.current.getChapter(item.getChapterId());
            // An unknown chapter id gives an empty title instead of a name.
            textView.setText(chapterBean != null ? chapterBean.getChapterName() : "");
        } else {
            textView.setText(item.getDate());
        }
    }
}
