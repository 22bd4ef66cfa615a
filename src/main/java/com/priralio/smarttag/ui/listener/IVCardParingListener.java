/*
 * Callback that receives parsed vCard data as nested lists of strings.
 */
package com.priralio.smarttag.ui.listener;

import java.util.ArrayList;

public interface IVCardParingListener {
    public void responseVCardParingData(ArrayList<ArrayList<String>> pList);
}
