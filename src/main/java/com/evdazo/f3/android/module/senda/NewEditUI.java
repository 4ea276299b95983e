/*
 * An Android screen for composing a text message with attached files, which can be sent or kept as
 * a draft. itemList holds the attachments. It is filled from a stored draft, from a shared intent,
 * or from the results of the picker and recorder screens. FileListAdapter shows it in the
 * ListView. getAttachments flattens it into a "type:::path" list for the TTMessage that saveMsg
 * stores. Sending saves the message first and then queues its id with SendThreadManager. Going
 * back compares the editor with the stored message and may offer to save a draft.
 */
package com.evdazo.f3.android.module.senda;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.evdazo.f3.android.corea.manager.Engine;
import com.evdazo.f3.android.corea.ui.UI;
import com.evdazo.f3.android.util.LogManager;
import com.evdazo.f3.android.util.PreferencesManager;
import com.evdazo.f3.android.util.base.LogUtil;
import com.evdazo.f3.android.util.udview.CustomEditText;
import com.evdazo.f3.ec605766.android.R;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * Attachment type codes used throughout are 1 image, 2 voice, 3 video and 4 any other file, as set
 * by the result cases in onActivityResult.
 */
public class NewEditUI extends UI {
	/**
	 * Request codes passed to startActivityForResult; onActivityResult switches on them to decide
	 * which extras to read and which attachment type to record.
	 */
	private static final int FACEICON_REQUEST_CODE = 1;
	private static final int PIC_REQUEST_CODE = 2;
	private static final int VIDEO_REQUEST_CODE = 3;
	private static final int VOICE_REQUEST_CODE = 4;
    private static final int ATTA_REQUEST_CODE = 5;
    private static final int PIC_REQUEST_FROM_PHONE = 6;
    /**
     * Offset from Menu.FIRST so the delete entry's item id is distinct within the list's context
     * menu; onContextItemSelected matches on it.
     */
    private static final int MENU_DEL = Menu.FIRST + 100;
	private ListView listView;
	private Button btnConfirm;
	private ImageView btnDelForward;
	private CustomEditText content;
	private LinearLayout layoutForward;
	/**
	 * msg is the message being edited or built and stays null for a plain new message until
	 * saveMsg creates one; forwardMsg is set only when opening in forward mode.
	 */
	private TTMessage msg = null, forwardMsg;
	/**
	 * Mode read from the "type" extra: 1 reopens a stored message, 4 forwards one, any other value
	 * starts empty.
	 */
	private int type = 0;
	private Boolean needSaveDraft = true;
	/**
	 * Shared by the adapter, getAttachments, the item click handler and the context menu, so list
	 * positions in the view index directly into this list.
	 */
	private ArrayList<ListFileInfo> itemList = new ArrayList<ListFileInfo>();
	private FileListAdapter fileListAdapter;
	PreferencesManager preferencesManager;
    public PopupWindow pw;
	@Override
	public void initUIResource() {
		// The layout is set before the superclass initialisation and the findViewById calls so
		// that the views they look up already exist.
		setContentView(R.layout.module_senda_edit);
		super.initUIResource();

		findViewById(R.id.new_edit_btn_pic).setOnClickListener(this);
		findViewById(R.id.new_edit_btn_voice).setOnClickListener(this);
		findViewById(R.id.new_edit_btn_video).setOnClickListener(this);
        findViewById(R.id.new_edit_btn_atta).setOnClickListener(this);
        listView = findViewById(R.id.list);
		btnConfirm = findViewById(R.id.new_edit_btn_send);
		btnConfirm.setOnClickListener(this);
		btnDelForward = findViewById(R.id.btn_del_subject);
		btnDelForward.setOnClickListener(this);
		content = findViewById(R.id.tt_edit_et_content);
		layoutForward = findViewById(R.id.layout_foward);
		layoutForward.setOnClickListener(this);

		preferencesManager = new PreferencesManager(this);

        // The handler is registered for this broadcast action; any message it later receives
        // re-enables the send button.
        IntentFilter intentFilter = new IntentFilter("com.evdazo.tt.ec605766.ASYNC_USER_SUCCESS");
        registerUIReceiver(handler, intentFilter);

        // Attachments are read from and recorded on external storage, so without mounted storage a
        // dialog is shown whose only button closes the screen.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            AlertDialog dlg = new AlertDialog.Builder(NewEditUI.this)
                    .setTitle("提示")
                    .setMessage("请先插入SD卡，再操作")
                    .setPositiveButton("确认",
                            new DialogInterface.OnClickListener() {
                                public void onClick(
                                        DialogInterface dialog,
                                        int which) {
                                    NewEditUI.this.finish();
                                }
                            })
                    .create();
            dlg.show();
        }

		// The title bar's left button takes the same draft check as the back key instead of
		// closing directly.
		tbGetButtonLeft().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goBackWithCheck();
			}
		});
	}

	/**
	 * Ignores the message contents; every delivered message just re-enables the send button.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			btnConfirm.setEnabled(true);
		}
	};

	public void initUIData() {
		super.initUIData();

		Bundle b = getIntent().getExtras();
		if (null != b) {
			// A shared text or stream extra takes priority; the "item" and "type" extras are then
			// not read at all.
			if (b.containsKey(Intent.EXTRA_TEXT) || b.containsKey(Intent.EXTRA_STREAM)) {
                initShared(b);
			} else {
				Serializable obj = b.getSerializable("item");
				type = b.getInt("type", 0);
				switch (type) {
				case 1:
					if (null != obj) {
						msg = (TTMessage) obj;
						// Reopening a stored message restores its text; its attachments are
						// restored below from msg.getAttachments().
						content.setText(msg.getContent());
						content.initContent();
					}
					break;
				case 4:
					if (null != obj) {
						forwardMsg = (TTMessage) obj;
						// Forwarding starts a fresh message that only carries the forwarded mail's
						// id, and the forward bar becomes visible so it can be removed later.
						msg = new TTMessage();
						msg.setForwardId(forwardMsg.getMailId());
						layoutForward.setVisibility(View.VISIBLE);
					}
					break;
				}
			}
			
		}
		
		content.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Any edit marks the draft as changed.
				needSaveDraft = true;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		// Rebuilds the attachment list from the stored string. For example
		// "1:::/sdcard/a.jpg,4:::/sdcard/b.doc" gives an image entry named a.jpg and a file entry
		// named b.doc. Entries that do not split into exactly two parts, or whose type is not
		// above zero, are skipped.
		if (null != msg && null != msg.getAttachments()) {
			String type_filePaths = msg.getAttachments();
			String[] items = type_filePaths.split(",");
			for (int i = 0; i < items.length; i++) {
				String[] type_filePath = items[i].split(":::");
				int atype = 0;
				String filepath = null;
				if (type_filePath.length == 2) {
					atype = Integer.parseInt(type_filePath[0]);
					filepath = type_filePath[1];
				}
				if (atype > 0 && filepath != null) {
					ListFileInfo info = new ListFileInfo();
					info.setType(atype);
					info.setFileName(filepath.substring(filepath.lastIndexOf("/") + 1));

					File file = new File(filepath);
					// A listed file that no longer exists is still shown and kept, only with size
					// "0.0K".
					if (null != file && file.exists()) {
						long size = file.length();
						String fileSize = "0.0K";
						fileSize = FileListAdapter.formatSize(size);

						info.setFileSize(fileSize);
					} else {
						info.setFileSize("0.0K");
					}
					info.setFilePath(filepath);
					itemList.add(info);
				}
			}
		}
		// The adapter is built over the same itemList instance, so later add and remove calls
		// followed by notifyDataSetChanged update the view.
		fileListAdapter = new FileListAdapter(NewEditUI.this, itemList, listView);
        setListAdapter();// 设置ListView

    }

    /**
     * Fills the editor from an incoming share intent. Shared text goes into the editor. A shared
     * stream is first tried as a plain file path. If that path does not exist, the content
     * resolver is asked for the "_data" column of the URI. The result is added as an image
     * attachment only if the file exists and lies outside this app's data directory. Any exception
     * ends the method quietly, leaving whatever was already filled in.
     */
    void initShared(Bundle bundle) {
	    try {
	        // A bundle carrying "message_id" is left alone entirely, even if it also has text or a
	        // stream.
	        if (bundle.containsKey("message_id")) {
	            return;
	        }
	        if (bundle.containsKey(Intent.EXTRA_TEXT)) {
	            content.setText(bundle.getString(Intent.EXTRA_TEXT));
	        }

	        if (bundle.containsKey(Intent.EXTRA_STREAM)) {
                Uri streamUri = bundle.getParcelable(Intent.EXTRA_STREAM);
                String uriString =streamUri.getPath();
                File f = new File(uriString);
                if(null == f||!f.exists()){
                    try{
                        //选择路径
                        Cursor localCursor = getContentResolver().query(streamUri, null,null,null, null);

                        if (localCursor.moveToFirst()) {
                            uriString = localCursor.getString(localCursor.getColumnIndex("_data"));
                            f = new File(uriString);
                        }
                        localCursor.close();
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                }
                ListFileInfo info = new ListFileInfo();
                String fileSize = "0.0K";
                // The size is taken from f, which after the lookup above points at the resolved
                // path when one was found.
                long size = f.length();
                fileSize = FileListAdapter.formatSize(size);
                if (null != uriString) {
                    File file = new File(uriString);

                    // The app-data check keeps a shared URI from attaching this app's own private
                    // files.
                    if (null != file && file.exists() && !isInsideAppDataDir(file)) {
                        info.setType(1);
                        info.setFileName(file.getName());
                        info.setFileSize(fileSize);
                        info.setFilePath(uriString);
                        itemList.add(info);
                        fileListAdapter.notifyDataSetChanged();
                    }
                }
	        }
	    } catch (Exception e) {
	        return;
	    }
	}

    /**
     * Compares canonical paths, which resolve "..", symlinks and relative forms before comparing.
     * With a data directory of /data/data/pkg, /data/data/pkg/files/x gives true.
     * /data/data/pkgx/x gives false because the prefix includes the separator. If a canonical path
     * cannot be computed, the file is treated as inside, so the caller rejects it.
     */
    private boolean isInsideAppDataDir(File file) {
        try {
            String dataDir = new File(getApplicationInfo().dataDir).getCanonicalPath();
            String path = file.getCanonicalPath();
            return path.equals(dataDir) || path.startsWith(dataDir + File.separator);
        } catch (IOException e) {
            return true;
        }
    }

    /**
     * Tapping an entry opens a preview chosen by its type, and long-pressing offers a delete menu.
     */
    protected void setListAdapter() {
        listView.setAdapter(fileListAdapter);
        listView.setTextFilterEnabled(true);
        listView.setLongClickable(true);
        listView.setFocusable(true);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> listview, View view, int position, long id) {
                ListFileInfo info = itemList.get(position);
                if (null != info) {
                    if (3 == info.getType() && null != info.getFilePath()) {
                        // Voice and video previews reuse this screen's own launch intent,
                        // retargeted with setClass and given the file path as an extra.
                        Intent intent = NewEditUI.this.getIntent();
                        intent.putExtra("videofile", info.getFilePath());
                        intent.setClass(NewEditUI.this, VideoPreviewUI.class);
                        startActivity(intent);
                    }
                    if (2 == info.getType() && null != info.getFilePath()) {
                        Intent intent = NewEditUI.this.getIntent();
                        intent.putExtra("voicefile", info.getFilePath());
                        intent.setClass(NewEditUI.this, VoicePreviewUI.class);
                        startActivity(intent);
                    }
                    if (1 == info.getType() && null != info.getFilePath()) {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setDataAndType(Uri.fromFile(new File(info.getFilePath())), "image/*");
                        startActivity(intent);
                    }
                    // General files are matched by filename suffix against resource arrays,
                    // checked in the order below, so the first category that matches wins. A name
                    // matching none only shows a toast, and no activity is started.
                    if (4 == info.getType() && null != info.getFilePath()) {
                        Intent atta_intent = new Intent();
                        atta_intent.setAction(Intent.ACTION_VIEW);
                        boolean openable_flag = false;
                        File f = new File(info.getFilePath());
                        String filename = f.getName();
                        if (checkEndsWithInStringArray(filename,
                            getResources().getStringArray(R.array.fileEndingImage))) {
                            atta_intent.setDataAndType(Uri.fromFile(f), "image/*");
                            openable_flag = true;
                        } else if (checkEndsWithInStringArray(filename,
                            getResources().getStringArray(R.array.fileEndingAudio))) {
                            atta_intent.putExtra("voicefile", info.getFilePath());
                            atta_intent.setClass(NewEditUI.this, VoicePreviewUI.class);
                            openable_flag = true;
                        } else if (checkEndsWithInStringArray(filename,
                            getResources().getStringArray(R.array.fileEndingVideo))) {
                            atta_intent.putExtra("videofile", info.getFilePath());
                            atta_intent.setClass(NewEditUI.this, VideoPreviewUI.class);
                            openable_flag = true;
                        } else if (checkEndsWithInStringArray(filename,
                            getResources().getStringArray(R.array.fileEndingWebText))) {
                            atta_intent.setDataAndType(Uri.fromFile(f), "text/html");
                            openable_flag = true;
                        } else if (checkEndsWithInStringArray(filename,
                            getResources().getStringArray(R.array.fileEndingText))) {
                            atta_intent.setDataAndType(Uri.fromFile(f), "text/plain");
                            openable_flag = true;
                        } else if (checkEndsWithInStringArray(filename,
                            getResources().getStringArray(R.array.fileEndingWord))) {
                            atta_intent.setDataAndType(Uri.fromFile(f), "application/msword");
                            openable_flag = true;
                        } else if (checkEndsWithInStringArray(filename,
                            getResources().getStringArray(R.array.fileEndingExcel))) {
                            atta_intent.setDataAndType(Uri.fromFile(f), "application/vnd.ms-excel");
                            openable_flag = true;
                        } else if (checkEndsWithInStringArray(filename,
                            getResources().getStringArray(R.array.fileEndingPPT))) {
                            atta_intent.setDataAndType(Uri.fromFile(f),
                                "application/vnd.ms-powerpoint");
                            openable_flag = true;
                        } else if (checkEndsWithInStringArray(filename,
                            getResources().getStringArray(R.array.fileEndingPDF))) {
                            atta_intent.setDataAndType(Uri.fromFile(f), "application/pdf");
                            openable_flag = true;
                        } else {
                            Toast.makeText(NewEditUI.this, "无法打开", Toast.LENGTH_SHORT).show();
                        }
                        if (openable_flag) {
                            startActivity(atta_intent);
                        }
                    }
                }
            }
        });
        listView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {

            public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                menu.setHeaderTitle("请选择");
                menu.add(1, MENU_DEL, 0, "删除");

            }
        });
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info;
        try {
            info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        } catch (ClassCastException e) {
            e.printStackTrace();
            return false;
        }
        switch (item.getItemId()) {
            case MENU_DEL:
                itemList.remove(info.position);
                fileListAdapter.notifyDataSetChanged();
                needSaveDraft = true;
                break;
        }

        // Returns false in every case, including after a deletion.
        return false;
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.new_edit_btn_pic:
			showPicSelectMenu();
			break;
		case R.id.new_edit_btn_voice:
			Intent intent = new Intent();
			intent.setClass(this, VoiceUI.class);

			startActivityForResult(intent, VOICE_REQUEST_CODE);
			break;
		case R.id.new_edit_btn_video:
			Intent intent2 = new Intent();
			intent2.setClass(this, VideoUI.class);

			startActivityForResult(intent2, VIDEO_REQUEST_CODE);
			break;
            
        case R.id.new_edit_btn_atta:
            Intent intent3 = new Intent();
            intent3.setClass(this, FileManagerActivity.class);

            startActivityForResult(intent3, ATTA_REQUEST_CODE);
            break;
		// Removing the forward bar clears the forward id on msg, which exists here because forward
		// mode created it in initUIData.
		case R.id.btn_del_subject:
			layoutForward.setVisibility(View.GONE);
			forwardMsg = null;
			msg.setForwardId(null);
			needSaveDraft = true;
			break;

		case R.id.new_edit_btn_send:
			// Sending requires non-empty text; attachments alone are not enough.
			if(!TextUtils.isEmpty(content.getText().toString())) {
				// saveMsg runs first so that msg holds its stored id before that id is queued for
				// sending and the screen closes.
				saveMsg();
				SendThreadManager sendThreadManager = new SendThreadManager(this);
				sendThreadManager.addMsg(msg.getId());
				sendThreadManager.render();
				finish();
			}else{
				Toast.makeText(this, "请输入文字", Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}

	/**
	 * Stores the current editor state as a message with status 10. A message whose status is
	 * neither 10 nor 40 has its id, ttId and time reset, so it is stored as a fresh record. One
	 * already at 10 or 40 keeps its identity. The recipient, empty subject, edit type and report
	 * flag from the preferences are set each time. The attachment id is reset to "0" only when the
	 * attachment string differs from the one already on the message.
	 */
	public void saveMsg() {
		
		if(msg == null) {
			msg = new TTMessage();			
		}
		if (msg.getStatus() != 10
				&& msg.getStatus() != 40) {
			msg.setId(0);
			msg.setTtId("");
			msg.setTime(System.currentTimeMillis());
		}
		msg.setStatus(10);
		msg.setToUserId("605766");
		msg.setSubject("");
		msg.setContent(content.getText().toString());
		msg.setEditType(1);
		if (preferencesManager.getSendReportStatus()) {
			msg.setReport(true);
		} else {
			msg.setReport(false);
		}
		String attachments = getAttachments();
		if (!attachments.equalsIgnoreCase(msg.getAttachments())) {
			//如果草稿附件与刚保存过的不同，则id清零
			msg.setAttachmentId("0");
		}
		msg.setAttachments(attachments);

		TTMsgManager.saveMessage(this, msg);
	}
	
	/**
	 * Joins the entries in list order as type:::path with commas between them. An empty list gives
	 * "". Its format matches the parsing in initUIData.
	 */
	public String getAttachments() {
		String attachments = "";
		 if(itemList!=null){

			for(int i=0;i<itemList.size();i++){
				if("".equalsIgnoreCase(attachments)){
					
					attachments =itemList.get(i).getType()+":::"+ itemList.get(i).filePath ;
				}else{
					attachments =attachments+","+itemList.get(i).getType()+":::"+ itemList.get(i).filePath ;
					
				}
			}

		 }	
		return attachments;
	}
	
 
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// needSaveDraft is set just before it is tested, so the back key leads to goBackWithCheck;
		// other keys go to the default handling.
		needSaveDraft = true;
		boolean ret = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(needSaveDraft){
				goBackWithCheck();
			} else {
				this.finish();				
			}
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		LogUtil.d("on result: resultcode:" + resultCode + " requestcode:"
				+ requestCode);
		// Cancelled or failed results return here before needSaveDraft is set, so they do not mark
		// the draft as changed.
		if (resultCode != RESULT_OK) {
			return;
		}
		needSaveDraft = true;
		switch (requestCode) {
		case FACEICON_REQUEST_CODE:
			// Inserts an icon into the editor only when the result carries a non-negative
			// "faceID".
			int faceId = data.getExtras().getInt("faceID", -1);
			if (faceId >= 0) {
				content.insertIcon(faceId);
			}
			break;
		case PIC_REQUEST_CODE:
            // The camera result supplies both the path and a preformatted size string. A path to a
            // missing file shows an error toast. A null path is ignored silently.
            if(resultCode ==  RESULT_OK){
                ListFileInfo info = new ListFileInfo();
                String file = data.getStringExtra("picpath");
                String filesize = data.getStringExtra("fileSize");
                if (null != file) {
                    File f = new File(file);
                    if (null != f && f.exists()) {
                        info.setType(1);
                        info.setFileName(f.getName());
                        info.setFileSize(filesize);
                        info.setFilePath(file);
                        itemList.add(info);
                        fileListAdapter.notifyDataSetChanged();
                    }else{
                    	Toast.makeText(this, "程序出现异常，请稍后再试",Toast.LENGTH_LONG).show();
                    }
                }
            } 
			break;
        case PIC_REQUEST_FROM_PHONE:

            if (resultCode == RESULT_OK) {
                if (null != data) {
                    ListFileInfo info = new ListFileInfo();
                    try {
                        Uri originalUri = data.getData();
                        String[] proj = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.SIZE};

                        // The gallery URI is asked for the file path and the byte size. Any
                        // failure, including a null or empty cursor, adds nothing and shows the
                        // error toast.
                        Cursor cursor = getContentResolver().query(originalUri, proj, null, null, null);
                        cursor.moveToFirst();

                        int column_index = cursor.getColumnIndex(proj[0]);
                        // Here the size comes from the media store column as bytes and is
                        // formatted locally, unlike the other cases, which receive a ready-made
                        // size string.
                        int size = cursor.getInt(cursor.getColumnIndex(proj[1]));
                        String fileSize = "0.0K";
                        String filePath = cursor.getString(column_index);
                        cursor.close();
                        if (null != filePath) {
                            File f = new File(filePath);
                            fileSize = FileListAdapter.formatSize(size);
                            if (f.exists()) {
                                info.setType(1);
                                info.setFileName(f.getName());
                                info.setFileSize(fileSize);
                                info.setFilePath(filePath);
                                itemList.add(info);
                                fileListAdapter.notifyDataSetChanged();
                            }else{
								Toast.makeText(this, "程序出现异常，请稍后再试",Toast.LENGTH_LONG).show();
								// This return skips the rest of onActivityResult, which would
								// otherwise only reach the break.
								return;
							}
                        }
                    } catch (Exception e) {
                        Toast.makeText(this, "程序出现异常，请稍后再试",Toast.LENGTH_LONG).show();
                    }

                }
            }
            break;
		// Same handling as the camera result, but reading "videopath" and recording type 3.
		case VIDEO_REQUEST_CODE:
			if(resultCode ==  RESULT_OK){
				ListFileInfo info = new ListFileInfo();
				String file = data.getStringExtra("videopath");
				String filesize = data.getStringExtra("fileSize");
				if (null != file) {
					File f = new File(file);
					if (null != f && f.exists()) {
                        info.setType(3);
						info.setFileName(f.getName());
						info.setFileSize(filesize);
						info.setFilePath(file);
						itemList.add(info);
						fileListAdapter.notifyDataSetChanged();
					}else{						
						Toast.makeText(this, "程序出现异常，请稍后再试",Toast.LENGTH_LONG).show();
					}
				}
			}

			break;
		// Reads "voicepath" and records type 2.
		case VOICE_REQUEST_CODE:
			if(resultCode ==  RESULT_OK){
				ListFileInfo info = new ListFileInfo();
				String file = data.getStringExtra("voicepath");
				String filesize = data.getStringExtra("fileSize");
				if (null != file) {
					File f = new File(file);
					if (null != f && f.exists()) {
                        info.setType(2);
						info.setFileName(f.getName());
						info.setFileSize(filesize);
						info.setFilePath(file);
						itemList.add(info);
						fileListAdapter.notifyDataSetChanged();
					}else{	
						Toast.makeText(this, "程序出现异常，请稍后再试",Toast.LENGTH_LONG).show();
					}
				}
			}

			break;

        // The file manager returns its result under "file_path" and "file_size", unlike the other
        // pickers, and the entry is recorded as type 4.
        case ATTA_REQUEST_CODE:
            if (resultCode == RESULT_OK) {
                ListFileInfo info = new ListFileInfo();
                String file = data.getStringExtra("file_path");
                String filesize = data.getStringExtra("file_size");
                System.out.println(file + "-------setResult------"
                    + filesize);
                if (null != file) {
                    File f = new File(file);
                    if (null != f && f.exists()) {
                        info.setType(4);
                        info.setFileName(f.getName());
                        info.setFileSize(filesize);
                        info.setFilePath(file);
                        itemList.add(info);
                        fileListAdapter.notifyDataSetChanged();
                    }else{	
						Toast.makeText(this, "程序出现异常，请稍后再试",Toast.LENGTH_LONG).show();
					}
                }
            }
            break;

		default:
			// do nothing
			break;
		}
	}
	
    /**
     * Reads a single column from the first row of a content URI. A missing column is logged and
     * the method returns "". The cursor is closed in every case where it was obtained.
     */
    protected String getValueFromURI(Uri uri, String colName) {
        String res = "";
        String[] proj = { colName };
        Cursor cursor = null;
        try {
            cursor = managedQuery(uri, proj, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow(colName);
            cursor.moveToFirst();
            res = cursor.getString(column_index);
        } catch (IllegalArgumentException e) {
            LogManager.logEx(e);
            LogUtil.e(getClass(), e.toString());
        }finally{
        	if(cursor!=null){
        		cursor.close();
        	}
        }
        return res;
    }

	/**
	 * 判断字符串是否以字符数组中的一个元素结尾
	 * 
	 * @param checkItsEnd 要检查的字符串
	 * @param fileEndings 结尾子字符串数组
	 * @return 字符串是否以字符数组中的一个元素结尾
	 */
	private boolean checkEndsWithInStringArray(String checkItsEnd, String[] fileEndings) {
		// Matching is a plain, case-sensitive suffix test, so "A.JPG" matches only if the array
		// holds an upper-case ending. An empty array gives false.
		for (String aEnd : fileEndings) {
			if (checkItsEnd.endsWith(aEnd))
				return true;
		}

		return false;
	}

	/**
	 * Decides whether leaving needs a save prompt. With a message present, the prompt appears when
	 * the attachment string or the text differs from it, compared ignoring case. With no message,
	 * any text or any attachment triggers it. Save stores the message, broadcasts an inbox refresh
	 * and closes the screen. The neutral button closes without saving. Cancel keeps the screen
	 * open.
	 */
	private void goBackWithCheck() {
		boolean needSave = false;
		if(null != msg){
			if(!getAttachments().equalsIgnoreCase(msg.getAttachments())||
					!content.getText().toString().equalsIgnoreCase(msg.getContent())){
				needSave =true;
			}
		}else{
			if((null !=content.getText().toString()&&!"".equals(content.getText().toString()))||
					(null!=itemList&&itemList.size()>0)){
				needSave =true;
			}
		}
		if(needSave){
			AlertDialog dlg = new AlertDialog.Builder(NewEditUI.this)
			.setTitle("是否保存草稿？")
			.setPositiveButton("保存", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
                    try{
                        saveMsg();
                        Engine.getInstance()
                                .getBroadcastSender(getApplicationContext()).broadcast("com.evdazo.tt.ec605766.REFRESH_INBOX_LIST");
					} catch (Exception e1) {
                        LogManager.logEx(e1);
                        LogUtil.e(getClass(), e1.toString());
					}
					NewEditUI.this.finish();
				}
			}).setNeutralButton("直接退出", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					NewEditUI.this.finish();
				}
			})
			.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {

				}
			}).show();
		}else{
			NewEditUI.this.finish();
		}

	}

    /**
     * Opens a bottom popup the full screen width with camera, gallery and cancel buttons. Each
     * button, including cancel, dismisses the popup after its action. The pw field keeps the popup
     * so the listener can dismiss it.
     */
    public void showPicSelectMenu(){
        View view = View.inflate(this, R.layout.module_pic_selector, null);
        pw = new PopupWindow(view, screenWidth, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        View.OnClickListener listener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.btn_pic_camera:
                        // 拍照
                        Intent intent = new Intent();
                        intent.setClass(NewEditUI.this, CameraUI.class);
                        startActivityForResult(intent, PIC_REQUEST_CODE);
                        break;
                    case R.id.btn_pic_photo:
                        // 从手机相册中选取
                        if (Environment.getExternalStorageState()
                            .equals(Environment.MEDIA_MOUNTED)) {
                            Intent intentFromGallery = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            startActivityForResult(intentFromGallery, PIC_REQUEST_FROM_PHONE);
                        } else {
                            showToast("未检测到sd卡");
                        }
                        break;
                    default:
                        break;
                }
                pw.dismiss();
            }

        };
        view.findViewById(R.id.btn_pic_photo).setOnClickListener(listener);
        view.findViewById(R.id.btn_pic_camera).setOnClickListener(listener);
        view.findViewById(R.id.btn_pic_cancel).setOnClickListener(listener);

        pw.setBackgroundDrawable(new BitmapDrawable());// 这里使用的话，整个屏幕都可以点击，点击屏幕就消失了
        pw.setAnimationStyle(R.style.AnimBottom);

        pw.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    /**
     * One row of the attachment list. The type uses the codes above, the size is an already
     * formatted display string, and the path is what getAttachments writes out; getAttachments
     * reads filePath directly rather than through the getter.
     */
    public class ListFileInfo {
        private int type;
        private String fileName;
        private String fileSize;
        private String filePath;

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public String getFileName() {
            return fileName;
        }

        public void setFileName(String fileName) {
            this.fileName = fileName;
        }

        public String getFileSize() {
            return fileSize;
        }

        public void setFileSize(String fileSize) {
            this.fileSize = fileSize;
        }

        public String getFilePath() {
            return filePath;
        }

        public void setFilePath(String filePath) {
            this.filePath = filePath;
        }
    }
}
