/*
 * Shows a paged list of needs records in an XListView, with two tab buttons that switch between
 * info types "1" and "2". onCreate reads the intent extras, builds the views and adapter, then
 * requests type "1". That order matters because getListData reads mAdapter.getPageIndex().
 * mInfoType keeps the last requested type, so pull-up paging and the return from the publish
 * screen reload the same list.
 */
package tsou.lib.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import java.util.ArrayList;
import java.util.List;

import tsou.lib.R;
import tsou.lib.adapter.NeedsAdapter;
import tsou.lib.base.TsouBean;
import tsou.lib.base.TsouProtocolActivity;
import tsou.lib.bean.AsyncResult;
import tsou.lib.bean.NeedsBean;
import tsou.lib.common.Async;
import tsou.lib.config.TypeConstant;
import tsou.lib.util.Skip;
import tsou.lib.util.Utils;
import tsou.widget.XListView;

/*该类用于处理  需求bt_list 列表*/
public class ListNeedsActivity extends TsouProtocolActivity implements View.OnClickListener,AdapterView.OnItemClickListener,XListView.IXListViewListener {
    private XListView xListView;
    /**
     * Holds the loaded rows and supplies the page index sent with every list request.
     */
    private NeedsAdapter mAdapter;

    public static final int ADVERTISING_END = 1000;

    private String mType;
    private String mTypeID;
    private String mChid;

    private Button btn_qgxx;//求购信息
    private Button btn_gyxx;//供应信息

    /**
     * View id of the selected tab button; onClick compares against it so tapping the tab already
     * selected does nothing.
     */
    public int isShowButton;

    /**
     * Last type passed to getListData, reused by onLoadMore and onActivityResult.
     */
    private String mInfoType="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.needs);

        initData();
        initView();
        // Must follow initView, since getListData reads the page index from mAdapter.
        getListData("1");
    }

    private void initData(){
        /*常见接受*/
        Intent intent = getIntent();
        mType = intent.getStringExtra("ExtraType");
        mTypeID = intent.getStringExtra("ExtraTypeID");
        mChid = intent.getStringExtra("ExtraChid");
        // Missing extras become empty strings so they can be sent in requests and forwarded to the
        // publish screen without null checks.
        mType = mType == null ? "": mType;
        mTypeID = mTypeID == null ? "":mTypeID;
        mChid = mChid == null?"":mChid;
    }

    private void getListData(String type){
        mInfoType=type;
        // When there is no connection no request is made and mToastShow is shown instead.
        if(Utils.isConnect(ListNeedsActivity.this)){
            // Sends channel id, type, an empty string, the info type and the adapter's current
            // page index.
            mCommonAsyncTask.taskGetList(mChid,mType, "",type, mAdapter.getPageIndex(), new Async.TaskStatusListener<AsyncResult<TsouBean>>() {
                @Override
                public void onResult(AsyncResult.ResultType status,AsyncResult<TsouBean> result,Async.LoadedFrom loadedFrom) {
                    if(status == AsyncResult.ResultType.SUCCESS){
                        List<NeedsBean> list = new ArrayList<NeedsBean>();
                        for (TsouBean bean : result.list){
                            // Each result item is cast to NeedsBean, so the result list must hold
                            // only NeedsBean objects or a ClassCastException is thrown.
                            list.add((NeedsBean) bean);
                        }
                        mAdapter.refresh(list);

                    }else if(status == AsyncResult.ResultType.EMPTY){
                        // An EMPTY result ends paging through stopLoadMoreEnd; any other failure
                        // only stops the current load-more.
                        xListView.stopLoadMoreEnd();
                    }else{
                        xListView.stopLoadMore();
                    }
                    // Runs for every status, so the loading dialog closes on success and failure
                    // alike.
                    Utils.onfinishDialog();
                }
            });
        }else{
            mToastShow.show();
        }
    }


    public void initView(){

        this.btn_qgxx=(Button)this.findViewById(R.id.btn_qgxx);
        this.btn_qgxx.setOnClickListener(this);
        this.btn_gyxx=(Button)this.findViewById(R.id.btn_gyxx);
        this.btn_gyxx.setOnClickListener(this);

        xListView = (XListView) findViewById(R.id.xListView);
        xListView.setOnItemClickListener(this);
        xListView.setPullLoadEnable(true);
        xListView.setXListViewListener(this);

        mAdapter = new NeedsAdapter(ListNeedsActivity.this);
        xListView.setAdapter(mAdapter);

        // Initial styling marks the gyxx tab as selected, matching the type "1" request made in
        // onCreate.
        btn_gyxx.setBackgroundResource(R.drawable.record_fb_bg2);
        btn_qgxx.setBackgroundResource(R.drawable.record_fb_bg);
        btn_gyxx.setTextColor(0xFFAF062E);
        btn_qgxx.setTextColor(0xF0000000);
        isShowButton=btn_gyxx.getId();

        mMainRightView.setText("发布");
        mMainRightView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_gyxx) {
            if (isShowButton != btn_gyxx.getId()) {
                btn_gyxx.setBackgroundResource(R.drawable.record_fb_bg2);
                btn_qgxx.setBackgroundResource(R.drawable.record_fb_bg);
                btn_gyxx.setTextColor(0xFFAF062E);
                btn_qgxx.setTextColor(0xF0000000);
                isShowButton=btn_gyxx.getId();
                // Existing rows are cleared before loading the other type, so the two lists never
                // mix.
                mAdapter.clear();
                getListData("1");
            }
        } else if (v.getId() == R.id.btn_qgxx) {
            if (isShowButton != btn_qgxx.getId()) {
                btn_qgxx.setBackgroundResource(R.drawable.record_fb_bg2);
                btn_gyxx.setBackgroundResource(R.drawable.record_fb_bg);
                btn_qgxx.setTextColor(0xFFAF062E);
                btn_gyxx.setTextColor(0xF0000000);
                isShowButton=btn_qgxx.getId();
                mAdapter.clear();
                getListData("2");
            }
        } else if(v.getId() == R.id.main_right_btn){
            Intent intent = new Intent(ListNeedsActivity.this, EditNeedsFbActivity.class);
            intent.putExtra("ExtraTitle", "发布信息");
            intent.putExtra("ExtraType", mType);
            intent.putExtra("ExtraTypeID", mTypeID);
            intent.putExtra("ExtraChid", mChid);
            // Request code 1; onActivityResult ignores both the code and the result code and
            // always reloads.
            startActivityForResult(intent, 1);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Skip skip = new Skip(ListNeedsActivity.this);
        // Opens the content screen with type TypeConstant.NEEDS, "0", and the adapter item at the
        // tapped position.
        skip.skipToContentActivity(TypeConstant.NEEDS, "0", mAdapter.getItem(position));
    }

    /**
     * onLoadMore 上拉
     */
    @Override
    public void onLoadMore() {
        getListData(mInfoType);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any return to this screen clears the list and fetches the current type again.
        mAdapter.clear();
        getListData(mInfoType);
    }


}
