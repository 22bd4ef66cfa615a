/*
 * Supplies the launcher icon for every image source in rendered HTML, with zero bounds, so the
 * images take no space in the text.
 */
package com.priralio.smarttag.util;

import android.graphics.drawable.Drawable;
import android.text.Html;

import com.priralio.smarttag.R;
import com.priralio.smarttag.SmartTagApplication;

public class ImageGetter implements Html.ImageGetter {

    @Override
    public Drawable getDrawable(String source) {
        Drawable d = SmartTagApplication.getContext().getResources().getDrawable(R.drawable.ic_launcher);
        // zero bounds keep the image from being shown
        d.setBounds(0, 0, 0, 0);
        return d;
    }
}
