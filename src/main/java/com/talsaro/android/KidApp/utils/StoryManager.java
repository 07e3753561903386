/*
 * Collects recorded-story result entries in an in-memory list, appended in call order with no
 * duplicate check.
 */
package com.talsaro.android.KidApp.utils;

import com.talsaro.android.KidApp.models.RecordStorys;

import java.util.ArrayList;
import java.util.List;

public class StoryManager {
    private  List<RecordStorys.ResultsEntity> resultsEntities;
    private static StoryManager storyManager=null;
    public StoryManager (){
        resultsEntities=new ArrayList<>();
    }
    /**
     * Builds the shared instance on first call and returns that same one afterwards.
     */
    public  StoryManager getInstance(){
        if(storyManager==null){
             storyManager=new StoryManager();
        }
        return storyManager;
    }

    public void add( RecordStorys.ResultsEntity resultsEntity){
        resultsEntities.add(resultsEntity);
    }
}
