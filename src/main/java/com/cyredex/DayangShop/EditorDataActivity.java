/*
 * Shows the signed-in user's profile, lets the user edit it, and posts the changes back to the
 * server. onCreate binds the views and reads the stored login name and password. It then posts a
 * profile query, and the JSON reply fills the fields through showData. A camera or gallery result
 * goes through onActivityResult to doPhoto, which finds a file path, shows a preview and stores
 * the path in the slot that uploadType names. The two upload methods send those files and keep the
 * values the server returns, and submitEditorPost sends those values with the edited text fields.
 * Every request carries the same username and token pair built from the stored credentials.
 */
package com.cyredex.DayangShop;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.elriza.entity.DESUtil;
import com.elriza.entity.MD5String32;
import com.elriza.entity.MySharedPreferences;
import com.elriza.entity.Url;
import com.elriza.uploadpic.SelectPicPopupWindow;
import com.elriza.utils.ImageFactory;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.wqn.component.LoadingDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 编辑资料
 */
public class EditorDataActivity extends Activity implements View.OnClickListener {
	private ImageView editordata_back,//返回
						editor_data_button;//确认提交资料;
	
	private TextView editordata_username;//用户名
	private EditText editordata_nickname,//昵称
							editordata_realname,//真实姓名
							editordata_email,//邮箱				 
							editordata_mobile,//手机号
							editordata_address,//家庭住址
							editordata_age;//年龄
	private RadioButton editordata_boy,//男
	    					editordata_girl;//女
	private Button editordata_logo;
	/**
	 * sex holds the gender text that submitEditorPost sends. It is set by the query reply, by the
	 * radio buttons in onClick, or by the default in showData.
	 */
	private String 
							username,//用户名
							nickname,//昵称
							sex,//性别
							realname,//真实姓名
							email,//邮箱
							idnumber,//身份证号
							mobile,//手机号
							address,//家庭住址
							age,//年龄
							loginUsername,pwd;
	
	private Context mContext;

	/**
	 * Request codes passed to startActivityForResult and matched again in onActivityResult.
	 */
	public static final int SELECT_PIC_BY_TAKE_PHOTO = 1;//拍摄照片
	public static final int SELECT_PIC_BY_PICK_PHOTO = 2;//从相册中选择
	/**
	 * For the camera, this is the MediaStore row created before capture. For the gallery, doPhoto
	 * replaces it with the returned content URI. doPhoto queries whichever one it holds.
	 */
	private Uri photoUri;
	/**
	 * The last file path doPhoto resolved. It starts empty and is overwritten only when the
	 * MediaStore query returns a cursor.
	 */
	private String picPath = "";
	
	private String resultStr = "";// 服务器处理请求后返回的结果字符串
	private String imgUrl = "";// 服务器请求返回的图片地址
	
	/**
	 * Static and shared by both upload methods. Each show replaces the reference, and the
	 * callbacks dismiss whatever dialog it points to when they run.
	 */
	private static ProgressDialog  uploadDialog ;
	/**
	 * Names the slot, logo, idcardface or idcardback, that doPhoto and the upload methods act on.
	 * It is compared with equals, so it must be non-null before those methods run.
	 */
	private String uploadType;//选择上传的类型
	
	/**
	 * The path fields hold the local file chosen for each slot. updatecardface and updatecardback
	 * hold the server's message from a successful upload and stay empty until then;
	 * submitEditorPost sends them even when they are empty.
	 */
	private String logo,idcardface,idcardback,logopath="",
			idcardfacepath="",idcardbackpath="",
			updatecardface="",updatecardback="";
	
	private ImageView picImg_logo,picImg_idcardface,picImg_idcardback;
	
	/**
	 * Created lazily by loading and set back to null by complete, so the next loading builds a
	 * fresh dialog.
	 */
	private LoadingDialog progressDialog = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView installs the
		// content.
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 设置无标题栏
		setContentView(R.layout.activity_editor_data);
		mContext = this;
		// initView must run before the query reply reaches showData, which writes into these
		// views.
		initView();
		// Must come before queryPost, which reads loginUsername and pwd to build the token.
		preferences();
		queryPost();//查询个人资料
	}
	private void initView() {
		editordata_username=(TextView)findViewById(R.id.editordata_username);
		editordata_nickname=(EditText)findViewById(R.id.editordata_nickname);
		editordata_realname=(EditText)findViewById(R.id.editordata_realname);
		editordata_email=(EditText)findViewById(R.id.editordata_email);
		editordata_mobile=(EditText)findViewById(R.id.editordata_mobile);
		editordata_address=(EditText)findViewById(R.id.editordata_address);
		editordata_age=(EditText)findViewById(R.id.editordata_age);
		editor_data_button=(ImageView)findViewById(R.id.editor_data_button);
		editor_data_button.setOnClickListener(this);
		editordata_boy=(RadioButton)findViewById(R.id.editordata_boy);
		editordata_girl=(RadioButton)findViewById(R.id.editordata_girl);
		editordata_boy.setOnClickListener(this);
		editordata_girl.setOnClickListener(this);
		editordata_back=(ImageView)findViewById(R.id.editordata_back);
		editordata_back.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		// Dispatches by view id. The radio buttons only record sex here; nothing is sent until the
		// submit button is pressed.
		switch (v.getId()) {
		case R.id.editordata_back:
			finish();
			break;
		case R.id.editor_data_button:
			System.out.println("确认编辑");
			submitEditorPost();
			break;
		case R.id.editordata_boy:
			sex="男";
			break;
		case R.id.editordata_girl:
			sex="女";
			break;
		default:
			break;
		}		
	}
	/**
	 * 查询个人资料
	 */
	private void queryPost() {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		try {
			// Shows the blocking dialog before the request. Both callbacks call complete, so it
			// closes on success or failure.
			loading();
			params.addBodyParameter("username", loginUsername);
			// The token is the DES encryption, under the key string "LoginKey", of the login name,
			// an ampersand and the MD5 of the password. For user "amy" the input is "amy&"
			// followed by the digest.
			params.addBodyParameter("token", DESUtil.encrypt((loginUsername+ "&"+ MD5String32.string2MD5(pwd)), "LoginKey"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		HttpRequest.HttpMethod method = HttpRequest.HttpMethod.POST;
		
		httpUtils.send(method, Url.HTTP+"/app/center!edit.action",params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(EditorDataActivity.this, "网络连接失败", Toast.LENGTH_SHORT).show();
				complete();
			}
			@Override
			public void onSuccess(ResponseInfo<String> response) {
				System.out.println("查询个人资料==="+response.result);
				// Dismissing before parsing means the dialog closes even when the reply is not
				// valid JSON.
				complete();
				try {
					JSONObject json = new JSONObject(response.result);
						// Trimming lets a status with surrounding spaces still count as success.
						if(json.getString("status").trim().equals("success")){
							
							// getString throws if a key is missing, which skips showData. A JSON
							// null comes back as the text "null", and showData tests for that.
							JSONObject object = json.getJSONObject("message");
							sex=object.getString("sex");
							username = object.getString("username");
							address=object.getString("address");
							email=object.getString("email");
							nickname = object.getString("nickname");
							age=object.getString("age");
							idnumber=object.getString("idnumber");
							realname = object.getString("realname");
							mobile = object.getString("mobile");
							showData();
					}else{
					StringBuilder message=new StringBuilder(json.getString("message"));
					Toast.makeText(EditorDataActivity.this, message+"", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
		});
	}
	/**
	 * 展示查询后的数据
	 */
	private void showData() {
		// The text "null" marks a field the server left null. The view keeps its layout default
		// instead of showing the word.
		if(username.equals("null")){
			
		}else{
			editordata_username.setText(username);
		}
		if(nickname.equals("null")){
			
		}else{
			editordata_nickname.setText(nickname);
		}
		if(realname.equals("null")){
			
		}else{
			editordata_realname.setText(realname);
		}
		if(email.equals("null")){
			
		}else{
			editordata_email.setText(email);
		}
		if(mobile.equals("null")){
			
		}else{
			editordata_mobile.setText(mobile);
		}
		if(address.equals("null")){
			
		}else{
			editordata_address.setText(address);
		}
		if(age.equals("null")){
			
		}else{
			editordata_age.setText(age);
		}
		// A null gender defaults to 男 without checking either button, so a submit sends 男 unless
		// the user taps 女. Any value other than 男 or 女 leaves both buttons unchanged and is kept
		// as is.
		if(sex.equals("null")){
			sex="男";
		}else{
			if(sex.equals("男")){
				editordata_boy.setChecked(true);
				editordata_girl.setChecked(false);
			}
			if(sex.equals("女")){
				editordata_boy.setChecked(false);
				editordata_girl.setChecked(true);
			}
		}
		
	}
	
    /**
     * 拍照上传图片
     */

    private void takePhoto() {
        // Needs mounted external storage. An empty MediaStore row is inserted, and EXTRA_OUTPUT
        // tells the camera to write the photo into it, so doPhoto reads the result through
        // photoUri rather than the returned intent.
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            ContentValues values = new ContentValues();
            photoUri = getContentResolver().insert(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            startActivityForResult(intent, SELECT_PIC_BY_TAKE_PHOTO);
        } else {
            Toast.makeText(this, "内存卡不存在", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 本地图片上传
     */
    private void pickPhoto() {

        Intent intent = new Intent();

        // 如果要限制上传到服务器的图片类型时可以直接写如：image/jpeg 、 image/png等的类型

        intent.setType("image/*");

        intent.setAction(Intent.ACTION_GET_CONTENT);

        startActivityForResult(intent, SELECT_PIC_BY_PICK_PHOTO);

    }
    

    /**
     * itemsOnClick dismisses this popup first, then starts the capture or pick flow for the chosen
     * button.
     */
    private SelectPicPopupWindow menuWindow; // 自定义的头像编辑弹出框
    // 为弹出窗口实现监听类
    private View.OnClickListener itemsOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            menuWindow.dismiss();
            switch (v.getId()) {
            case R.id.takePhotoBtn:// 拍照上传
                takePhoto();
                break;
                
            case R.id.pickPhotoBtn:// 从相册中选择
                pickPhoto();
                break;
            default:
                break;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled capture or pick returns at once, so no path is changed and super is not
        // reached.
        if (resultCode == RESULT_CANCELED) {
            return; // 操作没完成
        }
        // Both request codes go through doPhoto; other codes only reach super.
        switch (requestCode) {
        case SELECT_PIC_BY_TAKE_PHOTO:
        	doPhoto(requestCode, data);
            break;

        case SELECT_PIC_BY_PICK_PHOTO:
        	doPhoto(requestCode, data);
        	break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 处理拍摄或选择的图片并显示预览
     */
    private void doPhoto(int requestCode, Intent data) {
        // Only a gallery result replaces photoUri with the URI it returns. A camera result keeps
        // the URI made in takePhoto, so data is not read in that case.
        if (requestCode == SELECT_PIC_BY_PICK_PHOTO) // 从相册取图片
        {
            if (data == null) {
                Toast.makeText(this, "选择图片文件出错", Toast.LENGTH_LONG).show();
                return;
            }
            photoUri = data.getData();
            if (photoUri == null) {
                Toast.makeText(this, "选择图片文件出错", Toast.LENGTH_LONG).show();
                return;
            }
        }

        // Asks for the DATA column because decodeFile and File both need a filesystem path, not a
        // content URI.
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = mContext.getContentResolver().query(photoUri, projection,
                null, null, null);
        if (cursor != null) {
            int columnIndex = cursor.getColumnIndexOrThrow(projection[0]);
            cursor.moveToFirst();
            picPath = cursor.getString(columnIndex);// 图片在的路径
            if (Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                cursor.close();
            }

        }

        // Accepts only names ending in .png or .jpg, all lower or all upper case. "a.jpeg" or
        // "a.Jpg" gets the warning toast and nothing is stored.
        if (picPath == null
                || (!picPath.endsWith(".png") && !picPath.endsWith(".PNG")
                        && !picPath.endsWith(".jpg") && !picPath
                        .endsWith(".JPG"))) {
            Toast.makeText(
                    this,
                    "选择图片文件不正确(可尝试选择照相机下的图片)",
                    Toast.LENGTH_LONG).show();
            return;
        }
        BitmapFactory.Options option = new BitmapFactory.Options();
        // The decoder rounds the sample size down to a power of two, so 25 acts as 16. A 4000×3000
        // photo previews at 250×187. This bitmap is only a preview; the uploads decode the file
        // again at full size.
        option.inSampleSize = 25;
        Bitmap bm = BitmapFactory.decodeFile(picPath,option);
        System.out.println("dddd=="+picPath);
        
		// Files the path under the slot that uploadType names. If no slot matches, the preview is
		// dropped and no path is kept.
		if(uploadType.equals("logo")){
			picImg_logo.setImageBitmap(bm);
			logopath=picPath;
		}
		if(uploadType.equals("idcardface")){
			picImg_idcardface.setImageBitmap(bm);
			idcardfacepath=picPath;
		}
		if(uploadType.equals("idcardback")){
			picImg_idcardback.setImageBitmap(bm);
			idcardbackpath=picPath;
		}
		System.out.println("dddd=="+Environment.getExternalStorageDirectory()+picPath);
    }
    /**
     * 上传logo或身份证正面
     */
    public void uploadCardface() {
    	// Handles both logo and idcardface. A logo is sent as the original file. A card front is
    	// re-encoded to a new JPEG first. On success the server message always lands in
    	// updatecardface, whichever of the two was sent.
    	HttpUtils httpUtils = new HttpUtils();
    	// Sets a 10000 ms timeout for this request.
    	httpUtils.configTimeout(10000);
    	RequestParams params = new RequestParams();
    	if(uploadType.equals("logo")){
    		params.addBodyParameter("image", new File(logopath));
    		System.out.println("上传logo==="+logopath);
    		uploadDialog = ProgressDialog.show(mContext,null, "正在上传图片，请稍候...");
    	}
    	if(uploadType.equals("idcardface")){
    		System.out.println("上传idcardface==="+idcardfacepath);
    		BitmapFactory.Options option = new BitmapFactory.Options();
            Bitmap bm = BitmapFactory.decodeFile(idcardfacepath,option);
            // A millisecond timestamp name keeps each re-encoded copy from overwriting an earlier
            // one in the folder.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmssSSS");
    		String fileName = formatter.format(Long.valueOf(System.currentTimeMillis()))+".jpg";
    		String dir = Environment.getExternalStorageDirectory().getPath();
    		File file = new File(dir + "/myImage/");
    		// Creates the myImage folder and any missing parents on first use.
    		if (!file.exists() && !file.isDirectory() )
				file.mkdirs();
    		fileName=file.getPath()+ "/" + fileName;
    		ImageFactory imageFactory=new ImageFactory();
    		try {
    			System.out.println("fileName=文件新路径="+fileName);
    			// Writes bm to fileName through ImageFactory with a limit of 3072. On IOException
    			// the trace is printed and the request still goes out.
    			imageFactory.compressAndGenImage(bm, fileName, 3*1024);
    			params.addBodyParameter("image", new File(fileName));
    		} catch (IOException e) {
    			e.printStackTrace();
    		}
    		params.addBodyParameter("image", new File(fileName));
    		uploadDialog = ProgressDialog.show(mContext,null, "正在上传图片，请稍候...");

    	}
    	try {

    		// The credentials are added after the image parts, so every upload carries the same
    		// username and token as the other requests.
    		params.addBodyParameter("username", loginUsername);
    		params.addBodyParameter("token",
    				DESUtil.encrypt(loginUsername+ "&"+ MD5String32.string2MD5(pwd), "LoginKey"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		HttpRequest.HttpMethod method = HttpRequest.HttpMethod.POST;
		
		httpUtils.send(method, Url.HTTP+ "/app/imgupload.action", params,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						System.out.println("开始上传");
						super.onStart();
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
						// isUploading separates progress on the outgoing body from progress on the
						// reply; both are only logged.
						if (isUploading) {
							System.out.println("上传: " + current + "/" + total);
						} else {
							System.out
									.println("reply: " + current + "/" + total);
						}
						super.onLoading(total, current, isUploading);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(getApplicationContext(), "网络连接失败", Toast.LENGTH_LONG).show();
						uploadDialog.dismiss();
					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						System.out.println("上传图片" + response.result);
                        uploadDialog.dismiss();
						try {
							JSONObject json = new JSONObject(response.result);
							if (json.getString("status").equals("success")) {
								Toast.makeText(getApplicationContext(), "图片上传成功", Toast.LENGTH_LONG).show();
								// Keeps the server's reference to the stored image so
								// submitEditorPost can send it as idcardface.
								updatecardface=json.getString("message");

							} else {
								String err = json.getString("message");
								Toast.makeText(getApplicationContext(), ""+ err, Toast.LENGTH_LONG).show();
							}
						} catch (JSONException e) {

							e.printStackTrace();
						}
					}
				});
    }
 
    /**
     * 上传反面
     */
    public void uploadCardback() {
    	// Same flow as the card-front branch, for the back image. When uploadType is not
    	// idcardback, the request carries only the credentials and no dialog is shown.
    	HttpUtils httpUtils = new HttpUtils();
    	httpUtils.configTimeout(10000);
    	RequestParams params = new RequestParams();
    	if(uploadType.equals("idcardback")){
    		System.out.println("上传idcardback==="+idcardbackpath);
    		BitmapFactory.Options option = new BitmapFactory.Options();
            Bitmap bm = BitmapFactory.decodeFile(idcardbackpath,option);
            SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmssSSS");
    		String fileName = formatter.format(Long.valueOf(System.currentTimeMillis()))+".jpg";
    		String dir = Environment.getExternalStorageDirectory().getPath();
    		File file = new File(dir + "/myImage/");
    		if (!file.exists() && !file.isDirectory() )
				file.mkdirs();
    		fileName=file.getPath()+ "/" + fileName;
    		ImageFactory imageFactory=new ImageFactory();
    		try {
    			System.out.println("fileName=文件新路径="+fileName);
    			imageFactory.compressAndGenImage(bm, fileName, 3*1024);
    			params.addBodyParameter("image", new File(fileName));
    		} catch (IOException e) {
    			e.printStackTrace();
    		}
    		
    		uploadDialog = ProgressDialog.show(mContext,null, "正在上传图片，请稍候...");

    	}
    	try {

    		params.addBodyParameter("username", loginUsername);
    		params.addBodyParameter("token",
    				DESUtil.encrypt(loginUsername+ "&"+ MD5String32.string2MD5(pwd), "LoginKey"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		HttpRequest.HttpMethod method = HttpRequest.HttpMethod.POST;
		
		httpUtils.send(method, Url.HTTP+ "/app/imgupload.action", params,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						System.out.println("开始上传");
						super.onStart();
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
						if (isUploading) {
							System.out.println("上传: " + current + "/" + total);
						} else {
							System.out
									.println("reply: " + current + "/" + total);
						}
						super.onLoading(total, current, isUploading);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(getApplicationContext(), "网络连接失败", Toast.LENGTH_LONG).show();
						System.out.println(msg);
						uploadDialog.dismiss();
					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						System.out.println("上传图片" + response.result);
                        uploadDialog.dismiss();
						try {
							JSONObject json = new JSONObject(response.result);
							if (json.getString("status").equals("success")) {
								Toast.makeText(getApplicationContext(), "图片上传成功", Toast.LENGTH_LONG).show();
								// The stored reference is sent later as idcardback.
								updatecardback=json.getString("message");

							} else {
								String err = json.getString("message");
								Toast.makeText(getApplicationContext(), ""+ err, Toast.LENGTH_LONG).show();
							}
						} catch (JSONException e) {

							e.printStackTrace();
						}
					}
				});
    }
    /**
     * 提交编辑资料
     */
    private void submitEditorPost() {
		// Builds the update from the current text of each field, not from the values loaded by
		// queryPost, so whatever the user typed is what is sent.
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		try {
			// Both branches send the parameter, so an image that was never uploaded goes out as an
			// empty string.
			if(updatecardface.equals("")){
				params.addBodyParameter("idcardface", "");
			}else{
				params.addBodyParameter("idcardface", updatecardface);
				System.out.println("上传的正面=="+updatecardface);
			}
			if(updatecardback.equals("")){
				params.addBodyParameter("idcardback", "");
			}else{
				params.addBodyParameter("idcardback", updatecardback);
				System.out.println("上传的反面="+updatecardback);
			}
			params.addBodyParameter("username", loginUsername);
			params.addBodyParameter("token", DESUtil.encrypt((loginUsername+ "&"+MD5String32.string2MD5(pwd)), "LoginKey"));
			System.out.println("名字"+editordata_nickname.getText().toString());
			params.addBodyParameter("nickname", editordata_nickname.getText().toString()+"");
			params.addBodyParameter("realname", editordata_realname.getText().toString()+"");
			params.addBodyParameter("email",editordata_email.getText().toString()+"");
			params.addBodyParameter("mobile",editordata_mobile.getText().toString()+"");
			params.addBodyParameter("address",editordata_address.getText().toString()+"");
			System.out.println("性别=="+sex);
			// Concatenation turns a null sex into the text "null". That happens when the query
			// never succeeded and no radio button was tapped.
			params.addBodyParameter("sex", sex+"");
			params.addBodyParameter("age", editordata_age.getText().toString()+"");
		} catch (Exception e) {
			e.printStackTrace();
		}

		HttpRequest.HttpMethod method = HttpRequest.HttpMethod.POST;
		httpUtils.send(method, Url.HTTP+"/app/center!update.action",params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(EditorDataActivity.this, "网络连接失败", Toast.LENGTH_SHORT).show();
			}
			@Override
			public void onSuccess(ResponseInfo<String> response) {
				System.out.println("提交个人资料==="+response.result);
				try {
					JSONObject json = new JSONObject(response.result);
						// On success, broadcasts the RefreshUploadg action through the application
						// context and closes the screen. On failure, the screen stays open and
						// shows the server message.
						if(json.getString("status").trim().equals("success")){
							/****提交成功后发送刷新广播*****/
							Intent intent = new Intent();
							intent.setAction("RefreshUploadg");
							EditorDataActivity.this.getApplication().sendBroadcast(intent);
							Toast.makeText(EditorDataActivity.this, "提交个人资料成功", Toast.LENGTH_LONG).show();
							finish();
					}else{
						StringBuilder message=new StringBuilder(json.getString("message").trim());
						Toast.makeText(EditorDataActivity.this, message+"", Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			
			}
		});
	}
	/***
	 * 质量压缩
	 * @param bmp
	 * @param file
	 */
	public static void compressBmpToFile(Bitmap bmp,File file){
	    // Re-encodes bmp as JPEG, starting at quality 80 and dropping 10 each pass while the
	    // result exceeds 100 KB, then writes the last encoding to file. For example, 180 KB at 80
	    // and 95 KB at 70 stops at 70.
	    ByteArrayOutputStream baos = new ByteArrayOutputStream();
	    int options = 80;//从80开始
	    bmp.compress(Bitmap.CompressFormat.JPEG, options, baos);
	    // Integer division means a size only counts as over from 101 KB, that is 103424 bytes;
	    // 103423 bytes passes.
	    while (baos.toByteArray().length / 1024>100) {
	    	// Clears the buffer so it holds only the newest encoding, not all encodings joined
	    	// together.
	    	baos.reset();
	    	options -= 10;
	    	bmp.compress(Bitmap.CompressFormat.JPEG, options, baos);
	    }
	    try {
	    	// Write errors are only printed, so the caller cannot tell if the file was written.
	    	FileOutputStream fos = new FileOutputStream(file);
	    	fos.write(baos.toByteArray());
	    	fos.flush();
	    	fos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 获取保存的用户名和密码
	 */	
	private void preferences() {
		// Reads both values from the stored user. Every request's username and token depend on
		// them.
		MySharedPreferences preferences=new MySharedPreferences(this);			
		loginUsername=preferences.getUser().getUser();//取出用户名
		pwd=preferences.getUser().getPwd();//取出密码;
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.editor_data, menu);
		return true;
	}
	private void loading() {
		// Reuses a dialog that already exists. It is made non-dismissable by outside touches so it
		// stays up until complete runs.
		if (progressDialog == null) {
			progressDialog = LoadingDialog.createDialog(this);
		}
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
	}

	private void complete() {
		// The null check makes extra calls harmless. Clearing the field makes the next loading
		// create a new dialog.
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
}
