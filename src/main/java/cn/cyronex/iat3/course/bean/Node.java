package cn.cyronex.iat3.course.bean;

import cn.cyronex.iat3.bean.Act;

import java.util.ArrayList;
import java.util.List;

/**
 * A node of the online course tree: a chapter (act is null) or an act under its chapter. Two nodes
 * are equal when both have the same id and both are chapters or both are acts.
 */
public class Node {
    private long id;
    private long pId;
    private String name;
    private Node parent;
    private List<Node> children = new ArrayList<>();
    private boolean isExpand;
    private Act act;
    private ChapterBean chapterBean;
    private int actCnt;
    private int haveAnswerCnt;
    private boolean hasNoRead;
    /** 0 not reached yet, 1 the chapter being studied, 2 before it. */
    private int studyType;

    public Node(long id, long pId, String name) {
        this.id = id;
        this.pId = pId;
        this.name = name;
    }

    public long getId() {
        return id;
    }

    public long getpId() {
        return pId;
    }

    public String getName() {
        return name;
    }

    public int getLevel() {
        return parent == null ? 0 : parent.getLevel() + 1;
    }

    public List<Node> getChildren() {
        return children;
    }

    public void setParent(Node parent) {
        this.parent = parent;
    }

    public boolean isRoot() {
        return parent == null;
    }

    public boolean isLeaf() {
        return children.size() == 0;
    }

    public boolean isExpand() {
        return isExpand;
    }

    /** Collapsing also collapses every descendant, so none stays visible under a closed parent. */
    public void setExpand(boolean isExpand) {
        this.isExpand = isExpand;
        if (!isExpand) {
            for (Node node : children) {
                node.setExpand(false);
            }
        }
    }

    public boolean isParentExpand() {
        return parent != null && parent.isExpand();
    }

    public Act getAct() {
        return act;
    }

    public void setAct(Act act) {
        this.act = act;
    }

    public ChapterBean getChapterBean() {
        return chapterBean;
    }

    public void setChapterBean(ChapterBean chapterBean) {
        this.chapterBean = chapterBean;
    }

    public int getActCnt() {
        return actCnt;
    }

    public void setActCnt(int actCnt) {
        this.actCnt = actCnt;
    }

    public int getHaveAnswerCnt() {
        return haveAnswerCnt;
    }

    public void setHaveAnswerCnt(int haveAnswerCnt) {
        this.haveAnswerCnt = haveAnswerCnt;
    }

    public boolean isHasNoRead() {
        return hasNoRead;
    }

    public void setHasNoRead(boolean hasNoRead) {
        this.hasNoRead = hasNoRead;
    }

    public int getStudyType() {
        return studyType;
    }

    public void setStudyType(int studyType) {
        this.studyType = studyType;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Node)) {
            return false;
        }
        Node node = (Node) o;
        return id == node.getId() && (act == null) == (node.getAct() == null);
    }

    @Override
    public int hashCode() {
        return (int) (id ^ (id >>> 32));
    }
}
