/*
 * Shows a flat list of Contact entries in a RecyclerView, where each entry's type value picks
 * either a header row (item_character layout) or a contact row (item_contact layout).
 * getItemViewType returns the entry's stored type, onCreateViewHolder compares it with the
 * ITEM_TYPE ordinals to pick the holder, and onBindViewHolder fills that holder's text from the
 * same entry's name. Only contact rows react to taps; they pass the tapped view, position and view
 * type to the listener given through setOnItemClickListener. getScrollPosition turns a header
 * string into its row index so a caller can scroll there.
 */
package cn.cyronex.iat3.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.cyronex.iat3.R;
import cn.cyronex.iat3.bean.Contact;

import java.util.List;

public class ContactAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Read only when a contact holder is created, so it must be set before rows are inflated;
     * holders made earlier keep the listener they captured at creation.
     */
    private ContactAdapter.OnItemClickListener onItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(View v, int position,int type);
    }

    /**
     * getItemViewType must return these ordinals: 0 for header rows, 1 for contact rows.
     * onCreateViewHolder treats every value other than 0 as a contact row.
     */
    public enum ITEM_TYPE {
        ITEM_TYPE_CHARACTER,
        ITEM_TYPE_CONTACT
    }

    /**
     * Held by reference from the caller, so changes the caller makes show up on the next bind or
     * count; characterList is used only by getScrollPosition.
     */
    private List<Contact> resultList;
    private List<String> characterList;

    private LayoutInflater mLayoutInflater;


    public ContactAdapter(Context context, List<Contact> resultList, List<String> characterList) {
        mLayoutInflater = LayoutInflater.from(context);
        this.resultList = resultList;
        this.characterList = characterList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == ITEM_TYPE.ITEM_TYPE_CHARACTER.ordinal()) {
            return new CharacterHolder(mLayoutInflater.inflate(R.layout.item_character, parent, false));
        } else {
            return new ContactHolder(mLayoutInflater.inflate(R.layout.item_contact, parent, false), onItemClickListener);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Both holder kinds show the entry's name, so a header entry's name is the text that
        // getScrollPosition matches against.
        if (holder instanceof CharacterHolder) {
            ((CharacterHolder) holder).mTextView.setText(resultList.get(position).getmName());
        } else if (holder instanceof ContactHolder) {
            ((ContactHolder) holder).mTextView.setText(resultList.get(position).getmName());
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The Contact's type is returned unchanged, so it must already be an ITEM_TYPE ordinal.
        return resultList.get(position).getmType();
    }

    @Override
    public int getItemCount() {
        // A null result list gives zero rows instead of failing.
        return resultList == null ? 0 : resultList.size();
    }

    /**
     * Returns the index of the first entry whose name equals s, but only when s is in
     * characterList; otherwise -1. Example: characterList [A, B] and entries [A, Alice, B, Bob]
     * give 2 for "B" and -1 for "C". The match checks names of entries of any type.
     */
    public int getScrollPosition(String s) {
        if (characterList.contains(s)) {
            for (int pos = 0; pos < resultList.size(); ++pos) {
                if (resultList.get(pos).getmName().equals(s)) {
                    return pos;
                }
            }
        }
        return -1;
    }


    public class CharacterHolder
            extends RecyclerView.ViewHolder {

        TextView mTextView;

        CharacterHolder(View itemView) {
            super(itemView);
            this.mTextView = (TextView) itemView.findViewById(R.id.character);
        }
    }

    public class ContactHolder
            extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView mTextView;

        private OnItemClickListener mListener;

        ContactHolder(View itemView, OnItemClickListener listener) {
            super(itemView);
            this.mListener = listener;
            mTextView = (TextView) itemView.findViewById(R.id.contact_name);
            // Only the name TextView takes taps, not the whole row.
            mTextView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Reports the holder's current adapter position and the view type it was created for,
            // which is never the header type here.
            mListener.onItemClick(v, getPosition(),getItemViewType());
        }
    }

    public void  setOnItemClickListener( OnItemClickListener l){
        this.onItemClickListener=l;
    }

}
