package com.talsaro.android.KidApp.models;

/**
 * 专辑的歌曲列表: the same song shape as LikeSongs, so AlbumPlayList.ResultEntity is LikeSongs'.
 */
public class AlbumPlayList extends LikeSongs {
}
