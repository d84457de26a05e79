/*
 * Fills each student test result row with the content name, total score, question count and the
 * score obtained. Obtained scores below 60 percent are painted in a highlight color, and the
 * submit time is formatted when present.
 */
package cn.cyronex.iat3.course.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.widget.TextView;

import cn.cyronex.iat3.R;
import cn.cyronex.iat3.adapter.CommonAdapter;
import cn.cyronex.iat3.adapter.ViewHolder;
import cn.cyronex.iat3.proto.StudentProto;
import cn.cyronex.iat3.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class StuTestListAdapter extends CommonAdapter<StudentProto.StuTestPb> {

    private SimpleDateFormat ymdhm = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    public StuTestListAdapter(Context context, List<StudentProto.StuTestPb> stuTestPbs, int layoutId) {
        super(context, stuTestPbs, layoutId);
    }

    @Override
    public void convert(ViewHolder holder, StudentProto.StuTestPb stuTestPb, Context ctx) {
        // If Utils.isNoEmpty rejects the content name, the row falls back to the R.string.test
        // text.
        holder.setText(R.id.content_name, Utils.isNoEmpty(stuTestPb.getContentName()) ? stuTestPb.getContentName() : ctx.getString(R.string.test))
                .setText(R.id.score, "/" + stuTestPb.getScore())
                .setText(R.id.cnt_score, stuTestPb.getQuesCnt() + ctx.getString(R.string.q_cnt) + "|" + stuTestPb.getScore() + ctx.getString(R.string.score));
        TextView textView = holder.getView(R.id.got_score);
        textView.setText("" + stuTestPb.getGotScore());
        // On a row's first bind, the text view's original colors are stored in its own tag under
        // R.id.got_score. A recycled row painted red can then be restored to them.
        ColorStateList defaultColors = (ColorStateList) textView.getTag(R.id.got_score);
        if (defaultColors == null) {
            defaultColors = textView.getTextColors();
            textView.setTag(R.id.got_score, defaultColors);
        }
        // The zero check comes first, so a zero total never reaches the division and is always
        // painted red. For example, 17 of 30 gives 1700/30, below 60, so it is red; 18 of 30 gives
        // 60, so it keeps the default colors.
        if (stuTestPb.getScore() == 0 || stuTestPb.getGotScore() * 100 / stuTestPb.getScore() < 60) {
            textView.setTextColor(Color.parseColor("#EE737F"));
        } else {
            textView.setTextColor(defaultColors);
        }
        TextView time = holder.getView(R.id.time);
        // The time is written only when subTime is positive; otherwise the view's text is left as
        // it was.
        if (stuTestPb.getSubTime() > 0) {
            time.setText(ymdhm.format(new Date(stuTestPb.getSubTime())));
        }
    }
}
