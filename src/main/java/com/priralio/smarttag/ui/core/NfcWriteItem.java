/*
 * Gathers business-card fields, and title, url and memo fields, from string maps and turns them
 * into one JSON string with a MyCardTag object and an EctTag object. Each object appears only if
 * its setting method was called before toJSONString; with neither set, the result is {}.
 */
package com.priralio.smarttag.ui.core;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class NfcWriteItem {

    class MyCardTagInfo {
        String name;
        String tel;
        String email;
        String address;
        String company;
        String homePage;
    }

    class EctTagInfo {
        String title;
        String url;
        String memo;
    }

    private MyCardTagInfo mMycardTagInfo = null;
    private EctTagInfo mEctTagInfo = null;

    /**
     * Each call replaces the earlier card info; keys missing from the map leave their fields null.
     */
    public void settingMyCardInfo(HashMap<String, String> pInMap) {
        mMycardTagInfo = new MyCardTagInfo();
        mMycardTagInfo.name = pInMap.get("name");
        mMycardTagInfo.tel = pInMap.get("tel");
        mMycardTagInfo.email = pInMap.get("email");
        mMycardTagInfo.address = pInMap.get("address");
        mMycardTagInfo.company = pInMap.get("company");
        mMycardTagInfo.homePage = pInMap.get("homePage");
    }

    public void settingEctInfo(HashMap<String, String> pInMap) {
        mEctTagInfo = new EctTagInfo();
        mEctTagInfo.title = pInMap.get("title");
        mEctTagInfo.url = pInMap.get("url");
        mEctTagInfo.memo = pInMap.get("memo");
    }

    /**
     * 입력된 정보(내 명함, 기타)를 json 형태로 변환해 준다.
     * 
     * @param none
     */
    public String toJSONString() {
        JSONObject jObj = new JSONObject();
        String jsonStr = null;
        try {
            if (mMycardTagInfo != null) {
                JSONObject tmpJobj = new JSONObject();
                // org.json drops a key whose value is null, so unset fields are left out of the
                // object rather than written as null.
                tmpJobj.put("NAME", mMycardTagInfo.name);
                tmpJobj.put("TEL", mMycardTagInfo.tel);
                tmpJobj.put("EMAIL", mMycardTagInfo.email);
                tmpJobj.put("ADDRESS", mMycardTagInfo.address);
                tmpJobj.put("COMPANY", mMycardTagInfo.company);
                tmpJobj.put("HOMEPAGE", mMycardTagInfo.homePage);

                // Example: with only card info set, the output has the single key MyCardTag,
                // holding the upper-case field names.
                jObj.put("MyCardTag", tmpJobj);
            }

            if (mEctTagInfo != null) {
                JSONObject tmpJobj = new JSONObject();
                tmpJobj.put("TITLE", mEctTagInfo.title);
                tmpJobj.put("URL", mEctTagInfo.url);
                tmpJobj.put("MEMO", mEctTagInfo.memo);

                jObj.put("EctTag", tmpJobj);
            }
        }
        catch (JSONException je) {
            // On a JSON error the method returns null instead of a partial string.
            return jsonStr;
        }

        return jObj.toString();
    }
}
