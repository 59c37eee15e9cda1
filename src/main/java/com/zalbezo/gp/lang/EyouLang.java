package com.zalbezo.gp.lang;

import android.app.Activity;

import com.zalbezo.gp.langselect.LangSelectDialog;
import com.zalbezo.gp.listener.OnLangListener;
import com.zalbezo.gp.utils.LogUtil;
import com.zalbezo.gp.utils.SpUtils;

/**
 * 选择语言
 */
public class EyouLang {

    public static volatile EyouLang instance;

    /**
     * Lazily creates one shared instance with double-checked locking on the volatile field.
     */
    public static EyouLang init() {
        if (instance == null) {
            synchronized (EyouLang.class) {
                if (instance == null) {
                    instance = new EyouLang();
                }
            }
        }
        return instance;
    }

    public void showLangDialog(Activity activity, OnLangListener listener) {
        String lang = SpUtils.INSTANCE.getSpValue(activity, "lang", "def");

        LogUtil.d("showLangDialog lang:" + lang);
        // "def" is the fallback passed above, so the dialog appears only when no language is
        // saved. Otherwise the listener is called directly and must be non-null.
        if (lang.equals("def")) {
            new LangSelectDialog(activity, listener);
        } else {
            listener.onSuccess();
        }
    }
}
