/*
 * Opens the search screen across all modules: it sets the shared search flag and clears the
 * channel and type filters before the parent onCreate reads them.
 */
package tsou.lib.activity;

import android.os.Bundle;

import tsou.lib.config.StaticConstant;
import tsou.lib.config.TsouConfig;

/**
 * 设置中的查询：在所有模块中搜索
 */
public class SettingSearchActivity extends MainSearchActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		TsouConfig.IS_MENU_SEARCH_ALL = true;// 设置为搜索所有模块
		StaticConstant.searchChid = "";
		StaticConstant.searchType = "";
		super.onCreate(savedInstanceState);
	}
}
