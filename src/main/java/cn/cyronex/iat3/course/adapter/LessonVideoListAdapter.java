/*
 * Shows lessons as expandable groups whose children are each lesson's videos, recycling row views
 * through holders stored in each view's tag. Group rows show lesson number, room, shortened date
 * and period range, with an icon that follows the expanded state. Child rows show the video name
 * at once, while the length is read by a background MediaPlayer task and posted back to the UI
 * thread. Every count, child lookup and child view calls getVideos with the application's database
 * manager again; nothing here keeps the video list.
 */
package cn.cyronex.iat3.course.adapter;

import android.app.Activity;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import cn.cyronex.iat3.IatApplication;
import cn.cyronex.iat3.R;
import cn.cyronex.iat3.bean.Lesson;
import cn.cyronex.iat3.bean.LessonVideo;
import cn.cyronex.iat3.home.HomePageFragment;

import java.io.IOException;
import java.util.List;

public class LessonVideoListAdapter extends BaseExpandableListAdapter {
    /**
     * Group data, indexed by group position; a null entry reports zero children and a null child.
     */
    private List<Lesson> lessons;
    /**
     * Activity used to inflate rows, read string resources and post duration results to the UI
     * thread.
     */
    private Activity context;
    private IatApplication iApp;

    public LessonVideoListAdapter(List<Lesson> lessonList, Activity context, IatApplication iat) {
        this.lessons = lessonList;
        this.context = context;
        iApp = iat;
    }

    @Override
    public int getGroupCount() {
        return lessons.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return lessons.get(groupPosition) != null ? lessons.get(groupPosition).getVideos(iApp.getEachDBManager()).size() : 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return lessons.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return lessons.get(groupPosition) != null ? lessons.get(groupPosition).getVideos(iApp.getEachDBManager()).get(childPosition) : null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GViewHolder gviewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.lesson_video_item_p, null, false);
            gviewHolder = new GViewHolder(convertView);
            convertView.setTag(gviewHolder);
        } else {
            gviewHolder = (GViewHolder) convertView.getTag();
        }
        Lesson lesson = lessons.get(groupPosition);
        // The label is the lesson string followed directly by the sequence number, with no
        // separator.
        gviewHolder.lessonNum.setText(context.getString(R.string.lesson) + lesson.getSeqNum());
        // Room names come from the static current HomePageFragment, keyed by the lesson's room id.
        String roomname = HomePageFragment.current.getRoomname(lesson.getRoomId());
        gviewHolder.roomName.setText(roomname);
        // Drops the first five characters of the stored date, so a ten-character value shows its
        // last five; a value shorter than five characters throws.
        gviewHolder.date.setText(lesson.getDate().substring(5));
        // Start and end period numbers joined by a dash, so 3 and 4 give "3-4".
        gviewHolder.periodNum.setText(lesson.getStaNum() + "-" + lesson.getEndNum());
        // The icon is set on both branches because a recycled row may still carry the other
        // state's image.
        if (isExpanded) {
            gviewHolder.type2.setImageResource(R.drawable.s_shouqi);
        } else {
            gviewHolder.type2.setImageResource(R.drawable.s_zhankai);
        }
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        final SViewHolder viewHolder;
        final LessonVideo lessonVideo = lessons.get(groupPosition).getVideos(iApp.getEachDBManager()).get(childPosition);
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.lesson_video_item, null, false);
            viewHolder = new SViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (SViewHolder) convertView.getTag();
        }
        // Name and section label are joined by four spaces and the label is wrapped in
        // parentheses; its text is the section_num format string filled with the video's starting
        // period id.
        viewHolder.videoName.setText(lessonVideo.getLocalField(context) + "    (" + String.format(context.getString(R.string.section_num), lessonVideo.getPeriodIdStart()) + ")");
        // Cleared so a recycled row never shows the previous video's length while the new one is
        // being read.
        viewHolder.videoLen.setText("");
        // Records which video this holder now shows; the posted UI update compares against it to
        // drop results for a row that has since been rebound.
        viewHolder.boundVideo = lessonVideo;
        final SViewHolder finalViewHolder = viewHolder;
        // Reads the video duration off the UI thread, then shows it as minutes:seconds
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                MediaPlayer mediaPlayer = new MediaPlayer();
                try {
                    mediaPlayer.setDataSource(lessonVideo.getUrl());
                    // prepare runs synchronously and may block on the data source, which is why
                    // the work runs on the executor and not in getChildView.
                    mediaPlayer.prepare();
                    int duration = mediaPlayer.getDuration();
                    // With a zero duration the label is not touched, so it stays empty.
                    if (duration != 0) {
                        duration = duration / 1000;
                        // Seconds are zero-padded: 125400 ms becomes 125 s and shows as "2:05".
                        final String len = String.format("%d:%02d", duration / 60, duration % 60);
                        context.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Reference comparison: if the row was rebound to another video
                                // before this ran, the stale length is discarded.
                                if (finalViewHolder.boundVideo == lessonVideo) {
                                    finalViewHolder.videoLen.setText(len);
                                }
                            }
                        });
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    mediaPlayer.release();
                }
            }
        };
        // Without an executor the duration is never loaded and the length label stays empty.
        if (IatApplication.executorService != null) {
            IatApplication.executorService.execute(runnable);
        }
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    class GViewHolder {
        @InjectView(R.id.lesson_num)
        TextView lessonNum;
        @InjectView(R.id.room_name)
        TextView roomName;
        @InjectView(R.id.date)
        TextView date;
        @InjectView(R.id.period_num)
        TextView periodNum;
        @InjectView(R.id.type2)
        ImageView type2;

        GViewHolder(View view) {
            ButterKnife.inject(this, view);
        }
    }

    class SViewHolder {
        @InjectView(R.id.video_name)
        TextView videoName;
        @InjectView(R.id.video_len)
        TextView videoLen;
        LessonVideo boundVideo;

        SViewHolder(View view) {
            ButterKnife.inject(this, view);
        }
    }
}
