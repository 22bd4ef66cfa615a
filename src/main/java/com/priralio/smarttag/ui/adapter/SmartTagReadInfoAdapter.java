/*
 * Lists the fields of a read contact card as rows of icon, label and value. setVCardData takes
 * parallel name and value lists and turns each field name into an icon and a localized label. Both
 * are kept in two lists aligned by index with the names. getView reads those lists by position and
 * chooses link handling for the value by comparing the label text. setVCardData must run before
 * the list draws, and the value list must be at least as long as the name list.
 */
package com.priralio.smarttag.ui.adapter;

import android.content.Context;
import android.text.util.Linkify;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.priralio.smarttag.R;

import java.util.ArrayList;

public class SmartTagReadInfoAdapter extends BaseAdapter
{
    // for context
    private Context mContext;

    // for view initialize.
    private TextView vCardTitleTextView;
    private TextView vCardValueTextView;
    private ImageView vCardIconImageView;

    // for info setting..
    private ArrayList<String> vCardNameInfo;
    private ArrayList<String> vCardValueInfo;
    private ArrayList<Integer> titleImageSet;
    private ArrayList<String> titleTextSet;

    // for list view info
    private LayoutInflater inflater;

    /**
     * Keeps the context for string lookups and the inflater for row layouts; no data exists until
     * setVCardData is called.
     */
    public SmartTagReadInfoAdapter(Context mContext, LayoutInflater inflater)
    {
        this.mContext = mContext;
        this.inflater = inflater;
    }

    public void setVCardData(ArrayList<String> vNameList, ArrayList<String> vValueList)
    {
        this.vCardNameInfo = vNameList;
        this.vCardValueInfo = vValueList;

        // 현재 vCard Name Data와 매칭되어야 함..
        titleImageSet = new ArrayList<Integer>();
        titleTextSet = new ArrayList<String>();

        // Each key adds exactly one image and one label, so both lists stay the same length as
        // vNameList; for example, ["FN","TEL","X-FOO"] gives the name, phone number and etc labels
        // with the name, tel and special icons.
        for (String key : vNameList)
        {
            Log.v("", "TAG KEY IS : " + key);
            if (key.equals("FN"))
            {
                titleImageSet.add(R.drawable.taginfo_ico_name);
                titleTextSet.add(mContext.getString(R.string.read_info_name));
            }
            else if (key.equals("TEL"))
            {
                titleImageSet.add(R.drawable.taginfo_ico_tel);
                titleTextSet.add(mContext.getString(R.string.read_info_phonenumber));
            }
            else if (key.equals("EMAIL"))
            {
                titleImageSet.add(R.drawable.taginfo_ico_email);
                titleTextSet.add(mContext.getString(R.string.read_info_email));
            }
            else if (key.equals("SOUND"))
            {
                titleImageSet.add(R.drawable.taginfo_ico_bell);
                titleTextSet.add(mContext.getString(R.string.read_info_ringbell));
            }
            else if (key.equals("ADR"))
            {
                titleImageSet.add(R.drawable.taginfo_ico_address);
                titleTextSet.add(mContext.getString(R.string.read_info_address));
            }
            else if (key.equals("ORG"))
            {
                titleImageSet.add(R.drawable.taginfo_ico_group);
                titleTextSet.add(mContext.getString(R.string.read_info_group));
            }
            else if (key.equals("NICKNAME"))
            {
                titleImageSet.add(R.drawable.taginfo_ico_nick);
                titleTextSet.add(mContext.getString(R.string.read_info_nickname));
            }
            else if (key.equals("BDAY"))
            {
                titleImageSet.add(R.drawable.taginfo_ico_birth);
                titleTextSet.add(mContext.getString(R.string.read_info_birthday));
            }
            else if (key.equals("ANIVERSARY"))
            {
                titleImageSet.add(R.drawable.taginfo_ico_special);
                titleTextSet.add(mContext.getString(R.string.read_info_anniversary));
            }
            else if (key.equals("URL"))
            {
                titleImageSet.add(R.drawable.taginfo_ico_url);
                titleTextSet.add(mContext.getString(R.string.read_info_url));
            }
            else if (key.equals("NOTE"))
            {
                titleImageSet.add(R.drawable.taginfo_ico_memo);
                titleTextSet.add(mContext.getString(R.string.read_info_memo));
            }
            else if (key.equals("TITLE"))
            {
                titleImageSet.add(R.drawable.taginfo_ico_title);
                titleTextSet.add(mContext.getString(R.string.read_info_title));
            }
            else if (key.equals("MEMO"))
            {
                // NOTE and MEMO both get the memo icon and label, so their rows look alike.
                titleImageSet.add(R.drawable.taginfo_ico_memo);
                titleTextSet.add(mContext.getString(R.string.read_info_memo));                
            }
            else
            // default 뷰는 나머지로..
            {
                // Unmatched keys fall here, including case variants, since equals is
                // case-sensitive.
                titleImageSet.add(R.drawable.taginfo_ico_special);
                titleTextSet.add(mContext.getString(R.string.read_info_etc));
            }
        }
    }

    @Override
    public int getCount()
    {
        // The row count follows the name list only; values are fetched by the same index in
        // getView.
        return (vCardNameInfo == null) ? 0 : vCardNameInfo.size();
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
        if (convertView == null)
        {
            convertView = inflater.inflate(R.layout.readinfo_item, null);
        }
        // name 매핑을 통해 해당 컨텐츠에 넣어준다.
        String title = titleTextSet.get(position);

        // Children are looked up on every call because this adapter keeps no holder in the view's
        // tag.
        vCardIconImageView = (ImageView) convertView.findViewById(R.id.readInfoTitleImageView);
        vCardTitleTextView = (TextView) convertView.findViewById(R.id.readInfoTitleTextView);
        vCardValueTextView = (TextView) convertView.findViewById(R.id.readInfoValueTextView);

        vCardIconImageView.setBackgroundResource(titleImageSet.get(position));

        // The row kind is recognised by its label string, so link handling depends on the labels
        // built in setVCardData; in the example above, position 1 carries the phone number label
        // and its value becomes a tappable phone link.
        if ( title.equals(mContext.getString(R.string.read_info_phonenumber)) )
        {
            // The mask is set before setText because TextView applies auto-linking when the text
            // is set.
            vCardValueTextView.setAutoLinkMask(Linkify.PHONE_NUMBERS);
            vCardValueTextView.setLinksClickable(true);
            vCardTitleTextView.setText(title);
            vCardValueTextView.setText(vCardValueInfo.get(position));
        }
        else if ( title.equals(mContext.getString(R.string.read_info_email)) )
        {
            vCardValueTextView.setAutoLinkMask(Linkify.EMAIL_ADDRESSES);
            vCardValueTextView.setLinksClickable(true);
            vCardTitleTextView.setText(title);
            vCardValueTextView.setText(vCardValueInfo.get(position));
        }
        else if ( title.equals(mContext.getString(R.string.read_info_url)) || 
                  title.equals(mContext.getString(R.string.read_info_homepage)) )
        {
            vCardValueTextView.setAutoLinkMask(Linkify.WEB_URLS);
            vCardValueTextView.setLinksClickable(true);
            vCardTitleTextView.setText(title);
            vCardValueTextView.setText(vCardValueInfo.get(position));
        }
        else
        {
            // Clearing the mask matters for recycled rows, which may still carry a phone, email or
            // web mask from an earlier position.
            vCardValueTextView.setAutoLinkMask(0);
            vCardTitleTextView.setText(title);
            vCardValueTextView.setText(vCardValueInfo.get(position));
            vCardValueTextView.setLinksClickable(false);
        }

        return convertView;
    }

}
