package com.android.baselib.network.protocol

import com.flower.playlet.db.entity.VideoChapter

/** A page of a video's chapters, with the video's chapter count in total. */
class BaseListInfo(val total: Int, val items: List<VideoChapter>)
