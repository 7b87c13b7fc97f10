/*
 * Feeds a pull-to-refresh list with CollectionBean rows showing name, price, image and a type
 * icon, recycling views through a ViewHolder kept in each row's tag. A row's delete icon opens a
 * confirm dialog. On confirm, the adapter constructs a MineCollectOperate with that item's pid and
 * then forces the shared PullToRefreshListView to refresh from the top.
 */
package com.cyberia.guard.list;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.cyberia.guard.R;
import com.cyberia.guard.base.BaseApp;
import com.cyberia.guard.base.BaseList;
import com.cyberia.guard.domain.CollectionBean;
import com.cyberia.guard.widget.sweetalertdialog.SweetAlertDialog;

import java.util.List;

public class MineCollectionAdapter extends BaseList {

    private List<CollectionBean> list;
    Context context;
    private PullToRefreshListView listView;
    CollectionBean bean;
    private BaseApp appContext;

    /**
     * The given list is stored as is, so later changes to it show up on the next getView pass;
     * listView is kept only to start a refresh after a confirmed delete.
     */
    public MineCollectionAdapter(Context context, List<CollectionBean> list, PullToRefreshListView listView) {
        super();
        this.context = context;
        this.list = list;
        appContext=(BaseApp)context.getApplicationContext();
        this.listView=listView;
    }

    @Override
    public int getCount() {
        // An empty list gives 0 rows; otherwise the count is the list size.
        return list.size() > 0 ? list.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A row is inflated only when there is no view to recycle; its children are looked up once
        // and cached in a ViewHolder set as the tag, so recycled rows skip findViewById.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.mine_collection_item_layout, parent, false);
            holder.img = (SimpleDraweeView) convertView.findViewById(R.id.img);
            holder.del = (ImageView) convertView.findViewById(R.id.img_del);
            holder.title = (TextView) convertView.findViewById(R.id.tv_desc);
            holder.price = (TextView) convertView.findViewById(R.id.tv_price);
            holder.outTime = (LinearLayout) convertView.findViewById(R.id.ll_bord);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // This local final bean shadows the field of the same name and is what the click listener
        // captures, so each row's dialog acts on the pid bound at that moment.
        final CollectionBean bean = list.get(position);
        holder.title.setText(bean.getPname());
        holder.del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new SweetAlertDialog(context, SweetAlertDialog.NORMAL_TYPE).setTitleText(context.getResources().getString(R.string.hint_friend)).setContentText(context.getResources().getString(R.string.order_del_alert_hini)).setConfirmText(context.getResources().getString(R.string.txt_ensure)).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(final SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.dismiss();
                        new MineCollectOperate(context, bean.getPid());
                        // Switching to PULL_FROM_START before setRefreshing makes the refresh run
                        // as a pull from the top; BOTH is restored afterwards so pulling from
                        // either end still works.
                        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        listView.setRefreshing();
                        listView.setMode(PullToRefreshBase.Mode.BOTH);
                    }
                }).showCancelButton(true).setCancelText(context.getResources().getString(R.string.txt_cancel)).setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.dismiss();
                    }
                }).show();
            }
        });
        // A delflag of "1" shows the ll_bord layout and "0" hides it; any other value leaves the
        // visibility the recycled view last had.
        if (bean.getDelflag().equals("1")) {
            holder.outTime.setVisibility(View.VISIBLE);
        } else if (bean.getDelflag().equals("0")) {
            holder.outTime.setVisibility(View.GONE);
        }
        holder.price.setText(bean.getPrices());
        holder.img.setImageURI(Uri.parse(bean.getPimg()));
        // A ptype of "0" puts icon_gm left of the price and "1" puts icon_dh; setBounds is needed
        // because setCompoundDrawables draws nothing without bounds, and other values keep the
        // recycled row's icon.
        if (bean.getPtype().equals("0")) {
            Drawable draw = context.getResources().getDrawable(R.drawable.icon_gm);
            draw.setBounds(0, 0, draw.getMinimumWidth(), draw.getMinimumHeight());
            holder.price.setCompoundDrawables(draw, null, null, null);
        } else if (bean.getPtype().equals("1")) {
            Drawable draw = context.getResources().getDrawable(R.drawable.icon_dh);
            draw.setBounds(0, 0, draw.getMinimumWidth(), draw.getMinimumHeight());
            holder.price.setCompoundDrawables(draw, null, null, null);
        }


        if (bean.getPtype().equals("0")) {
            Drawable draw = context.getResources().getDrawable(R.drawable.icon_gm);
            draw.setBounds(0, 0, draw.getMinimumWidth(), draw.getMinimumHeight());
            holder.price.setCompoundDrawables(draw, null, null, null);
        } else if (bean.getPtype().equals("1")) {
            Drawable draw = context.getResources().getDrawable(R.drawable.icon_dh);
            draw.setBounds(0, 0, draw.getMinimumWidth(), draw.getMinimumHeight());
            holder.price.setCompoundDrawables(draw, null, null, null);
        }
        return convertView;
    }

    /**
     * Holds the row's child views so getView binds data without searching the view tree each time.
     */
    static class ViewHolder {
        SimpleDraweeView img;
        TextView title;
        TextView price;
        ImageView del;
        LinearLayout outTime;
    }
}
