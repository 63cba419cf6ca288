/*
 * Lets the player edit a preset promotional text and post it with an icon image to one of two
 * microblog services, chosen by the boolean "qq" intent extra. When the extra is false,
 * StatusesAPI.upload is called with MainActivity.accessToken and reports through a
 * RequestListener. When it is true, an OAuthV2 from the "oauth" extra drives TAPI.addPic on a
 * worker thread. Both paths first call getSDPath to place the image on external storage. Both map
 * a returned error code to a string resource for the failure Toast, and on success they finish the
 * screen and call app.saveAchieve(1, 1).
 */
package cn.solrelin.entertainment.tribalhero.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.solrelin.entertainment.tribalhero.MainActivity;
import cn.solrelin.entertainment.tribalhero.R;
import cn.solrelin.entertainment.tribalhero.utils.AppGame;

import com.tencent.weibo.api.TAPI;
import com.tencent.weibo.oauthv2.OAuthV2;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.api.StatusesAPI;
import com.weibo.sdk.android.net.RequestListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ShareActivity extends Activity {

	private EditText etShare;
	/**
	 * Read once in onCreate from the "qq" extra; it selects the upload path in the share button's
	 * handler and hides the cancel button when true.
	 */
	private boolean bshareQQ;
	/**
	 * Filled from the "oauth" extra each time the share button is pressed on the TAPI path, before
	 * the worker thread that reads it is started.
	 */
	private OAuthV2 oAuthV2;
	/**
	 * Base failure text; when a matching resource string is found, that string is appended to it.
	 */
	private String sF = "分享失败！";
	private AppGame app;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share);
		
		app = (AppGame)getApplication();
		
		bshareQQ = getIntent().getBooleanExtra("qq", false);
		
		// Only the visibility changes on the TAPI path; the click listener below is still
		// attached.
		if (bshareQQ)
			findViewById(R.id.btn_cancle_sharing).setVisibility(View.GONE);
		findViewById(R.id.btn_cancle_sharing).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
			
		
		Button btn_sharing = (Button) findViewById(R.id.btn_sharing);
		etShare = (EditText) findViewById(R.id.et_share);
		etShare.setText("邪恶敌人已经兵临城下，部落的命运危在旦夕，英雄的荣耀等你来铸就！庞大的关卡设置，数十种以上的敌人、精美的画面、强大的技能及多种武器随意搭配，《部落英雄》的故事等你来续写！");
		btn_sharing.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!bshareQQ) {
					StatusesAPI api = new StatusesAPI(MainActivity.accessToken);

					// Stays empty if getSDPath throws, and upload is then called with an empty
					// picture path.
					String picPath = "";
					try {
						picPath = getSDPath();
					} catch (Exception e) {
					}
					
					api.upload(etShare.getText().toString(),
							picPath, "0", "0", new RequestListener() {
								@Override
								public void onIOException(IOException arg0) {
									// Each callback sends its Toast through runOnUiThread, so it
									// is shown on the UI thread whichever thread calls the
									// listener.
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											Toast.makeText(getApplicationContext(),
													sF, Toast.LENGTH_LONG).show();
										}
									});
								}

								@Override
								public void onError(final WeiboException e) {
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											String eString = e.toString();
											// 13 is the length of "error_code": including its
											// quotes, and the next five characters are taken as
											// the code; a text containing "error_code":20019
											// yields e_20019.
											int index = eString.indexOf("\"error_code\":")+13;
											String es = String.format("e_%s", eString.substring(index,index+5));
											// getIdentifier returns 0 when the package has no
											// string resource of that name, which leads to the
											// plain failure text.
											int rID = getResources().getIdentifier(es, "string", getPackageName());
											if (rID == 0)
												Toast.makeText(getApplicationContext(),
													sF, Toast.LENGTH_LONG).show();
											else
											{
												String eStext = sF + getResources().getString(rID);
												Toast.makeText(getApplicationContext(),
														eStext, Toast.LENGTH_LONG).show();
											}
										}
									});
								}

								@Override
								public void onComplete(String arg0) {
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											Toast.makeText(getApplicationContext(),
													"分享成功！", Toast.LENGTH_LONG).show();
											finish();
											app.saveAchieve(1, 1);
										}
									});
								}
							});

				} else {
					// Read again from the extras, so the "oauth" extra must be present whenever
					// "qq" is true.
					oAuthV2 = (OAuthV2) getIntent().getExtras().getSerializable(
							"oauth");
					final TAPI tAPI = new TAPI("2.a");
					final String sText = etShare.getText().toString();
					// The request goes over the network, which Android refuses on the UI thread, so
					// it runs on a thread of its own and each Toast goes back through runOnUiThread.
					new Thread() {
						@Override
						public void run() {
							try {
								String picPath = getSDPath();
								String response = tAPI
										.addPic(oAuthV2, "json",
												sText,
												"127.0.0.1", picPath);

								// 10 is the length of "errcode": including its quotes, and the
								// code runs from there up to ,"imgurl". A response with
								// "errcode":0,"imgurl" gives qe_0, the success case, and any other
								// code is looked up as a qe_ string resource.
								int index = response.indexOf("\"errcode\":")+10;
								int index1 = response.indexOf(",\"imgurl\"");				

								final String es = String.format("qe_%s", response.substring(index,index1));
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										if("qe_0".equals(es))
										{
											Toast.makeText(getApplicationContext(),
													"分享成功！", Toast.LENGTH_LONG)
													.show();
											finish();
											app.saveAchieve(1, 1);
										}
										else
										{
											int rID = getResources().getIdentifier(es, "string", getPackageName());
											if (rID == 0)
												Toast.makeText(getApplicationContext(),
													sF, Toast.LENGTH_LONG).show();
											else
											{
												String eStext = sF + getResources().getString(rID);
												Toast.makeText(getApplicationContext(),
														eStext, Toast.LENGTH_LONG).show();
											}
										}
									}
								});
							} catch (Exception e) {
								// Any failure here, including one from getSDPath, is logged and shown as
								// the plain failure text.
								e.printStackTrace();
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										Toast.makeText(getApplicationContext(),
												sF, Toast.LENGTH_LONG).show();
									}
								});
							}
							// Reached after both the success path and the caught-failure path, so
							// the connection is shut down either way.
							tAPI.shutdownConnection();
						}
					}.start();
				}
			}
		});

	}
	/**
	 * Returns the absolute path of icon.png in the qweibosdk2 directory on external storage,
	 * creating the directory when needed. Storage is touched only when its state equals
	 * MEDIA_MOUNTED.
	 */
	private String getSDPath() throws Exception{
		File sdDir = null;
        boolean sdCardExist = Environment.getExternalStorageState()
        						.equals(Environment.MEDIA_MOUNTED);
        File file = null;
        if(sdCardExist){
        	sdDir = Environment.getExternalStorageDirectory();
        	File dir = new File(sdDir.toString() + "/" + "qweibosdk2");
        	if(!dir.exists()) {
        		dir.mkdirs();
        	}
        	file = new File(dir.getAbsolutePath() + "/icon.png");
        	// The copy is made only when the file is first created, and an existing file is reused
        	// as is. A copy that fails deletes its file, so the next share copies again.
        	if(!file.exists()) {
        		file.createNewFile();
        		// The image is read from the classpath with getResourceAsStream, not through the
        		// Resources API, and is copied 1024 bytes at a time until read returns -1.
        		InputStream ins = ShareActivity.class.getResourceAsStream("/res/drawable-hdpi/icon.png");
        		FileOutputStream fos = new FileOutputStream(file);
        		try {
        			byte[] buf = new byte[1024];
        			while(true){
        				int iReadLen = ins.read(buf);
        				if(iReadLen==-1)
        					break;
        				fos.write(buf, 0, iReadLen);
        			}
        		} catch (IOException e) {
        			file.delete();
        			throw e;
        		} finally {
        			ins.close();
        			fos.close();
        		}
        	}
        }
		return file.getAbsolutePath();
    }
}
