package com.priralio.smarttag.ui.listener;

/**
 * Both callbacks take no arguments, so implementers read the current system state themselves.
 */
public interface IBroadCastListener {
    /**
     * Airplane Mode 설정내용 변경시 호출
     */
    public void onAirplaneModeListener();

    /**
     * 네트웍 상태 Change시 호출
     */
    public void onChangedNetWorkState();
}
