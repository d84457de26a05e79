/*
 * Renders one statistics row per MemberStatis: the data line gives the member's question count
 * with the average and maximum, and the title is the chapter name instead of a lesson number.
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

public class MemberOutQuestionListAdapter extends CommonAdapter<MemberStatis> {
    private IatApplication iApp;

    public MemberOutQuestionListAdapter(Context context, List<MemberStatis> mDatas, int layoutId, IatApplication iat) {
        super(context, mDatas, layoutId);
        iApp = iat;
    }

    @Override
    public void convert(ViewHolder helper, MemberStatis item, Context context) {
        // Each resource label is joined straight to its value and " / " splits the parts, so
        // counts 2, 4 and 7 read as my2 / avg4 / max7.
        helper.setText(R.id.data, context.getString(R.string.my) + item.getQuesCnt() + " / " + context.getString(R.string.avg) + item.getAvgQuesCnt() + " / " + context.getString(R.string.max) + item.getMaxQuesCnt());
        helper.getView(R.id.data2).setVisibility(View.GONE);
        TextView textView = helper.getView(R.id.title);
        // The chapter is found by chapter id in the current course; when it is missing the title
        // is left empty.
        ChapterBean chapterBean = Course.current.getChapter(item.getChapterId());
        textView.setText(chapterBean != null ? chapterBean.getChapterName() : "");
    }
}
