package com.veldelin.xiaohua;

import com.veldelin.xiaohua.model.Joke;
import com.veldelin.xiaohua.model.Picture;
import com.veldelin.xiaohua.model.Type;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Process-wide caches shared by all screens. List maps are keyed by type id as a string.
 */
public class LaifudaoData {

    public static final Hashtable<String, List<Picture>> mImageLists = new Hashtable<String, List<Picture>>();
    public static final Hashtable<String, List<Joke>> mJokeLists = new Hashtable<String, List<Joke>>();
    public static final List<Type> mListFromNet = new ArrayList<Type>();
    /**
     * Set under mListFromNet's lock, followed by a notify, because loaders wait on that monitor
     * until this is true.
     */
    public static boolean mIsTypeLoaded = false;
}
