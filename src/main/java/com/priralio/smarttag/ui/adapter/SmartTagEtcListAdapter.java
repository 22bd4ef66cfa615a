/*
 * Shows stored entries as rows with a fixed icon, the entry's "title" and a default-tag marker
 * shown when "taginfo" is "1". getView reuses rows through a ViewHolder kept in the view's tag.
 * The constructor makes this adapter the list's click listener, so tapping a row opens
 * SmartTagMakeEtcTagActivity with that entry's fields. setEtcListDataSet must be called before
 * rows are drawn.
 */
package com.priralio.smarttag.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.priralio.smarttag.R;
import com.priralio.smarttag.ui.SmartTagMakeEtcTagActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class SmartTagEtcListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener
{
    // class of holder.
    private class ViewHolder
    {
        public ImageView etcListTitleImage; // 해당 컨텐츠의 타이틀 image.
        public TextView etcListTextView; // 해당 컨텐츠의 타이틀 String.
        public ImageView etcDefaultTagImage;
    }

    // for context
    private Context mContext;

    // for contextinfo setting.
    private ArrayList<HashMap<String, String>> etclistInfo;

    // for listview initalize.
    private ListView listView;
    private LayoutInflater inflater;

    public SmartTagEtcListAdapter(Context context, LayoutInflater inflater, ListView listview)
    {
        this.mContext = context;
        this.inflater = inflater;
        this.listView = listview;

        this.listView.setOnItemClickListener(this);
    }

    public void setEtcListDataSet(ArrayList<HashMap<String, String>> etcInfo)
    {
        this.etclistInfo = etcInfo;
    }

    @Override
    public int getCount()
    {
        return (etclistInfo == null) ? 0 : etclistInfo.size();
    }

    @Override
    public Object getItem(int position)
    {
        return null;
    }

    @Override
    public long getItemId(int position)
    {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder = null;
        if (convertView == null)
        {
            convertView = inflater.inflate(R.layout.etc_list_item, null);
        }
        else
        {
            /* 뷰를 재활용 할때 얻어 온다. */
            holder = (ViewHolder) convertView.getTag();
        }

        // A holder is built only for a freshly inflated row and then stored as its tag; a recycled
        // row already carries one.
        if (holder == null)
        {
            holder = new ViewHolder();
            holder.etcListTitleImage = (ImageView) convertView.findViewById(R.id.etcListImageView);
            holder.etcListTextView = (TextView) convertView.findViewById(R.id.etcListTextView);
            holder.etcDefaultTagImage = (ImageView) convertView.findViewById(R.id.etcListDefault);
            convertView.setTag(holder);
        }
        
        // Every row gets the same icon; only the text and the marker vary per entry.
        holder.etcListTitleImage.setBackgroundDrawable(mContext.getResources()
                .getDrawable(R.drawable.tag_info_icon03));
        holder.etcListTextView.setText(etclistInfo.get(position).get("title"));
        
        // Both branches set visibility because a recycled row may still show the marker from the
        // entry it displayed before.
        if ( etclistInfo.get(position).get("taginfo").equals("1") )
        {
            holder.etcDefaultTagImage.setVisibility(View.VISIBLE);
        }
        else
        {
            holder.etcDefaultTagImage.setVisibility(View.GONE);
        }

        return convertView;
    }

    @Override
    public void onItemClick(AdapterView<?> adapter, View view, int position, long id)
    {

        // Passes the five string fields of the tapped entry as extras under the same keys the map
        // uses, so the opened screen receives that entry's data.
        Intent intent = new Intent(mContext, SmartTagMakeEtcTagActivity.class);

        intent.putExtra("id", etclistInfo.get(position).get("id"));
        intent.putExtra("title", etclistInfo.get(position).get("title"));
        intent.putExtra("url", etclistInfo.get(position).get("url"));
        intent.putExtra("memo", etclistInfo.get(position).get("memo"));
        intent.putExtra("taginfo", etclistInfo.get(position).get("taginfo").toString());

        mContext.startActivity(intent);
    }
}
