/*
 * Builds a tree of data entries from a DataItemPb message. Each node holds a title, a type, a
 * download flag and a DataResource, and child entries are built recursively from the message's
 * nested items. Nodes compare equal by the id of their data resource.
 */
package cn.cyronex.iat3.course.bean;

import cn.cyronex.iat3.bean.DataResource;
import cn.cyronex.iat3.proto.CommunalProto;

import java.util.ArrayList;
import java.util.List;

public class DataItem {
    private String title;
    private int type;
    private boolean alldow;
    private DataResource dataResource;
    private List<DataItem> items;

    public DataItem(CommunalProto.DataItemPb dateItemPb) {
        title = dateItemPb.getTitle();
        type = dateItemPb.getType();
        alldow = dateItemPb.getAllowDownload();
        dataResource = new DataResource(dateItemPb.getDataPb(), dateItemPb.getDataPb().getId());
        // items stays null for a leaf, so callers of getItems must handle null rather than an
        // empty list. The inner null check always passes here because the field starts null.
        if (dateItemPb.getItmesCount() > 0) {
            if (items == null) {
                items = new ArrayList<>();
            }
            for (int i = 0; i < dateItemPb.getItmesCount(); i++) {
                // Recurses into each child message, so the nesting depth of the message sets the
                // recursion depth.
                DataItem temp = new DataItem(dateItemPb.getItmes(i));
                items.add(temp);
            }
        }
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public DataResource getDataResource() {
        return dataResource;
    }

    public void setDataResource(DataResource dataResource) {
        this.dataResource = dataResource;
    }

    public List<DataItem> getItems() {
        return items;
    }

    public void setItems(List<DataItem> items) {
        this.items = items;
    }

    public boolean isAlldow() {
        return alldow;
    }

    public void setAlldow(boolean alldow) {
        this.alldow = alldow;
    }

    @Override
    public boolean equals(Object o) {
        DataItem data = (DataItem) o;
        if (getDataResource().getDataId() == data.getDataResource().getDataId()) {
            return true;
        } else {
            return false;
        }
    }
}
