package com.priralio.smarttag.ui.listener;

import com.priralio.smarttag.model.downloader.ThumbnailRequest;

/**
 * The request passed in identifies which thumbnail download has finished.
 */
public interface IThumbnailListener {

    /**
     * thumbnail download 완료시 호출
     * 
     * @param request
     */
    public void onThumbnailDownloaded(ThumbnailRequest request);
}
