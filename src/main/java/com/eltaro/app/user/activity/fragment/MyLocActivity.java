/*
 * City picker that asks the application for a location fix. On the first non-null fix it stores
 * the fix's city through OfferDto.saveCurLocation and fills the list with OfferDto entries.
 * Picking a row stores that entry's name as the selected location, returns result code 301 and
 * closes the screen. The inner TechnicianAdapter draws the entries with a heading above rows 0 and
 * 1, and checks the box only for an entry whose id is 2.
 */
package com.eltaro.app.user.activity.fragment;

import android.content.ContentResolver;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.eltaro.app.user.R;
import com.eltaro.app.user.activity.diy.dto.OfferDto;
import com.eltaro.app.user.application.AppApplication;
import com.eltaro.app.user.application.BaiduMapApplication;
import com.eltaro.app.user.basic.BasicActivity;
import com.eltaro.app.user.widget.anotation.ViewInject;

import java.util.List;

public class MyLocActivity extends BasicActivity implements AdapterView.OnItemClickListener,BaiduMapApplication.CallBackBDLocation {
    @ViewInject(id = R.id.top_view_text)
    private TextView top_view_text;
    @ViewInject(id=R.id.list)
    private ListView listView;
    /**
     * Set once a usable fix has built the adapter; later callBack calls only update bdLocation.
     */
    public boolean isFirstLocation= false;
    TechnicianAdapter adapter;
    BDLocation bdLocation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mylocation);
        initActivity();
    }


    public void initActivity() {
        AppApplication app=(AppApplication)getApplication();
        app.location(this);
        top_view_text.setText("定位城市");
        // The adapter is still null at this point, so the list stays empty until callBack creates
        // it.
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Rows are OfferDto objects, so the tapped item is cast back to read its name.
        OfferDto offer=(OfferDto) ((Adapter)parent.getAdapter()).getItem(position);
        OfferDto.saveSelLocation(context, offer.getName());
        // Hands result code 301 back to the starting activity before finishing.
        setResult(301);
        finish();
    }

    @Override
    public void callBack(BDLocation location) {
        this.bdLocation=location;
        // A null fix is skipped and leaves isFirstLocation false, so a later non-null fix can
        // still fill the list.
        if (!this.isFirstLocation&& location!=null ) {
            // The city is saved before the adapter is built and loads its list.
            OfferDto.saveCurLocation(context, location.getCity());
            adapter=new TechnicianAdapter(context);
            adapter.updateView();
            listView.setAdapter(adapter);
            this.isFirstLocation= true;
        }

    }

    /**
     * Adapter over the OfferDto entries loaded by updateView; every row uses the same layout.
     */
    class TechnicianAdapter extends BaseAdapter {
        Context context;
        /**
         * There is one view type and getItemViewType always returns 0, so the VIEW_TYPE_1 branches
         * in getView run for every row.
         */
        final int VIEW_TYPE_COUNT=1;
        final int VIEW_TYPE_1=0;
        public List<OfferDto> list;
        ContentResolver resolver;

        public TechnicianAdapter(Context ctx) {
            this.context=ctx;
            this.resolver=ctx.getContentResolver();
            this.updateView();
        }

        @Override
        public int getViewTypeCount() {
            return VIEW_TYPE_COUNT;
        }
        @Override
        public int getItemViewType(int position) {
            return VIEW_TYPE_1;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are not used; every row reports 0.
            return 0;
        }

        /**
         * Reloads list from OfferDto.list for this context, then asks the ListView to redraw.
         */
        public void updateView() {
            OfferDto offer=new OfferDto();
            this.list= offer.list(this.context);
            notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int type = getItemViewType(position);
            ViewHolder viewHolder = null;
            // A new row inflates the layout and stores its child views in a ViewHolder tag; a
            // recycled row reads the holder back from that tag.
            if (convertView == null) {
                if (type == VIEW_TYPE_1) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_activity_myloc, null);
                    viewHolder = new ViewHolder();
                    viewHolder.tv_style = (TextView) convertView.findViewById(R.id.tv_style);
                    viewHolder.title = (TextView) convertView.findViewById(R.id.title);
                    viewHolder.radio=(CheckBox)convertView.findViewById(R.id.radio);
                    convertView.setTag(viewHolder);
                }
            } else {
                if (type == VIEW_TYPE_1) {
                    viewHolder = (ViewHolder) convertView.getTag();
                }
            }
            OfferDto map = (OfferDto) getItem(position);
            // Row 0 gets the GPS heading with no check box, row 1 gets the second heading and a
            // check box, and rows 2 and later get a check box with no heading.
            if (position==0) {
                viewHolder.tv_style.setText("GPS定位城市");
                viewHolder.tv_style.setVisibility(View.VISIBLE);
                viewHolder.radio.setVisibility(View.GONE);
            }else if (position==1) {
                viewHolder.tv_style.setText("已开通服务城市");
                viewHolder.tv_style.setVisibility(View.VISIBLE);
                viewHolder.radio.setVisibility(View.VISIBLE);
            }else {
                viewHolder.tv_style.setVisibility(View.GONE);
                viewHolder.radio.setVisibility(View.VISIBLE);
            }
            viewHolder.title.setText(map.getName());
            // The checked state is set on every bind, true or false, because a recycled row keeps
            // the state of the row it last showed.
            if(map.getId()==2){
                viewHolder.radio.setChecked(true);
            }else{
                viewHolder.radio.setChecked(false);
            }


            return convertView;
        }


        /**
         * Holds the three child views of one row so they are looked up once per inflated view.
         */
        class ViewHolder {
            TextView tv_style;
            TextView title;
            CheckBox radio;


        }
    }
}
