/*
 * Shows a fixed number of logo tiles, with the count given to the constructor and not taken from
 * elementsInfo. Each Pair in elementsInfo gives a drawable name, looked up at run time, and an
 * integer tag. Clicking a tile passes that tag, not the position, to the listener set through
 * setMyListener.
 */
package com.telmeLix.adapters;

import android.content.Context;
import android.support.v4.util.Pair;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.telmeLix.R;

import java.util.ArrayList;

public class NewStartAdapter extends RecyclerView.Adapter<NewStartAdapter.ViewHolder> {

    int numOfElements;
    private LayoutInflater mInflater;
    ArrayList<Pair<String, Integer>> elementsInfo;
    private NewStartAdapterListener myListener;

    public void setMyListener(NewStartAdapterListener myListener) {
        this.myListener = myListener;
    }

    public Context mContext;

    /**
     * length sets the item count; with length 6 and 4 pairs, positions 4 and 5 get no logo or
     * click handler.
     */
    public NewStartAdapter(Context context, int length, ArrayList<Pair<String, Integer>> elementsInfo) {
        this.mContext = context;
        this.numOfElements = length;
        mInflater = LayoutInflater.from(mContext);
        this.elementsInfo = elementsInfo;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(mInflater.inflate(R.layout.item_new_start_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // Positions past the end of elementsInfo are left unbound, so the view keeps whatever it
        // already showed.
        if (elementsInfo.size() > position) {
            holder.itemLogo.setImageResource(mContext.getResources().getIdentifier(elementsInfo.get(position).first, "drawable", mContext.getPackageName()));
            // The tag is read back in onClick, so a recycled tile reports the value from its
            // latest bind.
            holder.itemLogo.setTag(elementsInfo.get(position).second);
            holder.itemLogo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (myListener != null) {
                        myListener.onClick((Integer) v.getTag());
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // Not tied to elementsInfo.size(); see the constructor.
        return numOfElements;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView itemLogo;

        public ViewHolder(View view) {
            super(view);
            itemLogo = (ImageView) view.findViewById(R.id.itemLogo);
        }
    }

    public interface NewStartAdapterListener {
        public void onClick(int tag);
    }

}
