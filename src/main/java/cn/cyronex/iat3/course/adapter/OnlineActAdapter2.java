/*
 * Adapts a tree of course Node objects to a ListView, showing chapter nodes and activity leaves as
 * two row kinds. refreshData flattens the tree depth-first into mAllNodes, then filterVisibleNode
 * copies only roots and nodes whose parent is expanded into mNodes. Every adapter query reads
 * mNodes, and a row click toggles expansion and refilters. Binding an activity row can also start
 * background requests: look-time upload, group-number lookup, file download and read submission.
 * Each request is held back by a value the callbacks later change, such as a pending flag, a
 * zeroed look time or a stored group number, so repeat binds skip work that is already done or in
 * flight.
 */
package cn.cyronex.iat3.course.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import cn.cyronex.iat3.IatApplication;
import cn.cyronex.iat3.R;
import cn.cyronex.iat3.bean.Act;
import cn.cyronex.iat3.bean.Content;
import cn.cyronex.iat3.bean.Course;
import cn.cyronex.iat3.course.bean.Node;
import cn.cyronex.iat3.proto.CommunalProto;
import cn.cyronex.iat3.proto.StudentProto;
import cn.cyronex.iat3.utils.MyHttpUtils;
import cn.cyronex.iat3.utils.Utils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class OnlineActAdapter2 extends BaseAdapter {
    /**
     * View-type ids returned by getItemViewType. TYPE1 rows carry an Act and TYPE2 rows are
     * chapter nodes without one; the ids must stay 0 and 1 because getViewTypeCount reports 2.
     */
    private static final int TYPE1 = 0;
    private static final int TYPE2 = 1;
    protected Context mContext;
    protected LayoutInflater mInflater;
    /**
     * Visible rows in display order; every position the ListView passes indexes this list, which
     * filterVisibleNode rebuilds.
     */
    protected List<Node> mNodes;
    /**
     * Every node reachable from a root, flattened parent-before-children regardless of expansion.
     */
    protected List<Node> mAllNodes;
    /**
     * Base directory for downloaded activity files, stored as
     * coursePath/courseId/actFile/dataId.data.
     */
    private String coursePath;
    /**
     * Source list given at construction; refreshData rebuilds both derived lists from it.
     */
    private List<Node> nodes;
    private SimpleDateFormat ymdhm;
    private IatApplication iApp;
    private OnTreeNodeClickListener onTreeNodeClickListener;
    private OnTreeNodeLongClickListener onTreeNodeLongClickListener;
    private ListView actListview;

    public void setOnTreeNodeClickListener(OnTreeNodeClickListener onTreeNodeClickListener) {
        this.onTreeNodeClickListener = onTreeNodeClickListener;
    }

    public void setOnTreeNodeLongClickListener(OnTreeNodeLongClickListener onTreeNodeLongClickListener) {
        this.onTreeNodeLongClickListener = onTreeNodeLongClickListener;
    }

    /**
     * Builds the visible row list right away, so getCount is valid as soon as the adapter exists.
     */
    public OnlineActAdapter2(Context mContext, List<Node> nodes, String coursePath, IatApplication iApp, ListView l) {
        this.mContext = mContext;
        this.coursePath = coursePath;
        this.iApp = iApp;
        this.nodes = nodes;
        // Must come after nodes is assigned, because getSortedNodes reads that list.
        refreshData();
        ymdhm = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        mInflater = LayoutInflater.from(mContext);
        actListview = l;
    }

    /**
     * Rebuilds mAllNodes first and then mNodes, since filterVisibleNode iterates mAllNodes.
     * Callers still need notifyDataSetChanged for the list to redraw.
     */
    public void refreshData() {
        getSortedNodes(nodes);
        filterVisibleNode();
        ListView lv = actListview;
    }


    /**
     * Toggles the expanded flag of the node at a visible position, then refilters mNodes from the
     * unchanged flat list, so the node's descendants appear or disappear according to
     * isParentExpand. Leaves are returned early and nothing is redrawn.
     */
    public void expandOrCollapse(int position) {
        Node n = mNodes.get(position);

        if (n != null) {// 非叶子节点
            if (n.isLeaf()) {
                return;
            }
            n.setExpand(!n.isExpand());
            filterVisibleNode();
            notifyDataSetChanged();
        }

    }

    /**
     * Sizes a ListView to show every row at once. Each row is built through getView with no
     * recycled view and measured with measure(0,0), which means unspecified width and height. The
     * row heights are summed and one divider is added between each pair of rows. Example: 4 rows
     * of 60px with 2px dividers give 240 + 2*3 = 246. Building rows this way also runs any
     * requests that row binding starts.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        // With no adapter there is nothing to measure, so the height is left as it was.
        if (listAdapter == null) {
            return;
        }

        int totalHeight = 0;
        for (int i=0;i<listAdapter.getCount();i++) {
            View listItem = listAdapter.getView(i,null,listView);
            listItem.measure(0,0);
            totalHeight += listItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();

        params.height = totalHeight+(listView.getDividerHeight() *(listAdapter.getCount()-1));
        listView.setLayoutParams(params);
    }

    @Override
    public int getCount() {
        return mNodes.size();
    }


    @Override
    public Object getItem(int position) {
        return mNodes.get(position);
    }


    @Override
    public long getItemId(int position) {
        // Positions serve as ids, so an id refers to a different node after any expand or
        // collapse.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * A node holding an Act becomes an activity row (TYPE1); anything else becomes a chapter row
     * (TYPE2).
     */
    @Override
    public int getItemViewType(int position) {
        return mNodes.get(position).getAct() == null ? TYPE2 : TYPE1;
    }


    /**
     * Returns the live visible list itself, so changes a caller makes to it change what the
     * adapter shows.
     */
    public List<Node> getmNodes() {
        return mNodes;
    }

    /**
     * Reuses convertView only when its stored type tag matches; otherwise it inflates the matching
     * layout and keeps the holder under R.id.type1 and the type under R.id.type2. Each bind
     * replaces both listeners on the row, so they always capture the current position and node.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Node node = mNodes.get(position);
        int type = getItemViewType(position);
        final ViewHolder1 viewHolder1;
        final ViewHolder2 viewHolder2;
        // 可以看到，该adapter 需要显示两种Item，因而定义两种type,这就必须重写getViewTypeCount() 和 getItemViewType(int position)
        if (convertView != null && ((Integer) convertView.getTag(R.id.type2)).intValue() == type) {
            // The type check above also stops a recycled row from being cast to the wrong holder
            // class.
            switch (type) {
                case TYPE1:
                    viewHolder1 = (ViewHolder1) convertView.getTag(R.id.type1);
                    viewHolder2 = null;
                    break;
                case TYPE2:
                    viewHolder2 = (ViewHolder2) convertView.getTag(R.id.type1);
                    viewHolder1 = null;
                    break;
                default:
                    viewHolder1 = null;
                    viewHolder2 = null;
                    break;
            }
        } else {
            switch (type) {
                case TYPE1:
                    // Inflated with a null parent, so the layout_ params on the item root are not
                    // applied.
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.s_act_online_item, null, false);
                    viewHolder1 = new ViewHolder1(convertView);
                    convertView.setTag(R.id.type1, viewHolder1);
                    convertView.setTag(R.id.type2, Integer.valueOf(type));
                    viewHolder2 = null;
                    break;

                case TYPE2:
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.s_lesson_title_item2, null, false);
                    viewHolder2 = new ViewHolder2(convertView);
                    convertView.setTag(R.id.type1, viewHolder2);
                    convertView.setTag(R.id.type2, Integer.valueOf(type));
                    viewHolder1 = null;
                    break;
                default:
                    viewHolder1 = null;
                    viewHolder2 = null;
                    break;
            }
        }
        switch (type) {
            case TYPE1:
                // setStatus(iApp) runs before getStatus is read for the need-read suffix further
                // down.
                final Act act1 = node.getAct();
                act1.setStatus(iApp);
                Content c = act1.getContent();
                // Act type 20005 gets the test label and a fixed chapter-test title, and its
                // content type is not checked here; every other act is labelled by its content
                // type.
                if (act1.getActType() == 20005) {
                    viewHolder1.type.setText("[" + mContext.getString(R.string.my_test) + "]");
                    viewHolder1.type.setTextColor(Color.parseColor("#EE737F"));
                    viewHolder1.title.setText(mContext.getString(R.string.chapter_test));
                } else {
                    viewHolder1.title.setText(Utils.isNoEmpty(c.getContentName()) ? c.getContentName().replaceFirst("\n", "") : "");
                    if (c.getType() == 24003) {
                        viewHolder1.type.setText("[" + mContext.getString(R.string.paper) + "]");
                        viewHolder1.type.setTextColor(Color.parseColor("#EE737F"));
                        // Positive accumulated look time is uploaded on bind. subLookTime zeroes
                        // it only after the server accepts it, so a failed upload is sent again on
                        // the next bind.
                        if (c.getLookTime() > 0) {
                            subLookTime(act1);
                        }
                    } else if (c.getType() == 24012) {
                        viewHolder1.type.setText("[" + mContext.getString(R.string.group_work) + "]");
                        viewHolder1.type.setTextColor(Color.parseColor("#EE737F"));
                        // The group number is requested only when the act has a group but no
                        // number yet; once stored, later binds skip the request.
                        if (act1.getGroupNum() <= 0 && act1.getGroupId() > 0) {
                            getGroupNum(act1);
                        }
                    } else if (c.getType() == 24006) {
                        viewHolder1.type.setText("[" + mContext.getString(R.string.task) + "]");
                        viewHolder1.type.setTextColor(Color.parseColor("#EE737F"));
                    } else if (c.getType() == 24000) {
                        if (c.getLookTime() > 0) {
                            subLookTime(act1);
                        }
                        // Mime types 5 and 4 get the video label and all others the data label.
                        // Both add the seconds still to read while needReadTime is positive, not
                        // yet reached, and status is not 4. Example: needReadTime 120 and
                        // readedTime 45 append the need-read text followed by 75 S.
                        if (c.getData().getMimeType() == 5 ||
                                c.getData().getMimeType() == 4) {
                            viewHolder1.type.setText("[" + mContext.getString(R.string.video) + "]"
                                    +
                                    (c.getNeedReadTime() > 0 && c.getReadedTime() < c.getNeedReadTime() && act1.getStatus() != 4
                                            ? "(" + mContext.getString(R.string.nee_read) + (c.getNeedReadTime() - c.getReadedTime()) + " S)" : ""));
                            viewHolder1.type.setTextColor(Color.parseColor("#77C4FA"));
                        } else {
                            viewHolder1.type.setText(
                                    "[" + mContext.getString(R.string.data) + "]"
                                            +
                                            (c.getNeedReadTime() > 0 && c.getReadedTime() < c.getNeedReadTime() && act1.getStatus() != 4 ?
                                                    "(" + mContext.getString(R.string.nee_read) + (c.getNeedReadTime() - c.getReadedTime()) + " S)" : ""));
                            viewHolder1.type.setTextColor(Color.parseColor("#75EE83"));
                        }
                    } else if (c.getType() == 24001) {
                        viewHolder1.type.setTextColor(Color.parseColor("#EE737F"));
                        if (c.getAllowMult() == 1) {
                            viewHolder1.type.setText("[" + mContext.getString(R.string.mult_option) + "]");
                        } else {
                            viewHolder1.type.setText("[" + mContext.getString(R.string.only_option) + "]");
                        }
                    } else if (c.getType() == 24002) {
                        viewHolder1.type.setTextColor(Color.parseColor("#EE737F"));
                        viewHolder1.type.setText("[" + mContext.getString(R.string.reply_t) + "]");
                    } else if (c.getType() == 24007) {
                        viewHolder1.type.setTextColor(Color.parseColor("#EE737F"));
                        viewHolder1.type.setText("[" + mContext.getString(R.string.debate) + "]");
                    }
                }
                // Only acts other than 20005 whose content is neither 24003 nor 24012 and whose
                // storage type is 25000 have a local file. Its name is built from the course id,
                // the data id and the data string.
                if (act1.getActType() != 20005 && c.getType() != 24003 && c.getType() != 24012 && c.getData().getStorageType() == 25000) {
                    File file = new File(coursePath + "/" + act1.getCourseId() + "/actFile/" + c.getData().getDataId() + "." + c.getData().getData());
                    // setDown(true) comes before downFile so a rebind during the download does not
                    // start a second one. Mime types 4 and 5, non-positive data ids and acts whose
                    // isdel is not 0 are never downloaded.
                    if (!c.isDown() && !file.exists() && c.getData().getMimeType() != 5
                            && c.getData().getMimeType() != 4
                            && c.getData().getDataId() > 0
                            && act1.getIsdel() == 0) {
                        c.setDown(true);
                        downFile(file, c);
                    }
                }
                viewHolder1.favorite.setImageResource(act1.getIsFavorite() == 1 ? R.drawable.s_favorited : R.drawable.s_favorite_no);
                // Toggles the favourite between 1 and 0, saves it through the shared database
                // manager and redraws the star. The listener holds this bind's act and holder
                // until the next bind replaces it.
                viewHolder1.favorite.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        act1.setFavorite(act1.getIsFavorite() == 1 ? 0 : 1, iApp.getEachDBManager());
                        viewHolder1.favorite.setImageResource(act1.getIsFavorite() == 1 ? R.drawable.s_favorited : R.drawable.s_favorite_no);
                    }
                });
                // readed values 0 to 9 each pick a status icon; any other value leaves the
                // recycled view's previous icon unless a check below sets one.
                if (c.getReaded() == 0) {
                    viewHolder1.icons.setImageResource(R.drawable.s_no_read);
                } else if (c.getReaded() == 1) {
                    viewHolder1.icons.setImageResource(R.drawable.s_no_answer);
                } else if (c.getReaded() == 2) {
                    viewHolder1.icons.setImageResource(R.drawable.s_have_answer);
                } else if (c.getReaded() == 3) {
                    viewHolder1.icons.setImageResource(R.drawable.s_no_mark);
                } else if (c.getReaded() == 4) {
                    viewHolder1.icons.setImageResource(R.drawable.s_error_nolook);
                } else if (c.getReaded() == 5) {
                    viewHolder1.icons.setImageResource(R.drawable.s_error);
                } else if (c.getReaded() == 6) {
                    viewHolder1.icons.setImageResource(R.drawable.s_half_correct_nolook);
                } else if (c.getReaded() == 7) {
                    viewHolder1.icons.setImageResource(R.drawable.s_half_correct);
                } else if (c.getReaded() == 8) {
                    viewHolder1.icons.setImageResource(R.drawable.s_correct_nolook);
                } else if (c.getReaded() == 9) {
                    viewHolder1.icons.setImageResource(R.drawable.s_correct);
                }
                // These checks run after the readed icon and override it: content 24000 shows
                // unread or no-need-read from the node's hasNoRead flag, and act type 20005 uses
                // isPass.
                if (c.getType() == 24000) {
                    viewHolder1.icons.setImageResource(node.isHasNoRead() ? R.drawable.s_no_read : R.drawable.s_no_need_read);
                }
                if (act1.getActType() == 20005) {
                    viewHolder1.icons.setImageResource(act1.getIsPass() == 1 ? R.drawable.s_no_need_read : R.drawable.s_no_read);
                }
                // Acts with a sequence number up to the next sequence get the s_color13 line and
                // full opacity, later ones s_color16 and half opacity, and only the act exactly at
                // the next sequence gets a green title. Example: with next seq 5, seq 3 is opaque
                // and grey, seq 5 is opaque and green, and seq 7 is faded.
                viewHolder1.line1.setBackgroundResource(act1.getSeqNum() <= Course.current.getNextSeq() ? R.color.s_color13 : R.color.s_color16);
                convertView.findViewById(R.id.content_layout).setAlpha(act1.getSeqNum() <= Course.current.getNextSeq() ? 1 : 0.5f);
                viewHolder1.title.setTextColor(Color.parseColor(act1.getSeqNum() == Course.current.getNextSeq() ? "#00B215" : "#444444"));
                // Content 24000 that has been opened and has met its required read time is
                // submitted as read. setSub(true) is set before the call so rebinding cannot queue
                // a second submission, and the request callbacks clear it.
                if (c.getType() == 24000 && c.getReaded() != 0
                        && (c.getNeedReadTime() == 0 || c.getReadedTime() >= c.getNeedReadTime())
                        && !c.isSub()) {
                    c.setSub(true);
                    subActReaded(act1, c);
                }
                break;
            case TYPE2:
                // Each run of dots in depath becomes a dash, then a leading dash becomes a space.
                // Example: "1..2" becomes "1-2" and ".3" becomes " 3".
                String depath = node.getChapterBean().getDepath().replaceAll("\\.+", "-").replaceAll("^-", " ");
                viewHolder2.lessonTitle.setText(depath + " " + node.getName());
                // Shows answered activities over the chapter's activity count, for example 3/8.
                viewHolder2.lessonWeek.setText(node.getHaveAnswerCnt() + "/" + node.getChapterBean().getActCnt());
                viewHolder2.icon.setVisibility(View.VISIBLE);
                // The collapse icon appears only for an expanded node with children; a childless
                // chapter always shows the expand icon.
                if (node.getChildren().size() > 0 && node.isExpand()) {
                    viewHolder2.icon.setImageResource(R.drawable.s_shouqi);
                } else {
                    viewHolder2.icon.setImageResource(R.drawable.s_zhankai);
                }
                // The unread marker shape shows only while the chapter is collapsed, so unread
                // children stay flagged on their closed parent.
                if (node.isHasNoRead() && node.isExpand() != true) {
                    viewHolder2.readed.setBackgroundResource(R.drawable.lesson_read_shape2);
                } else {
                    viewHolder2.readed.setBackgroundResource(R.drawable.lesson_read_shape);
                }
                // studyType 0 fades the row and greys both lines; 1 highlights the upper line, and
                // the lower line only while expanded; any other value highlights both.
                if (node.getStudyType() == 0) {
                    viewHolder2.line1.setBackgroundResource(R.color.s_color16);// 设置显示颜色
                    viewHolder2.line2.setBackgroundResource(R.color.s_color16);// 设置显示颜色
                    viewHolder2.icon1.setImageResource(R.drawable.studyno_icon);// 学习图标

                    convertView.findViewById(R.id.content_layout).setAlpha(0.5f);// 设置颜色透明度
                } else if (node.getStudyType() == 1) {
                    viewHolder2.line1.setBackgroundResource(R.color.s_color13);// 设置显示颜色
                    viewHolder2.line2.setBackgroundResource(node.isExpand() ? R.color.s_color13 : R.color.s_color16);// 设置显示颜色
                    viewHolder2.icon1.setImageResource(R.drawable.studing_icon);// 学习图标

                    convertView.findViewById(R.id.content_layout).setAlpha(1);// 设置颜色透明度
                } else {
                    viewHolder2.line1.setBackgroundResource(R.color.s_color13);// 设置显示颜色
                    viewHolder2.line2.setBackgroundResource(R.color.s_color13);// 设置显示颜色
                    viewHolder2.icon1.setImageResource(R.drawable.studyed_icon);// 学习图标

                    convertView.findViewById(R.id.content_layout).setAlpha(1);// 设置颜色透明度
                }

                // These run after the study-type colours, so the upper line of the first row and
                // the lower line of the last row use s_color8 whenever those rows are chapters.
                if (position == 0) {// 第一个条目显示线的颜色
                    viewHolder2.line1.setBackgroundResource(R.color.s_color8);
                }
                if (position == getCount() - 1) {// 最后一个条目显示线的颜色
                    viewHolder2.line2.setBackgroundResource(R.color.s_color8);
                }
                break;
        }
        // Indents each row by level times 30 plus 30 pixels, so a level-2 node gets 90px. This
        // also sets the top, right and bottom padding of content_layout to 0.
        convertView.findViewById(R.id.content_layout).setPadding(node.getLevel() * 30 + 30, 0, 0, 0);// 设置文字缩进x像素
        final View finalConvertView = convertView;
        // Expansion is toggled before the external listener runs, so the listener sees the node's
        // new expand state; leaves pass through unchanged.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                expandOrCollapse(position);
                if (onTreeNodeClickListener != null) {
                    onTreeNodeClickListener.onClick(node, position, finalConvertView);
                }
            }
        });
        convertView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (onTreeNodeLongClickListener != null) {
                    onTreeNodeLongClickListener.onLongClick(node, position, finalConvertView);
                }
                // Returning true consumes the long press even when no listener is set, so no click
                // follows it.
                return true;
            }
        });
        return convertView;
    }

    /**
     * Clears and refills mAllNodes in pre-order: each root in list order, then its children
     * recursively. Nodes with no root ancestor are left out.
     */
    public void getSortedNodes(List<Node> nodes) {
        if (mAllNodes == null) {
            mAllNodes = new ArrayList<Node>();
        } else {
            mAllNodes.clear();
        }
        List<Node> rootNodes = getRootNodes(nodes);
        for (Node node : rootNodes) {
            addNode(mAllNodes, node, 1);
        }

    }


    private static List<Node> getRootNodes(List<Node> nodes) {
        List<Node> rootNodes = new ArrayList<Node>();
        for (Node node : nodes) {
            if (node.isRoot()) {
                rootNodes.add(node);
            }
        }
        return rootNodes;
    }

    /**
     * Each node is added before its children, which keeps every chapter directly above its own
     * subtree in the flat list.
     */
    private static void addNode(List<Node> nodes, Node node, int defaultExpandLevel) {
        nodes.add(node);

        if (node.isLeaf())
            return;
        for (int i = 0; i < node.getChildren().size(); i++) {
            addNode(nodes, node.getChildren().get(i), defaultExpandLevel + 1);
        }
    }


    /**
     * Keeps the flattened order but drops every non-root node for which Node.isParentExpand is
     * false; roots are always kept.
     */
    public void filterVisibleNode() {
        if (mNodes == null) {
            mNodes = new ArrayList<Node>();
        } else {
            mNodes.clear();
        }

        for (Node node : mAllNodes) {
            if (node.isRoot() || node.isParentExpand()) {
                mNodes.add(node);
            }
        }
    }

    /**
     * Sends a short text answer marking the act as seen, but only while the act's isSub is 0. A
     * non-numeric act id stops the method before any request is built.
     */
    private void subActReaded(final Act a, final Content c) {
        if (a.getIsSub() == 0) {
            StudentProto.SubmitActAnswerReq.Builder sars = StudentProto.SubmitActAnswerReq.newBuilder();
            StudentProto.ActAnswerPb.Builder aap = StudentProto.ActAnswerPb.newBuilder();
            try {
                aap.setActId(Long.parseLong(a.getActId()));
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
            aap.setContentId(Long.parseLong(a.getContent().getContentId()));
            CommunalProto.DataResourcePb.Builder drbuilder = CommunalProto.DataResourcePb.newBuilder();
            drbuilder.setId(0L);

            drbuilder.setStorageType(CommunalProto.StorageType.SHORT_TEXT);
            drbuilder.setMimeType(CommunalProto.MimeType2.MT_TEXT);
            drbuilder.setData("已看");
            aap.setAnswer(drbuilder.build());

            sars.setAnswer(aap);
            // The serialized request is wrapped with request code 501046 by Utils.centerToBytes
            // and sent through the shared MyHttpUtils instance.
            HashMap<String, Object> map = Utils.centerToBytes(501046, sars.build().toByteArray());
            MyHttpUtils.getInstance().request(iApp, map, StudentProto.SubmitActAnswerRes.class, new MyHttpUtils.OnDataListener<StudentProto.SubmitActAnswerRes>() {

                @Override
                public void onSuccess(StudentProto.SubmitActAnswerRes data) {
                    // On success the act's submitted state is saved through the database manager
                    // before the pending flag is cleared; on failure only the flag is cleared, so
                    // a later bind can submit again.
                    a.setSub(iApp.getEachDBManager());
                    c.setSub(false);
                }

                @Override
                public void onFailed(int errorCode) {
                    c.setSub(false);
                }
            });
        }
    }

    // 学习时间上传方法
    private void subLookTime(final Act a) {
        // Uploads the content's accumulated look time for the act; non-numeric ids skip the upload
        // entirely.
        StudentProto.SubDataLookTimeReq.Builder builder = StudentProto.SubDataLookTimeReq.newBuilder();
        try {
            builder.setActId(Long.parseLong(a.getActId())).setContentId(Long.parseLong(a.getContent().getContentId()));
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        builder.setLookTime(a.getContent().getLookTime());
        HashMap<String, Object> n = Utils.centerToBytes(5010603, builder.build().toByteArray());

        MyHttpUtils.getInstance().request(iApp, n, StudentProto.SubDataLookTimeRes.class, new MyHttpUtils.OnDataListener<StudentProto.SubDataLookTimeRes>() {

            @Override
            public void onSuccess(StudentProto.SubDataLookTimeRes data) {
                // Zeroing the stored look time after success is what stops getView from sending it
                // again; on failure the value stays for the next bind.
                a.getContent().setLookTime(0L, iApp.getEachDBManager());
            }

            @Override
            public void onFailed(int errorCode) {

            }
        });
    }


    /**
     * Downloads the content's data file to the given path. On failure the partial file is deleted
     * so getView's exists check does not treat it as present. Both outcomes clear the down flag.
     */
    private void downFile(final File file, final Content c) {
        HashMap<String, Object> map = Utils.centerToBytes(200002, CommunalProto.FileDownload.newBuilder().setId(c.getData().getDataId()).build().toByteArray());

        MyHttpUtils.getInstance().downFile(iApp, map, file, new MyHttpUtils.OnCenterFileListener() {
            @Override
            public void onSuccess() {
                c.setDown(false);
            }

            @Override
            public void onFailed() {
                file.delete();
                c.setDown(false);
            }
        });
    }

    /**
     * Fetches the groups for the act's group id and stores the number of the member entry whose
     * student ids include the current user. On failure groupNum stays unset, so the next bind asks
     * again.
     */
    private void getGroupNum(final Act a) {
        HashMap<String, Object> map = Utils.centerToBytes(407002, CommunalProto.GetRGroupReq.newBuilder().setGroupsId(a.getGroupId()).build().toByteArray());
        MyHttpUtils.getInstance().request(iApp, map, CommunalProto.GetRGroupRes.class, new MyHttpUtils.OnDataListener<CommunalProto.GetRGroupRes>() {
            @Override
            public void onSuccess(CommunalProto.GetRGroupRes data) {
                for (int i = 0; i < data.getGroupsCount(); i++) {
                    CommunalProto.RGroupPb rGroupPb = data.getGroups(i);
                    if (rGroupPb.getGroupId() == a.getGroupId()) {
                        for (int j = 0; j < rGroupPb.getMembersCount(); j++) {
                            CommunalProto.RGroupMemberPb member = rGroupPb.getMembers(j);
                            // This break leaves only the member loop; the remaining groups are
                            // still scanned.
                            if (member.getStudentIdsList().contains(iApp.getOwnId())) {
                                a.setGroupNum(member.getNum(), iApp.getEachDBManager());
                                break;
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailed(int errorCode) {

            }
        });
    }

    /**
     * Receives the tapped node, its visible position and the row view, after expansion has been
     * toggled.
     */
    public interface OnTreeNodeClickListener {
        public void onClick(Node node, int position, View v);
    }

    public interface OnTreeNodeLongClickListener {
        public void onLongClick(Node node, int position, View v);
    }

    /**
     * Holder for activity rows, stored on the row view under R.id.type1 so getView can reuse its
     * bound fields.
     */
    static class ViewHolder1 {
        @InjectView(R.id.type)
        TextView type;
        @InjectView(R.id.title)
        TextView title;
        @InjectView(R.id.favorite)
        ImageView favorite;
        @InjectView(R.id.icons)
        ImageView icons;
        @InjectView(R.id.line1)
        View line1;

        ViewHolder1(View view) {
            ButterKnife.inject(this, view);
        }
    }

    /**
     * Holder for chapter rows; readed, line1 and line2 are plain Views whose backgrounds carry the
     * row state.
     */
    static class ViewHolder2 {
        @InjectView(R.id.lesson_title)
        TextView lessonTitle;
        @InjectView(R.id.lesson_week)
        TextView lessonWeek;
        @InjectView(R.id.icon)
        ImageView icon;
        @InjectView(R.id.readed)
        View readed;
        @InjectView(R.id.line1)
        View line1;
        @InjectView(R.id.line2)
        View line2;
        @InjectView(R.id.icon1)
        ImageView icon1;

        ViewHolder2(View view) {
            ButterKnife.inject(this, view);
        }
    }


}
