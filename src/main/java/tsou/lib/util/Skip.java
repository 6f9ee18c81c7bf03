/*
 * Builds and starts intents for channel lists and content detail screens. List intents pick the
 * activity from the channel type. Every detail entry point funnels into skip(), which sends the
 * id, type and typeid extras together with a ContentBean preview copied from the list item.
 * skipToContentActivity derives both the screen and the id from the type and bean, while the other
 * entry points take the id from the caller.
 */
package tsou.lib.util;

import android.content.Context;
import android.content.Intent;

import tsou.lib.activity.ListNeedsActivity;
import tsou.lib.activity.TsouGroupDetailsActivity;
import tsou.lib.activity.TsouImageDetailsActivity;
import tsou.lib.activity.TsouListActivity;
import tsou.lib.activity.TsouNewsDetailsActivity;
import tsou.lib.activity.TsouProductDetailsActivity;
import tsou.lib.activity.TsouShowDetailsActivity;
import tsou.lib.activity.TypeOtherActivity;
import tsou.lib.base.TsouBean;
import tsou.lib.bean.ChannelBean;
import tsou.lib.bean.ContentBean;
import tsou.lib.bean.ImageListBean;
import tsou.lib.bean.NewsListBean;
import tsou.lib.config.TypeConstant;

/**
 * 界面跳转：频道列表、各类型的详情
 */
public class Skip {
	private Context mContext;

	public Skip(Context context) {
		mContext = context;
	}

	/** 频道列表：供求进供求列表，我的分享进分享列表，其余进 TsouListActivity */
	public Intent getListIntent(String type, String typeid, String chid, String title) {
		Class<?> cls;
		// Calling equals on the constant lets a null type fall through to TsouListActivity.
		if (TypeConstant.NEEDS.equals(type)) {
			cls = ListNeedsActivity.class;
		} else if (TypeConstant.SHARE.equals(type)) {
			cls = TypeOtherActivity.class;
		} else {
			cls = TsouListActivity.class;
		}
		return new Intent(mContext, cls).putExtra("ExtraType", type).putExtra("ExtraTypeID", typeid)
				.putExtra("ExtraChid", chid).putExtra("ExtraTitle", title).putExtra("ExtraHasBack", true);
	}

	public Intent getListIntent(ChannelBean bean) {
		return getListIntent(bean.getType(), bean.getTypeid(), bean.getChid(), bean.getTitle());
	}

	public void skipToListActivity(ChannelBean bean) {
		mContext.startActivity(getListIntent(bean));
	}

	/** 按内容类型进入详情 */
	public void skipToContentActivity(String type, String typeid, TsouBean bean) {
		// 条目自己的 typeid（如投票 1000）优先于栏目的
		skip(contentClass(type), contentId(bean), type, HelpClass.isEmpty(bean.getTypeid()) ? typeid : bean.getTypeid(), "",
				bean, bean);
	}

	/** 内容类型对应的详情界面 */
	private Class<?> contentClass(String type) {
		// Four types get their own screen; every other value, null included, opens
		// TsouNewsDetailsActivity.
		if (TypeConstant.IMAGE.equals(type)) {
			return TsouImageDetailsActivity.class;
		} else if (TypeConstant.PRODUCT.equals(type)) {
			return TsouProductDetailsActivity.class;
		} else if (TypeConstant.GROUP.equals(type)) {
			return TsouGroupDetailsActivity.class;
		} else if (TypeConstant.SHOW.equals(type)) {
			return TsouShowDetailsActivity.class;
		}
		// news、txt、blog、needs、company
		return TsouNewsDetailsActivity.class;
	}

	public void skipToCompanyContentActivity(String id, String type, String typeid, String extra, TsouBean bean,
			TsouBean item) {
		// Always the news detail screen, whatever the type.
		skip(TsouNewsDetailsActivity.class, id, type, typeid, extra, bean, item);
	}

	public void skipToGroupContentActivity(String id, String type, String typeid, String extra, TsouBean bean,
			TsouBean item) {
		skip(TsouGroupDetailsActivity.class, id, type, typeid, extra, bean, item);
	}

	public void skipToProductContentActivity(String id, String type, String typeid, String extra, TsouBean bean,
			TsouBean item) {
		// Unlike the two methods above, the screen follows the type through contentClass.
		skip(contentClass(type), id, type, typeid, extra, bean, item);
	}

	/**
	 * 详情页读取：ExtraID 内容编号（ExtraChid 同为内容编号），
	 * ExtraContentBean 先显示的内容（取自列表条目 item），ExtraPageURL 分享用的页面地址（加上编号）
	 */
	private void skip(Class<?> cls, String id, String type, String typeid, String extra, TsouBean bean, TsouBean item) {
		// The preview fields come from item while ExtraTitle comes from bean;
		// skipToContentActivity passes the same object as both.
		ContentBean content = new ContentBean();
		content.setId(id);
		content.setTitle(item.getTitle());
		content.setLogo(item.getLogo());
		content.setType(type);
		content.setChid(item.getChid());
		content.setDes(item.getDes());
		content.setRegtime(item.getRegtime());
		// ExtraChid carries the content id, not the item's channel id, which travels inside the
		// ContentBean; a null typeid is sent as "".
		Intent intent = new Intent(mContext, cls).putExtra("ExtraID", id).putExtra("ExtraType", type)
				.putExtra("ExtraTypeID", typeid == null ? "" : typeid).putExtra("ExtraTitle", bean.getTitle())
				.putExtra("ExtraChid", id).putExtra("Extra", extra)
				.putExtra("ExtraPageURL", ServersPort.prefix(type) + "_Content?id=")
				.putExtra("ExtraContentBean", content).putExtra("ExtraHasBack", true);
		mContext.startActivity(intent);
	}

	/** 列表条目的内容编号：新闻、图片等列表为 iid，其余为 id */
	private String contentId(TsouBean bean) {
		String iid = null;
		if (bean instanceof NewsListBean) {
			iid = ((NewsListBean) bean).getIid();
		} else if (bean instanceof ImageListBean) {
			iid = ((ImageListBean) bean).getIid();
		}
		// A non-empty iid wins; for example, a NewsListBean whose iid is "" falls back to getId().
		return HelpClass.isEmpty(iid) ? bean.getId() : iid;
	}
}
