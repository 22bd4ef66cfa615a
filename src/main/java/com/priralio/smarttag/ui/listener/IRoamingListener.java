package com.priralio.smarttag.ui.listener;

/**
 * Receives the user's answer to a yes/no prompt, with one method per button.
 */
public interface IRoamingListener {
    /**
     * '예'를 클릭시 호출
     */
    public void onClickYesButton();

    /**
     * '아니오'를 클릭시 호출.
     */
    public void onClickNoButton();
}
