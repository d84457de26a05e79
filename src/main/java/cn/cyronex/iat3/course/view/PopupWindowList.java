/*
 * Builds the long-press menu for a chat message: each constructor fills two parallel lists, the
 * visible labels and their action codes, in display order, with delete always last. show replaces
 * any open popup with a new ListPopupWindow over the labels, using the anchor and modal flag set
 * beforehand, and maps a tapped position to its action code to call the matching ItemClicker
 * method.
 */
package cn.cyronex.iat3.course.view;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListPopupWindow;

import cn.cyronex.iat3.IatApplication;
import cn.cyronex.iat3.bean.Chat;
import cn.cyronex.iat3.bean.ClazzMsg;
import cn.cyronex.iat3.bean.DataResource;

import java.util.ArrayList;
import java.util.List;

/**
 * The menu on a long-pressed chat message: copy (text only), recall (own messages not yet
 * recalled), praise (answers, type 1) and delete.
 */
public class PopupWindowList {

    /**
     * Action codes stored in actions, not list positions; a menu without copy has recall at
     * position 0.
     */
    private static final int COPY = 0;
    private static final int REBACK = 1;
    private static final int PARISE = 2;
    private static final int DELETE = 3;

    private final Activity activity;
    private final ItemClicker itemClicker;
    /**
     * labels and actions stay the same length, with entry i of one matching entry i of the other,
     * because add appends to both.
     */
    private final List<String> labels = new ArrayList<>();
    private final List<Integer> actions = new ArrayList<>();
    private ListPopupWindow popupWindow;
    private View anchorView;
    private boolean modal;

    /**
     * type 0: a course chat message; type 1: an answer in an act's discussion, which can be praised.
     */
    public PopupWindowList(Activity activity, Chat chat, IatApplication iApp, int type, ItemClicker itemClicker) {
        this.activity = activity;
        this.itemClicker = itemClicker;
        // Own when the creator id equals the user's id; recalled when the status is 3.
        addItems(chat.getData(), chat.getCreaterId() == iApp.getOwnId(), chat.getStatus() == 3);
        if (type == 1) {
            // The label flips to the cancel text when getIsParise is 1.
            add(chat.getIsParise() == 1 ? "取消点赞" : "点赞", PARISE);
        }
        add("删除", DELETE);
    }

    /**
     * A message of the lesson's group chat.
     */
    public PopupWindowList(Activity activity, ClazzMsg msg, IatApplication iApp, ItemClicker itemClicker) {
        this.activity = activity;
        this.itemClicker = itemClicker;
        // A null creator id counts as someone else's message, so no recall is offered.
        addItems(msg.getData(), msg.getCreaterId() != null && msg.getCreaterId().equals(iApp.getLastStuId()), msg.getState() == 3);
        add("删除", DELETE);
    }

    private void addItems(DataResource data, boolean own, boolean recalled) {
        // Copy is offered only for mime type 1.
        if (data != null && data.getMimeType() == 1) {
            add("复制", COPY);
        }
        if (own && !recalled) {
            add("撤回", REBACK);
        }
    }

    private void add(String label, int action) {
        labels.add(label);
        actions.add(action);
    }

    public void setAnchorView(View anchorView) {
        this.anchorView = anchorView;
    }

    public void setModal(boolean modal) {
        this.modal = modal;
    }

    public void show() {
        // A new window is built on every call, so the current anchor and modal flag take effect.
        hide();
        popupWindow = new ListPopupWindow(activity);
        popupWindow.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, labels));
        popupWindow.setAnchorView(anchorView);
        popupWindow.setModal(modal);
        // 120 dp in pixels: at density 2.0 the menu is 240 px wide.
        popupWindow.setWidth((int) (120 * activity.getResources().getDisplayMetrics().density));
        popupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // DELETE is handled by the default branch.
                switch (actions.get(position)) {
                    case COPY:
                        itemClicker.onCopy();
                        break;
                    case REBACK:
                        itemClicker.onreBack();
                        break;
                    case PARISE:
                        itemClicker.onParise();
                        break;
                    default:
                        itemClicker.onDelete();
                        break;
                }
            }
        });
        popupWindow.show();
    }

    public void hide() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    public interface ItemClicker {
        void onCopy();

        void onDelete();

        void onParise();

        void onreBack();
    }
}
