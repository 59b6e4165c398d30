/*
 * Feeds OrmliteGood entries to a grid, each cell showing the good's name and a picture requested
 * at 200 by 200 through PicassoImageViewUtil. Cells are recycled through a ViewHolder kept in the
 * view's tag. Every bind installs a fresh click handler, so the handler reports the cell's current
 * position. Taps reach the IGridViewItemClickListener set by setGridViewItemClickListener. Until a
 * listener is set, taps do nothing.
 */
package com.android.bt.scale.widget.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.bt.scale.R;
import com.android.bt.scale.common.utils.ormlite.beans.OrmliteGood;
import com.android.bt.scale.widget.uitls.PicassoImageViewUtil;

import java.util.List;

public class DefGoodAdapter extends BaseAdapter {

    private List<OrmliteGood> list;
    private Context context;
    private IGridViewItemClickListener mListener;


    public DefGoodAdapter(Context context, List<OrmliteGood> list) {
        this.list = list;
        this.context = context;
    }

    @Override
    public int getCount() {
        // A null list yields zero cells, so the grid stays empty instead of failing.
        if (list != null) {
            return list.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // Only a missing convertView is inflated and has its children looked up. A reused view
        // takes its holder from the tag, which works only because every view handed back was first
        // built in this branch.
        if(view == null){
            holder = new ViewHolder();
            view = View.inflate(context, R.layout.gridview_defgood_item, null);

            holder.img_good = (ImageView) view.findViewById(R.id.img_good);
            holder.good_name = (TextView) view.findViewById(R.id.good_name);
            holder.rel = (RelativeLayout) view.findViewById(R.id.rel);
            view.setTag(holder);
        }else{
            holder = (ViewHolder) view.getTag();
        }
        OrmliteGood good = list.get(position);
        //显示商品图片
        holder.good_name.setText(good.getGoodName());
        // The last two arguments ask for a 200 by 200 image, smaller than the default call used in
        // the list adapters.
        PicassoImageViewUtil.showGoodImage(context,good.getGoodPictureUrl(),holder.img_good, 200, 200);
        // Replaced on every bind, so a recycled cell reports the position it now shows, not the
        // one it was first made for.
        holder.rel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mListener != null){
                    mListener.onItemClick(position);
                }
            }
        });
        return view;
    }

    public void setGridViewItemClickListener(IGridViewItemClickListener listener){
        mListener = listener;
    }

    public interface IGridViewItemClickListener{
        void onItemClick(int position);
    }

    /**
     * Declared static, so holders keep no reference to the adapter instance.
     */
    static class ViewHolder{
        private ImageView img_good;
        private TextView good_name;
        private RelativeLayout rel;
    }
}
