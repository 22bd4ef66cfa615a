/*
 * Backs a multi-select list for deleting stored entries: each row is a checkable view filled from
 * a map's "title" and "taginfo", and "id" identifies the entry. The constructor makes this adapter
 * the list's click listener, so each tap recounts checked positions and updates two buttons on the
 * hosting SmartTagEtcDeleteListActivity, which the context must be. setEtcListDataSet must be
 * called before rows are drawn.
 */
package com.priralio.smarttag.ui.adapter;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.priralio.smarttag.R;
import com.priralio.smarttag.ui.SmartTagEtcDeleteListActivity;
import com.priralio.smarttag.ui.checkableview.EtcListCheckableView;

import java.util.ArrayList;
import java.util.HashMap;

public class SmartTagEtcDeleteListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener
{
    private Context mContext;

    // for contextinfo setting.
    private ArrayList<HashMap<String, String>> etclistInfo;

    // for listview initalize.
    private ListView listView;
    private LayoutInflater inflater;

    public SmartTagEtcDeleteListAdapter(Context context, LayoutInflater inflater, ListView listview)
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
    public String getItem(int position)
    {
        // Returns the row's "id" string rather than the map, the same key deleteEtcListItem
        // matches on.
        return (etclistInfo == null) ? null : etclistInfo.get(position).get("id");
    }

    @Override
    public long getItemId(int position)
    {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        if (convertView == null)
        {
            // The cast below requires the root of etc_list_delete_item to be an
            // EtcListCheckableView; a recycled view is reused as is and simply refilled.
            convertView = inflater.inflate(R.layout.etc_list_delete_item, null);
        }
        
        ((EtcListCheckableView) convertView).fillContent(position, etclistInfo.get(position).get("title"), etclistInfo.get(position).get("taginfo"));
        
        return convertView;
    }

    @Override
    public void onItemClick(AdapterView<?> adapter, View view, int position, long id)
    {
        /* 현재 아이템 선택 된 항목 갯수를 가져 옴 */
        int count = 0;
        SparseBooleanArray checkedItemArray = listView.getCheckedItemPositions();
        // Checked state lives in the ListView, not here, so the loop counts positions 0 to
        // getCount()-1; for example, checks at 0 and 2 of 3 rows give count 2, which enables
        // delete but not select-all.
        for (int i = 0; i < this.getCount(); i++)
        {
            if (checkedItemArray.get(i))
            {
                count = count + 1;
            }
        }

        /* count 변수에 따른 delete 항목 활성화 / 비활성화 */
        if (count > 0)
        {
            ((SmartTagEtcDeleteListActivity) mContext).cheangeDeleteButtonState(true);
        }
        else if (count == 0)
        {
            ((SmartTagEtcDeleteListActivity) mContext).cheangeDeleteButtonState(false);
        }

        /* count 를 통해 전체 선택 버튼 활성화 / 비활성화 */
        if (count == this.getCount())
        {
            ((SmartTagEtcDeleteListActivity) mContext).changeAllDeleteButtonState(true);
        }
        else
        {
            ((SmartTagEtcDeleteListActivity) mContext).changeAllDeleteButtonState(false);
        }
    }

    /**
     * Checks or unchecks every row through the ListView and sets the delete button to match; the
     * select-all button state is not changed here.
     */
    public void setAllClick(boolean allcheck)
    {
        for (int i = 0; i < etclistInfo.size(); i++)
        {
            listView.setItemChecked(i, allcheck);
        }
        ((SmartTagEtcDeleteListActivity) mContext).cheangeDeleteButtonState(allcheck);
    }

    /**
     * Matches entries on their "id" value; notifyDataSetChanged is not called, so the list redraws
     * only when the caller triggers it.
     */
    public void deleteEtcListItem(String id)
    {
        for (int i = 0; i < etclistInfo.size(); i++)
        {
            if (etclistInfo.get(i).get("id").equals(id))
            {
                etclistInfo.remove(i);
            }
        }
    }
}
