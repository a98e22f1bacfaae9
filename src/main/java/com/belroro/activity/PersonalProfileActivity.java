/*
 * Lets the user view and edit their profile (nickname, birthday, gender and a round avatar) and
 * pushes changes to the server. On start it fills the views from the cached UserData singleton and
 * asks the server only when nothing is cached. Birthday, nickname and gender edits set the issave
 * flag, and the save button sends them only while that flag is set. An avatar runs through a chain
 * of activity results: pick or capture, then crop, then an FTP upload on a background thread. When
 * that upload completes, the file name is registered with the server, and confirming the success
 * dialog clears the cache and reloads the profile.
 */
package com.belroro.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.belroro.R;
import com.belroro.data.UserData;
import com.belroro.request.HttpRequest;
import com.belroro.utils.BitmapManager;
import com.belroro.utils.DateTimePickDialogUtil;
import com.belroro.utils.ImageUtils;
import com.belroro.utils.SysTool;
import com.belroro.widget.CustomDialog;

import it.sauronsoftware.ftp4j.FTPAbortedException;
import it.sauronsoftware.ftp4j.FTPClient;
import it.sauronsoftware.ftp4j.FTPDataTransferException;
import it.sauronsoftware.ftp4j.FTPDataTransferListener;
import it.sauronsoftware.ftp4j.FTPException;
import it.sauronsoftware.ftp4j.FTPIllegalReplyException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

import org.json.JSONObject;

/**
 * 个人资料修改
 */
@SuppressLint("ResourceAsColor")
public class PersonalProfileActivity extends BaseActivity implements View.OnClickListener {
	private BitmapManager bitmapManager;
	private TextView tv_my_brithday;
	private TextView tv_Nick_Name;
	private TextView tv_my_gender;
	private TextView tv_title_right;
	private ImageView touxiang;
	private AlertDialog ad;
	private String nickname;
	private String birthday;
	private String sex;
	/**
	 * Set by the birthday, nickname and gender clicks; save() sends nothing while it is false, and
	 * a successful server save resets it to false.
	 */
	private boolean issave = false;
	/**
	 * Start date handed to the birthday picker; onCreate replaces it with the layout's birthday
	 * text when that text is non-empty.
	 */
	private String initBirthday = "1990年1月1日"; // 日期滚动选框初始显示
	/* 头像名称 */
	private static final String IMAGE_FILE_NAME = "faceImage.jpg";
	/**
	 * Avatar source choices; the index chosen in showDialog selects the branch: 0 opens the
	 * gallery, 1 opens the camera.
	 */
	private String[] items = new String[] { "本地图片", "拍照" };
	/* 请求码 */
	private static final int IMAGE_REQUEST_CODE = 0;
	/**
	 * Request codes let onActivityResult tell the gallery, camera, crop and nickname results
	 * apart; each has a distinct value.
	 */
	private static final int CAMERA_REQUEST_CODE = 1;
	private static final int RESULT_REQUEST_CODE = 2;
	private static final int NICKNAME_REQUEST_CODE = 3;

	// FTP服务器地址，用户名，密码
	String url = "uploads.example";
	String username = "YOUR_FTP_USER";
	String pwd = "YOUR_FTP_PASSWORD";
	/**
	 * Name of both the local JPEG and the uploaded file, built once in onCreate from the sid
	 * string resource; app_upload_userpic sends it to the server.
	 */
	String imgName;

	/**
	 * Gender code sent to the server: 1 for 男, 2 for 女. It keeps its previous value (0 at first)
	 * when sex matches neither.
	 */
	private int sextype = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout must be set before any findViewById call below, so this order is required.
		super.onCreate(savedInstanceState);
		View rootView = View.inflate(this, R.layout.activity_personal_profile, null);
		setContentView(rootView);
		setTitle("个人资料", R.drawable.ic_back_white, 0, this);
		bitmapManager = BitmapManager.getInstance();
		this.findViewById(R.id.my_photo).setOnClickListener(this);
		this.findViewById(R.id.my_address_manager).setOnClickListener(this);// 收货地址管理
		this.findViewById(R.id.my_password_change).setOnClickListener(this);// 修改登入密码
		tv_my_brithday = (TextView) findViewById(R.id.tv_my_birthday);
		touxiang = (ImageView) findViewById(R.id.touxiang);
		// Read from the layout before any cached data is written, so this is the layout's default
		// text, not the user's birthday.
		String brithday = tv_my_brithday.getText().toString().trim();
		tv_title_right = (TextView) findViewById(R.id.tv_title_right);
		tv_title_right.setOnClickListener(this);
		tv_title_right.setText("保存");
		tv_title_right.setVisibility(View.VISIBLE);
		tv_Nick_Name = (TextView) findViewById(R.id.nick_name);
		this.findViewById(R.id.my_nick_name).setOnClickListener(this);

		if (brithday != null && !"".equals(brithday)) {
			initBirthday = brithday;
		}
		this.findViewById(R.id.my_birthday).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				issave = true;
				DateTimePickDialogUtil dateTimePickDialogUtil = new DateTimePickDialogUtil(PersonalProfileActivity.this,
						initBirthday);
				dateTimePickDialogUtil.dateTimePickDialog(tv_my_brithday);
			}
		});
		this.findViewById(R.id.my_gender).setOnClickListener(this);
		tv_my_gender = (TextView) findViewById(R.id.tv_my_gender);
		// The layout's gender text is copied into sex here, but UserData's gender overwrites sex a
		// few lines later either way.
		String gender = tv_my_gender.getText().toString().trim();
		if (gender != null && !"".equals(gender)) {
			sex = gender;
		}

		String nick_name = UserData.getInstance().getNickName();
		String birthday = UserData.getInstance().getBirthday();
		sex = UserData.getInstance().getGender();
		String pic = UserData.getInstance().getPic();
		// Becomes true if any one of the four cached fields is non-empty; only when all four are
		// empty does the screen ask the server.
		boolean getInfo = false;
		if (nick_name != null && !"".equals(nick_name)) {
			getInfo = true;
			tv_Nick_Name.setText(nick_name);
		}
		if (birthday != null && !"".equals(birthday)) {
			getInfo = true;
			tv_my_brithday.setText(birthday);
		}
		if (sex != null && !"".equals(sex)) {
			getInfo = true;
			tv_my_gender.setText(sex);
		}
		if (pic != null && !"".equals(pic)) {
			getInfo = true;
			bitmapManager.loadRoundBitmap("http://uploads.example/wx3/Public/Uploads/" + pic, touxiang);
		}
		if (!getInfo) {
			get_user_info();
		}

		// Built once per screen, so every avatar upload from this screen uses the same file name.
		imgName = "upload" + getString(R.string.sid) + ".jpg";
	}

	@Override
	public void onClick(View v) {
		// Shared click handler for the title bar and the profile rows; the birthday row has its
		// own listener set in onCreate.
		switch (v.getId()) {
		case R.id.iv_title_left:
			finish();
			break;
		case R.id.tv_title_right:
			save();
			break;
		case R.id.my_photo:
			showDialog();
			break;
		case R.id.my_nick_name:
			issave = true;
			Intent intent = new Intent(this, NickNameEditActivity.class);
			// The current nickname and the "edit" type are passed only when a cached nickname
			// exists; otherwise the editor opens with no extras.
			String nickname = UserData.getInstance().getNickName();
			if (nickname != null && !"".equals(nickname)) {
				intent.putExtra("nickname", nickname);
				intent.putExtra("type", "edit");
			}
			startActivityForResult(intent, NICKNAME_REQUEST_CODE);
			break;
		case R.id.my_gender:
			issave = true;
			genderPickDialog(tv_my_gender);
			break;
		case R.id.my_address_manager:
			gotoActivity(AddressManagerActivity.class);
			break;
		case R.id.my_password_change:
			gotoActivity(ChangePwdActivity.class);
			break;
		}
	}

	/**
	 * Shows the avatar source list; each choice starts an activity whose result comes back through
	 * onActivityResult.
	 */
	private void showDialog() {

		new AlertDialog.Builder(this).setTitle("选择头像")
				.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							Intent intentfromGallery = new Intent();
							intentfromGallery.setType("image/*"); // 设置文件类型
							intentfromGallery.setAction(Intent.ACTION_GET_CONTENT);
							startActivityForResult(intentfromGallery, IMAGE_REQUEST_CODE);
							break;
						case 1:

							Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
							// 判断存储卡是否可以用，可用进行存储
							if (hasSdcard()) {

								// The camera writes its full image to a fixed file on external
								// storage only when a card is present; the camera result branch
								// reads that same file back.
								intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment
										.getExternalStorageDirectory(), IMAGE_FILE_NAME)));
							}

							startActivityForResult(intentFromCapture, CAMERA_REQUEST_CODE);
							break;
						}
					}
				}).setNegativeButton("", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
	}

	private boolean hasSdcard() {
		return SysTool.isSDCardEnable();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 结果码不等于取消时候
		if (resultCode != RESULT_CANCELED) {

			// Each branch feeds the next step: gallery and camera results go to cropping, the crop
			// result goes to the upload, and the nickname result updates the view.
			switch (requestCode) {
			case IMAGE_REQUEST_CODE:
				startPhotoZoom(data.getData());
				break;
			case CAMERA_REQUEST_CODE:
				if (hasSdcard()) {
					// Same path that showDialog gave the camera as its output, so the photo just
					// taken is what gets cropped.
					File tmpFile = new File(Environment.getExternalStorageDirectory(), IMAGE_FILE_NAME);
					startPhotoZoom(Uri.fromFile(tmpFile));
				}

				break;
			case RESULT_REQUEST_CODE:
				// 图片解析成Bitmap对象
				if (data != null) {
					// The crop was asked to return its bitmap in the result extras, which
					// setImageToView reads.
					setImageToView(data);
				}
				break;
			case NICKNAME_REQUEST_CODE:
				String nickname = data.getStringExtra("nickname");
				if (nickname != null && !"".equals(nickname)) {
					// A trailing space is added for display; save() trims the text before sending
					// it.
					tv_Nick_Name.setText(nickname + " ");
				}
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 保存裁剪之后的图片数据
	 */
	private void setImageToView(Intent data) {
		// The cropped bitmap arrives under the "data" key because startPhotoZoom set return-data
		// to true.
		Bundle extras = data.getExtras();
		if (extras != null) {
			final Bitmap photo = extras.getParcelable("data");
			// The FTP transfer blocks, so it runs on a new thread instead of the UI thread.
			new Thread() {
				public void run() {
					upLoad(photo);
				};
			}.start();
		}
	}

	/**
	 * Saves the bitmap to the SD card under imgName, then connects on port 21, logs in and uploads
	 * that file. Each FTP exception is only printed, so a failure ends quietly. The listener's
	 * completed callback starts the server registration step.
	 */
	private void upLoad(Bitmap photo) {
		FTPClient ftpClient = new FTPClient();
		try {
			// The returned local path is the file that gets uploaded below.
			String path = ImageUtils.saveImageToSD(PersonalProfileActivity.this, imgName, photo);
			Log.i("path", path);

			/**
			 * 连接ftp服务器
			 */
			ftpClient.connect(url, 21);
			/**
			 * 登陆
			 */
			ftpClient.login(username, pwd);

			/**
			 * 上传文件
			 */
			// 文件所在路径
			File uploadFile = new File(path);
			/**
			 * 实现上传工作。
			 */
			ftpClient.upload(uploadFile, new myTransferListener());

		} catch (IllegalStateException e) {
			e.printStackTrace();

		} catch (IOException e) {
			e.printStackTrace();
		} catch (FTPIllegalReplyException e) {
			e.printStackTrace();
		} catch (FTPException e) {
			e.printStackTrace();
		} catch (FTPDataTransferException e) {
			e.printStackTrace();
		} catch (FTPAbortedException e) {
			e.printStackTrace();
		} finally {
			if (ftpClient != null) {
				try {
					// The true argument sends a QUIT command before closing; it runs in finally so
					// the connection is closed whether or not the upload succeeded.
					ftpClient.disconnect(true);
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (FTPIllegalReplyException e) {
					e.printStackTrace();
				} catch (FTPException e) {
					e.printStackTrace();
				}
			}
		}

	}

	/** 实现FTP文件上传监听类，可根据传输状态进行相关处理 */
	class myTransferListener implements FTPDataTransferListener {
		/**
		 * The counters and timers below are never updated; only completed() has a body among the
		 * callbacks.
		 */
		int i = 1;
		long fileSize; // 文件大小
		long startTime = System.currentTimeMillis(); // 开始上传时间
		long firstTime = startTime;
		long seconTime = 0;
		long firstSize = 0;
		long secondSize = 0;
		long downSize = 0; // 已上传大小
		double speed = 0; // 传输速度
		long percent = 0; // 完成百分比

		public void started() {
		}

		public void transferred(int length) {

		}

		/**
		 * Called by the FTP client when the upload finishes, then tells the server about the new
		 * file through app_upload_userpic.
		 */
		public void completed() {
			Log.d("TAG", "UP completed");
			app_upload_userpic();
		}

		public void aborted() {
		}

		public void failed() {
		}
	}

	private void setImageToContact(Intent data) {
		Cursor cur = null;
		try {
			ContentResolver resolver = getContentResolver();
			// 获取联系人信息
			cur = resolver.query(ContactsContract.Contacts.CONTENT_URI,
					new String[] { ContactsContract.Data.RAW_CONTACT_ID }, "where phone=?",
					new String[] { UserData.getInstance().getPhone() }, null);
			long id = cur.getLong(0);

			// 设置图片
			ContentValues values = new ContentValues();
			Bundle extras = data.getExtras();
			if (extras != null) {
				values.clear();
				values.put(ContactsContract.Data.RAW_CONTACT_ID, id);
				values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE);
				Bitmap bitmap = extras.getParcelable("data");
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
				values.put(ContactsContract.CommonDataKinds.Photo.PHOTO, baos.toByteArray());
				resolver.insert(ContactsContract.Data.CONTENT_URI, values);
			}

		} catch (Exception e) {

		} finally {
			if (cur != null) {
				cur.close();
			}
		}
	}

	/**
	 * 裁剪图片方法实现
	 */
	private void startPhotoZoom(Uri uri) {
		// A null URI, such as the camera branch when no card is present, skips cropping, so no
		// crop result ever arrives.
		if (uri != null) {

			Intent intent = new Intent("com.android.camera.action.CROP");
			intent.setDataAndType(uri, "image/*");
			// 设置裁剪
			intent.putExtra("crop", "true");

			// aspectX aspectY 是宽高的比例
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);

			// outputX,outputY 是裁剪图片宽高
			intent.putExtra("outputX", 240);
			intent.putExtra("outputY", 240);
			// A 1:1 crop scaled to 240 by 240 pixels, returned in the result intent itself rather
			// than written to a file.
			intent.putExtra("return-data", true);
			startActivityForResult(intent, RESULT_REQUEST_CODE);
		}
	}

	/**
	 * Builds a radio-button gender dialog and returns it already shown; the dialog is also kept in
	 * the ad field.
	 */
	public AlertDialog genderPickDialog(final TextView genderView) {
		LinearLayout Layout = (LinearLayout) getLayoutInflater().inflate(R.layout.gender_selector_item, null);
		RadioGroup genderGroup = (RadioGroup) Layout.findViewById(R.id.genderGroup);
		final RadioButton femaleRadioButton = (RadioButton) Layout.findViewById(R.id.femaleButton);
		final RadioButton maleRadioButton = (RadioButton) Layout.findViewById(R.id.maleButton);
		// Preselects the button that matches the current sex; any other value leaves no button
		// checked.
		if (sex != null && "男".equals(sex)) {
			maleRadioButton.setChecked(true);
		} else if (sex != null && "女".equals(sex)) {
			femaleRadioButton.setChecked(true);
		}

		final RadioButton secretButton = (RadioButton) Layout.findViewById(R.id.secretButton);

		// sex changes as soon as a button is checked, before 确定 or 取消 is pressed; the secret
		// button leaves sex as it was.
		genderGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (femaleRadioButton.getId() == checkedId) {
					sex = "女";
				} else if (maleRadioButton.getId() == checkedId) {
					sex = "男";
				} else if (secretButton.getId() == checkedId) {
				}
			}
		});

		ad = new AlertDialog.Builder(this).setTitle("请选择性别").setView(Layout)
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {

					}
				}).setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Copies the current sex into the given view with a trailing space, which
						// save() trims off later.
						genderView.setText(sex + " ");
					}
				}).show();
		return ad;
	}

	/**
	 * Edits the nickname in an inline text dialog seeded with the current trimmed nickname; 确定
	 * writes the new value back with a trailing space.
	 */
	private void edit() {
		final String nickname = tv_Nick_Name.getText().toString().trim();
		final EditText eText = new EditText(this);
		eText.setText(nickname);
		new AlertDialog.Builder(this).setTitle("请输入昵称:").setIcon(android.R.drawable.ic_dialog_alert).setView(eText)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String nickname = eText.getText().toString().trim();
						tv_Nick_Name.setText(nickname + " ");
					}
				}).setNegativeButton("取消", null).show();

	}

	// 保存请求
	private void save() {
		// Does nothing unless one of the editable rows was tapped since the last successful save.
		if (issave) {
			// Turns the gender label into the numeric code the server expects; an unrecognized
			// label leaves sextype unchanged.
			if (sex != null && "男".equals(sex)) {
				sextype = 1;
			} else if (sex != null && "女".equals(sex)) {
				sextype = 2;
			}
			// Turns the displayed date into dash form, for example "1990年1月1日" becomes "1990-1-1".
			// trim() also drops the trailing space the views add.
			birthday = tv_my_brithday.getText().toString().trim();
			birthday = birthday.replace("年", "-");
			birthday = birthday.replace("月", "-");
			birthday = birthday.replace("日", "");
			nickname = tv_Nick_Name.getText().toString().trim();
			save_user_info(sextype + "", birthday, nickname);
		}
	}

	/**
	 * 保存到本地用户数据
	 */
	private void saveInLocal() {
		// Runs only after a successful server save; it stores the dash-form birthday and the text
		// gender label that save() left in the fields.
		UserData.getInstance().setBirthday(birthday);
		UserData.getInstance().setGender(sex);
		UserData.getInstance().setNickName(nickname);
	}

	/**
	 * 获取用户信息
	 */

	private void get_user_info() {
		// With no network it shows the shared exception UI and sends nothing; otherwise it fetches
		// the profile off the UI thread.
		if (!SysTool.isNetworkAvailable()) {
			showNetworkException(false);
		} else {
			new AsyncTask<Object, String, JSONObject>() {
				@Override
				protected void onPreExecute() {

					showProgressDialog(R.string.net_request);

				}

				@SuppressWarnings("static-access")
				@Override
				protected JSONObject doInBackground(Object... params) {

					ContentValues values = new ContentValues();
					values.put("belroro_id", UserData.getInstance().getBelroro_id());
					values.put("type", "2");
					// Type "2" asks the get_user_info action to return the profile; save_user_info
					// uses the same action with type "1".
					return HttpRequest.requestAction2("get_user_info", values);
				}

				@Override
				protected void onPostExecute(JSONObject result) {
					dismissProgressDialog();
					String reason = null;
					if (result != null) {
						int error = 0;
						try {
							// A missing error key counts as failure (1); only an explicit 0 fills
							// the views.
							if (result.isNull("error")) {
								error = 1;
							} else {
								error = result.getInt("error");
							}

							System.out.println(result.toString());
							if (error == 0) {

								JSONObject data = result.getJSONObject("data");
								String nickname = data.getString("nickname");
								String birthday = data.getString("birthday");
								String pic = data.getString("pic");
								// yyyy-MM-dd 转为 yyyy年MM月dd日
								birthday = birthday.replaceFirst("-", "年").replaceFirst("-", "月");
								birthday = birthday + "日";
								int sex = data.getInt("sex");
								tv_Nick_Name.setText(nickname + " ");
								tv_my_brithday.setText(birthday + " ");
								// Server code 1 maps to 男 and 2 to 女; any other code leaves the
								// gender field and its view unchanged.
								if (sex == 1) {
									PersonalProfileActivity.this.sex = "男";
									tv_my_gender.setText(PersonalProfileActivity.this.sex + " ");
								} else if (sex == 2) {
									PersonalProfileActivity.this.sex = "女";
									tv_my_gender.setText(PersonalProfileActivity.this.sex + " ");
								}
								bitmapManager.loadRoundBitmap("http://uploads.example/wx3/Public/Uploads/" + pic,
										touxiang);

								UserData.getInstance().setNickName(nickname);
								UserData.getInstance().setBirthday(birthday);
								UserData.getInstance().setGender(PersonalProfileActivity.this.sex);
								UserData.getInstance().setPic(pic);

							}

						} catch (Exception e) {
							reason = "网络连接失败";
							e.printStackTrace();
						}

					}
				}
			}.execute();
		}
	}

	/**
	 * 保存数据
	 */
	private void save_user_info(final String sex, final String birthday, final String nickname) {
		// The parameters are final so the background task can read them; sex here is the numeric
		// code as text, not the label.
		if (!SysTool.isNetworkAvailable()) {
			showNetworkException(false);
		} else {
			new AsyncTask<Object, String, JSONObject>() {
				@Override
				protected void onPreExecute() {

					showProgressDialog(R.string.net_request);

				}

				@SuppressWarnings("static-access")
				@Override
				protected JSONObject doInBackground(Object... params) {

					ContentValues values = new ContentValues();
					values.put("belroro_id", UserData.getInstance().getBelroro_id());
					values.put("type", "1");
					values.put("sex", sex);
					values.put("birthday", birthday);
					values.put("nickname", nickname);
					// Type "1" together with the sex, birthday and nickname fields turns the
					// get_user_info action into an update.
					return HttpRequest.requestAction2("get_user_info", values);
				}

				@Override
				protected void onPostExecute(JSONObject result) {
					dismissProgressDialog();
					String reason = null;
					if (result != null) {
						int error = 0;
						try {
							if (result.isNull("error")) {
								error = 1;
							} else {
								error = result.getInt("error");
							}

							System.out.println(result.toString());
							if (error == 0) {
								// Clearing the flag first means a second press of save sends
								// nothing until another row is edited.
								issave = false;
								saveInLocal();
								String msg = result.getString("data");
								CustomDialog dialog = new CustomDialog(PersonalProfileActivity.this);
								dialog.setCancelable(true);
								dialog.setTitle("提示！");
								dialog.setMessage(msg);
								dialog.setCancelButton(R.string.com_cancel);
								dialog.setOtherButtons(new String[] { "确定" });
								dialog.setListener(new CustomDialog.ActionListener() {
									@Override
									public void onClick(CustomDialog dialog, int buttonIndex) {

									}
								});
								dialog.show();
							} else {
								if (!result.isNull("msg")) {
									reason = result.getString("msg");

								}

								CustomDialog dialog = new CustomDialog(PersonalProfileActivity.this);
								dialog.setCancelable(true);
								dialog.setTitle("提示！");
								dialog.setMessage(reason);
								dialog.setCancelButton(R.string.com_cancel);
								dialog.setOtherButtons(new String[] { "确定" });
								dialog.setListener(new CustomDialog.ActionListener() {
									@Override
									public void onClick(CustomDialog dialog, int buttonIndex) {

									}
								});
								dialog.show();

							}

						} catch (Exception e) {
							reason = "网络连接失败";
							e.printStackTrace();
						}

					}
				}
			}.execute();
		}
	}

	/**
	 * 上传头像
	 */
	private void app_upload_userpic() {
		if (!SysTool.isNetworkAvailable()) {
			showNetworkException(false);
		} else {
			new AsyncTask<Object, String, JSONObject>() {
				@Override
				protected void onPreExecute() {
				}

				@SuppressWarnings("static-access")
				@Override
				protected JSONObject doInBackground(Object... params) {
					ContentValues values = new ContentValues();
					// With no file name there is nothing to register; returning null skips every
					// dialog in onPostExecute.
					if (imgName == null) {
						return null;
					}
					values.put("belroro_id", UserData.getInstance().getBelroro_id());
					values.put("pic_name", imgName);
					return HttpRequest.requestAction2("app_upload_userpic", values);
				}

				@Override
				protected void onPostExecute(JSONObject result) {
					String reason = null;
					if (result != null) {
						int error = 0;
						try {
							if (result.isNull("error")) {
								error = 1;
							} else {
								error = result.getInt("error");
							}

							System.out.println(result.toString());
							if (error == 0) {

								CustomDialog dialog = new CustomDialog(PersonalProfileActivity.this);
								dialog.setCancelable(true);
								dialog.setTitle("提示！");
								dialog.setMessage("图片上传成功！");
								dialog.setOtherButtons(new String[] { "确定" });
								dialog.setListener(new CustomDialog.ActionListener() {
									@Override
									public void onClick(CustomDialog dialog, int buttonIndex) {
										// Confirming clears the cached profile and reloads it from
										// the server, so the new avatar name and image are fetched
										// and shown.
										if (buttonIndex == CustomDialog.ACTION_OK) {
											UserData.getInstance().clearPerson();
											get_user_info();
										}

									}
								});
								dialog.show();
							} else {
								if (!result.isNull("msg")) {
									reason = result.getString("msg");

								}

								CustomDialog dialog = new CustomDialog(PersonalProfileActivity.this);
								dialog.setCancelable(true);
								dialog.setTitle("提示！");
								dialog.setMessage(reason);
								dialog.setCancelButton(R.string.com_cancel);
								dialog.setOtherButtons(new String[] { "确定" });
								dialog.setListener(new CustomDialog.ActionListener() {
									@Override
									public void onClick(CustomDialog dialog, int buttonIndex) {

									}
								});
								dialog.show();

							}

						} catch (Exception e) {
							reason = "网络连接失败";
							e.printStackTrace();
						}

					}
				}
			}.execute();
		}
	}
}
