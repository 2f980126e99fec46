/*
 * Hosts two fragments under a FragmentTabHost whose tab indicators are plain TextViews, with a
 * thin bar image that slides under the selected tab. initView sizes the bar to one tab's share of
 * the screen width, builds one indicator per entry of fragmentClass through getTabHostView, and
 * highlights the first title. Each tab change recolors the old and new titles and animates the bar
 * from its previous offset to the new one, tracked in index, width and old_width. onCreate must
 * fill fragmentTitle and fragmentClass and inject views before initView runs.
 */
package com.calrefen.pinhuo;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;

public class MyXiaoXiActivity extends BaseFragmentActivity implements View.OnClickListener{
	
	/**
	 * mTabHost用于填充标题
	 */
	private FragmentTabHost mTabHost;
	
	/**
	 * 平移条的view层
	 */
	@ViewInject(R.id.main_image_guideline)
	private ImageView image;
	
	/**
	 * 装有标题的list
	 */
	private ArrayList<TextView> array_tv;
	
	/**
	 * 标题
	 */
	private String[] fragmentTitle;
	
	/**
	 * 标题对应的Fragment类
	 */
	private Class[] fragmentClass;
	
	/**
	 * 标题居中部局
	 */
	private LinearLayout.LayoutParams layoutParams;
	
	/**
	 * 视图的装配器
	 */
	private LayoutInflater inflater;
	
	/**
	 * 当前选中标题的下标
	 */
	private int index;
	
	/**
	 * 屏幕
	 */
	private Display defaultDisplay;
	
	/**
	 * 平移条的宽度
	 */
	private int imageWidth;
	
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {  
		
		super.onCreate(savedInstanceState); 
		// Window features have to be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.a_myxiaoxizx);  
		fragmentTitle=new String[]{"用户信息","系统消息"};
		// Both arrays are read by the same index, so they need the same length; that length sets
		// the tab count and the bar width.
		fragmentClass=new Class[]{XiaoXiFragment01.class,XiaoXiFragment02.class};
		// Injection fills image, which initView resizes and animates, so it has to happen before
		// initView.
		ViewUtils.inject(this);
		initView();
	}  
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@SuppressLint("NewApi")
	private void initView(){
		defaultDisplay = getWindowManager().getDefaultDisplay();
		// For example, a 1080 px wide display with two tabs gives a 540 px bar.
		imageWidth = defaultDisplay.getWidth()/fragmentClass.length;//得到每个标题的宽（像素）
       
        image.setLayoutParams(new FrameLayout.LayoutParams(imageWidth, 5));
        
        //返回键
        ((ImageButton)findViewById(R.id.backBtn)).setOnClickListener(this);
        
        // Raises the bar above its siblings so the tab backgrounds do not cover it.
        image.bringToFront();
        
        array_tv=new ArrayList<TextView>();
        
        // Set before the loop because getTabHostView inflates each indicator with it.
        inflater=getLayoutInflater();//获取一个视图装配器
		
		mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);//获取装载标题的控件
		mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent1);//初始化FragmentTabHost。
		
		// Must exist before the loop, because every title TextView shares this one centered params
		// object.
		layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);//取得标题的布局
		layoutParams.gravity = Gravity.CENTER;//设置标题的位置
		for(int i=0;i<fragmentClass.length;i++){
			
			// The tag "tab"+i is the id onTabChanged later compares. getTabHostView appends the
			// title to array_tv, so array_tv index i matches tab i.
			TabHost.TabSpec newTabSpec = mTabHost.newTabSpec("tab"+i).setIndicator(getTabHostView(i));
			
			mTabHost.addTab(newTabSpec, fragmentClass[i], null);//添加标题以及所跳转的页面

			// Child i of the tab widget exists only after addTab, hence the order inside the loop.
			mTabHost.getTabWidget().getChildAt(i).setBackgroundResource(R.drawable.fragmenttabhost_linear_title);//设置标题背景
		}
		mTabHost.getTabWidget().setDividerDrawable(null);//取消掉分割线
		
		index=0;
		// Tab 0 starts selected, so index and the zero bar offset both describe it.
		array_tv.get(index).setTextColor(Color.parseColor("#FF7E00"));
		
		mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			
			@Override
			public void onTabChanged(String tabId) {
				// index still names the previous tab here; it is updated only after setImageWidth
				// has read it.
				array_tv.get(index).setTextColor(Color.parseColor("#000000"));
				if(tabId.equals("tab"+0)){
					setColor(0);
					System.out.println("index : "+index);
					setImageWidth(index,0);
					index=0;
				}else if(tabId.equals("tab"+1)){
					setColor(1);
					setImageWidth(index,1);
					index=1;
				}else if(tabId.equals("tab"+2)){
					setColor(2);
					setImageWidth(index,2);
					index=2;
				}else if(tabId.equals("tab"+3)){
					setColor(3);
					setImageWidth(index,3);
					index=3;
				}
			}

			// width holds the bar's current offset. From tab 0 to 1 with 540 px tabs: old_width 0
			// and width 540. Going back: old_width 540 and width 0.
			private void setImageWidth(int index, int i) {
					if(index==i){
						
					}else if(index>i){
						old_width=width;
						width=width+imageWidth*(i-index);
					}else{
						old_width=width;
						width=width+imageWidth*(i-index);//正
					}
					System.out.println("index : "+index+"          i:"+i+"      old_width : "+old_width+"            width : "+width);
					TranslateAnimation animation = new TranslateAnimation(old_width, width, 0, 0);//平移动画
					animation.setDuration(400);//设置动画的时间
					// The view's layout position never changes, so fillAfter keeps the bar drawn
					// at the end offset while width accumulates the total shift.
					animation.setFillAfter(true);
					image.startAnimation(animation);//开始动画
			}

			private void setColor(int i) {
				array_tv.get(i).setTextColor(Color.parseColor("#FF7E00"));
			}
		});
	}
	
	/**
	 * 加载自定的标题
	 * @param index
	 * @return v
	 */
	private View getTabHostView(int index){
		View v=inflater.inflate(R.layout.tabwidget_main, null);//装配
		TextView tv=new TextView(this);
		tv.setLayoutParams(layoutParams);
		tv.setPadding(10,10,10,10);
		// The view id equals the tab position.
		tv.setId(index);
		tv.setTextSize(15);
        tv.setText(fragmentTitle[index]);
        array_tv.add(tv);
        ((ViewGroup)v).addView(tv);
		return v;
	}

	/**
	 * Offsets in pixels relative to the bar's layout position; 0 matches tab 0 being selected at
	 * start.
	 */
	int width=0,old_width=0;
	
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.backBtn){
           finish();
        }
	};
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
}
