package com.calrevia.sdkbase.lang;

import java.util.Locale;

/**
 * Messages shown to the player, in the device's language: Chinese for zh, English otherwise.
 */
public class LanguageManager {
    private static final LanguageManager instance = new LanguageManager();

    public static LanguageManager getInstance() {
        return instance;
    }

    private boolean isChinese() {
        // Read on every call, so a language change while running shows at once. Both zh_CN and
        // zh_TW count as Chinese.
        return "zh".equals(Locale.getDefault().getLanguage());
    }

    public String fbAppNotInstall() {
        return isChinese() ? "请先安装Facebook应用" : "Please install the Facebook app first";
    }
}
