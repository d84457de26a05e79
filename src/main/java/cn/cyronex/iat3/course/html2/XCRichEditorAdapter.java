/*
 * Shows a list of EditItem rows in a RecyclerView, building every row view in code. Items whose
 * type is 1 become a picture loaded by Glide from a local file path, with a delete mark in the
 * top-end corner. All other items become a borderless EditText whose edits are written back into
 * the bound EditItem, so the caller's list holds the text as typed. An optional listener hears, by
 * adapter position, which text row gained focus or changed, which picture was tapped and which
 * delete mark was pressed.
 */
package cn.cyronex.iat3.course.html2;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.List;

/**
 * Rows of the rich editor: an EditText for a text item, the picture with a delete mark for a
 * picture item. Text typed goes straight into its item.
 */
public class XCRichEditorAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View types returned by getItemViewType; only an EditItem of type 1 maps to the picture row,
     * and any other type value is shown as text.
     */
    private static final int TYPE_TEXT = 0;
    private static final int TYPE_IMAGE = 1;

    private final Context context;
    /**
     * The caller's list itself, not a copy, so typing writes into the caller's EditItem objects;
     * setmDatas swaps the list without notifying the RecyclerView, so the caller must call a
     * notify method afterwards.
     */
    private List<EditItem> mDatas;
    /**
     * Optional; every callback checks it for null, so an adapter without a listener still edits
     * text and shows pictures.
     */
    private ComponentAdapterListener listener;

    public XCRichEditorAdapter(Context context, List<EditItem> mDatas) {
        this.context = context;
        this.mDatas = mDatas;
    }

    public void setmDatas(List<EditItem> mDatas) {
        this.mDatas = mDatas;
    }

    public void setListener(ComponentAdapterListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        // Only getType() == 1 gives a picture row; for example types 0, 2 or -1 all give a text
        // row.
        return mDatas.get(position).getType() == 1 ? TYPE_IMAGE : TYPE_TEXT;
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_IMAGE) {
            // Views are built in code rather than inflated; each holder sets its own layout
            // params.
            return new ImageHolder(new FrameLayout(context));
        }
        return new TextHolder(new EditText(context));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        EditItem item = mDatas.get(position);
        if (holder instanceof TextHolder) {
            TextHolder th = (TextHolder) holder;
            // Clearing item first makes afterTextChanged skip the setText below, so the new text
            // is not written into the item this recycled holder showed before.
            th.item = null;
            th.editText.setText(item.getContent());
            // Only the first row shows a hint; a text row at position 2, for example, gets an
            // empty hint.
            th.editText.setHint(position == 0 ? "请输入内容" : "");
            // Attached only after setText, so from here on each keystroke updates this item.
            th.item = item;
        } else {
            ImageHolder ih = (ImageHolder) holder;
            // A picture item's content is a local file path, which Glide loads into the row's
            // ImageView.
            Glide.with(context).load(new File(item.getContent())).into(ih.imageView);
        }
    }

    class TextHolder extends RecyclerView.ViewHolder {
        final EditText editText;
        /**
         * Item currently bound to this row; null while onBindViewHolder replaces the text.
         */
        EditItem item;

        TextHolder(EditText view) {
            super(view);
            editText = view;
            editText.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            editText.setBackgroundColor(Color.TRANSPARENT);
            editText.setGravity(Gravity.TOP | Gravity.START);
            editText.setTextSize(15);
            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (item != null) {
                        item.setContent(s.toString());
                        // Only typing in the focused field is reported, so a setText on a row
                        // without focus stays silent.
                        if (listener != null && editText.hasFocus()) {
                            listener.change(getAdapterPosition(), editText);
                        }
                    }
                }
            });
            editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // A holder that is being removed or is not yet laid out has NO_POSITION and
                    // sends no callback.
                    if (hasFocus && listener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                        listener.change(getAdapterPosition(), editText);
                    }
                }
            });
        }
    }

    class ImageHolder extends RecyclerView.ViewHolder {
        final ImageView imageView;

        ImageHolder(FrameLayout view) {
            super(view);
            float density = context.getResources().getDisplayMetrics().density;
            view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            imageView = new ImageView(context);
            // With adjustViewBounds and a wrap_content height, the row takes the picture's aspect
            // ratio at full width, and FIT_START pins the picture to the top.
            imageView.setAdjustViewBounds(true);
            imageView.setScaleType(ImageView.ScaleType.FIT_START);
            view.addView(imageView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            TextView delete = new TextView(context);
            delete.setText("\u2715");
            delete.setTextSize(16);
            delete.setTextColor(Color.WHITE);
            delete.setBackgroundColor(0x88000000);
            // Converts 6 dp of side padding to pixels; at density 2.0, for example, p is 12 px.
            int p = (int) (6 * density);
            delete.setPadding(p, 0, p, 0);
            // Added after the image, so it draws on top of it in the FrameLayout, anchored at the
            // top-end corner.
            view.addView(delete, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                        listener.imgClick(getAdapterPosition(), imageView);
                    }
                }
            });
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                        // Only the position is reported; removing the item from mDatas and
                        // notifying the adapter is left to the listener.
                        listener.delete(getAdapterPosition());
                    }
                }
            });
        }
    }

    /**
     * Positions passed here index into mDatas as long as the list and the adapter are kept in
     * step.
     */
    public interface ComponentAdapterListener {
        void change(int index, EditText editText);

        void delete(int position);

        void imgClick(int position, ImageView iv);
    }
}
