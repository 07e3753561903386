/*
 * Keeps local favorites (likes) for songs, albums and stories in step with the server, using type
 * codes 0 for song, 1 for album and 2 for story throughout. When a login cookie exists, toggles
 * and batch changes first call the matching RequestManager endpoint and write FavoriteLog rows
 * only in its success callback; without a cookie they write the database directly. Read methods
 * join the FavoriteLog rows of one type with MusicLog, AlbumLog or StoryLog records and map them
 * into list models, reusing one shared list per type. The set methods import server lists into the
 * local tables, and the HttpEntity builders serialize ids as JSON bodies.
 */
package com.talsaro.android.KidApp.managers;

import android.content.Intent;

import com.activeandroid.ActiveAndroid;
import com.alibaba.fastjson.JSONObject;
import com.talsaro.android.KidApp.R;
import com.talsaro.android.KidApp.SugrKidApp;
import com.talsaro.android.KidApp.component.ToastComponent_;
import com.talsaro.android.KidApp.models.AlbumList;
import com.talsaro.android.KidApp.models.LikeAlbums;
import com.talsaro.android.KidApp.models.LikeSongs;
import com.talsaro.android.KidApp.models.MusicModel;
import com.talsaro.android.KidApp.models.RecordStorys;
import com.talsaro.android.KidApp.models.entity.AlbumLog;
import com.talsaro.android.KidApp.models.entity.FavoriteLog;
import com.talsaro.android.KidApp.models.entity.MusicLog;
import com.talsaro.android.KidApp.models.entity.StoryLog;
import com.talsaro.android.KidApp.network.SendUrl;
import com.talsaro.android.KidApp.receivers.NetWorkStateReceiver;
import com.talsaro.android.KidApp.utils.LogUtil;
import com.talsaro.android.KidApp.utils.Utils;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * 喜欢管理器
 *
 * 包含 {@code MusicModel}
 *    {@code RecordStorys}
 *    {@code AlbumList}
 *    {@code LikeSongs}
 *    {@code LikeAlbums}
 * 的管理工具
 */
public class FavoriteManager {
    /**
     * Lazily created shared instance; getInstance creates it on the first call and returns the
     * same object afterwards.
     */
    private static FavoriteManager instance;
    /**
     * Sends the like and unlike requests; its callbacks decide whether the local database is
     * changed.
     */
    private RequestManager requestManager = new RequestManager();
    /**
     * Reused result buffers: each getter clears and refills its own list, so a list returned
     * earlier changes contents on the next call of the same getter.
     */
    private List<MusicModel> musicModels = new ArrayList<>();
    private List<AlbumList.ResultEntity> albumLists = new ArrayList<>();
    private List<RecordStorys.ResultsEntity> storyLogs = new ArrayList<>();

    public static FavoriteManager getInstance() {
        if (instance == null) {
            instance = new FavoriteManager();
        }
        return instance;
    }

    /**
     * Package-private, so code outside this package has to go through getInstance.
     */
    FavoriteManager() {
    }

    /**
     * 添加或取消喜欢
     * @param type 0：歌曲 1：专辑 2：故事
     * @param id   喜欢的id
     */
    public void addFavorite(final int type, final String id) {
        /**
         * 已经喜欢则取消，否则添加
         * 未登录：只修改数据库
         * 登录但没有网络：提示网络不可用
         * 登录状态：网络请求成功后修改数据库
         */
        if (isFavorite(type, id)) {
            // A non-null cookie is taken as logged in; in that case the server must confirm before
            // the local row is removed.
            if (SugrKidApp.sugrSDKHelper.getCookie() != null) {
                // Logged in but offline: show a toast and change nothing, so the local favorite
                // stays as it was.
                if (!NetWorkStateReceiver.isNetworkUsalbe()) {
                    ToastComponent_.getInstance_(SugrKidApp.applicationContext).show(SugrKidApp.applicationContext.getString(R.string.network_unusable_tips));
                    return;
                }
                // Each type calls its own unlike endpoint; a type outside 0 to 2 sends nothing and
                // leaves the row in place.
                if (type == 0) {
                    requestManager.sSongUnlike(id, new SendUrl.HttpCallBack() {
                        @Override
                        public void onSuccess(String result) {
                            // The row is deleted only in onSuccess; onFailure is empty, so a
                            // failed request leaves the item liked and shows nothing.
                            FavoriteLog.deleteFavoriteLog(type,id);
                        }

                        @Override
                        public void onFailure(String msg) {

                        }
                    });
                } else if (type == 1) {
                    requestManager.sAlbumUnlike(id, new SendUrl.HttpCallBack() {
                        @Override
                        public void onSuccess(String result) {
                            FavoriteLog.deleteFavoriteLog(type,id);
                        }
                        @Override
                        public void onFailure(String msg) {
                        }
                    });
                } else if (type == 2) {
                    requestManager.sStoryUnLike(id, new SendUrl.HttpCallBack() {
                        @Override
                        public void onSuccess(String result) {
                            FavoriteLog.deleteFavoriteLog(type,id);
                        }
                        @Override
                        public void onFailure(String msg) {
                        }
                    });
                }
            }else
                FavoriteLog.deleteFavoriteLog(type,id);

        } else {
            // Same rules as the unlike branch: when logged in, the network must be usable and the
            // like request must succeed before the row is saved; when logged out, the row is saved
            // at once.
            if (SugrKidApp.sugrSDKHelper.getCookie() != null) {
                if (!NetWorkStateReceiver.isNetworkUsalbe()) {
                    ToastComponent_.getInstance_(SugrKidApp.applicationContext).show(SugrKidApp.applicationContext.getString(R.string.network_unusable_tips));
                    return;
                }
                if (type == 0) {
                    requestManager.sSongLike(id, new SendUrl.HttpCallBack() {
                        @Override
                        public void onSuccess(String result) {
                            FavoriteLog.saveFavoriteLog(type,id);
                        }

                        @Override
                        public void onFailure(String msg) {

                        }
                    });
                } else if (type == 1) {
                    requestManager.sAlbumLike(id, new SendUrl.HttpCallBack() {
                        @Override
                        public void onSuccess(String result) {
                            FavoriteLog.saveFavoriteLog(type,id);
                        }

                        @Override
                        public void onFailure(String msg) {

                        }
                    });
                } else if (type == 2) {
                    requestManager.sStoryLike(id, new SendUrl.HttpCallBack() {
                        @Override
                        public void onSuccess(String result) {
                            FavoriteLog.saveFavoriteLog(type,id);
                        }

                        @Override
                        public void onFailure(String msg) {

                        }
                    });
                }
            }else
                FavoriteLog.saveFavoriteLog(type,id);

        }
    }


    /**
     * 是否喜欢
     */
    public boolean isFavorite(int type, String id) {
        // Being liked means only that FavoriteLog has a row for this type and id.
        return FavoriteLog.queryFavoriteLog(type, id) != null;
    }

    /**
     * 获取喜欢的专辑列表
     */
    public  List<AlbumList.ResultEntity> getFavoriteAlbumList() {
        // Clearing the shared field makes each call rebuild from the database; callers still
        // holding the old list see it emptied and refilled.
        albumLists.clear();
        // Type 1 rows are album favorites; each fid is looked up in AlbumLog for the display
        // fields.
        List<FavoriteLog> favoriteLogs = FavoriteLog.queryByType(1);
        for (FavoriteLog f : favoriteLogs) {
            AlbumLog albumLog = AlbumLog.queryAlbumLog(String.valueOf(f.fid));
            // A favorite whose album record is missing is skipped, so the result can be shorter
            // than the number of album favorites.
            if (albumLog != null) {
                AlbumList.ResultEntity resultEntity = new AlbumList.ResultEntity();
                resultEntity.setTitle(albumLog.title);
                // AlbumLog keeps the id as text; a non-numeric id throws NumberFormatException
                // here and aborts the whole list.
                resultEntity.setAlbumId(Integer.parseInt(albumLog.id));
                resultEntity.setCover(albumLog.picture);
                resultEntity.setDescription(albumLog.description);
                resultEntity.setCount(albumLog.count);
                albumLists.add(resultEntity);
            }

        }

        return albumLists;
    }

    public List<RecordStorys.ResultsEntity> getFavoriteStories() {
        storyLogs.clear();
        // Type 2 rows are story favorites, each looked up through StoryLog.queryLog with 0 as the
        // first argument and the fid as text.
        List<FavoriteLog> favoriteLogs = FavoriteLog.queryByType(2);
        for (FavoriteLog log : favoriteLogs) {
            StoryLog storyLog = StoryLog.queryLog(0, String.valueOf(log.fid));
            // Entries with no story record, or with a null s_id, are dropped.
            if (storyLog != null && storyLog.s_id != null) {
                RecordStorys.ResultsEntity resultsEntity = new RecordStorys.ResultsEntity();
                // Every story built here is marked liked, since it came from the favorites table.
                resultsEntity.setLiked(true);
                resultsEntity.set__id(storyLog.s_id);
                resultsEntity.setTitle(storyLog.s_title);
                // Only one picture is rebuilt, from s_image, wrapped in a single-element list.
                RecordStorys.ResultsEntity.PicturesEntity picturesEntity = new RecordStorys.ResultsEntity.PicturesEntity();
                picturesEntity.setUrl(storyLog.s_image);
                List<RecordStorys.ResultsEntity.PicturesEntity> picturesEntities = new ArrayList<>();
                picturesEntities.add(picturesEntity);
                resultsEntity.setPictures(picturesEntities);
                // s_text3 holds the record count as text; it is parsed only when non-null, and a
                // non-numeric value throws NumberFormatException.
                if (storyLog.s_text3 != null)
                    resultsEntity.setRecords(Integer.valueOf(storyLog.s_text3));
                // s_des and s_text1 become the material description and background color, and
                // s_backMusic becomes the file url.
                RecordStorys.ResultsEntity.MaterialEntity materialEntity = new RecordStorys.ResultsEntity.MaterialEntity();
                materialEntity.setDescription(storyLog.s_des);
                materialEntity.setBgcolor(storyLog.s_text1);
                resultsEntity.setMaterial(materialEntity);
                RecordStorys.ResultsEntity.FileEntity fileEntity = new RecordStorys.ResultsEntity.FileEntity();
                fileEntity.setUrl(storyLog.s_backMusic);
                resultsEntity.setFile(fileEntity);
                storyLogs.add(resultsEntity);
            }
        }
        return storyLogs;
    }

    /**
     * 获取喜欢的音乐
     */
    public List<MusicModel> getFavoriteMusicModel() {
        musicModels.clear();
        // Type 0 rows are song favorites, joined to MusicLog by id; songs with no MusicLog row are
        // skipped.
        List<FavoriteLog> favoriteLogs = FavoriteLog.queryByType(0);
        for (FavoriteLog f : favoriteLogs) {
            MusicLog musicLog = MusicLog.queryMusicLog(String.valueOf(f.fid));
            if (musicLog != null) {
                MusicModel musicModel = new MusicModel();
                musicModel.setId(musicLog.id);
                musicModel.setName(musicLog.name);
                // The stored hash is used as the model's MD5 value.
                musicModel.setMD5(musicLog.hash);
                musicModel.setUrl(musicLog.url);
                musicModel.setImageurl(musicLog.picture);
                musicModel.setSinger(musicLog.singer);
                musicModel.setFilesize(musicLog.filesize);
                musicModels.add(musicModel);
            }
        }
        return musicModels;
    }


    /**
     * 从服务器添加喜欢音乐
     */
    public void setFavoriteSongs(List<LikeSongs.ResultEntity> list) {
        // A null or empty list does nothing.
        if (list != null && list.size() > 0) {
            for (LikeSongs.ResultEntity e : list) {
                // Only ids not already liked go through addFavorite. When logged in and online,
                // that sends a like request and saves the row in its callback; when logged out, it
                // saves the row at once.
                if (!isFavorite(0,String.valueOf(e.getSongId()))) {
                    addFavorite(0,String.valueOf(e.getSongId()));
                }
                // A MusicLog row is written for every entry, whether or not it was liked before,
                // with main_type 3.
                MusicLog musicLog = new MusicLog();
                musicLog.hash = e.getHash();
                musicLog.id = String.valueOf(e.getSongId());
                // Only the first picture and the first artist are kept; null or empty lists leave
                // those fields unset.
                if (e.getPicture() != null && e.getPicture().size() > 0)
                    musicLog.picture = e.getPicture().get(0);
                musicLog.name = e.getTitle();
                musicLog.url = e.getFilepath();
                if (e.getArtist() != null && e.getArtist().size() > 0)
                    musicLog.singer = e.getArtist().get(0);
                musicLog.like = e.getLiked();
                musicLog.main_type = 3;
                musicLog.filesize = e.getFilesize();
                musicLog.save();
            }
        }
    }

    /**
     * 从在服务器端更新喜欢的专辑
     */
    public void setFavoriteAlbums(List<LikeAlbums.ResultEntity> list) {
        if (list != null && list.size() > 0) {
            for (LikeAlbums.ResultEntity e : list) {
                // Unlike songs, album details are stored only for albums not yet liked, so
                // existing AlbumLog entries are not refreshed from this list.
                if (!isFavorite(1,String.valueOf(e.getAlbumId()))) {
                    addFavorite(1,String.valueOf(e.getAlbumId()));
                    // The album row is saved right away, even while the like request started by
                    // addFavorite is still pending.
                    AlbumLog.saveAlbumLog(String.valueOf(e.getAlbumId()), e.getTitle(), e.getCover(), e.getDescription(), e.getCount());
                }
            }
        }
    }

    /**
     * 从云端更新喜欢的故事列表
     */
    public void setFavoriteStories(List<RecordStorys.ResultsEntity> list){
        String title = "";
        String imageUrl = "";
        String recordNum = "";
        String des = "";
        String bgColor = "";
        String orginalUrl = "";
        // Utils.judgeList gates the loop, and entries with a null id are skipped.
        if (Utils.judgeList(list)) {
            for (int i = 0; i < list.size(); i++) {
                String id = list.get(i).get_id();
                if (null != id) {
                    // Same import pattern as songs: addFavorite runs only for ids not yet liked,
                    // and the story details are stored afterwards.
                    if(!isFavorite(2,id)){
                        addFavorite(2,id);
                    }
                    // Each field is read in its own try, so a null title, pictures, material or
                    // file does not stop the other fields from being read.
                    try {
                        title = list.get(i).getTitle();
                    } catch (NullPointerException e) {
                    }
                    try {
                        // Only the first picture's url is used; an empty picture list is caught
                        // the same way as a null.
                        imageUrl = list.get(i).getPictures().get(0).getUrl();
                    } catch (NullPointerException | IndexOutOfBoundsException e) {

                    }
                    try {
                        recordNum = String.valueOf(list.get(i).getRecords());
                    } catch (NullPointerException e) {

                    }
                    try {
                        des = list.get(i).getMaterial().getDescription();
                    } catch (NullPointerException e) {

                    }
                    try {
                        bgColor = list.get(i).getMaterial().getBgcolor();
                    } catch (NullPointerException e) {

                    }
                    try {
                        orginalUrl = list.get(i).getFile().getUrl();
                    } catch (NullPointerException e) {

                    }
                    // Stored with 0 as the last argument, the same literal that getFavoriteStories
                    // passes as the first argument of StoryLog.queryLog.
                    StoryLog.saveInDB(id, title, imageUrl, recordNum, des, bgColor, orginalUrl, 0);
                }
            }
        }
        // The broadcast is sent on every call, even for a null or empty list, so receivers hear of
        // each story import.
        Intent intent = new Intent();
        intent.setAction("com.talsaro.android.login_updata_main");
        SugrKidApp.applicationContext.sendBroadcast(intent);
    }


    /**
     * Builds a JSON body listing every locally liked id of one type. It returns null for a type
     * other than 0 to 2, or when the StringEntity cannot be built.
     */
    public HttpEntity getFavoriteHttpEntity(int type) {
        List<Integer> integers = new ArrayList<>();
        StringEntity stringEntity = null;
        JSONObject jsonObject = new JSONObject();
        if (type == 0) {
            // Song ids come from getFavoriteMusicModel, so favorites with no MusicLog row are left
            // out, and each id must parse as an integer; for example, ids "12" and "40" give
            // {"songId":[12,40]}.
            for (MusicModel e : getFavoriteMusicModel()) {
                integers.add(Integer.parseInt(e.getId()));
            }
            jsonObject.put("songId", integers);
            try {
                stringEntity = new StringEntity(jsonObject.toJSONString());
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }
        } else if (type == 1) {
            // Album ids likewise come from getFavoriteAlbumList, so favorites missing from
            // AlbumLog are skipped.
            for (AlbumList.ResultEntity e : getFavoriteAlbumList()) {
                integers.add(e.getAlbumId());
            }
            jsonObject.put("albumId", integers);
            try {
                stringEntity = new StringEntity(jsonObject.toJSONString());
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }
        } else if (type == 2){
            List<String> strings = new ArrayList<>();
            // Story ids are taken straight from FavoriteLog as strings, under the key songs,
            // without checking StoryLog.
            List<FavoriteLog> favoriteLogs = FavoriteLog.queryByType(2);
            if (Utils.judgeList(favoriteLogs)) {
                for (int i = 0; i < favoriteLogs.size(); i++) {
                    strings.add(favoriteLogs.get(i).fid);
                }
            }
            jsonObject.put("songs", strings);
            try {
                stringEntity = new StringEntity(jsonObject.toJSONString());
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }
        }
        // The JSON is logged even when no entity was built.
        LogUtil.e("json:" + jsonObject.toJSONString());
        return stringEntity;
    }


    /**
     * Batch unlike for the given songs (type 0) or albums (any other type); the other list is not
     * read. It returns the JSON entity only when logged in and null otherwise, and song ids must
     * parse as integers.
     */
    public HttpEntity cancelFavoriteList(final List<MusicModel> songlist, final List<AlbumList.ResultEntity> albumlist, int type) {
        StringEntity stringEntity = null;
        List<Integer> integers = new ArrayList<>();
        JSONObject jsonObject = new JSONObject();
        if (type == 0) {
            for (MusicModel e : songlist) {
                integers.add(Integer.parseInt(e.getId()));
            }
            jsonObject.put("songId", integers);
            // Logged in: post the id list and delete the local rows only on success. Logged out:
            // delete at once. There is no network check here, unlike addFavorite.
            if (SugrKidApp.sugrSDKHelper.getCookie() != null) {
                try {
                    stringEntity = new StringEntity(jsonObject.toJSONString());
                } catch (UnsupportedEncodingException e1) {
                    e1.printStackTrace();
                }
                if (stringEntity != null) {
                    requestManager.sPostSongsUnlike(stringEntity, new SendUrl.HttpCallBack() {
                        @Override
                        public void onSuccess(String result) {
                            deleteFavoriteSongsLog(songlist);
                        }
                        @Override
                        public void onFailure(String msg) {
                        }
                    });
                }
            }else
                deleteFavoriteSongsLog(songlist);
        } else {
            for (AlbumList.ResultEntity e : albumlist) {
                integers.add(e.getAlbumId());
            }
            jsonObject.put("albumId", integers);
            if (SugrKidApp.sugrSDKHelper.getCookie() != null) {
                try {
                    stringEntity = new StringEntity(jsonObject.toJSONString());
                } catch (UnsupportedEncodingException e1) {
                    e1.printStackTrace();
                }
                if (stringEntity != null) {
                    requestManager.sPostAlbumUnlike(stringEntity, new SendUrl.HttpCallBack() {
                        @Override
                        public void onSuccess(String result) {
                            deleteFavoriteAlbumsLog(albumlist);
                        }

                        @Override
                        public void onFailure(String msg) {
                        }
                    });
                }
            }else
                deleteFavoriteAlbumsLog(albumlist);
        }
        return stringEntity;
    }

    /**
     * Deletes all song favorite rows in one transaction, so an exception partway through rolls
     * back every deletion.
     */
    private void deleteFavoriteSongsLog(final List<MusicModel> models){
        try {
            ActiveAndroid.beginTransaction();
            for (MusicModel model : models) {
                FavoriteLog.deleteFavoriteLog(0, model.getId());
            }
            // An exception skips this call, so endTransaction in the finally block rolls back and
            // either all rows change or none do.
            ActiveAndroid.setTransactionSuccessful();
        } finally {
            ActiveAndroid.endTransaction();
        }
    }

    /**
     * Album version of the same transactional delete; album ids are turned into text by string
     * concatenation.
     */
    private void deleteFavoriteAlbumsLog(final List<AlbumList.ResultEntity> entities){
        try {
            ActiveAndroid.beginTransaction();
            for (AlbumList.ResultEntity entity : entities) {
                FavoriteLog.deleteFavoriteLog(1, "" + entity.getAlbumId());
            }
            ActiveAndroid.setTransactionSuccessful(); // 提交所以操作。 不提交默认回滚
        } finally {
            ActiveAndroid.endTransaction();
        }
    }




    /**
     * Batch like for songs (type 0) or albums (type 1); any other type builds nothing and returns
     * null. When logged in, rows are saved only after the server accepts; when logged out, they
     * are saved immediately.
     */
    public HttpEntity addFavoriteList(final List<MusicModel> songlist, final List<AlbumList.ResultEntity> albumlist, int type) {
        StringEntity stringEntity = null;
        List<Integer> integers = new ArrayList<>();
        JSONObject jsonObject = new JSONObject();
        if (type == 0) {
            for (MusicModel e : songlist) {
                integers.add(Integer.parseInt(e.getId()));
            }
            jsonObject.put("songId", integers);
            if (SugrKidApp.sugrSDKHelper.getCookie() != null) {
                try {
                    stringEntity = new StringEntity(jsonObject.toJSONString());
                } catch (UnsupportedEncodingException e1) {
                    e1.printStackTrace();
                }
                if (stringEntity != null) {
                    requestManager.sPostSongsLike(stringEntity, new SendUrl.HttpCallBack() {
                        @Override
                        public void onSuccess(String result) {
                            addFavoriteSongsLog(songlist);
                        }

                        @Override
                        public void onFailure(String msg) {
                        }
                    });
                }
            }else
                addFavoriteSongsLog(songlist);
        } else if (type == 1) {
            for (AlbumList.ResultEntity e : albumlist) {
                integers.add(e.getAlbumId());
            }
            jsonObject.put("albumId", integers);
            if (SugrKidApp.sugrSDKHelper.getCookie() != null) {
                try {
                    stringEntity = new StringEntity(jsonObject.toJSONString());
                } catch (UnsupportedEncodingException e1) {
                    e1.printStackTrace();
                }
                if (stringEntity != null) {
                    requestManager.sPostAlbumsLike(stringEntity, new SendUrl.HttpCallBack() {
                        @Override
                        public void onSuccess(String result) {
                            addFavoriteAlbumsLog(albumlist);
                        }
                        @Override
                        public void onFailure(String msg) {
                        }
                    });
                }
            }else
                addFavoriteAlbumsLog(albumlist);
        }
        return stringEntity;
    }

    /**
     * Saves album favorite rows in one transaction; only FavoriteLog rows are written, with no
     * AlbumLog details.
     */
    private void addFavoriteAlbumsLog(List<AlbumList.ResultEntity> entities){
        try {
            ActiveAndroid.beginTransaction();
            for (AlbumList.ResultEntity entity : entities) {
                FavoriteLog.saveFavoriteLog(1, "" + entity.getAlbumId());
            }
            ActiveAndroid.setTransactionSuccessful(); // 提交所以操作。 不提交默认回滚
        } finally {
            ActiveAndroid.endTransaction();
        }
    }
    /**
     * Each song's model is saved with saveInDatabase(3) together with its favorite row, all inside
     * one transaction, so a failure leaves none of them written.
     */
    private void addFavoriteSongsLog(List<MusicModel> models){
        try {
            ActiveAndroid.beginTransaction();
            for (MusicModel model : models) {
                model.saveInDatabase(3);
                FavoriteLog.saveFavoriteLog(0, model.getId());
            }
            ActiveAndroid.setTransactionSuccessful(); // 提交所以操作。 不提交默认回滚
        } finally {
            ActiveAndroid.endTransaction();
        }
    }
}
