/*
 * Lists the current user's stored bank cards in two sections, type 1 in linear_addchuxu and type 2
 * in linear_addxinyong, and lets the user delete a card, open one for editing or add one. The
 * views are first built from the local xUtils database. runnableListUserCard then fetches the
 * server list on a worker thread, replaces this user's cached rows and posts message 0, so the
 * handler rebuilds both sections on the UI thread. Deleting stores the card number in the
 * cardNumber field and runs runnableDeleteUserCard, which on success removes the cached row and
 * posts message 1. Each rebuild calls getView(1) and then getView(2), and both reuse the shared
 * list field in turn.
 */
package com.calrefen.pinhuo;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.calrefen.pinhuo.bean.CardInfo;
import com.calrefen.pinhuo.request.UserServlet;
import com.calrefen.pinhuo.utils.BankUtil;
import com.calrefen.pinhuo.utils.CommonUtils;
import com.calrefen.pinhuo.utils.MessageBox;
import com.calrefen.pinhuo.utils.NetworkCheck;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class MyCreditActivity extends BaseActivity {
	
	TextView lastbutton;
	
	@ViewInject(R.id.linear_addchuxu)
	LinearLayout linear_addchuxu;
	
	@ViewInject(R.id.linear_addxinyong)
	LinearLayout linear_addxinyong;
	
	VelocityTracker velocityTracker;
	
	/**
	 * Scratch buffer shared by getlist and getView: each getView call clears and refills it with
	 * one card type, so it only holds the type loaded last. Rows keep their own CardInfo through
	 * view tags, not through this list.
	 */
	ArrayList<CardInfo>list=new ArrayList<CardInfo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_mycredit);
		ViewUtils.inject(this);
		initView();
		// The server sync blocks on network I/O, so it runs off the main thread; until it posts
		// message 0 the sections show whatever the local database already held.
		new Thread(runnableListUserCard).start();
	}
	
	private void initView(){
		findViewById(R.id.backBtn).setOnClickListener(this);
		findViewById(R.id.btnCreateTrack).setOnClickListener(this);
		// getView always returns a new vertical layout, which is empty when no cards of that type
		// are stored.
		View viewchuxu=getView(1);
		View viewxinyong=getView(2);
		if(viewchuxu!=null){
			linear_addchuxu.addView(viewchuxu);
		}
		if(viewxinyong!=null){
			linear_addxinyong.addView(viewxinyong);
		}
	}
	
	@SuppressLint("InflateParams")
	private View getView(int type){
		// Must run first: the loop below reads list, which getlist has just refilled with cards of
		// this type.
		getlist(type);
		LinearLayout linearLayout=new LinearLayout(this);
		linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		for(int i=0;i<list.size();i++){
			final CardInfo cardInfo=list.get(i);
			View newView = LayoutInflater.from(this).inflate(R.layout.layout_credit, null);
			final Button btn=(Button)newView.findViewById(R.id.btn_delete);
			final LinearLayout infoLayout=(LinearLayout)newView.findViewById(R.id.infoLayout);
			
			// If the bank code lookup throws, the row shows an empty bank name instead of failing
			// the whole list. The description below is "尾号" plus the last six characters of the
			// card number and the holder name.
			String bankname="";
			try {
				bankname=BankUtil.getName(this,cardInfo.getBankCode());
			}catch (Exception e) {
			}
			((TextView)newView.findViewById(R.id.tv_name)).setText(bankname);
			((TextView)newView.findViewById(R.id.tv_descri)).setText("尾号"+cardInfo.getCardNumber().substring(cardInfo.getCardNumber().length()-6, cardInfo.getCardNumber().length())+" "+cardInfo.getName());
			
			
			linearLayout.addView(newView);
			// The card travels on the button tag, so the click handler reads it from the clicked
			// view.
			btn.setTag(cardInfo);
			
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					final CardInfo cardInfo=(CardInfo)v.getTag();
					
					// The confirm listener receives a view whose tag holds the Dialog, which it
					// dismisses before starting the delete.
					MessageBox.promptTwoDialog("您确定要删除尾号"+cardInfo.getCardNumber().substring(cardInfo.getCardNumber().length()-6, cardInfo.getCardNumber().length())+" "+cardInfo.getName()+"吗？", MyCreditActivity.this,new View.OnClickListener(){
						@Override
						public void onClick(View v) {
							// Ignores a rapid second tap so one confirmation does not start two
							// delete threads.
							if (CommonUtils.isFastDoubleClick())
								return;
							((Dialog) v.getTag()).dismiss();
							// Written before the thread starts because runnableDeleteUserCard
							// reads this field rather than taking a parameter; a later
							// confirmation overwrites it.
							cardNumber=cardInfo.getCardNumber();
							new Thread(runnableDeleteUserCard).start();
						}
						
					});
				}
			});
			infoLayout.setTag(cardInfo);
			infoLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent i=new Intent(MyCreditActivity.this,EditIdCardActivity.class);
					i.putExtra("cardnumber", ((CardInfo)v.getTag()).getCardNumber());
					// Uses the same request code as the add button, so onActivityResult refreshes
					// after either screen returns RESULT_OK.
					startActivityForResult(i, 34712);
				}
			});
		}
		return linearLayout;
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		System.out.println("触摸屏幕");
		return super.onTouchEvent(event);
	}
	/**
	 * 1 储蓄卡 
	 * 2 信用卡
	 * @param type
	 */
	private void getlist(int type){
		// Cleared first so cards from the previously loaded type never carry over; a DbException
		// or an empty result leaves list empty.
		list.clear();
		if(type==1){
			List<CardInfo> list1=null;
			try {
				// Rows are matched on the logged-in user's id and the type column stored as the
				// string "1". The type-2 branch differs only in that value, and any other type
				// leaves list empty.
				list1=MapApplication.db.findAll(CardInfo.class, WhereBuilder.b("userid" , "=", MapApplication.userinfo.getUserid()).and("type","=","1"));
			} catch (DbException e) {
				e.printStackTrace();
			}
			if(list1!=null&&list1.size()>0){
				list.addAll(list1);
			}
			
		}else if(type==2){
			List<CardInfo> list1=null;
			try {
				list1=MapApplication.db.findAll(CardInfo.class, WhereBuilder.b("userid" , "=", MapApplication.userinfo.getUserid()).and("type","=","2"));
			} catch (DbException e) {
				e.printStackTrace();
			}
			if(list1!=null&&list1.size()>0){
				list.addAll(list1);
			}
			
		}
	}
	@Override
	public void onClick(View v) {
		super.onClick(v);
		if(v.getId()==R.id.backBtn){
			finish();
			return;
		}
		if(v.getId()==R.id.btnCreateTrack){
			Intent i=new Intent();
			i.setClass(this, AddCreditActivity.class);
			startActivityForResult(i,34712);
		}
	}
	private String cardNumber;
	private Runnable runnableDeleteUserCard = new Runnable() {
		public void run() {
			// The inherited progress start and end messages bracket the blocking server call, with
			// PROGRESSMSG set first as the text to show.
			if (NetworkCheck.IsHaveInternet(MyCreditActivity.this)) {
				PROGRESSMSG = "正在删除银行卡，请稍等...";
				handler_qingfeng.sendEmptyMessage(PROGRESSSTART_HANDLER);
				String response = UserServlet.actionDeleteUserCard(cardNumber);
				handler_qingfeng.sendEmptyMessage(PROGRESSEND_HANDLER);
				// The cached row is removed only after checkResponse accepts the reply. A local
				// DbException is only printed and message 1 is still sent, so the list is rebuilt
				// from whatever the database holds.
				if (checkResponse(response)) {
					try {
						MapApplication.db.delete(CardInfo.class, WhereBuilder.b("cardnumber", "=",cardNumber));
					} catch (DbException e) {
						e.printStackTrace();
					}
					handler.sendEmptyMessage(1);
				}
			} else {
				handler_qingfeng.sendEmptyMessage(NONETWORK_HANDLER);
			}
		}
	};
	private Runnable runnableListUserCard = new Runnable() {
		@SuppressWarnings("deprecation")
		public void run() {
			if (NetworkCheck.IsHaveInternet(MyCreditActivity.this)) {
				PROGRESSMSG = "正在获取银行卡，请稍等...";
				handler_qingfeng.sendEmptyMessage(PROGRESSSTART_HANDLER);
				String response = UserServlet.actionListUserCard();
				handler_qingfeng.sendEmptyMessage(PROGRESSEND_HANDLER);
				if (checkResponse(response)) {
					// TypeToken keeps the generic ArrayList<CardInfo> type that Gson needs to
					// build CardInfo elements.
					Type listType = new TypeToken<ArrayList<CardInfo>>(){}.getType();
					Gson gson = new Gson();
					ArrayList<CardInfo> objectarray = null;
					try{
						// A reply that is not a card array leaves objectarray null.
						objectarray= gson.fromJson(response, listType);
					}catch (Exception e) {
						e.printStackTrace();
					}
					// The user's cached cards are replaced only when parsing worked or the reply
					// is "-999"; any other unparsable reply keeps the old cache.
					if(objectarray!=null||response.equals("-999")){
						try{
							MapApplication.db.delete(CardInfo.class, WhereBuilder.b("userid" , "=", MapApplication.userinfo.getUserid()));
							// "-999" clears the local cards without a list to save
							if(objectarray!=null){
								for (CardInfo cardInfo: objectarray) {
									MapApplication.db.saveOrUpdate(cardInfo);
								}
							}
						}catch (DbException e) {
							e.printStackTrace();
						}
					}
					// Sent whenever checkResponse passed, even when parsing failed, so the UI
					// redraws from the database either way.
					handler.sendEmptyMessage(0);
				}
			} else {
				handler_qingfeng.sendEmptyMessage(NONETWORK_HANDLER);
			}
		}
	};
	/**
	 * Created as a field on the main thread, so handleMessage runs there and may touch views.
	 * Message 0 follows a sync; message 1 follows a delete and also shows a confirmation dialog.
	 */
	Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			if(msg.what==0){
				// Old sections are removed before new ones are added, otherwise every rebuild
				// would stack another copy of the cards.
				linear_addchuxu.removeAllViews();
				linear_addxinyong.removeAllViews();
				View viewchuxu=getView(1);
				View viewxinyong=getView(2);
				if(viewchuxu!=null){
					linear_addchuxu.addView(viewchuxu);
				}
				if(viewxinyong!=null){
					linear_addxinyong.addView(viewxinyong);
				}
			}else if(msg.what==1){
				linear_addchuxu.removeAllViews();
				linear_addxinyong.removeAllViews();
				View viewchuxu=getView(1);
				View viewxinyong=getView(2);
				if(viewchuxu!=null){
					linear_addchuxu.addView(viewchuxu);
				}
				if(viewxinyong!=null){
					linear_addxinyong.addView(viewxinyong);
				}
				MessageBox.promptDialog("已成功删除！", MyCreditActivity.this);
			}
			super.handleMessage(msg);
		};
	};
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	   // Only 34712 with RESULT_OK is handled: the sections are redrawn from the database at once,
	   // then a fresh server sync runs and redraws again through message 0.
	   if(requestCode==34712){
		   if(resultCode==RESULT_OK){
			    linear_addchuxu.removeAllViews();
				linear_addxinyong.removeAllViews();
				View viewchuxu=getView(1);
				View viewxinyong=getView(2);
				if(viewchuxu!=null){
					linear_addchuxu.addView(viewchuxu);
				}
				if(viewxinyong!=null){
					linear_addxinyong.addView(viewxinyong);
				}
				new Thread(runnableListUserCard).start();
		   }
	   }
	}
}
