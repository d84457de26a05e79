package cn.cyronex.iat3.course.html2;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

/**
 * A rich text editor: a list of text and picture items. It always starts with a text item, and a
 * picture is always followed by a text item to go on writing in.
 */
public class XCRichEditor extends RecyclerView {

    private List<EditItem> mDatas = new ArrayList<>();
    private XCRichEditorAdapter adapter;
    private EditText lastEditText;
    private int lastPosition = -1;

    public XCRichEditor(Context context) {
        this(context, null);
    }

    public XCRichEditor(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new LinearLayoutManager(context));
        mDatas.add(newText(""));
        adapter = new XCRichEditorAdapter(context, mDatas);
        setAdapter(adapter);
    }

    private static EditItem newText(String content) {
        EditItem item = new EditItem();
        item.setType(0);
        item.setContent(content);
        return item;
    }

    public List<EditItem> getmDatas() {
        return mDatas;
    }

    public void setmDatas(List<EditItem> mDatas) {
        this.mDatas = mDatas;
        if (mDatas.isEmpty() || mDatas.get(mDatas.size() - 1).getType() != 0) {
            mDatas.add(newText(""));
        }
        lastEditText = null;
        lastPosition = -1;
        adapter.setmDatas(mDatas);
        adapter.notifyDataSetChanged();
    }

    /**
     * Puts the picture at the cursor of the last edited text item, splitting that text around it;
     * with no such item, it goes to the end.
     */
    public void addImage(EditItem item) {
        if (lastPosition >= 0 && lastPosition < mDatas.size() && mDatas.get(lastPosition).getType() == 0) {
            EditItem text = mDatas.get(lastPosition);
            String content = text.getContent() != null ? text.getContent() : "";
            int cursor = content.length();
            if (lastEditText != null && lastEditText.getSelectionStart() >= 0 && lastEditText.getSelectionStart() <= content.length()) {
                cursor = lastEditText.getSelectionStart();
            }
            text.setContent(content.substring(0, cursor));
            mDatas.add(lastPosition + 1, item);
            mDatas.add(lastPosition + 2, newText(content.substring(cursor)));
            lastPosition += 2;
        } else {
            mDatas.add(item);
            mDatas.add(newText(""));
            lastPosition = mDatas.size() - 1;
        }
        lastEditText = null;
        adapter.notifyDataSetChanged();
    }

    /** After the items were changed from outside; the cursor is forgotten, as its index may be gone. */
    public void notifyDataSetChanged() {
        lastEditText = null;
        lastPosition = -1;
        adapter.notifyDataSetChanged();
    }

    public void setLastEditText(EditText lastEditText) {
        this.lastEditText = lastEditText;
    }

    public void setLastPosition(int lastPosition) {
        this.lastPosition = lastPosition;
    }

    public void setListener(XCRichEditorAdapter.ComponentAdapterListener listener) {
        adapter.setListener(listener);
    }
}
