/*
 * Shows the category browser: three grids filled from groups 0, 1 and 2 of the sub-category
 * response, plus fixed category buttons. Each tap opens an AlbumListFragment_ for the chosen
 * category through the host's IReplace. After the views are bound, a previously saved response, if
 * there is one, fills the grids at once; then a fresh request refills them. The raw reply text is
 * kept in jResponse and saved in onDestroy for the next start. Every connectivity broadcast after
 * the first one sends the request again while mobile or Wi-Fi is connected.
 */
package com.talsaro.android.KidApp.fragments;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ScrollView;

import com.alibaba.fastjson.JSON;
import com.squareup.okhttp.Call;
import com.talsaro.android.KidApp.R;
import com.talsaro.android.KidApp.interfaces.IReplace;
import com.talsaro.android.KidApp.managers.RequestManager;
import com.talsaro.android.KidApp.models.SubCategory;
import com.talsaro.android.KidApp.network.SendUrl;
import com.talsaro.android.KidApp.utils.LogUtil;
import com.talsaro.android.KidApp.utils.SharedMethodUtils;
import com.talsaro.android.KidApp.utils.ViewUtil;
import com.talsaro.android.KidApp.views.adapters.MainCfcAdapter;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.Receiver;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_cfc)
public class CfcFragment extends Fragment{

    @ViewById(R.id.fragment_cfc_age)
    GridView fragment_cfc_age;
    @ViewById(R.id.fragment_cfc_learn)
    GridView fragment_cfc_learn;
    @ViewById(R.id.fragment_cfc_scene)
    GridView fragment_cfc_scene;
    @ViewById(R.id.fragment_cfc_sv)
    ScrollView fragment_cfc_sv;


    private IReplace iReplace;
    /**
     * One bundle is reused by every click; each handler clears it before putting the id and name.
     */
    Bundle bundle = new Bundle();
    SubCategory subCategory;
    /**
     * The categories hold groups 0, 1 and 2 of the response; the titles lists hold their titles,
     * padded for the grids.
     */
    List<SubCategory.ResultEntity> ageCategories, learnCategories, sceneCategories;
    /**
     * Reads and writes the saved sub-category response.
     */
    SharedMethodUtils sharedMethodUtils = new SharedMethodUtils();
    List<String> ageTitles = new ArrayList<>();
    List<String> learnTitles = new ArrayList<>();
    List<String> sceneTitles = new ArrayList<>();
    /**
     * The latest request, cancelled in onDestroy; a refetch on connectivity change overwrites it.
     */
    Call call;
    /**
     * Raw text of the last successful reply; it stays empty until one arrives, and only a
     * non-empty value is saved.
     */
    String jResponse = "";
    /**
     * Static, so it counts broadcasts across every instance in the process. It starts at -1, so
     * only the very first broadcast is skipped.
     */
    public static int flag = -1;

    @AfterViews
    public void initCfcFragment() {
        // The host activity must implement IReplace for the click handlers to navigate.
        iReplace = (IReplace)getActivity();
        try {
            String response = sharedMethodUtils.getSubCategoryResponse(getActivity());
            // An empty saved response means nothing was stored yet, so the grids wait for the
            // network.
            if (!response.equals("")) {
                // A bad cached response is only printed, so the network request below still runs
                // and its reply replaces the cache.
                try {
                    SubCategory s = JSON.parseObject(response, SubCategory.class);
                    initSubCategoryLists(s);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Runs whether or not a saved response was found, so fresh data always replaces the
            // saved one.
            initSubView();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void initSubView() throws Exception{
        RequestManager requestManager = new RequestManager();
        call = requestManager.sSubCategories(new SendUrl.HttpCallBack() {
            @Override
            public void onFailure(String msg) {
                //请求失败
            }

            @Override
            public void onSuccess(String response) {
                if(getActivity() != null) {
                    // Kept before parsing, so a reply that then fails to parse is still saved on
                    // destroy.
                    jResponse = response;
                    subCategory = JSON.parseObject(response, SubCategory.class);
                    // Called on the callback's thread; initSubCategoryLists moves the adapter work
                    // onto the UI thread itself.
                    initSubCategoryLists(subCategory);
                }
            }
        });
        LogUtil.e("main onresume8");
    }



    //刷新列表
    private void initSubCategoryLists(SubCategory s) {

        //拿到返回值内容
        ageCategories = s.getResult().get(0);
        // The result must hold at least three groups; groups 0, 1 and 2 fill the age, learning and
        // scene grids in that order.
        learnCategories = s.getResult().get(1);
        sceneCategories = s.getResult().get(2);

        // Cleared because this method runs twice, once for the saved response and once for the
        // network reply, and must not append to the earlier titles.
        ageTitles.clear();
        learnTitles.clear();
        sceneTitles.clear();
        //年龄ListView
        for(SubCategory.ResultEntity e : ageCategories){
            ageTitles.add(e.getTitle());
        }
        // Pads the titles to a multiple of three. For example, 7 titles give 7 % 3 = 1, so x = 2
        // blanks are added for 9 cells; a size already divisible by three gets none.
        if(ageTitles.size()%3 != 0){
            int x = 3 - ageTitles.size()%3;
            for(int i = 0; i < x; ++i){
                ageTitles.add("");
            }
        }

        //学习ListView
        for(SubCategory.ResultEntity e : learnCategories){
            learnTitles.add(e.getTitle());
        }
        if(learnTitles.size()%3 != 0){
            int x = 3 - learnTitles.size()%3;
            for(int i = 0; i < x; ++i){
                learnTitles.add("");
            }
        }

        //场景ListView
        for(SubCategory.ResultEntity e : sceneCategories){
            sceneTitles.add(e.getTitle());
        }
        if(sceneTitles.size()%3 != 0){
            int x = 3 - sceneTitles.size()%3;
            for(int i = 0; i < x; ++i){
                // The scene grid is padded with a single space rather than an empty string.
                sceneTitles.add(" ");
            }
        }
        if(getActivity() != null){
            // Adapters are set on the UI thread because this method can run on the network
            // callback's thread.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    fragment_cfc_age.setFocusable(false);
                    fragment_cfc_learn.setFocusable(false);
                    fragment_cfc_scene.setFocusable(false);
                    fragment_cfc_age.setAdapter(new MainCfcAdapter(getActivity(), ageTitles));
                    fragment_cfc_learn.setAdapter(new MainCfcAdapter(getActivity(), learnTitles));
                    fragment_cfc_scene.setAdapter(new MainCfcAdapter(getActivity(), sceneTitles));
                }
            });
        }



    }


    @ItemClick(R.id.fragment_cfc_age)
    public void fragment_cfc_age(int position){
        // Blank padding cells lie at or past ageCategories.size(), so this check ignores clicks on them.
        if(position >= 0 && position < ageCategories.size()){
            bundle.clear();
            bundle.putInt("category_id",ageCategories.get(position).getCategoryId());
            bundle.putString("category_name", ageCategories.get(position).getTitle());
            iReplace.replaceWithParams(new AlbumListFragment_(),bundle);
        }
    }



    @ItemClick(R.id.fragment_cfc_learn)
    public void fragment_cfc_learn(int position){
        // Same bounds check as the age grid, so padding cells in the learning grid do nothing.
        if(position >= 0 && position < learnCategories.size()){
            bundle.clear();
            bundle.putInt("category_id",learnCategories.get(position).getCategoryId());
            bundle.putString("category_name", learnCategories.get(position).getTitle());
            iReplace.replaceWithParams(new AlbumListFragment_(),bundle);
        }
    }

    @ItemClick(R.id.fragment_cfc_scene)
    public void fragment_cfc_scene(int position){
        if(position >= 0 && position < sceneCategories.size()){
            bundle.clear();
            bundle.putInt("category_id",sceneCategories.get(position).getCategoryId());
            bundle.putString("category_name", sceneCategories.get(position).getTitle());
            iReplace.replaceWithParams(new AlbumListFragment_(),bundle);
        }
    }


    @Click(R.id.fragment_cfc_chinese_story_ll)
    public void fragment_cfc_chinese_story_ll(){
        bundle.clear();
        // The fixed buttons pass set ids, 10001 to 10007, with titles from string resources
        // instead of data from the response.
        bundle.putInt("category_id",10001);
        bundle.putString("category_name",getResources().getString(R.string.fragment_cfc_chinese_story));
        iReplace.replaceWithParams(new AlbumListFragment_(),bundle);
    }

    @Click(R.id.fragment_cfc_chinese_childmusic_ll)
    public void fragment_cfc_chinese_childmusic_ll(){
        bundle.clear();
        bundle.putInt("category_id",10002);
        bundle.putString("category_name",getResources().getString(R.string.fragment_cfc_chinese_childmusic));
        iReplace.replaceWithParams(new AlbumListFragment_(),bundle);
    }

    @Click(R.id.fragment_cfc_en_story_ll)
    public void fragment_cfc_en_story_ll(){
        bundle.clear();
        bundle.putInt("category_id",10003);
        bundle.putString("category_name",getResources().getString(R.string.fragment_cfc_en_story));
        iReplace.replaceWithParams(new AlbumListFragment_(),bundle);
    }
    @Click(R.id.fragment_cfc_en_music_ll)
    public void fragment_cfc_en_music_ll(){
        bundle.clear();
        bundle.putInt("category_id",10004);
        bundle.putString("category_name",getResources().getString(R.string.fragment_cfc_en_music));
        iReplace.replaceWithParams(new AlbumListFragment_(),bundle);
    }
    @Click(R.id.fragment_cfc_sinology_ll)
    public void fragment_cfc_sinology_ll(){
        bundle.clear();
        bundle.putInt("category_id",10005);
        bundle.putString("category_name",getResources().getString(R.string.fragment_cfc_sinology));
        iReplace.replaceWithParams(new AlbumListFragment_(),bundle);
    }
    @Click(R.id.fragment_cfc_pack_ll)
    public void fragment_cfc_pack_ll(){
        bundle.clear();
        bundle.putInt("category_id",10006);
        bundle.putString("category_name",getResources().getString(R.string.fragment_cfc_pack));
        iReplace.replaceWithParams(new AlbumListFragment_(),bundle);
    }
    @Click(R.id.fragment_cfc_anchor_ll)
    public void fragment_cfc_anchor_ll(){
        bundle.clear();
        bundle.putInt("category_id",10007);
        bundle.putString("category_name",getResources().getString(R.string.fragment_cfc_anchor));
        iReplace.replaceWithParams(new AlbumListFragment_(),bundle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_cfc, container, false);

        ViewUtil.scaleContentView((ViewGroup) rootView);
        return rootView;
    }

    @Override
    public void onDestroy(){
        //缓存分类列表内容

        if(!jResponse.equals("")){
            // Saved before super.onDestroy while the fragment is still attached, so the next start
            // can show these categories before its own request returns.
            sharedMethodUtils.saveSubCategoryResponse(getActivity(), jResponse);
        }
        super.onDestroy();
        // Cancels the request still in flight, if any.
        if(call != null)
            call.cancel();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Receiver(actions = "android.net.conn.CONNECTIVITY_CHANGE")
    protected void onAction1(Intent intent){
        // Counts every broadcast. The first one brings flag to 0 and does nothing; later ones
        // refetch only when mobile or Wi-Fi reports connected.
        flag++;
        if(flag != 0){
            ConnectivityManager connectMgr = (ConnectivityManager) getActivity()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mobNetInfo = connectMgr
                    .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            NetworkInfo wifiNetInfo = connectMgr
                    .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if ((mobNetInfo != null && mobNetInfo.isConnected()) || (wifiNetInfo != null && wifiNetInfo.isConnected())) {
                //执行操作
                try {
                    // The titles start over in new lists before the refetch, so the grids keep the
                    // lists they show until they are rebuilt when the response arrives.
                    ageTitles = new ArrayList<>();
                    learnTitles = new ArrayList<>();
                    sceneTitles = new ArrayList<>();
                    initSubView();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
    }

}
