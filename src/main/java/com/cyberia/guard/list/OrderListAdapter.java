/*
 * Shows orders as a flattened list where each OrderBean is one of three row kinds chosen by
 * getTYPE: 0 is an order header with state, time and a delete icon, 1 is a product line, and 2 is
 * the footer with the order total. getItemViewType and getViewTypeCount let the ListView recycle
 * views per kind. getView inflates or reuses the matching holder before binding. Confirming a
 * delete on a header constructs OrderDetailItemDel with the order id, which starts the removal
 * request, then forces the PullToRefreshListView to refresh from the top.
 */
package com.cyberia.guard.list;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.cyberia.guard.R;
import com.cyberia.guard.base.BaseList;
import com.cyberia.guard.domain.OrderBean;
import com.cyberia.guard.widget.sweetalertdialog.SweetAlertDialog;

import java.util.List;

public class OrderListAdapter extends BaseList {
    private Context context;
    private LayoutInflater inflater;
    private List<OrderBean> dataList;
    private PullToRefreshListView listView;

    /**
     * dataList is stored by reference and must already hold header, item and footer entries in
     * display order; this adapter does no grouping itself.
     */
    public OrderListAdapter(Context context, List<OrderBean> list,PullToRefreshListView listView) {
        this.context = context;
        this.dataList = list;
        this.inflater = LayoutInflater.from(context);
        this.listView=listView;
    }

    @Override
    public int getCount() {
        // A null or an empty list both give 0 rows.
        return dataList != null && dataList.size() > 0 ? dataList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolderSeciton hdSection = null;
        ViewHolderItem hdItem = null;
        ViewHolderBottom hdBottom = null;
        // The type must be 0, 1 or 2 because getViewTypeCount reports 3. ListView only hands back
        // a convertView of the same type, which is what makes the getTag casts below hold.
        final int type = getItemViewType(position);
        if (convertView == null)
        {
            switch (type)
            {
                case 0:
                    // Inflating with a null parent means the inflater does not apply the root
                    // layout params from the XML.
                    convertView = inflater.inflate(R.layout.activity_order_item_section_layout,null);
                    hdSection = new ViewHolderSeciton();
                    hdSection.tvSectionState = (TextView) convertView .findViewById(R.id.tv_order_list_item_section_state);
                    hdSection.tvSectionTime=(TextView) convertView.findViewById(R.id.tv_order_list_item_section_time);
                    hdSection.imgListDel=(ImageView) convertView.findViewById(R.id.img_ordrer_list_del);
                    convertView.setTag(hdSection);
                    break;
                case 1:
                    convertView = inflater.inflate(R.layout.my_order_record_item_layout,null);
                    hdItem = new ViewHolderItem();
                    hdItem.img=(SimpleDraweeView) convertView.findViewById(R.id.img);
                    hdItem.tvTitle=(TextView) convertView.findViewById(R.id.tv_title);
                    hdItem.tvModel=(TextView) convertView.findViewById(R.id.tv_marchine_model);
                    hdItem.tvColor=(TextView) convertView.findViewById(R.id.tv_marchine_color);
                    hdItem.tvPrice=(TextView) convertView.findViewById(R.id.tv_price);
                    hdItem.tvNum=(TextView) convertView.findViewById(R.id.tv_marchine_num);
                    convertView.setTag(hdItem);
                    break;

                case 2:
                    convertView = inflater.inflate(R.layout.activity_order_item_bottom_layout,null);
                    hdBottom= new ViewHolderBottom();
                    hdBottom.tvTotalPrice = (TextView) convertView.findViewById(R.id.tv_order_list_item_bottom_totalprice);
                    convertView.setTag(hdBottom);
                    break;

                // A type outside 0 to 2 leaves convertView and every holder unset.
                default:
                    break;
            }

        } else {
            switch (type) {
                case 0:
                    hdSection = (ViewHolderSeciton) convertView.getTag();
                    break;

                case 1:
                    hdItem = (ViewHolderItem) convertView.getTag();
                    break;

                case 2:
                    hdBottom = (ViewHolderBottom) convertView.getTag();
                    break;

                default:
                    break;
            }
        }

        switch (type) {
            case 0:
                // Final so the delete listener can capture this header's bean and send its oid.
                final OrderBean bean = dataList.get(position);
                String buySta = "";
                // States "0" to "3" map to the four order_state strings; any other state leaves
                // the text empty.
                switch (bean.getState()){
                    case "0":
                        buySta=context.getResources().getString(R.string.order_state_non);
                        break;
                    case "1":
                        buySta=context.getResources().getString(R.string.order_state_paid);
                        break;
                    case "2":
                        buySta=context.getResources().getString(R.string.order_state_Delivered);
                        break;
                    case "3":
                        buySta=context.getResources().getString(R.string.order_state_finish);
                        break;
                }
                hdSection.tvSectionState.setText(buySta);
                hdSection.tvSectionTime.setText(bean.getTime());
                // The delete icon shows only for state "0" or "3"; the else branch matters because
                // a recycled header may have shown it.
                if (bean.getState().equals("0") || bean.getState().equals("3")) {
                    hdSection.imgListDel.setVisibility(View.VISIBLE);
                }else {
                    hdSection.imgListDel.setVisibility(View.GONE);
                }
                // A new listener is set on each bind, replacing the one from the row's previous
                // order.
                hdSection.imgListDel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new SweetAlertDialog(context, SweetAlertDialog.NORMAL_TYPE)
                                .setTitleText(context.getResources().getString(R.string.hint_friend))
                                .setContentText(context.getResources().getString(R.string.order_del_alert_hini))
                                .setConfirmText(context.getResources().getString(R.string.txt_ensure))
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(final SweetAlertDialog sweetAlertDialog) {
                                        sweetAlertDialog.dismiss();
                                        // The removal runs in an AsyncTask started by this
                                        // constructor, so the refresh below begins while that
                                        // request may still be in flight.
                                        new OrderDetailItemDel(context,bean.getOid());//delete  order
                                        // Setting PULL_FROM_START first makes setRefreshing show
                                        // the top refresh; BOTH is restored so pulling from either
                                        // end still works.
                                        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                                        listView.setRefreshing();
                                        listView.setMode(PullToRefreshBase.Mode.BOTH);
                                    }
                                })
                                .showCancelButton(true)
                                .setCancelText(context.getResources().getString(R.string.txt_cancel))
                                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                                        sweetAlertDialog.dismiss();
                                    }
                                }).show();
                    }
                });
                break;
            case 1:
                OrderBean beanItem = dataList.get(position);
                hdItem.img.setImageURI(Uri.parse(beanItem.getPimg()));
                hdItem.tvTitle.setText(beanItem.getPname());
                hdItem.tvModel.setText(TextUtils.isEmpty(beanItem.getSpec())?context.getResources().getString(R.string.txt_default):beanItem.getSpec());
                hdItem.tvColor.setText(TextUtils.isEmpty(beanItem.getColor())?context.getResources().getString(R.string.txt_default):beanItem.getColor());
                hdItem.tvPrice.setText(beanItem.getPrices());
                hdItem.tvNum.setText(beanItem.getNum());
                // Item rows use type "1" for icon_gm and "2" for icon_dh. Bounds must be set or
                // setCompoundDrawables draws nothing, and other values keep the recycled row's
                // icon.
                if (beanItem.getType().equals("1")) {
                    Drawable draw = context.getResources().getDrawable(R.drawable.icon_gm);
                    draw.setBounds(0, 0,draw.getMinimumWidth(),draw.getMinimumHeight());
                    hdItem.tvPrice.setCompoundDrawables(draw, null, null, null);
                } else if (beanItem.getType().equals("2")) {
                    Drawable draw = context.getResources().getDrawable(R.drawable.icon_dh);
                    draw.setBounds(0, 0,draw.getMinimumWidth(),draw.getMinimumHeight());
                    hdItem.tvPrice.setCompoundDrawables(draw, null, null, null);
                }
                break;

            case 2:
                OrderBean beanBottom = dataList.get(position);
                // The footer text is the account_total_money string followed directly by the
                // total, with no separator added here.
                hdBottom.tvTotalPrice.setText(context.getResources().getString(R.string.account_total_money)+beanBottom.getTotalPrices());
                break;

            default:
                break;
        }
        return convertView;
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        // The row kind comes from the bean itself, so it must lie in 0 to 2 to match
        // getViewTypeCount.
        return dataList.get(position).getTYPE();
    }

    // item type
    static class ViewHolderSeciton {
        TextView tvSectionState;
        TextView tvSectionTime;
        ImageView imgListDel;
    }

    /**
     * Caches the product-line views of a type 1 row.
     */
    static class ViewHolderItem {
        SimpleDraweeView img;
        TextView tvTitle;
        TextView tvPrice;
        TextView tvModel;
        TextView tvColor;
        TextView tvNum;
    }

    /**
     * Caches the total text of a type 2 footer row.
     */
    static class ViewHolderBottom {
        TextView tvTotalPrice;
    }
}
