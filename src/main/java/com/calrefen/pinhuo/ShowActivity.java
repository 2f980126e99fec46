/*
 * Shows the image named by the "path" intent extra and offers two actions: going back to retake
 * (result RESULT_OK) or uploading a receipt image. The upload runs on a worker thread. It first
 * uploads a file from external storage through ImageServlet. It then passes the returned file id
 * to one of two TrackServlet actions, chosen by the "uploadtype" extra. Finally it refreshes the
 * locally stored HuiDanInfo rows for trackNo. Progress and no-network states go through
 * handler_qingfeng from the base class, while handler closes the screen on the main thread.
 */
package com.calrefen.pinhuo;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.calrefen.pinhuo.bean.FileResultBean;
import com.calrefen.pinhuo.bean.HuiDanInfo;
import com.calrefen.pinhuo.enumtype.TrackUserType;
import com.calrefen.pinhuo.request.ImageServlet;
import com.calrefen.pinhuo.request.TrackServlet;
import com.calrefen.pinhuo.utils.CommonUtils;
import com.calrefen.pinhuo.utils.JsonUtils;
import com.calrefen.pinhuo.utils.MD5;
import com.calrefen.pinhuo.utils.NetworkCheck;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 展示图片
 */
public class ShowActivity extends BaseActivity implements View.OnClickListener{

	private ImageView image_show;
	private Button btn_chongpai;
	private Button btn_shangchuan;
	/**
	 * Set by uploadHuiDan to the file it uploads, which is not the file shown from the "path"
	 * extra.
	 */
	private File tempfile;
	/**
	 * Comes from the "trackNo" intent extra and keys both upload payloads and the local HuiDanInfo
	 * rows.
	 */
	private String trackNo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show);
		trackNo = getIntent().getStringExtra("trackNo");
		// initView must come first, because initData calls setImageBitmap and setOnClickListener
		// on the views it finds.
		initView();
		
		initData();
	}
	
	private void initData(){
		Bitmap bitmap = null;
		try {
			// A missing or unreadable file throws an IOException that is caught below, leaving
			// bitmap null, so nothing is shown while the buttons are still wired.
			FileInputStream in = new FileInputStream(getIntent().getStringExtra("path"));
			bitmap = BitmapFactory.decodeStream(in);
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		int degree=0;
		if(degree!=0 && bitmap!=null){
			Matrix m = new Matrix();
			m.setRotate(degree, (float)bitmap.getWidth()/2,(float)bitmap.getHeight()/2);
		}
		if(bitmap!=null){
	         // Only bitmaps wider than tall are shown as decoded; a portrait one such as 1080x1920
	         // is rotated 90 degrees and shown as 1920x1080, and a square one is rotated too.
	         if(bitmap.getHeight()<bitmap.getWidth()){
	        	 image_show.setImageBitmap(bitmap);
	         }else{
	        	 Matrix matrix=new Matrix();
	                matrix.reset();
	                matrix.postRotate(90);
	                bitmap=Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),bitmap.getHeight(), matrix, true);
	                image_show.setImageBitmap(bitmap);
	         }
		}
		
		btn_chongpai.setOnClickListener(this);
		btn_shangchuan.setOnClickListener(this);
	}

	private void initView(){
		image_show = (ImageView) findViewById(R.id.show_image_show);
		btn_chongpai = (Button) findViewById(R.id.show_btn_chongpai);
		btn_shangchuan = (Button) findViewById(R.id.show_btn_shangchuan);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.show_btn_chongpai:
			// RESULT_OK sends the caller back to retake, whereas a finished upload ends with
			// result code 37426 instead.
			this.setResult(RESULT_OK);
			finish();
			break;
		case R.id.show_btn_shangchuan:
			// Each click starts a fresh thread, keeping the network calls off the main thread.
			new Thread(runnableUploadImage).start();
			break;

		default:
			break;
		}
	}
	
	/*
	 * 上传拍摄照片
	 * */
	private Runnable runnableUploadImage = new Runnable() {
		
		@Override
		public void run() {
			if(NetworkCheck.IsHaveInternet(ShowActivity.this)){
				PROGRESSMSG = "正在上传图片，请稍等...";
				handler_qingfeng.sendEmptyMessage(PROGRESSSTART_HANDLER);
				// Returns "" on any failure, so the check below treats an empty id as a failed
				// upload and skips the receipt call.
				String imageid = uploadHuiDan();
				boolean success = false;
				if(imageid!=null && !imageid.equals("")){
					String response="";
					// Type "1" resends an existing receipt with a ReceiptsInfo2 object that
					// carries receiptid; any other value adds a new receipt from the JSON built by
					// toAddreceipts.
					if(getIntent().getStringExtra("uploadtype").equals("1")){
						response = TrackServlet.actionRetransmission(toTrackReceipt(imageid));
					}else{
						response = TrackServlet.actionAddreceipts(toAddreceipts(imageid));
					}
					if(checkResponse(response)){
						success = true;
					}
				}
				// This is sent after every upload attempt, so each progress start above is followed
				// by its end.
				handler_qingfeng.sendEmptyMessage(PROGRESSEND_HANDLER);
				if(success){
					PROGRESSMSG = "正在获取回单，请稍等...";
					String response = TrackServlet.actionGetReceipts(trackNo);
					if(checkResponseNoDialog(response)){
						Type type = new TypeToken<List<HuiDanInfo>>() {
						}.getType();
						Gson gson = new Gson();
						List<HuiDanInfo> list = null;
						try {
							list = gson.fromJson(response, type);
						}catch(Exception e){}
						try {
							// Existing rows for this track are removed before the fresh list is
							// saved, so receipts the server no longer returns disappear; if
							// parsing failed, the rows are still deleted and none are saved.
							MapApplication.db.delete(HuiDanInfo.class, WhereBuilder.b("trackNo", "=", trackNo));
						} catch (DbException e2) {
							e2.printStackTrace();
						}
						if(list!=null){
							for(HuiDanInfo huidaninfo:list){
								// trackNo is set on each item so that the delete above finds these
								// rows on the next refresh.
								huidaninfo.setTrackNo(trackNo);
								try {
									MapApplication.db.saveOrUpdate(huidaninfo);
								} catch (DbException e) {
								}
							}
						}
					}
					// Sent whether or not the receipt fetch succeeded, so the screen closes after
					// any successful upload.
					handler.sendEmptyMessage(0);
				}
			}else{
				handler_qingfeng.sendEmptyMessage(NONETWORK_HANDLER);
			}
		}
	};
	
	/**
	 * Created on the main thread along with the activity, so setResult and finish run there rather
	 * than on the worker thread.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if(msg.what==0){
				setResult(37426);
				finish();
			}
			super.handleMessage(msg);
		};
	};
	
	
	private Handler handlerUpload = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			
		}
	};
	
	/**
	 * The file sits in pinhuo/temp under external storage and is named by the MD5 of the username
	 * plus "huidan" with a .png suffix, giving each user one fixed file. The upload happens only
	 * when CommonUtils.getDrawable returns non-null for that path. The file id is returned only
	 * when both the response check and the bean's success flag pass.
	 */
	public String uploadHuiDan(){
		File file = new File(Environment.getExternalStorageDirectory()
				+ "/pinhuo/temp");
		if (!file.exists()) {
			file.mkdirs();
		}
		tempfile = new File(file, MD5.getMD5(MapApplication.username+"huidan")+".png");
		if(CommonUtils.getDrawable(tempfile.getAbsolutePath(), null) != null){
			String response = ImageServlet.uploadFile(tempfile, handlerUpload);
			if(checkResponse(response)){
				FileResultBean filebean =	JsonUtils.jsonObject(FileResultBean.class, response);
				if(filebean.isSuccess()){
					return filebean.getReturnValue().getFileid();
				}
			}
		}
		return "";
	}
	
	/**
	 * Gson writes the field names, so the result looks like
	 * {"trackNo":"T1","receipts":[{"imageid":"abc","type":"1"}]} with exactly one receipt. The
	 * type is "1" when type_ equals the faqiren value, "2" for the gongxiang value, and "3" for
	 * any other, empty or missing value.
	 */
	public String toAddreceipts(String imageid){
		TrackInfo trackInfo = new TrackInfo();
		trackInfo.setTrackNo(trackNo);
		
		ArrayList<TrackInfo.ReceiptsInfo> receiptsInfos = new ArrayList<TrackInfo.ReceiptsInfo>();
		TrackInfo.ReceiptsInfo receiptsInfo = trackInfo.new ReceiptsInfo();
		receiptsInfo.setImageid(imageid);

		if(getIntent().getStringExtra("type_") != null && !getIntent().getStringExtra("type_").equals("")){
			if(getIntent().getStringExtra("type_") != null && getIntent().getStringExtra("type_").equals(TrackUserType.faqiren.getValue())){
				receiptsInfo.setType("1");
			}else if(getIntent().getStringExtra("type_") != null && getIntent().getStringExtra("type_").equals(TrackUserType.gongxiang.getValue())){
				receiptsInfo.setType("2");
			}else{
				receiptsInfo.setType("3");
			}
		}else{
			receiptsInfo.setType("3");
		}

		receiptsInfos.add(receiptsInfo);
		
		trackInfo.setReceipts(receiptsInfos);
		
		Gson gson = new Gson();
		
		return gson.toJson(trackInfo);
	}

	/**
	 * Request body for the add action; being a non-static inner class, its ReceiptsInfo items are
	 * created through an instance, as in trackInfo.new ReceiptsInfo().
	 */
	public class TrackInfo {
		private String trackNo;

		public String getTrackNo() {
			return trackNo;
		}

		public void setTrackNo(String trackNo) {
			this.trackNo = trackNo;
		}

		private ArrayList<ReceiptsInfo> receipts;

		public ArrayList<ReceiptsInfo> getReceipts() {
			return receipts;
		}

		public void setReceipts(ArrayList<ReceiptsInfo> receipts) {
			this.receipts = receipts;
		}

		public class ReceiptsInfo {
			private String imageid;

			public String getImageid() {
				return imageid;
			}

			public void setImageid(String imageid) {
				this.imageid = imageid;
			}

			private String type;

			public String getType() {
				return type;
			}

			public void setType(String type) {
				this.type = type;
			}

		}
	}
	
	/**
	 * Uses the same type mapping as toAddreceipts but as an int. receiptid stays 0 when the extra
	 * is missing or empty, and a non-numeric value makes Integer.parseInt throw
	 * NumberFormatException.
	 */
	private ReceiptsInfo2 toTrackReceipt(String imageid){
		ReceiptsInfo2 receiptsInfo = new ReceiptsInfo2();
		receiptsInfo.setImageid(imageid);
		receiptsInfo.setTrackNo(trackNo);
		
		if(getIntent().getStringExtra("type_") != null && !getIntent().getStringExtra("type_").equals("")){
			if(getIntent().getStringExtra("type_") != null && getIntent().getStringExtra("type_").equals(TrackUserType.faqiren.getValue())){
				receiptsInfo.setType(1);
			}else if(getIntent().getStringExtra("type_") != null && getIntent().getStringExtra("type_").equals(TrackUserType.gongxiang.getValue())){
				receiptsInfo.setType(2);
			}else{
				receiptsInfo.setType(3);
			}
		}else{
			receiptsInfo.setType(3);
		}
		
		if(getIntent().getStringExtra("receiptid") != null && !getIntent().getStringExtra("receiptid").equals("")){
			receiptsInfo.setReceiptid(Integer.parseInt(getIntent().getStringExtra("receiptid")));
		}
		
		return receiptsInfo;
	}
	
	
	/**
	 * Flat body for the resend action, carrying receiptid, imageid, type and trackNo together
	 * rather than a list of receipts.
	 */
	public class ReceiptsInfo2 {
	
		private int receiptid;

		public int getReceiptid() {
			return receiptid;
		}

		public void setReceiptid(int receiptid) {
			this.receiptid = receiptid;
		}

		private String imageid;

		public String getImageid() {
			return imageid;
		}

		public void setImageid(String imageid) {
			this.imageid = imageid;
		}

		private int type;

		public int getType() {
			return type;
		}

		public void setType(int type) {
			this.type = type;
		}

		private String trackNo;

		public String getTrackNo() {
			return trackNo;
		}

		public void setTrackNo(String trackNo) {
			this.trackNo = trackNo;
		}
	}
}
