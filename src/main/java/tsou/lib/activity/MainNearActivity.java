package tsou.lib.activity;

import tsou.lib.activitynew.Nearby;

/**
 * 地图模块（底部 MAP 标签）中的周边页面
 */
public class MainNearActivity extends Nearby {
}
