package com.talsaro.android.KidApp.models;

/**
 * 喜欢的专辑列表: the same shape as AlbumList, so LikeAlbums.ResultEntity is AlbumList's.
 */
public class LikeAlbums extends AlbumList {
}
