/*
 * Shows one servant's profile inside a Fragment, reading the entry at a given position in an
 * Op.sc_servant list. onCreateView reads the position, the sort key and an optional serialized
 * list from the arguments. It then runs setupView to find the widgets before setData fills them.
 * When no list was passed, setData loads a cached one keyed by the sort key. Certificate URLs feed
 * an ImageCycleView carousel through initCa, and work records feed the list through
 * TechnicianAdapter.
 */
package com.eltaro.app.user.activity.fm;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.protobuf.ProtocolStringList;
import com.eltaro.app.user.R;
import com.eltaro.app.user.application.AppApplication;
import com.eltaro.app.user.util.CheckUtil;
import com.eltaro.app.user.util.ContantsUtil;
import com.eltaro.app.user.util.DateUtil;
import com.eltaro.app.user.util.StreamUtil;
import com.eltaro.app.user.widget.CircleImageView;
import com.eltaro.app.user.widget.autoscrollview.ADInfo;
import com.eltaro.app.user.widget.autoscrollview.ImageCycleView;
import com.eltaro.app.user.widget.listview.MyListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

import msg.protobuf.data.Data;
import msg.protobuf.data.Op;

public class IntroduceFragment extends Fragment {

	 private MyListView lv; 
	 private ImageCycleView ivIntroduce;
	 private String[] imageUrls={"R.drawable.sy_hb","R.drawable.sy_hb"};
	 private int position;
	 private TextView tvOrder,tvName,tvAge;
	 private RatingBar rbCount;
	 private CircleImageView ivHead;
	 private TextView tvIntroduceName,tvDesex;
	 private String sort;
	 Op.sc_servant ss=null;
	 @Nullable
	 @Override
	 public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		 	View view=inflater.inflate(R.layout.new_fragment_introduct,null);
		 	 // Arguments must be present; position is later used as the index into
		 	 // ss.getListsList() for every field setData reads.
		 	 position=getArguments().getInt("position");
		 	sort=getArguments().getString("sort");
		 	// May be null, in which case setData falls back to the cached list for the sort key.
		 	ss=(Op.sc_servant) getArguments().getSerializable("sc_servant");
		 	 // setupView must run before setData, because setData writes into the views that
		 	 // setupView looks up.
		 	 setupView(view);
		 	 setData();
		    return view;
	 }
	 
	 private void setupView(View view){
	    	lv=(MyListView) view.findViewById(R.id.listview);
	    	tvOrder=(TextView) view.findViewById(R.id.tv_order);
	    	tvName=(TextView) view.findViewById(R.id.tv_name);
	    	rbCount=(RatingBar) view.findViewById(R.id.ratingBar1);
	    	ivHead=(CircleImageView) view.findViewById(R.id.avtar);
	    	tvIntroduceName=(TextView) view.findViewById(R.id.tv_introduce);
	    	tvDesex=(TextView) view.findViewById(R.id.tv_content);
	    	ivIntroduce=(ImageCycleView) view.findViewById(R.id.iv_approve);
	    	tvAge=(TextView) view.findViewById(R.id.tv_age);
	    }
	 
	 private void setData(){

			// Fall back to the cached list for the current sort order
			if(CheckUtil.isNull(ss)){
				// The cache key is the request code plus the sort key, e.g. SNSSERVANT + "grade".
				// A sort value other than these three leaves ss null, and setData then fills
				// nothing.
				if (sort.equals("near")) {
					ss = StreamUtil.getObject(ContantsUtil.Request_Code.SNSSERVANT + "near", Op.sc_servant.class);
				} else if (sort.equals("number")) {
					ss = StreamUtil.getObject(ContantsUtil.Request_Code.SNSSERVANT + "number", Op.sc_servant.class);
				} else if (sort.equals("grade")) {
					ss = StreamUtil.getObject(ContantsUtil.Request_Code.SNSSERVANT + "grade", Op.sc_servant.class);
				}
			}
			
			if(ss!=null){
				// Both numbers come from the same srinfo record and are joined into one label
				// separated by " | ".
				tvOrder.setText("工龄："+ss.getListsList().get(position).getSrinfo().getWorkage()+" | 接单数："+ss.getListsList().get(position).getSrinfo().getVolume());
				tvAge.setText("年龄段："+ss.getListsList().get(position).getSrinfo().getAge());
				// A gender of 1 gets one suffix; any other value, including 0 or unset, gets the
				// other.
				if (ss.getListsList().get(position).getSrinfo().getGender() == 1) {
					tvName.setText(ss.getListsList().get(position).getSrinfo()
							.getName()+"(先生)");	
				} else {
					tvName.setText(ss.getListsList().get(position).getSrinfo()
							.getName()+"(女士)");
				}
				rbCount.setRating((float)ss.getListsList().get(position).getSrinfo().getScore());
				
				
				String avtarStr=ss.getListsList().get(position).getSrinfo().getAvatar();
				// A null or empty avatar URL shows the bundled R.drawable.avg instead of starting
				// a load.
				if(!CheckUtil.isNull(avtarStr)){	
					ImageLoader imageLoader = ImageLoader.getInstance();	
					imageLoader.displayImage(avtarStr,ivHead);	
						}else{
							ivHead.setImageResource(R.drawable.avg);
						}
				tvIntroduceName.setText("【" + ss.getListsList().get(position).getSrinfo()
						.getName() + "】技师简介");
				
				tvDesex.setText(ss.getListsList().get(position).getSrinfo().getSelfdesc());
				
				// These certificate URLs become the carousel pages; an empty list makes initCa
				// show its placeholder entries.
				ProtocolStringList caList=ss.getListsList().get(position).getCalistList();
				initCa(caList);

				List<Data.worksrd_info> workList=ss.getListsList().get(position).getWklistList();
				// The adapter copies workList, so the rows reflect the records as they were at
				// this call.
				lv.setAdapter(new TechnicianAdapter(getActivity(), workList));
			}
		}

	 
	 
	/**
	 * Turns each URL into an ADInfo tagged "true" so displayImage will load it remotely. When the
	 * list is empty, the entries from imageUrls are used instead and left untagged. displayImage
	 * then shows the no-credential background for those untagged entries.
	 */
	public void initCa(final ProtocolStringList caLis){
		
		ArrayList<ADInfo> infos = new ArrayList<ADInfo>();
		ProtocolStringList caList=caLis;
		if (caList.size()>0) {
			for (int i = 0; i < caList.size(); i++) {
		    	ADInfo info = new ADInfo();
				info.setUrl(caList.get(i));
				info.setTag("true");
				infos.add(info);
			}
		} else {
			for (int i = 0; i < imageUrls.length; i++) {
		    	ADInfo info = new ADInfo();
				info.setUrl(imageUrls[i]);
				infos.add(info);
			}
		}
		
		
  
            ivIntroduce.setImageResources(infos, new ImageCycleView.ImageCycleViewListener() {  
				@Override
				public void onImageClick(ADInfo info, int position, View imageView) {
					
				}
  
                @Override  
                public void displayImage(ADInfo info, final ImageView imageView) {
                	final String imageURL = info.getUrl();
                	// Requests a decoded size of the full window width by 220 pixels, which lets
                	// ImageLoader downsample large certificate images.
                	ImageSize mImageSize = new ImageSize(AppApplication.windowWidth, 220);
            		imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);  
            		if("true" == info.getTag()){
            			ImageLoader.getInstance().loadImage(imageURL, mImageSize,new SimpleImageLoadingListener() {
            				@Override
            				public void onLoadingComplete(String imageUri, View view,Bitmap loadedImage) {
            					super.onLoadingComplete(imageUri, view, loadedImage);
            					// The bitmap is set on the imageView captured from displayImage,
            					// since the view passed to this callback is not used.
            					imageView.setImageBitmap(loadedImage);
            				}
            			});
            		}else{
            			imageView.setBackgroundResource(R.drawable.technician_no_credential);
            		}
                } 
            });  
            // Called after setImageResources so the cycle starts with the pages just supplied.
            ivIntroduce.pushImageCycle();
	}
	 
	
	/**
	 * Builds one row per work record using a single row layout. A ViewHolder is stored in each
	 * inflated view's tag, so recycled rows skip the findViewById calls.
	 */
	class TechnicianAdapter extends BaseAdapter {
		Context context;
		ContentResolver resolver;
		public List<Data.worksrd_info> list;

		public TechnicianAdapter(Context context,List<Data.worksrd_info> works) {
			this.context = context;
			resolver = context.getContentResolver();
			list = new ArrayList<Data.worksrd_info>();
			list.addAll(works);
		}

		@Override
		public int getItemViewType(int position) {

			// Always type 0, so getView always takes the VIEW_TYPE_1 branch whether it inflates a
			// new row or reuses one.
			return VIEW_TYPE_1;

		}

		final int VIEW_TYPE_COUNT = 1;
		final int VIEW_TYPE_1 = 0;

		@Override
		public int getViewTypeCount() {
			return VIEW_TYPE_COUNT;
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
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int type = getItemViewType(position);
			ViewHolder viewHolder = null;

			// A new row is inflated and its holder cached in the tag; a recycled convertView
			// returns that holder via getTag.
			if (convertView == null) {
				if (type == VIEW_TYPE_1) {
					convertView = LayoutInflater.from(context).inflate(R.layout.new_introduce_item,null);
					viewHolder = new ViewHolder();
					viewHolder.tv_time=(TextView) convertView.findViewById(R.id.tv_time);
					viewHolder.tv_corp=(TextView) convertView.findViewById(R.id.tv_corp);
					viewHolder.tv_job=(TextView) convertView.findViewById(R.id.tv_job);
					convertView.setTag(viewHolder);
				}
			} else {
				if (type == VIEW_TYPE_1) {
					viewHolder = (ViewHolder) convertView.getTag();
				} 
				
			}
			
			Data.worksrd_info si =(Data.worksrd_info) getItem(position);
				// Times are in seconds; the cast to long comes before multiplying by 1000. For
				// example, 1,500,000,000 × 1000 would overflow an int but fits in a long. The
				// start and end dates are formatted as yyyy-MM-dd and joined by " 至 ".
				viewHolder.tv_time.setText(DateUtil.parseToString(
						(long) si.getWorktime() * 1000, "yyyy-MM-dd")
						+ " 至 "
						+ DateUtil.parseToString(
								(long) si.getWorktimeend() * 1000,
								"yyyy-MM-dd"));
				// tv_corp shows the post and tv_job shows the work name.
				viewHolder.tv_corp.setText(si.getPost());
				viewHolder.tv_job.setText(si.getWorkname());
				
			
			
			
			return convertView;

		}

		class ViewHolder {

			TextView tv_time;
			TextView tv_corp;
			TextView tv_job;
			
		}
		
		
	}
	
	
	
	
	/**
	 * Reports a fixed count of 2 and inflates the work-record row layout without binding any data,
	 * so each row shows the layout's default content.
	 */
	private class IntroduceAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			return 2;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.new_introduce_item,null);
			}
			return convertView;
		}
		
	}
	
}
