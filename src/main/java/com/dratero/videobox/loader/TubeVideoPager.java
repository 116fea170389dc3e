/*
 * Pages through the stored videos of one category using offset = pageIndex times the page size.
 * Each call also queries the next page, and an empty next page sets exhausted, which switches
 * TubeVideoLoader to the network.
 */
package com.dratero.videobox.loader;

import com.dratero.videobox.db.TubeVideosDb;
import com.dratero.videobox.model.YouTubeVideo;

import java.util.List;

public class TubeVideoPager {
	
	private int pageSize;
	private String category;
	private int pageIndex = 0;

	/**
	 * Package-visible so that TubeVideoLoader can set it directly when the category has no rows.
	 */
	protected boolean exhausted = false;
	
	private int effectivePageSize() {
		// Any size outside 1 to 49 becomes 20. This includes the initial 0 before reset().
		return (this.pageSize > 0 && this.pageSize < 50) ? this.pageSize : 20;
	}
	
	public void reset() {
		exhausted = false;
		pageSize = 20;
		pageIndex = 0;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public List<YouTubeVideo> loadNextPage() {
		List<YouTubeVideo> videos = null;
		// When the pager is already exhausted, no page is read and null is returned.
		if (!isExhausted()) {
			int offset = pageIndex * effectivePageSize();
			videos = TubeVideosDb.getInstance().getCategoryVideosPage(offset, effectivePageSize(), category);
			pageIndex++;
		}
		
		// check whether a further page exists
		int offset = pageIndex * effectivePageSize();
		List<YouTubeVideo> nextPageVideos = TubeVideosDb.getInstance().getCategoryVideosPage(offset, effectivePageSize(), category);
		if (nextPageVideos == null || nextPageVideos.size() == 0) {
			exhausted = true;
		}
		return videos;
	}
	
	public boolean isExhausted() {
		return exhausted;
	}

}
