/*
 * Shows one row per OfficeBean with city, street, telephone, fax and email. reFresh replaces the
 * contents of the list passed to the constructor in place, so the caller's list changes too, and
 * then redraws.
 */
package com.syrono.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talmeria.syrono.R;
import com.syrono.bean.OfficeBean;
import com.syrono.bean.OfficeInfoClass;

import java.util.Collection;
import java.util.List;

/**
 * 维权-事务所信息 adapter
 */
public class OfficeInfoAdapter extends BaseAdapter {
    private List<OfficeBean> list;
    private Context context;
    private LayoutInflater inflater;
    private OfficeInfoClass oic;

    public OfficeInfoAdapter(List<OfficeBean> list, Context context) {
        this.list = list;
        this.context = context;
        oic = OfficeInfoClass.getinstance();
        inflater = LayoutInflater.from(context);
    }

    /**
     * netList comes first, then letNetList. netList must be non-null; letNetList may be null or
     * empty, in which case it is skipped. With 3 beans in netList and 2 in letNetList, rows 0 to 2
     * come from netList and rows 3 to 4 from letNetList.
     */
    public void reFresh(Collection<? extends OfficeBean> letNetList, Collection<? extends OfficeBean> netList) {
        list.clear();
        list.addAll(netList);
        if (letNetList != null && letNetList.size() > 0) {
            list.addAll(letNetList);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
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
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            // Inflated only when no recycled view is offered; the holder caches the five text
            // views in the view's tag.
            view = inflater.inflate(R.layout.lv_item_office, null);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // Every field is set on each bind, so no text from a recycled row's earlier bean remains.
        holder.mCity.setText(list.get(i).getCity_cnName());
        holder.mStreet.setText(list.get(i).getStreet());
        holder.mTelphone.setText(list.get(i).getTelephone());
        holder.mFax.setText(list.get(i).getFax());
        holder.mEmail.setText(list.get(i).getEmail());
        return view;
    }

    class ViewHolder {
        private TextView mCity;
        private TextView mStreet;
        private TextView mTelphone;
        private TextView mFax;
        private TextView mEmail;

        public ViewHolder(View view) {
            mCity = (TextView) view.findViewById(R.id.tv_city);
            mStreet = (TextView) view.findViewById(R.id.tv_street);
            mTelphone = (TextView) view.findViewById(R.id.tv_tel);
            mFax = (TextView) view.findViewById(R.id.tv_fax);
            mEmail = (TextView) view.findViewById(R.id.tv_email);
        }
    }
}
