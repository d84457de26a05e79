/*
 * Shows lessons in an expandable list where each group row shows a lesson's number and month/day
 * date, and each group's single child is a grid of that lesson's screenshots read through the
 * application's DB manager. The grid cells are drawn by a PicNoteListAdapter. Selection mode lives
 * in the static PictureNoteListActivity.showSelect flag, shared by every grid. A long press turns
 * that mode on and marks the pressed item, after which taps toggle selection instead of opening
 * the image viewer. The long press also posts a message to this adapter's handler, which refreshes
 * the whole list so every group rebuilds its grid in the new mode.
 */
package cn.cyronex.iat3.course.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityOptionsCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import cn.cyronex.iat3.IatApplication;
import cn.cyronex.iat3.ImageViewActivity2;
import cn.cyronex.iat3.R;
import cn.cyronex.iat3.bean.DataResource;
import cn.cyronex.iat3.bean.Lesson;
import cn.cyronex.iat3.course.PictureNoteListActivity;

import java.util.ArrayList;
import java.util.List;

public class PicListAdapter extends BaseExpandableListAdapter {

    /**
     * One group per element; the list is read directly on every call, so changes to it need
     * notifyDataSetChanged to show.
     */
    private List<Lesson> lessons;
    private Activity context;
    private IatApplication iApp;
    /**
     * Set through setListener before child rows can be clicked; the child row's click handler
     * calls it directly.
     */
    private ChildOnClickListener listener;
    /**
     * Directory joined with each screenshot's dataId and data extension to form its file path.
     */
    private String coursePath;
    /**
     * Optional; notified after a long press has switched on selection mode.
     */
    private SelectListener selectListener;

    public interface SelectListener {
        void onSelect();
    }

    public PicListAdapter(List<Lesson> lessons, Activity context, String coursePath, IatApplication iApp) {
        this.lessons = lessons;
        this.context = context;
        this.coursePath = coursePath;
        this.iApp = iApp;
    }

    public void setListener(ChildOnClickListener listener) {
        this.listener = listener;
    }

    public interface ChildOnClickListener {
        void onClick(View parentView, int groupPosition, int childPosition);
    }

    public void setSelectListener(SelectListener selectListener) {
        this.selectListener = selectListener;
    }

    @Override
    public int getGroupCount() {
        return lessons.size();
    }

    @Override
    public int getChildrenCount(int i) {
        // Every lesson has exactly one child, the grid row, however many screenshots it holds.
        return 1;
    }

    @Override
    public Object getGroup(int i) {
        return lessons.get(i);
    }

    @Override
    public Object getChild(int i, int i1) {
        // The child is a whole grid built from the lesson's screenshots, so there is no single
        // item to return.
        return null;
    }

    @Override
    public long getGroupId(int i) {
        // Ids are plain positions, which is why hasStableIds reports false.
        return i;
    }

    @Override
    public long getChildId(int i, int i1) {
        return i1;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int i, boolean b, View convertView, ViewGroup viewGroup) {
        Lesson lesson = lessons.get(i);
        GViewHolder vh;
        // A new row is inflated only when there is no view to recycle; the holder rides in the
        // view's tag so recycled rows skip the view lookups.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.s_pic_p_item, null, false);
            vh = new GViewHolder(convertView);
            convertView.setTag(vh);
        } else {
            vh = (GViewHolder) convertView.getTag();
        }
        vh.lessonTitle.setText(context.getString(R.string.lesson) + lesson.getSeqNum());
        // Characters 5–6 are taken as the month and 8–9 as the day, which fits a year-month-day
        // string with a four-digit year and one-character separators; a shorter string makes
        // substring throw.
        vh.lessonWeek.setText(lesson.getDate().substring(5, 7) + context.getString(R.string.month) + lesson.getDate().substring(8, 10) + context.getString(R.string.day));
        vh.icon.setVisibility(View.VISIBLE);
        // b is the expanded state: expanded groups get s_shouqi, collapsed ones s_zhankai.
        if (b) {
            vh.icon.setImageResource(R.drawable.s_shouqi);
        } else {
            vh.icon.setImageResource(R.drawable.s_zhankai);
        }
        return convertView;
    }

    @Override
    public View getChildView(final int group, final int child, boolean last, View convertView, ViewGroup viewGroup) {
        final List<DataResource> dataResources = lessons.get(group).getScreenshots(iApp.getEachDBManager());
        View view = LayoutInflater.from(context).inflate(R.layout.s_pic_s_item, null, false);

        GridView gridView = (GridView) view.findViewById(R.id.pic_gridView);
        final PicNoteListAdapter adapter = new PicNoteListAdapter(context, dataResources, R.layout.pic_note_item, PictureNoteListActivity.showSelect, coursePath, iApp);
        gridView.setAdapter(adapter);
        adapter.setShowSelect(PictureNoteListActivity.showSelect);
        adapter.notifyDataSetChanged();
        // The long-pressed item is marked, the shared flag is switched on, and this grid is
        // redrawn. Message 1 then refreshes the expandable list so other groups' grids rebuild
        // with markers. Returning true consumes the press so the click listener does not also run.
        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                dataResources.get(position).setSelected(true);
                PictureNoteListActivity.showSelect = true;
                adapter.setShowSelect(PictureNoteListActivity.showSelect);
                adapter.notifyDataSetChanged();
                handler.sendEmptyMessage(1);
                if (selectListener != null) {
                    selectListener.onSelect();
                }
                return true;
            }
        });
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // In selection mode a tap flips the tapped item's selected state and redraws only
                // this grid.
                if (PictureNoteListActivity.showSelect) {
                    dataResources.get(i).setSelected(!dataResources.get(i).isSelected());
                    adapter.notifyDataSetChanged();
                } else {
                    // The tapped cell's image view is the shared element, named "sharedView", for
                    // the scene transition into the viewer.
                    ImageView imgView = (ImageView) view.findViewById(R.id.data_img);
                    Intent intent = new Intent(context, ImageViewActivity2.class);
                    ArrayList<String> files = new ArrayList<String>();
                    // Paths follow the same naming PicNoteListAdapter loads from: coursePath "/c",
                    // dataId 12 and data "jpg" give "/c/12.jpg".
                    for (int index = 0; index < dataResources.size(); index++) {
                        files.add(coursePath + "/" + dataResources.get(index).getDataId() + "." + dataResources.get(index).getData());
                    }
                    intent.putExtra("files", files);
                    // Both the files list and grid positions follow dataResources order, so
                    // position i opens on the tapped picture.
                    intent.putExtra("index", i);
                    ActivityOptionsCompat compat = ActivityOptionsCompat.makeSceneTransitionAnimation(context, imgView, "sharedView");
                    context.startActivity(intent, compat.toBundle());
                }
            }
        });
        // Clicks on the child row itself are forwarded with the group and child positions; child
        // is always 0 here.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onClick(view, group, child);
            }
        });
        return view;
    }

    @Override
    public boolean isChildSelectable(int group, int child) {
        return true;
    }

    /**
     * Fields are filled by ButterKnife.inject from the row view passed to the constructor.
     */
    static class GViewHolder {
        @InjectView(R.id.lesson_title)
        TextView lessonTitle;
        @InjectView(R.id.lesson_week)
        TextView lessonWeek;
        @InjectView(R.id.icon)
        ImageView icon;

        GViewHolder(View view) {
            ButterKnife.inject(this, view);
        }
    }

    /**
     * Built with the no-argument Handler, so it delivers messages on the looper of the thread that
     * creates the adapter. Only what == 1 triggers a refresh; other codes are ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                notifyDataSetChanged();
            }
        }
    };
}
